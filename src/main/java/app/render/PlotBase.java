package app.render;

import app.plot.SeriesStyleSet;
import app.shape.FontKey;
import app.shape.LineShape;
import app.shape.Shape2;
import app.wrap.PaintSpec;

import labels.LabelPosition;

import util.BooleanList;
import util.EffectList;
import util.GradientTransformer;
import util.ObjectList;
import util.ShapeList;
import util.StrokeList;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Per-series drawing settings of a series renderer: each list holds a series' own value, and an
 * unset entry falls back to the base value or to the next style of the plot's SeriesStyleSet.
 */
public abstract class PlotBase {
    public BooleanList seriesVisible;
    public BooleanList seriesVisibleInLegendList;
    public ObjectList paints;
    public PaintSpec fallbackPaint;
    public ObjectList fillPaintList;
    public PaintSpec baseFillPaint;
    public ObjectList outlinePaintList;
    public PaintSpec baseOutlinePaint;
    public StrokeList strokeList;
    public EffectList effects;
    public StrokeList outlineStrokeList;
    public ShapeList shapeOverrides;
    public Shape2 baseShape;
    public BooleanList itemLabelsVisibleList;
    public Boolean baseItemLabelsVisible;
    public ObjectList itemLabelFontList;
    public FontKey baseItemLabelFont;
    public ObjectList itemLabelPaintList;
    public PaintSpec baseItemLabelPaint;
    public ObjectList positiveItemLabelPositionList;
    public LabelPosition basePositiveItemLabelPosition;
    public ObjectList negativeItemLabelPositionList;
    public LabelPosition baseNegativeItemLabelPosition;
    public BooleanList createEntitiesList;
    public boolean baseCreateEntities;
    /** Radius of the hit area around each point. */
    public int markerRadius;
    public ShapeList legendShapeList;
    public ObjectList fontOverrides;
    public ObjectList paintOverrides;
    public CopyOnWriteArrayList listeners;
    public LineShape baseLegendShape;
    public ObjectList toolTipGeneratorList;
    public ObjectList urlGeneratorList;
    public GradientTransformer gradientTransformer;
    public double lineWidthScale;
    /** Per-series override of labelVisible. */
    public BooleanList visibleOverride;
    /** Whether points get a hit area. */
    public boolean labelVisible;

    /** The style source that series without their own settings take from; set by the plot. */
    public SeriesStyleSet styleSource;

    public final boolean isVisible(int series) {
        Boolean visible = (Boolean) seriesVisible.get(series);
        return visible == null || visible;
    }

    /** The series' line width, taken from the style source on first use and kept. */
    public final Float strokeWidth(int series) {
        Float width = (Float) strokeList.get(series);
        if (width == null) {
            SeriesStyleSet styles = styleSource;
            width = styles != null ? styles.nextStrokeWidth() : 1.0F;
            strokeList.put(series, width);
        }
        return (float) (width * lineWidthScale);
    }

    /** The series' shape, taken from the style source on first use and kept. */
    public final Shape2 defaultShape(int series) {
        Shape2 shape = (Shape2) shapeOverrides.get(series);
        if (shape == null) {
            SeriesStyleSet styles = styleSource;
            shape = styles != null ? styles.nextShape() : baseShape;
            shapeOverrides.put(series, shape);
        }
        return shape;
    }
}
