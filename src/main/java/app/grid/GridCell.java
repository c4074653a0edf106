package app.grid;

/**
 * One cell of a column-width table: its row and value; a table's own cell gives its column count
 * and, in row, its row count.
 */
public final class GridCell {
    public int columnCount;
    public int row;
    public int value;

    public GridCell(int row, int value, int columnCount) {
        this.row = row;
        this.value = value;
        this.columnCount = columnCount;
    }

    /**
     * A cell is used as it is; a negative value counts as 0.
     */
    public void prepare() {
        if (value < 0) {
            value = 0;
        }
    }
}
