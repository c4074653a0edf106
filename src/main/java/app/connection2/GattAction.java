/*
 * Runnable that performs one GATT request when run, so a caller can post it to a handler instead
 * of issuing it inline.
 */
package app.connection2;

import android.bluetooth.BluetoothGatt;

public final class GattAction implements Runnable {
    // 0 discovers the services, any other value requests the largest MTU
    public final int action;
    public final BluetoothGatt gatt;

    public GattAction(BluetoothGatt bluetoothGatt, int i) {
        this.action = i;
        this.gatt = bluetoothGatt;
    }

    @Override
    public final void run() {
        int i = this.action;
        BluetoothGatt bluetoothGatt = this.gatt;
        switch (i) {
            case 0:
                // Service discovery results arrive later through the callback's
                // onServicesDiscovered.
                bluetoothGatt.discoverServices();
                break;
            default:
                bluetoothGatt.requestMtu(517);
                break;
            }
    }
}
