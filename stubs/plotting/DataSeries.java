// Stand-in for the chart library's XY series as the plot screen creates it (renamed
// plotting.DataSeries).
package plotting;

import series.Series;

public final class DataSeries extends Series {
}
