/*
 * Concrete chart that adds nothing; drawItem uses it for its inherited renderer.
 */
package app.chart;

public final class PlainChart extends ChartBase {
}
