/*
 * Parses, stores and draws exactly like CircleShape. The only difference is that getItemType
 * returns FILLED_CIRCLE, which makes the inherited draw use FILL_AND_STROKE. Both copy and
 * copyCircle build a FilledCircleShape, so copies stay filled whichever path is used.
 */
package app.drawing;

import android.graphics.Bitmap;

import app.ui.CommandType;
import app.ui.DrawingSession;

public final class FilledCircleShape extends CircleShape {

    public FilledCircleShape(boolean isActive, double baseCol, double baseRow, float baseScaling, String label, Integer colour, float[] floats) {
        super(isActive, baseCol, baseRow, baseScaling, label, colour, floats);
    }

    public FilledCircleShape(String[] tokens, Integer[] tokenIndexes, boolean allowLocalPrefix, boolean onlyConstants) {
        // ~1/0hh/160/231/17/-12
        super(tokens, tokenIndexes, allowLocalPrefix, onlyConstants);
    }

    @Override
    public final CircleShape copyCircle() {
        float[] floats = toFloats();
        return new FilledCircleShape(keepEmpty, baseCol, baseRow, baseScaling, getColourName(), idx, floats);
    }

    @Override
    public final DwgField copy() {
        float[] floats = toFloats();
        return new FilledCircleShape(keepEmpty, baseCol, baseRow, baseScaling, getColourName(), idx, floats);
    }

    @Override
    public final CommandType getItemType() {
        return CommandType.FILLED_CIRCLE;
    }

    @Override
    public final Bitmap draw(Bitmap bitmap, DrawingSession drawingSession) {
        return super.draw(bitmap, drawingSession);
    }
}
