/*
 * Models an arc or full-circle element and draws it onto an Android Bitmap. It is built either
 * from a float array, as when copying, or by parsing a tokenised ~field command. The token
 * constructor reads the arc angle, start angle and radius from token positions 2, 3 and 4, and
 * stops at the first bad field, leaving its message in errorMsg. toFloats writes radius, start and
 * arc angle into slots 2 to 4, and the float-array constructor reads them back from the same
 * slots, so copyArc keeps all three. draw lets the superclass draw first and paints the wedge or
 * circle only when that returns null.
 */
package app.drawing;

import android.graphics.Bitmap;
import android.graphics.Paint;

import app.ui.CommandType;
import app.ui.DrawingSession;

public class ArcShape extends DwgField {
    /**
     * Radius in drawing units; draw multiplies it by baseScaling and then by the session
     * imageScaling.
     */
    public float radius;
    /**
     * Start angle in degrees, counter-clockwise; draw converts it to the clockwise angle that
     * drawArc expects.
     */
    public float startAngle;
    /**
     * Sweep in degrees, counter-clockwise; a magnitude of 360 or more means a whole circle.
     */
    public float arcAngle;
    /**
     * When false, draw uses drawCircle instead of drawArc.
     */
    public boolean isArc;

    public ArcShape(boolean isActive, double baseCol, double baseRow, float baseScaling, String label, Integer colour, float[] floats) {
        super(isActive, baseCol, baseRow, baseScaling, label, colour, floats);
        radius = floats[2];
        isArc = true;
        startAngle = floats[3];
        arcAngle = floats[4];
        // A sweep of exactly plus or minus 360 counts as a circle, so arcAngle 360 gives isArc
        // false.
        if (arcAngle >= 360.0f || arcAngle <= -360.0f) {
            isArc = false;  // it a circle not an arc
        }
    }

    /**
     * Parses the arc angle, start angle and radius tokens in that order; an error in one field
     * returns before the later fields are read.
     */
    public ArcShape(String[] tokens, Integer[] tokenIndexes, boolean allowLocalPrefix, boolean onlyConstants) {
        //~1/1trqi/100/78
        super(tokens, tokenIndexes, allowLocalPrefix, onlyConstants);
        double deg;
        Double d;
        // Defaults are set before parsing, so a shape whose parsing stops early still holds usable
        // values.
        radius = 1.0f;
        isArc = true;
        startAngle = 0.0f;
        arcAngle = 360.0f;
        // A null result means token 2 could not be read as a number, which ends parsing with an
        // error.
        d = parseOptionalDouble(tokens, 2, true);
        if (d == null) {
            errorMsg = "'~" + getOrEmpty(tokens, 2) + "' \nis not an arc angle degrees number";
            return;
        }
        deg = d.doubleValue();
        arcAngle = (float) deg;
        // A blank token means a full circle, whatever the parsed value was.
        if (isBlank(getOrEmpty(tokens, 2))) {
            arcAngle = 360.0f; // default
        }
        // Exactly plus or minus 360 is accepted and later treated as a circle; 400 is rejected.
        if (Math.abs(arcAngle) > 360.0f) {
            errorMsg = "'~" + getOrEmpty(tokens, 2) + "' \narc angle degrees\n must be between -360 and +360 degrees";
            return;
        }

        d = parseOptionalDouble(tokens, 3, true);
        if (d == null) {
            errorMsg = "'~" + getOrEmpty(tokens, 3) + "' \nis not a starting degrees number";
            return;
        }
        float ad = (float) d.doubleValue();
        startAngle = ad;
        if (isBlank(getOrEmpty(tokens, 3))) {
            startAngle = 0.0f; // default
        }
        // The start angle may go to plus or minus 720, twice the range allowed for the sweep.
        if (Math.abs(startAngle) > 720.0f) {
            errorMsg = "'~" + getOrEmpty(tokens, 3) + "' \nstarting degrees\n must be between -720 and +720";
            return;
        }

        d = parseOptionalDouble(tokens, 4, true);
        if (d == null) {
            errorMsg = "'~" + getOrEmpty(tokens, 4) + "' \nis not a vRadius number";
            return;
        }
        float r = (float) d.doubleValue();
        radius = r;
        // Only negative radii are rejected, so a radius of 0 passes.
        if (r < 0.0f) {
            errorMsg = "'~" + getOrEmpty(tokens, 4) + "' \nvRadius must be > 0.0";
            return;
        }
        // A non-null token at index 7 counts as an extra field; a shorter array or a null slot
        // passes.
        if (tokens.length > 7) {
            if (tokens[7] != null) {
                errorMsg = "'~" + getOrEmpty(tokens, 7) + "' \nextra ~field after vRadius";
                return;
            }
        }

        // isArc is worked out again here from the parsed sweep, because the default set above was
        // true.
        isArc = true;
        if (arcAngle >= 360.0f || arcAngle <= -360.0f) {
            isArc = false;  // it a circle not an arc
        }
    }

