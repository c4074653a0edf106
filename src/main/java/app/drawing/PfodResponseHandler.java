/*
 * Turns parser callbacks into Android Bundles and routes each one through dispatchBundle: to the
 * attached ActivityView, to a pending activity launch, or to the ResultHandler. Drawing responses
 * take a longer path. onEvent checks the response against the type of the command that was sent,
 * applyDrawingCommands folds the linked DwgField items into the DrawingSession's zones, actions
 * and indexed updates, and handleImageLoad or loadImageResponse then requests the next chunk or
 * saves and announces the result. Outgoing bytes pass through sendData or writeBytes under lock,
 * while received bytes wait in inputBuffer until flushBuffer logs them and frames them for
 * mainHandler. onByte separately records every raw byte and gathers per-column min/max statistics
 * from CSV lines. Most response callbacks first call cancelIfBlocked, then markSmsConnected and
 * flushBuffer, and only then build their bundle.
 */
package app.drawing;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import au.com.ralmefen.pfodAppBase.ActivitySupport.pfodAppStateService;

import app.connection.ActivityView;
import app.connection.PfodAppUtils;

import app.connection2.Colour;
import app.connection2.CommandSource;
import app.connection2.ConnectedThread;
import app.connection2.ConnectionData;
import app.connection2.ConnectionState;
import app.connection2.ConnectionStream;
import app.connection2.ConnectionsDb;
import app.connection2.CsvNumericUtils;
import app.connection2.DeviceConnection;
import app.connection2.FieldStats;
import app.connection2.KeepAliveTask;
import app.connection2.BlankDrawingEntry;
import app.connection2.PfodCommand;
import app.connection2.RawDataWriter;
import app.connection2.ServiceMessageHandler;
import app.connection2.TextFormatter;
import app.connection2.TextParser;
import app.connection2.Transport;

import app.fragment.FragmentUtils;

import app.menu.MenuItem2;
import app.menu.PfodMessage;

import app.ui.CommandType;
import app.ui.DrawingSession;
import app.ui.ImageCommand;
import app.ui.ImageState;
import app.ui.ImageUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Stack;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Callback adapter turning CommandParser events into pfodApp bundles.
 *
 * <p>Implements {@link MenuListener}.
 * Each callback method converts the parser data into a pfodApp {@link Bundle}
 * and dispatches it to the attached {@link ActivityView} or the {@link ResultHandler}.
 */
public abstract class PfodResponseHandler implements MenuListener {
    public String pendingText = "";
    /**
     * Sequence count in use for this connection; resetSequence sets it to a value in 1..0x0FFF.
     */
    public int sequenceNumber = 1;
    /**
     * Compared against 0xFFB in sendData for devices of type "S" and set back to 0 by
     * resetSequence.
     */
    public volatile int responseCount = 0;
    /**
     * Compared against 4085 in sendData for devices of type "S" and set back to 1 by
     * resetSequence.
     */
    public volatile int commandCount = 1;
    /**
     * Appended to the device log by onCode when the_pfodState is positive, meaning a message began
     * but was never closed.
     */
    public final char[] missingCloseError = "\n!!! Error: Closing } is missing. !!!".toCharArray();
    /**
     * Appended to the device log by onCode when the_pfodState is zero or negative.
     */
    public final char[] noResponseError = "\n!!! Error: No response. !!!".toCharArray();
    /**
     * Monitor held by sendData and writeBytes, so two outgoing writes never interleave on the
     * connection thread.
     */
    public final Object lock = new Object();
    /**
     * Received bytes waiting for flushBuffer. All access synchronizes on the array itself, and
     * bufferLength counts the valid bytes from index 0.
     */
    public final byte[] inputBuffer = new byte[3090];
    public int bufferLength = 0;
    public Context context = null;
    /**
     * When null, dispatchBundle falls back to launching a pending activity or to messageHandler.
     * When set, the bundle goes to it first.
     */
    public ActivityView remoteHandler = null;
    /**
     * Lazily cached by getSimpleClassName.
     */
    public String simpleName = null;
    /**
     * Gets two message kinds: what 1 carries a framed received packet from flushBuffer, and what 0
     * carries a connection-state ordinal from setConnectionState.
     */
    public final Handler mainHandler;
    /**
     * Once true, setConnectionState ignores every request, and isStopped reports true.
     */
    public volatile boolean closed = false;

    /**
     * Set by disconnect before the state change it triggers. isStopped also reports it.
     */
    public volatile boolean shutdown = false;

    /**
     * Fallback target for any bundle the attached view does not take, or that arrives when no view
     * is attached and no activity launch is pending.
     */
    public final ResultHandler messageHandler;

    /**
     * Parser whose events arrive back here through the listener set in the constructor. sendData
     * also drives its active flag and timeout.
     */
    public final CommandParser displayState;

    public final DeviceConnection appState;
    /**
     * Read into a local and null-checked at each use, so it can be cleared or swapped while a send
     * is in progress.
     */
    public ConnectedThread connectionThread;

    /**
     * Wires the parser to this handler as its listener and registers the parser as appState's
     * active session. The parser must exist before that assignment, so the order of these steps
     * matters.
     */
    public PfodResponseHandler(ContextWrapper contextWrapper, ServiceMessageHandler mainHandler, ResultHandler messageHandler, DeviceConnection appState) {
        this.messageHandler = messageHandler;
        this.mainHandler = mainHandler;
        displayState = new CommandParser(appState);
        displayState.listener = this;
        this.appState = appState;
        appState.activeSession = displayState;
        context = contextWrapper;
    }

    /**
     * Finishes loading the drawing for loadKey. Unless this is a failed initial load, the drawing's image
     * and menu are saved and cached. Then a MESSAGE_V2_IMAGE_LOAD bundle is dispatched.
     */
    public final void loadImageResponse(String loadKey, PfodCommand cmd, boolean isDrawingCmd, ImageCommand imageCommand) {
        // The pending entry is dropped first so that no later lookup treats this load as still in
        // progress, whichever branch runs below.
        ConnectionData.pendingMenus.remove(loadKey);
        CommandSource curTask = cmd.type;
        // Only retryLastCommand passes isDrawingCmd as true; finishImageUpdate and handleImageLoad
        // pass false. So a failed initial load or initial refresh discards its cached entry
        // instead of saving a half-built drawing.
        if ((curTask == CommandSource.LOAD_IMAGE_INITIAL || curTask == CommandSource.LOAD_IMAGE_INITIAL_REFRESH) && isDrawingCmd) {
            // wait for any writer of this image to finish, then drop it
            String dwgName = ConnectionData.imagePath(loadKey);
            if (dwgName != null) {
                synchronized (dwgName) {
                }
            }
            ConnectionData.menus.remove(loadKey);
            ConnectionData.pendingMenus.remove(loadKey);
        } else {
            // Saving path. If no entry exists yet and an ImageCommand was given, one is registered
            // from it. When imageCommand is null and no entry exists, nothing is saved, but the
            // load bundle is still sent.
            BlankDrawingEntry menuDrawingData = ConnectionData.getMenuData(loadKey);
            if (menuDrawingData == null && imageCommand != null) {
                ConnectionData.addMenuData(imageCommand);
                menuDrawingData = ConnectionData.getMenuData(loadKey);
            }
            if (menuDrawingData != null && menuDrawingData.bitmap == null) { // need to join to blank image
                menuDrawingData.bitmap = BlankDrawingEntry.createBlankDrawing(menuDrawingData.imageInfo); // create blank
            }
            if (menuDrawingData != null && menuDrawingData.bitmap != null) {
                Bitmap bm = menuDrawingData.bitmap;
                // fitBitmap may return a different Bitmap, so the entry is pointed at the result
                // before it is saved.
                bm = ImageUtils.fitBitmap(bm);
                menuDrawingData.bitmap = bm;
                ConnectionData db = this.appState.deviceSettings;
                String dwgName = ConnectionData.imagePath(loadKey);
                boolean saved = false;
                // Locks on the path object returned for loadKey, which serializes this save with
                // the block above that waits on the same object.
                synchronized (dwgName) {
                    // The entry is fetched again under the lock. If another thread already saved
                    // and removed it, newImage is null and saved stays false.
                    BlankDrawingEntry newImage = ConnectionData.menus.get(loadKey);
                    if (newImage != null) {
                        DrawingSession data = newImage.imageInfo;
                        ConnectionData.menus.remove(loadKey);
                        ConnectionData.pendingMenus.remove(loadKey);
                        if (!newImage.ready) {
                            newImage.ready = true;
                        }
                        // A sourceId of 2 skips saveImage, but the drawing and its dwgUpdates are
                        // still saved and cached.
                        if (newImage.sourceId != 2) {
                            db.saveImage(loadKey, newImage.imageInfo);
                        }
                        db.saveDrawing(loadKey, newImage.imageInfo.dwgUpdates, newImage.imageInfo);
                        // cache the finished drawing under its load command
                        ConnectionData.imageCache.put(data.loadCmd, data);
                        saved = true;
                    }
                }
                // A clear requested during the load runs only after something was actually saved,
                // so the saved drawing is not lost to a clear that ran midway.
                if (saved && ConnectionData.clearing) {
                    ConnectionData.clearConnectionData(ConnectionData.connectionId, ConnectionData.connectionName);
                }
            }
        }

        // Whatever branch ran, the screen is told that loading for loadKey has finished, tagged
        // with the original command source.
        Bundle bundle = new Bundle();
        MessageType.toBundle(bundle, MessageType.MESSAGE_V2_IMAGE_LOAD);
        bundle.putString("au.com.ralmefen.pfodAppBase.msgCmd", loadKey);
        CommandSource.putSource(bundle, cmd.type);
        dispatchBundle(bundle);
    }

    /**
     * Completes an update to a drawing that already exists. It reloads the drawing's stored
     * inserts, input drawings, actions and errors into imageInfo, then loads the bitmap saved
     * under trimmedCmd, or a blank one when none is found. The new items are applied with
     * restSetDrawingMenu true, so any item that needs an index but has none is reported as an
     * error, and the result is saved through loadImageResponse.
     */
    public final void finishImageUpdate(ImageCommand imageCommand, BlankDrawingEntry menuDrawingData) {
        ConnectionData.loadDwgs(menuDrawingData.imageInfo);
        ConnectionData.loadInputDwgs(menuDrawingData.imageInfo);
        ConnectionData.loadActions(menuDrawingData.imageInfo);
        ConnectionData.loadErrors(menuDrawingData.imageInfo);
        Bitmap bitmap = ImageUtils.loadBitmap(imageCommand.trimmedCmd);
        if (bitmap == null) {
            bitmap = BlankDrawingEntry.createBlankDrawing(menuDrawingData.imageInfo);
        }
        menuDrawingData.bitmap = bitmap;
        applyDrawingCommands(imageCommand, imageCommand.firstItem, menuDrawingData.bitmap, menuDrawingData, true);
        loadImageResponse(imageCommand.trimmedCmd, imageCommand.queuedCmd, false, imageCommand);
    }

