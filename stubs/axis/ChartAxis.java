// Stand-in for the chart library's axis type as chart/entity/AxisPlotTitleEntity names it
// (renamed axis.ChartAxis); axis.Axis implements it.
package axis;

public interface ChartAxis {
}
