/*
 * Shows the saved device connections for editing and lets the user add Bluetooth, BLE, WiFi or SMS
 * connections by starting editor and device-list activities for a result. checkSession builds the
 * screen: it fills the message strings, loads the list from the connections database, and shows
 * each add button only where the device and the state service support it. onActivityResult stores
 * each child result in shared volatile fields; handleActivityResult consumes them at once when the
 * activity is running, or later when checkSession runs again after a pause. Results either open an
 * existing row for editing, insert a new row under a unique name, update a row, or delete one.
 */
package au.com.ralmefen.pfodAppBase;

import app.fragment.FragmentUtils;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.telephony.SmsManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import au.com.ralmefen.pfodAppBase.ActivitySupport.pfodAppStateService;
import au.com.ralmefen.pfodAppDemo.R;

import app.connection.BaseActivity;
import app.connection.ConnectionBaseActivity;
import app.connection.ConnectionButtonListener;
import app.connection.ConnectionLongClickListener;
import app.connection.MenuAdapter;
import app.connection.PairedDevice;
import app.connection.PfodAppUtils;

import app.handlers.ItemClickDispatcher;

import app.connection2.ConnectionData;
import app.connection2.ConnectionsDb;
import app.connection2.DeviceConnection;

import java.util.ArrayList;

import app.snackbar.AppSnackbar;

import app.permission.PermissionHelper;

public class EditConnectionViewActivity extends ConnectionBaseActivity {

  public final ConnectionLongClickListener longClickListener = new ConnectionLongClickListener(this);
  public final ItemClickDispatcher itemClickListener = new ItemClickDispatcher(this, 3);
  /**
   * Empty until checkSession loads the string resources; used as the prefix of the error shown
   * when a new connection's address is already saved.
   */
  public String noSavedMessage = "";
  public String notFoundMessage = "";
  /**
   * Substituted for a connection name that is empty after trimming, in both the insert and update
   * paths.
   */
  public String noGivenNameMessage = "";
  public String nameInUseMessage = "";
  /**
   * Set true in onCreate, onStart and onPause, and false only at the end of checkSession. While
   * true, onActivityResult only stores the result and leaves handling to the next checkSession.
   */
  public boolean paused = true;

