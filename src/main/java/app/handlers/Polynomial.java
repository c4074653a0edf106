package app.handlers;

/**
 * One column of a column-width table: its cells, by index.
 */
public class Polynomial {
    public final Object cells;

    public Polynomial(Object cells) {
        this.cells = cells;
    }
}
