/*
 * Adapts font-load results for a TextPaint. When a typeface arrives, it is first applied to the
 * paint through the TextAppearance, and then the same result is passed on to the wrapped handler.
 * An icon result is passed on without touching the paint.
 */
package app.textstyle;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextPaint;

import app.activity.ResultHandler;

/**
 * Sets the font for paint, then calls callback
 *
 */
public final class PaintFontCallback extends ResultHandler {
    public final TextAppearance appearance;
    public final Context context;
    public final TextPaint paint;
    public final ResultHandler callback;

    public PaintFontCallback(TextAppearance appearance,
                      Context context, TextPaint paint, ResultHandler callback) {
        // The value 10 is passed to ResultHandler as given.
        super(10);
        this.appearance = appearance;
        this.context = context;
        this.paint = paint;
        this.callback = callback;
    }

    @Override
    public void setIcon(int iconId) {
        callback.setIcon(iconId);
    }

    @Override
    public void setTypefaceStyle( Typeface fnt, boolean approximate) {
        // The paint is updated before the wrapped handler is told, so that handler sees the paint
        // already using the new typeface.
        appearance.updateTypefaceAndStyle(context, paint, fnt);
        callback.setTypefaceStyle(fnt,approximate);
    }
}
