/*
 * Turns touches on a drawn image into commands sent to the connected device, and can ask for text
 * before sending. The constructor attaches a touch listener and a GestureDetector. handleTouch
 * sorts each event into one of three cases: a simple touch, a confirmation of an earlier pending
 * touch, or a new touch that replaces the pending one. Every path through handleTouch ends in
 * resetTouch. showInputDialog maps the action type to a CommandSource and builds the command
 * string. It then opens a text dialog when the zone's actions include a TextItem2; otherwise it
 * calls sendTouch, which adjusts the actions for the tapped cell and passes them to
 * StateCallbacks.sendData. applyBitmap has to run first, because it installs the bitmap, the zone
 * actions and the cell scale, and it enables input only when active areas exist.
 */
package app.menu;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import au.com.ralmefen.pfodAppBase.DrawingSupport.V2_ImageView;
import au.com.ralmefen.pfodAppBase.DrawingSupport.V2_ListView;
import au.com.ralmefen.pfodAppBase.V2_NewMenuViewActivity;
import au.com.ralmefen.pfodAppDemo.R;

import app.connection.ActivityView;
import app.connection.MenuHost;
import app.connection.PfodAppUtils;
import app.connection.StateCallbacks;
import app.connection2.ColorDefaults;
import app.connection2.CommandSource;
import app.connection2.DeferredTask;
import app.connection2.DeviceConnection;
import app.connection2.ArrowState;
import app.connection2.PfodCommand;
import app.connection2.TextStyleState;
import app.connection2.TextParser;
import android.view.GestureDetector;
import app.drawing.CommandDwgItem;
import app.drawing.DwgField;
import app.drawing.RectDwgItem;
import app.drawing.TextItem2;
import app.fragment.FragmentUtils;
import app.handlers.TextWatcherListener;
import app.ui.CancelListener;
import app.ui.CellKey;
import app.ui.DialogClickListener;
import app.ui.DrawingLoader;
import app.ui.DrawingSession;
import app.ui.GridCoordinate;
import app.ui.ImageState;
import app.ui.ImageUtils;
import app.ui.InputDialog;
import app.ui.ShowKeyboardListener;
import app.ui.TouchState;
import app.ui.UpdateBatch;

import java.util.ArrayList;

public final class TouchDialogHandler {

    /**
     * Passed to sendData to identify which control produced the command.
     */
    public final int id;
    public final V2_ImageView imageView;
    public final ViewGroup container;
    /**
     * Its name starts every command string, and its title goes into each PfodCommand.
     */
    public final ControlItem item;
    public final ImageRow row;
    public final LinearLayout layout;


    public final StateCallbacks callbacks;

    public final GestureDetector gestures;

    /**
     * Cell of the last successful send; a drag (action 2) that stays on this cell is dropped.
     */
    public CellKey lastCell = null;

    public CellKey currentCell = null;

    // bitmap size divided by drawing size
    public GridCoordinate cellSize = null;
    // bitmap size in pixels
    public CellKey bitmapSize;

    // drawing size
    public CellKey imageSize;

    /**
     * Zone of the last successful send. New touches are compared with it so that a repeated touch
     * is not acted on again. It is cleared on an up event, on a confirmation tap, and on a null
     * touch with nothing pending.
     */
    public RectDwgItem lastItem = null;
    public TouchState touchState = null;

    // touch that is waiting for a following touch or for the up
    public TouchState pendingTouch = null;

    /**
     * Set by applyBitmap only when the drawing has active areas; while false, handleTouch returns
     * false for every event.
     */
    public boolean interactive = false;

    public ImageState imageState = null;

    /**
     * Zone-to-action lookup for the current drawing, taken from the image state in applyBitmap;
     * showInputDialog and sendTouch read from it.
     */
    public UpdateBatch updates = null;

    /**
     * Set once applyBitmap has installed a bitmap.
     */
    public boolean bound = false;

    /**
     * Volatile because they can be written and read on different threads; postUpdate clears
     * pendingUpdate and takes a snapshot of changed.
     */
    public volatile boolean pendingUpdate;
    public boolean touchDown = false;
    public boolean moved = false;
    public volatile boolean changed;

