/*
 * Handles clicks in the Bluetooth connection editor. Action 0 starts the QR-code camera flow
 * through the activity. Any other action validates the form, copies it into a result Intent and
 * finishes the activity with RESULT_OK. Name and password are written back into the activity's
 * fields before the later checks run, so those fields change even when the save is then rejected.
 * Each rejection shows a Toast and returns, leaving the editor open.
 */
package app.connection;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import au.com.ralmefen.pfodAppBase.NewBluetoothConnectionViewActivity;
import au.com.ralmefen.pfodAppDemo.R;

public final class BluetoothSaveClickListener implements View.OnClickListener {

    /**
     * Picks the behaviour of onClick: 0 opens the camera, and every other value runs the save
     * path.
     */
    public final int action;
    public final NewBluetoothConnectionViewActivity activity;

    public BluetoothSaveClickListener(NewBluetoothConnectionViewActivity activity, int action) {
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
                activity.deviceName = activity.nameText.getText().toString().trim();
                // A blank name falls back to the name the entry had when editing began, so the
                // result never carries an empty name.
                if (activity.deviceName.length() == 0) {
                    activity.deviceName = activity.originalName;
                }
                String passwordString = activity.passwordText.getText().toString().trim();
                // The placeholder text means the password was left untouched, so the activity's
                // existing devicePassword is kept.
                if ("*hidden*".equals(passwordString)) {
                    // do nothing
                } else {
                    // Only lengths 1 to 7 are rejected; an empty string passes and is stored as
                    // the new password. Returning here skips setResult and finish, so the screen
                    // stays open with the field cleared.
                    if ((passwordString.length() > 0) && (passwordString.length() < 8)) {
                        // 1 or more hex char with length < 8
                        activity.passwordText.setText("");
                        CharSequence text = "Password must be > 8 hex digits.\nUsually blank for Bluetooth Connections.";
                        int duration = Toast.LENGTH_LONG;
                        Toast toast = Toast.makeText(activity, text, duration);
                        toast.show();
                        return; // bad password
                    }
                    activity.devicePassword = passwordString;
                }
                // Bluetooth entries are sent with an empty host, port 0, hash type 2, device type
                // "B" and no confirm-menu text.
                intent.putExtra("au.com.ralmefen.pfodAppBase.device_row_id", activity.rowId);
                intent.putExtra("au.com.ralmefen.pfodAppBase.device_orginal_name", activity.originalName);
                intent.putExtra("au.com.ralmefen.pfodAppBase.device_name", activity.deviceName);
                intent.putExtra("au.com.ralmefen.pfodAppBase.device_address", activity.deviceAddress);
                intent.putExtra("au.com.ralmefen.pfodAppBase.device_host", ""); // doesn't have a host
                intent.putExtra("au.com.ralmefen.pfodAppBase.device_port", 0); // doesn't have a port
                intent.putExtra("au.com.ralmefen.pfodAppBase.device_password", activity.devicePassword);
                intent.putExtra("au.com.ralmefen.pfodAppBase.device_hash_type", 2);
                intent.putExtra("au.com.ralmefen.pfodAppBase.device_type", "B");  // device type
                intent.putExtra("au.com.ralmefen.pfodAppBase.device_confirm_menu_selection", ""); // no confirm for BT
                intent.putExtra("au.com.ralmefen.pfodAppBase.device_log_debug", activity.debugLoggingBox.isChecked());
                intent.putExtra("au.com.ralmefen.pfodAppBase.device_log_rawdata", activity.rawDataLoggingBox.isChecked());
                intent.putExtra("au.com.ralmefen.pfodAppBase.device_send_at_cmd", activity.sendAtCmdBox.isChecked());
                intent.putExtra("au.com.ralmefen.pfodAppBase.device_sequence_num", activity.sequenceNum);
                // Adds the chosen sound URI, or an empty string when none is set.
                activity.putSoundSelection(intent);
                String timeoutString = activity.timeoutText.getText().toString().trim();
                // An empty field keeps the timeout at 0. Text that fails to parse shows a Toast
                // and ends the save without a result.
                int timeout = 0;
                if (timeoutString.length() > 0) {
                    try {
                        timeout = Integer.parseInt(PfodAppUtils.stripPlusPrefix(timeoutString));
                    } catch (NumberFormatException nfe) {
                        Toast.makeText(activity, R.string.timeout_invalid, Toast.LENGTH_LONG).show();
                        return;
                    }
                }
                // A negative entry is taken as its magnitude: "-30" becomes 30, which is stored
                // below as 30000 ms.
                if (timeout < 0) {
                    timeout = -timeout;
                }
                // The cap in seconds keeps the millisecond product inside int range: 2147400 *
                // 1000 = 2147400000, below Integer.MAX_VALUE (2147483647).
                if (timeout > 2147400) {
                    timeout = 2147400;
                }
                intent.putExtra("au.com.ralmefen.pfodAppBase.device_timeout", timeout * 1000); // convert to msec
                // Keepalive goes through the same parse, magnitude and cap steps as the timeout. A
                // bad keepalive also aborts, after the timeout extra was already added to the
                // Intent that is then discarded.
                int keepalive = 0;
                String keepaliveString = activity.keepaliveText.getText().toString().trim();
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
                // Reached only when every check passed; the starting activity receives this Intent
                // as its result data.
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
                break;
            }
        } // end switch

    }
}
