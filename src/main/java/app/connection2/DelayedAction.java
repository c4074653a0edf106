/*
 * Timer task whose kind selects the job: 0 reports a failed GATT connect, 1 calls reset(false) on
 * the GattManager, 2 broadcasts when a DeviceConnection's raw-data read index has moved, and any
 * other kind hands work to a BluetoothOutputStream executor.
 */
package app.connection2;

import app.bluetooth.BluetoothOutputStream;
import androidx.activity.i_2;

import java.util.TimerTask;

public final class DelayedAction extends TimerTask {

    /**
     * Both constructors store the same pair; only the argument order differs.
     */
    public DelayedAction(int i, Object o) {
        kind = i;
        target = o;
    }

    public DelayedAction(Object o, int i) {
        kind = i;
        target = o;
    }

    public final int kind;
    public final Object target;

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                GattManager obj = (GattManager) target;
                obj.onConnectFailed();
                return;
            }
            case 1: {
                GattManager obj = (GattManager) target;
                obj.reset(false);
                return;
            }
            case 2: {
                DeviceConnection obj = (DeviceConnection) target;
                int previous = obj.pendingCount;
                int b;
                // Reads the index under rawDataLock, then broadcasts only if it differs from
                // pendingCount and stores it, so each change is announced once.
                synchronized (obj.rawDataLock) {
                    b = ((DeviceConnection) target).rawDataReadIndex;
                }
                obj = (DeviceConnection) target;
                if (obj.pendingCount != b) {
                    obj.hashProvider.sendBroadcast(DeviceConnection.appendRawDataIntent);
                    ((DeviceConnection) target).pendingCount = b;
                }
                return;
            }
            default:
                ((BluetoothOutputStream) target).executor.execute(new i_2(24, this));
        }
    }
}
