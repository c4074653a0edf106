/*
 * Gives connection screens their own resume and back handling on top of MenuHost. Resume repeats
 * MenuHost's service and session checks but skips the connected-state test and never pushes the
 * screen onto the service's activity stack. A message bundle the screen was opened with is posted
 * to TaskRunnable with code 4. Back always leaves the screen instead of sending a back command to
 * the device.
 */
package app.connection;

import android.os.Bundle;
import android.os.Handler;

import app.connection2.DeviceConnection;
import app.drawing.MessageType;
import au.com.ralmefen.pfodAppBase.ActivitySupport.pfodAppStateService;

public abstract class ConnectionActivity extends MenuHost {

    @Override
    public synchronized boolean resumeIfReady() {
        // service is running
        pfodAppStateService serviceState = getAppService();
        DeviceConnection session = getConnectionState();
        if ((serviceState == null) || (session == null)) {
            quit2();
            return false;
        }
        // Any of these means the connection list is being returned to, or the session is closing,
        // busy or has no bundle state, so the screen cancels itself.
        if (pfodAppStateService.running || session.closed || DeviceConnection.sessionClosing
                || session.isServiceBusy() || (session.bundleState == null )) {
            setResult(RESULT_CANCELED);
            finishActivity();
            return false;
        }
        boolean finish = getIntent().getBooleanExtra("au.com.ralmefen.pfodActity.close", false);
        if ( finish ) { // asked to close
            leaveActivity();
            return false;
        }
        androidx.emoji2.text.s_2 bt;
        // bundleState is read under the shared stateLock, the same lock that sendMessage and
        // processBundle hold.
        synchronized (DeviceConnection.stateLock) {
            bt = session.bundleState;
        }
        text = bt;
        if (text == null) {
            quit2();
            return false;
        }
        // connection activities are not added to the activity stack
        session.setActivity(this);
        Bundle b = getIntent().getExtras();
        if (b != null) {
            MessageType mt = MessageType.fromBundle(b);
            if (mt != MessageType.MESSAGE_UNKNOWN) {// only handle if message type is set
                // post handling of the intent
                final Handler handler = new Handler();
                // Posting defers handleIntent until resume has returned; code 4 marks the caller
                // as a connection screen.
                handler.post(new TaskRunnable(this, b, session, 4));
            }
        }
        return true;
    }

    @Override
    public final void onBackPressed() {
        DeviceConnection session = getConnectionState();
        if ((session == null)) {
            quit2();
            return;
        }
        leaveActivity();
    }

}
