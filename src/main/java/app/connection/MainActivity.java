/*
 * Abstract host screen that keeps a bound state service and its device connection, and drives
 * connecting, reconnecting and quitting from the Android lifecycle. onStart starts the service,
 * and onResume either binds it or, once bound, runs setupConnection. setupConnection builds the
 * views and then lets checkBluetoothAndConnect pick one path: launch a pending screen, restart
 * after running, handle a saved activity result, or connect to the saved device. Results from
 * child screens are stored by onActivityResult and handled by handleActivityResult, which turns
 * them into commands sent over the connection, a reconnect, a restart or a quit. Most methods that
 * use the connection first read service and its connection and call finishActivity when either is
 * null, which finishes the screen, stops the service and unbinds. Shared connection flags are read
 * and written under DeviceConnection.stateLock, and main-thread work is posted through
 * DeferredAction and ItemClickListener.
 */
package app.connection;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import au.com.ralmefen.pfodAppBase.AboutViewActivity;
import au.com.ralmefen.pfodAppBase.BleDeviceListActivity;
import au.com.ralmefen.pfodAppBase.ActivitySupport.pfodAppStateService;
import au.com.ralmefen.pfodAppBase.DebugViewActivity;
import au.com.ralmefen.pfodAppBase.RawDataViewActivity;
import au.com.ralmefen.pfodAppDemo.R;

import app.base.AppDialogs;
import app.base.HostActivity;
import app.connection2.CommandSource;
import app.connection2.ConnectionData;
import app.connection2.ConnectionState;
import app.connection2.ConnectionsDb;
import app.connection2.DeviceConnection;
import app.connection2.PfodCommand;
import app.connection2.RawDataWriter;
import app.drawing.RectDwgItem;
import app.fragment.FragmentUtils;
import app.ui.ImageUtils;

import t2.LicenseChecker;

import java.util.ArrayList;

/**
 * Implements ActivityView so the connection can push title, subtitle, progress and state refreshes
 * back to this screen.
 */
