// Stand-in for the chart library's gradient paint transformer (renamed util.GradientTransformer).
// Series here are drawn in plain colours, so the default transformer leaves them as they are.
package util;

public final class GradientTransformer {
    public static final GradientTransformer DEFAULT = new GradientTransformer();
}
