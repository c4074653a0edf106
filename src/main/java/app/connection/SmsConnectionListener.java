/*
 * Turns the SMS connection form into an activity result. The save path trims each field and writes
 * the cleaned name, phone number, confirm flag and password back onto the activity. It then packs
 * them, with fixed type values and intervals converted from minutes, into Intent extras. A failed
 * check shows a toast and returns before setResult, so the activity stays open with some of its
 * fields already updated.
 */
package app.connection;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import au.com.ralmefen.pfodAppBase.NewSMSConnectionViewActivity;
import au.com.ralmefen.pfodAppDemo.R;

/**
 * Click handler for the SMS connection screen. Action 0 opens the QR scanner; any other value
 * validates the fields and returns them as the activity result.
 */
public final class SmsConnectionListener implements View.OnClickListener {
    public final int action;
    public final NewSMSConnectionViewActivity activity;

    public SmsConnectionListener(NewSMSConnectionViewActivity newSMSConnectionViewActivity, int n) {
        this.action = n;
        this.activity = newSMSConnectionViewActivity;
    }

    @Override
    public final void onClick(View view) {
        // Only action 0 scans; every other action value takes the save path below.
        switch (this.action) {
            default: {
                NewSMSConnectionViewActivity newSMSConnectionViewActivity = this.activity;
                Intent intent = new Intent();
                // A blank name falls back to originalName; if that is empty too, the check below
                // falls back again to the phone number.
                newSMSConnectionViewActivity.deviceName = newSMSConnectionViewActivity.nameText.getText().toString().trim();
                if (newSMSConnectionViewActivity.deviceName.length() == 0) {
                    newSMSConnectionViewActivity.deviceName = newSMSConnectionViewActivity.originalName;
                }
                newSMSConnectionViewActivity.deviceAddress = newSMSConnectionViewActivity.phoneView.getText().toString().trim();
                // A blank phone number aborts the save with a toast; deviceName has already been
                // written to the activity by this point.
                if (newSMSConnectionViewActivity.deviceAddress.length() == 0) {
                    Toast.makeText(newSMSConnectionViewActivity, R.string.phone_number_blank, 1).show();
                    return;
                }
                // Runs only after the address is known to be non-empty, so the name that is saved
                // is never blank.
                if (newSMSConnectionViewActivity.deviceName.length() == 0) {
                    newSMSConnectionViewActivity.deviceName = newSMSConnectionViewActivity.deviceAddress;
                }
                // The confirm choice is stored as the string "Y" or an empty string, not as a
                // boolean.
                newSMSConnectionViewActivity.confirmSelection = newSMSConnectionViewActivity.confirmCheck.isChecked() ? "Y" : "";
                String passwordText = newSMSConnectionViewActivity.passwordText.getText().toString().trim();
                // While the field still reads the literal *hidden*, devicePassword keeps its
                // current value; any other text, including an empty field, replaces it.
                if (!"*hidden*".equals(passwordText)) {
                    newSMSConnectionViewActivity.devicePassword = passwordText;
                }
                intent.putExtra("au.com.ralmefen.pfodAppBase.device_row_id", newSMSConnectionViewActivity.rowId);
                intent.putExtra("au.com.ralmefen.pfodAppBase.device_orginal_name", newSMSConnectionViewActivity.originalName);
                intent.putExtra("au.com.ralmefen.pfodAppBase.device_name", newSMSConnectionViewActivity.deviceName);
                intent.putExtra("au.com.ralmefen.pfodAppBase.device_address", newSMSConnectionViewActivity.deviceAddress);
                // host and devicePort are passed through as they stand; this handler never assigns
                // them.
                intent.putExtra("au.com.ralmefen.pfodAppBase.device_host", newSMSConnectionViewActivity.host);
                intent.putExtra("au.com.ralmefen.pfodAppBase.device_port", newSMSConnectionViewActivity.devicePort);
                intent.putExtra("au.com.ralmefen.pfodAppBase.device_password", newSMSConnectionViewActivity.devicePassword);
                // Every SMS connection is saved with hash type 2 and device type "S".
                intent.putExtra("au.com.ralmefen.pfodAppBase.device_hash_type", 2);
                intent.putExtra("au.com.ralmefen.pfodAppBase.device_type", "S");
                intent.putExtra("au.com.ralmefen.pfodAppBase.device_confirm_menu_selection", newSMSConnectionViewActivity.confirmSelection);
                intent.putExtra("au.com.ralmefen.pfodAppBase.device_log_debug", newSMSConnectionViewActivity.debugLoggingBox.isChecked());
                intent.putExtra("au.com.ralmefen.pfodAppBase.device_log_rawdata", newSMSConnectionViewActivity.rawDataLoggingBox.isChecked());
                intent.putExtra("au.com.ralmefen.pfodAppBase.device_send_at_cmd", newSMSConnectionViewActivity.sendAtCmdBox.isChecked());
                intent.putExtra("au.com.ralmefen.pfodAppBase.device_sequence_num", newSMSConnectionViewActivity.sequenceNum);
                newSMSConnectionViewActivity.putSoundSelection(intent);
                String timeoutText = newSMSConnectionViewActivity.timeoutText.getText().toString().trim();
                // An empty field leaves the timeout at 0; text goes through stripPlusPrefix before
                // parsing, and non-numeric text aborts with a toast.
                int n = 0;
                if (timeoutText.length() > 0) {
                    try {
                        n = Integer.parseInt(PfodAppUtils.stripPlusPrefix(timeoutText));
                    }
                    catch (NumberFormatException numberFormatException) {
                        Toast.makeText(newSMSConnectionViewActivity, R.string.timeout_invalid, 1).show();
                        return;
                    }
                }
                // The value is made positive and then capped at 35790 minutes, because 35790 ×
                // 60000 = 2,147,400,000 still fits in an int. For example, -10 becomes 10 and is
                // saved as 600000 ms.
                if ((n = Math.abs(n)) > 35790) {
                    n = 35790;
                }
                // minutes to milliseconds
                intent.putExtra("au.com.ralmefen.pfodAppBase.device_timeout", n * 60000);
                // The keep-alive field is parsed, made positive and capped exactly as the timeout
                // is, with its own error toast.
                String keepAliveText = newSMSConnectionViewActivity.keepaliveText.getText().toString().trim();
                n = 0;
                if (keepAliveText.length() > 0) {
                    try {
                        n = Integer.parseInt(PfodAppUtils.stripPlusPrefix(keepAliveText));
                    }
                    catch (NumberFormatException numberFormatException) {
                        Toast.makeText(newSMSConnectionViewActivity, R.string.keepalive_invalid, 1).show();
                        return;
                    }
                }
                if ((n = Math.abs(n)) > 35790) {
                    n = 35790;
                }
                // For example, 40000 is capped to 35790, giving 2,147,400,000 ms.
                intent.putExtra("au.com.ralmefen.pfodAppBase.device_keepalive_interval", n * 60000);
                // -1 is Activity.RESULT_OK; the result must be set before finish so the calling
                // activity receives this intent.
                newSMSConnectionViewActivity.setResult(-1, intent);
                newSMSConnectionViewActivity.finish();
                return;
            }
            case 0: {
                // Scans instead of saving; nothing is returned to the caller on this path.
                this.activity.openCamera();
            }
        }
    }
}
