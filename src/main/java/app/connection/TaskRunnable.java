package app.connection;

import android.os.Bundle;

import app.base.AppDialogs;
import app.connection2.DeviceConnection;

/**
 * which 0 connects in the background. 3 and 4 hand a screen's intent bundle to it (MenuHost posts 3,
 * ConnectionActivity 4). 1 and any other value both delete the connection, then bind and start again.
 */
public final class TaskRunnable implements Runnable {
    public final int which;
    public final AppDialogs target;
    public final MenuHost host;
    public final Bundle bundle;
    public final DeviceConnection session;

    public TaskRunnable(AppDialogs target, int which) {
        this.which = which;
        this.target = target;
        this.host = null;
        this.bundle = null;
        this.session = null;
    }

    public TaskRunnable(MenuHost host, Bundle bundle, DeviceConnection session, int which) {
        this.which = which;
        this.target = null;
        this.host = host;
        this.bundle = bundle;
        this.session = session;
    }

    @Override
    public final void run() {
        switch (which) {
            case 0: {
                //if not connected, connect in background
                DeviceConnection session = ((MainActivity) target.activity).getConnectionManager();
                if (session == null) {
                    ((MainActivity) target.activity).finishActivity();
                } else {
                    // Connecting is skipped when removeBondIfNeeded returns true.
                    if (!((MainActivity) target.activity).removeBondIfNeeded()) {
                        // Any Throwable from connect becomes a toast of errorPrefix, the device
                        // title and errorSuffix. It is not rethrown.
                        try {
                            session.connect(false);
                        } catch (Throwable t) {
                            String title = session.getDeviceTitle();
                            PfodAppUtils.showErrorToast(((MainActivity) target.activity).errorPrefix + title + ((MainActivity) target.activity).errorSuffix);
                        }
                    }
                }
                break;
            }
            case 3:
            case 4: {
                // The screen was opened with this message; it is handed on as it arrived, and a
                // screen that doesn't take it stays open.
                host.handleIntent(bundle, session.hasCurrentRequest());
                break;
            }
            case 1: {
                ((MainActivity) target.activity).deleteConnection();
                MainActivity.bindAndStart((MainActivity) target.activity);
                break;
            }
            default: {
                ((MainActivity) target.activity).deleteConnection();
                MainActivity.bindAndStart((MainActivity) target.activity);
                break;
            }
        }
    }
}
