/*
 * Handles clicks in the BLE connection editor with the same flow as the Bluetooth save listener.
 * Action 0 opens the camera. Any other action reads the BLE activity's edit fields and uses
 * deviceRowId as the row key. It then tags the result with device type "L", finishes the activity
 * and returns the result with RESULT_OK. Name and password are stored on the activity before the
 * timeout and keepalive checks. A rejected field therefore still leaves those two values changed,
 * and the screen stays open.
 */
package app.connection;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import au.com.ralmefen.pfodAppBase.NewBLEconnectionViewActivity;
import au.com.ralmefen.pfodAppDemo.R;

public final class ConnectionSaveClickListener implements View.OnClickListener {

    /**
     * 0 opens the camera; any other value saves.
     */
    public final int action;
    public final NewBLEconnectionViewActivity activity;

    public ConnectionSaveClickListener(NewBLEconnectionViewActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        switch (action) {
            case 0: {
                activity.openCamera();
                break;
            }
            // end case 0
            default: {
                Intent intent = new Intent();
                //save new data
                activity.deviceName = activity.nameEdit.getText().toString().trim();
                // An empty name reverts to originalName, so the saved entry keeps a non-empty name
                // if it started with one.
                if (activity.deviceName.length() == 0) {
                    activity.deviceName = activity.originalName;
                }
                String passwordString = activity.passwordEdit.getText().toString().trim();
                // The placeholder means the stored password was never revealed or edited, so
                // devicePassword is left as loaded.
                if ("*hidden*".equals(passwordString)) {
                    // do nothing
                } else {
                    // Lengths 1 to 7 are rejected, while an empty entry is accepted and saved as
                    // an empty password. The early return skips setResult, so nothing is sent back
                    // to the caller.
                    if ((passwordString.length() > 0) && (passwordString.length() < 8)) {
                        // 1 or more hex char with length < 8
                        activity.passwordEdit.setText("");
                        CharSequence text = "Password must be > 8 hex digits.\nUsually blank for Bluetooth Connections.";
                        int duration = Toast.LENGTH_LONG;
                        Toast toast = Toast.makeText(activity, text, duration);
                        toast.show();
                        return; // bad password
                    }
                    activity.devicePassword = passwordString;
                }
                intent.putExtra("au.com.ralmefen.pfodAppBase.device_row_id", activity.deviceRowId);
                intent.putExtra("au.com.ralmefen.pfodAppBase.device_orginal_name", activity.originalName);
                intent.putExtra("au.com.ralmefen.pfodAppBase.device_name", activity.deviceName);
                intent.putExtra("au.com.ralmefen.pfodAppBase.device_address", activity.deviceAddress);
                // BLE entries carry no host, port 0, hash type 2 and an empty confirm-menu
                // selection.
                intent.putExtra("au.com.ralmefen.pfodAppBase.device_host", "");  // no host for BLE
                intent.putExtra("au.com.ralmefen.pfodAppBase.device_port", 0);  // no port for BLE
                intent.putExtra("au.com.ralmefen.pfodAppBase.device_password", activity.devicePassword);
                intent.putExtra("au.com.ralmefen.pfodAppBase.device_hash_type", 2);
                intent.putExtra("au.com.ralmefen.pfodAppBase.device_type", "L");  // device type
                intent.putExtra("au.com.ralmefen.pfodAppBase.device_confirm_menu_selection", "");  // no confirm for BLE
                intent.putExtra("au.com.ralmefen.pfodAppBase.device_log_debug", activity.debugLoggingBox.isChecked());
                intent.putExtra("au.com.ralmefen.pfodAppBase.device_log_rawdata", activity.rawDataLoggingBox.isChecked());
                intent.putExtra("au.com.ralmefen.pfodAppBase.device_send_at_cmd", activity.sendAtCmdBox.isChecked());
                intent.putExtra("au.com.ralmefen.pfodAppBase.device_sequence_num", activity.sequenceNum);
                activity.putSoundSelection(intent);
                String timeoutString = activity.timeoutEdit.getText().toString().trim();
                // A blank field means a timeout of 0. A parse failure shows
                // R.string.timeout_invalid and abandons the save.
                int timeout = 0;
                if (timeoutString.length() > 0) {
                    try {
                        timeout = Integer.parseInt(PfodAppUtils.stripPlusPrefix(timeoutString));
                    } catch (NumberFormatException nfe) {
                        Toast.makeText(activity, R.string.timeout_invalid, Toast.LENGTH_LONG).show();
                        return;
                    }
                }
                // A sign typed by mistake is dropped: "-45" becomes 45, which is sent as 45000 ms.
                if (timeout < 0) {
                    timeout = -timeout;
                }
                // 2147400 seconds is the largest value kept. Times 1000 it gives 2147400000, which
                // still fits in an int.
                if (timeout > 2147400) {
                    timeout = 2147400;
                }
                intent.putExtra("au.com.ralmefen.pfodAppBase.device_timeout", timeout * 1000); // convert to msec
                // Same parse, magnitude and cap rules as the timeout, with its own invalid-input
                // message.
                int keepalive = 0;
                String keepaliveString = activity.keepaliveEdit.getText().toString().trim();
                if (keepaliveString.length() > 0) {
                    try {
                        keepalive = Integer.parseInt(PfodAppUtils.stripPlusPrefix(keepaliveString));
                    } catch (NumberFormatException nfe) {
                        Toast.makeText(activity, R.string.keepalive_invalid, Toast.LENGTH_LONG).show();
                        return;
                    }
                }
                if (keepalive < 0) {
                    keepalive = -keepalive;
                }
                if (keepalive > 2147400) {
                    keepalive = 2147400;
                }
                intent.putExtra("au.com.ralmefen.pfodAppBase.device_keepalive_interval", keepalive * 1000);  // convert to msecs
                // Only a fully validated form reaches here; the result Intent then goes to the
                // activity that started this editor.
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
                break;
            }
        } // end switch

    }
}