    public TouchDialogHandler(int id, V2_ImageView imageView, ViewGroup container, ControlItem item, ImageRow row, LinearLayout labelValue, StateCallbacks callbacks, MenuHost baseActivity2, int maxImageSize, int pixelsPerCell) {
        GestureHandler gestureHandler = new GestureHandler(this);
        pendingUpdate = false;
        changed = false;
        this.id = id;
        this.container = container;
        this.imageView = imageView;
        this.row = row;
        this.layout = labelValue;
        this.item = item;
        this.callbacks = callbacks;
        this.gestures = new GestureDetector(baseActivity2, gestureHandler);
        // Label, disabled and hidden items get a container that swallows touches, as RowBinder
        // gives inactive rows. All others listen on the image view only.
        if (item.subtype.hasLabel
                || item.bangFlag
                || item.minusFlag) {
            // Touches here go to the container rather than the image view.
            container.setOnTouchListener(new TouchHandler(this, 0));
        } else {
            imageView.setOnTouchListener(new TouchHandler(this, 1));
        }

    }

    /**
     * A logical OR, so once changed is true, a later false argument does not clear it.
     */
    public static void markChanged(TouchDialogHandler touchDialogHandler, boolean b) {
        touchDialogHandler.changed =touchDialogHandler.changed || b;
    }

    /**
     * Reads the item name and the changed flag on the calling thread, then posts a DeferredTask to
     * the main looper. It posts only when the current activity is a V2_NewMenuViewActivity;
     * otherwise nothing is scheduled, although pendingUpdate is still cleared.
     */
    public static void postUpdate(TouchDialogHandler touchDialogHandler) {
        touchDialogHandler.pendingUpdate = false;
        final String menuLabel = touchDialogHandler.item.getName();
        final boolean changed = touchDialogHandler.changed;
        ActivityView currentActivity = DeviceConnection.currentActivity();
        if (currentActivity instanceof V2_NewMenuViewActivity) {
           Handler handler =  new Handler(Looper.getMainLooper());
            handler.post(new DeferredTask(touchDialogHandler, currentActivity, menuLabel, changed));
        }
    }

    public static boolean handleTouch(TouchDialogHandler touchDialogHandler, int i, TouchState v) {
        boolean result = false;
        // Action 4 counts as the up event, the same code that showInputDialog maps to DWG_UP, and
        // the finally block uses it to decide whether to reset.
        boolean isUp = i == 4;
        try {
            if (!touchDialogHandler.interactive) {
                return false;
            }
            // For touches matching filter 512 or 4, any event other than up tells the enclosing
            // list to ignore moves, so the list does not scroll while the finger is on the
            // drawing. Touches matching 512 stop at this point.
            if ((v != null) && (ImageUtils.matchesFilter(512, v)
                    || ImageUtils.matchesFilter(4, v))) {
                if (!isUp) {
                    V2_ListView listView = findListParent(touchDialogHandler.imageView);
                    if (listView != null) {
                        listView.setIgnoreMoves(true);
                    }
                }
                if (ImageUtils.matchesFilter(512, v)) {
                    // already done
                    return false;
                }
            }
            // A null touch with nothing pending has nothing to confirm.
            if (v == null && touchDialogHandler.pendingTouch == null) {
                touchDialogHandler.lastItem = null; // allow click one after another to do same action
                return false;
            }
            // A drag that is still on the cell last sent is dropped, so dragging sends at most one
            // command per cell.
            if ((v != null) && v.userPoint.equals(touchDialogHandler.lastCell) && (i == 2)) {
                return false;
            }
            TouchState pending = touchDialogHandler.pendingTouch;
            // When nothing is pending, v is known to be non-null here, because the
            // null-and-nothing-pending case has already returned.
            if (pending == null) {
                // simple case no pending touch
                touchDialogHandler.currentCell = v.userPoint;
                final CellKey finalCurrentCell = v.userPoint;
                if (ImageUtils.matchesFilter(0, v)) {
                    if (!v.equals(touchDialogHandler.lastItem)) { // to stop dialog opening again
                        result = touchDialogHandler.showInputDialog(finalCurrentCell, 0, v, isUp);
                    }
                } else {
                    result = touchDialogHandler.showInputDialog(finalCurrentCell, i, v, isUp);
                }
                return result;
            }
            if (v == null) {
                // confirmation tap
                if (ImageUtils.matchesFilter(256, pending)) {
                    // A pending touch matching 256 is fired as an up (action 4) at the cell where
                    // it started.
                    result = touchDialogHandler.showInputDialog(touchDialogHandler.currentCell, 4, touchDialogHandler.pendingTouch, isUp);
                }
                // The pending touch and the last zone are cleared whether or not anything fired.
                touchDialogHandler.pendingTouch = null;
                touchDialogHandler.lastItem = null;
                return result;
            }

            final CellKey tapCell = v.userPoint;
            touchDialogHandler.currentCell = tapCell;
            // A touch equal to the pending one is sent with its own action, unless it matches
            // filter 0, in which case nothing is sent.
            if (v.equals(pending))
            {
                if (ImageUtils.matchesFilter(0, v)) {
                    v.equals(touchDialogHandler.lastItem);
                    return false;
                } else {
                    return touchDialogHandler.showInputDialog(tapCell, i, v, isUp);
                }
            } else {
                // try next confirmation
                boolean firedNext = false;
                if (ImageUtils.matchesFilter(256, touchDialogHandler.pendingTouch)) {
                    // fire
                    firedNext = touchDialogHandler.showInputDialog(touchDialogHandler.currentCell, 4, touchDialogHandler.pendingTouch, isUp);
                    // showInputDialog has just stored the old pending touch again, so this line
                    // makes the new touch the pending one.
                    touchDialogHandler.pendingTouch = v;
                }

                // set new pending touch
                if (ImageUtils.matchesFilter(0, v)) {
                    // A filter-0 touch on a zone other than the last one is sent as action 0. If
                    // it is on the last zone, the result is whether the old pending touch fired.
                    if (!v.equals(touchDialogHandler.lastItem))
                    {
                        return touchDialogHandler.showInputDialog(tapCell, 0, v, isUp);
                    } else
                    {
                        return firedNext;
                    }
                } else {
                    return touchDialogHandler.showInputDialog(tapCell, i, v, isUp);
                }

            }
        } finally {

            // Runs on every return path, including the early false returns, but clears state only
            // on an up event or while the handler is not interactive.
            touchDialogHandler.resetTouch(isUp);
        }
    }

