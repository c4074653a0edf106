package au.com.ralmefen.pfodAppBase;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import au.com.ralmefen.pfodAppDemo.R;

import app.connection.PairedDevice;

import app.handlers.ItemClickDispatcher;

import java.util.ArrayList;

/**
 * Lists the paired devices passed in the starting Intent.
 */
@SuppressLint("Registered")
public class DeviceListActivity extends Activity {

  /**
   * Held only to cancel discovery; cleared after cancelling so back and destroy do not both
   * cancel.
   */
  public BluetoothAdapter bluetoothAdapter;

  /**
   * Paired devices shown in the list
   */
  public ArrayAdapter deviceAdapter;
  public final ItemClickDispatcher itemClickListener = new ItemClickDispatcher(this, 2);

  /**
   * Cancels discovery and finishes with RESULT_CANCELED
   */
  @Override
  public final void onBackPressed() {
    setResult(RESULT_CANCELED);
    if (bluetoothAdapter != null) {
      bluetoothAdapter.cancelDiscovery();
      bluetoothAdapter = null;
    }
    finish();
  }

  /**
   * Called when the activity is first created.
   */
  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.device_list);

    // App name
    String app_label = getResources().getText(R.string.app_display_name).toString();

    // Set result CANCELED in case the user backs out
    setResult(RESULT_CANCELED);


    // Holds the paired devices from the starting Intent, or one NO_DEVICE entry when there are
    // none.
    deviceAdapter = new ArrayAdapter<>(this, R.layout.device_name);

    // Find and set up the ListView for paired devices
    ListView pairedListView = (ListView) findViewById(R.id.paired_devices);
    pairedListView.setAdapter(deviceAdapter);
    pairedListView.setOnItemClickListener(itemClickListener);

    // Android returns null here when the device has no Bluetooth, which the null checks in
    // onBackPressed and onDestroy allow for.
    bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

    Intent intent = getIntent();

    Bundle extras = intent.getExtras();
    // The starting Intent must carry the paired-device list under this key.
    ArrayList<PairedDevice> devices = extras.getParcelableArrayList("au.com.ralmefen.pfodAppBase.pairedDevices");
    // An empty list shows a single NO_DEVICE entry instead, so the list is never blank.
    if (devices.size() > 0) {
      deviceAdapter.addAll(devices);
    } else {
      // no paired devices
      String name = getResources().getText(R.string.none_paired).toString();
      deviceAdapter.add(PairedDevice.NO_DEVICE);
    }
  }

  /**
   * Make sure we have stopped discovery on quit
   */
  @Override
  public final void onDestroy() {
    if (bluetoothAdapter != null) {
      bluetoothAdapter.cancelDiscovery();
      bluetoothAdapter = null;
    }
    super.onDestroy();
  }

}