    /**
     * @param partialRefresh -- more of the drawing is still to be requested
     */
    public final void handleImageLoad(ImageCommand imageCommand, boolean partialRefresh) {
        // The suffix after the first backquote in the command is the chunk number just received.
        // For example, "p`3" gives iStart 3 and asks for chunk 4. No backquote, a backquote at
        // index 0, or a non-numeric suffix all count as 0, so the next chunk is 1.
        if (partialRefresh) {
            final String menuKey = imageCommand.trimmedCmd;
            long iStart;
            String imageTxt = imageCommand.queuedCmd.getCommand();
            int dwgStartIdx = imageTxt.indexOf('`');
            if (dwgStartIdx > 0) {
                String sub = imageTxt.substring(dwgStartIdx + 1);
                try {
                    iStart = Long.parseLong(sub);
                } catch (Throwable e) {
                    iStart = 0;
                }
            } else {
                iStart = 0;
            }
            long iNext = iStart + 1;
            // Under the shared state lock, a waiting queued message is sent first. The keep-alive
            // counter is zeroed under both of its monitors, so the poll task does not count this
            // exchange as idle time.
            synchronized (DeviceConnection.stateLock) {
                if (appState.hasQueuedMessages()) {
                    KeepAliveTask keepAlive = appState.pollTask;
                    if (keepAlive != null) {
                        synchronized (keepAlive) {
                            synchronized (keepAlive.lock) {
                                keepAlive.counter = 0;
                            }
                        }
                    }
                    appState.sendNextQueued();
                }
            }
            // Posted to the main looper, so the request for chunk iNext runs after this callback
            // returns instead of inside it.
            new Handler(Looper.getMainLooper()).post(new RestRefreshTask(this, imageCommand, iNext));
            // The partial-load bundle tells the screen that part of the drawing has arrived.
            // dispatchBundle drops it when no view is attached or the view does not take it.
            Bundle bundle = new Bundle();
            MessageType.toBundle(bundle, MessageType.MESSAGE_V2_IMAGE_PARTIAL_LOAD);
            bundle.putString("au.com.ralmefen.pfodAppBase.msgCmd", menuKey);
            CommandSource.putSource(bundle, imageCommand.queuedCmd.type);
            dispatchBundle(bundle);
        } else {
            // The last chunk was received, so the drawing is saved and announced as loaded.
            loadImageResponse(imageCommand.trimmedCmd, imageCommand.queuedCmd, false, imageCommand);
        }
    }

    /**
     * True once disconnect ran or the handler was closed.
     */
    public final boolean isStopped() {
        return shutdown || closed;
    }

    /**
     * @param firstDwgItem       first of the dwg commands to apply
     * @param bitmap             the bitmap they are drawn on
     * @param restSetDrawingMenu true when applying an update to an existing drawing
     * @return if anything changed
     */
    public final boolean applyDrawingCommands(ImageCommand imageCommand, DwgField firstDwgItem, Bitmap bitmap, BlankDrawingEntry menuImageInfo, boolean restSetDrawingMenu) {
        // Walks the singly linked DwgField list starting at firstDwgItem. Each item is validated,
        // linked to any earlier item it replaces, configured, coloured and then filed into
        // imageInfo by type and index. Errored items are recorded with addError and skipped. The
        // return value is what onEvent uses to decide whether to ask for more chunks.
        DwgField curr;
        boolean changedSomething = false;
        int idx;
        // The two touch-zone kinds define zones instead of drawing anything, so they bypass both
        // the indexed filing and the per-type filing further down.
        final CommandType rectType = CommandType.TOUCH_ZONE;
        final CommandType touchZoneType = CommandType.TOUCH_ZONE_CENTERED;
        CommandSource drawingCommandType = imageCommand.queuedCmd.type;
        // Only selects the wording of the "must be indexed" error message.
        boolean isImageRefresh = drawingCommandType == CommandSource.REFRESH || drawingCommandType == CommandSource.LOAD_IMAGE_INITIAL_REFRESH;
        // An empty list, a missing bitmap or a zero-size bitmap returns false before imageInfo is
        // touched.
        if (firstDwgItem == null) return false;
        if (bitmap == null) return false;
        if ((bitmap.getWidth() == 0) || (bitmap.getHeight() == 0)) {
            return false; // not loaded bitmap
        }
        DrawingSession imageInfo = menuImageInfo.imageInfo;
        imageInfo.currentArea = null; // a new drawing update resets the current touch zone
        // pendingItems collects zones that were closed earlier in this message. It is cleared so
        // that zones from a previous message are never matched.
        imageInfo.pendingItems.clear();
        curr = firstDwgItem;
        while (curr != null) {
            CommandType itemType = curr.getItemType();
            idx = curr.getIdxValue();

            // Only updates to an existing drawing (restSetDrawingMenu true) demand an index. The
            // error set here is caught by the hasError check that follows.
            if (curr.requiresIndex() && restSetDrawingMenu && (idx == 0)) {
                if (isImageRefresh) {
                    curr.errorMsg = " Image refresh update must be indexed (non-zero).";
                } else {
                    curr.errorMsg = " Image touch response must be indexed (non-zero).";
                }
            }
            // An item with an error is recorded and skipped. It is never configured, it never
            // changes the drawing, and it does not set changedSomething.
            if (curr.hasError()) {
                imageInfo.addError(new ErrorItem(curr), false);
                curr = curr.next;
                continue;
            }
            // A drawing that inserts its own load command is refused. Otherwise the embedded menu
            // is loaded on the main looper when ConnectionData reports that it needs loading, and
            // the item carries on to the filing below.
            if (itemType == CommandType.LOADED) {
                LoadCommand cmdItem = (LoadCommand) curr;
                if (imageInfo.loadCmd.equals(cmdItem.command)) {
                    cmdItem.errorMsg = " Trying to embed drawing in itself";
                    imageInfo.addError(new ErrorItem(cmdItem), false);
                    curr = curr.next;
                    continue;
                }
                String menuKey = cmdItem.command; // full menu
                if (ConnectionData.needsMenuLoad(menuKey)) {
                    new Handler(Looper.getMainLooper()).post(new ViewTask(this, menuKey, isImageRefresh, 0));
                }
            }
            // Hiding or unhiding an insert is addressed by name only. It needs index 0 and an
            // existing insert with that name.
            if ((itemType == CommandType.HIDE_DWG) || (itemType == CommandType.UNHIDE_DWG)) {
                idx = curr.getIdxValue();
                if (idx != 0) { // idx not allowed
                    String op = (itemType == CommandType.HIDE_DWG) ? "hide" : "unhide";
                    curr.errorMsg = FragmentUtils.appendTwoStrings(new StringBuilder(" Idx not allowed to "), op, " insertDwg.");
                    imageInfo.addError(new ErrorItem(curr), false);
                    curr = curr.next;
                    continue;
                } else {
                    String dwgName = ((InsertDwgCmdItem) curr).fieldName;
                    LoadCommand loadCmd = imageInfo.findDwg(dwgName);
                    if (loadCmd == null) {
                        String op = (itemType == CommandType.HIDE_DWG) ? "hidden" : "unhidden";
                        curr.errorMsg = " No insertDwg to be " + op;
                        imageInfo.addError(new ErrorItem(curr), false);
                        curr = curr.next;
                        continue;
                    }
                }
            }
            // Hiding or unhiding an item with an index needs an existing dwgUpdates entry at that
            // index. With index 0, it needs an active touch zone named by fieldName.
            if ((itemType == CommandType.HIDE_ITEM) || (itemType == CommandType.UNHIDE_ITEM)) {
                idx = curr.getIdxValue();
                if (idx != 0) {
                    String op = (itemType == CommandType.HIDE_ITEM) ? "hidden" : "unhidden";
                    Integer key = idx;
                    DwgField dwg = (key == null) ? null : (DwgField) imageInfo.dwgUpdates.get(key);

                    if (dwg == null) {
                        curr.errorMsg = " No dwg primitive to be " + op;
                        imageInfo.addError(new ErrorItem(curr), false);
                        curr = curr.next;
                        continue;
                    }
                } else { // idx = 0
                    String op = (itemType == CommandType.HIDE_ITEM) ? "hidden" : "unhidden";
                    String key = ((DwgItem) curr).fieldName;

                    DwgField item = imageInfo.findActiveArea(key);

                    if (item == null) {
                        curr.errorMsg = " No TouchZone to be " + op;
                        imageInfo.addError(new ErrorItem(curr), false);
                        curr = curr.next;
                        continue;
                    }
                }
            }
            // Any item other than an action closes the open zone by moving it into pendingItems.
            // For example, a zone for command "a", then a rectangle, then an action for "a" gives
            // the "must immediately follow" error, because the rectangle moved zone "a" into
            // pendingItems.
            if ((itemType != CommandType.CMD_ITEM) && itemType != CommandType.LIST) {
                // any other item ends the current touch zone
                RectDwgItem current = imageInfo.currentArea;
                if (current != null) {
                    imageInfo.pendingItems.add(current);
                    imageInfo.currentArea = null;
                }
            } else {
                CommandDwgItem cmdAction = (CommandDwgItem) curr;
                {
                    // A probe zone built from the action's command is looked up in pendingItems,
                    // the list of zones already closed in this message.
                    RectDwgItem touchZone = new RectDwgItem(cmdAction.getCommand());
                    if (imageInfo.pendingItems.indexOf(touchZone) >= 0) {
                        cmdAction.errorMsg = itemType + " for cmd:" + cmdAction.getCommand() + "\n must immediately follow its\n " + CommandType.TOUCH_ZONE;
                        imageInfo.addError(new ErrorItem(cmdAction), false);
                        curr = curr.next;
                        continue;
                    }
                }
                {
                    RectDwgItem touchZone = new RectDwgItem(cmdAction.getCommand());
                    // The action must also match the zone that is still open. An action whose zone
                    // was never sent in this message is rejected here.
                    if (!touchZone.equals(imageInfo.currentArea)) {
                        CommandType touchZoneName = CommandType.TOUCH_ZONE;
                        cmdAction.errorMsg = " No " + touchZoneName + " defined for cmd:'" + cmdAction.getCommand() + "'\n for this " + itemType + "\n in this dwg message.\n Send " + touchZoneName + " before\n " + itemType;
                        imageInfo.addError(new ErrorItem(cmdAction), false);
                        curr = curr.next;
                        continue;
                    }
                }
                // A list action removes every earlier equal entry from zoneActions before it is
                // added again further down. If its zone does not have bit 0x200 of touchFilter
                // set, that zone's touchFilter is cleared to 0.
                if (itemType == CommandType.LIST) {
                    // remove listCmd from any other zone
                    ListItem listCmd = (ListItem) cmdAction;
                    ArrayList<CommandDwgItem> zoneActions = imageInfo.zoneActions;
                    int lastIdx = zoneActions.indexOf(listCmd);
                    while (lastIdx >= 0) {
                        zoneActions.remove(lastIdx);
                        lastIdx = zoneActions.indexOf(listCmd);
                    }
                    {
                        RectDwgItem blkTouchZone = imageInfo.findActiveAreaFor(cmdAction);
                        if ((blkTouchZone != null) && ((blkTouchZone.touchFilter & 0x200) == 0)) {
                            RectDwgItem rect1 = imageInfo.findActiveAreaFor(cmdAction);
                            if ((rect1 != null) && ((rect1.touchFilter & 0x200) == 0)) {
                                rect1.touchFilter = 0;
                            }
                        }
                    }
                }
            }
            // handle group start/end
            if (curr.getItemType() == CommandType.PLACE) {
                if (curr.baseSet) {
                    PlaceholderShape gp = (PlaceholderShape) curr;
                    if (imageInfo.currentBase == null) {
                        imageInfo.currentBase = new BaseTransform();
                    }
                    imageInfo.undoStack.push(imageInfo.currentBase);
                    imageInfo.currentBase = new BaseTransform(imageInfo.currentBase, gp.xBase, gp.yBase, gp.scaling);
                    imageInfo.isBaseSet = true;
                } else {
                    Stack<BaseTransform> undoTransStack = imageInfo.undoStack;
                    if (undoTransStack.isEmpty()) {
                        imageInfo.currentBase = new BaseTransform();
                    } else {
                        imageInfo.currentBase = undoTransStack.pop(); // back to prior state
                    }
                    if (!undoTransStack.isEmpty()) {
                        imageInfo.isBaseSet = true;
                    } else {
                        // back to before group
                        imageInfo.currentBase = null;
                        imageInfo.isBaseSet = false;
                    }
                }
                // Group markers count as a change, but they skip configuration, colouring and
                // filing.
                changedSomething = true;
                curr = curr.next;
                continue;
            }

            // An indexed item is linked to the update already stored at the same index, so the new
            // one can take over from it.
            if (idx != 0) {
                // link to the existing dwg update at this idx
                Integer key = idx;
                DwgField existing = (key == null) ? null : (DwgField) imageInfo.dwgUpdates.get(key);
                if (existing != null) {
                    curr.linkAction(existing);
                }
                curr.configure(imageInfo);
            } else if ((itemType != rectType) && (itemType != touchZoneType)) {
                // Reloading a named insert removes the earlier insert that removeDwg matches and
                // links the new one to it.
                if (itemType == CommandType.LOADED) { // loading a named menu
                    LoadCommand loadFileCmd = ((LoadCommand) curr);
                    loadFileCmd.configure(imageInfo);
                    LoadCommand removedInsert = imageInfo.removeDwg(loadFileCmd);
                    if (removedInsert != null) {
                        loadFileCmd.linkAction(removedInsert);
                    }
                    curr.configure(imageInfo);
                } else if (itemType == CommandType.CMD_ITEM) {
                    // An action is linked, in turn, to the stored update at its action's index, to
                    // an equal action already in zoneActions, and to its active zone, and only
                    // then configured.
                    CommandDwgItem cmdItem2 = (CommandDwgItem) curr;
                    DwgField actionItem = cmdItem2.action;
                    int actionIdx = 0;
                    if (actionItem != null) {
                        actionIdx = actionItem.getIdxValue();
                    }
                    if (actionIdx != 0) {
                        Integer key = actionIdx;
                        DwgField resolved = (key == null) ? null : (DwgField) imageInfo.dwgUpdates.get(key);

                        if (resolved != null) {
                            cmdItem2.linkAction(resolved);
                        }
                    }
                    ArrayList<CommandDwgItem> activeCmds = imageInfo.zoneActions;
                    int idx3 = activeCmds.indexOf(cmdItem2);
                    CommandDwgItem curr3 = (idx3 < 0) ? null : activeCmds.get(idx3);
                    if (curr3 != null) {
                        cmdItem2.linkAction(curr3);
                    }
                    RectDwgItem zone = imageInfo.findActiveAreaFor(cmdItem2);
                    if (zone != null) {
                        cmdItem2.linkAction(zone);
                    }
                    cmdItem2.configure(imageInfo);
                    // An action drawing without its own colour takes the drawing's colour, or
                    // white when the drawing has none.
                    if ((actionItem != null) && (actionItem.colour == null)) {
                        // propagate drawing back color
                        Colour backColor = menuImageInfo.imageInfo.colour;
                        if (backColor == null) {
                            backColor = Colour.WHITE;
                        }
                        actionItem.colour = backColor;
                    }
                }
            } else {
                // link zone
                RectDwgItem zoneSpecs = (RectDwgItem) curr;
                ArrayList<RectDwgItem> activeZones = imageInfo.activeAreas;
                int idx2 = activeZones.indexOf(zoneSpecs);
                RectDwgItem curr2 = (idx2 < 0) ? null : activeZones.get(idx2);

                if (curr2 != null) {
                    curr.linkAction(curr2);
                } else {
                    zoneSpecs.hint = imageCommand.trimmedCmd;
                }
                curr.configure(imageInfo);
            }
            // no error
            curr.configure(imageInfo);
            // Same colour default for the item itself: the drawing's colour first, then white.
            if (curr.colour == null) {
                curr.colour = menuImageInfo.imageInfo.colour; // set to default color for Drawing
                if (curr.colour == null) {
                    curr.colour = Colour.WHITE;
                }
            }
            curr.update(imageInfo);
            // Indexed non-zone items are recorded by their index. Unindexed non-zone items are
            // filed by type below. Zones go to the final branch.
            if ((idx != 0) && (itemType != rectType) && (itemType != touchZoneType)) {
                imageInfo.recordDwgUpdate(curr);
            } else if ((itemType != rectType) && (itemType != touchZoneType)) {
                if ((itemType == CommandType.CMD_ITEM) || itemType == CommandType.LIST) {
                    CommandDwgItem zoneCmdItem = (CommandDwgItem) curr;
                    // An action is kept in zoneActions only when its zone exists and does not have
                    // bit 0x200 of touchFilter set. A list action first replaces any equal list
                    // action.
                    RectDwgItem blkTouchZone = imageInfo.findActiveAreaFor(zoneCmdItem);
                    if ((blkTouchZone != null) && ((blkTouchZone.touchFilter & 0x200) == 0)) {
                        if (zoneCmdItem instanceof ListItem) {
                            // replace any other ListItem with the same cmd
                            ListItem listItem = (ListItem) zoneCmdItem;
                            ArrayList<CommandDwgItem> zoneActions = imageInfo.zoneActions;
                            int lastIdx = zoneActions.indexOf(listItem);
                            while (lastIdx >= 0) {
                                zoneActions.remove(lastIdx);
                                lastIdx = zoneActions.indexOf(listItem);
                            }
                        }
                        imageInfo.zoneActions.add(zoneCmdItem);
                    }
                } else if (itemType == CommandType.ERASE) {
                    // Erase uses a probe zone with all-zero geometry named by the element's
                    // fieldName, removes the first equal active area, and clears the open zone.
                    CommandElement insertCmd = (CommandElement) curr;
                    float[] floats = {0f, 0f, 0f, 0f, 0f};
                    RectDwgItem blkTouchZone = new RectDwgItem(false, 0d, 0d, 1f, null, null, floats, insertCmd.fieldName);
                    // remove current AreaSpecs
                    int zoneIdx = imageInfo.activeAreas.indexOf(blkTouchZone);
                    if (zoneIdx >= 0) {
                        imageInfo.activeAreas.remove(zoneIdx);
                    }
                    imageInfo.currentArea = null;
                } else if (itemType == CommandType.ERASE_LOADED) {
                    // Erasing an insert needs a non-blank name. An unknown name is silently
                    // ignored.
                    String fileName = ((LoadFileElement) curr).fieldName;
                    // remove old item
                    if (fileName != null && !fileName.trim().isEmpty()) {
                        LoadCommand fileCmd = imageInfo.findDwg(fileName);
                        if (fileCmd != null) {
                            imageInfo.removeDwg(fileCmd);
                        }
                    }
                } else if (itemType == CommandType.HIDE_ITEM) {
                    // Hiding a zone only marks it keepEmpty, and unhiding clears that mark. The
                    // zone stays in activeAreas either way.
                    String zoneName = ((DwgItem) curr).fieldName;
                    DwgField zoneSpecs = imageInfo.findActiveArea(zoneName);
                    if (zoneSpecs != null) {
                        zoneSpecs.keepEmpty = true;
                    }
                } else if (itemType == CommandType.UNHIDE_ITEM) {
                    String zoneName = ((RangeItem) curr).fieldName;
                    DwgField zoneSpecs = imageInfo.findActiveArea(zoneName);
                    if (zoneSpecs != null) {
                        zoneSpecs.keepEmpty = false;
                    }
                } else if (itemType == CommandType.HIDE_DWG) {
                    // Hiding or unhiding an insert sets or clears keepEmpty on the named insert. A
                    // blank or unknown name does nothing.
                    String fileName = ((InsertDwgCmdItem) curr).fieldName;
                    if (fileName != null && !fileName.trim().isEmpty()) {
                        DwgField insertFileCmd = imageInfo.findDwg(fileName);
                        if (insertFileCmd != null) {
                            insertFileCmd.keepEmpty = true;
                        }
                    }
                } else if (itemType == CommandType.UNHIDE_DWG) {
                    String fileName = ((InsertDwgCmdItem) curr).fieldName;
                    if (fileName != null && !fileName.trim().isEmpty()) {
                        DwgField insertFileCmd = imageInfo.findDwg(fileName);
                        if (insertFileCmd != null) {
                            insertFileCmd.keepEmpty = false;
                        }
                    }
                } else {
                    // Any other unindexed primitive is appended to nonIdxDwgUpdates.
                    imageInfo.nonIdxDwgUpdates.add(curr);
                }
            } else {
                RectDwgItem zone = (RectDwgItem) curr;
                // The zone becomes the open zone, so the actions that follow attach to it.
                // Removing its equal entries from pendingItems lets those actions pass the "must
                // immediately follow" check.
                imageInfo.addActiveArea(zone);
                imageInfo.currentArea = zone;
                // and remove pending using that zone
                ArrayList<RectDwgItem> pendingActions = imageInfo.pendingItems;
                int lastIdx = pendingActions.indexOf(zone);
                while (lastIdx >= 0) {
                    pendingActions.remove(lastIdx);
                    lastIdx = pendingActions.indexOf(zone);
                }
            }
            curr = curr.next;
            // Set for each item that reached the end of the loop. A message made only of errored
            // items therefore returns false.
            changedSomething = true;
        }
        menuImageInfo.bitmap = bitmap;
        String dwg = imageCommand.trimmedCmd;
        // onEvent puts an ImageState in pendingMenus when a new drawing starts. That state
        // receives the updated session and bitmap here. For updates with no such entry, nothing is
        // copied.
        ImageState newImage = (ImageState) ConnectionData.pendingMenus.get(dwg);
        if (newImage != null) {
            newImage.setImageInfo(menuImageInfo.imageInfo);
            newImage.bitmap = menuImageInfo.bitmap;
        }
        return changedSomething;

    }

