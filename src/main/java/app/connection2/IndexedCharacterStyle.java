/*
 * Serves as the base for markup spans that carry a string index; drawing is left unchanged because
 * updateDrawState does nothing.
 */
package app.connection2;

import android.text.TextPaint;
import android.text.style.CharacterStyle;

public abstract class IndexedCharacterStyle extends CharacterStyle {
    public int strIdx;

    public IndexedCharacterStyle(int strIdx) {
        this.strIdx = strIdx;
    }

    @Override
    public final void updateDrawState(TextPaint textPaint) {
    }
}
