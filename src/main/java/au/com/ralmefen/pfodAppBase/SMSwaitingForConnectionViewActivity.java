/*
 * Shows a waiting screen while an SMS connection awaits a reply from the device, with a Quit
 * button and an options menu. On resume it builds the sms_await_connection_layout screen and
 * writes a message naming the device; showFailedMessage replaces that message with one saying the
 * SMS could not be sent. Every handler that needs the connection quits when there is none. The
 * menu can open the raw data, debug and about screens, return to the connections list, or quit,
 * and the back key is ignored.
 */
package au.com.ralmefen.pfodAppBase;

import app.fragment.FragmentUtils;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.TextView;

import au.com.ralmefen.pfodAppBase.ActivitySupport.pfodAppStateService;
import au.com.ralmefen.pfodAppDemo.R;

import app.connection.MenuHost;
import app.connection.ConnectionStateListener;

import app.connection2.DeviceConnection;

import app.ui.ImageUtils;

import app.base.ActivityClickListener;

@SuppressLint("Registered")
public class SMSwaitingForConnectionViewActivity extends MenuHost implements ConnectionStateListener {
    
    public static final int REQUEST_NONE = 0;
    
    @Override
    public final synchronized boolean resumeIfReady() {
        // Returns false without building the screen when the base class is not ready.
        if (!super.resumeIfReady()) return false;
        
        setContentLayout(R.layout.sms_await_connection_layout, false);
        
        Button button = (Button) findViewById(R.id.ButtonQuit);
        button.setBackgroundDrawable(ImageUtils.defaultBorder);
        // The code 6 tells the shared click listener which action to run for the Quit button.
        button.setOnClickListener(new ActivityClickListener(6, this));
        
        showWaitingMessage();
        
        return true;
    }
    
    @Override
    public final boolean handleIntent(Bundle bundle, boolean replay) {
        DeviceConnection deviceSession = getConnectionState();
        if (deviceSession == null) {
            quit2();
            return true;
        }
        
        return false;
        
    }
    
    /**
     * The message is the first waiting string, then the device name, then the second waiting
     * string.
     */
    public final void showWaitingMessage() {
        DeviceConnection deviceSession = getConnectionState();
        if (deviceSession == null) {
            quit2();
            return;
        }
        
        String msg1 = getString(R.string.sms_waiting_for_response_1);
        String msg2 = getString(R.string.sms_waiting_for_response_2);
        
        String recipient = deviceSession.getDeviceName();
        StringBuilder sb = FragmentUtils.startBuilder(msg1);
        sb.append(recipient);
        sb.append("");
        sb.append(msg2);

        TextView msgView = (TextView)findViewById(R.id.sms_waiting_message);
        msgView.setText(sb.toString());
        
    }
    
    /**
     * Writes into the same view as the waiting message, replacing it with the could-not-send text
     * followed by the device name.
     */
    public final void showFailedMessage() {
        DeviceConnection deviceSession = getConnectionState();
        if (deviceSession == null) {
            quit2();
            return;
        }
        
        String msg1 = getString(R.string.sms_could_not_send);
        
        String recipient = deviceSession.getDeviceName();
        StringBuilder sb = FragmentUtils.startBuilder(msg1);
        sb.append(recipient);
        
        TextView msgView = (TextView)findViewById(R.id.sms_waiting_message);
        msgView.setText(sb.toString());
    }
    
    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inf = getMenuInflater();
        inf.inflate(R.menu.sms_initial_option_menu, menu);
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        pfodAppStateService service = getAppService();
        DeviceConnection session = getConnectionState();
        if (service == null || session == null) {
            quit2();
            return true;
        }
        
        if (item.getItemId() == R.id.raw_data) {
            Intent nextActivity = new Intent(this, RawDataViewActivity.class);
            // The raw data, debug and about screens are all started with request code 5.
            startActivityForResult(nextActivity, 5);
            return true;
        }
        if (item.getItemId() == R.id.connections_menu) {
            // Sets the shared static running flag, sets result code 6 for the caller, and then
            // finishes this screen.
            pfodAppStateService.running = true;
            setResult(6);
            finishActivity();
            return true;
        }
        if (item.getItemId() == R.id.quit_menu) {
            quit2();
            return true;
        }
        if (item.getItemId() == R.id.debug_data) {
            Intent nextActivity = new Intent(this, DebugViewActivity.class);
            startActivityForResult(nextActivity, 5);
            return true;
        }
        if (item.getItemId() == R.id.about) {
            Intent nextActivity = new Intent(this, AboutViewActivity.class);
            startActivityForResult(nextActivity, 5);
            return true;
        }
        // Returns false for any item not listed above.
        return false;
    }

    @Override
    public final boolean onPrepareOptionsMenu(Menu menu) {
        int size = menu.size();
        for(int i = 0; i < size; i++) {
            menu.getItem(i);
        }
        return true;
    }
    
    @Override
    public final void onBackPressed() {
        // do nothing
    }
}
