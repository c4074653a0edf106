package app.columns;

import app.grid.GridCell;
import app.handlers.Polynomial;

/**
 * A column of cells on the left or right side of a table, with the bounds of the rows it spans.
 */
public final class CellColumn extends Polynomial {
    public final Object bounds;
    public final boolean isLeft;

    public CellColumn(GridCell[] cells, Bounds bounds, boolean isLeft) {
        super(cells);
        this.bounds = bounds;
        this.isLeft = isLeft;
    }

    /**
     * Drops the cells that lie below the table's last row.
     */
    public void filterCells(GridCell[] cells, GridCell table) {
        for (int i = 0; i < cells.length; i++) {
            if (cells[i] != null && cells[i].row >= table.row) {
                cells[i] = null;
            }
        }
    }

    /**
     * Index of the first cell at or below the row, or the number of cells when there is none.
     */
    public int rowToIndex(int row) {
        GridCell[] all = (GridCell[]) cells;
        for (int i = 0; i < all.length; i++) {
            if (all[i] != null && all[i].row >= row) {
                return i;
            }
        }
        return all.length;
    }
}
