/*
 * Stores text as lines of styled runs and draws them onto an Android canvas. addLine appends a
 * single-run line. getSize takes the widest line and the summed line heights from
 * TextLine.measure. draw uses that size to shift the block relative to an anchor, aligns each line
 * inside the block width, and paints the runs left to right, one line below another. Equality
 * depends only on the lines, so alignment does not affect it.
 */
package app.text;

import app.shape.RectShape2;
import app.shape.FontKey;
import app.wrap.PaintSpec;
import app.layout.Position;
import app.layout.Size2D;
import app.layout.TextAlignment;
import app.font.FontFactory;

import androidx.activity.j_2;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

public final class TextBlock implements Serializable {

    public final ArrayList<TextLine> lines = new ArrayList();
    public TextAlignment alignment;

    /**
     * The null checks run before anything is stored, so a failed call leaves lines unchanged.
     */
    public final void addLine(String string_Text, FontKey fontKey, PaintSpec paintSpec) {
        TextLine line = new TextLine();
        if (string_Text == null) {
            throw new IllegalArgumentException("Null 'text' argument.");
        }
        if (fontKey == null) {
            throw new IllegalArgumentException("Null 'font' argument.");
        }
        if (paintSpec == null) {
            throw new IllegalArgumentException("Null 'paint' argument.");
        }
        line.runs = new ArrayList();
        TextRun textRun = new TextRun();
        textRun.text = string_Text;
        textRun.font = fontKey;
        textRun.paint = paintSpec;
        line.runs.add(textRun);

        this.lines.add(line);
    }

    public TextBlock() {
        this.alignment = TextAlignment.CENTER;
    }

    /**
     * An empty block measures 0 by 0.
     */
    public final Size2D getSize() {
        double d = 0.0;
        double d2 = 0.0;
        Iterator iterator = this.lines.iterator();
        while (iterator.hasNext()) {
            TextLine line = (TextLine) iterator.next();
            Size2D size2D = line.measure();
            d = Math.max(d, size2D.width);
            d2 += size2D.height;
        }
        return new Size2D(d, d2);
    }

