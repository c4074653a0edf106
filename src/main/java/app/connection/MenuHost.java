/*
 * Base for screens that show a live device connection. The service reference is static and so
 * shared by all screens; onResume binds to the service when not bound and otherwise runs
 * resumeIfReady, while onPause sets the reference to null and unbinds, so getConnectionState gives
 * null between those two. resumeIfReady checks the session, keeps its bundle state, records the
 * screen on the service's activity stack and posts any message the screen was opened with.
 * Incoming bundles arrive through processBundle and go to the subclass's handleIntent; outgoing
 * commands go through sendMessage under DeviceConnection.stateLock. Many calls quit the screen
 * through quit2 when the service or connection is missing.
 */
package app.connection;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;

import java.util.ArrayList;

import androidx.appcompat.widget.Toolbar;

import app.base.ActivityClickListener;
import app.base.HostActivity;
import app.connection2.ActivityEntry;
import app.connection2.ArrowState;
import app.connection2.CommandSource;
import app.connection2.ConnectionData;
import app.connection2.ConnectionState;
import app.connection2.DeviceConnection;
import app.connection2.EntryList;
import app.connection2.FlushTask;
import app.connection2.KeepAliveTask;
import app.connection2.PfodCommand;
import app.drawing.MessageType;
import app.drawing.PfodResponseHandler;
import app.handlers.EnableChildrenTask;
import app.menu.ControlItem;
import app.ui.ImageUtils;
import app.ui.UiCallbacks;
import au.com.ralmefen.pfodAppBase.AboutViewActivity;
import au.com.ralmefen.pfodAppBase.ActivitySupport.pfodAppStateService;
import au.com.ralmefen.pfodAppBase.DebugViewActivity;
import au.com.ralmefen.pfodAppBase.RawDataViewActivity;
import au.com.ralmefen.pfodAppDemo.R;

/* Binds to pfodAppStateService while resumed.
 * If the service state is null, the activity finishes.
 */

public abstract class MenuHost extends HostActivity implements UiCallbacks, ActivityView {

    /**
     * Set in onCreateOptionsMenu; showProgress does nothing while it is null.
     */
    public Menu optionsMenu = null;

    /**
     * Static, so one reference is shared by every screen; onPause sets it to null and
     * getAppService reads it.
     */
    public static pfodAppStateService stateService;
    /**
     * Set by finishActivity; processBundle ignores bundles, and onPause skips marking the screen
     * paused, while this or isFinishing is true.
     */
    public volatile boolean finishing = false;
    /**
     * Set to this in onCreate; onPause compares it with ConnectionData.pendingDb.
     */
    public MenuHost activeActivity;
    /**
     * Copy of the session's bundleState taken in resumeIfReady; a null copy quits the screen.
     */
    public androidx.emoji2.text.s_2 text;
    /**
     * Monitor held by both onPause and processBundle, so a bundle is never handled while the
     * screen is dropping its service reference.
     */
    public final Object lock = new Object();
    public Toolbar toolbar;

    /**
     * Counts the texts with sound and the items with the '@' (sound) flag passed to handleStatus
     * and handleItem; the menu screens pass the count on to setAlertCount.
     */
    public int updateCount = 0;

    /**
     * Passed to bindService in onResume and to unbindService in onPause.
     */
    public final ServiceConnectionHandler serviceConnection = new ServiceConnectionHandler(this, 2);
    /**
     * onPause clears it after unbinding, so the next onResume binds again rather than resuming
     * directly.
     */
    public volatile boolean bound = false;  // true after did bind

    public ListView listView = null;
    public Button quitButton = null;
    /**
     * Filled on first use by getClassName.
     */
    public String simpleName = null;

