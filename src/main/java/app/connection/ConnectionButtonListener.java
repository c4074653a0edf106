/*
 * Handles the buttons of the connection-editing screen, where the action code fixed at
 * construction decides what a click does. Codes 1 and 3 first check that a session exists and that
 * the restart mode is not a final state, then start DeviceListActivity or
 * NewWifiConnectionViewActivity for a result. Codes 2 and 4 check the Bluetooth or SMS permissions
 * before calling back into the activity: they either request the permissions or show a snackbar
 * with a rationale whose action repeats the request. Code 0 is the SMS request used by that
 * snackbar, and any other code goes back.
 */
package app.connection;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import app.fragment.FragmentUtils;
import app.handlers.ClickDispatcher;
import app.connection2.ConnectionsDb;
import app.connection2.DeviceConnection;
import app.permission.PermissionHelper;
import app.snackbar.AppSnackbar;

import au.com.ralmefen.pfodAppBase.ActivitySupport.pfodAppStateService;
import au.com.ralmefen.pfodAppBase.DeviceListActivity;
import au.com.ralmefen.pfodAppBase.EditConnectionViewActivity;
import au.com.ralmefen.pfodAppBase.NewWifiConnectionViewActivity;
import au.com.ralmefen.pfodAppDemo.R;

import java.util.ArrayList;
import java.util.Set;

public final class ConnectionButtonListener implements View.OnClickListener {
    /**
     * Fixed for the life of the listener and picks the onClick branch; 0 to 4 have their own
     * branches and any other value acts as a back press.
     */
    public final int action;
    public final EditConnectionViewActivity activity;

