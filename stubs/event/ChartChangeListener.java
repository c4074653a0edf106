// Stand-in for the chart library's chart change listener (renamed event.ChartChangeListener). The
// chart asks each listener to redraw; a view satisfies this with View.postInvalidate, which may be
// called from any thread.
package event;

public interface ChartChangeListener {
    void postInvalidate();
}
