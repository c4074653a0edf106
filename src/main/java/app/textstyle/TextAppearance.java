/*
 * Reads text appearance attributes from a style: size, colour, style, font family, shadow and
 * letter spacing. It then resolves a Typeface in a fixed order: the font resource, then the family
 * name, then the numeric family, always combined with the text style. loadFont does this
 * synchronously and caches the result through fontLoaded. loadFontAsync reports the typeface to a
 * ResultHandler at once when it can, and otherwise requests the font through StyledFontCallback.
 * updateTypefaceAndStyle and updateDrawState copy the result onto a TextPaint, and
 * applyFontOrFallback joins the two paths.
 */
package app.textstyle;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.Log;
import android.util.TypedValue;

import androidx.activity.j_2;

import app.activity.ResultHandler;
import app.res.FontResources;
import styleables.Styleables;

/**
 * Text appearance attributes read from a style, with loading of the font they name.
 */
public final class TextAppearance {
    private static final String TAG = "TextAppearance";
    public final int textStyle;
    public final int fontFamily;
    public final ColorStateList textColor;
    public float textSize;
    /**
     * The typeface starts null and is filled by resolveTypeface, loadFont or StyledFontCallback.
     * Once set, the family-name lookup is skipped.
     */
    public Typeface typeface;
    /**
     * Once true, loadFont returns the stored typeface without loading again, and loadFontAsync
     * calls back at once.
     */
    public boolean fontLoaded = false;
    public final String fontFamilyName;
    public final int fontResId;
    public final float shadowDx;
    public final float shadowDy;
    public final float shadowRadius;
    public final ColorStateList shadowColor;
    public final float letterSpacing;
    public final boolean hasLetterSpacing;

    /**
     * Obtains the text appearance information from the style <code>themeAttrId</code>.
     */
    public TextAppearance(Context context, int themeAttrId) {
        TypedArray textAppearance = context.obtainStyledAttributes(themeAttrId,
                Styleables.TEXT_APPEARANCE);
        // A missing size reads as 0.
        textSize = textAppearance.getDimension(0, 0);

        textColor =
                j_2.g0(context, textAppearance, 3);
        j_2.g0(context, textAppearance, 4);
        j_2.g0(context, textAppearance, 5);
        textStyle = textAppearance.getInt(2, Typeface.NORMAL);
        // A missing family value reads as 1, which resolveTypeface maps to sans-serif.
        fontFamily = textAppearance.getInt(1, 1);
        // The resource id and the family name come from the same index, which is 12 when the style
        // sets it and 10 otherwise.
        final int fontFamilyId = textAppearance.hasValue(12)
                ? 12 : 10;

        fontResId = textAppearance.getResourceId(fontFamilyId, 0);
        fontFamilyName = textAppearance.getString(fontFamilyId);
        textAppearance.getBoolean(14, false);


        ColorStateList shadowColor =
                j_2.g0(context, textAppearance, 6);

        this.shadowColor = shadowColor;
        shadowDx = textAppearance.getFloat(7, 0);
        shadowDy = textAppearance.getFloat(8, 0);
        shadowRadius = textAppearance.getFloat(9, 0);

        // The first array must be recycled before the variable is reused for the letter-spacing
        // attributes.
        textAppearance.recycle();

        textAppearance = context.obtainStyledAttributes(themeAttrId,
                Styleables.LETTER_SPACING);
        // hasLetterSpacing records whether the style set letter spacing at all, so a paint's own
        // spacing is kept when it did not.
        hasLetterSpacing = textAppearance.hasValue(0);
        letterSpacing = textAppearance.getFloat(0, 0);

        textAppearance.recycle();

    }

    public final void resolveTypeface() {
        // The family name is tried only while no typeface has been set.
        if (typeface == null && fontFamilyName != null) {
            // Try and create a Typeface using the font family name
            typeface = Typeface.create(fontFamilyName, textStyle);
        }

        if (typeface == null) {
            // ... if that failed, just use the style property
            switch (fontFamily) {
                case 1:
                    typeface = Typeface.SANS_SERIF;
                    break;
                case 2:
                    typeface = Typeface.SERIF;
                    break;
                case 3:
                    typeface = Typeface.MONOSPACE;
                    break;
                default:
                    typeface = Typeface.DEFAULT;
                    break;
            }
            typeface = Typeface.create(typeface, textStyle);
        }
    }

    /**
     * Loads the font resource synchronously, falling back to the family name or style.
     *
     * @param context
     * @return Typeface loaded.
     */
    public final Typeface loadFont(Context context) {
        // After the first call the stored typeface is returned, even if the resource failed to
        // load.
        if (fontLoaded) {
            return typeface;
        }
        // A restricted context skips the resource and goes straight to the name and family
        // fallback.
        if (!context.isRestricted()) {
            try {
                    Typeface fontTypeface = FontResources.getFont(context, fontResId);
                    // A null font is stored as null, so resolveTypeface below fills the field in
                    // from the fallbacks.
                    typeface = fontTypeface;
                    if (fontTypeface != null) {
                        typeface = Typeface.create(fontTypeface, textStyle);
                    }
            } catch (UnsupportedOperationException ignored) {
            } catch (Resources.NotFoundException e) {
            } catch (Exception e) {
                Log.d(TAG, "Error loading font " + fontFamilyName, e);
            }
        }
        resolveTypeface();
        fontLoaded = true;
        return typeface;
    }

