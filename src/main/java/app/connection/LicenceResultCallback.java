package app.connection;

import android.os.Handler;
import android.os.Looper;

import licensing.LicenseCallback;

/**
 * Told the result of MainActivity's licence check, on the checker's thread. Allowed: licenseState
 * 3 lets later checks pass at once and the connect goes ahead. Refused: the licence failed dialog
 * is shown.
 */
public final class LicenceResultCallback implements LicenseCallback {
    public final MainActivity activity;

    public LicenceResultCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void allow() {
        activity.licenseState = 3;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                activity.showProgress(false);
                activity.closeConnection();
            }
        });
    }

    @Override
    public final void dontAllow() {
        new Handler(Looper.getMainLooper()).post(new LicenceDialogRunnable(activity, 1));
    }
}
