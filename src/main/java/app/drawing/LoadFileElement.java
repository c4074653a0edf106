/*
 * A non-drawing element reported as CommandType.ERASE_LOADED; fieldName holds the load command
 * text, and getCommand returns it. draw returns the superclass result when that is non-null, and
 * otherwise returns the bitmap unchanged. copy rebuilds the element through the float-array
 * constructor with the same text. Because it has no geometry, toFloats zeroes slots 2 to 4 and
 * getRowIndex returns -1.
 */
package app.drawing;

import android.graphics.Bitmap;

import app.ui.CommandType;
import app.ui.DrawingSession;

public final class LoadFileElement extends DwgField {

    public LoadFileElement(String[] tokens, Integer[] tokenIndexes, boolean allowLocalPrefix, boolean onlyConstants) {
        super(tokens, tokenIndexes, allowLocalPrefix, onlyConstants);
    }

    public LoadFileElement(boolean isActive, double baseCol, double baseRow, float baseScaling, String label, Integer textColor, float[] floats, String txt) {
        super(isActive, baseCol, baseRow, baseScaling, label, textColor, floats);
        // The text passed in becomes what getCommand returns.
        fieldName = txt;
    }

    @Override
    public final boolean requiresIndex() {
        return false;
    }

    @Override
    public final Bitmap draw(Bitmap bitmap, DrawingSession drawingSession) {
        // The bitmap goes to the superclass even if it is null; nothing is painted here.
        Bitmap temp = super.draw(bitmap, drawingSession);
        if (temp != null) {
            return temp;
        }

        return bitmap;
    }

    @Override
    public final String getCommand() {
        return fieldName;
    }

    @Override
    public final CommandType getItemType() {
        return CommandType.ERASE_LOADED;
    }

    @Override
    public final DwgField copy() {
        float[] floats = toFloats();
        return new LoadFileElement(keepEmpty, baseCol, baseRow, baseScaling, getColourName(), idx, floats, fieldName);
    }

    @Override
    public final String toString() {
        StringBuilder buf = new StringBuilder();
        buf.append(getItemType());
        buf.append(" loadCmd:'");
        buf.append(fieldName);
        buf.append("'");
        buf.append(super.toString());
        return buf.toString();
    }

    @Override
    public final int getKind() {
        return 1;
    }

    @Override
    public final int getRowIndex() {
        return -1;
    }

    @Override
    public final float[] toFloats() {
        float[] floats = super.toFloats();
        floats[2] = 0.0f;
        floats[3] = 0.0f;
        floats[4] = 0.0f;
        return floats;
    }

}
