package app.ui;

/**
 * Touch coordinate expressed as fractional grid col and row.
 */
public final class GridCoordinate {
  /**
   * Values are fractional, so 2.5 lies midway between col 2 and col 3.
   */
  public final float col;
  public final float row;

  public GridCoordinate(float colVal, float rowVal) {
    col = colVal;
    row = rowVal;
  }

  @Override
  public final String toString() {
    String str = "";
    str = str + " col:" + col;
    str = str + " row:" + row;
    return str;
  }
}
