package widgets;

import android.app.Application;
import android.view.View;

import com.google.android.material.sidesheet.SideSheetBehavior;

import compat.RecreationCallbacks;

/**
 * Stand-in for androidx's recreation tasks and Material's side sheet settle task: kind 1 hands the
 * relaunched token to the callbacks, kind 2 unregisters the callbacks from the application, kind 3
 * moves the side sheet a to the state b.
 */
public final class TaskRunnable implements Runnable {
    public final Object a;
    public final Object b;
    public final int kind;

    public TaskRunnable(Object a, Object b, int kind) {
        this.a = a;
        this.b = b;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 1) {
            ((RecreationCallbacks) a).token = b;
        } else if (kind == 3) {
            SideSheetBehavior sheet = (SideSheetBehavior) a;
            View view = sheet.p != null ? sheet.p.get() : null;
            if (view != null) {
                sheet.t(view, (Integer) b, false);
            }
        } else {
            ((Application) a).unregisterActivityLifecycleCallbacks((RecreationCallbacks) b);
        }
    }
}
