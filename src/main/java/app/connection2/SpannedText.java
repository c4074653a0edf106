/*
 * Holds parsed styled text plus an index; getText creates an empty builder on first use, so
 * toString never meets null text.
 */
package app.connection2;

import android.text.SpannableStringBuilder;

public final class SpannedText {
    public SpannableStringBuilder text;

    /**
     * TextFormatter sets this from the parser position; -1 means it has not been set.
     */
    public int index = -1;

    public SpannableStringBuilder getText() {
        if (text == null) {
            text = new SpannableStringBuilder();
        }
        return text;
    }

    @Override
    public String toString() {
        return getText().toString();
    }

}
