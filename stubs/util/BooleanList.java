// Stand-in for the chart library's per-series list of Boolean flags (renamed util.BooleanList).
package util;

public final class BooleanList extends ObjectList {
}
