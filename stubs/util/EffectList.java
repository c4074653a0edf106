// Stand-in for the chart library's per-series list of path effects (renamed util.EffectList).
package util;

public final class EffectList extends ObjectList {
}
