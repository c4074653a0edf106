// Stand-in for the chart library's plot orientation (renamed plot.PlotOrientation). VERTICAL, the
// default, has the domain (x) axis across and the range (y) axis upwards.
package plot;

public enum PlotOrientation {
    HORIZONTAL, VERTICAL;

    public static final PlotOrientation DEFAULT = VERTICAL;
}