    /**
     * Routes one bundle. Busy or network-waiting state first tears the connection down and
     * advances the queue, and the bundle is still delivered afterwards. A close-app bundle skips
     * that step so it always arrives.
     */
    public final void dispatchBundle(final Bundle bundle) {
        ActivityView remote = this.remoteHandler;
        MessageType curBundleType = MessageType.fromBundle(bundle);
        if ((appState.isServiceBusy() || appState.waitingForNetwork)
                && (curBundleType != MessageType.MESSAGE_CLOSE_APP)) {
            if (!appState.waitingForNetwork) {
                appState.onDisconnect();
            }
            appState.sendNextQueued();
        }
        // With no view attached, partial-load progress is dropped. Other bundles either start a
        // pending activity or go to messageHandler, with the bundle's message type (-1 if absent)
        // as the message code.
        if (remote == null) {
            if (curBundleType == MessageType.MESSAGE_V2_IMAGE_PARTIAL_LOAD) {
                // no Activity is attached yet
                return;
            }
            if (appState.launchPendingActivity(bundle)) {
                appState.resetIfConnected();
                ActivityView currentActivity = DeviceConnection.currentActivity();
                if (currentActivity != null) {
                    currentActivity.refreshState(appState.hasPendingAck(), appState.persistentFlag);
                }
            } else {
                messageHandler.obtainMessage(bundle.getInt("au.com.ralmefen.pfodAppBase.msgType", -1), bundle).sendToTarget();
            }
        } else {
            // The current command is captured before processBundle, because the view may queue a
            // new command while it handles the bundle.
            PfodCommand answered = appState.getState();
            if (remote.processBundle(bundle)) {
                if (curBundleType == MessageType.MESSAGE_V2_IMAGE_PARTIAL_LOAD) {
                    return;
                }
                // A command the screen sent while taking the answer waits for its own answer, so
                // the queue moves on only while the answered command is still the current one.
                if (appState.getState() == answered) {
                    appState.resetIfConnected();
                }
                // The view is refreshed with the pending-acknowledgement and persistent flags
                // after any reset.
                remote.refreshState(appState.hasPendingAck(), appState.persistentFlag);
            } else {
                if (curBundleType == MessageType.MESSAGE_V2_IMAGE_PARTIAL_LOAD) {
                    return;
                }
                messageHandler.obtainMessage(bundle.getInt("au.com.ralmefen.pfodAppBase.msgType", -1), bundle).sendToTarget();
            }
        }
    }

