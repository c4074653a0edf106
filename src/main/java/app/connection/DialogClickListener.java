/*
 * Answers the buttons of the licence dialogs built by LicenceDialogRunnable: 0 is Retry, 1 is
 * Close on the failure dialog, and any other code is Close on the retry dialog. Each branch posts
 * its follow-up work to the main looper, clears the activity's reference to the dialog and then
 * closes it.
 */
package app.connection;

import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import au.com.ralmefen.pfodAppDemo.R;

import app.connection2.DeviceConnection;

public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final int which;
    public final MainActivity activity;

    public DialogClickListener(MainActivity activity, int which) {
        this.which = which;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int i) {
        switch (which) {
            case 0: { // licence retry
                DeviceConnection session = activity.getConnectionManager();
                if (session == null) {
                    activity.finishActivity();
                } else {
                    // The retrying text is shown under the last title, keeping the current
                    // persistent flag, before the delayed retry runs.
                    session.showStatus(session.lastTitle, MainActivity.instance.getResources().getString(R.string.licence_retrying), session.persistentFlag);
                    // retry after 3 seconds
                    final Handler handler = new Handler(Looper.getMainLooper());
                    handler.postDelayed(new androidx.activity.i_2(20, this), 3000L);
                    // progressDialog is the field LicenceDialogRunnable stores the retry dialog
                    // in; alertDialog, cleared in the next branch, holds the failure dialog.
                    activity.progressDialog = null;
                    dialog.dismiss();
                }
                break;
            }
            case 1: { // licence failed
                final Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new androidx.activity.i_2(21, this));
                activity.alertDialog = null;
                dialog.cancel();
                break;
            }
            default:
                // close the retry dialog
                final Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new androidx.activity.i_2(23, this));
                activity.progressDialog = null;
                dialog.cancel();
                break;
        }
    }

}
