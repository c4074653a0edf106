// Stand-in for the chart library's date axis defaults (renamed axis.AxisDefaults).
package axis;

import data.Range;

public final class AxisDefaults {
    /** The smallest span, in milliseconds, that a date axis shows. */
    public static final double defaultMinimumRangeSize = 2.0;
    /** The range of a date axis before any data: the first millisecond. */
    public static final Range defaultRange = new Range(0.0, 1.0);
    /** A continuous timeline: every millisecond is shown. */
    public static final Object defaultTimeline = new Object();

    private AxisDefaults() {
    }
}