    /**
     * Sends raw bytes only while connected or connecting over SMS; otherwise they are dropped.
     * flushBuffer(0) first sends any buffered received bytes to the log, so they are not framed
     * later as part of a reply to this write.
     */
    public final void writeBytes(byte[] out) {
        synchronized (lock) {
            if ((appState.deviceSettings.getConnectionState() == ConnectionState.STATE_CONNECTED)
                    || (appState.deviceSettings.getConnectionState() == ConnectionState.STATE_SMS_CONNECTING)) {
                flushBuffer(0);
                ConnectedThread r = connectionThread;
                if (r != null) {
                    r.sendBytes(out);
                }
            }
        }
    }

    /**
     * Restarts the command sequence count and stores the next count for this device.
     */
    public final void resetSequence() {
        // The next count is the stored count plus one, wrapping to 1 above 0x0FFF. For example, a
        // stored 4095 gives 1. The new value is set on the settings under their monitor, on the
        // local counters, on the stream and on the writer.
        int newCount = appState.deviceSettings.getCount() + 1;
        if (newCount > 0x0FFF) {
            newCount = 1;
        }
        ConnectionData settings = appState.deviceSettings;
        synchronized (settings) {
            settings.count = newCount;
        }
        this.sequenceNumber = newCount;
        this.commandCount = 1;
        responseCount = 0;
        ConnectedThread r = connectionThread;
        if (r != null) {
            ConnectionStream parser = r.stream;
            if (parser != null) {
                parser.write(newCount);
            }
            Transport writer = r.writer;
            if (writer != null) {
                writer.resetSequence();
            }
        }
        // The count is recomputed from the value just stored, so the database keeps the count
        // after the one now in use. For example, a stored 10 puts 11 in use and saves 12.
        newCount = appState.deviceSettings.getCount() + 1;
        if (newCount > 0x0FFF) {
            newCount = 1;
        }
        String deviceName = appState.getDeviceName();
        ConnectionsDb dbAdapter = null;
        // The database is closed in finally even if updatePort throws. If openDatabase itself
        // throws, there is nothing to close.
        try {
            dbAdapter = appState.openDatabase();
            dbAdapter.updatePort(deviceName, newCount);

        } finally {
            if (dbAdapter != null) {
                dbAdapter.close();
            }
        }
    }

    /**
     * len is how many trailing buffered bytes make up a complete message. Bytes before them go
     * only to the log. Negative values of either count are treated as 0, and with both at 0
     * nothing happens.
     */
    public final void flushBuffer(int len) {
        synchronized (inputBuffer) {
            if (bufferLength <= 0) {
                bufferLength = 0;
            }
            if (len <= 0) {
                len = 0;
            }
            if ((bufferLength != 0) || (len != 0)) {
                // bytes before the last len bytes only go to the log
                int ignore = bufferLength - len;
                ignore = (ignore < 0) ? 0 : ignore;
                for (int i = 0; i < ignore; i++) {
                    byte eByte = inputBuffer[i];
                    ConnectionData.logByte(eByte);

                }
                int lenToSend = ignore + len;
                // With len 0, every buffered byte was logged and none is framed, so mainHandler
                // gets no message.
                if (len > 0) {
                    lenToSend = (lenToSend > bufferLength) ? bufferLength : lenToSend;
                    long timeMs = appState.activeSession.timeCountL0;
                    byte[] b = appState.deviceSettings.frameRxPacket(inputBuffer, ignore, lenToSend, timeMs);
                    mainHandler.obtainMessage(1, b)
                            .sendToTarget();
                }
                // The buffer is emptied in both cases, so the same bytes are never logged or
                // framed twice.
                bufferLength = 0;
            }
        }
    }

    /**
     * Any response received while connecting over SMS shows that the link works, so the state
     * moves to connected.
     */
    public final void markSmsConnected() {
        if (appState.deviceSettings.getConnectionState() == ConnectionState.STATE_SMS_CONNECTING) {
            setConnectionState(ConnectionState.STATE_CONNECTED);
        }
    }

    /**
     * Transition filter. From the state at ordinal 0, only connecting, SMS connecting or scanning
     * is accepted. From ordinals 6, 7, 11 and 12, only STATE_CONNECTION_NONE is accepted. From any
     * other state, every request is accepted. A rejected request leaves the state unchanged and
     * posts nothing.
     */
    public final void setConnectionState(ConnectionState state) {
        if (this.closed) {
            return; // no state changes allowed
        }

        ConnectionState oldState = (appState.deviceSettings).getConnectionState();
        ConnectionState newState = oldState;
        int ordinal = oldState.ordinal();
        boolean accepted;
        if (ordinal == 0) {
            accepted = state == ConnectionState.STATE_CONNECTING
                    || state == ConnectionState.STATE_SMS_CONNECTING
                    || state == ConnectionState.STATE_SCANNING;
        } else {
            // these states can only change to STATE_CONNECTION_NONE
            accepted = (ordinal != 6 && ordinal != 7 && ordinal != 11 && ordinal != 12)
                    || state == ConnectionState.STATE_CONNECTION_NONE;
        }
        if (accepted) {
            newState = state;
        }
        if ((appState.deviceSettings.getConnectionState()) != newState) {
            ConnectionData settings = appState.deviceSettings;
            synchronized (settings) {
                settings.connectionState = newState;
            }

            // Lost, hash-failed and timed-out connections drop every cached drawing, so images
            // from the old session are not reused.
            if ((newState == ConnectionState.STATE_CONNECTION_LOST)
                    || (newState == ConnectionState.STATE_CONNECTION_HASH_FAILED)
                    || (newState == ConnectionState.STATE_CONNECTION_MSG_TIMEOUT)) {
                clearImageCache();
            }
            if (!this.closed) {
                // Starting a new connection clears the state service's pending flag under its own
                // lock.
                if ((newState == ConnectionState.STATE_SMS_CONNECTING)
                        || (newState == ConnectionState.STATE_CONNECTING)) {
                    pfodAppStateService stateService = appState.appStateService;
                    synchronized (stateService.stateLock) {
                        stateService.pending = false;
                    }
                }
                appState.appStateService.connectionState = newState;
                // The requested state equals newState here, because a state change only happens
                // when the request was accepted.
                mainHandler.obtainMessage(0, state.ordinal(), -1)
                        .sendToTarget();
            }
        }
    }

    public void disconnect() {
        // shutdown is set before the state change, so isStopped is already true for anything that
        // reacts to the UI update.
        shutdown = true;
        setConnectionState(ConnectionState.STATE_CONNECTION_NONE); // triggers UI update
        // The no-argument Handler binds to the calling thread's Looper, so this must be called on
        // a thread that has one. The task runs there after this method returns.
        Handler taskHandler = new Handler();
        Runnable task = new androidx.activity.i_2(15, this);
        taskHandler.post(task);
    }

    /**
     * @param out -- command to send
     */
    public final void sendData(byte[] out) {
        // For devices of type "S", the sequence restarts when commandCount passes 4085, when
        // responseCount passes 0xFFB, or when the outgoing message is empty. All three tests run,
        // so one call can reset more than once.
        synchronized (lock) {
            if ("S".equals(appState.deviceSettings.getDeviceType())) {
                if (this.commandCount > 4085) {
                    resetSequence();
                }
                if (this.responseCount > 0xFFB) {
                    resetSequence();
                }
                if (PfodAppUtils.isEmptyPfodMsg(out)) {
                    resetSequence();
                }
            }
            boolean isConnected = appState.deviceSettings.getConnectionState() ==
                    ConnectionState.STATE_CONNECTED
                    || appState.deviceSettings.getConnectionState() ==
                    ConnectionState.STATE_SMS_CONNECTING;
            // When not connected, the command is dropped without any error.
            if (isConnected) {
                // Buffered received bytes are logged first, then the parser is marked active and
                // its pending timeout is rearmed with fresh retries before the command is sent.
                flushBuffer(0);
                ConnectedThread r = connectionThread;
                CommandParser display = displayState;
                display.setActive(true);
                TimeoutTask timeoutTask = display.timeoutTask;
                if (timeoutTask != null) {
                    timeoutTask.fired = true;
                    timeoutTask.reset();
                    timeoutTask.callback.resetRetries();
                    timeoutTask.pending = false;
                }
                // timeCountL0 is zeroed only on the first send after flagI0 was cleared. Later
                // sends keep counting from that point.
                if (!display.flagI0) {
                    display.timeCountL0 = 0;
                }
                display.flagI0 = true;
                if (r != null) {
                    r.sendCommand(out);
                }
            }
        }
    }

