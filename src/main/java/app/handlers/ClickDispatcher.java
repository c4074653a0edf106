/*
 * Implements one click listener whose action is picked by an integer kind fixed at construction,
 * with owner and extra cast to whatever that kind expects. Kind 0 runs a PendingAction, and kind 1
 * reports a toolbar click as a menu selection. Kind 3 requests permissions, and kinds 4 and 5 pass
 * a number to StateCallbacks.onAck and call onStarted when it returns true. Kind 2, kind 6 and
 * every other value open the system create-document picker so debug or raw data from a connection
 * can be saved. Owner and extra must match the kind, or the click throws ClassCastException.
 */
package app.handlers;

import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.view.View;
import android.view.Window;

import au.com.ralmefen.pfodAppBase.DebugViewActivity;
import au.com.ralmefen.pfodAppBase.EditConnectionViewActivity;
import au.com.ralmefen.pfodAppBase.RawDataViewActivity;
import au.com.ralmefen.pfodAppBase.StreamingRawDataViewActivity;
import au.com.ralmefen.pfodAppDemo.R;

import app.fragment.PendingAction;
import app.permission.PermissionHelper;
import app.connection.PfodAppUtils;
import app.connection.StateCallbacks;
import app.connection2.ConnectionData;
import app.connection2.DeviceConnection;
import app.connection2.RawDataWriter;
import app.menu.WidthTable;
import menuitems.SimpleMenuItem;

public final class ClickDispatcher implements View.OnClickListener {

    /**
     * Selects the branch in onClick; 0 to 6 have their own cases, and any other value, negatives
     * included, runs the default streaming raw data branch.
     */
    public final int kind;
    public final Object owner;
    public final Object extra;

    public ClickDispatcher(Object owner, int kind, Object extra) {
        this.kind = kind;
        this.owner = owner;
        this.extra = extra;
    }

