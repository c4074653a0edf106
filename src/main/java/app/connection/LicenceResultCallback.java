package app.connection;

import android.os.Handler;
import android.os.Looper;

import app.connection2.DeviceConnection;
import licensing.LicenseCallback;

/**
 * Told the result of MainActivity's licence check, on the checker's thread. Allowed: licenseState
 * 3 lets later checks pass at once and the connect goes ahead. Refused: the check has ended, so a
 * retry checks again; the retry dialog is shown when the licence service could not be asked, else
 * the licence failed dialog.
 */
public final class LicenceResultCallback implements LicenseCallback {
    public final MainActivity activity;

    public LicenceResultCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void allow() {
        activity.licenseState = 3;
        checkEnded();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                activity.showProgress(false);
                activity.closeConnection();
            }
        });
    }

    @Override
    public final void dontAllow(int reason) {
        checkEnded();
        new Handler(Looper.getMainLooper()).post(new LicenceDialogRunnable(activity, reason == RETRY ? 0 : 1));
    }

    public final void checkEnded() {
        DeviceConnection connection = activity.getConnectionManager();
        if (connection != null) {
            synchronized (DeviceConnection.stateLock) {
                connection.state = 0;
            }
        }
    }
}
