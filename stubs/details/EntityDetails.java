// Stand-in for the chart library's chart type as chart/entity/FreeChartEntity names it (renamed
// details.EntityDetails); chart.Chart implements it.
package details;

public interface EntityDetails {
}
