package androidx.appcompat.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Stand-in for androidx's Toolbar, which is served only as an AAR: the framework's Toolbar does
 * the work.
 */
public class Toolbar extends android.widget.Toolbar {

    public Toolbar(Context context) {
        super(context);
    }

    public Toolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows the overflow menu (run as a posted task).
     */
    public void w() {
        showOverflowMenu();
    }
}
