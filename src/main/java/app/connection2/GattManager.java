/*
 * Keeps one BLE GATT link for the state service and reports each event as a local broadcast
 * through BroadcastRegistry. connect arms a timer and opens the link, and GattCallback drives the
 * later steps. Outgoing data is split by write into a shared chunks queue, and writeNextChunk
 * sends one chunk at a time, with writePending marking a write still awaiting its answer. The gatt
 * and device fields are volatile and are copied into locals before use, while chunks is guarded by
 * its own monitor.
 */
package app.connection2;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.content.Intent;

import app.broadcast.BroadcastRegistry;

import au.com.ralmefen.pfodAppBase.ActivitySupport.pfodAppStateService;

import java.util.ArrayList;
import java.util.Timer;
import java.util.UUID;

/**
 * Holds the GATT link to one BLE device for the state service: connects, finds the UART service
 * (GattCallback), writes queued data in chunks one after another, and reports what happens as
 * broadcasts that GattUpdateReceiver turns into connection states.
 * <p>
 * state: 0 not connected, 1 connected and setting notifications, 2 ready, 3 closing.
 * discoveryOutcome: see GattCallback.onServicesDiscovered.
 */
public final class GattManager {
    public static final int CHUNK_SIZE = 20;

    public final pfodAppStateService service;
    public final GattCallback callback = new GattCallback(this);
    public final ArrayList<byte[]> chunks = new ArrayList<>();
    public volatile BluetoothGatt gatt;
    public volatile BleDevice device = BleDevice.NONE;
    public volatile int discoveryOutcome = 0;
    public volatile boolean writePending = false;
    public Timer connectTimer;
    private volatile int state = 0;