    /**
     * Entry point for a drawing response. It runs in three checking stages by command type, each
     * of which can call retryLastCommand and stop, then one processing stage. An initial load of a
     * new drawing or a rest chunk goes through applyDrawingCommands and handleImageLoad, while an
     * update to an existing drawing goes through finishImageUpdate.
     */
    @Override
    public final void onEvent(ImageCommand imageCommand, int the_pfodState, boolean showReportError) {
        markSmsConnected();
        // the_pfodState is passed as the number of trailing buffered bytes that form this message,
        // so only those bytes are framed.
        flushBuffer(the_pfodState);
        // While the service is busy or waiting for the network, the response is thrown away
        // together with any cached entry for its command, and the queue moves on.
        boolean staleDisconnect = appState.isServiceBusy() || appState.waitingForNetwork;
        if (staleDisconnect) {
            if (ConnectionData.getMenuData(imageCommand.trimmedCmd) != null) {
                String menuKey = imageCommand.trimmedCmd;
                ConnectionData.menus.remove(menuKey);
                ConnectionData.pendingMenus.remove(menuKey);
            }
            if (!appState.waitingForNetwork) {
                appState.onDisconnect();
            }
            appState.sendNextQueued();
            return;
        }

        // The in-progress entry for this command and the stored drawing are looked up separately.
        // Later stages need one or both, depending on the command type.
        BlankDrawingEntry ImageDataWriter = ConnectionData.getMenuData(imageCommand.trimmedCmd);
        DrawingSession imageInfo = ConnectionData.readImage(imageCommand.trimmedCmd);

        // An over-long message still goes on, with an error item appended that the drawing will
        // show.
        if (showReportError) {
            String error = "Dwg message too long.\nExceeds 1024 bytes\nfor cmd:" + imageCommand.queuedCmd.command + "\n See Raw Data screen for\nmessage excess bytes.";
            FontItem errorItem = new FontItem(imageCommand.getRawMsg(), error);
            imageCommand.addItem(errorItem);
        }

        CommandSource cmdType = imageCommand.queuedCmd.type;
        // Initial loads need an entry that was registered when the load started. Without one, the
        // command is answered through retryLastCommand.
        if ((cmdType == CommandSource.LOAD_IMAGE_INITIAL) || (cmdType == CommandSource.LOAD_IMAGE_INITIAL_REFRESH)) {
            if ((ImageDataWriter == null)) {
                String errorMsg = "ERROR: New Drawing response received, but ImageDataWriter is null.  Last cmd --  " + imageCommand.queuedCmd.command;
                ConnectionData.logWithNewline(errorMsg);
                this.retryLastCommand();
                return;
            }
        } else if (cmdType == CommandSource.LOAD_IMAGE_REST) {
            if ((ImageDataWriter == null)) {
                String errorMsg = "ERROR: More New Drawing response received, but ImageDataWriter is null.  Last cmd --  " + imageCommand.queuedCmd.command;
                ConnectionData.logWithNewline(errorMsg);
                this.retryLastCommand();
                return;
            } else if (ImageDataWriter.imageInfo == null) {
                String errorMsg = "ERROR: More New Drawing response received, but ImageInfo is null.  Last cmd --  " + imageCommand.queuedCmd.command;
                ConnectionData.logWithNewline(errorMsg);
                this.retryLastCommand();
                return;
            } else if (!imageCommand.isVersion2()) {
                String error = "Expected Dwg Update '{+|..' response\nfor cmd:" + imageCommand.queuedCmd.command;
                FontItem errorItem = new FontItem(imageCommand.getRawMsg(), error);
                ImageCommand.reportError(imageCommand, errorItem, ImageDataWriter);
            }
        } else if (CommandSource.isDrawingCommand(cmdType)) {
            if (!imageCommand.isVersion2()) {
                String error = "Expected Dwg Update '{+|..' response\nfor cmd:" + imageCommand.queuedCmd.command;
                FontItem errorItem = new FontItem(imageCommand.getRawMsg(), error);
                ImageCommand.reportError(imageCommand, errorItem, ImageDataWriter);
            }
            if (imageInfo == null) {
                String errorMsg = "ERROR: Received response to Drawing cmd, but imageInfo is null.  Last cmd --  " + imageCommand.queuedCmd.command;
                ConnectionData.logWithNewline(errorMsg);
                this.retryLastCommand();
                return;
            } else if (ImageDataWriter != null) {
                String errorMsg = "Ignoring response to cmd --  " + imageCommand.queuedCmd.command + "    waiting to display the following Image load/refresh response.";
                ConnectionData.logWithNewline(errorMsg);
                this.retryLastCommand();
                return;
            } else {
                ConnectionData.addMenuData(imageCommand);
                ImageDataWriter = ConnectionData.getMenuData(imageCommand.trimmedCmd);
                ImageDataWriter.imageInfo = imageInfo;
                imageCommand.bindImageInfo(ImageDataWriter);
            }

        } else {
            // response to a cmd that has a drawing: reload that drawing
            String dwgName = PfodCommand.parseCommandName(imageCommand.queuedCmd.getCommand());
            String imagePath = ConnectionData.dwgCache.get(dwgName);
            if (imagePath == null) {
                String errorMsg = "ERROR: Received Drawing response, but cmd:" + dwgName + " is does not have a Drawing.  Last cmd --  " + imageCommand.queuedCmd.command;
                ConnectionData.logWithNewline(errorMsg);
                retryLastCommand();
                return;
            }
            PfodCommand newCmd = new PfodCommand(imagePath.concat("`0"), imageCommand.queuedCmd.type == CommandSource.REFRESH ? CommandSource.LOAD_IMAGE_INITIAL_REFRESH : CommandSource.LOAD_IMAGE_INITIAL, false);
            imageCommand.queuedCmd = newCmd;
            ConnectionData.addMenuData(imageCommand);
            ImageDataWriter = ConnectionData.getMenuData(imagePath);
        }

        // Second stage. A new-drawing message (imageType 1) is only valid as the answer to an
        // initial load. Any other message must be an update.
        if (!imageCommand.hasError) {
            if (imageCommand.imageType == 1) {
                // have a NEW_DRAWING message
                CommandSource newType = imageCommand.queuedCmd.type;
                if ((newType != CommandSource.LOAD_IMAGE_INITIAL) && (newType != CommandSource.LOAD_IMAGE_INITIAL_REFRESH)) {
                    String error = "Expected Dwg Update '{+|..' response\nfor cmd:" + imageCommand.queuedCmd.command;
                    FontItem errorItem = new FontItem(imageCommand.getRawMsg(), error);
                    ImageCommand.reportError(imageCommand, errorItem, ImageDataWriter);
                }
            } else {
                if (!imageCommand.isVersion2()) {
                    String errorMsg = "ERROR: Received Drawing response that was not a New Drawing or Update message. Last cmd --  " + imageCommand.queuedCmd.command;
                    ConnectionData.logWithNewline(errorMsg);
                    this.retryLastCommand();
                    return;
                }
                CommandSource updateType = imageCommand.queuedCmd.type;
                // Updates answering an initial load or a single drawing command may not announce
                // more data with ~m; only chunked new drawings can.
                if ((updateType == CommandSource.LOAD_IMAGE_INITIAL) || (updateType == CommandSource.LOAD_IMAGE_INITIAL_REFRESH)) {
                    if (!imageCommand.hasError && (imageCommand.moreDataToCome)) {
                        String error = "Refresh Dwg Update cannot have ~m";
                        FontItem errorItem = new FontItem(imageCommand.getRawMsg(), error);
                        ImageCommand.reportError(imageCommand, errorItem, ImageDataWriter);
                    }
                } else if ((updateType != CommandSource.LOAD_IMAGE_REST) && (CommandSource.isDrawingCommand(updateType))) {
                    if (!imageCommand.hasError && (imageCommand.moreDataToCome)) {
                        String error = "Dwg Update cannot have ~m";
                        FontItem errorItem = new FontItem(imageCommand.getRawMsg(), error);
                        ImageCommand.reportError(imageCommand, errorItem, ImageDataWriter);
                    }
                    if (ImageDataWriter == null) {
                        String errorMsg = "ERROR: Received a Drawing Update, but ImageDataWriter is null.  Last cmd --  " + imageCommand.queuedCmd.command;
                        ConnectionData.logWithNewline(errorMsg);
                        this.retryLastCommand();
                        return;
                    }
                }
                if (ImageDataWriter == null) {
                    String errorMsg = "ERROR: Received a Drawing Update, but ImageDataWriter is null.  Last cmd --  " + imageCommand.queuedCmd.command;
                    ConnectionData.logWithNewline(errorMsg);
                    this.retryLastCommand();
                    return;
                }
                // An update may not set a background colour. A quote in the value adds a hint that
                // backquotes are expected.
                String bgCol = imageCommand.defaultColour;
                if ((bgCol != null) && (bgCol.trim().length() != 0)) {
                    String hint = "";
                    if (bgCol.contains("'")) {
                        hint = "\nuse `(backquote) not '(quote) \n for {+`col`row integer fields";
                    }
                    String error = "{+backgndColor not allowed \nin '{+ ' update" + hint;
                    FontItem errorItem = new FontItem(imageCommand.getRawMsg(), error);
                    ImageCommand.reportError(imageCommand, errorItem, ImageDataWriter);
                }
            }
        }

        // Third stage. A valid update to a drawing command needs the stored session. A non-update
        // is marked as an update carrying an error and is recorded in the entry's session, so the
        // error is drawn instead of the message being dropped.
        if (!imageCommand.hasError) {
            if (CommandSource.isDrawingCommand(imageCommand.queuedCmd.type)) {
                if (imageCommand.isVersion2()) {
                    if (imageInfo == null) {
                        String errorMsg = "ERROR: Drawing Update received, but ImageInfo is null.  Last cmd --  " + imageCommand.queuedCmd.command;
                        ConnectionData.logWithNewline(errorMsg);
                        this.retryLastCommand();
                        return;
                    }
                } else {
                    String error = "Expected Dwg Update '{+|..' response\nfor cmd:" + imageCommand.queuedCmd.command;
                    FontItem errorItem = new FontItem(imageCommand.getRawMsg(), error);
                    if (!imageCommand.hasError) {
                        String errorMsg = "ERROR: " + errorItem.errorText() + "  Last cmd --  " + imageCommand.queuedCmd.command;
                        ConnectionData.logWithNewline(errorMsg);
                        imageCommand.setError(errorItem);
                        imageCommand.imageType = 2;
                        imageCommand.bindImageInfo(ImageDataWriter);
                        ImageDataWriter.imageInfo.addError(errorItem, false);
                    }
                }
            } else {
                if (ImageDataWriter == null) {
                    String errorMsg = "ERROR: Received a Drawing response but ImageDataWriter is null.  Last cmd --  " + imageCommand.queuedCmd.command;
                    ConnectionData.logWithNewline(errorMsg);
                    this.retryLastCommand();
                    return;
                }
            }
        }

        // Processing stage, chosen by the command type, which may have been rewritten above.
        CommandSource finalType = imageCommand.queuedCmd.type;
        if ((finalType == CommandSource.LOAD_IMAGE_INITIAL) || (finalType == CommandSource.LOAD_IMAGE_INITIAL_REFRESH)) {
            // first message of full menu message
            if (ImageDataWriter == null) {
                String errorMsg = "ERROR (again): New Drawing response received, but ImageDataWriter is null.  Last cmd --  " + imageCommand.queuedCmd.command;
                ConnectionData.logWithNewline(errorMsg);
                this.retryLastCommand();
                return;
            } else if (imageCommand.imageType == 1) {
                ImageDataWriter.imageInfo = imageCommand.imageInfo;
                imageCommand.bindImageInfo(ImageDataWriter);
                // start a NEW Drawing Cache
                String imageVarName = imageCommand.trimmedCmd;
                ImageState newImage = new ImageState();
                ConnectionData.pendingMenus.put(imageVarName, newImage);
                ImageDataWriter.bitmap = BlankDrawingEntry.createBlankDrawing(ImageDataWriter.imageInfo);
                DrawingSession im = ImageDataWriter.imageInfo;

                im.currentBase = null;
                im.isBaseSet = false;
                // An empty list would make applyDrawingCommands return false and stop a chunked
                // load. A placeholder item keeps more true, so the next chunk is still requested.
                if (!imageCommand.hasError && imageCommand.moreDataToCome && imageCommand.firstItem == null) {
                    imageCommand.addItem(new EmptyItem());
                }
                boolean more = applyDrawingCommands(imageCommand, imageCommand.firstItem, ImageDataWriter.bitmap, ImageDataWriter, false);
                // More chunks are requested only when something was applied, there is no error and
                // the message announced more data.
                boolean partialRefresh = more & ((imageCommand.hasError) ? false : imageCommand.moreDataToCome);

                handleImageLoad(imageCommand, partialRefresh);

            } else {// have a drawing refresh
                // An update answering an initial load is applied to the stored drawing as a
                // refresh.
                if (imageInfo == null) {
                    String errorMsg = "ERROR (again): Drawing Update received, but ImageInfo is null.  Last cmd --  " + imageCommand.queuedCmd.command;
                    ConnectionData.logWithNewline(errorMsg);
                    this.retryLastCommand();
                    return;
                }
                ImageDataWriter.imageInfo = imageInfo;
                imageCommand.bindImageInfo(ImageDataWriter);
                finishImageUpdate(imageCommand, ImageDataWriter);
            }
        } else if (finalType == CommandSource.LOAD_IMAGE_REST) {
            if (ImageDataWriter == null) {
                String errorMsg = "ERROR (again): More New Drawing response received, but ImageDataWriter is null.  Last cmd --  " + imageCommand.queuedCmd.command;
                ConnectionData.logWithNewline(errorMsg);
                this.retryLastCommand();
                return;
            } else if (!imageCommand.isVersion2()) {
                String errorMsg = "ERROR (again): Requested More New Drawing but did not received an Update response.  Last cmd --  " + imageCommand.queuedCmd.command;
                ConnectionData.logWithNewline(errorMsg);
                this.retryLastCommand();
                return;
            }
            // now handle the drawing message
            imageCommand.bindImageInfo(ImageDataWriter);
            boolean more = applyDrawingCommands(imageCommand, imageCommand.firstItem, ImageDataWriter.bitmap, ImageDataWriter, false);
            boolean partialRefresh = more & ((imageCommand.hasError) ? false : imageCommand.moreDataToCome);

            handleImageLoad(imageCommand, partialRefresh);

        } else if (CommandSource.isDrawingCommand(finalType)) {
            if (!imageCommand.isVersion2()) {
                String errorMsg = "ERROR (again): Send Drawing cmd but did not receive a drawing update response.  Last cmd --  " + imageCommand.queuedCmd.command;
                ConnectionData.logWithNewline(errorMsg);
                this.retryLastCommand();
                return;
            } else if (imageInfo == null) {
                String errorMsg = "ERROR (again): Received Drawing update response to Drawing cmd but ImageInfo is null.  Last cmd --  " + imageCommand.queuedCmd.command;
                ConnectionData.logWithNewline(errorMsg);
                this.retryLastCommand();
                return;
            } else if (ImageDataWriter == null) {
                String errorMsg = "ERROR (again): Processing Drawing response, but ImageDataWriter is still null.  Last cmd --  " + imageCommand.queuedCmd.command;
                ConnectionData.logWithNewline(errorMsg);
                this.retryLastCommand();
                return;
            }
            ImageDataWriter.imageInfo = imageInfo;
            imageCommand.bindImageInfo(ImageDataWriter);
            finishImageUpdate(imageCommand, ImageDataWriter);
        } else {
            String errorMsg = "ERROR (again): Received Drawing response but did not send Drawing cmd.  Last cmd --  " + imageCommand.queuedCmd.command;
            ConnectionData.logWithNewline(errorMsg);
            this.retryLastCommand();
        }
    }

