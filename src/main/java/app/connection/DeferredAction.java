/*
 * Carries out MainActivity work that was posted to run later, chosen by which. The view-starting
 * and licence cases first check that the service and connection exist and finish MainActivity when
 * either is missing, while the BLE case calls straight through to selectBleDevice.
 */
package app.connection;

import android.content.Intent;
import android.widget.TextView;

import au.com.ralmefen.pfodAppBase.ActivitySupport.pfodAppStateService;
import au.com.ralmefen.pfodAppBase.ConnectionViewActivity;
import au.com.ralmefen.pfodAppDemo.R;

import app.connection2.DeviceConnection;

/**
 * Runs an action for MainActivity. which 0 starts ConnectionViewActivity, 1 starts BLE device
 * selection, and any other value shows the licence status.
 */
public final class DeferredAction implements Runnable {
    public final int which;
    public final MainActivity activity;

    public DeferredAction(MainActivity activity, int which) {
        this.which = which;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (which) {
            case 0: {
                pfodAppStateService service = activity.service;
                DeviceConnection session = activity.getConnectionManager();
                // A busy service also finishes the activity here, which the licence branch does
                // not check.
                if ((service == null) || (session == null) || session.isServiceBusy()) {
                    activity.finishActivity();
                } else {
                    // The view is started only while activeActivity is false; request code 3
                    // identifies its result when it returns to MainActivity.
                    if (!activity.activeActivity) {
                        Intent intent = new Intent(MainActivity.instance, ConnectionViewActivity.class);
                        activity.startActivityForResult(intent, 3);
                    }
                }
                break;
            }
            case 1: {
                activity.selectBleDevice();
                break;
            }
            default: {
                pfodAppStateService service = activity.service;
                DeviceConnection session = activity.getConnectionManager();
                if ((service == null) || (session == null)) {
                    activity.finishActivity();
                } else {
                    String licenceBlocked = session.statusMessage;
                    // An empty statusMessage means there is no licence problem, and the current
                    // layout is left alone; statusMessage must not be null here, since length() is
                    // called on it.
                    if (licenceBlocked.length() > 0) {
                        //display licence error message and block access
                        activity.setContentView(R.layout.base_layout);
                        activity.setupViews();
                        TextView text = (TextView) activity.findViewById(R.id.aboutTextView);
                        text.setText(licenceBlocked + "\n\n" + text.getText());
                        text.invalidate();// make sure licence error visible
                    }
                }
                break;
            }
        }
    }
}
