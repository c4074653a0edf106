/*
 * Turns the WiFi/IP connection form into an activity result. The save path checks that the host is
 * non-empty and the port is a positive integer, then builds the address as host:port. It also
 * handles the password placeholder, converts the timeout and keep-alive from seconds to
 * milliseconds, and picks the device type by matching the host's prefix. The cleaned name, host,
 * port and password are written back onto the activity before the Intent is filled. Any failed
 * check shows a toast and returns without setResult.
 */
package app.connection;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import app.fragment.FragmentUtils;

import au.com.ralmefen.pfodAppBase.NewWifiConnectionViewActivity;
import au.com.ralmefen.pfodAppDemo.R;

/**
 * Click handler for the WiFi/IP connection screen. Action 0 opens the QR scanner; any other value validates
 * host, port, timeouts and password and returns them as the activity result.
 */
public final class WifiConnectionListener implements View.OnClickListener {

    /**
     * Fixed at construction and read on every click to choose between scanning and saving.
     */
    public final int action;

    public final NewWifiConnectionViewActivity activity;

    public WifiConnectionListener(NewWifiConnectionViewActivity newWifiConnectionViewActivity, int n) {
        this.action = n;
        this.activity = newWifiConnectionViewActivity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            default: {
                NewWifiConnectionViewActivity newWifiConnectionViewActivity = this.activity;
                Intent intent = new Intent();
                // A blank name first falls back to originalName; if that is empty too, it later
                // falls back to the host:port address.
                newWifiConnectionViewActivity.deviceName = newWifiConnectionViewActivity.connectionNameEdit.getText().toString().trim();
                if (newWifiConnectionViewActivity.deviceName.length() == 0) {
                    newWifiConnectionViewActivity.deviceName = newWifiConnectionViewActivity.originalName;
                }
                newWifiConnectionViewActivity.deviceHost = newWifiConnectionViewActivity.hostNameEdit.getText().toString().trim();
                // A blank host aborts with a toast before the port is checked.
                if (newWifiConnectionViewActivity.deviceHost.length() == 0) {
                    Toast.makeText(newWifiConnectionViewActivity, R.string.host_blank, 1).show();
                    return;
                }
                String portText = newWifiConnectionViewActivity.portEdit.getText().toString().trim();
                if (portText.length() == 0) {
                    Toast.makeText(newWifiConnectionViewActivity, R.string.port_blank, 1).show();
                    return;
                }
                // Reset before parsing so that a failed parse leaves 0 on the activity rather than
                // an earlier port.
                newWifiConnectionViewActivity.devicePort = 0;
                try {
                    newWifiConnectionViewActivity.devicePort = Integer.parseInt(PfodAppUtils.stripPlusPrefix(portText));
                }
                catch (NumberFormatException numberFormatException) {
                    Toast.makeText(newWifiConnectionViewActivity, R.string.port_number, 1).show();
                    return;
                }
                // A zero or negative port is rejected with the same message as unparseable text;
                // there is no upper bound, so 70000 passes.
                if (newWifiConnectionViewActivity.devicePort <= 0) {
                    Toast.makeText(newWifiConnectionViewActivity, R.string.port_number, 1).show();
                    return;
                }
                String address = newWifiConnectionViewActivity.deviceHost + ":" + newWifiConnectionViewActivity.devicePort;
                if (newWifiConnectionViewActivity.deviceName.length() == 0) {
                    newWifiConnectionViewActivity.deviceName = address;
                }
                String passwordText = newWifiConnectionViewActivity.passwordEdit.getText().toString().trim();
                // While the field still reads the literal *hidden*, devicePassword keeps its
                // current value; any other text, including an empty field, replaces it.
                if (!"*hidden*".equals(passwordText)) {
                    newWifiConnectionViewActivity.devicePassword = passwordText;
                }
                intent.putExtra("au.com.ralmefen.pfodAppBase.device_row_id", newWifiConnectionViewActivity.deviceRowId);
                intent.putExtra("au.com.ralmefen.pfodAppBase.device_orginal_name", newWifiConnectionViewActivity.originalName);
                intent.putExtra("au.com.ralmefen.pfodAppBase.device_name", newWifiConnectionViewActivity.deviceName);
                intent.putExtra("au.com.ralmefen.pfodAppBase.device_address", address);
                intent.putExtra("au.com.ralmefen.pfodAppBase.device_host", newWifiConnectionViewActivity.deviceHost);
                intent.putExtra("au.com.ralmefen.pfodAppBase.device_port", newWifiConnectionViewActivity.devicePort);
                intent.putExtra("au.com.ralmefen.pfodAppBase.device_password", newWifiConnectionViewActivity.devicePassword);
                // Hash type is fixed at 2 and the confirm-selection extra is always empty for this
                // connection type.
                intent.putExtra("au.com.ralmefen.pfodAppBase.device_hash_type", 2);
                intent.putExtra("au.com.ralmefen.pfodAppBase.device_confirm_menu_selection", "");
                intent.putExtra("au.com.ralmefen.pfodAppBase.device_log_debug", newWifiConnectionViewActivity.debugLoggingBox.isChecked());
                intent.putExtra("au.com.ralmefen.pfodAppBase.device_log_rawdata", newWifiConnectionViewActivity.rawDataLoggingBox.isChecked());
                intent.putExtra("au.com.ralmefen.pfodAppBase.device_send_at_cmd", newWifiConnectionViewActivity.sendAtCmdBox.isChecked());
                intent.putExtra("au.com.ralmefen.pfodAppBase.device_sequence_num", newWifiConnectionViewActivity.sequenceNum);
                newWifiConnectionViewActivity.putSoundSelection(intent);
                // Timeout is entered in seconds; an empty field means 0, and non-numeric text
                // aborts with a toast.
                String timeoutText = newWifiConnectionViewActivity.timeoutEdit.getText().toString().trim();
                int n = 0;
                if (timeoutText.length() > 0) {
                    try {
                        n = Integer.parseInt(PfodAppUtils.stripPlusPrefix(timeoutText));
                    }
                    catch (NumberFormatException numberFormatException) {
                        Toast.makeText(newWifiConnectionViewActivity, R.string.timeout_invalid, 1).show();
                        return;
                    }
                }
                // The value is made positive and capped at 2147400 seconds, because 2147400 × 1000
                // = 2,147,400,000 still fits in an int. For example, -30 becomes 30 and is saved
                // as 30000 ms.
                if ((n = Math.abs(n)) > 2147400) {
                    n = 2147400;
                }
                // seconds to milliseconds
                intent.putExtra("au.com.ralmefen.pfodAppBase.device_timeout", n * 1000);
                // The keep-alive field goes through the same parse, absolute value and cap as the
                // timeout, with its own error toast.
                String keepAliveText = newWifiConnectionViewActivity.keepaliveEdit.getText().toString().trim();
                n = 0;
                if (keepAliveText.length() > 0) {
                    try {
                        n = Integer.parseInt(PfodAppUtils.stripPlusPrefix(keepAliveText));
                    }
                    catch (NumberFormatException numberFormatException) {
                        Toast.makeText(newWifiConnectionViewActivity, R.string.keepalive_invalid, 1).show();
                        return;
                    }
                }
                if ((n = Math.abs(n)) > 2147400) {
                    n = 2147400;
                }
                intent.putExtra("au.com.ralmefen.pfodAppBase.device_keepalive_interval", n * 1000);
                // a host outside the private IPv4 ranges is typed "M", a local one "W"
                String deviceType = "M";
                if (!newWifiConnectionViewActivity.deviceHost.startsWith("10.") && !newWifiConnectionViewActivity.deviceHost.startsWith("192.168.") && !newWifiConnectionViewActivity.deviceHost.startsWith("172.16.") && !newWifiConnectionViewActivity.deviceHost.startsWith("172.17.") && !newWifiConnectionViewActivity.deviceHost.startsWith("172.18.") && !newWifiConnectionViewActivity.deviceHost.startsWith("172.19.") && !newWifiConnectionViewActivity.deviceHost.startsWith("172.20.") && !newWifiConnectionViewActivity.deviceHost.startsWith("172.21.") && !newWifiConnectionViewActivity.deviceHost.startsWith("172.22.") && !newWifiConnectionViewActivity.deviceHost.startsWith("172.23.") && !newWifiConnectionViewActivity.deviceHost.startsWith("172.24.") && !newWifiConnectionViewActivity.deviceHost.startsWith("172.25.") && !newWifiConnectionViewActivity.deviceHost.startsWith("172.26.") && !newWifiConnectionViewActivity.deviceHost.startsWith("172.27.") && !newWifiConnectionViewActivity.deviceHost.startsWith("172.28.") && !newWifiConnectionViewActivity.deviceHost.startsWith("172.29.") && !newWifiConnectionViewActivity.deviceHost.startsWith("172.30.") && !newWifiConnectionViewActivity.deviceHost.startsWith("172.31.")) {
                    // The toast joins two string resources around the device name; it only
                    // informs, and the save still goes ahead.
                    Toast.makeText(newWifiConnectionViewActivity, FragmentUtils.startBuilder(FragmentUtils.startBuilder(newWifiConnectionViewActivity.getResources().getString(R.string.turnoff_wifi_for_internet_1)).append(newWifiConnectionViewActivity.deviceName).toString()).append(newWifiConnectionViewActivity.getResources().getString(R.string.turnoff_wifi_for_internet_2)).toString(), 1).show();
                } else {
                    deviceType = "W";
                }
                intent.putExtra("au.com.ralmefen.pfodAppBase.device_type", deviceType);
                // -1 is Activity.RESULT_OK; the result is set before finish so the caller receives
                // the extras.
                newWifiConnectionViewActivity.setResult(-1, intent);
                newWifiConnectionViewActivity.finish();
                return;
            }
            case 0: {
                // Scans instead of saving; no result is set on this path.
                this.activity.openCamera();
            }
        }
    }
}
