package au.com.ralmefen.pfodAppBase.DrawingSupport;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The ImageView of a drawing row. Callers hold getLock() while they swap or detach its bitmap, so
 * a drawing update and a row refresh never touch the drawable at the same time.
 */
public class V2_ImageView extends ImageView {

    public final Object lock = new Object();

    public V2_ImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final Object getLock() {
        return lock;
    }
}
