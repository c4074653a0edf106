/*
 * Stands in for a Bluetooth link with an in-memory 4096-byte buffer. writeBuffer fills the buffer,
 * and the DemoConnectedThread started in onSocketConnected drains it. The two sides share the
 * signalled flag, notified through LOCK, and writeSemaphore, which holds a single permit. The
 * writer may copy only while the flag is false and it holds the permit. The reader waits for the
 * flag, takes the permit, consumes readPos up to available, then clears the flag and returns the
 * permit.
 */
package app.bluetooth;

import android.bluetooth.BluetoothSocket;
import android.os.Bundle;
import android.os.Message;

import au.com.ralmefen.pfodAppDemo.pfodAppDemo;

import app.connection2.ClassicBluetoothService;
import app.connection2.ConnectionState;
import app.connection2.DeviceConnection;
import app.connection2.ServiceMessageHandler;

import app.drawing.MessageType;
import app.drawing.ResultHandler;

import java.util.concurrent.Semaphore;

public final class BluetoothService extends ClassicBluetoothService {

    public static final Object LOCK;

    static {
        LOCK = new Object();
    }

    public final byte[] buffer;

    public volatile int available;
    public volatile int readPos;
    public final Semaphore writeSemaphore;
    public volatile boolean signalled;
    public final BluetoothService self;

    public BluetoothService(pfodAppDemo activity, ServiceMessageHandler messageHandler,
                            ResultHandler resultHandler, DeviceConnection appState) {
        super(activity, messageHandler, resultHandler, appState);
        this.buffer = new byte[4096];
        this.available = 0;
        this.readPos = 0;
        // Created with zero permits and released once at the end of the constructor, so exactly
        // one permit exists from then on.
        this.writeSemaphore = new Semaphore(0);
        this.signalled = false;
        this.self = this;
        // The device name and the status text both start as the default demo version's display
        // name.
        appState.statusMessage = this.deviceName = BluetoothOutputStream.defaultVersion.displayName;
        this.writeSemaphore.release();
    }

    @Override
    public synchronized void onSocketConnected(BluetoothSocket socket) {
        // The reader thread must exist before the state becomes connected, so that any writeBuffer
        // call made afterwards has a consumer.
        this.connectionThread = new DemoConnectedThread(socket, this.self);
        this.connectionThread.start();

        // Send the name of the connected device back to the UI Activity
        MessageType messageType = MessageType.MESSAGE_EMPTY_COMMAND;
        Message msg = this.mainHandler.obtainMessage(3);
        Bundle bundle = new Bundle();
        // Falls back to a fixed text so the bundle never carries a null name.
        bundle.putString("device_name", this.deviceName == null ? "Device Name Not Set" : this.deviceName);
        msg.setData(bundle);
        this.mainHandler.sendMessage(msg);
        this.setConnectionState(ConnectionState.STATE_CONNECTED);
    }

    public synchronized void writeBuffer(byte[] bytes) {
        // Input longer than the buffer is cut off. For example, 5000 bytes give 4096 copied and
        // available = 4096.
        int numberBytes = Math.min(this.buffer.length, bytes.length);
        while (true) {
            // Polls every 50 ms until the reader has finished the previous batch (signalled false)
            // and the permit is free. Holding the permit keeps the reader out while the buffer is
            // overwritten.
            if (!this.signalled && this.writeSemaphore.tryAcquire()) break;
            try {
                synchronized (this.writeSemaphore) {
                    this.writeSemaphore.wait(50);
                }
            } catch (Throwable ignored) {
            }
        }
        System.arraycopy(bytes, 0, this.buffer, 0, Math.min(this.buffer.length, bytes.length));
        this.available = 0;
        this.readPos = 0;
        this.available = numberBytes;
        // The flag is set and notified under LOCK, which is also the monitor the reader waits on;
        // the permit is returned afterwards so the reader can take it.
        synchronized (LOCK) {
            this.signalled = true;
            LOCK.notify();
        }
        this.writeSemaphore.release();
    }

}