    /**
     * Fixes kind 1 and builds a SimpleMenuItem from the toolbar's context and title up front, so
     * each click reuses the same item as the selected menu item.
     */
    public ClickDispatcher(ToolbarWrapper owner) {
        this.kind = 1;
        this.owner = owner;
        this.extra = new SimpleMenuItem(owner.toolbar.getContext(), owner.title);
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                ((PendingAction) extra).perform();
                break;
            case 1: {
                ToolbarWrapper wrapper = (ToolbarWrapper) owner;
                Window.Callback cb = wrapper.windowCallback;
                // The click is dropped silently unless a window callback is set and the menu has
                // been prepared; the feature id passed is 0.
                if (cb != null && wrapper.menuPrepared) cb.onMenuItemSelected(0, (SimpleMenuItem) extra);
                break;
            }
            case 2: {
                DeviceConnection session = (DeviceConnection) extra;
                // Kind 2 is gated by the global ConnectionData.debugEnabled flag; when it is off,
                // the passed session shows the debug_not_logged message and no picker opens.
                if (!ConnectionData.debugEnabled) {
                    Application application = ((DebugViewActivity) owner).getApplication();
                    session.showMessage(application.getString(R.string.debug_not_logged), 3);
                    break;
                } else {
                    DebugViewActivity overrideActivity = (DebugViewActivity) owner;
                    DeviceConnection debugSession = overrideActivity.getConnectionState();
                    DebugViewActivity activity = (DebugViewActivity) owner;
                    // debugService is overwritten before the null check, so it becomes null when
                    // there is no connection; the catch below relies on it being non-null, which
                    // holds because that path only runs after the check.
                    activity.debugService = debugSession;
                    if (debugSession == null) {
                        break;
                    } else {
                        String sanitizedName = PfodAppUtils.sanitizeFileName(debugSession.deviceSettings.getConnectionName());
                        // The suggested document title adds a suffix to the sanitized connection
                        // name; if sanitizeFileName returned "Pump", the title would be
                        // "Pump_debug.txt".
                        String filename = sanitizedName + "_debug.txt";
                        Intent createIntent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
                        createIntent.addCategory(Intent.CATEGORY_OPENABLE);
                        createIntent.setType("text/plain");
                        createIntent.putExtra(Intent.EXTRA_TITLE, filename);
                        try {
                            // ACTION_CREATE_DOCUMENT lets the user choose where to create a text
                            // file; the chosen location comes back to the activity's
                            // onActivityResult under request code 22.
                            activity.startActivityForResult(createIntent, 22);
                        } catch (ActivityNotFoundException ex) {
                            activity.debugService.showMessage(activity.getApplication().getString(R.string.debug_save_error), 3);
                            break;
                        }
                    }
                }
                return;
            }
            case 3: {
                EditConnectionViewActivity activity = (EditConnectionViewActivity) owner;
                // Request code 2 identifies this request when the activity receives the permission
                // result.
                PermissionHelper.requestPermissions(activity, (String[]) extra, 2);
                break;
            }
            case 4: {
                StateCallbacks callbacks = (StateCallbacks) extra;
                // The helper's state field is passed to onAck, and onStarted follows only when
                // onAck returns true.
                if (callbacks.onAck(((ImageViewTintHelper) owner).state)) callbacks.onStarted();
                break;
            }
            case 5: {
                StateCallbacks callbacks = (StateCallbacks) extra;
                // Same pattern as kind 4, passing the table's column count instead.
                if (callbacks.onAck(((WidthTable) owner).columnCount)) callbacks.onStarted();
                break;
            }
            case 6: {
                DeviceConnection session = (DeviceConnection) extra;
                // Unlike kind 2, this checks the session's own deviceSettings.enabled flag, but it
                // shows the same debug_not_logged message when it is off.
                if (!session.deviceSettings.enabled) {
                    Application application = ((RawDataViewActivity) owner).getApplication();
                    session.showMessage(application.getString(R.string.debug_not_logged), 3);
                    break;
                } else {
                    RawDataViewActivity overrideActivity = (RawDataViewActivity) owner;
                    DeviceConnection debugSession = overrideActivity.getConnectionState();
                    RawDataViewActivity activity = (RawDataViewActivity) owner;
                    activity.session = debugSession;
                    if (debugSession == null) {
                        break;
                    } else {
                        String sanitizedName = PfodAppUtils.sanitizeFileName(debugSession.deviceSettings.getConnectionName());
                        Object lock = RawDataWriter.writeLock;
                        // Raw data files get no suffix, so a sanitized name "Pump" suggests
                        // "Pump.txt".
                        String filename = sanitizedName + ".txt";
                        Intent createIntent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
                        createIntent.addCategory(Intent.CATEGORY_OPENABLE);
                        createIntent.setType("text/plain");
                        createIntent.putExtra(Intent.EXTRA_TITLE, filename);
                        try {
                            // Raw data saves use request code 23, the same code as the streaming
                            // branch below, so the result handler can't tell them apart by code
                            // alone.
                            activity.startActivityForResult(createIntent, 23);
                        } catch (ActivityNotFoundException ex) {
                            activity.session.showMessage(activity.getApplication().getString(R.string.rawdata_save_error), 3);
                            break;
                        }
                    }
                }
                return;
            }
            // Handles every kind not matched above, treating owner as a
            // StreamingRawDataViewActivity; otherwise it follows the kind 6 steps.
            default: {
                DeviceConnection session = (DeviceConnection) extra;
                if (!session.deviceSettings.enabled) {
                    Application application = ((StreamingRawDataViewActivity) owner).getApplication();
                    session.showMessage(application.getString(R.string.debug_not_logged), 3);
                    break;
                } else {
                    StreamingRawDataViewActivity overrideActivity = (StreamingRawDataViewActivity) owner;
                    DeviceConnection debugSession = overrideActivity.getConnectionState();
                    StreamingRawDataViewActivity activity = (StreamingRawDataViewActivity) owner;
                    activity.session = debugSession;
                    if (debugSession == null) {
                        break;
                    } else {
                        String sanitizedName = PfodAppUtils.sanitizeFileName(debugSession.deviceSettings.getConnectionName());
                        Object lock = RawDataWriter.writeLock;
                        String filename = sanitizedName + ".txt";
                        Intent createIntent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
                        createIntent.addCategory(Intent.CATEGORY_OPENABLE);
                        createIntent.setType("text/plain");
                        createIntent.putExtra(Intent.EXTRA_TITLE, filename);
                        try {
                            activity.startActivityForResult(createIntent, 23);
                        } catch (ActivityNotFoundException ex) {
                            activity.session.showMessage(activity.getApplication().getString(R.string.rawdata_save_error), 3);
                            break;
                        }
                    }
                }
            }
        }
    }
}
