/*
 * Holds one int as a PaintSpec; two holders are equal exactly when their ints match.
 */
package app.wrap;

public final class IntWrapper implements PaintSpec {

    public final int value;

    public IntWrapper(int value) {
        this.value = value;
    }

    @Override
    public final boolean equals(Object o) {
        // Null fails instanceof, so equals(null) returns false.
        if (!(o instanceof IntWrapper)) return false;
        return ((IntWrapper) o).value == value;
    }

}
