/*
 * Pairs a Bluetooth device with the UART channel config found on it; getAddress gives null when no
 * device is held.
 */
package app.connection2;

import android.bluetooth.BluetoothDevice;

/**
 * A BLE device and the UART-like service found on it.
 */
public final class BleDevice {
    /**
     * Holds no device, so its address reads as null.
     */
    public static final BleDevice NONE = new BleDevice(null);

    public final BluetoothDevice device;
    public GattUartConfig channel;

    public BleDevice(BluetoothDevice device) {
        this.device = device;
    }

    public String getAddress() {
        return device == null ? null : device.getAddress();
    }

    public synchronized GattUartConfig getChannel() {
        return channel;
    }
}
