package com.google.android.material.textfield;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * Stand-in for Material's TextInputLayout: a vertical layout whose d is the input frame and whose
 * c.g is the end icon view.
 */
public class TextInputLayout extends LinearLayout {
    public final FrameLayout d;
    public final EndLayout c;

    public TextInputLayout(Context context) {
        super(context);
        setOrientation(VERTICAL);
        d = new FrameLayout(context);
        addView(d);
        c = new EndLayout(context);
        d.addView(c.g);
    }

    /**
     * The end of the input frame, holding the end icon g.
     */
    public static class EndLayout {
        public final View g;

        public EndLayout(Context context) {
            g = new View(context);
        }
    }
}
