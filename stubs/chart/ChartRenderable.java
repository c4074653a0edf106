// Stand-in for the chart library's legend item source (renamed chart.ChartRenderable): what a
// legend asks for its entries.
package chart;

import app.legend.LegendItemList;

public interface ChartRenderable {
    LegendItemList getLegendItems();
}
