// Stand-in for the chart library's dataset group node (renamed series.SeriesNode) that a series
// collection owns.
package series;

public final class SeriesNode {
    public SeriesCollection owner;
    public boolean selected;
    public double limit;
}
