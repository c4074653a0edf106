/*
 * Runnable that refreshes the menu activity's list view unless the user is touching it. Both mode
 * branches do the same work. While the list is touched, the run only sets refreshPending.
 * Otherwise it clears that flag, tells a BaseAdapter its data changed, and redraws the visible
 * rows.
 */
package app.connection;

import android.util.DisplayMetrics;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import au.com.ralmefen.pfodAppBase.DrawingSupport.V2_ListView;
import au.com.ralmefen.pfodAppBase.V2_NewMenuViewActivity;

public final class ListRefreshTask implements Runnable {
    public final V2_NewMenuViewActivity activity;
    public final int mode;

    public ListRefreshTask(V2_NewMenuViewActivity activity, int mode) {
        super();
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void run() {
        V2_ListView listView;
        ListAdapter adapter;
        DisplayMetrics metrics;

        switch (mode) {
            case 0:
                metrics = V2_NewMenuViewActivity.metrics;
                // The cast requires the activity's list view to be a V2_ListView; any other view
                // type throws ClassCastException.
                listView = (V2_ListView) activity.listView;

                if (listView != null) {
                    // During a touch the adapter is left unchanged and only the pending flag
                    // records that a refresh was requested.
                    if (listView.touched) {
                        listView.refreshPending = true;
                    } else {
                        listView.refreshPending = false;
                        adapter = listView.getAdapter();
                        // An adapter that is not a BaseAdapter gets no change notification, only
                        // the redraw below.
                        if (adapter instanceof BaseAdapter) {
                            ((BaseAdapter) adapter).notifyDataSetChanged();
                        }
                        listView.invalidateViews();
                    }
                }

                break;

            default:
                metrics = V2_NewMenuViewActivity.metrics;
                listView = (V2_ListView) activity.listView;

                if (listView != null) {
                    if (listView.touched) {
                        listView.refreshPending = true;
                    } else {
                        listView.refreshPending = false;
                        adapter = listView.getAdapter();
                        if (adapter instanceof BaseAdapter) {
                            ((BaseAdapter) adapter).notifyDataSetChanged();
                        }
                        listView.invalidateViews();
                    }
                }
        }


    }

}
