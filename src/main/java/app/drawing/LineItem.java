/*
 * Draws a straight line from the item's position to an end point offset by a stored width and
 * height. Those two values come from coordinate entries 2 and 3 and are written back to the same
 * entries in toFloats, so copy reproduces the line. The line is drawn only when the superclass
 * draw returns null.
 */
package app.drawing;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import app.ui.CommandType;
import app.ui.DrawingSession;

public final class LineItem extends DwgField {

    public LineItem(boolean keepEmpty, double baseCol, double baseRow, float baseScaling, String str, Integer width, float[] coords) {
        super(keepEmpty, baseCol, baseRow, baseScaling, str, width, coords);
        // vWidth and vHeight are the line's x and y offsets, kept in the item's own units before
        // any scaling is applied.
        this.vWidth = coords[2];
        this.vHeight = coords[3];
    }

    public LineItem(String[] fields, Integer[] intParams, boolean hasIndex, boolean add) {
        super(fields,intParams,hasIndex,add);
    }


    @Override
    public final DwgField copy(){
        return new LineItem(this.keepEmpty, this.baseCol, this.baseRow, this.baseScaling, this.getColourName(), this.getIdxValue(), this.toFloats());
    }


    @Override
    public final Bitmap draw(Bitmap bitmap, DrawingSession drawingSession) {
        if (bitmap == null) {
            return null;
        }
        // A non-null superclass result replaces this drawing, so the line is painted only when
        // that call returns null.
        Bitmap bm = super.draw(bitmap, drawingSession);
        if (bm != null) {
            return bm;
        } else {
            Canvas c = new Canvas(bitmap);
            float x1 = absoluteCol() * drawingSession.imageScaling;
            float y1 = absoluteRow() * drawingSession.imageScaling;
            // The end point is the start point plus the offset scaled by baseScaling, all then
            // multiplied by imageScaling. For absoluteCol 10, vWidth 5, baseScaling 2 and
            // imageScaling 1.5, x1 = 15 and x2 = (10 + 10) * 1.5 = 30.
            float x2 = (absoluteCol() + (baseScaling * vWidth)) * drawingSession.imageScaling;
            float y2 = (absoluteRow() + baseScaling * vHeight) * drawingSession.imageScaling;
            // The alpha is forced to full, so any alpha bits in colour.rgb are overridden and the
            // line is always opaque.
            int _fillColor = 0xFF000000 | colour.rgb;
            Paint paint = new Paint();
            paint.setColor(_fillColor);
            // The width is a fixed number of bitmap pixels and does not grow with imageScaling.
            paint.setStrokeWidth(5); // 5 pixels wide
            c.drawLine(x1, y1, x2, y2, paint);
            return bitmap;
        }
    }

    @Override
    public final float[] toFloats() {
        float[] _coords = super.toFloats();
        // Writing vWidth and vHeight back into entries 2 and 3 is what lets copy rebuild the same
        // line through the value constructor.
        _coords[2] = vWidth;
        _coords[3] = vHeight;
        _coords[4] = 0;
        return _coords;
    }

    @Override
    public final int getKind() {
        return 6;
    }

    @Override
    public final CommandType getItemType() {
        return CommandType.LINE;
    }

}
