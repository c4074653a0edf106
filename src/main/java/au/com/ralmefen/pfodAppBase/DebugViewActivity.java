/*
 * Shows the debug text held by the device connection in a scrolling view, and can save that log to
 * a location the user picks. On resume it builds the view, wires the delete and save buttons, and
 * copies the debug buffer into the text view under the buffer lock. A save returns through
 * onActivityResult with request code 22. The logger is then flushed and closed, the log file is
 * copied to the returned Uri, and the logger is reopened, all under the logger lock. Without a
 * connection state, the resume, refresh and intent paths call quit2.
 */
package au.com.ralmefen.pfodAppBase;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.activity.i_2;

import au.com.ralmefen.pfodAppDemo.R;

import app.connection.ConnectionActivity;
import app.connection.PfodAppUtils;

import app.handlers.ClickDispatcher;

import app.base.ActivityClickListener;

import app.connection2.ConnectionData;
import app.connection2.DeviceConnection;

import app.ui.OutlineShapeDrawable;
import app.ui.ImageUtils;

import java.io.File;

@SuppressLint("Registered")
public class DebugViewActivity extends ConnectionActivity {

  public static final int DEFAULT_STATE;

  static {
    DEFAULT_STATE = 0;
  }

  public DeviceConnection debugService;

  public ScrollView scrollView;

  public TextView debugText;

  /**
   * Returns false if the base class is not ready or there is no connection state, and true once
   * the view is built.
   */
  @Override
  public final synchronized boolean resumeIfReady() {
    if (!super.resumeIfReady()) return false;
    DeviceConnection deviceService = getConnectionState();
    if (deviceService == null) {
      quit2();
      return false;
    }
    setContentLayout(R.layout.debug_view, false);

    scrollView = findViewById(R.id.debugdata_scrollview);

    // Sets the default result, so leaving without a save reports RESULT_CANCELED.
    setResult(RESULT_CANCELED);

    Button deleteFile = findViewById(R.id.ButtonDeleteFile);
    deleteFile.setTextColor(Color.BLACK);
    OutlineShapeDrawable bg2 = ImageUtils.defaultBorder;
    deleteFile.setBackgroundDrawable(bg2);
    deleteFile.setOnClickListener(new ActivityClickListener(2, this));

    Button saveFile = findViewById(R.id.ButtonSaveFile);
    saveFile.setTextColor(Color.BLACK);
    OutlineShapeDrawable bg3 = ImageUtils.defaultBorder;
    saveFile.setBackgroundDrawable(bg3);
    saveFile.setOnClickListener(new ClickDispatcher(this, 2, deviceService));

    debugText = findViewById(R.id.debugdata_text);
    TextView prompt = findViewById(R.id.debugdata_prompt);
    prompt.setText("Debug View");

    refreshDebugText();

    debugText.setMovementMethod(new ScrollingMovementMethod());

    refreshDebugText();

    // View.post queues the task to run on the UI thread after the current layout work, not at
    // once.
    i_2 activityTask = new i_2(13, this);
    scrollView.post(activityTask);
    return true;
  }

  /**
   * Returns true only when there is no connection state, after quit2 has been called.
   */
  @Override
  public final boolean handleIntent(Bundle bundle, boolean userClick) {
    if (getConnectionState() == null) {
      quit2();
      return true;
    }
    return false;
  }

  public final void refreshDebugText() {
    DeviceConnection s = getConnectionState();
    if (s == null) {
      quit2();
      return;
    }
    TextView v = this.debugText;
    // Holding byteLock keeps debugChars and debugLength consistent while the first debugLength
    // characters are copied into a String.
    synchronized (ConnectionData.byteLock) {
      ConnectionData data = s.deviceSettings;
      // now set the text view
      v.setText(new String(data.debugChars, 0, data.debugLength));
    }
    v.invalidate();
  }


  /**
   * Result handling and utility methods
   */
  @Override
  public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
    super.onActivityResult(requestCode, resultCode, intent);
    // Only RESULT_OK with request code 22 does any work here; every other result ends after the
    // superclass call.
    switch (resultCode) {
      case RESULT_OK:
        // now handle requestCode and resultCode from startActivityForResult(Intent, requestCode) calls
        switch (requestCode) {
          case 22:
            if (intent != null) {
              Uri fullPathUri = intent.getData();
              // Uses debugService rather than getConnectionState(); when it is null the save is skipped
              // and no message is shown.
              DeviceConnection s = debugService;
              if (s == null) {
                return;
              }
              // The source file is named from the sanitized connection name: a connection named
              // Garage, if sanitizing leaves it as it is, gives Garage_debug.txt in the app's
              // files directory.
              String defaultName = PfodAppUtils.sanitizeFileName(s.deviceSettings.getConnectionName()) + "_debug.txt";
              Context appContext = this.getApplicationContext();
              File dir = appContext.getFilesDir();
              File sourceFilePfodApp = new File(dir, defaultName);
              boolean success = false;
              // The lock keeps log writes out while the file is flushed, closed, copied and
              // reopened, so the copy sees a complete file.
              synchronized (ConnectionData.loggerLock) {
                ConnectionData.flushLog();
                ConnectionData.closeLogger();
                // now copy this files to fullPathUri
                success = PfodAppUtils.saveFileToUri(fullPathUri, sourceFilePfodApp, this);
                s.deviceSettings.openLogger();
              }
              // The saveFileToUri result chooses between the saved and error message strings.
              String msg = (success) ? getApplication().getString(R.string.debug_save_ok) : getApplication().getString(R.string.debug_save_error);
              s.showMessage(msg, 3);
            }
            break;
        }
        break;
    }
  }

  @Override
  public final boolean onCreateOptionsMenu(Menu menu) {
    // Returning false means no options menu is shown.
    return false; // no menu
  }

  @Override
  public final boolean onPrepareOptionsMenu(Menu menu) {
    // This is called when the user opens up the menu
    for (int i = 0; i < menu.size(); i++) {
      MenuItem item = menu.getItem(i);
      // Hides the debug_data item, which would lead back to this view.
      if (item.getItemId() == R.id.debug_data) {
        item.setVisible(false);
      }
    }
    return true; // display the menu
  }

}
