/*
 * Builds and shows one of two licence dialogs for MainActivity that cannot be dismissed by back:
 * with which 0 a retry dialog with Retry and Close buttons, otherwise a failure dialog with Close
 * only. The dialogs are stored in the activity's progressDialog or alertDialog field, which
 * DialogClickListener clears when a button is pressed. The failure case also tells the connection
 * that the licence failed once the dialog is shown.
 */
package app.connection;

import android.app.AlertDialog;
import android.app.Dialog;

import au.com.ralmefen.pfodAppBase.ActivitySupport.pfodAppStateService;
import au.com.ralmefen.pfodAppDemo.R;

import app.connection2.DeviceConnection;

public final class LicenceDialogRunnable implements Runnable {
    public final int which;
    public final MainActivity activity;
    public final String message;

    public LicenceDialogRunnable(MainActivity activity, int which) {
        this.which = which;
        this.activity = activity;
        // message is always empty with this constructor, so each dialog text is its two resource
        // strings joined by two spaces.
        this.message = "";
    }

    @Override
    public final void run() {
        switch (which) {
            case 0: { // licence check can be retried
                MainActivity activity = this.activity;
                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.instance);
                builder.setTitle(MainActivity.instance.getResources().getString(R.string.licence_retry_message))
                        .setMessage(MainActivity.instance.getResources().getString(R.string.licence_retry_message_1) + " " + message
                        + " " + MainActivity.instance.getResources().getString(R.string.licence_retry_message_2))
                        .setPositiveButton("Retry", new DialogClickListener(activity, 0)).setCancelable(false)
                        .setNegativeButton("Close", new DialogClickListener(activity, 2));
                AlertDialog dialog = builder.create();
                activity.progressDialog = dialog;
                if (dialog != null && !dialog.isShowing()) {
                    activity.progressDialog.show();
                }
                break;
            }
            default: { // licence failed
                MainActivity activity = this.activity;
                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.instance);
                builder.setTitle(MainActivity.instance.getResources().getString(R.string.licence_failed_message))
                        .setMessage(MainActivity.instance.getResources().getString(R.string.licence_failed_message_1) + " " + message
                        + " " + MainActivity.instance.getResources().getString(R.string.licence_failed_message_2))
                        .setCancelable(false).setNegativeButton("Close", new DialogClickListener(activity, 1));
                activity.alertDialog = builder.create();
                Dialog dialog = activity.alertDialog;
                if (dialog != null && !dialog.isShowing()) {
                    activity.alertDialog.show();
                    pfodAppStateService service = activity.service;
                    DeviceConnection session = activity.getConnectionManager();
                    // onLicenceFailed runs only once the dialog has been shown; with no service or
                    // connection, MainActivity finishes instead.
                    if (service != null && session != null) {
                        session.onLicenceFailed();
                    } else {
                        activity.finishActivity();
                    }
                }
                break;
            }
        }
    }
}
