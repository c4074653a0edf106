// Stand-in for the chart library's XY series collection (renamed series.SeriesCollection): the
// series of one subplot, read by the renderer by series and item index.
package series;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

import plot.Plot;
import xy.XYDataset;

public final class SeriesCollection implements XYDataset {
    public CopyOnWriteArrayList nodes;
    public ArrayList seriesList;
    public SeriesNode rootNode;
    /** The plot that shows this collection; told of each change. */
    public Plot plot;

    public Series getItem(int series) {
        return (Series) seriesList.get(series);
    }

    public double xValue(int series, int item) {
        return getItem(series).xValue(item);
    }

    public double yValue(int series, int item) {
        return getItem(series).yValue(item);
    }

    public void fireChanged() {
        Plot p = plot;
        if (p != null) {
            p.fireChanged();
        }
    }
}
