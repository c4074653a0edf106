/*
 * Defines a rectangular touch zone: an area tied to a command string and a touch filter, drawn as
 * a two-colour dashed outline with the command as a label. It is built either from split text
 * fields, with range checks that set errorMsg, or from values when copying, and on success both
 * paths end by computing hitRect in whole pixels. toFloats puts width, height and filter in slots
 * 2 to 4, which the value constructor reads back, so copies round-trip through that array. equals
 * and hashCode use only the command string.
 */
package app.drawing;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import app.connection2.Colour;
import app.connection2.CsvNumericUtils;
import app.ui.CommandType;
import app.ui.DrawingSession;

public class RectDwgItem extends DwgField {
    /**
     * Static, so every rectangle shares these values; draw uses paddingX and paddingY to widen the
     * outline.
     */
    public static float scaleX;
    public static float scaleY;
    public static float paddingX;
    public static float paddingY;
    public static int defaultValue;
    public static int maxValue;
    public static int minValue;
    /**
     * Span of the shared range; e.g. min 0 and max 255 give 255.
     */
    public static int getSpan() { return maxValue-minValue;}
    /**
     * Label text size in pixels, not scaled by imageScaling.
     */
    public final float textSize = 58;
    public int touchFilter = 0;
    public String hint = "";
    /**
     * Reused by draw for the label's background box, so toString shows the last drawn box.
     */
    public final Rect textBounds = new Rect();
    public final Rect scratchBounds = new Rect();
    public int xOffset = 0;
    public int yOffset = 0;
    /**
     * Integer bounds of the zone in view coordinates, refreshed by updateHitRect.
     */
    public final Rect hitRect = new Rect();


    @Override
    public final boolean requiresIndex() { return false; }

    /**
     * Copies the hint from the linked item; the cast requires the argument to be a RectDwgItem.
     */
    @Override
    public final void linkAction(DwgField dwgItem) {
        super.linkAction(dwgItem);
        hint = ((RectDwgItem)dwgItem).hint;
    }

    /**
     * Copies through toFloats, which carries width, height and filter, then sets the hint, which
     * the value constructor does not.
     */
    @Override
    public RectDwgItem copy(){
        boolean v = keepEmpty;
        double baseCol = this.baseCol;
        double baseRow = this.baseRow;
        float baseScaling = this.baseScaling;
        String colour = getColourName();
        Integer idx = Integer.valueOf(getIdxValue());
        float[] params = toFloats(); // width = [2], height = [3], touchFilter = [4]
        String paramString = fieldName;
        RectDwgItem d = new RectDwgItem(v, baseCol, baseRow, baseScaling, colour, idx, params, paramString);
        d.hint = hint;
        return d;
    }

    public final void updateHitRect() {
        // make negative width or height positive
        // and adjust for centred
        float rWidth = vWidth;
        // Negative sizes are made positive by moving the origin, and the fields themselves change;
        // e.g. vCol 100 with vWidth -40 becomes vCol 60 with vWidth 40.
        if (rWidth < 0) {
            vCol = vCol + rWidth; // move left out
            vWidth = -rWidth;
        }
        float rHeight = vHeight;
        if (rHeight < 0) {
            vRow = vRow + rHeight; // move up
            vHeight = -rHeight;
        }
        float l = vCol;
        float t = vRow;
        // Centred types treat vCol and vRow as the middle; e.g. width 40 at col 60 gives left 40.
        if (getItemType().centered) {
            l = (float) (l - vWidth / 2.0);
            t = (float) (t - vHeight / 2.0);
        }
        // Fractional left and top are rounded to nearest while right and bottom are truncated;
        // e.g. left 10.6 with width 20 gives x 11 and r 30.
        int x = (int) l;
        if (l != x) {
            x = (int) (l + 0.5f);
        }
        int r = (int)(l + vWidth);
        int y = (int) t;
        if (t != y) {
            y = (int) (t + 0.5f);
        }
        int b = (int)(t + vHeight);

        hitRect.set(x, y, r, b);

    }

    /**
     * Reads width, height and filter from params[2] to params[4], so params needs at least five
     * entries, and computes hitRect at once.
     */
    public RectDwgItem(boolean v, double baseCol, double baseRow, float baseScaling, String colour, Integer idx, float[] params, String cmd) {
        super(v, baseCol, baseRow, baseScaling, colour, idx, params);
        vWidth = params[2];
        vHeight = params[3];
        touchFilter = (int)params[4];
        fieldName = cmd;
        updateHitRect();
    }

