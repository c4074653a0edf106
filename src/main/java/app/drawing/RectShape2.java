/*
 * Models a rectangle element whose CommandType flags for filled, centered and rounded decide how
 * it is drawn. The token constructor leaves width and height parsing to parseSize, which fills the
 * inherited vWidth and vHeight, and rejects a non-null token 6. The float-array constructor reads
 * width and height from slots 2 and 3, the same slots toFloats writes. draw computes both corners,
 * swaps edges so left is less than right and top less than bottom, shifts the rectangle if it is
 * centered, and then draws a plain or rounded rectangle.
 */
package app.drawing;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import app.ui.CommandType;
import app.ui.DrawingSession;

public final class RectShape2 extends DwgField {
    public final CommandType shapeType;

    public RectShape2(String[] tokens, Integer[] tokenIndexes, boolean allowLocalPrefix, boolean onlyConstants, CommandType shapeType) {
        //~1/2trq/3/4/5/6
        super(tokens, tokenIndexes, allowLocalPrefix, onlyConstants);
        this.shapeType = shapeType;
        // When parseSize returns false, the extra-field check is skipped.
        if (!parseSize(tokens, onlyConstants)) {
            return;
        }
        if (tokens.length > 6) {
            if (tokens[6] != null) {
                errorMsg = "'~" + getOrEmpty(tokens, 6) + "' \nextra ~field after vHeight";
                return;
            }
        }
    }

    public RectShape2(boolean isActive, double baseCol, double baseRow, float baseScaling, String label, Integer textColor, float[] floats, CommandType shapeType) {
        super(isActive, baseCol, baseRow, baseScaling, label, textColor, floats);
        this.shapeType = shapeType;
        vWidth = floats[2];
        vHeight = floats[3];
    }

    @Override
    public final Bitmap draw(Bitmap bitmap, DrawingSession drawingSession) {
        if (bitmap == null) {
            return null;
        }
        Bitmap temp = super.draw(bitmap, drawingSession);
        if (temp != null) {
            return temp;
        }

        // The upper-left corner is the absolute position; the lower-right corner adds the scaled
        // size. For example absoluteCol 10, vWidth 4, baseScaling 2 and imageScaling 1 give x from
        // 10 to 18.
        float ul_x = absoluteCol() * drawingSession.imageScaling;
        float ul_y = absoluteRow() * drawingSession.imageScaling;
        float lr_x = (absoluteCol() + vWidth * baseScaling) * drawingSession.imageScaling;
        float lr_y = (absoluteRow() + vHeight * baseScaling) * drawingSession.imageScaling;
        int argb = 0xFF000000 | colour.rgb;
        Paint paint = new Paint();
        paint.setColor(argb);
        paint.setStrokeWidth(5);
        if (shapeType.filled) {
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
        } else {
            paint.setStyle(Paint.Style.STROKE);
        }
        Canvas canvas = new Canvas(bitmap); // get canvas to draw onto

        // avoid negative rect.width or .height
        bounds.set(ul_x, ul_y, lr_x, lr_y); //left, top, right, bottom
        float left, right, top, bottom;
        // A negative width or height puts the edges in reverse order, so they are swapped; for
        // example left 18 and right 10 become 10 and 18.
        left = bounds.left;
        right = bounds.right;
        if (right < left) {
            right = bounds.left;
            left = bounds.right;
        }
        top = bounds.top;
        bottom = bounds.bottom;
        if (bottom < top) {
            bottom = bounds.top;
            top = bounds.bottom;
        }
        bounds.set(left, top, right, bottom);

        if (shapeType.centered) {
            // Shifts the rectangle by half its size so the given point becomes its centre; for
            // example a width of 8 moves left by 4.
            bounds.offset(-bounds.width() / 2, -bounds.height() / 2);
        }

        if (shapeType.rounded) {
            // The corner radius is 20% of the shorter scaled side; for example width 10, height 5,
            // baseScaling 1 and imageScaling 2 give r = 2.0.
            float r = Math.min(Math.abs(vHeight * baseScaling), Math.abs(vWidth * baseScaling)) * drawingSession.imageScaling * 0.2f;
            canvas.drawRoundRect(bounds, r, r, paint); //paint should have alpha 255
        } else {
            canvas.drawRect(bounds, paint);
        }
        return bitmap;
    }

    @Override
    public final DwgField copy() {
        float[] floats = toFloats();
        return new RectShape2(keepEmpty, baseCol, baseRow, baseScaling, getColourName(), idx, floats, shapeType);
    }

    @Override
    public final CommandType getItemType() {
        return shapeType;
    }

    @Override
    public final int getKind() {
        return 6;
    }

    @Override
    public final float[] toFloats() {
        float[] floats = super.toFloats();
        floats[2] = vWidth;
        floats[3] = vHeight;
        floats[4] = 0.0f;
        return floats;
    }

}
