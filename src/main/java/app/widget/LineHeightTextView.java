/*
 * Applies a line height from a text appearance style when the theme allows it. setTextAppearance
 * reads the style through Styleables.LETTER_SPACING and hands indices 1 and 2 to resolveDimension.
 * resolveDimension returns the first non-negative pixel size it finds, and setLineHeight is called
 * only when one exists.
 */
package app.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.activity.j_2;

import au.com.ralmefen.pfodAppDemo.R;

import app.handlers.BaseTextView;

import styleables.Styleables;

public final class LineHeightTextView extends BaseTextView {
    /**
     * Indices are tried in the order given, and the loop stops at the first result that is 0 or
     * more; if none yields a size, -1 is returned.
     */
    public static int resolveDimension(Context context, TypedArray typedArray, int... indices) {
        TypedArray theme;
        int result = -1;

        int length = indices.length;
        int i = 0;

        while (i < length && result < 0) {
            int index = indices[i];
            TypedValue typedValue = new TypedValue();
            // A value that refers to a theme attribute is looked up in the context's theme before
            // being read as a dimension.
            if (typedArray.getValue(index, typedValue) && typedValue.type == TypedValue.TYPE_ATTRIBUTE) {
                theme = context.getTheme().obtainStyledAttributes(new int[]{typedValue.data});

                result = theme.getDimensionPixelSize(0, -1);

                // The temporary theme array is recycled straight away, as Android requires for
                // TypedArray.
                theme.recycle();
            } else {
                result = typedArray.getDimensionPixelSize(index, -1);
            }

            i++;
        }

        return result;
    }

    @Override
    public final void setTextAppearance(Context context, int resId) {
        super.setTextAppearance(context, resId);

        // The base appearance is always applied; the line-height step runs only when j_2.n1
        // returns true for textAppearanceLineHeightEnabled.
        if (j_2.n1(context, R.attr.textAppearanceLineHeightEnabled, true)) {

            TypedArray typedArray = context.getTheme().obtainStyledAttributes(resId, Styleables.LETTER_SPACING);
            int dimensionValue = resolveDimension(getContext(), typedArray, 1, 2);
            typedArray.recycle();

            if (dimensionValue >= 0) {
                setLineHeight(dimensionValue);
            }
        }
    }

    public LineHeightTextView(Context context, AttributeSet attributeSet, int res) {
        super(context, attributeSet, res);
    }
}
