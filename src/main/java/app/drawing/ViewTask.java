/*
 * Runnable whose work is chosen by kind: kind 0 sends an initial image-load command and refreshes
 * a view, and any other kind works on a SwipeDismissBehavior and a View. Each branch casts target
 * and argument without checking, so kind 0 needs a response handler and a command string.
 */
package app.drawing;

import android.view.View;

import com.google.android.material.behavior.SwipeDismissBehavior;

import app.connection.ActivityView;
import app.connection2.CommandSource;
import app.connection2.DeviceConnection;

import e0.d0_2;
import e0.TagMap;

import java.util.WeakHashMap;

public final class ViewTask implements Runnable {
    public final int kind;
    public final Object target;
    public final Object argument;
    public final boolean flag;

    /**
     * mode and idx come in the opposite order to the fields: idx becomes kind and mode becomes
     * flag.
     */
    public ViewTask(Object target, Object argument, boolean mode, int idx) {
        this.kind = idx;
        this.target = target;
        this.argument = argument;
        this.flag = mode;
    }

    @Override
    public final void run() {
        switch(this.kind) {
            case 0: {
                PfodResponseHandler h = (PfodResponseHandler)this.target;
                StringBuilder sb = new StringBuilder();
                CommandSource source = null;
                String str = (String)this.argument;
                // Appends a backquote and 0 as the sequence, in the same form RestRefreshTask uses
                // for its own sequence numbers.
                sb.append(str).append("`0");
                String str2 = sb.toString();
                // flag selects the refresh source instead of the plain initial one.
                if(this.flag){
                    source = CommandSource.LOAD_IMAGE_INITIAL_REFRESH;
                } else {
                    source = CommandSource.LOAD_IMAGE_INITIAL;
                }
                h.appState.sendCommand(str2, source);

                // Same refresh step as RestRefreshTask: the handler's remote view, else the
                // current activity, if either exists.
                ActivityView remote = ((PfodResponseHandler)this.target).remoteHandler;
                if(remote == null) {
                    remote = DeviceConnection.currentActivity();
                }

                if(remote != null) {
                    remote.refreshState(((PfodResponseHandler)this.target).appState.hasPendingAck(),
                            ((PfodResponseHandler)this.target).appState.persistentFlag);
                }

                return;
            }
            default: {
                SwipeDismissBehavior b = (SwipeDismissBehavior)this.target;
                drag.DragHelper helper = b.a;
                Object arg = this.argument;
                // When helper is null or not settling, the task stops here. It calls b.b.a with
                // the view only if flag is set and b.b exists.
                if(helper == null || !helper.isSettling()) {
                    if(this.flag && b.b != null) {
                        b.b.a((View)arg);
                    }

                    return;
                }

                // When the helper is settling, this same task is passed to d0_2.m with the view.
                View v = (View)arg;
                WeakHashMap m = TagMap.map;
                d0_2.m(v, this);
            }
        }
    }
}
