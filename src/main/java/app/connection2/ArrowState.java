package app.connection2;

import android.text.SpannableStringBuilder;

/**
 * One parsed text: the styled text and what its markup set (colour, the index where a value is
 * put, and the row flags flash, ignored and sound).
 */
public class ArrowState {
    public SpannableStringBuilder text = new SpannableStringBuilder();
    public boolean empty = true;
    public boolean hasColor = false;
    public Integer color = null;
    public int position = -1;
    public boolean flash = false;
    public boolean ignored = false;
    public boolean sound = false;

    public SpannableStringBuilder getText() {
        return text;
    }

    /**
     * The colour the markup set, 0 when it set none.
     */
    public int getColor() {
        return color == null ? 0 : color;
    }

    public boolean isEmpty() {
        return empty;
    }

    @Override
    public String toString() {
        return text.toString();
    }
}
