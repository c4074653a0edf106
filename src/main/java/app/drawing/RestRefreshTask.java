/*
 * Runnable that sends an image-load command with the REST source: the request's trimmed command
 * with a backquote and the sequence appended, e.g. "img" with sequence 3 becomes "img`3". After
 * sending, it asks the handler's remote view, or the current activity when that is null, to
 * refresh with the pending-ack state and persistent flag.
 */
package app.drawing;

import app.connection.ActivityView;
import app.connection2.CommandSource;
import app.connection2.DeviceConnection;
import app.ui.ImageCommand;

public final class RestRefreshTask implements Runnable {
    public final PfodResponseHandler owner;
    public final ImageCommand request;
    public final long sequence;

    public RestRefreshTask(PfodResponseHandler owner, ImageCommand request, long sequence) {
        this.owner = owner;
        this.request = request;
        this.sequence = sequence;
    }

    @Override
    public final void run() {
        CommandSource source = this.request.queuedCmd.type;
        CommandSource closeSource = CommandSource.CLOSE_CONNECTION;
        String cmdToSend = this.request.trimmedCmd + "`" + this.sequence;
        this.owner.appState.sendCommand(cmdToSend, CommandSource.LOAD_IMAGE_REST);
        ActivityView remote = this.owner.remoteHandler;
        if (remote == null) {
            remote = DeviceConnection.currentActivity();
        }
        if (remote != null) {
            remote.refreshState(this.owner.appState.hasPendingAck(), this.owner.appState.persistentFlag);
        }
    }
}
