package app.chart;

import app.legend.LegendProvider;

/**
 * A plot type that can also hand out legend items.
 */
public interface Plottable extends LegendProvider {
}
