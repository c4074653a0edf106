/*
 * An Android Handler that turns connection-service messages into DeviceConnection actions and
 * status text. Each message is handled under DeviceConnection.stateLock and dropped while the
 * owner waits for network. message.what selects a MessageType: one kind logs received bytes, one
 * reacts to a ConnectionState carried in arg1, and one logs a response framed by the close
 * sequence and a prompt-end character. Both byte paths touch ConnectionData only under
 * ConnectionData.byteLock, so they cannot interleave with each other.
 */
package app.connection2;

import android.app.Application;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;

import app.drawing.MessageType;
import app.drawing.PfodResponseHandler;

import au.com.ralmefen.pfodAppBase.ActivitySupport.pfodAppStateService;
import au.com.ralmefen.pfodAppBase.SMSwaitingForConnectionViewActivity;
import au.com.ralmefen.pfodAppDemo.R;

public final class ServiceMessageHandler extends Handler {
    /**
     * The connection whose queue, settings, session and status display every branch reads and
     * drives.
     */
    public final DeviceConnection owner;

    public ServiceMessageHandler(DeviceConnection owner, Application app) {
        this.owner = owner;
        app.getString(R.string.connected_to);
    }

    @Override
    public final void handleMessage(Message message) {
        // The whole dispatch holds stateLock, so the checks and owner calls below see no change
        // from other code holding the same lock.
        synchronized (DeviceConnection.stateLock) {
            // While the owner waits for network, every message of any type is dropped, not
            // deferred.
            if (owner.waitingForNetwork) {
                return;
            }
            int what = message.what;
            MessageType[] types = MessageType.all;
            // out-of-range values map to the last entry
            switch ((what >= 0 && what < types.length ? types[what] : types[types.length - 1]).ordinal()) {
                // Type ordinal 1: message.obj is taken as a byte array and passed to logBytes
                // under byteLock; a zero-length array is not logged.
                case 1: {
                    byte[] msg;
                    synchronized (ConnectionData.byteLock) {
                        msg = (byte[]) message.obj;
                        new String(msg);
                        if (msg.length > 0) {
                            owner.deviceSettings.logBytes(msg);
                        }
                    }
                    break;
                }
                case 0: {
                    // arg1 is mapped to a ConnectionState the same way what is mapped, with
                    // out-of-range values clamped to the last state.
                    int state = message.arg1;
                    ConnectionState[] states = ConnectionState.states;
                    switch ((state >= 0 && state < states.length ? states[state] : states[states.length - 1]).ordinal()) {
                        // State ordinals 1 and 3 need no action.
                        case 1:
                        case 3:
                            break;
                        // State ordinal 0 and any unlisted ordinal drop every queued message and
                        // then call sendNextQueued on the now-empty queue.
                        case 0: {
                            owner.messageQueue.clear();
                            owner.sendNextQueued();
                            break;
                        }
                        // State ordinals 7, 6, 2, 11, 12, 8, 9 and 10 follow one pattern:
                        // shouldRetryConnect picks the retrying or the final wording, the status
                        // is shown with false as its third argument, and a case-specific recovery
                        // call follows.
                        case 7: {
                            boolean retry = owner.shouldRetryConnect();
                            Resources res = owner.application.getResources();
                            String text = retry
                                    ? res.getString(R.string.title_connection_lost_reconnecting)
                                    : res.getString(R.string.title_connection_lost);
                            owner.showStatus(owner.getDeviceName(), text, false);
                            owner.showLostConnection();
                            break;
                        }
                        case 6: {
                            boolean retry = owner.shouldRetryConnect();
                            Resources res = owner.application.getResources();
                            String text = retry
                                    ? res.getString(R.string.title_connection_failed_retrying)
                                    : res.getString(R.string.title_connection_failed);
                            owner.showStatus(owner.getDeviceName(), text, false);
                            owner.showConnectFailure();
                            break;
                        }
                        case 2: {
                            boolean retry = owner.shouldRetryConnect();
                            Resources res = owner.application.getResources();
                            String text = retry
                                    ? res.getString(R.string.title_scan_failed_retrying)
                                    : res.getString(R.string.title_scan_failed);
                            owner.showStatus(owner.getDeviceName(), text, false);
                            owner.showScanFailed();
                            break;
                        }
                        // Hash failures and response timeouts use their own texts; a timeout
                        // recovers through onResponseTimeout rather than a show method.
                        case 11: {
                            boolean retry = owner.shouldRetryConnect();
                            Resources res = owner.application.getResources();
                            String text = retry
                                    ? res.getString(R.string.title_connection_lost_hash_failed_reconnecting)
                                    : res.getString(R.string.title_connection_lost_hash_failed);
                            owner.showStatus(owner.getDeviceName(), text, false);
                            owner.showHashFailure();
                            break;
                        }
                        case 12: {
                            boolean retry = owner.shouldRetryConnect();
                            Resources res = owner.application.getResources();
                            String text = retry
                                    ? res.getString(R.string.title_connection_msg_timeout_reconnecting)
                                    : res.getString(R.string.title_connection_msg_timeout);
                            owner.showStatus(owner.getDeviceName(), text, false);
                            owner.onResponseTimeout();
                            break;
                        }
                        // State ordinals 8, 9 and 10 show the same lost-connection text as 7, but
                        // recover by rescanning, reconnecting or retrying after a delay instead of
                        // showing the lost-connection view.
                        case 8: {
                            boolean retry = owner.shouldRetryConnect();
                            Resources res = owner.application.getResources();
                            String text = retry
                                    ? res.getString(R.string.title_connection_lost_reconnecting)
                                    : res.getString(R.string.title_connection_lost);
                            owner.showStatus(owner.getDeviceName(), text, false);
                            owner.rescanAfterDelay();
                            break;
                        }
                        case 9: {
                            boolean retry = owner.shouldRetryConnect();
                            Resources res = owner.application.getResources();
                            String text = retry
                                    ? res.getString(R.string.title_connection_lost_reconnecting)
                                    : res.getString(R.string.title_connection_lost);
                            owner.showStatus(owner.getDeviceName(), text, false);
                            owner.reconnectAfterDelay();
                            break;
                        }
                        case 10: {
                            boolean retry = owner.shouldRetryConnect();
                            Resources res = owner.application.getResources();
                            String text = retry
                                    ? res.getString(R.string.title_connection_lost_reconnecting)
                                    : res.getString(R.string.title_connection_lost);
                            owner.showStatus(owner.getDeviceName(), text, false);
                            owner.retryAfterDelay();
                            break;
                        }
                        // State ordinal 4 opens SMSwaitingForConnectionViewActivity from the state
                        // service, recording its class with pushClass before startActivity. It is
                        // the only branch that shows its status with true as the third argument.
                        case 4: {
                            pfodAppStateService stateService = owner.appStateService;
                            Intent intent = new Intent(stateService, SMSwaitingForConnectionViewActivity.class);
                            intent.setFlags(872480768); // NEW_TASK | SINGLE_TOP | CLEAR_TOP | NO_ANIMATION
                            stateService.pushClass(SMSwaitingForConnectionViewActivity.class);
                            stateService.startActivity(intent);
                            String text = owner.application.getResources().getString(R.string.title_sms_connecting);
                            owner.showStatus(owner.getDeviceName(), text, true);
                            // When a network session exists, countAux is read under the
                            // ConnectionData monitor and handed to setOffset on the display state
                            // before startSession runs, so the session starts with the offset
                            // already set. Without a session, nothing more happens.
                            PfodResponseHandler networkSession = owner.networkSession;
                            if (networkSession != null) {
                                ConnectionData set = owner.deviceSettings;
                                int countAux;
                                synchronized(set) {
                                    countAux = set.countAux;
                                }
                                networkSession.displayState.setOffset(countAux);
                                owner.startSession();
                                break;
                            }
                            break;
                        }
                        case 5: {
                            // State ordinal 5 shows the connected status, then stops for device
                            // type "S"; other device types start the session the same way ordinal
                            // 4 does.
                            String text = owner.application.getResources().getString(R.string.title_connected);
                            owner.showStatus(owner.getDeviceName(), text, false);
                            EntryList entries = owner.appStateService.activityState;
                            if (!entries.isEmpty()) {
                                ActivityEntry device = (ActivityEntry) entries.get(0);
                                boolean selected = device.paused;
                            }
                            // equals is called on the literal, so a null device type simply fails
                            // to match.
                            if ("S".equals(owner.deviceSettings.getDeviceType())) {
                                break;
                            }
                            PfodResponseHandler networkSession = owner.networkSession;
                            if (networkSession != null) {
                                ConnectionData set = owner.deviceSettings;
                                int countAux;
                                synchronized(set) {
                                    countAux = set.countAux;
                                }
                                networkSession.displayState.setOffset(countAux);
                                owner.startSession();
                                break;
                            }
                            break;
                        }
                        default: {
                            owner.messageQueue.clear();
                            owner.sendNextQueued();
                            break;
                        }
                    }
                    return;
                }
                // Type ordinal 2: the close sequence, the response bytes and the first promptEnd
                // character are appended in that order under byteLock, so no other holder of that
                // lock can append between them.
                case 2: {
                    synchronized (ConnectionData.byteLock) {
                        byte[] resp = (byte[]) message.obj;
                        ConnectionData queue = owner.deviceSettings;
                        char[] closePrefix = queue.closeSeq;
                        queue.appendChars(closePrefix, closePrefix.length);
                        owner.deviceSettings.logBytes(resp);
                        ConnectionData settings = owner.deviceSettings;
                        char closePromptEnd = settings.promptEnd[0];
                        settings.appendChar(closePromptEnd);
                    }
                    break;
                }
                // Any other message type is ignored.
                default: {
                }
            }
        }
    }
}
