package au.com.ralmefen.pfodAppBase;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.TextView;

import androidx.activity.i_2;

import au.com.ralmefen.pfodAppBase.ActivitySupport.pfodAppStateService;
import au.com.ralmefen.pfodAppDemo.R;

import app.connection.ClickHandler;
import app.connection.ConnectionBaseActivity;
import app.connection.MenuAdapter;

import app.handlers.ItemClickDispatcher;

import app.connection2.ConnectionsDb;
import app.connection2.DeviceConnection;

import app.ui.ImageUtils;
import app.ui.OutlineShapeDrawable;

import app.snackbar.AppSnackbar;

/**
 * Lists the saved connections from the session's database, with menu entries to edit connections,
 * show the about screen or quit.
 */
public class ConnectionViewActivity extends ConnectionBaseActivity {

  public static final int DEFAULT_STATE;

  static {
    DEFAULT_STATE = 0;
  }

  public final ItemClickDispatcher itemClickListener = new ItemClickDispatcher(this, 1);

  /**
   * Handle onActivity result
   */
  public volatile int requestCode = 0;
  public volatile int resultCode = 0;
  public volatile boolean resultPending = false;

  /**
   * Only request code 20 is acted on. RESULT_OK is passed back as RESULT_OK; any other result,
   * cancel included, is passed back as result code 3. Either way the activity finishes and the
   * service binding is released.
   */
  @Override
  public final void onActivityResult(int requestCode, int resultCode, Intent returnIntent) {
    this.requestCode = requestCode;
    this.resultCode = resultCode;
    this.resultPending = true;
    if (getSession() == null) {
      quit2();
      return;
    }
    if (resultPending) {
      resultPending = false;
      int localRequestCode = this.requestCode;
      int localResultCode = this.resultCode;
      // now handle requestCode and resultCode from startActivityForResult(Intent, requestCode) calls
      switch (localRequestCode) {
        case 20:
          if (localResultCode == RESULT_OK) {
            setResult(RESULT_OK, null);
            // Set before finish so that checkSession returns early instead of rebuilding the list
            // on a closing activity.
            finishRequested = true;
            finish();
            // release the service binding
            serviceBound = true;
            if (serviceBound) {
              try {
                // Any Throwable from unbinding is swallowed, so the flag below is still cleared.
                unbindService(serviceConnection);
              } catch (Throwable e) {
              }
              serviceBound = false;
            }
          } else { // includes Cancel
            setResult(3); // with no returnIntent
            finishRequested = true;
            finish();
            // release the service binding
            serviceBound = true;
            if (serviceBound) {
              try {
                unbindService(serviceConnection);
              } catch (Throwable e) {
              }
              serviceBound = false;
            }
          }
          break;
      }
    }
  }

  @Override
  public final synchronized void checkSession() {
    super.checkSession();
    // Once finish has been requested the view is not rebuilt.
    if (finishRequested) {
      return;
    }

    pfodAppStateService service = this.service;
    final DeviceConnection s = getSession();
    // A missing or busy session ends the activity instead of showing the list.
    if (s == null || s.isServiceBusy()) {
      quit2();
      return;
    }
    service.reset();
    setLayout(R.layout.connections_list);
    toolbar.setTitle(R.string.app_display_name);
    toolbar.setSubtitle("Connect to");
    TextView status_text = findViewById(R.id.connections_text_button);
    status_text.setText(R.string.use_menu_to_edit);

    setupConnectionList();

    listView.setOnItemClickListener(itemClickListener);

    // assign handlers
    Button exitButton = findViewById(R.id.ButtonExit);
    exitButton.setTextColor(Color.BLACK);
    OutlineShapeDrawable exitBg = ImageUtils.defaultBorder;
    exitButton.setBackgroundDrawable(exitBg);
    ClickHandler exitHandler = new ClickHandler(this, 0);
    exitButton.setOnClickListener(exitHandler);
    // The flag is read and cleared before the task is posted, so each time the session sets it the
    // check is posted once.
    // slotEntry is set when there is no saved connection: the edit screen then opens at once.
    boolean doCheckPermissions = s.slotEntry;
    // clear the flag
    s.slotEntry = false;
    if (doCheckPermissions) {
      // Posted to the main looper, so the task runs after checkSession has returned, not inside
      // it.
      Handler handler = new Handler(Looper.getMainLooper());
      i_2 activityTask = new i_2(11, this);
      handler.post(activityTask);
    }
  }