    /**
     * Makes the given touch the pending one before any check. Every call therefore leaves the
     * latest touch pending, even when it returns false.
     */
    public final boolean showInputDialog(final CellKey tapCell, int actionType, TouchState touchState, final boolean up) {

        pendingTouch = touchState;

        // Goes ahead when the touch matches the action type, or when the action is an up (4) and
        // the touch matches 256, so a down-up touch fires on release.
        if (!((actionType == 4 && ImageUtils.matchesFilter(256, touchState))
                || ImageUtils.matchesFilter(actionType, touchState))) {
            return false;
        }

            RectDwgItem area = touchState.touched;
            final String hint = area.getCommand().trim();

        // Any action type not listed, for example 0, becomes DWG_TOUCH.
        CommandSource where;
        if (actionType == 8) {
            where = CommandSource.DWG_CLICK;
        } else if (actionType == 16) {
            where = CommandSource.DWG_LONG_PRESS;
        } else if (actionType == 1) {
            where = CommandSource.DWG_DOWN;
        } else if (actionType == 2) {
            where = CommandSource.DWG_DRAG;
        } else if (actionType == 4) {
            where = CommandSource.DWG_UP;
        } else if (actionType == 256) {
            where = CommandSource.DWG_DOWN_UP;
        } else if (actionType == 512) {
            where = CommandSource.EMPTY;
        } else {
            where = CommandSource.DWG_TOUCH;
        }
        // The command starts with the item name, "~" and the trimmed zone command, and ends with
        // the column, row and action type separated by backquotes, for example ending in 3`5`8 for
        // cell (3,5) with action 8.
        final String commandLog = FragmentUtils.buildPair(FragmentUtils.concatThree(item.getName(), "~", hint), "`")
                .append(tapCell.col).append('`').append(tapCell.row).toString() + "`" + actionType;

        ArrayList<CommandDwgItem> confirmedActions = updates.zoneActionsFor(area);

        // a text item among the actions asks the user for input before sending
        TextItem2 update = null;
        for (int dwg_index = 0; dwg_index < confirmedActions.size(); dwg_index++) {
            DwgField dwgField = confirmedActions.get(dwg_index).action;
            if (dwgField instanceof TextItem2) {
                update = (TextItem2) dwgField;
                break;
            }
        }

        // The dialog path returns false at once. It stores the zone, source, cell, command string,
        // up flag and this handler on the InputDialog for use once the user answers.
        if (update != null) {
            UpdateBatch batch = updates;
            InputDialog dialog = new InputDialog();
            CancelListener cancelListener = new CancelListener(0, dialog);
            ShowKeyboardListener showListener = new ShowKeyboardListener(dialog);
            dialog.acceptListener = new DialogClickListener(dialog, 0);
            dialog.discardListener = new DialogClickListener(dialog, 1);
            dialog.area = area;
            dialog.item = where;
            dialog.cell = tapCell;
            dialog.commandLog = commandLog;
            dialog.replace = up;
            dialog.handler = this;
            String prompt = update.fieldName;
            // The value is an index into the batch's updates. Only a positive index is looked up,
            // so 0 or a negative value gives empty starting text.
            int dwgIdx = update.getValue();
            DwgField origUpdate = null;
            if (dwgIdx > 0) {
                origUpdate = (DwgField) batch.dwgUpdates.get(dwgIdx);
            }
            String origValue = origUpdate != null ? origUpdate.getTextParam() : "";
            Context context = DeviceConnection.currentActivity().getContext();
            dialog.dialog = new Dialog(context);
            dialog.dialog.setOnCancelListener(cancelListener);
            dialog.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.dialog.setContentView(R.layout.v2_text_input_dialog);
            dialog.dialog.setCanceledOnTouchOutside(true);
            dialog.dialog.setOnShowListener(showListener);
            TextView promptView = (TextView) dialog.dialog.findViewById(R.id.dwg_edit_prompt);
            ArrowState parsedPrompt = TextParser.parseText(prompt);
            int backgroundColor = parsedPrompt.getColor();
            // A prompt without a colour gets background 0, and after the alpha bits are added
            // below this becomes opaque black (0xff000000).
            if (!parsedPrompt.hasColor) {
                backgroundColor = 0;
            }
            // Adding 0xff000000 forces full opacity whatever alpha the parsed colour had.
            promptView.setBackgroundColor(backgroundColor | 0xff000000);
            promptView.setTextColor(0xff000000 | ColorDefaults.primaryColor.rgb.intValue());
            promptView.setText(TextStyleState.applyColorToSpans(parsedPrompt.getText(), backgroundColor));
            dialog.textInput = (EditText) dialog.dialog.findViewById(R.id.dwg_edit_text);
            dialog.textInput.setBackgroundResource(R.drawable.dialogedit_boarder_layout);
            View editView = dialog.textInput;
            DisplayMetrics metrics = PfodAppUtils.displayMetrics;
            // The edit box is at least as wide as the screen in pixels, or 100 pixels when display
            // metrics are not yet known.
            editView.setMinimumWidth(metrics == null ? 100 : metrics.widthPixels);
            dialog.textInput.addTextChangedListener(new TextWatcherListener(2, dialog));
            dialog.focusedInput = dialog.textInput;
            String origText = TextStyleState.applyColorToSpans(TextParser.parseText(origValue).getText(), 0).toString();
            // a backslash followed by u and four digits gets its backslash written as an entity
            for (int index = origText.indexOf("\\u"); index >= 0; index = origText.indexOf("\\u", index + 1)) {
                int lastDigit = index + 5;
                if (lastDigit >= origText.length()) {
                    break;
                }
                if (Character.isDigit(origText.charAt(index + 2)) && Character.isDigit(origText.charAt(index + 3))
                        && Character.isDigit(origText.charAt(index + 4)) && Character.isDigit(origText.charAt(lastDigit))) {
                    origText = FragmentUtils.startBuilder(FragmentUtils.concatStrings(origText.substring(0, index), "&#92;"))
                            .append(origText.substring(index + 1)).toString();
                }
            }
            dialog.textInput.setText(origText);
            ((ImageButton) dialog.dialog.findViewById(R.id.AcceptButton)).setOnClickListener(dialog.acceptListener);
            ((Button) dialog.dialog.findViewById(R.id.DiscardButton)).setOnClickListener(dialog.discardListener);
            dialog.dialog.show();
            return false;
        }

        // When there is no text action, the command is sent immediately.
        return sendTouch(area, where, tapCell, commandLog, up);
    }

