package app.handlers;

import au.com.ralmefen.pfodAppBase.ActivitySupport.pfodAppStateService;

import app.connection.NewConnectionActivity;
import app.connection2.ConnectionData;

/**
 * Kind 10: saves the notification sound chosen on a connection screen into the settings of the
 * connection in use, when that is the connection being edited. Runs on its own thread.
 */
public final class SoundUpdater implements Runnable {
    public final NewConnectionActivity activity;
    public final int kind;
    public final String soundUri;

    public SoundUpdater(NewConnectionActivity activity, int kind, String soundUri) {
        this.activity = activity;
        this.kind = kind;
        this.soundUri = soundUri;
    }

    @Override
    public final void run() {
        pfodAppStateService service;
        synchronized (activity) {
            service = NewConnectionActivity.stateService;
        }
        if (service == null) {
            return;
        }
        ConnectionData settings = service.getStateStore();
        if (settings == null) {
            return;
        }
        synchronized (settings) {
            if (activity.address.equals(settings.getDeviceAddress())) {
                settings.soundSelection = (soundUri == null) ? "" : soundUri;
            }
        }
    }
}
