/*
 * Abstract chart base; LinePlot.drawItem positions and strokes segments through its one LineShape
 * field.
 */
package app.chart;

import app.shape.LineShape;

public abstract class ChartBase {

    public LineShape renderer;
}