    /**
     * Menu-update response. Like most callbacks below, it is dropped while a load is pending,
     * removes auth requests when the current command is a drawing command, and flushes the message
     * bytes before building the bundle.
     */
    @Override
    public final void onItemChanged(int new_numIdx, int the_pfodState, MenuItem2 newItem, String new_title) {
        if (cancelIfBlocked()) {
            return;
        }
        PfodCommand curCmd = appState.getState();
        if (CommandSource.isDrawingCommand(curCmd.type)) {
            appState.removeAuthRequests();
        }
        markSmsConnected();
        flushBuffer(the_pfodState);
        Bundle bundle = new Bundle();
        MessageType.toBundle(bundle, MessageType.MESSAGE_UPDATE_MENU);
        String cmd = curCmd.getCommand();
        bundle.putString("au.com.ralmefen.pfodAppBase.msgCmd", cmd);
        CommandSource.putSource(bundle, curCmd.type);
        bundle.putBoolean("au.com.ralmefen.pfodAppBase.msgAutoRefresh", appState.isAutoRefresh());
        // new_numIdx is passed to setRefreshMs as the refresh interval.
        PfodAppUtils.setRefreshMs(new_numIdx, bundle);
        bundle.putString("au.com.ralmefen.pfodAppBase.newMenuTitle", new_title);
        if (new_title != null) {
            TextParser.parseText(new_title);
        }
        // The new menu item is written into the bundle itself.
        MenuItem2.saveToCache(newItem, bundle);
        dispatchBundle(bundle);
    }

    /**
     * The bundle only names the command. The message is handed over through setPendingMessage, as
     * a copy whose style defaults to the item's style command tagged with the current command
     * type.
     */
    @Override
    public final void onItemSelected(PfodMessage item, int the_pfodState) {
        if (cancelIfBlocked()) {
            return;
        }
        PfodCommand curCmd = appState.getState();
        markSmsConnected();
        flushBuffer(the_pfodState);

        Bundle bundle = new Bundle();
        MessageType.toBundle(bundle, MessageType.MESSAGE_V2_MENU_UPDATE);
        // default style for new Menu to be updated
        PfodMessage m = item.copy();
        PfodCommand defaultSytle = m.getStyle();
        PfodCommand defaultStyleForMsgToBeUpdated = new PfodCommand(defaultSytle.getCommand(), curCmd.type, false);
        if (m.style == null) {
            m.style = defaultStyleForMsgToBeUpdated;
        }
        String cmd = curCmd.getCommand();
        bundle.putString("au.com.ralmefen.pfodAppBase.msgCmd", cmd);
        CommandSource.putSource(bundle, curCmd.type);
        bundle.putBoolean("au.com.ralmefen.pfodAppBase.msgAutoRefresh", appState.isAutoRefresh());
        TextFormatter.parseText(item.getDisplayText());
        appState.setPendingMessage(m);
        dispatchBundle(bundle);
    }

    public final boolean cancelIfBlocked() {
        // While a drawing load is the current command, any other kind of response is dropped.
        // onFocus(0) logs the buffered bytes, and retryLastCommand then ends the load as failed.
        if (CommandSource.isLoadCommand(appState.getState().type)) {
            // a drawing load is pending, drop this response
            onFocus(0);
            return true;
        }
        return false;
    }

    /**
     * A back response. It carries only the command, its source and the auto-refresh flag.
     */
    @Override
    public final void onDigit(int the_pfodState) {
        if (cancelIfBlocked()) {
            return;
        }
        PfodCommand curCmd = appState.getState();
        if (CommandSource.isDrawingCommand(curCmd.type)) {
            appState.removeAuthRequests();
        }
        markSmsConnected();
        flushBuffer(the_pfodState);
        Bundle bundle = new Bundle();
        MessageType.toBundle(bundle, MessageType.MESSAGE_BACK);

        String cmd = curCmd.getCommand();
        bundle.putString("au.com.ralmefen.pfodAppBase.msgCmd", cmd);
        CommandSource.putSource(bundle, curCmd.type);
        bundle.putBoolean("au.com.ralmefen.pfodAppBase.msgAutoRefresh", appState.isAutoRefresh());
        dispatchBundle(bundle);
    } // end onDigit

    /**
     * Closes the transport's socket once its connection thread has ended.
     */
    public abstract void closeSocket();

    /**
     * Called when the connection thread shuts down.
     */
    public void onConnected() {
        // Closing the socket is left to each transport subclass.
        closeSocket();
    }

    /**
     * Multi-select list. A null prompt is sent as empty, and the items are copied into a new list
     * for the bundle.
     */
    @Override
    public final void onMenuShown(String menuKey, ArrayList<String> items, String prompt, ArrayList<Integer> selectedIdxs, int the_pfodState) {
        if (cancelIfBlocked()) {
            return;
        }
        PfodCommand curCmd = appState.getState();
        if (CommandSource.isDrawingCommand(curCmd.type)) {
            appState.removeAuthRequests();
        }
        markSmsConnected();
        flushBuffer(the_pfodState);
        if (prompt == null) {
            prompt = "";
        }
        Bundle bundle = new Bundle();
        MessageType.toBundle(bundle, MessageType.MESSAGE_MULTISELECT_LIST);
        ArrayList<String> passItems = new ArrayList<>(items.size());
        passItems.addAll(items);
        for (String line : passItems) {
            TextParser.parseText("" + line);
        }
        ArrayList<Integer> selectedInRange = new ArrayList<>(selectedIdxs.size());
        // Selected indexes outside 0..size-1 are dropped. For example, three items with [0, 3, -1,
        // 2] send [0, 2].
        for (Integer selIdx : selectedIdxs) {
            if ((selIdx < 0) || (selIdx >= items.size())) {
                // idx out of range, drop it
            } else {
                selectedInRange.add(selIdx);

            }
        }
        String cmd = curCmd.getCommand();
        bundle.putString("au.com.ralmefen.pfodAppBase.msgCmd", cmd);
        CommandSource.putSource(bundle, curCmd.type);
        bundle.putString("au.com.ralmefen.pfodAppBase.multiselectCmd", menuKey);
        bundle.putString("au.com.ralmefen.pfodAppBase.multiselectPrompt", prompt);
        TextParser.parseText(prompt);
        bundle.putStringArrayList("au.com.ralmefen.pfodAppBase.multiselectItems", passItems);
        bundle.putIntegerArrayList("au.com.ralmefen.pfodAppBase.multiselectSelected", selectedInRange);
        dispatchBundle(bundle);
    }

    /**
     * A focus event only logs the buffered bytes and answers the current command as having no
     * usable response.
     */
    @Override
    public final void onFocus(int the_pfodState) {
        flushBuffer(the_pfodState);
        retryLastCommand();
    }

    @Override
    public final void onNewMenu(int new_numIdx, int the_pfodState, MenuItem2 newItem, String new_title) {
        if (cancelIfBlocked()) {
            return;
        }
        PfodCommand curCmd = appState.getState();
        if (CommandSource.isDrawingCommand(curCmd.type)) {
            appState.removeAuthRequests();
        }
        markSmsConnected();
        if (new_title == null) {
            new_title = "";
        }
        // A refresh of Integer.MAX_VALUE is sent as 0.
        int refresh = new_numIdx == Integer.MAX_VALUE ? 0 : new_numIdx;
        flushBuffer(the_pfodState);
        Bundle bundle = new Bundle();
        MessageType.toBundle(bundle, MessageType.MESSAGE_NEW_MENU);
        bundle.putString("au.com.ralmefen.pfodAppBase.msgCmd", curCmd.getCommand());
        CommandSource.putSource(bundle, curCmd.type);
        bundle.putBoolean("au.com.ralmefen.pfodAppBase.msgAutoRefresh", appState.isAutoRefresh());
        PfodAppUtils.setRefreshMs(refresh, bundle);
        bundle.putString("au.com.ralmefen.pfodAppBase.newMenuTitle", new_title);
        TextParser.parseText(new_title);
        MenuItem2.saveToCache(newItem, bundle);
        dispatchBundle(bundle);
    }

    /**
     * The count is taken before clearing. So the connection's stored data is cleared only when
     * some pending menu or image path existed, and only for a non-negative connectionId. Errors
     * from either clear are swallowed so that teardown goes on.
     */
    public final void clearImageCache() {
        int count = ConnectionData.pendingMenus.size() + ConnectionData.imagePathCache.size();
        try {
            ConnectionData.clearMenus();
        } catch (Throwable t) {
            // ignore
        }
        ConnectionData.menus.clear();
        if (count > 0) {
            try {
                long connectionId = ConnectionData.connectionId;
                if (connectionId >= 0L) {
                    ConnectionData.clearConnectionData(connectionId, ConnectionData.connectionName);
                }
            } catch (Throwable t) {
                // ignore
            }
        }
    }

    /**
     * Close response. It clears drawings, then either requests a normal close or takes the
     * disconnect path when busy, and it moves the queue on in both cases. It ends in the
     * message-timeout state, which clears the image cache again if the state changed.
     */
    @Override
    public final void onClose() {
        flushBuffer(0);
        clearImageCache();
        if (!appState.isServiceBusy() && !appState.waitingForNetwork) {
            appState.closeConnectionRequest();
            appState.sendNextQueued();
        } else {
            if (!appState.waitingForNetwork) {
                appState.onDisconnect();
            }
            appState.sendNextQueued();
        }
        setConnectionState(ConnectionState.STATE_CONNECTION_MSG_TIMEOUT);

    }

    /**
     * Text-input prompt. format is sent as the initial text, and maxChars as the input's maximum.
     */
    @Override
    public final void onDisplayLine(String menuKey, String prompt, int maxChars, String format, int the_pfodState) {
        if (cancelIfBlocked()) {
            return;
        }
        PfodCommand curCmd = appState.getState();
        if (CommandSource.isDrawingCommand(curCmd.type)) {
            appState.removeAuthRequests();
        }
        markSmsConnected();
        flushBuffer(the_pfodState);

        if (prompt == null) {
            prompt = "";
        }
        Bundle bundle = new Bundle();
        MessageType.toBundle(bundle, MessageType.MESSAGE_TEXT_INPUT);
        String cmd = curCmd.getCommand();
        bundle.putString("au.com.ralmefen.pfodAppBase.msgCmd", cmd);
        CommandSource.putSource(bundle, curCmd.type);
        bundle.putString("au.com.ralmefen.pfodAppBase.textInputCmd", menuKey);
        bundle.putInt("au.com.ralmefen.pfodAppBase.numericInputMax", maxChars);
        bundle.putString("au.com.ralmefen.pfodAppBase.textInputPrompt", prompt);
        TextParser.parseText(prompt);
        bundle.putString("au.com.ralmefen.pfodAppBase.textInputText", format);
        dispatchBundle(bundle);
    }

    @Override
    public final void onItemEdit(PfodMessage item, int the_pfodState) {
        if (cancelIfBlocked()) {
            return;
        }
        PfodCommand curCmd = appState.getState();
        if (CommandSource.isDrawingCommand(curCmd.type)) {
            appState.removeAuthRequests();
        }
        markSmsConnected();
        // The menu is saved before the buffered bytes are flushed. The item's style defaults to
        // the current command before the copy, so the original and the copy both carry it.
        appState.saveMenu(curCmd, item, this);
        flushBuffer(the_pfodState);
        Bundle bundle = new Bundle();
        MessageType.toBundle(bundle, MessageType.MESSAGE_V2_NEW_MENU);
        if (item.style == null) {
            item.style = curCmd;
        }
        PfodMessage m = item.copy();
        String cmd = curCmd.getCommand();
        bundle.putString("au.com.ralmefen.pfodAppBase.msgCmd", cmd);
        CommandSource.putSource(bundle, curCmd.type);
        bundle.putBoolean("au.com.ralmefen.pfodAppBase.msgAutoRefresh", appState.isAutoRefresh());
        TextFormatter.parseText(item.getDisplayText());
        appState.setPendingMessage(m);
        dispatchBundle(bundle);
    }

