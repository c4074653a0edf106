/*
 * Models a full-circle element: the token constructor parses one radius from token 2, and draw
 * paints it with drawCircle. The radius sits in float slot 2 in both directions. toFloats fills
 * slots 3 and 4 with 0 and 360, which matches ArcShape's start and sweep slots. Drawing goes
 * through the superclass first and paints only when the superclass returns null. The paint style
 * depends on getItemType, which is how FilledCircleShape switches to a filled circle.
 */
package app.drawing;

import android.graphics.Bitmap;
import android.graphics.Paint;

import app.ui.CommandType;
import app.ui.DrawingSession;

public class CircleShape extends DwgField {
    public float radius;
    /**
     * Fixed at 360; it is used only to fill float slot 4.
     */
    public final float arcAngle;

    public CircleShape(boolean isActive, double baseCol, double baseRow, float baseScaling, String label, Integer colour, float[] floats) {
        super(isActive, baseCol, baseRow, baseScaling, label, colour, floats);
        // Slot 2 is where toFloats stores the radius.
        radius = floats[2];
        arcAngle = 360.0f;
    }

    public CircleShape(String[] tokens, Integer[] tokenIndexes, boolean allowLocalPrefix, boolean onlyConstants) {
        //~1/1hr/60/14
        super(tokens, tokenIndexes, allowLocalPrefix, onlyConstants);
        // Defaults are set first, so they stay in place if parsing stops early.
        radius = 1.0f;
        arcAngle = 360.0f;
        // A null result means token 2 is not a number, which ends parsing with an error.
        Double d = parseOptionalDouble(tokens, 2, true);
        if (d == null) {
            errorMsg = "'~" + getOrEmpty(tokens, 2) + "' \nis not a vRadius number";
            return;
        }
        float r = (float) d.doubleValue();
        radius = r;
        // Only negative radii are rejected, so 0 passes.
        if (r < 0.0f) {
            errorMsg = "'~" + getOrEmpty(tokens, 2) + "' \nvRadius must be > 0.0";
            return;
        }
        // A non-null token at index 5 is reported as an extra field.
        if (tokens.length > 5) {
            if (tokens[5] != null) {
                errorMsg = "'~" + getOrEmpty(tokens, 5) + "' \nextra ~field after vRadius";
                return;
            }
        }
    }

    /**
     * Subclasses override this so that a copy keeps their type.
     */
    public CircleShape copyCircle() {
        float[] floats = toFloats();
        return new CircleShape(keepEmpty, baseCol, baseRow, baseScaling, getColourName(), idx, floats);
    }

    @Override
    public DwgField copy() {
        return copyCircle();
    }

    @Override
    public Bitmap draw(Bitmap bitmap, DrawingSession drawingSession) {
        // draws a circle in the given line/fill color

        if (bitmap == null) {
            return null;
        }
        // A non-null result from the superclass is returned as it is, and the circle is not drawn.
        Bitmap temp = super.draw(bitmap, drawingSession);
        if (temp != null) {
            return temp;
        }

        float canvasX = absoluteCol() * drawingSession.imageScaling;
        float canvasY = absoluteRow() * drawingSession.imageScaling;
        // For example radius 4, baseScaling 0.5 and imageScaling 3 give r = 6; a negative radius
        // is clamped to 0.
        float r = radius * baseScaling;
        if (r < 0.0f) r = 0.0f;
        r = r * drawingSession.imageScaling;
        // Sets the alpha byte to 0xFF so the circle is fully opaque.
        int argb = 0xFF000000 | colour.rgb;
        Paint paint = new Paint();
        paint.setColor(argb);
        paint.setStrokeWidth(5);
        // Only a subclass returning FILLED_CIRCLE gets FILL_AND_STROKE; a plain circle is outline
        // only.
        if (getItemType() == CommandType.FILLED_CIRCLE) {
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
        } else {
            paint.setStyle(Paint.Style.STROKE);
        }
        android.graphics.Canvas canvas = new android.graphics.Canvas(bitmap); // get canvas to draw onto

        canvas.drawCircle(canvasX, canvasY, r, paint);  // draw a circle

        return bitmap;
    }

    @Override
    public final float[] toFloats() {
        float[] floats = super.toFloats();
        floats[2] = radius;
        floats[3] = 0.0f;
        floats[4] = arcAngle;
        return floats;
    }

    @Override
    public CommandType getItemType() {
        return CommandType.CIRCLE;
    }

    @Override
    public final int getColIndex() {
        return 3;
    }

    @Override
    public final int getRowVarIndex() {
        return 4;
    }

    @Override
    public final int getKind() {
        return 5;
    }

    @Override
    public final String toString() {
        StringBuilder buf = new StringBuilder();
        buf.append(describe());
        buf.append(" ");
        buf.append(getItemType());
        buf.append(" (");
        buf.append(vCol);
        buf.append(",");
        buf.append(vRow);
        buf.append(")");
        buf.append(" radius:");
        buf.append(radius);
        buf.append(" start:0.0");
        buf.append(" arcAngle:");
        buf.append(arcAngle);
        buf.append(" isArc:");
        buf.append(false);
        return buf.toString();
    }

}
