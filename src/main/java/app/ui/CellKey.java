/*
 * Immutable grid-cell key for hash-based lookups; two keys are equal exactly when both column and
 * row match.
 */
package app.ui;

/**
 * Grid-cell coordinate with col-major {@link #hashCode} and value-based {@link #equals}.
 */
public final class CellKey {
  public final int col;
  public final int row;

  public CellKey(int col, int row) {
    this.col = col;
    this.row = row;
  }

  @Override
  public final boolean equals(Object otherObject) {
    if (otherObject instanceof CellKey) {
      CellKey other = (CellKey) otherObject;
      return col == other.col && row == other.row;
    }
    return false;
  }

  @Override
  public final int hashCode() {
    // Equal keys give equal hashes; for example col 2, row 5 hashes to 2005.
    return col * 1000 + row;
  }

  @Override
  public final String toString() {
    String str = "";
    str = str + " col:" + col;
    str = str + " row:" + row;
    return str;
  }
}
