// Stand-in for the chart library's per-series list of stroke widths (Float) (renamed util.StrokeList).
package util;

public final class StrokeList extends ObjectList {
}
