/*
 * Shared base for the connection editor screens. It binds to pfodAppStateService while visible,
 * sets up the toolbar and logging checkboxes, and handles sound choice, QR-code scanning,
 * menu-cache clearing and deletion. The service is kept in a static field read under the activity
 * lock. onPause clears it and unbinds, onResume rebinds without creating the service, and
 * setupToolbar cancels the screen when no service is set. initViews must run before openCamera or
 * the permission result, because their snackbars anchor on debugLoggingBox.
 */
package app.connection;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import au.com.ralmefen.pfodAppBase.ActivitySupport.pfodAppStateService;
import au.com.ralmefen.pfodAppDemo.R;

import com.google.zxing.client.android.CaptureActivity;

import app.base.ActivityClickListener;
import app.base.HostActivity;
import app.permission.PermissionHelper;
import app.connection2.ConnectionsDb;
import app.handlers.SoundUpdater;
import app.snackbar.AppSnackbar;

import java.lang.reflect.Field;

public abstract class NewConnectionActivity extends HostActivity {

    /**
     * Static, so one value is shared by every instance. The locks are taken on the current
     * instance, which orders access only within one activity object.
     */
    public static pfodAppStateService stateService;
    /**
     * Name at the start of editing. A non-blank value changes the toolbar subtitle to "Editing
     * ...", and the name is returned on delete.
     */
    public String originalName = ""; // not null
    public String address = ""; // not null
    public int timeout = 0;
    public String soundUri = "";
    public CheckBox rawDataLoggingBox;
    public CheckBox debugLoggingBox;
    public CheckBox sendAtCmdBox;
    public String sequenceNum = "0";
    public Toolbar toolbar;
    public int reserved = 0;
    /**
     * Records whether bindService was issued; onResume binds only while this is false.
     */
    public volatile boolean bound = false;
    public final ServiceConnectionHandler serviceConnection = new ServiceConnectionHandler(this, 1);


    /**
     * Uses reflection to set TextView's private cursor drawable resource to 0. A missing field is
     * silently ignored and any other failure is only logged, so callers never see an exception.
     */
    public static void clearCursorDrawable(EditText edtText) {
        try {
            Field f = TextView.class.getDeclaredField("mCursorDrawableRes");
            f.setAccessible(true);
            f.set(edtText, 0);
        } catch (NoSuchFieldException xe) {
            // ignore
        } catch (Throwable th) {
            Log.e("NewConnectionBaseAct", "Error setting cursor.", th);
        }
    }


    /**
     * Expects an Intent that carries extras. A missing or blank sound entry is stored as an empty
     * string, which means no sound.
     */
    public final void readSoundSelection(Intent intent) {
        Bundle bundle = intent.getExtras();
        soundUri = bundle.getString("au.com.ralmefen.pfodAppBase.device_sound_selection");
        if ((soundUri == null) || (soundUri.trim().length() == 0)) {
            // no selection is pfodAppDemo default
            soundUri = "";
        }
    }

    /**
     * Returns false after finishing with RESULT_CANCELED when no service is set, telling the
     * caller to stop setting up. Otherwise it installs the toolbar and returns true.
     */
    public final boolean setupToolbar() {
        synchronized (NewConnectionActivity.this) {
            pfodAppStateService service = null;
            synchronized (NewConnectionActivity.this) {
                service = stateService;
            }
            if (service == null) {
                // finish() and return;
                this.setResult(RESULT_CANCELED);
                finish();
                return false;
            }
            // Initializing Toolbar and setting it as the actionbar
            toolbar = (Toolbar) findViewById(R.id.toolbar);
            if (null != toolbar) {
                this.setActionBarToolbar(toolbar);
                toolbar.setTitle(MainActivity.defaultTitle);
                toolbar.setSubtitle(R.string.new_connection_activity_title);
                toolbar.setLogo(MainActivity.logoDrawable);
            }

            if (originalName.trim().length() > 0) {
                toolbar.setSubtitle("Editing " + originalName.trim());
            }
        }
        return true;
    }


    /**
     * Writes soundUri under the sound key, with an empty string in place of null.
     */
    public final void putSoundSelection(Intent intent) {
        String uri = soundUri;
        // empty means no sound
        intent.putExtra("au.com.ralmefen.pfodAppBase.device_sound_selection", uri == null ? "" : uri);
    }

    public final void initViews(int layoutId) {
        setContentView(layoutId);
        rawDataLoggingBox = (CheckBox) findViewById(R.id.rawdata_logging);
        debugLoggingBox = (CheckBox) findViewById(R.id.debug_logging);
        sendAtCmdBox = (CheckBox) findViewById(R.id.sendAtCmd);
    }

