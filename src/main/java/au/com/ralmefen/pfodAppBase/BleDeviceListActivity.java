package au.com.ralmefen.pfodAppBase;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import au.com.ralmefen.pfodAppDemo.R;

import app.connection.BaseActivity;
import app.connection.PairedDevice;

import java.util.ArrayList;

/**
 * The BLE device picker. Lists the known BLE devices passed in the starting Intent and the devices
 * a BLE scan finds; a tap returns the device's address, name and row id (-1 for one not saved), as
 * DeviceListActivity does. With wantedBLEDeviceOnly the one known device is wanted: it is returned
 * as soon as the scan sees it. Back cancels.
 */
public class BleDeviceListActivity extends BaseActivity {

  public ArrayAdapter<PairedDevice> deviceAdapter;
  public ArrayList<PairedDevice> knownDevices;
  public boolean wantedOnly;
  public BluetoothLeScanner scanner;

  public final ScanCallback scanCallback = new ScanCallback() {
    @Override
    public void onScanResult(int callbackType, ScanResult result) {
      onDeviceFound(result.getDevice());
    }
  };

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.device_list);
    setResult(RESULT_CANCELED);
    deviceAdapter = new ArrayAdapter<>(this, R.layout.device_name);
    ListView listView = (ListView) findViewById(R.id.paired_devices);
    listView.setAdapter(deviceAdapter);
    listView.setOnItemClickListener((parent, view, position, id) -> pick(deviceAdapter.getItem(position)));

    Bundle extras = getIntent().getExtras();
    knownDevices = extras.getParcelableArrayList("au.com.ralmefen.pfodAppBase.knownBLEdevices");
    wantedOnly = extras.getBoolean("au.com.ralmefen.pfodAppBase.wantedBLEDeviceOnly", false);
    deviceAdapter.addAll(knownDevices);

    BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    scanner = adapter == null ? null : adapter.getBluetoothLeScanner();
    try {
      if (scanner != null) {
        scanner.startScan(scanCallback);
      }
    } catch (SecurityException e) {
      // no scan permission: only the known devices are listed
      scanner = null;
    }
  }

  /**
   * A known device found is picked at once when it is the wanted one; an unknown one is added to
   * the list, unless only the known device is wanted.
   */
  public final void onDeviceFound(BluetoothDevice device) {
    String address = device.getAddress();
    for (PairedDevice known : knownDevices) {
      if (address.equals(known.address)) {
        if (wantedOnly) {
          pick(known);
        }
        return;
      }
    }
    if (wantedOnly) {
      return;
    }
    for (int i = 0; i < deviceAdapter.getCount(); i++) {
      if (address.equals(deviceAdapter.getItem(i).address)) {
        return;
      }
    }
    String name = null;
    try {
      name = device.getName();
    } catch (SecurityException e) {
      // no connect permission: the name is not known
    }
    deviceAdapter.add(new PairedDevice(-1L, name, "", address));
  }

  public final void pick(PairedDevice device) {
    if (isFinishing()) {
      return;
    }
    Intent intent = new Intent();
    intent.putExtra("au.com.ralmefen.pfodAppBase.device_address", device.address);
    intent.putExtra("au.com.ralmefen.pfodAppBase.device_name", device.name);
    intent.putExtra("au.com.ralmefen.pfodAppBase.device_row_id", device.id);
    setResult(RESULT_OK, intent);
    finish();
  }

  @Override
  public final void onDestroy() {
    try {
      if (scanner != null) {
        scanner.stopScan(scanCallback);
      }
    } catch (SecurityException e) {
      // the scan ends with the app
    }
    scanner = null;
    super.onDestroy();
  }
}
