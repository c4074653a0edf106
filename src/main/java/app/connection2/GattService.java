/*
 * Opens a BLE connection through the GattManager that the state service keeps. connect shuts down
 * any running connection thread, takes the state service's manager and clears pendingWrites. It
 * then builds a QueueInputStream for reading and a GattWriteThread whose output stream hands every
 * byte to that manager. Finally it registers updateReceiver for the GATT broadcast actions, sets
 * the state to connecting and starts the connect with a timeout. disconnect unregisters the
 * receiver and disconnects the GATT, while closeSocket only resets the manager.
 */
package app.connection2;

import android.content.ContextWrapper;
import android.content.IntentFilter;

import app.broadcast.BroadcastRegistry;
import app.drawing.PfodResponseHandler;
import app.drawing.ResultHandler;

import java.io.OutputStream;
import java.util.ArrayList;

/**
 * BLE connection through the state service's GattManager. Received chunks are queued on
 * pendingWrites and read through gattCallback; commands go out through connectionHelper.
 */
public final class GattService extends PfodResponseHandler {
    /**
     * Passed to gattManager.connect as the connect timeout, 15 seconds.
     */
    public static final long CONNECT_TIMEOUT_MS = 15000L;

    public final ArrayList<byte[]> pendingWrites = new ArrayList<>();
    public final GattUpdateReceiver updateReceiver = new GattUpdateReceiver();
    public GattManager gattManager;
    public ConnectionStream gattCallback;
    public Transport connectionHelper;

    public GattService(ContextWrapper context, ServiceMessageHandler mainHandler, ResultHandler resultHandler, DeviceConnection appState) {
        super(context, mainHandler, resultHandler, appState);
    }

    @Override
    public synchronized void connect(String address) {
        // An earlier connection's thread is stopped first, so two connections never run at once.
        if (connectionThread != null) {
            connectionThread.shutdown();
            connectionThread = null;
        }
        // Must run before the write thread is built, because the output stream below captures
        // gattManager.
        useStateServiceManager();
        synchronized (pendingWrites) {
            // Cleared under its own lock, so chunks left from an earlier connection are not read
            // by the new stream.
            pendingWrites.clear();
        }
        gattCallback = new QueueInputStream(this);
        // Kept in a local so the output stream keeps writing to this manager even if gattManager
        // is later replaced.
        final GattManager manager = gattManager;
        connectionHelper = new GattWriteThread(new LineEndingOutputStream(new OutputStream() {
            @Override
            public void write(int b) {
                // A single byte is sent as a one-byte array.
                manager.write(new byte[]{(byte) b});
            }

            @Override
            public void write(byte[] b) {
                manager.write(b);
            }
        }), this, null);
        // Set before registering, so the receiver can reach this service from the first broadcast.
        updateReceiver.service = this;
        IntentFilter filter = new IntentFilter();
        filter.addAction("au.com.ralmefen.pfodAppBase.ActivitySupport.ACTION_GATT_CONNECTED");
        filter.addAction("au.com.ralmefen.pfodAppBase.ActivitySupport.ACTION_GATT_DISCONNECTED");
        filter.addAction("au.com.ralmefen.pfodAppBase.ActivitySupport.ACTION_GATT_SERVICES_DISCOVERED");
        filter.addAction("au.com.ralmefen.pfodAppBase.ActivitySupport.ACTION_GATT_SERVICES_NOTIFICATIONS_FAILED");
        filter.addAction("au.com.ralmefen.pfodAppBase.ActivitySupport.ACTION_GATT_SERVICES_DISCOVERY_FAILED");
        filter.addAction("au.com.ralmefen.pfodAppBase.ActivitySupport.ACTION_GATT_DISCONNECTION_FAILED");
        filter.addAction("au.com.ralmefen.pfodAppBase.ActivitySupport.ACTION_DESCRIPTOR_WRITTEN_TRUE");
        filter.addAction("au.com.ralmefen.pfodAppBase.ActivitySupport.ACTION_DATA_AVAILABLE");
        BroadcastRegistry.getInstance(context).register(updateReceiver, filter);
        setConnectionState(ConnectionState.STATE_CONNECTING);
        gattManager.connect(address, CONNECT_TIMEOUT_MS);
    }

    /**
     * The state service keeps the GattManager; it is made when BLE was not set up yet.
     */
    private void useStateServiceManager() {
        appState.appStateService.setHelperEnabled(true);
        gattManager = appState.appStateService.helper;
    }

    @Override
    public synchronized void disconnect() {
        super.disconnect();
        BroadcastRegistry.getInstance(context).unregister(updateReceiver);
        GattManager manager = gattManager;
        // gattManager stays null until connect has run.
        if (manager != null) {
            manager.disconnectGatt();
        }
    }

    @Override
    public void closeSocket() {
        GattManager manager = gattManager;
        if (manager != null) {
            manager.reset(true);
        }
    }
}