    @Override
    public final void onByte(byte b) {
        Number[] charSamples;
        // Raw byte capture under rawDataLock. Each of the three buffers shifts left by 1024 once
        // its index reaches 5119. For example, index 5119 moves bytes 1024..5118 down to 0..4094
        // and leaves the index at 4095.
        synchronized (appState.rawDataLock) {
            if (appState.rawDataIndex >= 5119) {
                byte[] rawBuffer = appState.rawDataBuffer;
                System.arraycopy(rawBuffer, 1024, rawBuffer, 0, appState.rawDataIndex - 1024);
                appState.rawDataIndex -= 1024;
            }
            if (appState.rawDataReadIndex >= 5119) {
                char[] charBuffer = appState.rawDataChars;
                System.arraycopy(charBuffer, 1024, charBuffer, 0, appState.rawDataReadIndex - 1024);
                appState.rawDataReadIndex -= 1024;
            }
            if (appState.lineIndex >= 5119) {
                byte[] lineBuffer = appState.lineBuffer;
                System.arraycopy(lineBuffer, 1024, lineBuffer, 0, appState.lineIndex - 1024);
                appState.lineIndex -= 1024;
                // rawDataCount is the start of the current line within lineBuffer, so it moves
                // with the shift and is clamped at 0 if the line began in the discarded part.
                appState.rawDataCount -= 1024;
                if (appState.rawDataCount < 0) {
                    appState.rawDataCount = 0;
                }
            }
            // Every byte goes to the raw writer unchanged, before line-end conversion.
            RawDataWriter rawDataWriter = appState.rawDataWriter;
            if (rawDataWriter != null) {
                rawDataWriter.writeByte(b);
            }
            // A CR is stored as LF and flagged, so an LF right after it is skipped. CRLF becomes
            // one LF, while a lone CR or a lone LF each end a line.
            if ((appState.rawDataPending) && (b == 0x0A)) {
                // LF following a CR is dropped
                appState.rawDataPending = false;
                charSamples = null;
            } else {
                if (b == 0x0D) {// store 0x0A for line end
                    appState.rawDataPending = true;
                    b = 0x0A;
                } else {
                    appState.rawDataPending = false;
                }
                appState.rawDataBuffer[appState.rawDataIndex++] = b;
                appState.rawDataChars[appState.rawDataReadIndex++] = (char) b;
                appState.lineBuffer[appState.lineIndex++] = b;
                // At each line end, the bytes from rawDataCount up to the LF are parsed as CSV
                // values. The LF's position then becomes the start for the next line.
                if (b == 0x0A) {
                    charSamples = CsvNumericUtils.parseCsvLine(appState.rawDataCount, appState.lineIndex - 1, appState.lineBuffer);
                    appState.rawDataCount = appState.lineIndex - 1;
                } else {
                    charSamples = null;
                }
            }
        }
        ReentrantLock lock = appState.deviceSettings.lock;
        // tryLock keeps the receive path from waiting. If the settings lock is busy, this line is
        // still captured as raw data but is left out of the statistics.
        boolean gotLock = lock.tryLock();
        if (gotLock) {
            try {
                if (charSamples != null) {
                    appState.ensureRawDataSlot(charSamples.length);
                    final int numSamples = charSamples.length;
                    // The stats slot is chosen by how many values the line parsed to. onFullMenu
                    // creates the slot for its number of plots, so only lines with that field count
                    // are gathered.
                    FieldStats fieldStats = (FieldStats) appState.deviceSettings.pendingItems.get(numSamples);
                    if (fieldStats != null) {
                        synchronized (fieldStats.lock) {
                            final HashMap<Integer, Number[]> manySamplesData = fieldStats.sums;
                            // find and update max,min
                            int nextMaxIdx = fieldStats.maxCount;
                            // For example, maxCount 45 falls in block 2. A new block starts with
                            // NaN values, so its first sample sets both max and min.
                            final int testIdx = nextMaxIdx / 20; // max,min kept per 20 samples
                            HashMap<Integer, double[]> mapMax = fieldStats.maxValues;
                            double[] value = mapMax.get(testIdx);
                            if (value == null) {
                                // new entry
                                int numValues = fieldStats.numFields;
                                value = new double[numValues];
                                for (int i = 0; i < numValues; i++) {
                                    value[i] = Double.NaN;
                                }
                                mapMax.put(testIdx, value);
                            }
                            HashMap<Integer, double[]> mapMin = fieldStats.minValues;
                            double[] minValue = mapMin.get(testIdx);
                            if (minValue == null) {
                                // new entry
                                int numValues = fieldStats.numFields;
                                minValue = new double[numValues];
                                for (int i = 0; i < numValues; i++) {
                                    minValue[i] = Double.NaN;
                                }
                                mapMin.put(testIdx, minValue);
                            }
                            // Null samples, such as empty CSV fields, leave max and min unchanged.
                            for (int i = 0; i < fieldStats.numFields; i++) {
                                Number sample = charSamples[i];
                                if (sample != null) {
                                    double sampleDouble = sample.doubleValue();
                                    value[i] = PfodAppUtils.maxIgnoreNaN(value[i], sampleDouble);
                                    minValue[i] = PfodAppUtils.minIgnoreNaN(minValue[i], sampleDouble);
                                }
                            }
                            Integer startIdx = fieldStats.minCount; // oldest stored idx
                            // Samples are stored under a running sequence number. The increment
                            // below happens after the per-stats lock is released, but still while
                            // the settings lock is held.
                            manySamplesData.put(nextMaxIdx, charSamples);
                            // Drops the oldest samples while the span from oldest to newest
                            // exceeds bucketSize. Each drop also removes the max/min block before
                            // the one holding the oldest sample. For example, minCount 40 removes
                            // block 1 (samples 20..39). No block is removed while minCount is
                            // below 20.
                            while (nextMaxIdx - startIdx > fieldStats.bucketSize) { // delete oldest
                                manySamplesData.remove(fieldStats.minCount);
                                int priorMaxMinKey = fieldStats.minCount / 20 - 1;
                                if (priorMaxMinKey >= 0) {
                                    fieldStats.maxValues.remove(priorMaxMinKey);
                                    fieldStats.minValues.remove(priorMaxMinKey);
                                }
                                startIdx = fieldStats.minCount = startIdx + 1;
                            }
                        }
                        fieldStats.maxCount++;
                    }
                }
            } finally {
                lock.unlock();
            }
        }
    }

    @Override
    public final void onCode(final int the_pfodState) {
        // The error text is appended under the logger lock so it cannot land in the middle of
        // another log write. Then the message bytes are flushed.
        synchronized (ConnectionData.loggerLock) {
            if (the_pfodState > 0) {
                appState.deviceSettings.appendChars(missingCloseError, missingCloseError.length);
            } else {
                appState.deviceSettings.appendChars(noResponseError, noResponseError.length);
            }
        }
        flushBuffer(the_pfodState);// update display

    }

    /**
     * Reset response. It clears drawings, takes the disconnect path only when busy or waiting for
     * the network, and ends in the hash-failed state.
     */
    @Override
    public final void onReset() {
        flushBuffer(0);
        clearImageCache();
        if (appState.isServiceBusy() || appState.waitingForNetwork) {
            if (!appState.waitingForNetwork) {
                appState.onDisconnect();
            }
            appState.sendNextQueued();
        }
        setConnectionState(ConnectionState.STATE_CONNECTION_HASH_FAILED);
    }

    /**
     * Numeric input. Null prompt and unit become empty. min, the current scaled value, max, scale,
     * offset and the plus-sign flag pass straight into the bundle.
     */
    @Override
    public final void onMeasure(String menuKey, String prompt, int min, int scaled, int max, double scale, boolean hasPlusSign, double offset, String unit, int the_pfodState) {
        if (cancelIfBlocked()) {
            return;
        }
        PfodCommand curCmd = appState.getState();
        if (CommandSource.isDrawingCommand(curCmd.type)) {
            appState.removeAuthRequests();
        }
        markSmsConnected();
        flushBuffer(the_pfodState);
        if (prompt == null) {
            prompt = "";
        }
        if (unit == null) {
            unit = "";
        }
        Bundle bundle = new Bundle();
        MessageType.toBundle(bundle, MessageType.MESSAGE_NUMERIC_INPUT);

        String cmd = curCmd.getCommand();
        bundle.putString("au.com.ralmefen.pfodAppBase.msgCmd", cmd);
        CommandSource.putSource(bundle, curCmd.type);
        bundle.putString("au.com.ralmefen.pfodAppBase.numericInputCmd", menuKey);
        bundle.putString("au.com.ralmefen.pfodAppBase.numericInputPrompt", prompt);
        TextParser.parseText(prompt);
        bundle.putInt("au.com.ralmefen.pfodAppBase.numericInputMax", max);
        bundle.putInt("au.com.ralmefen.pfodAppBase.numericInputCurrent", scaled);
        bundle.putInt("au.com.ralmefen.pfodAppBase.numericInputMin", min);
        bundle.putDouble("au.com.ralmefen.pfodAppBase.numericInputScale", scale);
        bundle.putBoolean("au.com.ralmefen.pfodAppBase.numericAddPlusSign", hasPlusSign);
        bundle.putDouble("au.com.ralmefen.pfodAppBase.numericInputOffset", offset);
        bundle.putString("au.com.ralmefen.pfodAppBase.numericInputUnit", unit);
        // The unit is parsed with a leading "|".
        TextParser.parseText("|".concat(unit));
        dispatchBundle(bundle);

    }

    /**
     * Same as onNewMenu, but it sends a navigation-menu bundle.
     */
    @Override
    public final void onNavigationMenu(int new_numIdx, int the_pfodState, MenuItem2 newItem, String new_title) {
        if (cancelIfBlocked()) {
            return;
        }
        PfodCommand curCmd = appState.getState();
        if (CommandSource.isDrawingCommand(curCmd.type)) {
            appState.removeAuthRequests();
        }
        markSmsConnected();
        if (new_title == null) {
            new_title = "";
        }
        int refresh = new_numIdx == Integer.MAX_VALUE ? 0 : new_numIdx;
        flushBuffer(the_pfodState);
        Bundle bundle = new Bundle();
        MessageType.toBundle(bundle, MessageType.MESSAGE_NAVIGATION_MENU);
        bundle.putBoolean("au.com.ralmefen.pfodAppBase.msgAutoRefresh", appState.isAutoRefresh());
        bundle.putString("au.com.ralmefen.pfodAppBase.msgCmd", curCmd.getCommand());
        CommandSource.putSource(bundle, curCmd.type);
        PfodAppUtils.setRefreshMs(refresh, bundle);
        bundle.putString("au.com.ralmefen.pfodAppBase.newMenuTitle", new_title);
        TextParser.parseText(new_title);
        MenuItem2.saveToCache(newItem, bundle);
        dispatchBundle(bundle);
    }

    @Override
    public final void onCloseApp(String message, int the_pfodState) {
        if (cancelIfBlocked()) {
            return;
        }
        markSmsConnected();
        flushBuffer(the_pfodState);
        if (message == null) {
            message = "";
        }
        Bundle bundle = new Bundle();
        MessageType.toBundle(bundle, MessageType.MESSAGE_CLOSE_APP);
        PfodCommand curCmd = appState.getState();
        bundle.putString("au.com.ralmefen.pfodAppBase.msgCmd", curCmd.getCommand());
        CommandSource.putSource(bundle, curCmd.type);
        bundle.putString("au.com.ralmefen.pfodAppBase.close_app_msg", message);
        TextParser.parseText(message);
        // The queue is emptied and closingApp is set before dispatch, so no queued command goes
        // out after the close. dispatchBundle also skips its busy teardown for this bundle type.
        appState.messageQueue.clear();
        appState.closingApp = true;
        dispatchBundle(bundle);
    }

