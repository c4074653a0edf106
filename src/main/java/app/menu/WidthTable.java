/*
 * Takes one of two shapes set by the constructor: in mode 0, a TextView wired to a
 * ClickDispatcher; in mode 1, a table of columnCount+2 Polynomial slots built from a GridCell.
 * computeWidths thins a column's cells in place by row continuity, and toString prints the mode 1
 * table.
 */
package app.menu;

import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Formatter;

import app.columns.Bounds;
import app.columns.CellColumn;
import app.connection.StateCallbacks;
import app.connection.Point2;
import app.grid.GridCell;
import app.handlers.ClickDispatcher;
import app.handlers.Polynomial;

/**
 * Either a table of cell columns (mode 1) or a clickable column header (mode 0).
 */
public final class WidthTable {
  /**
   * 0 for the clickable TextView form, 1 for the table form; toString branches on it.
   */
  public int mode;
  public Object owner;
  public final Object source;
  public final Object cells;
  public int columnCount;

  // for creating Column
  public WidthTable(TextView tv, TextView dummy, ViewGroup layout, StateCallbacks stateCallbacks, int flag) {
    // The flag argument is not read; this behaves as the four-argument constructor.
    this(tv, dummy, layout, stateCallbacks);
    mode = 0;  //  creating column
  }

  public WidthTable(TextView tv, TextView dummy, ViewGroup layout, StateCallbacks stateCallbacks) {
    mode = 0;  //  creating column
    owner = layout;
    source = tv;
    cells = dummy;
    tv.setOnClickListener(new ClickDispatcher(this, 5, stateCallbacks));
  }

  public WidthTable(GridCell source, Bounds dstIndentView) {
    mode = 1;  // creating CW Table
    this.source = source;
    this.columnCount = source.columnCount;
    this.owner = dstIndentView;
    cells = new Polynomial[columnCount+2];
  }

  /**
   * Drops cells of the column whose row numbers do not follow on from the previous cells.
   */
  public final void computeWidths(Polynomial cp) {
    if (cp == null) {
      return;
    }
    CellColumn cpdw = (CellColumn) cp;
    GridCell wt = (GridCell) source;
    GridCell[] cells = (GridCell[]) cp.cells;
    for (GridCell c : cells) {
      if (c != null) {
        c.prepare();
      }
    }
    cpdw.filterCells(cells, wt);

    Bounds s = (Bounds) cpdw.bounds;
    // The column's side picks which pair of Bounds points gives the y range, turned into an index
    // range that excludes iEnd.
    Point2 from = cpdw.isLeft ? s.leftStart : s.rightStart;
    Point2 to = cpdw.isLeft ? s.leftEnd : s.rightEnd;

    int iStart = cpdw.rowToIndex((int) from.y);
    int iEnd = cpdw.rowToIndex((int) to.y);
    int maxEnd;
    // endAt is the row of the last kept run, starting at -1 so a first cell in row 0 gives
    // rowDelta 1; prevOcLen counts that run and maxOcLen the longest finished run.
    int endAt = -1;
    int maxOcLen = 1;
    int prevOcLen = 0;

    // Cells at or past the source GridCell's row are never kept through the gap branch.
    maxEnd = wt.row;
    for (int i = iStart; i < iEnd; i++) {
      if (cells[i] != null) {
        int rowDelta = cells[i].row - endAt;
        if (rowDelta == 0) {
          prevOcLen++;
        } else if (rowDelta == 1) {
          maxOcLen = Math.max(maxOcLen, prevOcLen);
          endAt = cells[i].row;
          prevOcLen = 1;
        } else if (rowDelta >= 0 && cells[i].row < maxEnd && rowDelta <= i) {
          if (maxOcLen > 2) {
            rowDelta *= (maxOcLen - 2);
          }
          // a cell closer than rowDelta before this one means this one is out of place
          boolean occupied = rowDelta >= i;
          for (int j = 1; j <= rowDelta && !occupied; j++) {
            if (cells[i - j] != null) {
              occupied = true;
            }
          }
          if (occupied) {
            cells[i] = null;
          } else {
            endAt = cells[i].row;
            prevOcLen = 1;
          }
        } else {
          // Cells that step back a row, jump further than their index, or reach maxEnd are
          // dropped.
          cells[i] = null;
        }
      }
    }
  }

  @Override
  public final String toString() {
    switch (mode) {
      case 1: {
        Polynomial[] ffff = ((Polynomial[]) cells);
        Polynomial aa = ffff[0];
        // The first slot, or else the last, sets the row count for every printed column.
        if (aa == null) {
          aa = ffff[columnCount+1];
        }

        Formatter fromatter = new Formatter();
        for (int row = 0; row < ((GridCell[]) (aa.cells)).length; row++) {
          fromatter.format("CW %3d:", row);
          for (int column = 0; column < columnCount+2; column++) {
            Polynomial zz = ffff[column];
            if (zz == null) {
              fromatter.format("    |   ");
            } else {
              GridCell infoq3 = ((GridCell[]) (zz.cells))[row];
              if (infoq3 == null) {
                fromatter.format("    |   ");
              } else {
                fromatter.format(" %3d|%3d", infoq3.row, infoq3.value);
              }
            }
          }
          fromatter.format("\n");
        }
        String s = fromatter.toString();
        fromatter.close();
        return s;
      }
      default: {
        return super.toString();
      }
    }

  }

}
