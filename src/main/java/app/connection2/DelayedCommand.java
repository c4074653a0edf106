/*
 * Runs a device refresh command after a delay. The sign of the requested delay picks the API
 * variant, and its magnitude, raised to at least 500 ms, becomes the delay.
 */
package app.connection2;

import app.menu.ApiVersion;

public final class DelayedCommand implements DelayedTask {
    public final String command;
    public final long delayMs;
    public final DeviceConnection device;
    public final boolean optimized;

    public DelayedCommand(String command, int delayMs, DeviceConnection device, String statusString) {
        this.command = command;
        this.optimized = (delayMs<0);
        this.device = device;
        // For example, -200 gives optimized true and delay 500, while 800 gives optimized false
        // and delay 800.
        long absDelayMs = Math.abs(delayMs);
        if (absDelayMs < 500) {
            this.delayMs = 500; // default 500ms delay minimum
        } else {
            this.delayMs = absDelayMs;
        }
    }

    public long getDelay() {
        return delayMs;
    }

    public void run() {
        if (device != null) {
            ApiVersion apiVersion = optimized?ApiVersion.V1_optimized:ApiVersion.V1;
            device.refreshIfAllowed(command, apiVersion);
        }
    }
}