  /**
   * Result saved by onActivityResult(), handled once the activity is no longer paused.
   */
  public volatile int requestCode = 0;
  public volatile int resultCode = 0;
  public volatile Intent resultData = null;
  /**
   * Set by onActivityResult and cleared by handleActivityResult before it processes anything, so
   * each stored result is handled at most once.
   */
  public volatile boolean hasResult = false;

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    paused = true;
  }


  @Override
  public final void onPause() {
    super.onPause();
    paused = true;
  }

  @Override
  public final void onStart() {
    super.onStart();
    paused = true;
  }



  @Override
  public final synchronized void checkSession() {
    super.checkSession();
    if (finishRequested) { // need to exit now
      return;
    }
    pfodAppStateService stateService = service;
    DeviceConnection connection = getSession();
    // With no session, or one whose service is busy, the activity leaves through quit2 instead of
    // drawing a list it cannot load.
    if ((connection == null) || (connection.isServiceBusy())) {
      quit2();
      return;
    }
    boolean has_bluetooth = (BluetoothAdapter.getDefaultAdapter() != null);
    boolean has_sms = false;
    // The SMS add button needs both the state service's keepAlive flag and an available
    // SmsManager.
    if (stateService.keepAlive && (SmsManager.getDefault() != null)) {
      has_sms = true;
    }
    setLayout(R.layout.edit_connections_list);
    toolbar.setSubtitle(R.string.editPfodDevices);
    notFoundMessage = getString(R.string.new_connection_activity_not_found);
    noSavedMessage = getString(R.string.new_connection_activity_no_saved);
    noGivenNameMessage = getString(R.string.new_connection_activity_no_given_name);
    nameInUseMessage = getString(R.string.new_connection_activity_name_already_in_use);

    // The adapter is set first so that the item click and long click listeners attach to a list
    // that is already filled.
    loadConnections(); // inits listView arrayList and fills connections
    listView.setOnItemClickListener(itemClickListener);
    listView.setOnItemLongClickListener(longClickListener);
    ImageButton add_button = (ImageButton) findViewById(R.id.ButtonBluetoothAdd);

    if (!has_bluetooth) {
      add_button.setVisibility(View.GONE);
    } else {
      add_button.setOnClickListener(new ConnectionButtonListener(this, 1));
    }
    ImageButton add_ble_button = (ImageButton) findViewById(R.id.ButtonBLEAdd);
    // The BLE add button depends only on the service's useHelper flag, not on whether a Bluetooth
    // adapter exists.
    if (stateService.useHelper) {
      add_ble_button.setOnClickListener(new ConnectionButtonListener(this, 2));
    } else {
      add_ble_button.setVisibility(View.GONE);
    }
    ImageButton add_wifi_button = (ImageButton) findViewById(R.id.ButtonWifiAdd);
    add_wifi_button.setOnClickListener(new ConnectionButtonListener(this, 3));
    ImageButton add_sms_button = (ImageButton) findViewById(R.id.ButtonSMSAdd);
    if (!has_sms) {
      add_sms_button.setVisibility(View.GONE);
    } else {
      add_sms_button.setOnClickListener(new ConnectionButtonListener(this, 4));

    }
    Button done_button = (Button) findViewById(R.id.ButtonDone);
    // The Done button is hidden but still gets a listener; the options menu item done_menu gives
    // the same exit through onBackPressed.
    done_button.setVisibility(View.GONE);
    done_button.setOnClickListener(new ConnectionButtonListener(this, 5));
    // in case we are restarting after a pause during onActivityResult()
    handleActivityResult();
    // Cleared only after the pending result is handled, so a later onActivityResult is processed
    // immediately rather than stored.
    paused = false;
  }

  /**
   * Stops at the first permission that is not granted. Because getRequiredPermissions always
   * returns at least the two location permissions, the result depends on at least those two.
   */
  public final boolean hasAllPermissions() {
    String[] required_permission = getRequiredPermissions();
    for (int i = 0; i < required_permission.length; i++) {
      if (PermissionHelper.checkPermission(this, required_permission[i]) != PackageManager.PERMISSION_GRANTED) {
        return false;
      }
    }
    return true;
  }

  /**
   * The list grows with device features. A BLE-capable device on Android S or later needs five
   * permissions, an older BLE-capable device needs three, and a device without BLE needs only the
   * two location permissions.
   */
  public final String[] getRequiredPermissions() {
    String[] required_permission;
    if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
        required_permission = new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.BLUETOOTH_ADMIN,
                Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT};
      } else {
        required_permission = new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.BLUETOOTH_ADMIN};
      }
    } else { // no BLE so no need for bluetooth scan and or connect permission
      required_permission = new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
              Manifest.permission.ACCESS_COARSE_LOCATION};
    }
    return required_permission;
  }


  /**
   * Deletes the row whose address the intent carries. If no row has that address, nothing is
   * changed. The database is closed in the finally block even if a clearing step throws.
   */
  public final void deleteDevice(Intent intent) {
    ConnectionsDb db = null;
    DeviceConnection connection = getSession();
    if (connection == null) {
      quit2();
      return;
    }
    String address = intent.getStringExtra("au.com.ralmefen.pfodAppBase.device_address");
    String name = intent.getStringExtra("au.com.ralmefen.pfodAppBase.device_name");
    intent.getIntExtra("au.com.ralmefen.pfodAppBase.device_timeout", 0);
    try {
      db = connection.openDatabase();
      long rowId = db.getIdByAddress(address);
      if (rowId >= 0) {
        // The stored name replaces the intent's name, so menus, connection data and cache files
        // are cleared under the name actually saved for that row.
        name = db.getConnectionName(rowId);
        ConnectionData.deleteConnectionMenus(db, rowId);
        ConnectionData.clearConnectionData(rowId, name);
        ConnectionData.deleteCacheFiles(name);
        db.deleteConnection(address);
      }
    } finally {
      if (db != null) {
        db.close();
      }
    }
  }

  /**
   * Sets the heading from the row count (0 gives the add prompt, any other count the edit prompt),
   * reads the connection list into connections, closes the database, then puts a new adapter on
   * the list. The list shown is therefore a fresh copy after every insert, update or delete.
   */
  public final void loadConnections() {
    DeviceConnection connection = getSession();
    if (connection == null) {
      quit2();
      return;
    }
    TextView connections_text = (TextView) findViewById(R.id.connections_text);
    int count = connection.getRowCount();
    if (count == 0) {
      connections_text.setText(R.string.click_to_add_connection);
    } else {
      connections_text.setText(R.string.click_to_edit_connection);
    }
    listView.setBackgroundColor(getResources().getColor(R.color.black));
    ConnectionsDb db = connection.openDatabase();
    connections = db.getConnectionList();
    db.close();
    MenuAdapter arrayAdapter = new MenuAdapter(this, connections);
    listView.setAdapter(arrayAdapter);
  }

  /**
   * Sent as the device_checked extra when a new SMS connection editor is opened.
   */
  public static final int defaultValue = 0;

  /**
   * Refuses new connections while the service's restartMode is a final state. Otherwise it passes
   * every saved connection whose type field is "L" to the BLE device list as a PairedDevice, with
   * the name given twice. The list is started with request code 19, which handleActivityResult
   * picks up.
   */
  public final void selectKnownBleDevice() {
    DeviceConnection connection = getSession();
    if (connection == null) {
      quit2();
      return;
    }

    if (FragmentUtils.isFinalState(pfodAppStateService.restartMode)) {
      connection.showMessage("New connections cannot be added to ".concat(FragmentUtils.pfodModeName(pfodAppStateService.restartMode)), 3);
      return;
    }
    Intent serverIntent = new Intent(this, BleDeviceListActivity.class);
    ArrayList<Parcelable> paired_devices = new ArrayList<Parcelable>();
    if (getSession() == null) {
      quit2();
    } else {
      for (int i = 0; i < connections.size(); i++) {
        // Each connections entry is an Object[] whose index 1 holds the name, index 2 the address
        // and index 3 the type string.
        String type = (String) ((Object[]) connections.get(i))[3];
        if ("L".equals(type)) {
          String name = (String) ((Object[]) connections.get(i))[1];
          String address = (String) ((Object[]) connections.get(i))[2];
          long rowId = connections.getRowId(i);
          paired_devices.add(new PairedDevice(rowId, name, name, address));
        }
      }
    }
    serverIntent.putParcelableArrayListExtra("au.com.ralmefen.pfodAppBase.knownBLEdevices", paired_devices);
    startActivityForResult(serverIntent, 19);
  }

  /**
   * Opens the SMS editor with blank name, address, host and password, a 180000 ms timeout and type
   * "S". It uses request code 13, so a confirmed result is inserted as a new row. It stops early
   * if there is no session, no SmsManager, or the restartMode is a final state.
   */
  public final void addSmsConnection() {
    DeviceConnection connection = getSession();
    if (connection == null) {
      quit2();
      return;
    }
    if (SmsManager.getDefault() == null) {
      PfodAppUtils.showErrorToast("SMS is not available");
      return;
    }
    if (FragmentUtils.isFinalState(pfodAppStateService.restartMode)) {
      connection.showMessage("New connections cannot be added to ".concat(FragmentUtils.pfodModeName(pfodAppStateService.restartMode)), 3);
      return;
    }
    Intent serverIntent = new Intent(this, NewSMSConnectionViewActivity.class);
    serverIntent.putExtra("au.com.ralmefen.pfodAppBase.device_name", "");
    serverIntent.putExtra("au.com.ralmefen.pfodAppBase.device_address", "");
    serverIntent.putExtra("au.com.ralmefen.pfodAppBase.device_host", "");
    serverIntent.putExtra("au.com.ralmefen.pfodAppBase.device_port", 0);
    serverIntent.putExtra("au.com.ralmefen.pfodAppBase.device_type", "S");
    serverIntent.putExtra("au.com.ralmefen.pfodAppBase.device_password", "");
    serverIntent.putExtra("au.com.ralmefen.pfodAppBase.device_timeout", 180000); // 3*60*1000 ms = 3 mins
    serverIntent.putExtra("au.com.ralmefen.pfodAppBase.device_confirm_menu_selection", "Y");
    serverIntent.putExtra("au.com.ralmefen.pfodAppBase.device_sound_selection", ConnectionsDb.getNotificationSoundPath());
    serverIntent.putExtra("au.com.ralmefen.pfodAppBase.device_log_debug", false);
    serverIntent.putExtra("au.com.ralmefen.pfodAppBase.device_log_rawdata", true);
    serverIntent.putExtra("au.com.ralmefen.pfodAppBase.device_sequence_num", "0");
    serverIntent.putExtra("au.com.ralmefen.pfodAppBase.device_keepalive_interval", 0);
    serverIntent.putExtra("au.com.ralmefen.pfodAppBase.device_send_at_cmd", false);
    serverIntent.putExtra("au.com.ralmefen.pfodAppBase.device_checked", defaultValue);
    startActivityForResult(serverIntent, 13);
  }

  /**
   * Consumes the single stored result. The flag, intent and codes are copied and cleared before
   * the switch, so a call that re-enters through loadConnections or a new startActivityForResult
   * cannot process the same result twice. Request codes with no case are dropped silently.
   */
  public final void handleActivityResult() {
    DeviceConnection connection = getSession();
    if (connection == null) {
      quit2();
      return;
    }
    if (!hasResult) return;
    hasResult = false;
    Intent data = resultData;
    resultData = null;
    int c_requestCode = requestCode;
    int c_resultCode = resultCode;

    switch (c_requestCode) {
      // Request 14 returns from editing an existing row. RESULT_OK updates that row, result code
      // 12 deletes it, and any other result leaves the database untouched.
      case 14:
        if (c_resultCode == Activity.RESULT_OK) {
          String address = data.getStringExtra("au.com.ralmefen.pfodAppBase.device_address");
          String name = data.getStringExtra("au.com.ralmefen.pfodAppBase.device_name");
          String rejectedName = data.getStringExtra("au.com.ralmefen.pfodAppBase.device_orginal_name");
          String host = data.getStringExtra("au.com.ralmefen.pfodAppBase.device_host");
          int port = data.getIntExtra("au.com.ralmefen.pfodAppBase.device_port", 0);
          String type = data.getStringExtra("au.com.ralmefen.pfodAppBase.device_type");
          String password = data.getStringExtra("au.com.ralmefen.pfodAppBase.device_password");
          int timeout = data.getIntExtra("au.com.ralmefen.pfodAppBase.device_timeout", 0);
          String qOption = data.getStringExtra("au.com.ralmefen.pfodAppBase.device_confirm_menu_selection");
          String alert = data.getStringExtra("au.com.ralmefen.pfodAppBase.device_sound_selection");
          boolean logDebugData = data.getBooleanExtra("au.com.ralmefen.pfodAppBase.device_log_debug", false);
          boolean logRawData = data.getBooleanExtra("au.com.ralmefen.pfodAppBase.device_log_rawdata", true);
          String sequenceNum = data.getStringExtra("au.com.ralmefen.pfodAppBase.device_sequence_num");
          int keepAliveInterval = data.getIntExtra("au.com.ralmefen.pfodAppBase.device_keepalive_interval", 0);
          boolean sendAT = data.getBooleanExtra("au.com.ralmefen.pfodAppBase.device_send_at_cmd", false);
          long rowId = data.getLongExtra("au.com.ralmefen.pfodAppBase.device_row_id", -1);

          // In a final restartMode the user's edits to type, timeout, raw logging and name are
          // overridden. The name comes from the device_orginal_name extra, so the row keeps its
          // original name.
          if (FragmentUtils.isFinalState(pfodAppStateService.restartMode)) {
            // reset opts for final state
            type = "D";
            timeout = 15 * 1000; // 15 secs
            logRawData = true;
            name = rejectedName; // use the original name
          }

          name = name.trim();
          if (name.length() == 0) {
            name = noGivenNameMessage;
          }
          ConnectionsDb db = null;
          try {
            db = connection.openDatabase();
            // The update is skipped with an error toast when another row already has this address,
            // or failing that, when another row has this name. The list is still reloaded in both
            // cases.
            String connectionWithAddress = db.getOtherConnectionName(rowId, address);
            if (connectionWithAddress != null) {
              PfodAppUtils.showErrorToast("Address " + address + " already saved as " + connectionWithAddress);
            } else { // no connection with same address, could be a connection with same name
              if (db.isNameUsedByOther(rowId, name)) {
                PfodAppUtils.showErrorToast("Name " + name + " already saved");
              } else {
                db.updateConnection(name, address, host, port, password, type, timeout, qOption, alert, rowId, logDebugData, logRawData, sequenceNum, keepAliveInterval, sendAT);
              }
            }
            // Closed and nulled before loadConnections, which opens its own database, so the
            // finally block does not close this one a second time.
            db.close();
            db = null;
            loadConnections();
          } finally {
            if (db != null) {
              db.close();
            }
          }
        } else { // editNewDevice
          if (c_resultCode == 12) {
            deleteDevice(data);
            loadConnections();
          }
        }
        break;
      // Request 10 returns a Bluetooth device selection. A row id of 0 or more means the device is
      // already saved and is simply edited. A missing id (default -1) opens the Bluetooth editor
      // with defaults: type "B", a 10000 ms timeout and a 5000 ms keep-alive. That editor uses
      // request code 13, so saving it inserts a new row.
      case 10:
        if (c_resultCode == Activity.RESULT_OK) {
          String address = data.getStringExtra("au.com.ralmefen.pfodAppBase.device_address");
          String name = data.getStringExtra("au.com.ralmefen.pfodAppBase.device_name");
          long rowId = data.getLongExtra("au.com.ralmefen.pfodAppBase.device_row_id", -1);
          if (rowId >= 0) {
            // selection already in database just edit connection, no need to save again
            editConnection(rowId);
          } else {
            // save and edit
            Intent serverIntent = new Intent(this, NewBluetoothConnectionViewActivity.class);
            serverIntent.putExtra("au.com.ralmefen.pfodAppBase.device_name", name);
            serverIntent.putExtra("au.com.ralmefen.pfodAppBase.device_address", address);
            serverIntent.putExtra("au.com.ralmefen.pfodAppBase.device_host", "");
            serverIntent.putExtra("au.com.ralmefen.pfodAppBase.device_port", 0);
            serverIntent.putExtra("au.com.ralmefen.pfodAppBase.device_password", "");
            serverIntent.putExtra("au.com.ralmefen.pfodAppBase.device_type", "B");
            serverIntent.putExtra("au.com.ralmefen.pfodAppBase.device_timeout", 10000);
            serverIntent.putExtra("au.com.ralmefen.pfodAppBase.device_sound_selection", ConnectionsDb.getNotificationSoundPath());
            serverIntent.putExtra("au.com.ralmefen.pfodAppBase.device_log_debug", false);
            serverIntent.putExtra("au.com.ralmefen.pfodAppBase.device_log_rawdata", true);
            serverIntent.putExtra("au.com.ralmefen.pfodAppBase.device_sequence_num", "0");
            serverIntent.putExtra("au.com.ralmefen.pfodAppBase.device_keepalive_interval", 5000); // 5 seconds
            serverIntent.putExtra("au.com.ralmefen.pfodAppBase.device_send_at_cmd", true); // bluetooth  use AT commands
            startActivityForResult(serverIntent, 13); // add as new connection
          }
        }
        break;
      // Request 13 returns from a new-connection editor. RESULT_OK inserts a row, and result code
      // 12 deletes by address.
      case 13:
        if (c_resultCode == Activity.RESULT_OK) {
          String address = data.getStringExtra("au.com.ralmefen.pfodAppBase.device_address");
          String name = data.getStringExtra("au.com.ralmefen.pfodAppBase.device_name");
          String host = data.getStringExtra("au.com.ralmefen.pfodAppBase.device_host");
          int port = data.getIntExtra("au.com.ralmefen.pfodAppBase.device_port", 0);
          String password = data.getStringExtra("au.com.ralmefen.pfodAppBase.device_password");
          String type = data.getStringExtra("au.com.ralmefen.pfodAppBase.device_type");
          int timeout = data.getIntExtra("au.com.ralmefen.pfodAppBase.device_timeout", 0);
          String qOption = data.getStringExtra("au.com.ralmefen.pfodAppBase.device_confirm_menu_selection");
          String alert = data.getStringExtra("au.com.ralmefen.pfodAppBase.device_sound_selection");
          boolean logDebugData = data.getBooleanExtra("au.com.ralmefen.pfodAppBase.device_log_debug", false);
          boolean logRawData = data.getBooleanExtra("au.com.ralmefen.pfodAppBase.device_log_rawdata", true);
          String sequenceNum = data.getStringExtra("au.com.ralmefen.pfodAppBase.device_sequence_num");
          int keepAliveInterval = data.getIntExtra("au.com.ralmefen.pfodAppBase.device_keepalive_interval", 0);
          boolean sendAT = data.getBooleanExtra("au.com.ralmefen.pfodAppBase.device_send_at_cmd", false);
          Cursor result = null;
          ConnectionsDb db = null;
          boolean nameUsedByOther = false;
          try {
            db = connection.openDatabase();
            long rowId = db.getIdByAddress(address);
            // A duplicate address aborts the insert. The return still runs the finally block,
            // which closes the cursor and the database, but the list is not reloaded.
            if (rowId >= 0) { // address already used
              result = db.getConnectionByAddress(address);
              String connectionWithAddress = result.getString(result.getColumnIndex("connection"));
              PfodAppUtils.showErrorToast(noSavedMessage + connectionWithAddress);
              return;
            }
            // no connection with same address, could be a connection with same name
            name = name.trim();
            if (name.length() == 0) {
              name = noGivenNameMessage;
            }
            // now check if name is already used:
            nameUsedByOther = db.hasConnectionNamed(name);
            if (nameUsedByOther) {
              // The suffix is the current connection count. For example, "Pump" with 4 saved
              // connections becomes "Pump_4". If that name is taken too, the suffix goes up by one.
              String baseName = name;
              // Starting at the row count rather than 1 usually lands on a free name at the first
              // try.
              int suffix = db.getConnectionCount();
              do {
                name = baseName + "_" + suffix++; // add number to make unique name
              } while (db.hasConnectionNamed(name));
            }
            db.insertConnection(name, address, host, port, password, type, timeout, qOption, alert, logDebugData, logRawData, sequenceNum, keepAliveInterval, sendAT);
          } finally {
            if (result != null) {
              result.close();
            }
            if (db != null) {
              db.close();
            }
          }
          loadConnections();
          // The toast comes after the reload and reports the final suffixed name, so the user sees
          // which name was actually saved.
          if (nameUsedByOther) {
            PfodAppUtils.showErrorToast(nameInUseMessage + name);
          }
        } else if (c_resultCode == 12) {
          deleteDevice(data);
        }
        break;
      // Request 19 returns a BLE selection and mirrors request 10. A saved row is edited;
      // otherwise the BLE editor opens with type "L" and the same timeout and keep-alive defaults,
      // again under request code 13.
      case 19:
        if (c_resultCode == Activity.RESULT_OK) {
          String address = data.getStringExtra("au.com.ralmefen.pfodAppBase.device_address");
          String name = data.getStringExtra("au.com.ralmefen.pfodAppBase.device_name");
          long rowId = data.getLongExtra("au.com.ralmefen.pfodAppBase.device_row_id", -1);
          if (rowId >= 0) {
            // selection already in database just edit connection, no need to save again
            editConnection(rowId);
          } else {
            // save and edit
            Intent serverIntent = new Intent(this, NewBLEconnectionViewActivity.class);
            serverIntent.putExtra("au.com.ralmefen.pfodAppBase.device_name", name);
            serverIntent.putExtra("au.com.ralmefen.pfodAppBase.device_address", address);
            serverIntent.putExtra("au.com.ralmefen.pfodAppBase.device_host", "");
            serverIntent.putExtra("au.com.ralmefen.pfodAppBase.device_port", 0);
            serverIntent.putExtra("au.com.ralmefen.pfodAppBase.device_password", "");
            serverIntent.putExtra("au.com.ralmefen.pfodAppBase.device_type", "L");
            serverIntent.putExtra("au.com.ralmefen.pfodAppBase.device_timeout", 10000);
            serverIntent.putExtra("au.com.ralmefen.pfodAppBase.device_sound_selection", ConnectionsDb.getNotificationSoundPath());
            serverIntent.putExtra("au.com.ralmefen.pfodAppBase.device_log_debug", false);
            serverIntent.putExtra("au.com.ralmefen.pfodAppBase.device_log_rawdata", true);
            serverIntent.putExtra("au.com.ralmefen.pfodAppBase.device_sequence_num", "0");
            serverIntent.putExtra("au.com.ralmefen.pfodAppBase.device_keepalive_interval", 5000);
            serverIntent.putExtra("au.com.ralmefen.pfodAppBase.device_send_at_cmd", true); // ble uses AT commands
            startActivityForResult(serverIntent, 13); // add as new connection
          }
        }
        break;
    }
  }

  /**
   * Loads the row by id and picks the editor from its type: "W" or "M" opens the WiFi editor, "S"
   * the SMS editor, "L" the BLE editor, and any other type the Bluetooth editor.
   * DeviceConnection.putDeviceExtras copies the row into the intent, and request code 14 routes
   * the result to the update or delete branch.
   */
  public final void editConnection(long rowId) {
    Cursor result = null;
    ConnectionsDb db = null;
    DeviceConnection connection = getSession();
    if (connection == null) {
      quit2();
      return;
    }

    try {
      db = connection.openDatabase();
      result = db.getConnectionById(rowId);
      String addr = result.getString(result.getColumnIndex("address"));
      addr = addr.trim();
      // A row whose address is blank after trimming is reported as not found instead of being
      // opened.
      if (addr.length() == 0) {
        PfodAppUtils.showErrorToast("ERROR: " + notFoundMessage);
      } else {
        String type = result.getString(result.getColumnIndex("type"));
        Intent serverIntent;
        if ("W".equals(type) ||
                "M".equals(type)) {
          serverIntent = new Intent(this, NewWifiConnectionViewActivity.class);
        } else  if ("S".equals(type)) {
          serverIntent = new Intent(this, NewSMSConnectionViewActivity.class);
        } else  if ("L".equals(type)) {
          serverIntent = new Intent(this, NewBLEconnectionViewActivity.class);
        } else {
          serverIntent = new Intent(this, NewBluetoothConnectionViewActivity.class);
        }
        DeviceConnection.putDeviceExtras(result, serverIntent);

        startActivityForResult(serverIntent, 14);  // view and edit connection info
      }
    } finally {
      if (result != null) {
        result.close();
      }
      if (db != null) {
        db.close();
      }
    }
  }

  @Override
  public final void onActivityResult(int requestCode, int resultCode, Intent data) {
    this.requestCode = requestCode;
    this.resultCode = resultCode;
    resultData = data;
    hasResult = true;
    if (!paused) {
      handleActivityResult();
    }
  }


  /**
   * Returns true only when the array is non-empty and every entry equals PERMISSION_GRANTED. An
   * empty array counts as not granted.
   */
  public static boolean allZero(int[] grantResults) {
    if (grantResults.length < 1) {
      return false;
    }
    for (int i : grantResults) {
      if (i != PackageManager.PERMISSION_GRANTED) {
        return false;
      }
    }
    return true;
  }
  
  @Override
  public final void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
    TextView connections_text = (TextView) findViewById(R.id.connections_text);
    switch (requestCode) {
      case 0: {
        if (allZero(grantResults)) {
          // The request may not have covered every permission, so the full list from
          // getRequiredPermissions is checked again before the BLE list is opened.
          if (!hasAllPermissions()) {
              AppSnackbar.make(connections_text, R.string.location_permission_denied, 0).show();
          } else {
            selectKnownBleDevice();
          }
        } else {
          AppSnackbar.make(connections_text, R.string.location_permission_denied, 0).show();
        }
        return;
      }
      case 1: {
        if (allZero(grantResults)) {
          addSmsConnection();
        } else {
          AppSnackbar.make(connections_text, R.string.sms_permission_denied, 0).show();
        }
        return;
      }
      case 2: {
        if (allZero(grantResults)) {
          if (!hasAllPermissions()) {
            AppSnackbar.make(connections_text,R.string.bluetooth_scan_connect_permission_denied , 0).show();
          } else {
            selectKnownBleDevice();
          }
        } else {
          AppSnackbar.make(connections_text,R.string.bluetooth_scan_connect_permission_denied, 0).show();
        }
      }
    }

  }

  /**
   * Create the options menu on the first instantiation. Set to default menu
   * @param menu The options menu in which you place your items.
   * @return true for the menu to be displayed;
   */
  @Override
  public final boolean onCreateOptionsMenu(Menu menu) {
    MenuInflater inflater = getMenuInflater();
    inflater.inflate(R.menu.edit_connection_list_menu, menu);
    return true;
  }

  /**
   * The About item opens AboutViewActivity and done_menu acts as Back. Any other item returns
   * false, so other handlers can still process it.
   */
  @Override
  public final boolean onOptionsItemSelected(MenuItem item) {
    // With no session the item is treated as handled after quit2.
    DeviceConnection connection = getSession();
    if (connection == null) {
      quit2();
      return true;
    }
    if (item.getItemId() == R.id.about) {
      Intent aboutIntent = new Intent(this, AboutViewActivity.class);
      startActivity(aboutIntent);
      return true;
    }
    if (item.getItemId() == R.id.done_menu) {
      onBackPressed();
      return true;
    }
    return false;
  }

}
