/*
 * Abstract base for connection screens that keeps the activity tied to pfodAppStateService.
 * onCreate starts the service, onResume binds it or checks it, and onStop unbinds it. The activity
 * keeps running only while the service holds a DeviceConnection that is not busy. Otherwise quit2
 * reports result 3, finishes and unbinds. ServiceConnectionHandler (kind 0) fills in service and
 * serviceBound when the bind completes, and clears them when the service stops.
 */
package app.connection;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import au.com.ralmefen.pfodAppBase.ActivitySupport.pfodAppStateService;
import au.com.ralmefen.pfodAppDemo.R;

import app.connection2.DeviceConnection;

import app.devicelist.ConnectionList;

public abstract class ConnectionBaseActivity extends d.l_2 implements QuitListener {
        public Toolbar toolbar;
        public ConnectionBaseActivity self;
        public ListView listView = null;

        public ConnectionList connections = new ConnectionList();
        /**
         * Set by the bind callback and cleared on disconnect. It is volatile so that reads made
         * off the main thread, such as in getSession, see the latest value.
         */
        public volatile pfodAppStateService service = null;

        public volatile boolean serviceBound = false;

        public boolean finishRequested = false;

    /**
     * Kind 0 makes the handler cast this activity to ConnectionBaseActivity in every callback.
     */
    public final ServiceConnectionHandler serviceConnection = new ServiceConnectionHandler(this, 0);

    /**
     * Returns the service's current DeviceConnection, read while holding the service's monitor, or
     * null when no service is held. The local copy keeps the null check, the lock and the read on
     * the same object even if the field is cleared meanwhile.
     */
    public final DeviceConnection getSession() {
        if (service != null) {
            pfodAppStateService s = service;
            synchronized (s) {
                return s.connection;
            }
        }
        return null;
    }

    /**
     * The activity stays only when a session exists and is not busy; in that case the service's
     * static running flag is cleared. A missing or busy session quits the activity.
     */
    public synchronized void checkSession() {
        DeviceConnection session = getSession();
        if (session != null && !session.isServiceBusy()) {
            if (service != null) {
                pfodAppStateService.running = false;
            }
            return;
        }
        quit2();
    }

    public final void setLayout(int layout) {
            setContentView(layout);
            toolbar = (Toolbar) findViewById(R.id.toolbar);
            if (toolbar != null) {
                E(toolbar);
                toolbar.setTitle(MainActivity.defaultTitle);
                toolbar.setSubtitle(R.string.pfodDevices);
                toolbar.setLogo(MainActivity.logoDrawable);
            }
            listView = (ListView) findViewById(R.id.listview);

       }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        self = this;
        // Starting the service here keeps it running apart from any binding, which the later bind
        // with flags 0 relies on.
        this.startService(new Intent(self, pfodAppStateService.class));
    }

    @Override
    public final void onBackPressed() {
        quit2();
    }

    @Override
    public final void onResume() {
        super.onResume();
            DeviceConnection session = getSession();
            if (session != null && session.isServiceBusy()) {
                quit2();
            } else if (!serviceBound) {
                    Intent intent = new Intent(this, pfodAppStateService.class);
                    // Flags 0 bind without auto-creating the service, so the bind only connects to
                    // the service already started in onCreate.
                    bindService(intent, serviceConnection, 0);
                } else {
                    checkSession();
                }

        }

    @Override
    public final void onStop() {
            // always try to unbind; failures are ignored
            serviceBound = true;
            if (serviceBound) {
                try {
                    unbindService(serviceConnection);
                } catch (Throwable e) {
                    ;
                }

                // Cleared so the next onResume binds again instead of going straight to
                // checkSession.
                serviceBound = false;
            }

            super.onStop();
       }

    @Override
    public final void quit2() {
        // Result code 3 is handed back to the activity that launched this one before it finishes.
        setResult(3);
        finishRequested = true;
        finish();
        serviceBound = true;
        if (serviceBound) {
            try {
                unbindService(serviceConnection);
            } catch (Throwable e) {
                ;
            }

            serviceBound = false;
        }

    }
}
