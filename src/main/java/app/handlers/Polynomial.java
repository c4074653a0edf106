package app.handlers;

import app.galois.GaloisField;

/**
 * One column of a column-width table: its cells, by index. Also a polynomial over a GaloisField,
 * whose cells are its coefficients.
 */
public class Polynomial {
    public final Object cells;

    /** The field of a polynomial's coefficients; null for a column. */
    public final GaloisField field;

    public Polynomial(Object cells) {
        this(null, cells);
    }

    public Polynomial(GaloisField field, Object coefficients) {
        this.field = field;
        this.cells = coefficients;
    }
}
