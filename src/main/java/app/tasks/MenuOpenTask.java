package app.tasks;

import app.connection2.DeviceConnection;
import app.menu.ApiVersion;

import au.com.ralmefen.pfodAppBase.V2_NewMenuViewActivity;

/**
 * Runs on the main thread for a drawing's refresh timer: asks the device for the drawing again
 * (a reinflating load) unless it is already being loaded.
 */
public final class MenuOpenTask implements Runnable {
    public final V2_NewMenuViewActivity activity;
    public final String caller;
    public final String dwgCmd;
    public final ApiVersion apiVersion;
    public final int kind;

    public MenuOpenTask(V2_NewMenuViewActivity activity, String caller, String dwgCmd, ApiVersion apiVersion, int kind) {
        this.activity = activity;
        this.caller = caller;
        this.dwgCmd = dwgCmd;
        this.apiVersion = apiVersion;
        this.kind = kind;
    }

    @Override
    public void run() {
        DeviceConnection ds = activity.getConnectionState();
        if (ds == null) {
            activity.quit2();
            return;
        }
        activity.loadImage(ds, dwgCmd, true);
    }
}