    public final boolean sendTouch(RectDwgItem area,
                              CommandSource source,
                              CellKey tapCell,
    String commandLong,
    boolean up) {

        // Same list handling as in handleTouch, so moves stay blocked while a send happens during
        // a gesture.
        if (!up) {
            V2_ListView listView = findListParent(imageView);
            if (listView != null) {
                listView.setIgnoreMoves(true);
            }
        }

        ArrayList<CommandDwgItem> confirmedActions = updates.zoneActionsFor(area);
        for (int dwg_index = 0; dwg_index < confirmedActions.size(); dwg_index++) {
            DwgField dwgField = confirmedActions.get(dwg_index).action;
            // Each position, size and integer value is passed with its variable flag and the
            // tapped column and row, so an action can take its value from where the touch landed.
            // The action fields are overwritten in place.
            if (dwgField != null) {
                // adjust values based on click position
                dwgField.vRow = DwgField.pickAxisValue(dwgField.vRow, dwgField.rowVar, tapCell.col, tapCell.row);
                dwgField.vCol = DwgField.pickAxisValue(dwgField.vCol, dwgField.colVar, tapCell.col, tapCell.row);
                dwgField.vHeight = DwgField.pickAxisValue(dwgField.vHeight, dwgField.heightVar, tapCell.col, tapCell.row);
                dwgField.vWidth = DwgField.pickAxisValue(dwgField.vWidth, dwgField.widthVar, tapCell.col, tapCell.row);
                dwgField.intValue = (int) DwgField.pickAxisValue(dwgField.intValue, dwgField.textVar, tapCell.col, tapCell.row);
            }
        }

        // Only a successful send records the zone and cell that handleTouch later uses to skip
        // repeats.
        boolean b = callbacks.sendData(id, new PfodCommand(commandLong, source, false, item.getTitle()), row, confirmedActions);

        if (b) {
            lastItem = area;
            lastCell = tapCell;
        }
        return b;
    }

