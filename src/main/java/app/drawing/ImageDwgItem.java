/*
 * An ArcShape variant that reports its type as FILLED_ARC and draws exactly as its parent does.
 * Both copy methods pass the current flag, base position, scaling, colour name, index and float
 * parameters to the value constructor, so a copy draws the same as its source.
 */
package app.drawing;

import android.graphics.Bitmap;

import app.ui.CommandType;
import app.ui.DrawingSession;

public final class ImageDwgItem extends ArcShape {
    public ImageDwgItem(boolean v, double baseCol, double baseRow, float baseScaling, String colour, Integer idx, float[] params) {
        super(v, baseCol, baseRow, baseScaling, colour, idx, params);
    }

    public ImageDwgItem(String[] args, Integer[] ints, boolean v2Dwgs, boolean allowTransform) {
        super(args, ints, v2Dwgs, allowTransform);
    }

    @Override
    public final Bitmap draw(Bitmap bm, DrawingSession drawState) {
        return super.draw(bm, drawState);
    }

    @Override
    public final ArcShape copyArc() {
        boolean v = keepEmpty;
        double baseCol = this.baseCol;
        double baseRow = this.baseRow;
        float baseScaling = this.baseScaling;
        String colour = getColourName();
        Integer idx = getIdxValue();
        float[] params = toFloats();
        return new ImageDwgItem(v, baseCol, baseRow, baseScaling, colour, idx, params);
    }

    @Override
    public final DwgField copy() {
        // Same values as copyArc, returned as a DwgField.
        return new ImageDwgItem(keepEmpty, baseCol, baseRow, baseScaling, getColourName(), Integer.valueOf(getIdxValue()), toFloats());
    }

    @Override
    public final CommandType getItemType() {
        return CommandType.FILLED_ARC;
    }
}
