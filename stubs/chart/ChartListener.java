// Stand-in for the chart library's chart mouse/touch listener (renamed chart.ChartListener).
package chart;

import java.util.EventListener;

public interface ChartListener extends EventListener {
}
