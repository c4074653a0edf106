// Stand-in for the chart library's preset series colours (renamed chart.ChartColors).
package chart;

import android.graphics.Color;

public final class ChartColors {
    public static final int firstSeriesColor = Color.RED;
    public static final int secondSeriesColor = Color.BLUE;
    public static final int thirdSeriesColor = Color.rgb(0, 128, 0);
    public static final int fourthSeriesColor = Color.rgb(255, 128, 0);

    private ChartColors() {
    }
}
