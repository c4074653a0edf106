/*
 * Routes each button click through one switch on kind, casting target to the activity type that
 * kind names and acting on it. Most cases first fetch the activity's DeviceConnection and quit the
 * screen when there is none. The delete cases close the file's writer under
 * ConnectionData.loggerLock, delete the file, then open a fresh writer. deleteRawData takes
 * loggerLock first and then RawDataWriter.writeLock.
 */
package app.base;

import android.Manifest;
import android.view.View;
import android.widget.EditText;

import au.com.ralmefen.pfodAppBase.DebugViewActivity;
import au.com.ralmefen.pfodAppBase.MultiListSelectionViewActivity;
import au.com.ralmefen.pfodAppBase.RawDataViewActivity;
import au.com.ralmefen.pfodAppBase.StreamingRawDataViewActivity;
import au.com.ralmefen.pfodAppBase.TextInputViewActivity;
import au.com.ralmefen.pfodAppBase.XSliderViewActivity;

import app.connection.MenuHost;
import app.connection.NewConnectionActivity;
import app.connection.PfodAppUtils;
import app.connection2.CommandSource;
import app.connection2.ConnectionData;
import app.connection2.DeviceConnection;
import app.connection2.RawDataWriter;
import app.permission.PermissionHelper;

import java.io.File;

/**
 * The buttons of the screens. kind picks the target's type: 2 DebugViewActivity (delete the debug
 * file), 3 MultiListSelectionViewActivity (accept), 4 NewConnectionActivity (ask for the camera),
 * 5 RawDataViewActivity and 7 StreamingRawDataViewActivity (delete the raw data file), 6
 * SMSwaitingForConnectionViewActivity (quit), 8 TextInputViewActivity (accept), 9
 * XSliderViewActivity (accept), 10 any MenuHost (quit).
 */
public final class ActivityClickListener implements View.OnClickListener {
    /**
     * Selects the case in onClick; any value other than 2, 3, 4, 5, 7, 8 or 9 goes to the default
     * case.
     */
    public final int kind;
    /**
     * Cast in onClick to the type that kind names, so a target of another type throws
     * ClassCastException on the first click.
     */
    public final Object target;

    public ActivityClickListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 2: {
                DebugViewActivity activity = (DebugViewActivity) target;
                DeviceConnection session = activity.getConnectionState();
                // With no connection there is no connection name to build the file name from, so
                // the screen just quits.
                if (session == null) {
                    activity.quit2();
                    return;
                }
                // The logger is closed while its file is deleted, then opens a new one.
                synchronized (ConnectionData.loggerLock) {
                    ConnectionData.flushLog();
                    ConnectionData.closeLogger();
                    String name = PfodAppUtils.sanitizeFileName(session.deviceSettings.getConnectionName()) + "_debug.txt";
                    new File(activity.getApplicationContext().getFilesDir(), name).delete();
                    session.deviceSettings.openLogger();
                }
                // Runs only after the delete and reopen, so the refreshed view shows the emptied
                // log.
                activity.refreshDebugText();
                break;
            }
            case 3: {
                MultiListSelectionViewActivity activity = (MultiListSelectionViewActivity) target;
                if (activity.getConnectionState() == null) {
                    activity.quit2();
                    return;
                }
                // For example command "A" with 1 and 3 selected sends "A`1`3".
                StringBuilder cmd = new StringBuilder(activity.command);
                // Walking every index rather than selectedPositions sends the positions in
                // ascending order and each at most once; with nothing selected only the bare
                // command is sent.
                for (int i = 0; i < activity.items.length; i++) {
                    if (activity.selectedPositions.contains(i)) {
                        cmd.append('`').append(i);
                    }
                }
                activity.sendCommand(cmd.toString(), CommandSource.NORMAL);
                break;
            }
            case 4:
                // Only asks for the camera here; the answer comes back later with request code 0.
                PermissionHelper.requestPermissions((NewConnectionActivity) target, new String[]{Manifest.permission.CAMERA}, 0);
                break;
            case 5: {
                RawDataViewActivity activity = (RawDataViewActivity) target;
                // deleteRawData returns false after quitting when there is no connection, so the
                // text is refreshed only after a real delete.
                if (deleteRawData(activity, activity.getConnectionState())) {
                    activity.updateText();
                }
                break;
            }
            case 7: {
                StreamingRawDataViewActivity activity = (StreamingRawDataViewActivity) target;
                if (deleteRawData(activity, activity.getConnectionState())) {
                    activity.updateText();
                }
                break;
            }
            case 8: {
                TextInputViewActivity activity = (TextInputViewActivity) target;
                if (activity.getConnectionState() == null) {
                    activity.quit2();
                    return;
                }
                EditText input = activity.inputField;
                String text = input.getText().toString();
                // The protocol's own separators can't be sent inside the text.
                StringBuilder clean = new StringBuilder();
                for (int i = 0; i < text.length(); i++) {
                    char c = text.charAt(i);
                    if (activity.reservedChars.indexOf(c) < 0) {
                        clean.append(c);
                    }
                }
                // The text is cut after reserved characters are removed, so they don't count
                // towards maxLength; with '`' reserved and maxLength 3, "ab`cd" becomes "abcd" and
                // is sent as "abc".
                if (clean.length() > activity.maxLength) {
                    clean.setLength(activity.maxLength);
                }
                // An empty field still sends the command followed by a lone backtick.
                activity.sendCommand(activity.command + "`" + clean, CommandSource.NORMAL);
                break;
            }
            case 9: {
                XSliderViewActivity activity = (XSliderViewActivity) target;
                if (activity.getConnectionState() == null) {
                    activity.quit2();
                    return;
                }
                // The integer value (min to max) is sent; typed text was already checked as it
                // was typed, and an invalid entry leaves valueChanged false so nothing is sent.
                XSliderViewActivity.sendProgress(activity, activity.current);
                break;
            }
            default: {
                // 6 and 10: the Quit button, as the quit menu item.
                MenuHost activity = (MenuHost) target;
                DeviceConnection session = activity.getConnectionState();
                if (session != null) {
                    // The service state is reset and the link dropped before the screen quits;
                    // with no connection it just quits.
                    session.resetServiceState(true);
                    session.onDisconnect();
                }
                activity.quit2();
                break;
            }
        }
    }

    /**
     * Deletes the connection's raw data file with its writer closed, then starts a new writer.
     */
    private static boolean deleteRawData(MenuHost activity, DeviceConnection session) {
        // Returns false so the caller skips its text refresh.
        if (session == null) {
            activity.quit2();
            return false;
        }
        // loggerLock is the same outer lock case 2 takes, so the writer close, delete and restart
        // happen as one step for anything else holding it.
        synchronized (ConnectionData.loggerLock) {
            session.flushRawData();
            synchronized (RawDataWriter.writeLock) {
                RawDataWriter writer = session.rawDataWriter;
                // A session with no open writer still has its file deleted and a new writer
                // started.
                if (writer != null) {
                    writer.finish();
                    session.rawDataWriter = null;
                }
            }
            String name = PfodAppUtils.sanitizeFileName(session.deviceSettings.getConnectionName()) + ".txt";
            new File(activity.getApplicationContext().getFilesDir(), name).delete();
            session.initRawDataWriter();
        }
        return true;
    }
}
