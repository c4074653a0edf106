// Stand-in for the chart library's plot type as chart/entity/AxisPlotTitleEntity names it
// (renamed plot.ChartPlot); plot.Plot implements it.
package plot;

public interface ChartPlot {
}
