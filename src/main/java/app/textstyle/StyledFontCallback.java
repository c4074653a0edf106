/*
 * Receives the result of an asynchronous font request for a TextAppearance. Both paths set
 * fontLoaded, so later loadFont calls return the stored typeface without another load.
 */
package app.textstyle;

import android.graphics.Typeface;

import app.activity.ResultHandler;

/**
 * Sets the font for a TextAppearance, then calls callback
 *
 */
public final class StyledFontCallback extends ResultHandler {

    public final TextAppearance appearance;
    public final ResultHandler callback;

    public StyledFontCallback(TextAppearance appearance, ResultHandler callback) {
        super(5);
        this.appearance = appearance;
        this.callback = callback;
    }

    @Override
    public void setTypeface(Typeface fnt) {
        // The loaded font is combined with the appearance's style, so a BOLD style gives a bold
        // version of that font.
        appearance.typeface = Typeface.create(fnt, appearance.textStyle);
        appearance.fontLoaded = true;
        // The wrapped handler gets the styled typeface with approximate set to false.
        callback.setTypefaceStyle(appearance.typeface,false);
    }

    @Override
    public void setIcon(int iconId) {
        // The icon result marks loading finished without changing the typeface, so the earlier
        // fallback stays in place.
        appearance.fontLoaded = true;
        callback.setIcon(iconId);
    }

}
