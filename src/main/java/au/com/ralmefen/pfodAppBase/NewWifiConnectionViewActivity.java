/*
 * Edits a WiFi connection entry. onCreate reads the stored name, host, port, password, timeout,
 * keep-alive, logging flags and sound choice from the launching Intent's extras into fields and
 * inherited state, then fills the edit boxes from them. The scan button and the save button both
 * get a WifiConnectionListener, distinguished by its second argument. A result with the matching
 * request code arrives in onActivityResult and is written into the password box. The remaining
 * lifecycle overrides only pass through to the superclass, and the menu override inflates the
 * delete-connection menu.
 */
package au.com.ralmefen.pfodAppBase;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.activity.j_2;

import com.google.zxing.client.android.CaptureActivity;

import app.connection.NewConnectionActivity;
import app.connection.ConnectionKeyListener;
import app.connection.PfodAppUtils;
import app.connection.WifiConnectionListener;

import app.handlers.TextWatcherListener;

@SuppressLint("Registered")
public class NewWifiConnectionViewActivity extends NewConnectionActivity {

    public String deviceHost = "";
    /**
     * Zero means no port was supplied, and onCreate then leaves the port box empty.
     */
    public int devicePort = 0;
    /**
     * onCreate only checks whether this is blank; the stored text itself is never put into the
     * password box.
     */
    public String devicePassword = "";
    public String deviceName;
    /**
     * Stays -1 until onCreate reads the row id extra.
     */
    public long deviceRowId = -1L;

    /**
     * A single long, centred Toast is created in onCreate and reused by changing its text, for
     * example when no scan payload came back.
     */
    public Toast toast;

    public EditText connectionNameEdit;
    public EditText hostNameEdit;
    public EditText portEdit;
    public EditText passwordEdit;
    public EditText timeoutEdit;
    public EditText keepaliveEdit;


    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // request code used for the QR code scan
        if (requestCode == 49374) {
            // A null payload leaves the password box as it was and shows a message instead.
            String result = PfodAppUtils.extractQrPayload(j_2.Y0(requestCode, resultCode, intent));

            if (result == null) {
                toast.setText("Password not scanned.");
                toast.show();
            } else {
                    // Setting the text fires the TextWatcherListener that onCreate attached to
                    // this box, just as typing would.
                    passwordEdit.setText(result);
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created first so that onActivityResult and the listeners can reuse it.
        toast = Toast.makeText(this, "", Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);

        // The findViewById lookups below depend on this layout being set first.
        initViews(au.com.ralmefen.pfodAppDemo.R.layout.new_wifi_connection_layout);

        // The extras are read without a null check, so the launching Intent must carry them.
        Intent intent = super.getIntent();
        intent.getExtras().getString("au.com.ralmefen.pfodAppBase.device_type");

        deviceRowId = intent.getExtras().getLong("au.com.ralmefen.pfodAppBase.device_row_id");
        deviceHost = intent.getExtras().getString("au.com.ralmefen.pfodAppBase.device_host");
        address = intent.getExtras().getString("au.com.ralmefen.pfodAppBase.device_address");
        deviceName = intent.getExtras().getString("au.com.ralmefen.pfodAppBase.device_name");
        originalName = deviceName;
        devicePort = intent.getExtras().getInt("au.com.ralmefen.pfodAppBase.device_port", 0);
        devicePassword = intent.getExtras().getString("au.com.ralmefen.pfodAppBase.device_password");
        // The timeout arrives in milliseconds and is shown in seconds; integer division drops the
        // remainder, so 2500 becomes 2.
        timeout = intent.getExtras().getInt("au.com.ralmefen.pfodAppBase.device_timeout") / 1000;
        debugLoggingBox.setChecked(intent.getExtras().getBoolean("au.com.ralmefen.pfodAppBase.device_log_debug", false));
        // Raw data logging defaults to on when the extra is missing, unlike the other flags.
        rawDataLoggingBox.setChecked(intent.getExtras().getBoolean("au.com.ralmefen.pfodAppBase.device_log_rawdata", true));
        sequenceNum = intent.getExtras().getString("au.com.ralmefen.pfodAppBase.device_sequence_num");
        // The keep-alive interval also arrives in milliseconds, so 30000 becomes 30 and a missing
        // extra gives 0.
        reserved = intent.getExtras().getInt("au.com.ralmefen.pfodAppBase.device_keepalive_interval", 0) / 1000;
        sendAtCmdBox.setChecked(intent.getExtras().getBoolean("au.com.ralmefen.pfodAppBase.device_send_at_cmd", false));
        readSoundSelection(intent);

        connectionNameEdit = (EditText) findViewById(au.com.ralmefen.pfodAppDemo.R.id.new_connection_name_text);
        clearCursorDrawable(connectionNameEdit);

        hostNameEdit = (EditText) findViewById(au.com.ralmefen.pfodAppDemo.R.id.new_host_name_text);
        clearCursorDrawable(hostNameEdit);

        portEdit = (EditText) findViewById(au.com.ralmefen.pfodAppDemo.R.id.new_port_text);
        clearCursorDrawable(portEdit);
        passwordEdit = (EditText) findViewById(au.com.ralmefen.pfodAppDemo.R.id.new_password_text);
        clearCursorDrawable(passwordEdit);
        timeoutEdit = (EditText) findViewById(au.com.ralmefen.pfodAppDemo.R.id.new_connection_timeout_text);
        clearCursorDrawable(timeoutEdit);
        keepaliveEdit = (EditText) findViewById(au.com.ralmefen.pfodAppDemo.R.id.new_connection_keepalive_text);
        clearCursorDrawable(keepaliveEdit);

        CaptureActivity.m = "Place QR code inside the viewfinder rectangle to scan it.";
        Button btnSacnQRCode = (Button) findViewById(au.com.ralmefen.pfodAppDemo.R.id.scan_button);
        // The same listener class is built with 0 here and with 1 for the save button below.
        btnSacnQRCode.setOnClickListener(new WifiConnectionListener(this, 0));

        // Key events in the password box go to ConnectionKeyListener, built with argument 3.
        passwordEdit.setOnKeyListener(new ConnectionKeyListener(this,3));

        if (devicePort > 0) {
            portEdit.setText("" + devicePort);
        }
        // Any non-blank stored password is shown as a fixed placeholder, and a blank one leaves
        // the box empty.
        if (devicePassword.trim().length() > 0) {
            // don't display the password
            passwordEdit.setText("*hidden*");
        }
        (passwordEdit).addTextChangedListener(new TextWatcherListener(1, passwordEdit));
        connectionNameEdit.setText(deviceName);
        hostNameEdit.setText(deviceHost);
        // timeout and reserved are already in seconds after the conversions above.
        timeoutEdit.setText("" + timeout);
        keepaliveEdit.setText(("" + reserved));

        ImageButton buSelect = (ImageButton) findViewById(au.com.ralmefen.pfodAppDemo.R.id.ButtonSave);
        buSelect.setOnClickListener(new WifiConnectionListener(this,1));
    }

    @Override
    public final void onResume() {

        super.onResume();
    }


    @Override
    public final void onStop() {

        super.onStop();
    }

    @Override
    public final void onPause() {
        super.onPause();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }


    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(au.com.ralmefen.pfodAppDemo.R.menu.deleteconnection_menu, menu);
        // Returning true lets the inflated menu be shown.
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // Item handling is left to the superclass, and its answer is passed back unchanged.
        if (super.onOptionsItemSelected(item)) {
            return true;
        }
        return false;
    }
}
