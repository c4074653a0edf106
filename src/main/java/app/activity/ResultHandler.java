package app.activity;

import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;

/**
 * Callback of a font load. kind tells the subclasses apart. A loaded font arrives through
 * setTypeface (from FontResources) or setTypefaceStyle (from TextAppearance, approximate when it
 * is a fallback); a failure arrives through setIcon with its reason code.
 */
public abstract class ResultHandler {
    public final int kind;

    public ResultHandler(int kind) {
        this.kind = kind;
    }

    public void setTypeface(Typeface typeface) {
    }

    public void setTypefaceStyle(Typeface typeface, boolean approximate) {
    }

    public abstract void setIcon(int reason);

    /**
     * Reports the failure on the main thread.
     */
    public final void postFailure(final int reason) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                setIcon(reason);
            }
        });
    }
}