  public final void setupConnectionList() {

    DeviceConnection s = getSession();
    if (s == null) {
      quit2();
      return;
    }
    // The database is closed straight after reading; the adapter below works only on the list held
    // in connections.
    ConnectionsDb helper = s.openDatabase();
    connections = helper.getConnectionList();
    helper.close();

    TextView text = findViewById(R.id.connections_text);

    int rows = s.getRowCount();
    // With no rows the prompt explains there is nothing to select; otherwise it asks the user to
    // pick one.
    if (rows == 0) {
      text.setText(R.string.no_prompt);
    } else {
      text.setText(R.string.select_to_connect);
    }

    listView.setBackgroundColor(getResources().getColor(R.color.color_primary_dark));

    MenuAdapter arrayAdapter = new MenuAdapter(this, connections);

    listView.setAdapter(arrayAdapter);
  }

  /**
   * Sets the default result returned if the user presses the Back key
   */
  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setResult(3); // returned if the user presses the Back key to exit
  }

  @Override
  public final void onRequestPermissionsResult(int requestCode, String[] permissions,
                                         int[] grantResults) {
    TextView text = findViewById(R.id.connections_text);

    // Only request code 1 is handled. One denied entry is enough to show the denied message. An
    // empty result array, which Android delivers when the request is interrupted, also counts as
    // denied.
    switch (requestCode) {
      case 1: {
        if ((grantResults.length >= 1)) {
          for (int grantResult : grantResults) {
            if (grantResult != PackageManager.PERMISSION_GRANTED) {
              // At least 1 permission not granted
              // Show a permission explanation message when the user denies a permission.

              AppSnackbar.make(text, R.string.sms_connect_permission_denied,
                  0).show();

              return;
            }
          }
          // all the permissions granted
          AppSnackbar.make(text, R.string.sms_connect_permission_granted,
              0).show();

        } else {
          // permissions array empty
          AppSnackbar.make(text, R.string.sms_connect_permission_denied,
              0).show();

        }
        return;
      }
    }
  }


  /**
   * Inflate the menu; this adds items to the action bar if it is present.
   */

  @Override
  public final boolean onCreateOptionsMenu(Menu menu) {
    MenuInflater inflater = getMenuInflater();
    inflater.inflate(R.menu.connection_list_menu, menu);
    return true;
  }

  @Override
  public final boolean onPrepareOptionsMenu(Menu menu) {
    // This is called when the user opens up the menu
    if (getSession() == null) {
      quit2();
      return true;
    }
    for (int i = 0; i < menu.size(); i++) {
      MenuItem item = menu.getItem(i);
      int itemId = item.getItemId();
    }
    return true; // display the menu
  }

  @Override
  public final boolean onOptionsItemSelected(MenuItem mi) {
    if (getSession() == null) {
      quit2();
      return true;
    }
    // Every menu action first needs a live session; without one the activity quits and the
    // selection counts as handled.
    if (mi.getItemId() == R.id.add_edit_connections_menu) {
      if (getSession() == null) {
        quit2();
      } else {
        Intent i = new Intent(this, EditConnectionViewActivity.class);
        startActivity(i);
      }
      return true;
    }
    if (mi.getItemId() == R.id.about) {
      Intent i = new Intent(this, AboutViewActivity.class);
      startActivity(i);
      return true;
    }
    if (mi.getItemId() == R.id.quit_menu) {
      quit2();
      return true;
    }
    return false;

  }

}
