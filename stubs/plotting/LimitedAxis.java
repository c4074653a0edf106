// Stand-in for the chart library's value-axis interface as the plot screen uses it (renamed
// plotting.LimitedAxis): user limits, the data range behind a view, and setting the shown range.
package plotting;

import data.Range;

public interface LimitedAxis {
    /** Limits that the computed range must reach: at least up to upper, at least down to lower. */
    void onLocation(double upper, double lower);

    /** The range the data covers, which reset zoom and panning offsets refer to. */
    void onEvent(Range dataRange);

    /** Shows the given range; notify tells the plot and chart so the view redraws. */
    void applyBounds(Range range, boolean turnOffAutoRange, boolean notify);
}
