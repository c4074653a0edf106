package app.drawing;

import android.graphics.Bitmap;

import app.ui.CommandType;
import app.ui.DrawingSession;

/**
 * Holds a command string in text and returns it from getCommand(). It has no geometry, so slots 2
 * to 4 are always zero.
 */
public final class CommandElement extends BaseGridAdapter {

    /**
     * text is whatever the base constructor leaves.
     */
    public CommandElement(String[] tokens, Integer[] tokenIndexes, boolean allowLocalPrefix, boolean onlyConstants) {
        super(tokens, tokenIndexes, allowLocalPrefix, onlyConstants);
    }

    public CommandElement(boolean isActive, double col, double row, float scaling, String label, Integer textColor, float[] floats, String txt) {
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
        return CommandType.CMD;
    }

    @Override
    public final BaseGridAdapter copy() {
        float[] floats = toFloats();
        // text is not part of the floats, so the copy must pass it separately.
        return new CommandElement(gestureHoldOffGridOnLongTouch, col, row, scaling, getName(), getColour(), floats, text);
    }

    @Override
    public final String toString() {
        StringBuilder buf = new StringBuilder();
        buf.append(getType());
        buf.append(" cmd:'");
        buf.append(text);
        buf.append("'");
        // The base description follows the quoted command.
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