    /**
     * Starts connecting to the device at address (a host for WiFi).
     */
    public abstract void connect(String address);

    @Override
    @SuppressWarnings("unchecked")
    public final void onList(ArrayList<Long> iden, ArrayList<String> txt, int the_pfodState) {
        // AT-style list response. The ids are unboxed into a long array and the texts into a
        // String array, in the order received.
        if (cancelIfBlocked()) {
            return;
        }
        markSmsConnected();
        flushBuffer(the_pfodState);
        long[] idArray = new long[iden.size()];
        for (int i = 0; i < iden.size(); i++) {
            idArray[i] = iden.get(i);
        }
        String[] txtArray = txt.toArray(new String[txt.size()]);

        Bundle bundle = new Bundle();
        MessageType.toBundle(bundle, MessageType.MESSAGE_AT_RESPONSE);
        PfodCommand cmd = appState.getState();
        bundle.putString("au.com.ralmefen.pfodAppBase.msgCmd", cmd.getCommand());
        CommandSource.putSource(bundle, cmd.type);
        bundle.putLongArray("au.com.ralmefen.pfodAppBase.atResponseNumbers", idArray);
        bundle.putStringArray("au.com.ralmefen.pfodAppBase.atResponseText", txtArray);
        dispatchBundle(bundle);
    }

    @Override
    public final void onSingleSelect(String menuKey, ArrayList<String> items, String prompt, ArrayList<Integer> selectedIdxs, int the_pfodState) {
        if (cancelIfBlocked()) {
            return;
        }
        PfodCommand curCmd = appState.getState();
        if (CommandSource.isDrawingCommand(curCmd.type)) {
            appState.removeAuthRequests();
        }
        markSmsConnected();
        flushBuffer(the_pfodState);
        if (prompt == null) {
            prompt = "";
        }
        Bundle bundle = new Bundle();
        MessageType.toBundle(bundle, MessageType.MESSAGE_SINGLESELECT_LIST);
        ArrayList<String> passItems = new ArrayList<>(items.size());
        passItems.addAll(items);
        for (String line : passItems) {
            TextParser.parseText("" + line);
        }
        // Only the first selected index is sent, or 0 when none is given.
        int selected = selectedIdxs.size() != 0 ? selectedIdxs.get(0) : 0;
        bundle.putString("au.com.ralmefen.pfodAppBase.msgCmd", curCmd.getCommand());
        CommandSource.putSource(bundle, curCmd.type);
        bundle.putString("au.com.ralmefen.pfodAppBase.singleselectCmd", menuKey);
        bundle.putString("au.com.ralmefen.pfodAppBase.singleselectPrompt", prompt);
        TextParser.parseText(prompt);
        bundle.putStringArrayList("au.com.ralmefen.pfodAppBase.singleselectItems", passItems);
        bundle.putInt("au.com.ralmefen.pfodAppBase.singleSelected", selected);
        dispatchBundle(bundle);
    }

    public final String getSimpleClassName() {
        // Computed once and reused afterwards.
        if (simpleName == null) {
            simpleName = getClass().getSimpleName();
        }
        return simpleName;
    }

    /**
     * Answers the last command when it got no usable response.
     */
    public final void retryLastCommand() {
        // Answers the current command when its response could not be used. A load command either
        // takes the disconnect path when busy or ends as a failed load through loadImageResponse,
        // which discards its entry. "@" gets an empty AT response, and any other command gets an
        // empty-command bundle, so the screen is never left waiting.
        PfodCommand failedCmd = appState.getState();
        CommandSource tmpCmdType = failedCmd.type;
        markSmsConnected();
        if (CommandSource.isLoadCommand(tmpCmdType)) {
            if (appState.isServiceBusy() || appState.waitingForNetwork) {
                if (!appState.waitingForNetwork) {
                    appState.onDisconnect();
                }
                appState.sendNextQueued();
            } else {
                String loadKey = PfodCommand.parseCommandName(failedCmd.command);
                loadImageResponse(loadKey, failedCmd, true, null);
            }
            return;
        } else if ("@".equals(failedCmd.getCommand())) {
            // failure on an AT command -- return an empty AT response
            Bundle bundle = new Bundle();
            MessageType.toBundle(bundle, MessageType.MESSAGE_AT_RESPONSE);
            PfodCommand curCmd = appState.getState();
            bundle.putString("au.com.ralmefen.pfodAppBase.msgCmd", curCmd.getCommand());
            CommandSource.putSource(bundle, curCmd.type);
            long[] idArray = new long[0];
            bundle.putLongArray("au.com.ralmefen.pfodAppBase.atResponseNumbers", idArray);
            String[] txtArray = new String[0];
            bundle.putStringArray("au.com.ralmefen.pfodAppBase.atResponseText", txtArray);
            dispatchBundle(bundle);
            return;
        } else {
            // return an empty MESSAGE_EMPTY_COMMAND bundle for the last command
            Bundle bundle = new Bundle();
            MessageType.toBundle(bundle, MessageType.MESSAGE_EMPTY_COMMAND);
            bundle.putString("au.com.ralmefen.pfodAppBase.msgCmd", failedCmd.getCommand());
            CommandSource.putSource(bundle, failedCmd.type);
            dispatchBundle(bundle);
            return;
        }
    }

    /**
     * Challenge response. It is tied to the "_" command rather than the current command, so
     * cancelIfBlocked is the only check on the current state.
     */
    @Override
    public final void onTextTyped(String Challenge, int the_pfodState) {
        if (cancelIfBlocked()) {
            return;
        }
        markSmsConnected();
        flushBuffer(the_pfodState);
        Bundle bundle = new Bundle();
        MessageType.toBundle(bundle, MessageType.MESSAGE_CHALLENGE_DATA);
        bundle.putString("au.com.ralmefen.pfodAppBase.msgCmd", "_");
        bundle.putInt("au.com.ralmefen.pfodAppBase.msgCmdType", 1); // CLOSE_CONNECTION command type
        bundle.putString("au.com.ralmefen.pfodAppBase.challengeData", Challenge);
        dispatchBundle(bundle);
    }

    /**
     * Streaming plot setup. Row count is the number of plot indexes, and the max, min, unit and
     * title lists are read by the same row, with nulls sent as empty. Each of those arrays is
     * sized to its own list, so a shorter list leaves trailing nulls in it.
     */
    @Override
    public final void onFullMenu(String menuKey, ArrayList<Integer> plotIndices, int maxDataPoints, ArrayList<String> options, ArrayList<String> max, ArrayList<String> min, ArrayList<String> unit, ArrayList<String> titles, int the_pfodState) {
        if (cancelIfBlocked()) {
            return;
        }
        PfodCommand curCmd = appState.getState();
        if (CommandSource.isDrawingCommand(curCmd.type)) {
            appState.removeAuthRequests();
        }
        markSmsConnected();
        flushBuffer(the_pfodState);
        String newTitle = menuKey;
        if (newTitle == null) {
            newTitle = "";
        }

        int nRows = plotIndices.size();
        int[] plotIndicesArray = new int[nRows];
        String[] maxArray = new String[max.size()];
        String[] minArray = new String[min.size()];
        String[] unitArray = new String[unit.size()];
        String[] titleArray = new String[titles.size()];
        for (int row = 0; row < nRows; row++) {
            plotIndicesArray[row] = plotIndices.get(row);
            String item = max.get(row);
            if (item == null) {
                item = "";
            }
            maxArray[row] = item;
            item = min.get(row);
            if (item == null) {
                item = "";
            }
            minArray[row] = item;
            item = unit.get(row);
            if (item == null) {
                item = "";
            }
            unitArray[row] = item;
            item = titles.get(row);
            if (item == null) {
                item = "";
            }
            titleArray[row] = item;
        }// end for rows
        final String[] optionStrings = options.toArray(new String[options.size()]);
        ArrayList<String> plotOptions = new ArrayList<String>();
        for (int s = -1; s < optionStrings.length; s++) {
            // The "C" option is not passed to the UI. The stats slot at index nRows, which onByte
            // fills from CSV lines with nRows values and PlotActivity reads, is created afresh for
            // each message (s == -1) and for "C". For example, 3 plots grow the list to size 4 and
            // use slot 3.
            if (s < 0 || "C".equals(optionStrings[s].trim())) {
                ConnectionData ds = appState.deviceSettings;
                ReentrantLock lock = ds.lock;
                boolean gotLock = false;
                try {
                    // Waits at most 50 ms for the settings lock. On timeout or interrupt, the
                    // stats slot is not recreated, and the older one, if any, stays in use.
                    gotLock = lock.tryLock(50, TimeUnit.MILLISECONDS);
                } catch (InterruptedException e) {
                }
                if (gotLock) {
                    ArrayList<FieldStats> rawSamples = ds.pendingItems;
                    try {
                        // The list is padded with nulls up to index nRows, so set() never goes out
                        // of range. Lower slots keep whatever they held.
                        if (rawSamples.size() < (nRows + 1)) {
                            // make sure size is big enough
                            for (int i = rawSamples.size(); i <= nRows; i++) {
                                rawSamples.add(null);
                            }
                        }
                        rawSamples.set(nRows, new FieldStats(nRows));
                    } finally {
                        lock.unlock();
                    }
                }
            } else {
                // Every option except "C" is forwarded to the plot screen in its original order.
                plotOptions.add(optionStrings[s]);
            }
        }

        final String[] options2 = plotOptions.toArray(new String[plotOptions.size()]);
        Bundle bundle = new Bundle();
        MessageType.toBundle(bundle, MessageType.MESSAGE_STREAMING_RAW_DATA);
        String cmd = curCmd.getCommand();
        bundle.putString("au.com.ralmefen.pfodAppBase.msgCmd", cmd);
        CommandSource.putSource(bundle, curCmd.type);
        bundle.putIntArray("au.com.ralmefen.pfodAppBase.rawDataPlotIndices", plotIndicesArray);
        bundle.putInt("au.com.ralmefen.pfodAppBase.rawDataMaxDataPoints", maxDataPoints);
        bundle.putStringArray("au.com.ralmefen.pfodAppBase.rawDataPlotMax", maxArray);
        bundle.putStringArray("au.com.ralmefen.pfodAppBase.rawDataPlotMin", minArray);
        bundle.putStringArray("au.com.ralmefen.pfodAppBase.rawDataPlotUnit", unitArray);
        bundle.putStringArray("au.com.ralmefen.pfodAppBase.rawDataPlotTitles", titleArray);
        bundle.putStringArray("au.com.ralmefen.pfodAppBase.rawDataPlotOptions", options2);
        bundle.putString("au.com.ralmefen.pfodAppBase.rawDataTitle", newTitle);
        TextParser.parseText(newTitle);
        dispatchBundle(bundle);
    }

    /**
     * Home response. It carries only the command, its source and the auto-refresh flag.
     */
    @Override
    public final void onIndex(int the_pfodState) {
        if (cancelIfBlocked()) {
            return;
        }
        PfodCommand curCmd = appState.getState();
        if (CommandSource.isDrawingCommand(curCmd.type)) {
            appState.removeAuthRequests();
        }
        markSmsConnected();
        flushBuffer(the_pfodState);
        Bundle bundle = new Bundle();
        MessageType.toBundle(bundle, MessageType.MESSAGE_HOME);
        String cmd = curCmd.getCommand();
        bundle.putString("au.com.ralmefen.pfodAppBase.msgCmd", cmd);
        CommandSource.putSource(bundle, curCmd.type);
        bundle.putBoolean("au.com.ralmefen.pfodAppBase.msgAutoRefresh", appState.isAutoRefresh());
        dispatchBundle(bundle);
    }

}
