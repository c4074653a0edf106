package app.handlers;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

import allcaps.AllCapsSupport;
import styleables.Styleables;
import app.base.AppDialogs;

/**
 * Reads and forwards the all-caps flag for one TextView; both setters cast, so helper.delegate
 * must be an AllCapsSupport.
 */
public final class TextStyleHelper {

    /// The TextView this helper was created for
    public final TextView textView;

    /// Helper wrapping the TextView; its delegate receives the changes
    public final AppDialogs helper;

    /**
     * Creates a new TextStyleHelper for the given TextView.
     *
     * @param textView The TextView to manage
     */
    public TextStyleHelper(TextView textView) {
        this.textView = textView;
        this.helper = new AppDialogs(textView);
    }

    /**
     * Passes the flag to the delegate's state setter.
     *
     * @param enabled the new state
     */
    public final void setAllCapsState(boolean enabled) {
        AllCapsSupport support = (AllCapsSupport) helper.delegate;
        support.setState(enabled);
    }

    /**
     * Passes the flag to the delegate's value setter.
     *
     * @param enabled the new value
     */
    public final void setAllCapsValue(boolean enabled) {
        AllCapsSupport support = (AllCapsSupport) helper.delegate;
        support.setValue(enabled);
    }

    /// Reads the boolean at index 14 of the text view attributes (true when absent) and applies it with setAllCapsValue
    public final void loadFromAttributes(AttributeSet attrs, int defStyleAttr) {
        int[] textAttrs = Styleables.textViewAttrs;
        Context context = textView.getContext();
        TypedArray array = context.obtainStyledAttributes(attrs, textAttrs, defStyleAttr, 0);
        // Defaults to true, so a style without the attribute still ends in setAllCapsValue(true).
        boolean allCaps = true;
        try {
            int allCapsAttr = 14;
            if (array.hasValue(allCapsAttr)) allCaps = array.getBoolean(allCapsAttr, true);
        } finally {
            // Recycled in finally so the TypedArray is returned even when a read throws; the value
            // is applied only after recycling.
            array.recycle();
        }

        setAllCapsValue(allCaps);
    }
}