    public GattManager(pfodAppStateService service) {
        this.service = service;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    /**
     * Opens the GATT link; a link not up within timeoutMs fails.
     */
    public synchronized void connect(String address, long timeoutMs) {
        // Drops any earlier timer and queued chunks but keeps the old gatt reference, which
        // connectGatt below then replaces.
        reset(false);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice bluetoothDevice = adapter.getRemoteDevice(address);
        device = new BleDevice(bluetoothDevice);
        connectTimer = new Timer();
        // Runs DelayedAction once after timeoutMs unless cancelConnectTimer is called first.
        connectTimer.schedule(new DelayedAction(0, this), timeoutMs);
        // Uses autoConnect false and the LE transport, and all link events arrive on callback.
        gatt = bluetoothDevice.connectGatt(service, false, callback, BluetoothDevice.TRANSPORT_LE);
    }

    public synchronized void cancelConnectTimer() {
        if (connectTimer != null) {
            connectTimer.cancel();
            connectTimer = null;
        }
    }

    public void onConnectFailed() {
        // The timer is cancelled first so that a failure reported from elsewhere is not reported a
        // second time by the timer.
        cancelConnectTimer();
        disconnectGatt();
        broadcast("au.com.ralmefen.pfodAppBase.ActivitySupport.ACTION_GATT_DISCONNECTION_FAILED");
    }

    /**
     * Forgets the link; closing also closes the BluetoothGatt.
     */
    public synchronized void reset(boolean close) {
        cancelConnectTimer();
        // Reads gatt into a local so that another thread clearing the field between the null check
        // and close cannot cause a null dereference.
        BluetoothGatt g = gatt;
        if (close && g != null) {
            try {
                g.close();
            } catch (Throwable t) {
                // already closed
            }
            gatt = null;
        }
        synchronized (chunks) {
            chunks.clear();
        }
        // Cleared so that the next write sends at once instead of waiting for an answer that will
        // never come.
        writePending = false;
    }

    public void disconnectGatt() {
        // Set before disconnecting so that writeNextChunk, which sends only in state 2, stops at
        // once.
        setState(3);
        BluetoothGatt g = gatt;
        if (g != null) {
            try {
                g.disconnect();
            } catch (Throwable t) {
                // not connected
            }
        }
    }

    public void broadcast(String action) {
        BroadcastRegistry.getInstance(service).sendBroadcast(new Intent(action));
    }

    /**
     * Turns on notifications of the receiving characteristic; the descriptor write answers in
     * GattCallback.onDescriptorWrite.
     */
    public boolean setNotify(boolean enable) {
        GattUartConfig channel = device.getChannel();
        BluetoothGatt g = gatt;
        if (channel == null || g == null || channel.rxCharacteristic == null) {
            return false;
        }
        BluetoothGattCharacteristic rx = channel.rxCharacteristic;
        if (!g.setCharacteristicNotification(rx, enable)) {
            return false;
        }
        BluetoothGattDescriptor desc = rx.getDescriptor(UUID.fromString(GattAttributes.CLIENT_CHARACTERISTIC_CONFIG));
        if (desc == null) {
            return false;
        }
        // Disabling always writes the disable value, and enabling picks indications when
        // rxBufferSize is 32 and notifications otherwise.
        byte[] value = !enable ? BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE
                : (channel.rxBufferSize == 32 ? BluetoothGattDescriptor.ENABLE_INDICATION_VALUE
                : BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        setState(1);
        // While this is true, write only queues data until the descriptor answer arrives.
        writePending = true;
        // This descriptor write overload returns a status code, so the method is true only on
        // GATT_SUCCESS.
        return g.writeDescriptor(desc, value) == BluetoothGatt.GATT_SUCCESS;
    }

    /**
     * Queues data in chunks for the sending characteristic.
     */
    public void write(byte[] data) {
        synchronized (chunks) {
            // For example, 45 bytes become chunks of 20, 20 and 5, since the step at i=40 takes
            // min(20, 5). Empty data adds nothing.
            for (int i = 0; i < data.length; i += CHUNK_SIZE) {
                int len = Math.min(CHUNK_SIZE, data.length - i);
                byte[] chunk = new byte[len];
                System.arraycopy(data, i, chunk, 0, len);
                chunks.add(chunk);
            }
        }
        // A write already outstanding will trigger the next send when it is answered, so this call
        // only starts the queue when it is idle.
        if (!writePending) {
            writeNextChunk();
        }
    }

    /**
     * Sends the next queued chunk; each one goes out after the previous write is answered.
     */
    public void writeNextChunk() {
        // Before the link is ready, chunks stay queued.
        if (getState() != 2) {
            return;
        }
        GattUartConfig channel = device.getChannel();
        BluetoothGatt g = gatt;
        if (channel == null || g == null || channel.txCharacteristic == null) {
            return;
        }
        byte[] chunk;
        synchronized (chunks) {
            if (chunks.isEmpty()) {
                // Clearing the flag on an empty queue lets the next write start sending directly.
                writePending = false;
                return;
            }
            chunk = chunks.remove(0);
        }
        writePending = true;
        // A lengthBits of 8 uses a write with response, and any other value uses a write without
        // response.
        int writeType = (channel.lengthBits == 8) ? BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT
                : BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE;
        // On failure the removed chunk is lost and the link is disconnected, while the rest of the
        // queue stays until reset.
        if (g.writeCharacteristic(channel.txCharacteristic, chunk, writeType) != BluetoothGatt.GATT_SUCCESS) {
            writePending = false;
            disconnectGatt();
        }
    }

    /**
     * Passes a characteristic's new value on as ACTION_DATA_AVAILABLE.
     */
    public static void handleCharacteristic(GattManager manager, BluetoothGattCharacteristic characteristic) {
        Intent intent = new Intent("au.com.ralmefen.pfodAppBase.ActivitySupport.ACTION_DATA_AVAILABLE");
        byte[] value = characteristic.getValue();
        // The value is cloned so that later changes to the characteristic's buffer cannot alter
        // the broadcast data, and a null value is sent as an empty array.
        intent.putExtra("au.com.ralmefen.pfodAppBase.ActivitySupport.CHARACTERISTIC_READ_DATA", value == null ? new byte[0] : value.clone());
        // The UUID is lower-cased with Locale.US, in the same form as the lower-case keys of the
        // GattAttributes maps.
        intent.putExtra("au.com.ralmefen.pfodAppBase.ActivitySupport.CHARACTERISTIC_READ_UUID_STR",
                characteristic.getUuid().toString().toLowerCase(java.util.Locale.US));
        BroadcastRegistry.getInstance(manager.service).sendBroadcast(intent);
    }
}
