/*
 * Holds one immutable text value, set empty by its constructor.
 */
package app.menu;

public final class TextHolder {

    public final String text;

    public TextHolder() {
        this.text = "";
    }

}