    /**
     * Holds only a command; size, filter, hint and hitRect stay at their defaults.
     */
    public RectDwgItem(String cmd) {
        this.fieldName = cmd;
    }

    /**
     * Takes the filter from ints[1] for v2 drawings or ints[0] otherwise, 0 when absent, then
     * checks the command in args[1], returns early if parseSize fails, and zeroes width or height
     * when args[2] or args[3] is blank.
     */
    public RectDwgItem(String[] args, Integer[] ints, boolean v2Dwgs, boolean allowTransform) {
        super(args, ints, v2Dwgs, allowTransform);
        touchFilter = 0;
        if (v2Dwgs) {
            // v2 drawings have touchFilter in ints[1]
            if (ints.length>1&&ints[1]!=null) {
                touchFilter = ints[1];
            }
        } else {
            // otherwise touchFilter is in ints[0]
            if (ints.length>0&&ints[0]!=null) {
                touchFilter = ints[0];
            }

        }
        // Only 0 to 799 is accepted; e.g. 800 or -1 sets the error and stops before the command is
        // read.
        if ((touchFilter < 0) || (touchFilter > 799) ) {
            errorMsg = "'`" + touchFilter + "'\n`touchFilter field in " + CommandType.TOUCH_ZONE + "\n must be <=799 and >=0";
            return;
        }
        if (touchFilter==0) {
            touchFilter = 0;
        }
        fieldName = getOrEmpty(args, 1);
        if (fieldName.trim().length() == 0) {
            errorMsg = " ~cmd field can not be empty\n for " + CommandType.TOUCH_ZONE;
            return;
        }
        fieldName = fieldName.trim();
        if (CsvNumericUtils.parseDouble(fieldName) != null) {
            errorMsg = "'~" + fieldName + "' \n ~cmd field cannot be a number\n missing ~cmd field\n for " + CommandType.TOUCH_ZONE + "?";
            return;
        }
        if (!parseSize(args, allowTransform)) {
            return;
        }
        if (isBlank(getOrEmpty(args, 2))) {
            vWidth = 0;
        }
        if (isBlank(getOrEmpty(args, 3))) {
            vHeight = 0;
        }

        // A seventh field is rejected as an extra field.
        if (args.length > 6 && args[6] != null) {
            errorMsg = "'~" + getOrEmpty(args, 6) + "' \nextra ~field after vHeight";
            return;
        }

        updateHitRect();
    }

