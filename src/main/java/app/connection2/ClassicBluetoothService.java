/*
 * Opens a classic Bluetooth serial connection. connect stops any running reader, marks the state
 * connecting and starts a thread that opens an RFCOMM socket. On success that thread, under this
 * service's lock, keeps the socket only if it is still the current attempt. onSocketConnected then
 * starts the reader thread, sends the device name to the main handler and marks the state
 * connected. disconnect clears the pending attempt, so a socket that connects late is closed
 * instead of used.
 */
package app.connection2;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import app.drawing.PfodResponseHandler;
import app.drawing.ResultHandler;

import java.util.UUID;

/**
 * Classic Bluetooth (serial port profile) connection. connect opens an RFCOMM socket to the
 * device on its own thread; onSocketConnected starts the ConnectedThread on it.
 */
public class ClassicBluetoothService extends PfodResponseHandler {

    /**
     * The standard Serial Port Profile UUID that the socket is opened against.
     */
    public static final UUID SERIAL_PORT_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    public String deviceName;
    public BluetoothSocket socket;
    /**
     * The pending connect attempt, or null when none is pending. It is volatile because disconnect
     * reads and clears it without the lock; the connect thread compares itself with it to learn
     * whether it has been replaced.
     */
    public volatile Thread connectThread;

    public ClassicBluetoothService(ContextWrapper context, ServiceMessageHandler messageHandler,
                                   ResultHandler resultHandler, DeviceConnection appState) {
        super(context, messageHandler, resultHandler, appState);
    }

    @Override
    public synchronized void connect(final String address) {
        // Stops the reader of any earlier connection before a new attempt starts.
        if (connectionThread != null) {
            connectionThread.shutdown();
            connectionThread = null;
        }
        setConnectionState(ConnectionState.STATE_CONNECTING);
        final BluetoothAdapter adapter = appState.bluetoothAdapter;
        connectThread = new Thread("ConnectThread") {
            @Override
            public void run() {
                BluetoothSocket s = null;
                try {
                    BluetoothDevice device = adapter.getRemoteDevice(address);
                    deviceName = device.getName();
                    s = device.createRfcommSocketToServiceRecord(SERIAL_PORT_UUID);
                    // Discovery is cancelled before connecting, since an active scan slows an
                    // RFCOMM connect.
                    adapter.cancelDiscovery();
                    s.connect();
                } catch (Throwable th) {
                    ConnectionData.logLine(" Connect failed with " + th.getClass().getName() + " " + th.getMessage());
                    try {
                        if (s != null) {
                            s.close();
                        }
                    } catch (Throwable th2) {
                        Log.e(getSimpleClassName(), "unable to close() socket during connection failure " + th2.getMessage());
                    }
                    // Any throwable, from device lookup to socket connect, ends the attempt as
                    // failed.
                    setConnectionState(ConnectionState.STATE_CONNECTION_FAILED);
                    return;
                }
                synchronized (ClassicBluetoothService.this) {
                    // A newer connect or a disconnect has replaced or cleared connectThread, so
                    // this socket is closed and dropped.
                    if (connectThread != this) {
                        try {
                            s.close();
                        } catch (Throwable th) {
                            Log.e(getSimpleClassName(), "unable to close() socket after disconnect " + th.getMessage());
                        }
                        return;
                    }
                    connectThread = null;
                    socket = s;
                }
                // Runs after the block is left; onSocketConnected takes the same lock itself.
                onSocketConnected(s);
            }
        };
        connectThread.start();
    }

    public synchronized void onSocketConnected(BluetoothSocket socket) {
        connectionThread = new ConnectedThread(socket, this);
        connectionThread.start();
        Message msg = mainHandler.obtainMessage(3);
        Bundle bundle = new Bundle();
        bundle.putString("device_name", deviceName == null ? "Device Name Not Set" : deviceName);
        msg.setData(bundle);
        mainHandler.sendMessage(msg);
        setConnectionState(ConnectionState.STATE_CONNECTED);
    }

    /**
     * Not synchronized: the demo's writer holds this service while it waits for the reader, and
     * the reader may wait for the connection that is closing this one.
     */
    @Override
    public void disconnect() {
        super.disconnect();
        Thread t = connectThread;
        connectThread = null;
        if (t != null) {
            // Interrupting wakes the thread but does not stop a blocked connect; the identity
            // check after it closes that socket.
            t.interrupt();
        }
    }

    @Override
    public void closeSocket() {
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (Throwable e) {
            Log.e(getSimpleClassName(), "close() of connect socket failed " + e.getMessage());
        } finally {
            // Cleared even when close throws, so a second call finds nothing to close.
            socket = null;
        }
    }
}