    /**
     * Climbs the parent chain to the nearest ListView, and returns null when the image is not
     * inside a list.
     */
    public static V2_ListView findListParent(V2_ImageView img) {
        V2_ListView list = null;
        ViewParent parent = img.getParent();
        while (parent != null) {
            if (parent instanceof ListView) {
                list = (V2_ListView) parent;
                break;
            } else {
                parent = parent.getParent();
            }
        }
        return list;
    }

    /**
     * On an up event, or while not interactive, clears the touch state and lets the list handle
     * moves again, undoing setIgnoreMoves(true) from the down event.
     */
    public final void resetTouch(boolean up) {
        if (up || !interactive) {
            touchDown = false;
            lastItem = null;
            pendingTouch = null;
            V2_ListView viewViaTag = findListParent(imageView);
            if (viewViaTag != null) {
                viewViaTag.setIgnoreMoves(false);
            }
        }
    }

    /**
     * Acts only when the loader's state is 1 and it holds a bitmap; otherwise the current image
     * and fields are left unchanged.
     */
    public final void applyBitmap(DrawingLoader h) {
        if (h.imageState.state != 1) {
            return;
        }
        final Bitmap bitmap = h.imageState.bitmap;
        if (bitmap == null) {
            return;
        }

        // The bitmap and every field derived from it are replaced while holding the image view's
        // lock.
        synchronized (imageView.getLock()) {

            BitmapDrawable bd = (BitmapDrawable) imageView.getDrawable();
            if (bd != null) {
                final Bitmap bitmap1 = bd.getBitmap();
                if (bitmap1 != null) {
                    bitmap1.isRecycled();
                }
            }

            imageView.setImageBitmap(bitmap);

            bitmapSize = new CellKey(bitmap.getWidth(), bitmap.getHeight());
            imageState = h.imageState;
            final DrawingSession imageInfo = imageState.imageInfo;
            // When session info exists, the actions are read while holding its monitor.
            if (imageInfo == null) {
                updates = imageState.items;
            } else {
                synchronized (imageInfo) {
                    updates = imageState.items;
                }
            }

            final DrawingSession info = imageState.imageInfo;
            // Without session info, the scale stays at 1 pixel per unit. Otherwise it is pixels
            // per drawing unit; for example, a 400-pixel-wide bitmap over 100 columns gives 4.0.
            cellSize = new GridCoordinate(1.0f, 1.0f);
            if (info != null) {
                int maxX = info.cols;
                int maxY = info.rows;
                imageSize = new CellKey(maxX, maxY);
                cellSize = new GridCoordinate(((float) bitmap.getWidth()) / maxX, ((float) bitmap.getHeight()) / maxY);
            }
            boolean hasTouches = false; // no items
            // Active areas are counted only when session info exists, so a drawing without it
            // never becomes interactive.
            if (info != null) {
                synchronized (info) {
                    int size = imageState.items.activeAreas.size();
                    if (size > 0) {
                        hasTouches = true;
                    }
                }
            }
            // Touch input is enabled only when at least one active area exists.
            interactive = hasTouches;
            bound = true;
        }
    }
}