    @Override
    public final Bitmap draw(Bitmap bm, DrawingSession drawState) {
        // Draws only when the base class returns null; otherwise its bitmap is returned unchanged.
        if (bm == null) return null;
        Bitmap b = super.draw(bm, drawState);
        if (b != null) {
            return b;
        }

        RectF rectToDraw = new RectF();
        // Position and size are scaled by baseScaling and drawState.imageScaling; e.g.
        // absoluteCol() 10, width 20, baseScaling 1 and imageScaling 2 give left 20 and right 60.
        rectToDraw.set(absoluteCol() * 1.0f * drawState.imageScaling, absoluteRow() * 1.0f * drawState.imageScaling,
                (absoluteCol() + (vWidth * baseScaling)) * 1.0f * drawState.imageScaling,
                (absoluteRow() + (vHeight * baseScaling)) * 1.0f * drawState.imageScaling);
        if (getItemType().centered) {
            float cx = -rectToDraw.width() / 2.0f;
            float cy = -rectToDraw.height() / 2.0f;
            rectToDraw.offset(cx, cy);
        }
        // add padding
        float paddingXDelta = 9 * paddingX / 50.8f;
        float paddingYDelta = 9 * paddingY / 50.8f;
        rectToDraw.left = rectToDraw.left - paddingXDelta;
        rectToDraw.right = rectToDraw.right + paddingXDelta;
        rectToDraw.top = rectToDraw.top - paddingYDelta;
        rectToDraw.bottom = rectToDraw.bottom + paddingYDelta;
        final float rightEdge = bm.getWidth();
        final float bottomEdge = bm.getHeight();
        // Clamped to the bitmap so the outline stays visible at the edges.
        if (rectToDraw.left < 0) rectToDraw.left = 0;
        if (rectToDraw.top < 0) rectToDraw.top = 0;
        if (rectToDraw.right > rightEdge) rectToDraw.right = rightEdge;
        if (rectToDraw.bottom > bottomEdge) rectToDraw.bottom = bottomEdge;

        // draw outline dashed in color and alt color
        Colour colourToUse = drawState.colour;
        // White is used when the session has no colour; the alpha byte is forced to opaque.
        if (colourToUse == null) {
            colourToUse = Colour.WHITE;
        }
        int cint = colourToUse.rgb;
        int argbColor1 = 0xFF000000 | cint;
        Paint cPaint = new Paint();
        cPaint.setColor(argbColor1);
        cPaint.setStrokeWidth(5);
        cPaint.setStyle(Paint.Style.STROKE);
        // First pass draws 20-on, 20-off dashes in the main colour.
        float onLength = 20;
        float offLength = 20;
        float onLength2 = 0;
        float offLength2 = 0;
        float phase1 = 0;
        cPaint.setPathEffect(new DashPathEffect(new float[]{onLength,offLength, onLength2, offLength2},
                phase1));
        Canvas canvas = new Canvas(bm);
        canvas.drawRect(rectToDraw, cPaint);
        int altColour = androidx.activity.j_2.j0(cint);
        int argbColour2 = 0xFF000000 | altColour;
        cPaint.setColor(argbColour2);
        // Second pass uses the pattern off 20, on 20, so the second colour fills the gaps left by
        // the first pass.
        onLength2 = onLength;
        onLength = 0;
        phase1 = 1;
        cPaint.setPathEffect(new DashPathEffect(new float[]{onLength,offLength, onLength2, offLength2},
                phase1));
        canvas.drawRect(rectToDraw, cPaint);

        // draw the cmd label in white on black
        Colour textColour = Colour.WHITE;
        cint = textColour.rgb;
        int argbColor3 = 0xFF000000 | cint;
        float textSize1 = 1.0f * textSize;
        String labelToDraw = fieldName;

        Paint bPaint = new Paint();
        bPaint.setTextAlign(Paint.Align.LEFT);
        bPaint.setTextSize(textSize1);

        // fixed location left bottom
        int xLabel = (int) rectToDraw.left;
        // The label sits at the bottom-left of the rectangle, its top 0.8 of the text size above
        // the bottom edge.
        float line = 0.8f;
        int yLabel = (int) (rectToDraw.bottom - textSize1 * line);

        // draw rectangle below to set off text
        int rectToDrawColour = Colour.BLACK.rgb;
        int argbColor4 = 0xFF000000 | rectToDrawColour;
        bPaint.setColor(argbColor4);

        int ll = labelToDraw.length();
        bPaint.getTextBounds(labelToDraw, 0, ll, textBounds);
        final int textHeight = textBounds.height(); // call before scaling

        textBounds.left = textBounds.left - 25; // pad the left edge, trim the right edge
        textBounds.right = textBounds.right - 10;
        textBounds.offsetTo(xLabel, yLabel);
        textBounds.top = (int) (textBounds.top - 0.20 * textBounds.height()); // add padding to top and bottom
        textBounds.bottom = (int) (textBounds.bottom + 0.20 * textBounds.height());

        // Black box first, then white text over it, so the label stands out on any background.
        canvas.drawRect(textBounds, bPaint);
        bPaint.setColor(argbColor3);
        canvas.drawText(labelToDraw, xLabel, yLabel + textHeight, bPaint);
        return bm;

    }

    @Override
    public final boolean equals(Object o) {
        if (!(o instanceof RectDwgItem)) {
            return false;
        }
        RectDwgItem di = (RectDwgItem) o;
        // must return the same data for gethashCode called on the items
        if (this.fieldName.equals(di.fieldName)) {
            // we have equal cmd
            return true;
        } else {
            return false;

        }

    }

    @Override
    public final int hashCode() {
        return this.fieldName.hashCode();
    }

    @Override
    public final int getRowIndex() { return -1; }

    @Override
    public final int getKind() { return 6; }

    @Override
    public final float[] toFloats() {
        float[] params = super.toFloats();
        params[2] = vWidth;
        params[3] = vHeight;
        params[4] = touchFilter;
        return params;
    }

    @Override
    public final String toString() {
        String r = " " + getItemType()
                + " cmd:'" + fieldName + "'"
                + " rect:" + textBounds
                + " touchFilter:" + touchFilter
                + super.toString();
        return r;
    }

    @Override
    public final String getCommand(){
        return this.fieldName;
    }

    @Override
    public CommandType getItemType() {
        return CommandType.TOUCH_ZONE;
    }
}
