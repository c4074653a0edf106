package app.legend;

import app.shape.FontKey;
import app.shape.LineShape;
import app.shape.Shape2;
import app.wrap.PaintSpec;

/**
 * One legend entry: the series label, its line sample and the paints to show it with.
 */
public final class LegendItem {
    public String label;
    /** The label paint when the series has its own; null for the legend's item paint. */
    public PaintSpec toolTip;
    public boolean hidden;
    public Shape2 shape;
    public boolean visible;
    public PaintSpec fillPaint;
    public boolean outlineFlag;
    public PaintSpec outlinePaint;
    public float lineWidth;
    /** Whether the line sample is shown. */
    public boolean showShape;
    /** The line sample, centred on 0,0. */
    public LineShape shapeStroke;
    public float strokeWidth;
    public PaintSpec linePaint;
    public Object anchor;
    public Object hyperlink;
    public FontKey font;
    public Object dataItem;
    public Object dataObject;
}
