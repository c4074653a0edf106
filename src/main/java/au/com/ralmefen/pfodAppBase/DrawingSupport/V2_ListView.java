package au.com.ralmefen.pfodAppBase.DrawingSupport;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import au.com.ralmefen.pfodAppBase.V2_NewMenuViewActivity;

/**
 * The list of a V2 menu. While a finger is on it (touched) a menu refresh is only recorded in
 * refreshPending and is done when the touch ends; a drawing row that handles moves itself sets
 * ignoreMoves so that the list does not scroll under it. When a touch ends the menu's refresh is
 * resumed.
 */
public class V2_ListView extends ListView {
    public volatile boolean touched = false;
    public volatile boolean refreshPending = false;
    public volatile boolean ignoreMoves = false;
    public V2_NewMenuViewActivity touchFinishedListener;

    public V2_ListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIgnoreMoves(boolean ignoreMoves) {
        this.ignoreMoves = ignoreMoves;
    }

    public void setTouchFinishedListener(V2_NewMenuViewActivity listener) {
        this.touchFinishedListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (ignoreMoves && event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            return false;
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            touched = true;
        } else if (action == MotionEvent.ACTION_MOVE && ignoreMoves) {
            return true;
        }
        boolean handled = super.onTouchEvent(event);
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            touchFinished();
        }
        return handled;
    }

    /**
     * Does the refresh held back during the touch and lets the menu refresh again.
     */
    public void touchFinished() {
        touched = false;
        ignoreMoves = false;
        if (refreshPending) {
            refreshPending = false;
            ListAdapter adapter = getAdapter();
            if (adapter instanceof BaseAdapter) {
                ((BaseAdapter) adapter).notifyDataSetChanged();
            }
            invalidateViews();
        }
        V2_NewMenuViewActivity listener = touchFinishedListener;
        if (listener != null) {
            listener.resumeMenuRefresh();
        }
    }
}