    /**
     * Load the font and set it using the callback when loaded.
     *
     * @param callback also receives failures
     */
    public final void loadFontAsync(final Context context, final ResultHandler callback) {
        // If the resource resolves at once, loadFont sets fontLoaded. Otherwise a provisional
        // typeface is prepared so the handler can be given something right away.
        boolean hasFontResource = hasFontResource(context);
        if (hasFontResource) {
            loadFont(context);
        } else {
            // no resource
            resolveTypeface();
        }
        // With no resource id there is nothing to wait for, so the provisional typeface counts as
        // final.
        if (fontResId == 0) {
            fontLoaded = true;
        }

        if (fontLoaded) {
            // The immediate answer is always flagged approximate, unlike the asynchronous result
            // that StyledFontCallback delivers.
            callback.setTypefaceStyle(typeface, true);
        } else {
            try {
                final int fontReqId = fontResId;
                ResultHandler styledFontCallback = new StyledFontCallback(this, callback);
                if (context.isRestricted()) {
                    // On a restricted context, the failure is posted to the callback rather than
                    // starting a load.
                    styledFontCallback.postFailure(-4);
                } else {
                    FontResources.loadFont(context, fontReqId, new TypedValue(), Typeface.NORMAL,
                            styledFontCallback, false, false);
                }
            } catch (Resources.NotFoundException e) {
                // Both failure paths set fontLoaded before calling setIcon, so later calls do not
                // retry. A missing resource passes 1 and other errors pass -3.
                fontLoaded = true;
                callback.setIcon(1);
            } catch (Exception e) {
                Log.d(TAG, "Error loading font " + fontFamilyName, e);
                fontLoaded = true;
                callback.setIcon(-3);
            }
        }
    }

    /**
     * Returns whether the font resource resolves to a typeface without waiting.
     */
    public final boolean hasFontResource(Context context) {
        final Typeface fontTypeFace;
        final int fontReqId = fontResId;
        // The lookup passes a null callback. Only a typeface returned directly counts as a hit,
        // and a restricted context or a zero id always gives false.
        if (fontReqId != 0) {
            if (!context.isRestricted()) {
                fontTypeFace = FontResources
                        .loadFont(context, fontReqId, new TypedValue(), Typeface.NORMAL, null,
                                false, true);
            } else {
                fontTypeFace = null;
            }
        } else {
            fontTypeFace = null; // no font resource
        }
        return (fontTypeFace!=null);
    }

    public final void updateDrawState(Context context, TextPaint drawableState, ResultHandler callback) {
        applyFontOrFallback(context, drawableState, callback);

        // With no colour list the text is black. Otherwise the colour matching the paint's current
        // drawable state is used, with the default colour as the fallback.
        if (textColor != null) {
            drawableState.setColor(textColor.getColorForState(drawableState.drawableState,
                    textColor.getDefaultColor()));
        } else {
            drawableState.setColor(Color.BLACK);
        }

        final ColorStateList shadowColor = this.shadowColor;
        final int shadowColorValue;
        if (shadowColor != null) {
            shadowColorValue = shadowColor.getColorForState(drawableState.drawableState,
                    shadowColor.getDefaultColor());
        } else {
            // A shadow colour of 0 is used when the style defines none. The shadow layer is still
            // set with the stored radius and offsets.
            shadowColorValue = 0;
        }
        drawableState.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColorValue);
    }

    public final void updateTypefaceAndStyle(Context context, TextPaint tp, Typeface typeface) {
        {
            // A non-null result from j_2.K0 for the current configuration replaces the typeface
            // passed in.
            final Typeface newTypeface = j_2.K0(
                    context.getResources().getConfiguration(), typeface);
            if (newTypeface != null) {
                typeface = newTypeface;
            }

            tp.setTypeface(typeface);

            // Now update the paint's fake bold and text skew, by comparing the desired style
            // with the ones that the Typeface has.
            int fake = textStyle & ~typeface.getStyle();
            tp.setFakeBoldText((fake & Typeface.BOLD) != 0);
            tp.setTextSkewX((fake & Typeface.ITALIC) != 0 ? -0.25f : 0f);

                // The text size is always overwritten, even when it is 0, while letter spacing is
                // changed only when the style defined it.
                tp.setTextSize(textSize);
            if (hasLetterSpacing) {
                tp.setLetterSpacing(letterSpacing);
            }
        }

    }

    public final void applyFontOrFallback(final Context context, final TextPaint textPaint, final ResultHandler callback) {
        // check for font resourceId
        boolean hasFontResource = hasFontResource(context) ;
        // A resource that resolves at once is applied directly. Otherwise the paint gets the
        // provisional typeface now, and PaintFontCallback re-applies the font when the
        // asynchronous load reports back.
        if (hasFontResource) {
            updateTypefaceAndStyle(context, textPaint, loadFont(context));
        } else {
            // no resource
            resolveTypeface();
            updateTypefaceAndStyle(context, textPaint, typeface);
            loadFontAsync(context, new PaintFontCallback(this, context, textPaint, callback));
        }
    }
}
