/*
 * Handles three kinds of button click for MainActivity, chosen by the which code given at
 * construction. Code 0 builds the list of runtime permissions this device and API level need and
 * passes it to PermissionHelper. Code 1 and every other code act on the live connection, and
 * finish the activity instead when the service or the connection is missing.
 */
package app.connection;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.View;

import au.com.ralmefen.pfodAppBase.ActivitySupport.pfodAppStateService;

import app.connection2.DeviceConnection;
import app.permission.PermissionHelper;

public final class ButtonClickListener implements View.OnClickListener {
    /**
     * Selects the action: 0 requests permissions, 1 sets the service's running flag before
     * disconnecting, and any other value resets the service state before disconnecting.
     */
    public final int which;
    public final MainActivity activity;

    public ButtonClickListener(MainActivity activity, int which) {
        this.which = which;
        this.activity = activity;
    }

    @Override
    public final void onClick(View button) {
        switch (which) {
            case 0: {
                MainActivity instance = activity;
                // Request permissions at runtime
                String[] permissions;
                // Only devices with Bluetooth LE are asked for Bluetooth permissions; without it
                // the two location permissions are the whole list.
                if (instance.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
                    // BLE permissions
                    if (Build.VERSION.SDK_INT < 31) {
                        permissions = new String[]{
                                Manifest.permission.ACCESS_FINE_LOCATION
                                , Manifest.permission.ACCESS_COARSE_LOCATION
                                , Manifest.permission.BLUETOOTH_ADMIN
                        };

                    } else {
                        permissions = new String[]{
                                Manifest.permission.ACCESS_FINE_LOCATION
                                , Manifest.permission.ACCESS_COARSE_LOCATION
                                , Manifest.permission.BLUETOOTH_ADMIN
                                , Manifest.permission.BLUETOOTH_SCAN
                                , Manifest.permission.BLUETOOTH_CONNECT
                        };

                    }
                } else {
                    permissions = new String[]{
                            Manifest.permission.ACCESS_FINE_LOCATION
                            , Manifest.permission.ACCESS_COARSE_LOCATION
                    };
                }
                // The request code 24 travels with the request and identifies it when the result
                // comes back.
                PermissionHelper.requestPermissions(instance, permissions, 24);
                break;
            }
            case 1: {
                pfodAppStateService service = activity.service;
                DeviceConnection session = activity.getConnectionManager();
                if ((service == null) || (session == null)) {
                    activity.finishActivity();
                } else {
                    // Setting the static running flag makes MenuHost.resumeIfReady finish each
                    // screen as it resumes, so the open screens unwind after the connection is
                    // dropped.
                    pfodAppStateService.running = true;
                    session.onDisconnect();
                }
                break;
            }
            default: {
                pfodAppStateService service = activity.service;
                DeviceConnection session = activity.getConnectionManager();
                if ((service == null) || (session == null)) {
                    activity.finishActivity();
                } else {
                    // Unlike case 1, the service state is reset first, with true as the quit menu
                    // item also does, and only then is the connection dropped.
                    session.resetServiceState(true);
                    session.onDisconnect();
                }
                break;
            }
        }
    }

}
