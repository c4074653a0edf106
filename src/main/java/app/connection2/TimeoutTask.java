package app.connection2;

import java.util.TimerTask;

/**
 * Timer task that calls back into the device connection.
 */
public final class TimeoutTask extends TimerTask {
    public final DeviceConnection device;

    public TimeoutTask(DeviceConnection device) {
        this.device = device;
    }

    @Override
    public void run() {
        // Sends the next queued item before rescheduling auto close. The device must be non-null.
        device.sendNextQueued();
        device.scheduleAutoClose();
    }
}