    /**
     * Returns true only when the screen may show: service and session exist, nothing is closing or
     * busy, the device is connected, no close extra was passed and bundle state is present. A
     * missing service or session quits through quit2; the other failures finish the screen with
     * RESULT_CANCELED or leave it.
     */
    public synchronized boolean resumeIfReady() {
        // service is running
        pfodAppStateService serviceState = getAppService();
        DeviceConnection session = getConnectionState();
        if ((serviceState == null) || (session == null)) {
            quit2();
            return false;
        }
        if (pfodAppStateService.running || session.closed || DeviceConnection.sessionClosing
                || session.isServiceBusy() || (session.bundleState == null )) {
            setResult(RESULT_CANCELED);
            finishActivity();
            return false;
        }
        // Menu screens also need an established connection, a test ConnectionActivity's version
        // leaves out.
        if ((session.deviceSettings.getConnectionState() != ConnectionState.STATE_CONNECTED)) {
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
        synchronized (DeviceConnection.stateLock) {
            bt = session.bundleState;
        }
        text = bt;
        if (text == null) {
            quit2();
            return false;
        }
        // connection activities are not kept on the activity stack
        boolean isConnectionMenu = (this instanceof ConnectionActivity);
        // Every entry equal to this screen is removed before one fresh entry is pushed, so
        // repeated resumes never leave duplicates of the same screen in the stack.
        if (!isConnectionMenu) {
            EntryList activityState = serviceState.activityState;
            ActivityEntry entry = new ActivityEntry(this);
            while (activityState.remove(entry)) {
            }
            activityState.push(entry);
        }
        session.setActivity(this);
        Bundle b = getIntent().getExtras();
        if (b != null) {
            MessageType mt = MessageType.fromBundle(b);
            if (mt != MessageType.MESSAGE_UNKNOWN) {// only handle if message type is set
                // post handling of the intent
                final Handler handler = new Handler();
                // Code 3 makes TaskRunnable pass the bundle to handleIntent after resume has
                // returned.
                handler.post(new TaskRunnable(this, b, session, 3));
            }
        }
        return true;
    }

    /**
     * Posts an EnableChildrenTask for the window's content root to the main looper, so it may be
     * called from any thread.
     */
    public final void enableContent() {
        ViewGroup content = (ViewGroup) findViewById(android.R.id.content);
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new EnableChildrenTask(this, 11, content));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activeActivity = this;
    }

    public abstract boolean handleIntent(Bundle bundle, boolean wasTimeout);

    public void onStarted() {
    }

    /**
     * Enables every descendant view recursively; the toolbar is enabled but its own children are
     * not visited.
     */
    public void enableChildren(ViewGroup vg) {
        for (int i = 0; i < vg.getChildCount(); i++) {
            View child = vg.getChildAt(i);
            if (child == toolbar) {
                // don't disable Toolbar
                child.setEnabled(true);
            } else {
                child.setEnabled(true);
                if (child instanceof ViewGroup) {
                    enableChildren((ViewGroup) child);
                }
            }
        }
    }

    /**
     * Returns null when no service is set. The connection is read under the service's monitor.
     */
    public final DeviceConnection getConnectionState() {
        pfodAppStateService serviceState = getAppService();
        if (serviceState == null) {
            return null;
        }
        DeviceConnection session;
        synchronized (serviceState) {
            session = serviceState.connection;
        }
        return session;
    }

    /**
     * Returns true only if the command went out. It returns false when disconnected, when the
     * command is empty, or when the session declines it. A missing session also quits the
     * activity.
     */
    public final boolean sendMessage(PfodCommand command)  {
        DeviceConnection session = getConnectionState();
        if (session == null) {
            quit2();
            return false;
        }
        boolean isEmpty = false;
        // The connected test and the send run under the same stateLock, so the connection state
        // cannot change between them.
        synchronized (DeviceConnection.stateLock) {
            if (session.deviceSettings.getConnectionState() != ConnectionState.STATE_CONNECTED) {
                return false;
            }
            // else still connected
            isEmpty = command.isEmpty();
            boolean sent = false;
            if (!isEmpty) {
                sent = session.sendMessage(command);
                if (sent) {
                    // The toolbar is refreshed after a send so it shows any new pending
                    // acknowledgement.
                    refreshState(session.hasPendingAck(), session.persistentFlag);
                }
            }
            return sent;
        }
    }

    /**
     * Wraps the text in a PfodCommand, with false as its third argument, and sends it through
     * sendMessage.
     */
    public boolean sendCommand(String message, CommandSource msgID) {
        PfodCommand command = new PfodCommand(message, msgID, false);
        return sendMessage(command);
    }

