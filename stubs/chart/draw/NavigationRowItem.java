// Stand-in for the chart library's XY data item (renamed chart.draw.NavigationRowItem): one x, y
// pair of a series.
package chart.draw;

public final class NavigationRowItem {
    public Number x;
    public Number y;
}
