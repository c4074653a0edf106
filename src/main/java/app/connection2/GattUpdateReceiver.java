/*
 * Receives GATT broadcast intents, told apart by fixed action strings, and turns them into
 * connection-state changes and data on the shared GattService. Disconnects are classified using
 * gattManager.discoveryOutcome. A descriptor-written action starts the ConnectedThread, posts
 * message 3 to the main handler and marks the connection as connected. Data-available intents copy
 * the bound UART's rx bytes into service.pendingWrites and wake waiting threads. The service field
 * must be set before a disconnect, disconnection-failed, descriptor or data broadcast arrives,
 * since those branches dereference it.
 */
package app.connection2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import app.connection.PfodAppUtils;

public final class GattUpdateReceiver extends BroadcastReceiver {
    /**
     * Log tag that is filled in lazily and defaults to the simple class name.
     */
    public String tag;
    public GattService service;

    public String getTag() {
        if (tag == null) {
            tag = GattUpdateReceiver.class.getSimpleName();
        }
        return tag;
    }

    public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            Log.i(getTag(), "service gattUpdateReceiver onReceive called");

            // GATT connected
            if ("au.com.ralmefen.pfodAppBase.ActivitySupport.ACTION_GATT_CONNECTED".equals(action)) {
                Log.i(getTag(), "service ACTION_GATT_CONNECTED");

            }
            // GATT disconnected, report the reason
            else if ("au.com.ralmefen.pfodAppBase.ActivitySupport.ACTION_GATT_DISCONNECTED".equals(action)) {
                Log.i(getTag(), "service ACTION_GATT_DISCONNECTED");

                // The reason depends on gattManager.discoveryOutcome, set in service discovery,
                // at the moment of disconnect. Outcomes 1, 3 and 4 map to their own failures, and
                // any other value counts as a lost connection.
                if(service.gattManager.discoveryOutcome == 1){
                    // Connected but UART's not found
                    service.setConnectionState(ConnectionState.STATE_CONNECTION_NO_UART);
                }
                else if(service.gattManager.discoveryOutcome == 3){
                    // Connected but discovery failed
                    service.setConnectionState(ConnectionState.STATE_CONNECTION_DISCOVERY_FAILED);
                }
                else if(service.gattManager.discoveryOutcome == 4){
                    // Connected but could not set notifications on UART
                    service.setConnectionState(ConnectionState.STATE_CONNECTION_NOTIFICATIONS_FAILED);
                }
                else{
                    // Connection lost when connected
                    service.setConnectionState(ConnectionState.STATE_CONNECTION_LOST);
                }
            }
            // Gatt services discovered, nothing to do here
            else if ("au.com.ralmefen.pfodAppBase.ActivitySupport.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {


            }
            else if ("au.com.ralmefen.pfodAppBase.ActivitySupport.ACTION_GATT_SERVICES_NOTIFICATIONS_FAILED".equals(action)) {
                // Notifications failed, only logged
                Log.i(getTag(), "BLE Set Notifications Failed");
            }
            else if ("au.com.ralmefen.pfodAppBase.ActivitySupport.ACTION_GATT_SERVICES_DISCOVERY_FAILED".equals(action)) {
                // Discovery failed, only logged
                Log.i(getTag(), "BLE Service Discovery Failed");

            }
            else if ("au.com.ralmefen.pfodAppBase.ActivitySupport.ACTION_GATT_DISCONNECTION_FAILED".equals(action)) {
                // Disconnection failed
                Log.i(getTag(), "service ACTION_GATT_DISCONNECTION_FAILED");
                // A failed disconnection is reported as a general connection failure.
                service.setConnectionState(ConnectionState.STATE_CONNECTION_FAILED);
            }
            else if ("au.com.ralmefen.pfodAppBase.ActivitySupport.ACTION_DESCRIPTOR_WRITTEN_TRUE".equals(action)) {

                Log.i(getTag(), "service ACTION_DESCRIPTOR_WRITTEN_TRUE");

                BleDevice device = service.gattManager.device;

                // Locking on the service makes starting the thread, assigning connectionThread and
                // setting the state one step relative to other code that synchronizes on the
                // service.
                synchronized (service) {
                    // start the read thread, retrying a few times if memory is short
                    boolean started = false;
                    // Allows up to 8 attempts. After each OutOfMemoryError it clears
                    // connectionThread, requests garbage collection and sleeps 10 ms, and the
                    // eighth failure rethrows the error. For example, two failures followed by a
                    // success runs the loop three times.
                    int triesLeft = 8;
                    while (!started && triesLeft > 0) {
                        triesLeft--;
                        try {
                            (service.connectionThread = new ConnectedThread(service)).start();
                            started = true;
                        } catch (OutOfMemoryError e) {
                            if (triesLeft == 0) {
                                throw e;
                            }
                            service.connectionThread = null;
                            System.gc();
                            try {
                                Thread.sleep(10);
                            } catch (Throwable t) {
                            }
                        }
                    }
                    Handler handler = service.mainHandler;
                    // Message code 3 with an empty Bundle goes to the main handler before the
                    // state becomes connected.
                    Message message = handler.obtainMessage(3);
                    message.setData(new Bundle());
                    service.mainHandler.sendMessage(message);
                    service.setConnectionState(ConnectionState.STATE_CONNECTED);
                }

            }
            else if ("au.com.ralmefen.pfodAppBase.ActivitySupport.ACTION_DATA_AVAILABLE".equals(action)) {
                Log.i(getTag(), "service ACTION_DATA_AVAILABLE");

                // Missing extras are replaced. The uuid becomes placeholder text, which contains
                // an uppercase letter and so cannot equal a lowercased rx identifier, and the data
                // becomes an empty array.
                byte[] data = intent.getByteArrayExtra("au.com.ralmefen.pfodAppBase.ActivitySupport.CHARACTERISTIC_READ_DATA");
                String uuidStr = intent.getStringExtra("au.com.ralmefen.pfodAppBase.ActivitySupport.CHARACTERISTIC_READ_UUID_STR");

                if(null == uuidStr)
                    uuidStr = "null uuidStr";

                if(data == null)
                    data = new byte[0];

                BleDevice device = service.gattManager.device;

                if (null != device) {
                    PfodAppUtils.bytesToUtf8String(0,data.length,data);
                    GattUartConfig config = device.getChannel();
                    if (null != config) {
                        // Only bytes from the rx characteristic of the device's current channel
                        // are queued. The comparison is exact, so the uuid extra must be lowercase
                        // to match rxUuid.
                        if (uuidStr.equals(config.rxUuid)) {
                            // only writing rx characteristic of the config to buffer
                            byte[] dataBytes = new byte[data.length];
                            // A copy is queued so that later changes to the intent's array do not
                            // reach the queued bytes.
                            System.arraycopy(data, 0, dataBytes, 0, data.length);
                            // pendingWrites serves as both the lock and the monitor, and notifyAll
                            // wakes any thread waiting on it for new data.
                            synchronized (service.pendingWrites) {
                                service.pendingWrites.add(dataBytes);
                                service.pendingWrites.notifyAll();
                            }
                        }
                    }
                }

            }

    }
}
