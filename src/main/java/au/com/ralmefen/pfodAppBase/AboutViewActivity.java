/*
 * Shows the about screen once the base class reports it is ready: it lays out the about text,
 * hides the quit button, shows the version text and makes links in the privacy text clickable. A
 * pending status message from the connection goes above the about text.
 */
package au.com.ralmefen.pfodAppBase;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import au.com.ralmefen.pfodAppDemo.R;

import app.connection.ConnectionActivity;
import app.connection.MainActivity;

import app.connection2.DeviceConnection;

@SuppressLint("Registered")
public class AboutViewActivity extends ConnectionActivity {

  @Override
  public final boolean resumeIfReady() {
    if (!super.resumeIfReady()) return false;
    setContentLayout(R.layout.about_layout, false);
    ((Button) findViewById(R.id.ButtonQuit)).setVisibility(View.GONE);
    TextView tv = (TextView) findViewById(R.id.about_appVersionText);
    tv.setText(MainActivity.versionText);
    ((TextView) findViewById(R.id.privacy)).setMovementMethod(LinkMovementMethod.getInstance());

    // Prepend any pending status message to the about text
    DeviceConnection deviceService = getConnectionState();
    if (deviceService != null && deviceService.statusMessage.length() > 0) {
      TextView aboutText = (TextView) findViewById(R.id.aboutTextView);
      // Each resume reads the current text back, so a status of "Saved" above "About" gives
      // "Saved", a blank line, then "About".
      String placeholder = deviceService.statusMessage + "\n\n" + aboutText.getText();
      aboutText.setText(placeholder);
    }
    return true;
  }

  @Override
  public final boolean handleIntent(Bundle bundle, boolean userClick) {
    // Returns true only when there is no connection state, after quit2 has been called.
    if (getConnectionState() == null) {
      quit2();
      return true;
    }
    return false;
  }

  @Override public final boolean onCreateOptionsMenu(Menu menu) {
    // Returning false means no options menu is shown.
    return false;
  }
}
