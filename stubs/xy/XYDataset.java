// Stand-in for the chart library's XY dataset interface (renamed xy.XYDataset), named by
// chart/entity/XYItemEntity; series.SeriesCollection implements it.
package xy;

import data.ChartDataset;

public interface XYDataset extends ChartDataset {
}
