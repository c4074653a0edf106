/*
 * Reports or recovers from one of several Bluetooth LE connection outcomes, chosen by an integer
 * code fixed at construction. Codes 0, 1 and any unlisted code show a message naming the device.
 * Code 2 refreshes the menu and code 4 stops the session. Code 3 chooses between stopping the
 * session, retrying the connection and leaving the current screen.
 */
package app.connection2;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import androidx.activity.i_2;

import au.com.ralmefen.pfodAppBase.ActivitySupport.pfodAppStateService;

import app.connection.ActivityView;
import app.connection.MainActivity;

public final class BleErrorTask implements Runnable {
    /**
     * Selects the branch in run(); any value other than 0 to 4 falls to the notification-failure
     * message.
     */
    public final int type;
    public final DeviceConnection owner;

    public BleErrorTask(DeviceConnection owner, int type) {
        this.type = type;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (this.type) {
            case 0:
                owner.showMessage("Could not read BLE Services on\n  " + owner.deviceSettings.getConnectionName() + "\nSignal too weak?", 3);
                break;
            case 1:
                owner.showMessage("No UART Service found on\n  " + owner.deviceSettings.getConnectionName(), 3);
                break;
            case 2:
                owner.refreshMenu();
                break;
            case 3:
                // A busy service wins over any retry: the session is stopped and no reconnect is
                // scheduled.
                if (owner.isServiceBusy()) {
                    owner.stopSession();
                } else if (owner.shouldRetryConnect()) {
                    DeviceConnection c;
                    final pfodAppStateService stateService = owner.appStateService;
                    // The current connection is read under the state service's monitor and may be
                    // null, in which case the close and checks below are skipped.
                    synchronized (stateService) {
                        c = stateService.connection;
                    }
                    if (c != null) {
                        c.closeSession();
                        // After closing, a connection that is waiting for network or still busy
                        // gets no delayed retry here.
                        if (c.waitingForNetwork) {
                            break;
                        }
                        if (c.isServiceBusy()) {
                            break;
                        }
                    }
                    // The delayed task is posted only when the state service is not already
                    // running, and it runs 3000 ms later on the main thread.
                    if (!pfodAppStateService.running) {
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.postDelayed(new i_2(10, stateService), 3000L);
                    }
                } else if (pfodAppStateService.running) {
                    final ActivityView activity = DeviceConnection.currentActivity();
                    if (activity instanceof MainActivity) {
                        ((MainActivity) activity).scheduleRestart();
                    } else if (activity != null) {
                        Activity activity1 = (Activity)activity;
                        activity1.setResult(0);
                        activity.finishActivity();
                    }
                }
                break;
            case 4:
                owner.stopSession();
                break;
            default:
                owner.showMessage("Could not set BLE Notifications on\n  " + owner.deviceSettings.getConnectionName() + "\nSignal too weak?", 3);
        }
    }
}
