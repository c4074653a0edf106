/*
 * Edits a saved BLE connection. onCreate reads the device's stored settings from the launching
 * intent's extras into local and inherited fields, fills the edit views, then hides the password
 * and scan controls and empties the password. Timeout and keepalive extras are divided by 1000
 * before display, so 5000 shows as 5. Save and scan clicks go to ConnectionSaveClickListener
 * instances, and onActivityResult puts a scanned QR payload into the password field. Apart from
 * inflating the delete-connection menu, the other lifecycle and menu overrides only delegate to
 * the base class.
 */
package au.com.ralmefen.pfodAppBase;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.j_2;

import au.com.ralmefen.pfodAppDemo.R;

import com.google.zxing.client.android.CaptureActivity;

import app.connection.NewConnectionActivity;
import app.connection.ConnectionKeyListener;
import app.connection.ConnectionSaveClickListener;
import app.connection.PfodAppUtils;

import app.handlers.TextWatcherListener;

@SuppressLint("Registered")
public class NewBLEconnectionViewActivity extends NewConnectionActivity {

    // values from intent
    public long deviceRowId = -1;
    public String deviceAddress;
    public String deviceName;
    public String devicePassword = "";

    public EditText passwordEdit, nameEdit;
    public TextView addressView, passwordLabel;
    public EditText timeoutEdit, keepaliveEdit;
    /**
     * One Toast is made in onCreate and reused for scan errors by changing its text.
     */
    public Toast toast;

    static final int SCAN_ACTIVITY_REQUEST = 49374;

    @Override
    public final void onActivityResult(
            int requestCode, // The integer request code originally supplied to
            // startActivityForResult(),
            // allowing you to identify who this result came from.
            int resultCode, // The integer result code returned by the child activity
            // through its setResult().
            Intent data) {  // An Intent, which can return result data to the caller
        // (various data can be attached to Intent "extras").
        super.onActivityResult(requestCode, resultCode, data);
        // Only results carrying this request code are handled. A null payload from
        // extractQrPayload means nothing was scanned, and the toast reports it.
        if (requestCode == SCAN_ACTIVITY_REQUEST) {
            String qrPayload = PfodAppUtils.extractQrPayload(j_2.Y0(requestCode, resultCode, data));
            if (qrPayload != null) {
                passwordEdit.setText(qrPayload);
            } else {
                // error
                toast.setText("Password not scanned.");
                toast.show();
            }


        }
    }


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
        // Places the shared toast at the top centre of the screen.
        toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);

        initViews(R.layout.new_ble_connection_layout);
        Intent newIntent = super.getIntent();
        // Each value is read from getExtras(). Missing numeric keys fall back to 0 or to the
        // default given, and the device timeout is kept in seconds: 10000 becomes 10.
        deviceRowId = newIntent.getExtras().getLong("au.com.ralmefen.pfodAppBase.device_row_id");
        deviceAddress = newIntent.getExtras().getString("au.com.ralmefen.pfodAppBase.device_address");
        // address and originalName are base-class fields; originalName keeps the name as loaded,
        // before any edit.
        address = deviceAddress;
        deviceName = newIntent.getExtras().getString("au.com.ralmefen.pfodAppBase.device_name");
        devicePassword = newIntent.getExtras().getString("au.com.ralmefen.pfodAppBase.device_password");
        originalName = deviceName;
        timeout = newIntent.getExtras().getInt("au.com.ralmefen.pfodAppBase.device_timeout") / 1000;
        debugLoggingBox.setChecked(newIntent.getExtras().getBoolean("au.com.ralmefen.pfodAppBase.device_log_debug", false));
        rawDataLoggingBox.setChecked(newIntent.getExtras().getBoolean("au.com.ralmefen.pfodAppBase.device_log_rawdata", true));
        sequenceNum = newIntent.getExtras().getString("au.com.ralmefen.pfodAppBase.device_sequence_num");
        // The keepalive interval goes into reserved, divided by 1000 like the timeout, and
        // defaults to 0.
        reserved = newIntent.getExtras().getInt("au.com.ralmefen.pfodAppBase.device_keepalive_interval", 0) / 1000;
        sendAtCmdBox.setChecked(newIntent.getExtras().getBoolean("au.com.ralmefen.pfodAppBase.device_send_at_cmd", false));
        readSoundSelection(newIntent);
        nameEdit = (EditText) findViewById(R.id.new_connection_name_text);
        clearCursorDrawable(nameEdit);
        addressView = (TextView) findViewById(R.id.bluetooth_address);
        passwordLabel = (TextView) findViewById(R.id.new_password_label);
        passwordEdit = (EditText) findViewById(R.id.new_password_text);
        clearCursorDrawable(passwordEdit);
        timeoutEdit = (EditText) findViewById(R.id.new_connection_timeout_text);
        clearCursorDrawable(timeoutEdit);
        keepaliveEdit = (EditText) findViewById(R.id.new_connection_keepalive_text);
        clearCursorDrawable(keepaliveEdit);

        CaptureActivity.m = "Place QR code inside the viewfinder rectangle to scan it.";
        Button button = (Button)findViewById(R.id.scan_button);
        button.setOnClickListener(new ConnectionSaveClickListener(this, 0));

        passwordEdit.setOnKeyListener(new ConnectionKeyListener(this, 0));
        // A non-blank stored password first shows as *hidden*, but the text is emptied a few lines
        // below.
        if (devicePassword.trim().length() > 0) {
            passwordEdit.setText("*hidden*");
        }

        // The watcher is attached before the password is cleared, so it also sees that change.
        passwordEdit.addTextChangedListener(new TextWatcherListener(1, passwordEdit));
        addressView.setText(deviceAddress);
        nameEdit.setText(deviceName);
        timeoutEdit.setText("" + timeout);
        keepaliveEdit.setText("" + reserved);
        // ble password is always empty
        passwordEdit.setText("");
        // password and scan controls are hidden
        passwordEdit.setVisibility(View.GONE);
        passwordLabel.setVisibility(View.GONE);
        button.setVisibility(View.GONE);

        ImageButton saveButton = (ImageButton) findViewById(R.id.ButtonSave);
        saveButton.setOnClickListener(new ConnectionSaveClickListener(this, 1));

    }

    /**
     * Returning true shows the inflated delete-connection menu.
     */
    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to action bar if it is present.
        getMenuInflater().inflate(R.menu.deleteconnection_menu, menu);
        return true;
    }

    /**
     * Returns the base class's result: true when it handled the item, false otherwise.
     */
    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        boolean handled = super.onOptionsItemSelected(item);
        if (handled) return handled;

        return false;
    }

    @Override
    public final void onResume() {
        super.onResume();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }

    @Override
    public final void onStop() {
        super.onStop();
    }

    @Override
    public final void onPause() {
        super.onPause();
    }
}
