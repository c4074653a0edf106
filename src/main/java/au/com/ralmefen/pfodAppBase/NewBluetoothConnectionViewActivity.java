/*
 * Shows an existing Bluetooth connection's settings for editing. onCreate reads the stored values
 * from the launching intent's extras into the inherited fields and the views, then attaches a
 * BluetoothSaveClickListener to the save button. The password entry, its label and the QR scan
 * button are wired up but left hidden. onActivityResult accepts a scan result only for one request
 * code. When a payload is extracted it goes into the password field; otherwise a short toast is
 * shown.
 */
package au.com.ralmefen.pfodAppBase;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextWatcher;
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

import app.connection.BluetoothSaveClickListener;
import app.connection.ConnectionKeyListener;
import app.connection.NewConnectionActivity;
import app.connection.PfodAppUtils;

import app.handlers.TextWatcherListener;

@SuppressLint("Registered")
public class NewBluetoothConnectionViewActivity extends NewConnectionActivity {

  public TextView addressView;

  public EditText nameText;

  public EditText timeoutText;

  public EditText keepaliveText;

  public TextView passwordLabel;

  public EditText passwordText;

  public String deviceName;

  public String deviceAddress;

  public String devicePassword = "";

  /**
   * Row id of the stored connection. It stays -1 only until onCreate reads it, and getLong returns
   * 0 when the extra is absent.
   */
  public long rowId = -1L;

  /**
   * Created once in onCreate and reused by onActivityResult, which only changes its text before
   * showing it.
   */
  public Toast toast;

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
    // Pinned to the top centre of the screen with no offset.
    toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);

    this.initViews(R.layout.new_bluetooth_connection_layout);
    Intent intent = getIntent();
    // Every read below assumes the intent carries an extras bundle. Keys read without a default
    // fall back to the Bundle defaults, 0 or null.
    rowId = intent.getExtras().getLong("au.com.ralmefen.pfodAppBase.device_row_id");

    deviceAddress = intent.getExtras().getString("au.com.ralmefen.pfodAppBase.device_address");
    address = deviceAddress;
    deviceName = intent.getExtras().getString("au.com.ralmefen.pfodAppBase.device_name");
    devicePassword = intent.getExtras().getString("au.com.ralmefen.pfodAppBase.device_password");
    originalName = deviceName;
    // Integer division by 1000 before display: a stored 15000 shows as 15, and anything under 1000
    // shows as 0.
    timeout = intent.getExtras().getInt("au.com.ralmefen.pfodAppBase.device_timeout") / 1000;
    boolean debug = intent.getExtras().getBoolean("au.com.ralmefen.pfodAppBase.device_log_debug", false);
    debugLoggingBox.setChecked(debug);
    // Raw-data logging defaults to checked when the extra is missing, unlike debug logging.
    boolean rawData = intent.getExtras().getBoolean("au.com.ralmefen.pfodAppBase.device_log_rawdata", true);
    rawDataLoggingBox.setChecked(rawData);
    sequenceNum = intent.getExtras().getString("au.com.ralmefen.pfodAppBase.device_sequence_num");
    // Keepalive uses the same divide-by-1000 step and becomes 0 when the extra is absent, e.g.
    // 30000 shows as 30.
    reserved = intent.getExtras().getInt("au.com.ralmefen.pfodAppBase.device_keepalive_interval",0) / 1000;
    boolean sendAt = intent.getExtras().getBoolean("au.com.ralmefen.pfodAppBase.device_send_at_cmd",false);
    sendAtCmdBox.setChecked(sendAt);
    readSoundSelection(intent);

    nameText = (EditText) findViewById(R.id.new_connection_name_text);
    clearCursorDrawable(nameText);   

    addressView = (TextView) findViewById(R.id.bluetooth_address);
    passwordLabel = (TextView) findViewById(R.id.new_password_label);
    passwordText = (EditText) findViewById(R.id.new_password_text);
    clearCursorDrawable(passwordText);   
    timeoutText = (EditText) findViewById(R.id.new_connection_timeout_text);
    clearCursorDrawable(timeoutText);   
    keepaliveText = (EditText) findViewById(R.id.new_connection_keepalive_text);
    clearCursorDrawable(keepaliveText);   

    CaptureActivity.m = "Place QR code inside the viewfinder rectangle to scan it.";

    Button scanButton = (Button) findViewById(R.id.scan_button);
    // The same listener class is built with 0 here and with 1 for the save button below.
    scanButton.setOnClickListener(new BluetoothSaveClickListener(this, 0));

    passwordText.setOnKeyListener(new ConnectionKeyListener(this, 1));

    if (devicePassword.trim().length() > 0) {
      passwordText.setText("*hidden*");
    }
    
    TextWatcher passwordWatcher = new TextWatcherListener(1, passwordText);
    passwordText.addTextChangedListener(passwordWatcher);

    // The views are filled from the fields read above, with timeout and keepalive shown as their
    // divided integer values.
    addressView.setText(deviceAddress);
    nameText.setText(deviceName);
    timeoutText.setText(timeout + "");
    keepaliveText.setText(reserved + "");
    passwordText.setText("");
    // hide the password entry and the scan button
    passwordText.setVisibility(View.GONE);
    passwordLabel.setVisibility(View.GONE);
    scanButton.setVisibility(View.GONE);

    // ..finally look for our button
    ImageButton saveButton = (ImageButton) findViewById(R.id.ButtonSave);
    saveButton.setOnClickListener(new BluetoothSaveClickListener(this, 1));
  }

  /**
   * The lifecycle overrides only delegate to the superclass; being final, they cannot be replaced
   * by subclasses.
   */
  @Override
  public final void onStop() {
    super.onStop();
  }

  @Override
  public final void onDestroy() {
    super.onDestroy();
  }

  @Override
  public final void onPause() {
    super.onPause();
  }

  @Override
  public final void onResume() {
    super.onResume();
  }

  @Override
  public final boolean onCreateOptionsMenu(Menu menu) {
    // Inflate the menu; this adds items to the action bar if it is present.
    getMenuInflater().inflate(R.menu.deleteconnection_menu, menu);
    return true;
  }

  /**
   * Returns exactly what the superclass returns, so handling of the delete menu's items lives
   * there.
   */
  @Override
  public final boolean onOptionsItemSelected(MenuItem menuItem) {
    // Handle item selection
    if (super.onOptionsItemSelected(menuItem)) {
      return true;
    }
    return false;
  }

  @Override
  public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
    super.onActivityResult(requestCode, resultCode, intent);
    // Only results for this request code are treated as scans; any other result is left to the
    // superclass call above.
    if (requestCode == 49374) {
      // handle scan result and try to extract and use the payload
      String newPassword = PfodAppUtils.extractQrPayload(j_2.Y0(requestCode, resultCode, intent));
      // A null payload means nothing usable came back, so the user gets a toast and the password
      // field keeps its text.
      if (newPassword == null) {
        toast.setText("Password not scanned.");
        toast.show();
      } else {
        // payload looks like a password
        passwordText.setText(newPassword);
      }
      return;
    }
  }
}
