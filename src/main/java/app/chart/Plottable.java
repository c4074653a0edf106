/*
 * Empty interface extending ChartRenderable, implemented by LinePlot without extra members.
 */
package app.chart;

import chart.ChartRenderable;

public interface Plottable extends ChartRenderable {
}