    /**
     * Sets the layout, then wires up the toolbar, list view and buttons it may contain; each of
     * them may be missing from a given layout.
     */
    public final void setContentLayout(int layout, boolean showAcceptButton) {
        DeviceConnection session = getConnectionState();
        if ((session==null)) {
            quit2();
            return;
        }
        setContentView(layout);
        this.toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportToolbar(toolbar);
            // The session is read again after setSupportToolbar, and the screen quits if it has
            // gone in the meantime.
            session = getConnectionState();
            if ((session == null)) {
                quit2();
            } else {
                this.toolbar.setLogo(MainActivity.logoDrawable);
                this.toolbar.setTitle(session.getDeviceName());
                this.toolbar.setTitle(session.getDeviceName());
                // The toolbar starts with no pending acknowledgement and a non-persistent state.
                refreshState(false, false);
            }
        }
        listView = (ListView) findViewById(R.id.listview);
        quitButton = (Button) findViewById(R.id.ButtonQuit);
        if (quitButton != null) {
            quitButton.setBackgroundDrawable(ImageUtils.defaultBorder);
            if (quitButton != null) {
                // ActivityClickListener code 10 handles the quit button.
                quitButton.setOnClickListener(new ActivityClickListener(10, this));
            }
        }
        Button connectionsButton = (Button) findViewById(R.id.ButtonConnections);
        if (connectionsButton != null) {
            // Menu screens always hide the connections button.
            connectionsButton.setVisibility(View.GONE);
        }
        // The accept button is hidden unless the caller asks to show it.
        if (!showAcceptButton) {
            ImageButton acceptButton = (ImageButton) findViewById(R.id.AcceptButton);
            if (acceptButton != null) {
                acceptButton.setVisibility(View.GONE);
            }
        }
    }

    public final void handleStatus(ArrowState status) {
        if (status.sound) updateCount++;
    }

    public final void handleItem(ControlItem item) {
        if (item.atFlag) updateCount++;
    }

    @Override
    public final void setSubtitle(String msg) {
        if (toolbar != null) {
            toolbar.setSubtitle(msg);
        }
    }

    @Override
    public final void setTitle(String msg) {
        if (toolbar != null) {
            toolbar.setTitle(msg);
        }
    }

    @Override
    public void onOptionsMenuClosed(Menu arg0) {
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        DeviceConnection session = getConnectionState();
        if ((session==null)) {
            quit2();
            return true;
        }
        for (int i=0; i<menu.size(); i++) {
            menu.getItem(i);
        }
        // The session's current status is shown again under the last title each time the menu is
        // prepared.
        session.showStatus(session.lastTitle, session.getStatusText(), session.persistentFlag);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        DeviceConnection session = getConnectionState();
        if ((session == null)) {
            quit2();
            return true;
        }
        // Each recognised item returns true; any other id returns false so the framework can
        // handle it.
        if (item.getItemId() == R.id.raw_data) {
            Intent intent = new Intent(this, RawDataViewActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
            return true;
        } else if (item.getItemId() == R.id.connections_menu) {
            // Setting running makes resumeIfReady finish each screen below as it resumes, so the
            // stack unwinds.
            pfodAppStateService.running = true;
            setResult(RESULT_CANCELED);
            finishActivity();
            return true;
        } else if (item.getItemId() == R.id.quit_menu) {
            // Quit resets the service state with true and drops the connection, then quit2
            // finishes the screen and resets it again with false.
            session.resetServiceState(true);
            session.onDisconnect();
            quit2();
            return true;
        } else if (item.getItemId() == R.id.debug_data) {
            Intent intent = new Intent(this, DebugViewActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
            return true;
        } else if (item.getItemId() == R.id.about) {
            Intent intent = new Intent(this, AboutViewActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
            return true;
        }
        return false;
    }

    /**
     * Holders of a screen that finishes itself after a long time out of sight (PlotActivity adds
     * one each time it is set up): onStop hands each to a FlushTask, which finishes the screen
     * after five minutes; onStart cancels those tasks.
     */
    public final ArrayList callbacks = new ArrayList();
    /**
     * FlushTasks started in onStop, kept so that onStart can cancel them.
     */
    public final ArrayList idleTasks = new ArrayList();

    public final ArrayList getCallbacks() {
        return callbacks;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Cancelling with true interrupts a task that is still waiting, so a screen that comes
        // back before the timeout is kept.
        for (Object task : idleTasks) {
            ((FlushTask) task).cancel(true);
        }
        idleTasks.clear();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Each holder becomes one FlushTask on the thread pool executor; callbacks is then
        // cleared, so holders must be added again at the next setup.
        for (Object holder : callbacks) {
            FlushTask task = new FlushTask((PlotActivityHolder) holder);
            idleTasks.add(task);
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        callbacks.clear();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!bound) {
            // try rebinding again
            Intent intent = new Intent(this, pfodAppStateService.class);
            // bind without creating the service
            bindService(intent, serviceConnection, 0);
        } else {
            // Already bound means a service reference exists, so the resume checks run at once.
            resumeIfReady();
        }
    }

    public final String getClassName() {
        if (simpleName == null) {
            simpleName = this.getClass().getSimpleName();
        }
        return simpleName;
    }

    public final synchronized pfodAppStateService getAppService() {
        return stateService;
    }

    /**
     * Finishes with result code 3 rather than RESULT_CANCELED (0), so the caller can tell a quit
     * from a cancel, and resets the service state with false.
     */
    @Override
    public final void quit2() {
        setResult(3);
        finishActivity();
        pfodAppStateService serviceState = getAppService();
        if (serviceState != null) {
            DeviceConnection session = getConnectionState();
            if (session != null) {
                session.resetServiceState(false);
            }
        }
    }

    /**
     * Finishes with RESULT_CANCELED after removing every copy of this screen from the service's
     * activity stack; menu screens also cancel the session's connect timeout.
     */
    public final void leaveActivity() {
        setResult(RESULT_CANCELED);
        pfodAppStateService serviceState = getAppService();
        if (serviceState != null) {
            // service is running
            boolean isConnectionMenu = (this instanceof ConnectionActivity);
            if (!isConnectionMenu) {
                EntryList activityState = serviceState.activityState;
                ActivityEntry entry = new ActivityEntry(this);
                while (activityState.remove(entry)) {
                }
            }
        }
        DeviceConnection session = getConnectionState();
        if(session==null) {
            quit2();
        } else if (!(this instanceof ConnectionActivity)){
            session.cancelConnectTimeout();
        }
        finishActivity();
    }

    @Override
    public void onPause()  {
        // Holding lock keeps processBundle from handling a bundle while the service reference is
        // being dropped.
        synchronized (lock) {
            pfodAppStateService serviceState = getAppService();
            DeviceConnection session = getConnectionState();
            if ((session==null)) {
                quit2();
            } else {
                MenuHost thisActivity = activeActivity;
                synchronized (DeviceConnection.stateLock) {
                    // If this screen is the pending one, the pending mark and the network
                    // session's remoteHandler are cleared so that neither still points at it.
                    if (ConnectionData.pendingDb == thisActivity) {
                        ConnectionData.pendingDb = null;
                        PfodResponseHandler handler = session.networkSession;
                        if (handler != null) {
                            handler.remoteHandler = null;
                        }
                    }
                }
                // A screen only going into the background, not finishing, stays in the stack and
                // is marked paused there.
                if (!isFinishing() && !finishing) {
                    // we're not going anywhere
                    boolean isConnectionMenu = (this instanceof ConnectionActivity);
                    if (!isConnectionMenu) {
                        EntryList activityState = serviceState.activityState;
                        int idx = activityState.indexOf(new ActivityEntry(this));
                        if (idx >= 0) {
                            ActivityEntry entry = (ActivityEntry) activityState.get(idx);
                            entry.paused = true;
                        }
                    }
                }
            }
            // Dropping the static reference makes getConnectionState return null until the next
            // bind.
            serviceState = null;
            synchronized (this) {
                stateService = serviceState;
            }
            bound = true; // had to be bound for this to be called
            if (bound) {
                // unbindService throws when the connection is not registered; any error is
                // swallowed so onPause always reaches super.onPause.
                try {
                    unbindService(serviceConnection);
                } catch (Throwable t) {
                }
                bound = false;
            }
        }
        super.onPause();
    }

    /**
     * Returns false when the screen is finishing or cannot handle the bundle; a bundle that
     * arrives while waitingForNetwork is set counts as handled without being read.
     */
    @Override
    public final boolean processBundle(Bundle b) {
        synchronized (lock) {
            boolean isFinish = this.isFinishing();
            if (isFinish || finishing) {
                return false;
            }

            DeviceConnection session = getConnectionState();
            if (session == null) {
                quit2();
                return true;
            }
            synchronized (DeviceConnection.stateLock) {
                if (!session.waitingForNetwork) {
                    MessageType mt = MessageType.fromBundle(b);
                    CommandSource msgID = CommandSource.fromBundle(b);
                    boolean isConnectionMenu = (this instanceof ConnectionActivity);
                    // Only menu screens update the menu path from the message type.
                    if (!(isConnectionMenu)) {
                        session.updateMenuPath(mt);
                    }
                    // reset the poll counter
                    KeepAliveTask pollTask = session.pollTask;
                    // Any incoming message resets the keep-alive poll counter to 0.
                    if (pollTask != null) {
                        synchronized (pollTask) {
                            synchronized (pollTask.lock) {
                                pollTask.counter = 0;
                            }
                        }
                    }
                    boolean isTimeout = session.hasCurrentRequest(); // message send timeout
                    // Keep-alive replies only refresh the toolbar and are never passed to
                    // handleIntent.
                    if ((CommandSource.KEEPALIVE == msgID)) {
                        refreshState(session.hasPendingAck(), session.persistentFlag);
                        return true;
                    } else {
                        if (handleIntent(b, isTimeout)) {
                            return true;
                        }
                        // A bundle the screen cannot handle makes it leave with RESULT_CANCELED.
                        leaveActivity();
                        return false;
                    }
                }
            }
        }
        return true; // handled
    }

    @Override
    public final void showProgress(boolean showProgress) {
        // Puts the indeterminate progress view into the progress menu item, or removes it; nothing
        // happens before the options menu exists.
        if (optionsMenu != null) {
            MenuItem progress_menu = optionsMenu.findItem(R.id.progress_menu);
            if (progress_menu != null) {
                if (showProgress) {
                    progress_menu.setActionView(R.layout.toolbar_indermediate_progress);
                } else {
                    progress_menu.setActionView(null);
                }
            }
        }
    }

    @Override
    public final void refreshState(boolean pendingAck, boolean isPersistent) {
        // Posted to the main looper, so sendMessage and processBundle may call it from any thread;
        // ItemClickListener code 1 applies the two flags.
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new ItemClickListener(this, isPersistent, pendingAck, 1));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.option_menu, menu);
        optionsMenu = menu;
        return true;
    }

    @Override
    public final Context getContext( ) {
        return this;
    }

    @Override
    public final void finishActivity() {
        // finishing is set after finish(), so later bundles are ignored.
        finish();
        getAppService();
        getConnectionState();
        finishing = true;
    }

    @Override
    public void onBackPressed() {
        DeviceConnection session = getConnectionState();
        if ((session == null)) {
            quit2();
            return;
        }
        synchronized (DeviceConnection.stateLock) {
            // Back does not finish a menu screen: under stateLock it sends the message popMessage
            // returns, tagged BACK_PRESSED, and cancels the connect timeout.
            sendCommand(session.popMessage(), CommandSource.BACK_PRESSED);
            session.cancelConnectTimeout();
        }
    }

    @Override
    public final void onNewIntent(Intent intent) {
       /*when we start an activity with FLAG_ACTIVITY_SINGLE_TOP this method is automatically called
       instead of onCreate and the getIntent will return the activity's original intent
       */
        super.onNewIntent(intent);
        setIntent(intent);// replace the intent with this new one
    }

}
