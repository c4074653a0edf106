/*
 * Declares callbacks for a command's life: start, retries, timeouts, sending data,
 * acknowledgement, pausing and stopping.
 */
package app.connection;

import app.connection2.PfodCommand;
import app.menu.ImageRow;

import java.util.ArrayList;

public interface StateCallbacks {
    void onStarted();

    boolean onRetry(int idx, long max);

    boolean onTimeout(int idx, long max);

    boolean sendData(long delay, PfodCommand command, ImageRow image, ArrayList bytes);

    void onPaused();

    boolean onAck(long delay);

    void onStopped();
}