    /**
     * Rebuilds the shape through the float-array constructor, so radius and both angles pass
     * through toFloats slots 2 to 4.
     */
    public ArcShape copyArc() {
        float[] floats = toFloats();
        return new ArcShape(keepEmpty, baseCol, baseRow, baseScaling, getColourName(), idx, floats);
    }

    @Override
    public DwgField copy() {
        return copyArc();
    }

    @Override
    public Bitmap draw(Bitmap bitmap, DrawingSession drawingSession) {
        // draws an arc or circle in the given line/fill color

        if (bitmap == null) {
            return null;
        }
        // A non-null result from the superclass is returned as it is, and the arc is not drawn.
        Bitmap temp = super.draw(bitmap, drawingSession);
        if (temp != null) {
            return temp;
        }

        // Canvas position is the absolute drawing position times imageScaling; for example
        // absoluteCol 10 with imageScaling 2 gives canvasX 20.
        float canvasX = absoluteCol() * drawingSession.imageScaling;
        float canvasY = absoluteRow() * drawingSession.imageScaling;
        // For example radius 5, baseScaling 2 and imageScaling 1.5 give r = 15; a negative product
        // is clamped to 0 first.
        float r = radius * baseScaling;
        if (r < 0.0f) r = 0.0f;
        r = r * drawingSession.imageScaling;
        // Sets the alpha byte to 0xFF so the colour is always fully opaque.
        int argb = 0xFF000000 | colour.rgb;
        Paint paint = new Paint();
        paint.setColor(argb);
        paint.setStrokeWidth(5);
        // A subclass whose getItemType returns FILLED_ARC gets a filled wedge; otherwise only the
        // outline is stroked.
        if (getItemType() == CommandType.FILLED_ARC) {
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
        } else {
            paint.setStyle(Paint.Style.STROKE);
        }
        android.graphics.Canvas canvas = new android.graphics.Canvas(bitmap); // get canvas to draw onto

        if (!isArc) {
            canvas.drawCircle(canvasX, canvasY, r, paint);  // draw a circle
        } else {
            //  canvas.drawArc() will draw a circle not an arc if arcAngle >= 360 or  arcAngle<= -360
            // so only call if arcAngle is in range  -360 to +360
            bounds.set(canvasX - r, canvasY - r, canvasX + r, canvasY + r);
            float ccwAngle = -arcAngle; //drawArc is +angles clockwise arcAngle is CCW
            float startCwAngle = 360.0f - startAngle; // convert the CCW start angle for drawArc
            // For example startAngle 90 and arcAngle 45 become drawArc start 270 and sweep -45.
            canvas.drawArc(bounds, startCwAngle, ccwAngle, true, paint);// true to draw wedge from center
        }

        return bitmap;
    }

    @Override
    public final float[] toFloats() {
        float[] floats = super.toFloats();
        floats[2] = radius;
        floats[3] = startAngle;
        floats[4] = arcAngle;
        return floats;
    }

    @Override
    public CommandType getItemType() {
        return CommandType.ARC;
    }

    @Override
    public final int getColIndex() {
        return 5;
    }

    @Override
    public final int getRowVarIndex() {
        return 6;
    }

    @Override
    public final int getKind() {
        return 7;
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
        buf.append(" start:");
        buf.append(startAngle);
        buf.append(" arcAngle:");
        buf.append(arcAngle);
        buf.append(" isArc:");
        buf.append(isArc);
        return buf.toString();
    }
}