public abstract class MainActivity extends HostActivity
    implements ActivityView {

    /**
     * Set in onCreate to the most recently created screen; selectBleDevice uses it as the Intent
     * context and setupConnection passes it to resetRestartMode.
     */
    public static MainActivity instance = null;

    // true until checkBluetoothAndConnect() has run after (re)starting;
    // activity results arriving meanwhile are kept and handled later
    public boolean resumed = false;
    /**
     * The field is volatile, and each method reads it once into a local so that its null check and
     * its later uses see the same service.
     */
    public volatile pfodAppStateService service;
    /**
     * onResume uses this to choose between binding and going straight to setupConnection; onStop
     * and finishActivity force it true before unbinding and leave it false.
     */
    public volatile boolean serviceBound = false;
    /**
     * Created in onCreate; onStart and bindAndStart start the service with it. onResume binds with
     * flags 0, which does not create the service, so the bind relies on this start having run.
     */
    public Intent serviceIntent;

    /**
     * The same object is passed to every bindService and unbindService call here, because Android
     * matches an unbind to the connection object used for the bind.
     */
    public ServiceConnectionHandler serviceConnection;

    /**
     * Set to true by finishActivity before finish() is called.
     */
    public boolean finishing = false;

    /**
     * Set while a screen started from here is open; DeferredAction(0) then starts no other.
     */
    public boolean activeActivity = false;

    public String base64PublicKey;

    /**
     * Loaded from resources in setupConnection and shown after "ERROR: " in a toast when a chosen
     * device has a blank address.
     */
    public String newConnectionError;

    // placeholder: replace with the app's own salt
    public static final byte[] keyBytes = new byte[]{
            0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0,
            0, 0, 0, 0,
            0, 0, 0, 0
    };


    /**
     * Applied as the toolbar title in setupViews when not null; the device name then replaces it
     * whenever a connection exists.
     */
    public static String defaultTitle = "";

    /**
     * Null until setupViews finds R.id.toolbar; while it is null, setTitle and setSubtitle do
     * nothing.
     */
    public Toolbar toolbar;

    // result fields used to post results between handleActivityResult() calls when paused and then resumed
    public volatile Intent resultIntent;
    /**
     * onActivityResult sets this last. handleActivityResult clears it before acting on the result.
     * checkBluetoothAndConnect checks it to choose result handling over a fresh connect.
     */
    public volatile boolean hasResult = false;
    /**
     * onPause cancels either open dialog, and quit2 dismisses both, catching errors from a dialog
     * that is already gone.
     */
    public AlertDialog alertDialog;
    public AlertDialog progressDialog;
    /**
     * Recreated with this screen as owner on every setupConnection call.
     */
    public AppDialogs appDialogs;
    /**
     * stopChecking tears the checker down and sets this to null, so a second call does nothing.
     */
    public LicenseChecker licenseChecker;
    /**
     * 3 once the licence check has allowed this app; the retry then allows at once.
     */
    public volatile int licenseState = 0;
    public final LicenceResultCallback licenseCallback = new LicenceResultCallback(this);
    /**
     * requestCode and resultCode copy the last onActivityResult arguments; handleActivityResult
     * reads them into locals before acting.
     */
    public volatile int requestCode;
    public volatile int resultCode;

    public int menuMode;

    /**
     * Saved in onCreateOptionsMenu so showProgress can find the progress item; it is null before
     * the menu is first created.
     */
    public Menu optionsMenu;

    /**
     * Both are rebuilt in setupViews from string resources. versionPrefix joins app_version1 and
     * code_version, and versionText is built by FragmentUtils.buildPair from versionPrefix, a
     * space and app_version2.
     */
    public static String versionText;
    public static String versionPrefix;

    public String statusText;
    /**
     * Set as the toolbar logo in setupViews when it is non-null.
     */
    public static Drawable logoDrawable;

    /**
     * errorPrefix and errorSuffix are loaded from resources in setupConnection. They wrap the
     * device title in the toast shown when connect() throws.
     */
    public String errorPrefix;
    public String errorSuffix;
    public int pendingRequest = 0;

    // ************** Android Methods **********

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the display metrics once and stores screen-derived sizes in static fields of
        // RectDwgItem and PfodAppUtils, so those fields hold the values of the most recently
        // created screen.
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        RectDwgItem.paddingX = metrics.xdpi;
        RectDwgItem.paddingY = metrics.ydpi;
        // This is the width minus 20 dp in pixels: width 1080 at density 3 gives 1080 - 60 = 1020.
        RectDwgItem.defaultValue = (metrics.widthPixels - (int)(20 * metrics.density)) ;
        // This is the height minus 140 dp in pixels: height 1920 at density 3 gives 1920 - 420 =
        // 1500.
        RectDwgItem.maxValue = (metrics.heightPixels - (int)(140 * metrics.density)) ;
        // At 320 dpi this gives 9 * 320 / 50.8, about 56.7, and scaleY does the same with ydpi.
        RectDwgItem.scaleX = (float)(9 * RectDwgItem.paddingX/50.8);
        RectDwgItem.scaleY = (float)(9 * RectDwgItem.paddingY/50.8);
        PfodAppUtils.displayMetrics = metrics;
        instance = this;
        serviceIntent = new Intent(MainActivity.this, pfodAppStateService.class);
        // resumed is set in onCreate, onStart and onPause, and it is cleared only at the end of
        // checkBluetoothAndConnect, so results arriving in between are queued.
        resumed = true;
    }

    @Override
    public final void onStart() {
        super.onStart();
        // A started service keeps running after unbinding, so the unbind in onStop does not end
        // it; finishActivity stops it with stopSelf.
        startService(serviceIntent);
        resumed = true;
    }

    @Override
    public final void onStop() {
        pfodAppStateService stateService = service;
        DeviceConnection conn = getConnectionManager();
        // With no service or connection the screen is finished, but the method carries on, so
        // stopChecking and the unbind run either way.
        if (stateService == null || conn == null) {
            finishActivity();
        }
        stopChecking();
        serviceBound = true; // always attempt the unbind
        if (serviceBound ) {
            // unbindService throws IllegalArgumentException when nothing is bound; the catch
            // absorbs that case for the forced attempt.
            try {
                unbindService(serviceConnection);
            } catch (Throwable e) {
                // not bound
            }
            serviceBound = false;
        }
        super.onStop();
    }

    /**
     * Stops a running licence check: unbinds the checker from the licensing service and ends its
     * thread.
     */
    public final void stopChecking() {
        // Read into a local so that the null check and the teardown act on one checker even if the
        // field changes.
        LicenseChecker checker = licenseChecker;
        if (checker != null) {
            // Locks on the checker itself while changing it. The unbind and the field clear happen
            // only when checker.a is set, while the looper quit always runs.
            synchronized (checker) {
                if (checker.a != null) {
                    try {
                        checker.c.unbindService(checker);
                    } catch (IllegalArgumentException e) {
                        Log.e("LicenseChecker", "Unable to unbind from licensing service (already unbound)");
                    }
                    checker.a = null;
                }
                checker.e.getLooper().quit();
            }
            // Clearing the field makes later calls return at once.
            licenseChecker = null;
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }

    @Override
    public final synchronized void onResume() {
        super.onResume();
        // When unbound, only the bind is requested. When bound, the service and connection are
        // checked and the screen is rebuilt by setupConnection. The method is synchronized with
        // onPause and setupConnection on this screen's monitor.
        if (!serviceBound) {
            Intent intent = new Intent(MainActivity.this, pfodAppStateService.class);
            bindService(intent, serviceConnection, 0);
        } else {
            pfodAppStateService stateService = service;
            DeviceConnection connectionManager = getConnectionManager();
            if (stateService == null || connectionManager == null) {
                finishActivity();
                return;
            }
            setupConnection();
        }
    }

    @Override
    public final synchronized void onPause() {
        // Setting resumed here makes any activity result delivered while paused wait for
        // checkBluetoothAndConnect.
        resumed = true;
        // Pausing with either dialog open cancels both, deletes the current connection entry and
        // quits; with no dialog open, only the superclass pause runs.
        if (progressDialog != null || alertDialog != null) {
            // cancel open dialogs
            if (progressDialog != null) {
                progressDialog.cancel();
            }
            if (alertDialog != null) {
                alertDialog.cancel();
            }
            deleteConnection(); // remove entry being created
            quit2();
        }
        super.onPause();
    }

    @Override
    public final void onOptionsMenuClosed(Menu menu) {
    }

    @Override
    public final void onActivityResult(int requestCodeIn, int resultCodeIn, Intent intent) {
        // All four fields are volatile and hasResult is written last, so a thread that sees
        // hasResult true also sees the matching codes and intent.
        requestCode = requestCodeIn;
        resultCode = resultCodeIn;
        resultIntent = intent;
        hasResult = true;
        // save the result info but wait until onResume to handle it
        if (resumed) {
            // we haven't been resumed yet
            return;
        }
        // Once checkBluetoothAndConnect has cleared resumed, results are handled immediately.
        handleActivityResult();
    }

    @Override
    public final void onBackPressed() {
        pfodAppStateService stateService = service;
        DeviceConnection conn = getConnectionManager();
        if (stateService == null || conn == null) {
            finishActivity();
            return;
        }
        // act like user hit back on pfod menu
        synchronized (DeviceConnection.stateLock) {
            // Back does not close the screen. It pops the previous message from the connection,
            // sends it with the BACK_PRESSED source and cancels the connect timeout, all under
            // stateLock so no other holder of that lock runs between the steps.
            String toSend = conn.popMessage();
            conn.sendCommand(toSend, CommandSource.BACK_PRESSED);
            conn.cancelConnectTimeout();
        }
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.option_menu, menu);
        this.optionsMenu = menu;
        return true;
    }

    /* Called whenever we open the options menu.
     *
     */
    @Override
    public final boolean onPrepareOptionsMenu(Menu menu) {
        pfodAppStateService stateService = service;
        DeviceConnection conn = getConnectionManager();
        if (stateService == null || conn == null) {
            finishActivity();
            return true;
        }
        // Each time the menu opens, the connection re-shows its last title, status text and
        // persistent flag.
        conn.showStatus(conn.lastTitle, conn.getStatusText(), conn.persistentFlag);
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        pfodAppStateService stateService = service;
        DeviceConnection conn = getConnectionManager();
        if (stateService == null || conn == null) {
            finishActivity();
            return true;
        }
        // Handle item selection
        if (item.getItemId() == R.id.raw_data) {
            // Launch the RawDataViewActivity to see the raw data
            Intent rawViewIntent = new Intent(MainActivity.this, RawDataViewActivity.class);
            // The raw data, debug and about screens all start with request code 5, and their
            // results come back through onActivityResult.
            startActivityForResult(rawViewIntent, 5);
            return true;
        } else if (item.getItemId() == R.id.connections_menu) {
            // running is set before disconnecting, so a later checkBluetoothAndConnect takes its
            // running branch instead of connecting.
            pfodAppStateService.running = true;
            conn.onDisconnect();
            return true;
        } else if (item.getItemId() == R.id.quit_menu) {
            // Quit runs in this order: disconnect, report result 3 to the caller, reset the
            // service state with false, then quit2 closes the session and finishes.
            conn.onDisconnect();
            setResult(3);
            conn.resetServiceState(false);
            quit2();
            return true;
        } else if (item.getItemId() == R.id.debug_data) {
            // Launch the DebugViewActivity to see debug log
            Intent debugIntent = new Intent(this, DebugViewActivity.class);
            startActivityForResult(debugIntent, 5);
            return true;
        } else if (item.getItemId() == R.id.about) {
            // Launch the AboutViewActivity to see version info
            Intent aboutIntent = new Intent(this, AboutViewActivity.class);
            startActivityForResult(aboutIntent, 5);
            return true;
        }
        return false;
    }

    /**
     * Starts BleDeviceListActivity restricted to the current BLE device.
     */
    public final void selectBleDevice() {
        // The BLE address is read from getDeviceAddress(), the same source removeBondIfNeeded()
        // matches bonded devices against.
        String address = getDeviceConfig().getDeviceAddress();
        String name = getDeviceConfig().getConnectionName();
        Intent newDeviceIntent = new Intent(instance, BleDeviceListActivity.class);
        // The list holds one PairedDevice with row id -1, the connection name in both name slots
        // and the stored address, and the wanted-only flag is set.
        ArrayList<PairedDevice> pairedDevices = new ArrayList<PairedDevice> ();
        PairedDevice pairedDevice = new PairedDevice(-1L, name, name, address);
        pairedDevices.add(pairedDevice);
        newDeviceIntent.putParcelableArrayListExtra("au.com.ralmefen.pfodAppBase.knownBLEdevices", pairedDevices);
        newDeviceIntent.putExtra("au.com.ralmefen.pfodAppBase.wantedBLEDeviceOnly", true);

        // Request code 21: handleActivityResult connects on RESULT_OK and schedules a restart on
        // RESULT_CANCELED.
        startActivityForResult(newDeviceIntent, 21);

    }

    /**
     * Stops running and resets the service, then runs DeferredAction(0) after a short delay.
     */
    public final void scheduleRestart() {
        pfodAppStateService stateService = service;
        DeviceConnection conn = getConnectionManager();
        if (stateService == null || conn == null) {
            finishActivity();
            return;
        }
        // A busy service finishes the screen instead of restarting.
        if (conn.isServiceBusy()) {
            finishActivity();
            return;
        }
        getConnectionManager();
        // Clearing running before the reset means the next checkBluetoothAndConnect will not take
        // the running branch again.
        pfodAppStateService.running = false;
        stateService.reset();
        // give time for onPause of this activity to finish
        Handler activityResultHandler = new Handler(Looper.getMainLooper());
        activityResultHandler.postDelayed(new DeferredAction(this, 0), 500);

    }

    /**
     * Removes the current connection entry, or reinitialises the database if there is none.
     */
    public final void deleteConnection() {
        pfodAppStateService stateService = service;
        DeviceConnection conn = getConnectionManager();
        if (stateService == null || conn == null) {
            finishActivity();
            return;
        }
        ConnectionsDb db = null;
        try {
            db = conn.openDatabase();
            // Entries are keyed by device address. With an address, only that row is deleted, and
            // a database error is logged rather than thrown.
            if (conn.deviceSettings.getDeviceAddress() != null) {
                // delete device record from DB
                String entryToDelete = conn.deviceSettings.getDeviceAddress();
                try {
                    db.deleteConnection(entryToDelete);
                } catch (Throwable e) {
                    // sqlite error
                    Log.e("Connections", "Error deleting Connection " + entryToDelete + " in connectionsDB" , e);
                }
            } else {
                // no target to delete, reinit db
                db.close();
                // With no address, the database is closed and reinitialised, and the finally block
                // then closes it again.
                db.initDb(true);
            }
            // connectToDevice connects automatically only at authStep 1, so resetting it lets the
            // next start use a saved entry again.
            conn.authStep = 1;
            conn.showStatus("", "", false);
            conn.closeSession();
        }finally {
            // db stays null if openDatabase throws; otherwise the finally block closes it even
            // when the status or session calls throw.
            if (db != null) {
                db.close();
            }
        }

    }

    /**
     * Decides what happens after setup, in this order: a pending activity launch, a restart or
     * disconnect after running, a saved activity result, or a fresh connect.
     */
    public final void checkBluetoothAndConnect() {
        pfodAppStateService stateService = service;
        DeviceConnection conn = getConnectionManager();
        if (stateService == null || conn == null) {
            finishActivity();
            return;
        }
        if (conn.bluetoothAdapter != null) {
            conn.bluetoothAdapter.isEnabled();
        }
        stateService.setHelperEnabled(false);
        // The helper is enabled exactly when the device reports the BLE feature.
        if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            stateService.setHelperEnabled(true);
        } else {
            stateService.setHelperEnabled(false);
        }
        // When cd is null or connected, launchPendingActivity gets the first chance. If it returns
        // true, the method returns before resumed is cleared, so the result that screen produces
        // is queued.
        ConnectionData cd = getDeviceConfig();
        // unless known to be not connected, a pending activity may be launched
        if ((cd == null || cd.getConnectionState() == ConnectionState.STATE_CONNECTED)
                && conn.launchPendingActivity(null)) {
            return; // wait for result
        }

        if (!pfodAppStateService.running && !hasResult) {
            stateService.getStateStore().isConnected();
        }

        // With running set, an open connection is disconnected. A closed one restarts unless a
        // session is closing or the service is busy.
        if (pfodAppStateService.running) {
            if (!conn.connectionClosed) {
                conn.onDisconnect();
            } else {
                if (!DeviceConnection.sessionClosing && !conn.isServiceBusy()) {
                    scheduleRestart();
                } // else restart already in motion or quit supersedes
            }
        } else if (hasResult) {
            handleActivityResult();
        } else {
            // A connect is attempted only when the state store reports no connection.
            if (!stateService.getStateStore().isConnected()) {
                connectToDevice(this);
            }
        }
        resumed = false; // work done in onResume
    } // onResume

    /**
     * Connects to the single saved connection, or schedules a restart to choose one.
     */
    public final void connectToDevice(MainActivity activity) {
        pfodAppStateService stateService = service;
        DeviceConnection conn = getConnectionManager();
        if (stateService == null || conn == null) {
            finishActivity();
            return;
        }
        // No connection is started while a session is closing.
        if (DeviceConnection.sessionClosing) {
            return;
        }
        conn.appStateService.resetRestartMode(this);
        // Without a network session, RawDataWriter.ensureDirectory is called for the app files
        // directory first.
        if (conn.networkSession == null) {
            RawDataWriter.ensureDirectory(conn.application.getApplicationContext().getFilesDir());
        }

        // The checks are repeated on the passed activity, which may be a different screen from
        // this one.
        if (activity.service == null) {
            activity.finishActivity();
            return;
        }
        DeviceConnection conn2 = activity.getConnectionManager();
        if (conn2 == null) {
            activity.finishActivity();
            return;
        }
        // Auto-connect runs only at authStep 1, and only when there is no network session or the
        // stored state is not connected.
        if (conn2.authStep == 1
                && (conn2.networkSession == null
                || conn2.deviceSettings.getConnectionState() != ConnectionState.STATE_CONNECTED)) {
            int rowCount = conn2.getRowCount();
            // The row count picks the path: 1 connects straight to that entry, 0 sets slotEntry
            // and restarts, and 2 or more restart.
            if (rowCount == 1) {
                // single device in connections database
                Cursor cursor = null;
                ConnectionsDb db = null;
                long rowid;
                try {
                    db = conn2.openDatabase();
                    cursor = db.getConnectionNames();
                    // The _id of the cursor's current row becomes the row id for
                    // buildDeviceIntent; the cursor and the database are closed in finally even if
                    // the read throws.
                    rowid = cursor.getLong(cursor.getColumnIndex("_id"));
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                    if (db != null) {
                        db.close();
                    }
                }
                Intent newDeviceIntent = conn2.buildDeviceIntent(rowid);
                String deviceAddress = newDeviceIntent.getExtras()
                        .getString("au.com.ralmefen.pfodAppBase.device_address");
                // A blank or missing address stops here with an error toast, before any settings
                // are changed.
                if (deviceAddress == null || deviceAddress.trim().length() == 0) {
                    PfodAppUtils.showErrorToast("ERROR: " + activity.newConnectionError);
                    return;
                }
                activity.reInitChanges(newDeviceIntent);
                // reInitChanges runs first because removeBondIfNeeded reads the device type and
                // address it stores. connect runs only when no bond removal or BLE selection is
                // pending, and a throw is shown as a toast.
                if (!activity.removeBondIfNeeded()) {
                    try {
                        conn2.connect(false);
                    } catch (Throwable e) {
                        String title = conn2.getDeviceTitle();
                        PfodAppUtils.showErrorToast(activity.errorPrefix + title + activity.errorSuffix);
                    }
                }
            } else {
                if (rowCount == 0) {
                    conn2.slotEntry = true;
                }
                activity.scheduleRestart();
            }
        }
    }

    // ************************** Non Android Methods *****************

    /**
     * Marks the connection as restarting and stopping, closes the session and posts DeferredAction(1).
     */
    public static void stopSession(MainActivity activity) {
        pfodAppStateService stateService = activity.service;
        DeviceConnection conn = activity.getConnectionManager();
        if (stateService != null && conn != null) {
            // restarting and stopping are set under stateLock, and pendingCommand is reset to
            // EMPTY. setupConnection reads both flags under the same lock and skips
            // checkBluetoothAndConnect when either is true.
            synchronized (DeviceConnection.stateLock) {
                conn.restarting = true;
                conn.pendingCommand = PfodCommand.EMPTY;
                synchronized (DeviceConnection.stateLock) {
                }
                synchronized (DeviceConnection.stateLock) {
                    conn.stopping = true;
                }
            }
            // closeSession() runs outside stateLock; DeferredAction(1) is then posted to the main
            // looper, so it runs after this call returns.
            conn.closeSession();
            new Handler(Looper.getMainLooper()).post(new DeferredAction(activity, 1));
        } else {
            // Without a service or connection, the screen is simply finished.
            activity.finishActivity();
        }
    }

    /**
     * Rebuilds the screen for a bound service. It attaches the connection to this screen, shows
     * the title and status, recreates a closed connection, loads error strings and lays out views,
     * then runs checkBluetoothAndConnect unless the service is busy, restarting or stopping.
     */
    public final synchronized void setupConnection() {
        pfodAppStateService stateService = service;
        DeviceConnection conn = getConnectionManager();
        if (stateService == null || conn == null) {
            finishActivity();
            return;
        }
        conn.initConnection(this);
        setTitle(conn.lastTitle);
        setSubtitle(conn.getStatusText());
        // A closed connection is recreated in the service before the restart mode is reset.
        if (conn.connectionClosed) {
            stateService.recreateConnection();
        }
        stateService.resetRestartMode(instance);
        // get error message strings
        newConnectionError = this
                .getString(R.string.new_connection_activity_not_found);
        errorPrefix = this
                .getString(R.string.error_opening_address_1);
        errorSuffix = this
                .getString(R.string.error_opening_address_2);

        if ("AndroidMarket".equals(this.getResources().getString(R.string.security).trim())) {
            this.menuMode = 1;
        } else {
            this.menuMode = 3;
        }
        this.menuMode = 1;
        // setContentView must come before setupViews, which looks up the toolbar, buttons and
        // version text in this layout.
        setContentView(R.layout.base_layout);
        setupViews();
        postUiUpdate();
        appDialogs = new AppDialogs(MainActivity.this);

        stateService.resetRestartMode(instance);

        // A busy service ends the screen through quit2 before any connect attempt.
        if (conn.isServiceBusy()) {
            quit2(); // does close activity
            return;
        }
        boolean restarting;
        synchronized (DeviceConnection.stateLock) {
            // Each flag is copied under stateLock and tested outside it, so the lock is not held
            // during checkBluetoothAndConnect.
            restarting = conn.restarting;
        }
        if (!restarting) {
            boolean stopping;
            synchronized (DeviceConnection.stateLock) {
                stopping = conn.stopping;
            }
            if (!stopping) {
                checkBluetoothAndConnect();
            }
        }
    }

    /**
     * Sets up the toolbar, buttons and version text.
     */
    public final void setupViews() {
        pfodAppStateService stateService = service;
        DeviceConnection conn = getConnectionManager();
        if (stateService == null || conn == null) {
            finishActivity();
            return;
        }
        ConnectionData cd = getDeviceConfig();
        if (cd == null) {
            finishActivity();
            return;
        }
        // The main menu title and the not-connected message are stored on ConnectionData under its
        // own lock, as reInitChanges also does.
        String dTitle = getResources().getString(R.string.app_main_menu);
        synchronized (cd) {
            cd.defaultTitle = dTitle;
        }
        String notConMsg = getResources().getString(R.string.not_connected);
        synchronized (cd) {
            cd.notConnectedMsg = notConMsg;
        }
        Button btn;
        conn = getConnectionManager();
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            if (logoDrawable != null) {
                toolbar.setLogo(logoDrawable);
            }
            if (defaultTitle != null) {
                toolbar.setTitle(defaultTitle);
            }
            // The device name overrides defaultTitle whenever a connection exists.
            if (conn != null)
                toolbar.setTitle(conn.getDeviceName());
        }

        btn = (Button) findViewById(R.id.ButtonConnections);
        if (btn != null) {
            btn.setBackgroundDrawable(ImageUtils.defaultBorder);
            // ButtonClickListener receives code 1 for the connections button and code 2 for the
            // quit button.
            btn.setOnClickListener(new ButtonClickListener(MainActivity.this, 1));
        }
        TextView versionTextView = (TextView) findViewById(R.id.about_appVersionText);
        // set up app version info
        String code = (String) this.getResources().getText(R.string.code_version);
        versionPrefix = this.getResources().getText(R.string.app_version1) + code;
        versionText = FragmentUtils.buildPair(
                versionPrefix,
                " ").append(
                this.getResources().getText(R.string.app_version2)).toString();
        versionTextView.setText(versionText);
        btn = (Button) findViewById(R.id.ButtonQuit);
        btn.setBackgroundDrawable(ImageUtils.defaultBorder);
        btn.setOnClickListener(new ButtonClickListener(MainActivity.this, 2));
    } // setupViews


    // ************************************ ActivityView Implementation
    @Override
    public final Context getContext() {
        return this;
    }

    /**
     * @return false, bundles are not handled here
     */
    @Override
    public final boolean processBundle(Bundle msg) {
        return false;
    }

    /**
     * Posts the status update to the main thread.
     * @param showProgress
     * @param doneFlag
     */
    @Override
    public final void refreshState(boolean showProgress, final boolean doneFlag) {
        // Each call makes a new main-looper handler and posts an ItemClickListener in mode 2
        // carrying doneFlag and showProgress. Callers on any thread therefore get the update
        // applied on the main thread.
        Handler activityResultHandler = new Handler(Looper.getMainLooper());
        Runnable r = new ItemClickListener(this, doneFlag, showProgress, 2);
        activityResultHandler.post(r);
    }

    @Override
    public final void setTitle(String title) {
        // setTitle and setSubtitle drop their text when called before setupViews has found the
        // toolbar.
        if (toolbar != null)
            toolbar.setTitle(title);
    }

    @Override
    public final void setSubtitle(String subtitle) {
        if (toolbar != null)
            toolbar.setSubtitle(subtitle);
    }

    /**
     * @param show
     */
    @Override
    public final void showProgress(boolean show) {
        // Works only after the options menu exists. show puts the indeterminate progress layout in
        // the progress item's action view, and false removes it.
        Menu menu = optionsMenu;
        if (menu != null) {
            MenuItem item = menu.findItem(R.id.progress_menu);
            if (item != null) {
                if (show) {
                    item.setActionView(R.layout.toolbar_indermediate_progress);
                } else {
                    item.setActionView(null);
                }
            }
        }
    }

    /**
     * Processes the result saved by onActivityResult().
     */
    public final void handleActivityResult() {
        pfodAppStateService stateService = service;
        DeviceConnection conn = getConnectionManager();
        if (stateService == null || conn == null) {
            finishActivity();
            return;
        }
        // Result code 5 returns before hasResult is checked or cleared.
        if (resultCode == 5) {
            return;
        }
        if (!hasResult) {
            return; // ignore no result to process
        }
        // hasResult and resultIntent are cleared and the codes copied into locals before acting,
        // so a later onActivityResult cannot change this handling midway.
        postUiUpdate();
        hasResult = false;
        Intent data = resultIntent;
        resultIntent = null;
        int requestCode = this.requestCode;
        int resultCode = this.resultCode;
        // The whole dispatch runs under stateLock. Request 21 with RESULT_OK connects first.
        // Result codes 6, 3, RESULT_CANCELED, 4, 1 and 2 then each end handling, and only what
        // remains reaches request 15 and the switch.
        synchronized (DeviceConnection.stateLock) {

        if ((requestCode == 21)
                && (resultCode == RESULT_OK)) {
            try {
                conn.connect(false);
            } catch (Throwable e) {
                String title = conn.getDeviceTitle();
                PfodAppUtils.showErrorToast(errorPrefix + title + errorSuffix);
            }
            return;
        }
        // Result 6 is handled like the running branch of checkBluetoothAndConnect: disconnect if
        // the connection is open, otherwise restart when no session is closing and the service is
        // not busy.
        if (resultCode == 6) {
            if (!conn.connectionClosed) {
                conn.onDisconnect();
            } else {
                if (!DeviceConnection.sessionClosing && !conn.isServiceBusy()) {
                    scheduleRestart();
                } // else restart already in motion or quit supersedes
            }
            return;
        }
        // Result 3 resets the service state with true and is passed on to this screen's caller
        // with setResult before quitting.
        if (resultCode == 3) {
            conn.resetServiceState(true);
            setResult(3);
            conn.onDisconnect();
            quit2();
            return;
        }
        // A cancelled BLE device choice (request 21) restarts; any other cancellation is ignored.
        if (resultCode == RESULT_CANCELED) {
            if (requestCode == 21) {
                 scheduleRestart();
            }
            return;
        }
        if (resultCode == 4) {
            return;
        }
        if (resultCode == 1) {
            return;
        }
        if (resultCode == 2) {
            return;
        }
        // A menu selection is sent wrapped in braces, so command X becomes {X}.
        if (requestCode == 15) {
            if (resultCode == RESULT_OK) {
                String menuCmd = data.getStringExtra("au.com.ralmefen.pfodAppBase.selectedMenuCmd");
                conn.sendCommand("{" + menuCmd + "}", CommandSource.NORMAL);
            }
            return;
        }
        switch (requestCode) {
            case 2:
            {
                // Request 2 connects again through connectToDevice for any result code that gets
                // this far.
                if (conn.bluetoothAdapter != null) {
                    conn.bluetoothAdapter.isEnabled();
                }
                connectToDevice(this);
                postUiUpdate();
            }
            break;
            case 3:
                // Request 3 with RESULT_OK: a non-blank address applies the new settings and
                // connects through closeConnection, and a blank one shows the error toast. Any
                // other result code reaching here reports RESULT_CANCELED and quits.
                if (resultCode == RESULT_OK) {
                    // Get the device address
                    String address = data.getExtras().getString(
                            "au.com.ralmefen.pfodAppBase.device_address"
                    );
                    if (address != null && address.trim().length() != 0) {
                        reInitChanges(data);
                        closeConnection();
                        break;
                    }
                    PfodAppUtils.showErrorToast("ERROR: " + newConnectionError);
                    break;
                }
                setResult(RESULT_CANCELED);
                quit2();
                break;
            case 4:
                if (resultCode == RESULT_OK) {
                    String actionCmd = data.getStringExtra("au.com.ralmefen.pfodAppBase.selectedMenuCmd");
                    conn.sendCommand("{" + actionCmd + "}", CommandSource.NORMAL);
                }
                break;
            case 5:
                if (resultCode == RESULT_OK) {
                    // Builds {cmd`a`b...}. With cmd s and selections [1, 3], nvPairs goes from {s`
                    // to {s`1, then {s`1`3 and finally {s`1`3}; an empty list gives {s`}.
                    ArrayList<Integer> multiSelected = data.getIntegerArrayListExtra("au.com.ralmefen.pfodAppBase.multiselectSelected");
                    String cmdName = data.getStringExtra("au.com.ralmefen.pfodAppBase.multiselectCmd");
                    String nvPairs = "{" + cmdName + "`";
                    boolean first = true;
                    for (Integer selInt : multiSelected) {
                        if (!first) {
                            nvPairs += "`";
                        }
                        nvPairs += selInt;
                        first = false;
                    }
                    nvPairs += "}";
                    conn.sendCommand(nvPairs, CommandSource.NORMAL);
                }
                break;
            case 6:
                if (resultCode == RESULT_OK) {
                    // Single select sends {name|index}: name c with index 2 gives {c|2}, and a
                    // missing index defaults to 0.
                    int selInt = data.getIntExtra("au.com.ralmefen.pfodAppBase.singleSelected", 0);
                    String nameCmd = data.getStringExtra("au.com.ralmefen.pfodAppBase.singleselectCmd");
                    String nvPair = "{" + nameCmd + "|" + selInt + "}";
                    conn.sendCommand(nvPair, CommandSource.NORMAL);
                }
                break;
            case 7:
                // Requests 7 and 8 resend the message popped from the connection with the NORMAL
                // source, unlike the BACK_PRESSED source that onBackPressed uses.
                conn.sendCommand(conn.popMessage(), CommandSource.NORMAL);
                break;
            case 8:
                conn.sendCommand(conn.popMessage(), CommandSource.NORMAL);
                break;
            default:
                break;

        } // switch
        }
    }

    /**
     * Connects to the current device unless a bond removal or BLE selection is pending.
     */
    public final void closeConnection() {
        pfodAppStateService stateService = service;
        DeviceConnection conn = getConnectionManager();
        if (stateService == null || conn == null) {
            finishActivity();
            return;
        }
        // removeBondIfNeeded returns true when a posted DeferredAction(1) or the BLE device list
        // will carry on, so connect is skipped here.
        boolean pendingConnectionClose = removeBondIfNeeded();
        if (pendingConnectionClose) {
            // wait and do nothing
            return;
        }
        // A connect failure is shown as errorPrefix, then the device title, then errorSuffix.
        try {
            conn.connect(false);
        } catch (Throwable e) {
            String title = conn.getDeviceTitle();
            PfodAppUtils.showErrorToast(errorPrefix + title + errorSuffix);
        }
    }

    /**
     * For "L" connections removes any bond with the device, else asks for the BLE device.
     * @return true if the connection must wait
     */
    public final boolean removeBondIfNeeded() {
        // Returns false, letting the caller connect, only for a device type other than "L" or when
        // there is no Bluetooth adapter; every "L" path with an adapter returns true.
        if (!"L".equals(getDeviceConfig().getDeviceType())) {
            return false;
        }
        if (BluetoothAdapter.getDefaultAdapter() == null) {
            return false;
        }
        String bluetoothAddress = getDeviceConfig().getDeviceAddress();
        boolean bondingRemoved = false;
        // Only bonded devices whose address equals the stored one are considered, and classic-only
        // types and devices with BOND_NONE are skipped.
        for (BluetoothDevice device : BluetoothAdapter.getDefaultAdapter().getBondedDevices()) {
            if (!device.getAddress().equals(bluetoothAddress)) {
                continue;
            }
            int deviceType = device.getType();
            if (((deviceType != BluetoothDevice.DEVICE_TYPE_UNKNOWN)
                    && (deviceType != BluetoothDevice.DEVICE_TYPE_LE)
                    && (deviceType != BluetoothDevice.DEVICE_TYPE_DUAL))
                    || device.getBondState() == BluetoothDevice.BOND_NONE) {
                continue;
            }
            try {
                // removeBond is not part of the public BluetoothDevice API, so it is called by
                // reflection. A failure is logged, and the device still counts as removed.
                device.getClass().getMethod("removeBond").invoke(device);
            } catch (Exception e) {
                Log.e("pfodAppBase", e.getMessage());
            }
            bondingRemoved = true;
        }
        // After a removal, DeferredAction(1) is posted instead of connecting. With nothing
        // removed, the BLE device list is opened under request 21.
        if (bondingRemoved) {
            Handler activityResultHandler = new Handler(Looper.getMainLooper());
            activityResultHandler.post(new DeferredAction(this, 1));
            return true;
        }
        selectBleDevice();
        return true;
    }

    /**
     * Copies the connection settings from the intent extras into the ConnectionData.
     */
    public final void reInitChanges(Intent data) {
        pfodAppStateService stateService = service;
        DeviceConnection conn = getConnectionManager();
        if (stateService == null || conn == null) {
            finishActivity();
            return;
        }
        // The service state is reset before the new settings are copied in.
        stateService.reset();
        ConnectionData cd = getDeviceConfig();
        if (cd == null) {
            finishActivity();
            return;
        }
        String dTitle = getResources().getString(R.string.app_main_menu);
        synchronized (cd) {
            cd.defaultTitle = dTitle;
        }
        String notConMsg = getResources().getString(R.string.not_connected);
        synchronized (cd) {
            cd.notConnectedMsg = notConMsg;
        }
        // The extras come from the Intent built by buildDeviceIntent or returned by the device
        // list, and each stored value is written to cd under cd's lock.
        Bundle extras = data.getExtras();
        long rowId = extras.getLong("au.com.ralmefen.pfodAppBase.device_row_id");
        String deviceMacOrCUaddress = data.getExtras()
                .getString("au.com.ralmefen.pfodAppBase.device_address");
        String hostName  = data.getExtras()
                .getString("au.com.ralmefen.pfodAppBase.device_host");
        int port = data.getExtras().getInt("au.com.ralmefen.pfodAppBase.device_port");
        String clientId = data.getExtras()
                .getString("au.com.ralmefen.pfodAppBase.device_password");
        data.getExtras().getInt("au.com.ralmefen.pfodAppBase.device_hash_type");
        data.getExtras().getString("au.com.ralmefen.pfodAppBase.device_this_challenge");
        data.getExtras().getLong("au.com.ralmefen.pfodAppBase.device_this_connection");
        String connectionType = data.getExtras().getString("au.com.ralmefen.pfodAppBase.device_type");
        String confirmMenuSelections = data.getExtras().getString("au.com.ralmefen.pfodAppBase.device_confirm_menu_selection");
        String lastSound = data.getExtras().getString("au.com.ralmefen.pfodAppBase.device_sound_selection");

        boolean debugEnabled = data.getBooleanExtra("au.com.ralmefen.pfodAppBase.device_log_debug", false);
        // When the extras are absent, debug logging defaults to off, raw data logging to on, and
        // the keep-alive interval to 0.
        boolean rawDataEnabled = data.getBooleanExtra("au.com.ralmefen.pfodAppBase.device_log_rawdata", true);
        int keepAliveSeconds = data.getExtras().getInt("au.com.ralmefen.pfodAppBase.device_keepalive_interval", 0);
        boolean closeNetworkBetweenMessages = data.getBooleanExtra("au.com.ralmefen.pfodAppBase.device_send_at_cmd", false);
        synchronized (cd) {
            // connectionId and connectionName are static on ConnectionData, so every instance
            // shares them even though cd's lock is held.
            ConnectionData.connectionId = rowId;
        }
        String name = data.getExtras().getString("au.com.ralmefen.pfodAppBase.device_name");
        synchronized (cd) {
            ConnectionData.connectionName = name;
        }
        synchronized (cd) {
            cd.deviceAddress = deviceMacOrCUaddress;
        }
        synchronized (cd) {
            // A null password becomes the empty string, and hasPassword is true only for a
            // non-empty password.
            cd.password = clientId == null ? "" : clientId;
            if (cd.getPassword().length() != 0) {
                synchronized (cd) {
                    cd.hasPassword = true;
                }
            } else {
                synchronized (cd) {
                    cd.hasPassword = false;
                }
            }
        }
        synchronized (cd) {
        }
        synchronized (cd) {
            cd.host = hostName;
        }
        synchronized (cd) {
            cd.port = port;
        }
        synchronized (cd) {
        }
        synchronized (cd) {
        }
        synchronized (cd) {
            cd.deviceType = connectionType;
        }
        synchronized (cd) {
            // A null menu confirmation or sound selection is stored as an empty string.
            cd.confirmMenuSelection = confirmMenuSelections == null ? "" : confirmMenuSelections;
        }
        synchronized (cd) {
            cd.soundSelection = lastSound == null ? "" : lastSound;
        }
        int timeout = extras.getInt("au.com.ralmefen.pfodAppBase.device_timeout", 0);
        synchronized (cd) {
            // A negative timeout or keep-alive interval is stored as its magnitude, so -30 becomes
            // 30; absent values are 0.
            cd.timeout = timeout < 0 ? -timeout : timeout;
        }
        ConnectionData.debugEnabled = debugEnabled;
        cd.logRawData = rawDataEnabled;
        synchronized (cd) {
            cd.keepAliveInterval = keepAliveSeconds < 0 ? -keepAliveSeconds : keepAliveSeconds;
        }
        cd.sendAtCmd = closeNetworkBetweenMessages;
        ConnectionData.pendingDb = this;
        stateService.resetRestartMode(this);
        data.getExtras().getInt("au.com.ralmefen.pfodAppBase.device_checked", 0);
        // The logger is opened only after all fields are set, so the first logged line shows the
        // new connection name and address.
        cd.openLogger();
        ConnectionData.logLine("Connecting to " + cd.getConnectionName() + " (" + cd.getDeviceAddress() + ")");
    }

    /**
     * Posts DeferredAction(2) to the main thread.
     */
    public final void postUiUpdate() {
        // Posting means the update runs after the current main-thread work finishes, even when
        // this is called on the main thread.
        Handler activityResultHandler = new Handler(Looper.getMainLooper());
        activityResultHandler.post(new DeferredAction(this, 2));
    }

    // ************************* Utility Methods *****************

    public final ConnectionData getDeviceConfig() {
        pfodAppStateService stateService = service;
        // Returns null while unbound; setupViews and reInitChanges finish the screen when they get
        // null.
        if (stateService == null) {
            return null;
        }
        return stateService.getStateStore();
    }

    public final DeviceConnection getConnectionManager() {
        pfodAppStateService stateService = service;
        if (stateService == null) {
            return null;
        }
        // The connection field is read while holding the service object's lock.
        synchronized (stateService) {
            return stateService.connection;
        }
    }

    /**
     * Starts the state service and binds to it again, as onStart() and onResume() do.
     */
    public static void bindAndStart(MainActivity activity) {
        // Uses the same serviceConnection, so a later unbind in onStop or finishActivity releases
        // this binding.
        activity.startService(activity.serviceIntent);
        activity.bindService(new Intent(activity, pfodAppStateService.class), activity.serviceConnection, 0);
    }

    // ************** common methods **********


    @Override
    public final void quit2() {
        // Both dialogs are dismissed before any other check, and errors from dialogs already gone
        // are ignored.
        if (alertDialog != null) {
            try {
                alertDialog.dismiss();
            } catch (Throwable e) {
                // already dismissed
            }
        }
        if (progressDialog != null) {
            try {
                progressDialog.dismiss();
            } catch (Throwable e) {
                // already dismissed
            }
        }
        DeviceConnection conn = getConnectionManager();
        pfodAppStateService stateService = service;
        if (conn == null || stateService == null) {
            finishActivity();
            return;
        }
        // While a session is closing, quit2 returns without closing the session or finishing the
        // screen.
        if (DeviceConnection.sessionClosing) {
            return;
        }
        conn = getConnectionManager();
        // Closes the session, resets the service state with false, then finishes, which also stops
        // the service and unbinds.
        conn.closeSession();
        conn.resetServiceState(false);
        finishActivity();

    }

    @Override
    public final void finishActivity() {
        // finish() is called before cleanup. The static ConnectionData logger, menus and database
        // are closed only when the service has a state store, and then the service stops itself.
        finishing = true;
        pfodAppStateService stateService = service;

        finish();
        if (stateService != null) {
            if (stateService.stateStore != null) {
                ConnectionData.closeLogger();
                ConnectionData.clearMenus();
                ConnectionData.closeDatabase();
            }
            stateService.stopSelf();
        }
        // As in onStop, the unbind is forced and a not-bound error is ignored, leaving
        // serviceBound false.
        serviceBound = true; //and then unbind
        if (serviceBound ) {
            try {
                unbindService(serviceConnection);
            } catch (Throwable e) {
                // not bound
            }
            serviceBound = false;
        }
    }

}
