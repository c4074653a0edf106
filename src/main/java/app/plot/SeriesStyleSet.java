package app.plot;

import android.graphics.PathEffect;

import app.shape.Shape2;
import app.wrap.PaintSpec;

/**
 * Hands out the colours, line widths, dash effects and shapes that series take when they have
 * none of their own, each in turn and wrapping round.
 */
public class SeriesStyleSet {
    public final PaintSpec[] strokeStyles;
    public final PaintSpec[] outlineStyles;
    public final float[] strokeWidths;
    public final PathEffect[] effects;
    public final float[] outlineWidths;
    public final Shape2[] shapes;
    public int strokeIndex;
    /** The next entry of effects to hand out; LinePlot advances it. */
    public int index;
    public int widthIndex;
    public int shapeIndex;

    public SeriesStyleSet(PaintSpec[] strokeStyles, PaintSpec[] outlineStyles, float[] strokeWidths,
                          PathEffect[] effects, float[] outlineWidths, Shape2[] shapes) {
        this.strokeStyles = strokeStyles;
        this.outlineStyles = outlineStyles;
        this.strokeWidths = strokeWidths;
        this.effects = effects;
        this.outlineWidths = outlineWidths;
        this.shapes = shapes;
    }

    public PaintSpec nextStrokeStyle() {
        return strokeStyles[strokeIndex++ % strokeStyles.length];
    }

    public final float nextStrokeWidth() {
        return strokeWidths[widthIndex++ % strokeWidths.length];
    }

    public final Shape2 nextShape() {
        return shapes[shapeIndex++ % shapes.length];
    }
}
