package app.drawing;

import android.graphics.Bitmap;

import app.ui.CommandType;
import app.ui.DrawingSession;

/**
 * Draws exactly as ArcShape does; only the type differs.
 */
public final class ImageDwgItem extends ArcShape {
    public ImageDwgItem(boolean v, double row, double col, float scale, String colour, Integer idx, float[] params) {
        super(v, row, col, scale, colour, idx, params);
    }

    public ImageDwgItem(String[] args, Integer[] ints, boolean v2Dwgs, boolean allowTransform) {
        super(args, ints, v2Dwgs, allowTransform);
    }

    @Override
    public final Bitmap draw(Bitmap bm, DrawingSession drawState) {
        return super.draw(bm, drawState);
    }

    /**
     * Both copy methods build an ImageDwgItem with the same position, scale, style name, index and
     * params.
     */
    @Override
    public final ArcShape copyArc() {
        boolean v = version2;
        double row = this.row;
        double col = this.col;
        float scale = this.scale;
        String colour = getStyleName();
        Integer idx = getIndex();
        float[] params = getParams();
        return new ImageDwgItem(v, row, col, scale, colour, idx, params);
    }

    @Override
    public final DwgField copy() {
        return new ImageDwgItem(version2, row, col, scale, getStyleName(), Integer.valueOf(getIndex()), getParams());
    }

    @Override
    public final CommandType getType() {
        return CommandType.IMAGE;
    }
}
