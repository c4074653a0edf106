/*
 * Holds one integer, kind, fixed when the object is built.
 */
package androidx.lifecycle;

public final class x_2 {
    public final int kind;

    public x_2(int kind) {
        this.kind = kind;
    }
}
