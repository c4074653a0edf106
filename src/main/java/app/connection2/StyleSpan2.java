/*
 * Base class of the style spans; it holds a mutable strIdx that each subclass's toString prints.
 */
package app.connection2;

public abstract class StyleSpan2 {
    public int strIdx;

    public StyleSpan2(int strIdx) {
        this.strIdx = strIdx;
    }

}