    /**
     * x and y are the anchor point, (f3, f4) is the rotation pivot and d is the rotation in
     * radians; the block's size is measured again on each call.
     */
    public final void draw(Canvas canvas, float x, float y, Anchor anchor, float f3, float f4, double d) {
        Size2D size2D = this.getSize();
        double x2 = size2D.width;
        double height = size2D.height;
        float textAligmentWidth = 0.0f;
        float textAlignHeight = 0.0f;
        // For a block 100 wide and 40 high, CENTER gives offsets of -50 and -20, so the block's
        // middle lands on (x, y).
        if (anchor == Anchor.TOP_CENTER || anchor == Anchor.CENTER || anchor == Anchor.BOTTOM_CENTER) {
            textAligmentWidth = (float) (-x2) / 2;
        } else if (anchor == Anchor.TOP_RIGHT || anchor == Anchor.CENTER_RIGHT || anchor == Anchor.BOTTOM_RIGHT) {
            textAligmentWidth = (float) (-x2);
        }
        if (anchor == Anchor.CENTER_LEFT || anchor == Anchor.CENTER || anchor == Anchor.CENTER_RIGHT) {
            textAlignHeight = (float) (-height) / 2;
        } else if (anchor == Anchor.BOTTOM_LEFT || anchor == Anchor.BOTTOM_CENTER || anchor == Anchor.BOTTOM_RIGHT) {
            textAlignHeight = (float) (-height);
        }
        float dy = 0.0f;
        float[] align = new float[]{textAligmentWidth, textAlignHeight};
        Iterator textLineIter = this.lines.iterator();
        while (textLineIter.hasNext()) {
            float textAlignCentre;
            TextLine line = (TextLine) textLineIter.next();
            Size2D lineSize = line.measure();
            // Lines are aligned within the widest line's width; a 60-wide line in a 100-wide block
            // is shifted 20 for CENTER and 40 for RIGHT, while LEFT uses no shift.
            if (this.alignment == TextAlignment.CENTER) {
                textAlignCentre = (float) (size2D.width - lineSize.width) / 2;
            } else if (this.alignment == TextAlignment.RIGHT) {
                textAlignCentre = (float) (size2D.width - lineSize.width);
            } else {
                textAlignCentre = 0.0f;
            }
            float x3 = x + align[0] + textAlignCentre;
            float textY = y + align[1] + dy;
            // The first run's ascent turns the line's top edge into a baseline for every run, so
            // later runs in other fonts share that baseline.
            TextRun textRun = line.runs.size() > 0 ? line.runs.get(0) : null;
            float f8ascent = 0.0f;
            if (textRun != null) {
                Paint paint2 = FontFactory.createPaint(textRun.paint, textRun.font);
                Paint.FontMetrics metrics = paint2.getFontMetrics();
                f8ascent = Math.abs(metrics.ascent);
            }
            for (TextRun textRun2 : line.runs) {
                Paint paint3 = FontFactory.createPaint(textRun2.paint, textRun2.font);
                double textWidth = paint3.measureText(textRun2.text);
                Paint.FontMetrics metrics3 = paint3.getFontMetrics();
                float textDescent = metrics3.bottom;
                float textY2 = textY + f8ascent;

                // With the position fixed at BASELINE_LEFT, xAdj and yAdj both resolve to 0 below.
                Position pos = Position.BASELINE_LEFT;
                Paint paint = FontFactory.createPaint(textRun2.paint, textRun2.font);

                float rotationRad = (float) d;
                float[] posAdjust = new float[2];
                Paint.FontMetrics metrics = paint.getFontMetrics();
                String text = textRun2.text;
                RectShape2 textShape = j_2.s0(paint, text);
                float halfAscent = Math.abs(metrics.ascent) / 2.0f;
                float descent = Math.abs(metrics.descent);
                float leading = Math.abs(metrics.leading);
                RectF bounds = textShape.bounds;

                // offset of the text from its anchor point
                float xAdj;
                if (pos == Position.TOP_CENTER || pos == Position.CENTER || pos == Position.BOTTOM_CENTER
                        || pos == Position.BASELINE_CENTER || pos == Position.HALF_ASCENT_CENTER) {
                    xAdj = -bounds.width() / 2.0f;
                } else if (pos == Position.TOP_RIGHT || pos == Position.CENTER_RIGHT || pos == Position.BOTTOM_RIGHT
                        || pos == Position.BASELINE_RIGHT || pos == Position.HALF_ASCENT_RIGHT) {
                    xAdj = -bounds.width();
                } else {
                    xAdj = 0.0f;
                }
                float yAdj;
                if (pos == Position.TOP_LEFT || pos == Position.TOP_CENTER || pos == Position.TOP_RIGHT) {
                    yAdj = bounds.height() + (-descent - leading);
                } else if (pos == Position.HALF_ASCENT_LEFT || pos == Position.HALF_ASCENT_CENTER
                        || pos == Position.HALF_ASCENT_RIGHT) {
                    yAdj = halfAscent;
                } else if (pos == Position.CENTER_LEFT || pos == Position.CENTER || pos == Position.CENTER_RIGHT) {
                    yAdj = -descent - leading + (float) (bounds.height() / 2.0);
                } else {
                    yAdj = 0.0f;
                }
                posAdjust[0] = xAdj;
                posAdjust[1] = yAdj;

                // save and restore confine each rotation to one run, so rotations do not pile up
                // across runs or calls.
                canvas.save();

                double dRotationRad = (double) rotationRad;

                if (dRotationRad == 0.0d) {
                    canvas.drawText(text, x3 + posAdjust[0], textY2 + posAdjust[1], paint);
                } else {
                    canvas.rotate((float) Math.toDegrees(dRotationRad), f3, f4);
                    canvas.drawText(text, x3 + posAdjust[0], textY2 + posAdjust[1], paint);
                }

                canvas.restore();

                // Runs follow one another along the line, each starting where the last one's
                // measured width ends.
                x3 += (float) textWidth;
            }
            // The next line starts below this one by its measured height, the same height getSize
            // summed.
            dy += (float) lineSize.height;
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        if (obj instanceof TextBlock) {
            TextBlock textBlock = (TextBlock) obj;
            return (this.lines.equals(textBlock.lines));
        }

        return false;
    }
}
