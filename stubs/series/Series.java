// Stand-in for the chart library's XY series (renamed series.Series): the items of one plotted
// line, capped at maximumItemCount by dropping the oldest, with their x and y bounds.
package series;

import chart.draw.NavigationRowItem;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

public class Series {
    public Comparable key;
    /** Told of each change; the collection the series belongs to. */
    public CopyOnWriteArrayList listeners;
    public boolean notify;
    public int maximumItemCount = Integer.MAX_VALUE;
    /** When set, items are kept in ascending x order. */
    public boolean frozen;
    public ArrayList items;
    public double minX = Double.NaN;
    public double maxX = Double.NaN;
    public double minY = Double.NaN;
    public double maxY = Double.NaN;

    public final void add(NavigationRowItem item) {
        synchronized (this) {
            int index = items.size();
            if (frozen) {
                double x = item.x.doubleValue();
                while (index > 0 && ((NavigationRowItem) items.get(index - 1)).x.doubleValue() > x) {
                    index--;
                }
            }
            items.add(index, item);
            boolean dropped = false;
            while (items.size() > maximumItemCount) {
                items.remove(0);
                dropped = true;
            }
            if (dropped) {
                updateBounds();
            } else {
                include(item);
            }
        }
        if (notify) {
            fireChanged();
        }
    }

    public final synchronized NavigationRowItem getPoint(int index) {
        return (NavigationRowItem) items.get(index);
    }

    public final synchronized int size() {
        return items.size();
    }

    public final synchronized double xValue(int index) {
        return index < items.size() ? ((NavigationRowItem) items.get(index)).x.doubleValue() : Double.NaN;
    }

    public final synchronized double yValue(int index) {
        return index < items.size() ? ((NavigationRowItem) items.get(index)).y.doubleValue() : Double.NaN;
    }

    private void include(NavigationRowItem item) {
        double x = item.x.doubleValue();
        double y = item.y.doubleValue();
        minX = Double.isNaN(minX) ? x : Math.min(minX, x);
        maxX = Double.isNaN(maxX) ? x : Math.max(maxX, x);
        if (!Double.isNaN(y)) {
            minY = Double.isNaN(minY) ? y : Math.min(minY, y);
            maxY = Double.isNaN(maxY) ? y : Math.max(maxY, y);
        }
    }

    private void updateBounds() {
        minX = maxX = minY = maxY = Double.NaN;
        for (Object o : items) {
            include((NavigationRowItem) o);
        }
    }

    /** Tells the listeners, the collections holding this series, that it changed. */
    public final void fireChanged() {
        if (listeners == null) {
            return;
        }
        for (Object listener : listeners) {
            if (listener instanceof SeriesCollection) {
                ((SeriesCollection) listener).fireChanged();
            }
        }
    }
}
