// Stand-in for the chart library's per-series list of shapes (renamed util.ShapeList).
package util;

public final class ShapeList extends ObjectList {
}
