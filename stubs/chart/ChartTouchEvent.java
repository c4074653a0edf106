// Stand-in for the chart library's chart touch event (renamed chart.ChartTouchEvent).
package chart;

import java.util.EventObject;

public final class ChartTouchEvent extends EventObject {
    public ChartTouchEvent(Chart chart) {
        super(chart);
    }
}
