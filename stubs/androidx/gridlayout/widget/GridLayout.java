package androidx.gridlayout.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Stand-in for androidx's GridLayout, which is served only as an AAR: the framework's GridLayout
 * does the work.
 */
public class GridLayout extends android.widget.GridLayout {

    public GridLayout(Context context) {
        super(context);
    }

    public GridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
