package androidx.recyclerview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import y0.o0_2;

/**
 * Stand-in for androidx's RecyclerView, which is served only as an AAR: a view whose layout
 * manager (l) places and scrolls its items; u tells whether layout is suppressed.
 */
public class RecyclerView extends FrameLayout {
    public boolean u;
    public o0_2 l;

    public RecyclerView(Context context) {
        super(context);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