    /**
     * Has three outcomes. With CAMERA granted it starts the scanner. Without it, it either shows a
     * rationale snackbar whose action is an ActivityClickListener, or requests the permission with
     * code 0, which onRequestPermissionsResult checks.
     */
    public final void openCamera() {
        // QR code
        int permission = PermissionHelper.checkPermission(this, Manifest.permission.CAMERA);
        if (permission != PackageManager.PERMISSION_GRANTED) {
            // We do not have the permission..
            Log.i("NewConnectionBaseAct", "CAMERA permission has NOT been granted. Requesting permission.");
            if (PermissionHelper.shouldShowRationale(this, Manifest.permission.CAMERA)) {
                // Provide an additional rationale to the user if the permission was not granted
                // and the user would benefit from additional context for the use of the permission.
                // Display a SnackBar with a button to request the missing permission.
                AppSnackbar snackbar = AppSnackbar.make(debugLoggingBox, R.string.permission_camera_rationale, -2);
                snackbar.setAction(new ActivityClickListener(4, this));
                snackbar.show();
            } else {
                // Request the permission. The result will be received in onRequestPermissionResult().
                PermissionHelper.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 0);
            }
        } else {
            // QR code scanner permission has been granted, preview can be displayed
            Intent showCam = new Intent(this, CaptureActivity.class);
            // This class's onActivityResult acts only on code 18, so results with this code pass
            // through it untouched.
            startActivityForResult(showCam, 49374);
        }

    }

    /* (non-Javadoc)
     * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent data) {
        // Code 18 is the ringtone picker started from onOptionsItemSelected. A cancelled pick
        // keeps the old soundUri, but the updater thread still runs with the current value.
        if (requestCode == 18) {
            if (resultCode == Activity.RESULT_OK) {
                // The picker returns a null URI for its silent choice, which is stored as an empty
                // string.
                Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
                if (uri != null) {
                    soundUri = uri.toString();
                } else {
                    soundUri = ""; // means use "None" default
                }
            }
            //  start save ringtone thread here
            String uri = soundUri;
            (new Thread(new SoundUpdater(NewConnectionActivity.this, 10, uri))).start();
        }
    } // onActivityResult

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.sound) {
            String uri = soundUri;
            (new Thread(new SoundUpdater(NewConnectionActivity.this, 10, uri))).start();
            Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, "Select Sound");
            // Hides the default entry and shows the silent one, so the picker can return null for
            // no sound.
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, false);
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, true);

            // Preselects the current sound only when one is set, so Uri.parse never gets a blank
            // string.
            if ((uri != null) && (uri.trim().length() > 0)) {
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, Uri.parse(uri));
            }
            startActivityForResult(intent, 18);
            return true;
        } else if (item.getItemId() == R.id.clear_menu_cache) {
            pfodAppStateService service = null;
            synchronized (NewConnectionActivity.this) {
                service = stateService;
            }
            // Without a service the item is still consumed and nothing is cleared.
            if (service != null) {
                ConnectionsDb connectionsDb = null;
                try {
                    connectionsDb = service.getStateStore().getDatabase();
                    String connectionName = "";
                    // A negative id means no stored connection has this address, so nothing is
                    // deleted. The finally block closes the database in every case, including when
                    // a lookup throws.
                    long id = connectionsDb.getIdByAddress(address);
                    if (id >= 0) {
                        connectionName = connectionsDb.getConnectionName(id);
                        service.getStateStore().clearConnectionData(id, connectionName);
                        service.getStateStore().deleteConnectionMenus(connectionsDb, id);
                    }
                } finally {
                    service.getStateStore().closeDatabase();
                }
            }
            return true;
        } else if (item.getItemId() == R.id.delete_connection_menu) {
            Intent intent = new Intent();
            intent.putExtra("au.com.ralmefen.pfodAppBase.device_name", originalName);
            intent.putExtra("au.com.ralmefen.pfodAppBase.device_address", address);
            intent.putExtra("au.com.ralmefen.pfodAppBase.device_timeout", timeout); // unchanged
            // Custom result code 12 carries the delete request. The timeout sent is the field as
            // loaded, not the edited text.
            this.setResult(12, intent);
            this.finish();
            return true;
        }
        return false;
    }

    @Override
    public void onPause() {
        // Clearing the static reference first makes setupToolbar and the menu handlers see no
        // service while paused.
        synchronized (NewConnectionActivity.this) {
            stateService = null;
        }
        bound = true;
        if (bound) {
            try {
                // Failures from unbindService, such as an unregistered connection, are ignored so
                // onPause always reaches super.onPause.
                unbindService(serviceConnection);
            } catch (Throwable th) {
                // ignore
            }
            bound = false;
        }
        super.onPause();
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions,
                                                 int[] grantResults) {
        // Matches the request code used in openCamera. Any result other than a single grant shows
        // the denied snackbar.
        if (requestCode == 0) {
            // Request for camera permission.
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Permission has been granted, preview can be displayed
                // return barcode scan results in activity onActivityResult
                startActivityForResult(new Intent(this, CaptureActivity.class), 49374);
            } else {
                AppSnackbar.make(debugLoggingBox, R.string.camera_permission_denied,
                        0).show();
            }

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Flag 0 omits BIND_AUTO_CREATE, so this bind never creates the service. setupToolbar runs
        // here only on the branch where bound is already true.
        if (!bound) {
            Intent intent = new Intent(this, pfodAppStateService.class);
            bindService(intent, serviceConnection, 0);  // no flags so does not start service
        } else {
            setupToolbar();
        }
    }
}