    public ConnectionButtonListener(EditConnectionViewActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            // Requests the three SMS permissions with request code 1; this is the action the SMS
            // rationale snackbar in case 4 attaches, so tapping it repeats the request made there.
            case 0:
                PermissionHelper.requestPermissions(this.activity, new String[]{"android.permission.READ_PHONE_STATE", "android.permission.SEND_SMS", "android.permission.RECEIVE_SMS"}, 1);
                break;
            case 1: {
                DeviceConnection session = this.activity.getSession();
                // Without a session nothing can be added or looked up, so the activity is told to
                // quit instead.
                if (session == null) {
                    this.activity.quit2();
                    break;
                } else if (FragmentUtils.isFinalState(pfodAppStateService.restartMode)) {
                    session.showMessage("New connections cannot be added to ".concat(FragmentUtils.pfodModeName(pfodAppStateService.restartMode)), 3);
                    break;
                } else {
                    Intent intent = new Intent(this.activity.self, DeviceListActivity.class);
                    ArrayList arrayList = new ArrayList();
                    DeviceConnection pairedSession = this.activity.getSession();
                    if (pairedSession == null) {
                        this.activity.quit2();
                    } else {
                        // The adapter is looked up once and cached on the session, so later clicks
                        // reuse it; it stays null on hardware without Bluetooth.
                        if (pairedSession.bluetoothAdapter == null) {
                            pairedSession.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                        }
                        BluetoothAdapter bluetoothAdapter = pairedSession.bluetoothAdapter;
                        if (bluetoothAdapter == null) {
                            // With no adapter only a toast is shown, and the device list is still
                            // launched with an empty list.
                            PfodAppUtils.showErrorToast("Bluetooth is not available");
                        } else {
                            Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
                            if (pairedDevices.size() > 0) {
                                for (BluetoothDevice device : pairedDevices) {
                                    String deviceHardwareAddress = device.getAddress();
                                    // Devices whose address fails the platform's format check are
                                    // left out of the list.
                                    if (!BluetoothAdapter.checkBluetoothAddress(deviceHardwareAddress)) {
                                        continue;
                                    }
                                    device.getName();
                                    long id;
                                    String connection_name = "";
                                    ConnectionsDb connectionsDb = null;
                                    // The database is opened for each device and closed in
                                    // finally, so it is released even when a lookup throws.
                                    try {
                                        connectionsDb = pairedSession.openDatabase();
                                        connection_name = connectionsDb.getConnectionNameByAddress(deviceHardwareAddress);
                                        id = connectionsDb.getConnectionIdByAddress(deviceHardwareAddress);
                                    } finally {
                                        if (connectionsDb != null) {
                                            connectionsDb.close();
                                        }
                                    }
                                    // Each entry pairs the bonded device's name and address with
                                    // the connection name and id stored for that address.
                                    arrayList.add(new PairedDevice(id, device.getName(), connection_name, deviceHardwareAddress));
                                }
                            }
                        }
                    }
                    // The whole list goes to the device list screen as a parcelable extra, and its
                    // reply comes back to the activity under request code 10.
                    intent.putParcelableArrayListExtra("au.com.ralmefen.pfodAppBase.pairedDevices", arrayList);
                    this.activity.startActivityForResult(intent, 10);
                    break;
                }
            }
            case 2:
                // A final restart mode skips the permission checks and goes straight to selecting
                // a known BLE device.
                if (FragmentUtils.isFinalState(pfodAppStateService.restartMode)) {
                    this.activity.selectKnownBleDevice();
                    break;
                } else if (!this.activity.hasAllPermissions()) {
                    String[] permissions = this.activity.getRequiredPermissions();
                    TextView main_text = (TextView) this.activity.findViewById(R.id.connections_text);
                    // The system dialog is requested directly only when neither BLUETOOTH_SCAN nor
                    // BLUETOOTH_CONNECT calls for a rationale. Otherwise the snackbar explains
                    // first, and its ClickDispatcher action carries on from there; that action is
                    // built with code 3 and the same permission list.
                    if (!PermissionHelper.shouldShowRationale(this.activity, "android.permission.BLUETOOTH_SCAN") && !PermissionHelper.shouldShowRationale(this.activity, "android.permission.BLUETOOTH_CONNECT")) {
                        PermissionHelper.requestPermissions(this.activity, permissions, 2);
                    } else {
                        AppSnackbar snackbar = AppSnackbar.make(main_text, R.string.permission_bluetooth_scan_connect_rationale, -2);
                        snackbar.setAction(new ClickDispatcher(this.activity, 3, permissions));
                        snackbar.show();
                    }
                    break;
                } else {
                    this.activity.selectKnownBleDevice();
                    break;
                }
            case 3: {
                DeviceConnection session = this.activity.getSession();
                if (session == null) {
                    this.activity.quit2();
                    break;
                } else if (FragmentUtils.isFinalState(pfodAppStateService.restartMode)) {
                    session.showMessage("New connections cannot be added to ".concat(FragmentUtils.pfodModeName(pfodAppStateService.restartMode)), 3);
                    break;
                } else {
                    // The extras fill the new Wi-Fi connection form with defaults: an empty name,
                    // address, host and password, port 0, type "W", a 10000 timeout, a 5000
                    // keepalive interval and the default notification sound. The result returns
                    // under request code 13.
                    Intent intent = new Intent(this.activity.self, NewWifiConnectionViewActivity.class);
                    intent.putExtra("au.com.ralmefen.pfodAppBase.device_name", "");
                    intent.putExtra("au.com.ralmefen.pfodAppBase.device_address", "");
                    intent.putExtra("au.com.ralmefen.pfodAppBase.device_host", "");
                    intent.putExtra("au.com.ralmefen.pfodAppBase.device_port", 0);
                    intent.putExtra("au.com.ralmefen.pfodAppBase.device_type", "W");
                    intent.putExtra("au.com.ralmefen.pfodAppBase.device_password", "");
                    intent.putExtra("au.com.ralmefen.pfodAppBase.device_timeout", 10000);
                    intent.putExtra("au.com.ralmefen.pfodAppBase.device_sound_selection", ConnectionsDb.getNotificationSoundPath());
                    intent.putExtra("au.com.ralmefen.pfodAppBase.device_log_debug", false);
                    intent.putExtra("au.com.ralmefen.pfodAppBase.device_log_rawdata", true);
                    intent.putExtra("au.com.ralmefen.pfodAppBase.device_sequence_num", "0");
                    intent.putExtra("au.com.ralmefen.pfodAppBase.device_keepalive_interval", 5000);
                    intent.putExtra("au.com.ralmefen.pfodAppBase.device_send_at_cmd", true);
                    intent.putExtra("au.com.ralmefen.pfodAppBase.device_checked", 0);
                    this.activity.startActivityForResult(intent, 13);
                    break;
                }
            }
            case 4:
                // As in case 2, a final restart mode adds the SMS connection without checking
                // permissions.
                if (FragmentUtils.isFinalState(pfodAppStateService.restartMode)) {
                    this.activity.addSmsConnection();
                    break;
                } else if (PermissionHelper.checkPermission(this.activity, "android.permission.READ_PHONE_STATE") == 0 && PermissionHelper.checkPermission(this.activity, "android.permission.SEND_SMS") == 0 && PermissionHelper.checkPermission(this.activity, "android.permission.RECEIVE_SMS") == 0) {
                    this.activity.addSmsConnection();
                    break;
                } else {
                    TextView main_text = (TextView) this.activity.findViewById(R.id.connections_text);
                    // If no SMS permission calls for a rationale the request is made at once;
                    // otherwise the snackbar's action is a new listener with action 0, which makes
                    // the same request when tapped.
                    if (!PermissionHelper.shouldShowRationale(this.activity, "android.permission.READ_PHONE_STATE") && !PermissionHelper.shouldShowRationale(this.activity, "android.permission.SEND_SMS") && !PermissionHelper.shouldShowRationale(this.activity, "android.permission.RECEIVE_SMS")) {
                        PermissionHelper.requestPermissions(this.activity, new String[]{"android.permission.READ_PHONE_STATE", "android.permission.SEND_SMS", "android.permission.RECEIVE_SMS"}, 1);
                        break;
                    } else {
                        AppSnackbar snackbar = AppSnackbar.make(main_text, R.string.permission_sms_rationale, -2);
                        snackbar.setAction(new ConnectionButtonListener(this.activity, 0));
                        snackbar.show();
                        break;
                    }
                }
            // Any action code outside 0 to 4 behaves like the back button.
            default:
                this.activity.onBackPressed();
                break;
        }
    }
}
