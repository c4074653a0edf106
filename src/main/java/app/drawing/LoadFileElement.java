package app.drawing;

import android.graphics.Bitmap;

import app.ui.CommandType;
import app.ui.DrawingSession;

/**
 * Holds a load command in text and returns it from getCommand(). It has no geometry, so slots 2 to
 * 4 are zero.
 */
public final class LoadFileElement extends BaseGridAdapter {

    /**
     * text is whatever the base constructor leaves.
     */
    public LoadFileElement(String[] tokens, Integer[] tokenIndexes, boolean allowLocalPrefix, boolean onlyConstants) {
        super(tokens, tokenIndexes, allowLocalPrefix, onlyConstants);
    }

    public LoadFileElement(boolean isActive, double col, double row, float scaling, String label, Integer textColor, float[] floats, String txt) {
        super(isActive, col, row, scaling, label, textColor, floats);
        text = txt;
    }

    @Override
    public final boolean isResizable() {
        return false;
    }

    @Override
    public final Bitmap draw(Bitmap bitmap, DrawingSession drawingSession) {
        Bitmap temp = super.draw(bitmap, drawingSession);
        if (temp != null) {
            return temp;
        }

        return bitmap;
    }

    @Override
    public final String getCommand() {
        return text;
    }

    @Override
    public final CommandType getType() {
        return CommandType.LOAD_CMD;
    }

    @Override
    public final BaseGridAdapter copy() {
        float[] floats = toFloats();
        // The float constructor does not restore text, so the copy passes it explicitly.
        return new LoadFileElement(gestureHoldOffGridOnLongTouch, col, row, scaling, getName(), getColour(), floats, text);
    }

    @Override
    public final String toString() {
        StringBuilder buf = new StringBuilder();
        buf.append(getType());
        buf.append(" loadCmd:'");
        buf.append(text);
        buf.append("'");
        // The base description follows the command text.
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
