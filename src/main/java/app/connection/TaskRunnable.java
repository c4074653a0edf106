package app.connection;

import app.base.AppDialogs;
import app.connection2.DeviceConnection;

/**
 * which 0 connects in the background. 1 and any other value both delete the connection, then bind
 * and start again.
 */
public final class TaskRunnable implements Runnable {
    public final int which;
    public final AppDialogs target;

    public TaskRunnable(AppDialogs target, int which) {
        this.which = which;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (which) {
            case 0: {
                //if not connected, connect in background
                DeviceConnection session = ((PfodMainActivity) target.activity).getConnectionManager();
                if (session == null) {
                    ((PfodMainActivity) target.activity).finishApp();
                } else {
                    // Connecting is skipped when removeBondIfNeeded returns true.
                    if (!((PfodMainActivity) target.activity).removeBondIfNeeded()) {
                        // Any Throwable from connect becomes a toast of errorPrefix, the device
                        // title and errorSuffix. It is not rethrown.
                        try {
                            session.connect(false);
                        } catch (Throwable t) {
                            String title = session.getDeviceTitle();
                            PfodAppUtils.showErrorToast(((PfodMainActivity) target.activity).errorPrefix + title + ((PfodMainActivity) target.activity).errorSuffix);
                        }
                    }
                }
                break;
            }
            case 1: {
                ((PfodMainActivity) target.activity).deleteConnection();
                PfodMainActivity.bindAndStart((PfodMainActivity) target.activity);
                break;
            }
            default: {
                ((PfodMainActivity) target.activity).deleteConnection();
                PfodMainActivity.bindAndStart((PfodMainActivity) target.activity);
                break;
            }
        }
    }
}
