/*
 * Shows a device menu as a prompt above a list and rebuilds it from PfodMessage objects, sending
 * row actions as commands over the DeviceConnection. handleIntent stores new menus in the loader
 * held in text, and showMenu turns currentMsg into Inflater rows and a MenuAdapter2 while holding
 * DeviceConnection.stateLock and then the static menuLock. Image rows are refreshed by image-load
 * messages: loadImage queues requests, and scheduleImageRefresh keeps periodic DelayedMenuOpener
 * timers in refreshOpeners on a single-thread scheduler. Row callbacks check hasSmsText first;
 * when it is set they park the row and command and show smsDialog instead of sending. The
 * scheduler is created in onCreate, replaced by clearMenu(true) and startRefreshTimers, and shut
 * down by stopRefreshTimers.
 */
package au.com.ralmefen.pfodAppBase;

import app.fragment.FragmentUtils;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableStringBuilder;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.j_2;
import androidx.emoji2.text.s_2;

import au.com.ralmefen.pfodAppBase.DrawingSupport.V2_ListView;
import au.com.ralmefen.pfodAppDemo.R;

import listeners.GlobalLayoutListener;

import app.connection.RefreshTask;
import app.connection.MenuAdapter2;
import app.connection.MenuHost;
import app.connection.DialogClickListener2;
import app.connection.ListRefreshTask;
import app.connection.MenuRefreshTask;
import app.connection.PfodAppUtils;
import app.connection.StateCallbacks;

import app.handlers.Inflater;

import app.connection2.CommandSource;
import app.connection2.PfodCommand;
import app.connection2.ConnectionData;
import app.connection2.MarkupSpanBuilder;
import app.connection2.DelayedCommand;
import app.connection2.DeviceConnection;
import app.connection2.SpannedText;
import app.connection2.ColorDefaults;
import app.connection2.TextFormatter;
import app.connection2.DelayedMenuOpener;
import app.connection2.Colour;

import app.ui.CommandType;
import app.ui.CancelListener;
import app.ui.DrawingSession;

import app.menu.TouchDialogHandler;
import app.menu.RowCallbacks;
import app.menu.PfodMessage;
import app.menu.ControlItem;
import app.menu.MenuRowBase;
import app.menu.ApiVersion;
import app.menu.ImageRow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import app.drawing.MessageType;
import app.drawing.LoadCommand;
import app.drawing.DwgField;

/**
 * Displays a menu as a list with a prompt above it and handles menu updates,
 * image loads, slider commands and the send SMS confirmation.
 */
public class V2_NewMenuViewActivity extends MenuHost implements StateCallbacks {

    /**
     * Shared by all instances and filled from the default display each time resumeIfReady runs.
     */
    public static final DisplayMetrics metrics = new DisplayMetrics();
    /**
     * Static, so shared by every instance. showMenu holds it for the whole rebuild, handleIntent
     * takes it with a blocking lock around each image load, and sendData only tries it, so a touch
     * never waits for a rebuild.
     */
    public static final ReentrantLock menuLock = new ReentrantLock();

    public TextView promptView; // prompt
    public RelativeLayout rootLayout; // top level widget that contains the prompt and the listview
    public ListView menuListView; // The ListView widget holding the menu items
    /**
     * Rows of the current menu. It is set to null by clearMenu and created again on demand in
     * showMenu, so every reader copies it and checks it for null under stateLock.
     */
    public Inflater menuList;
    /**
     * Built in onResume, so onAck and sendWithSmsCheck depend on onResume having run before they
     * show it.
     */
    public AlertDialog smsDialog;
    public MenuAdapter2 menuAdapter;
    /**
     * Replaced by a new executor in clearMenu(true) and startRefreshTimers, because
     * stopRefreshTimers shuts the old one down.
     */
    public ScheduledThreadPoolExecutor scheduler; // for refresh timers
    /**
     * Last background applied by a full build, and null until the first one. When a later build
     * brings a different colour, showMenu calls menuList.clear() and stores the new colour.
     */
    public Integer backgroundColor = null; // the current background color
    /**
     * Keyed by dwg command. Every read and write is synchronized on the map itself.
     */
    public final HashMap refreshOpeners = new HashMap<>(); // for refresh timers, holds DelayedMenuOpener
    /**
     * Starts as a placeholder "Menu not found!" message. resumeIfReady and handleIntent replace it
     * with text.menuState, which can be null.
     */
    public volatile PfodMessage currentMsg = new PfodMessage(null, "Menu not found!", 0, "", null, "");
    public String deviceName = "";
    /**
     * Set from the connection by checkSmsText. While true, onAck, onRetry, onTimeout and
     * sendWithSmsCheck send nothing.
     */
    public boolean hasSmsText = false;
    /**
     * pendingRowId, pendingCommand and resend record what was being sent when smsDialog was shown.
     * onAck stores resend false with an EMPTY command; sendWithSmsCheck stores resend true with
     * the real command.
     */
    public long pendingRowId = 0L;
    public PfodCommand pendingCommand = PfodCommand.EMPTY;
    public boolean resend = false;
    // Dialog/AlertBox listeners
    public final CancelListener cancelListener = new CancelListener(3, this);
    public final DialogClickListener2 dialogListener = new DialogClickListener2(this, 2);

    /**
     * Reloads the existing rows without a full rebuild. If there is no Inflater it returns before
     * touching the adapter or the list. The adapter notification, invalidation and enableContent
     * run after stateLock is released.
     */
    public static void refreshMenu(V2_NewMenuViewActivity activity) {
        if (activity.getConnectionState() == null) {
            activity.quit2();
        } else {
            synchronized (DeviceConnection.stateLock) {
                Inflater inflater = activity.menuList;
                if (inflater == null) {
                    return;
                }
                inflater.reloadRows();
            }
            activity.menuAdapter.notifyDataSetChanged();
            activity.listView.invalidate();
            activity.enableContent();
        }
    }

    /**
     * Rebuilds the whole screen: layout, prompt view, a fresh adapter, the menu from
     * text.menuState, the menu update request and the refresh timers. It returns false when the
     * superclass is not ready, or when the connection is gone (after calling quit2). Synchronized,
     * so two resumes of the same activity cannot interleave.
     */
    @Override
    public final synchronized boolean resumeIfReady() {
        // The metrics are read before anything else, so they are filled even when
        // super.resumeIfReady fails.
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        if (!super.resumeIfReady()) {
            return false;
        }
        DeviceConnection ds = getConnectionState();

        if (ds == null) {
            quit2();
            return false;
        }
        // Kept so the SMS dialog can name the device.
        deviceName = ds.getDeviceName();
        setContentLayout(R.layout.v2_menu_list, false);
        promptView = (TextView) findViewById(R.id.menu_prompt);
        rootLayout = (RelativeLayout) findViewById(R.id.relative);

        rootLayout = (RelativeLayout) findViewById(R.id.relative);
        ViewTreeObserver obs = rootLayout.getViewTreeObserver();
        // A new layout listener is added on every successful resume.
        obs.addOnGlobalLayoutListener(new GlobalLayoutListener(5, this));

        // The menu to show is whatever handleIntent last stored in the loader. It can be null,
        // and showMenu then returns at once.
        currentMsg = (PfodMessage) text.menuState;
        menuListView = this.listView;
        // Only a V2_ListView reports when a touch finishes. showMenu reads its touched flag to
        // decide whether to delay a list refresh.
        if (menuListView instanceof V2_ListView) {
            ((V2_ListView) menuListView).setTouchFinishedListener(this);
        }
        menuListView.setScrollbarFadingEnabled(false);
        // With the adapter set to null and the menu cleared, showMenu below creates a new Inflater
        // and a new MenuAdapter2. clearMenu(true) also empties refreshOpeners and replaces the
        // executor.
        menuAdapter = null; // force a new adapter
        clearMenu(true); // clear all previous menus
        boolean forceMenuLoad = false;
        boolean forReinflate = false;
        boolean setBlockingRefresh = false;
        // All flags false gives a full build: the early return needs forReinflate, and the full
        // branch needs setBlockingRefresh false and no partial slider in progress. clearOnRefresh
        // true means a change of menu name clears the rows but keeps the timers.
        showMenu(currentMsg, forceMenuLoad, forReinflate, setBlockingRefresh, true);
        scheduleMenuUpdate(); // after built menu
        // Unpaused only after the menu is built and its update request is scheduled.
        ds.paused = false;

        // refreshOpeners was just emptied by clearMenu(true), so this call mostly swaps in a fresh
        // executor. Entries come back as image loads call scheduleImageRefresh.
        startRefreshTimers(); // schedule all timed menus
        if ((currentMsg != null) && (currentMsg.getStyle() != null)) {
            getClassName();
            String responseAppName = PfodCommand.parseCommandName(currentMsg.getStyle().command);
            ApiVersion apiVersion = ApiVersion.V2;
            DeviceConnection ds2 = getConnectionState();
            if (ds2 == null) {
                quit2();
            } else if (!hasDeferredImages(ds2) && !ds2.isBusy()) {
                ds2.refreshIfAllowed(responseAppName, apiVersion);
            }
        }
        return true;
    }

    /**
     * Each error line is inserted at position 0, so the final order is scaling errors, then the
     * background error, then the version error, then the prompt. Example: version buffer "x" and
     * background buffer "y" give "Dwg Scaling Errors: …\n", then "Menu Background Format Error:
     * 'y'\n", then "Ignoring Invalid Menu Version: \n'x'\n", then the prompt. Empty buffers add
     * nothing.
     */
    public static SpannableStringBuilder buildPrompt(PfodMessage msg, SpannedText spannedPrompt, Integer bgColor) {
        String versionMessage = "";
        String bgMsgError = "";
        String scalingError = "";
        SpannableStringBuilder prompt = MarkupSpanBuilder.tintSpans(spannedPrompt.getText(), bgColor);
        StringBuilder versionStr = msg.buffer;
        if (versionStr.toString().length() > 0) {
            versionMessage = "Ignoring Invalid Menu Version: \n'" + versionStr.toString() + "'\n";
        }
        if (versionMessage.length() > 0) {
            prompt.insert(0, versionMessage);
        }

        StringBuilder bgErrorSb = msg.output;
        // Trimmed, so a buffer holding only whitespace adds no error line. The version buffer is
        // tested without trimming.
        String bgErrStr = bgErrorSb.toString().trim();
        if ( bgErrStr.length() > 0) {
            bgMsgError = "Menu Background Format Error: '" + bgErrStr + "'\n";
        }
        if (bgMsgError.length() > 0) {
            prompt.insert(0, bgMsgError);
        }

        // Walks the item chain through next. Each scaled item with non-empty helper text is
        // passed, with quote marks, to FragmentUtils to extend scalingError. The result is trimmed
        // and labelled only when something was collected.
        ControlItem item = msg.parent;
        while (item != null) {
            if (item.kind.isScaled) {
                if (item.helper.text.length() > 0) {
                    // scaling error
                    scalingError = FragmentUtils.appendTwoStrings(FragmentUtils.buildPair(scalingError, "'"), item.helper.text, "' ");
                }
            }
            item = item.next;
        }
        if (scalingError.length() > 0) {
            scalingError = "Dwg Scaling Errors: " + scalingError.trim() + "\n";
        }

        if (scalingError.length() > 0) {
            prompt.insert(0, scalingError);
        }
        return prompt;
    }

    // enables all child views
    @Override
    public final void enableChildren(ViewGroup root) {
        // Recurses into every child ViewGroup except the toolbar. The toolbar itself is enabled,
        // but its children are left as they are.
        for (int i = 0; i < root.getChildCount(); i++) {
            View childAt = root.getChildAt(i);
            if(childAt == toolbar) {
                childAt.setEnabled(true);
            }
            else {
                childAt.setEnabled(true);
                if (childAt instanceof ViewGroup) {
                    enableChildren((ViewGroup) childAt);
                }
            }
        }
    }

    /**
     * Rebuilds the view of the menu from the given message.
     * @param msg - the new menu as a PfodMessage
     * @param forceMenuLoad - together with forReinflate, skips the build
     * @param forReinflate - passed on to the image loading
     * @param setBlockingRefresh - true to only update the prompt and background of the current menu
     * @param clearOnRefresh - false to clear the refresh timers when the menu is cleared
     */
    public final void showMenu(PfodMessage msg, boolean forceMenuLoad,
                                                boolean forReinflate,
                                                boolean setBlockingRefresh, boolean clearOnRefresh) {
        DeviceConnection ds = getConnectionState();
        if (ds == null) {
            quit2();
            return;
        }
        if (msg == null) {
            return;
        }
        // Lock order is stateLock first, then menuLock, the same order handleIntent uses around
        // image loads. Any new code that needs both locks must follow it.
        synchronized (DeviceConnection.stateLock) {
            menuLock.lock();
            try {
                // Runs before any early return, so the menu path is tracked even when nothing is
                // rebuilt.
                ds.trackMenuPath(msg.getStyle());

                // menu name changed
                if (menuList != null && !PfodCommand.parseCommandName(msg.getStyle().command).equals(menuList.menuName)) {
                    clearMenu(!clearOnRefresh);
                }
                final PfodMessage curMsg = msg;
                Integer bgColor = null;

                // An open message also forces a new adapter, not just new rows.
                if ((curMsg.open)) {
                    menuAdapter = null;
                    clearMenu(!clearOnRefresh);
                }
                // Refreshed on every show, so later row actions see the connection's current SMS
                // state.
                hasSmsText = checkSmsText();

                // Images are checked before the early return below, so changed dwgs are requested
                // even when the rebuild is skipped.
                updateImages(ds, forReinflate);

                // Skips the rebuild only when forReinflate is set and the connection is paused or
                // forceMenuLoad is set. The finally block still unlocks menuLock and clears
                // ds.menuLocked.
                if (((ds.paused) || forceMenuLoad) && forReinflate) {
                    return;
                }

                // The full rebuild runs unless a partial slider is in progress or a blocking
                // refresh was asked for. The else branch only updates the prompt, the colours and
                // the menu contents.
                if (!ds.isPartialSlider() && !setBlockingRefresh) {
                    Inflater inflater = menuList;
                    if (inflater == null) {
                        menuList = new Inflater(curMsg);
                        menuAdapter = null;
                    } else {
                        inflater.updateMenu(curMsg);
                    }
                    menuList.buildRows();
                    promptView.setMaxHeight(Integer.MAX_VALUE);
                    promptView.setMinHeight(0);
                    // keep the current scroll position
                    ListView list = this.listView;
                    // Saves the scroll position as the first visible row plus its top offset. If
                    // that row is partly above the top (negative top) and a second child exists,
                    // the second one is used. Example: position 4 at -30 with the next child at 50
                    // is restored as position 5 at 50.
                    int firstVisiblePosition = list.getFirstVisiblePosition();
                    View childAt = list.getChildAt(0);
                    int top;
                    if (childAt == null) {
                        top = 0;
                    } else {
                        top = childAt.getTop();
                    }
                    if (top < 0 && list.getChildAt(1) != null) {
                        firstVisiblePosition++;
                        top = list.getChildAt(1).getTop();
                    }
                    // The background comes from the message's currentTag. If there is none, or its
                    // rgb is null, the highlight default is used.
                    SpannedText spannedPrompt = TextFormatter.parseText(curMsg.getDisplayText());
                    Colour background = curMsg.currentTag;
                    if (background != null) {
                        bgColor = background.rgb; // can be null
                    }
                    if (bgColor == null) {
                        bgColor = ColorDefaults.highlightColor.rgb;
                    }
                    Integer currentColor = backgroundColor;
                    if (currentColor != null) {
                        if (!bgColor.equals(currentColor)) {
                            menuList.clear();
                            backgroundColor = bgColor;
                        }
                    } else {
                        backgroundColor = bgColor;
                    }
                    // Forces full opacity: 0x336699 becomes 0xFF336699. menuList keeps the colour
                    // without this forced alpha.
                    int a = bgColor | 0xFF000000;
                    promptView.setBackgroundColor(a); // the box with the prompt in it
                    rootLayout.setBackgroundColor(a); // when the box scrolls, when the list view is empty
                    menuList.background = bgColor; // the actual ListView color
                    ds.stopRingtone();
                    // Reset here, so only the alerts of this message and of the items the adapter
                    // takes (handleItem) are counted and passed on at setAlertCount.
                    updateCount = 0;
                    promptView.setMaxHeight(Integer.MAX_VALUE);
                    // The text colour is worked out from the background by j_2.j0, and its alpha
                    // is forced opaque the same way.
                    promptView.setTextColor(0xFF000000 | j_2.j0(bgColor));

                    SpannableStringBuilder prompt = buildPrompt(curMsg, spannedPrompt, bgColor);
                    boolean emptyPrompt = false;
                    // The blank test looks at the parsed prompt only, not at the error lines added
                    // by buildPrompt. A blank prompt, or a set minusFlag, collapses the prompt
                    // area to height 0 and leaves the old text in place.
                    if(spannedPrompt.getText().toString().trim().length() == 0){
                        emptyPrompt = true; // no prompt to display
                    } else {
                        emptyPrompt = curMsg.minusFlag;
                    }
                    if (emptyPrompt) {
                        promptView.setMaxHeight(0); // remove the prompt area
                    } else {
                        promptView.setText(prompt);
                    }

                    // An atFlag message adds one alert to the count passed to setAlertCount.
                    if (curMsg.atFlag) {
                        updateCount++;
                    }
                    if (curMsg.plusFlag) {
                        // include flashing animation
                        Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.flash);
                        promptView.startAnimation(anim);
                    } else {
                        promptView.clearAnimation();
                    }
                    // An existing adapter is refilled with buildItems instead of being replaced,
                    // so the ListView keeps the same adapter object.
                    MenuAdapter2 adapter = menuAdapter;
                    if (adapter == null) {
                        MenuAdapter2 newAdapter = menuAdapter = new MenuAdapter2(this, menuList);
                        this.listView.setAdapter(newAdapter);
                    } else {
                        adapter.buildItems(menuList);
                    }
                    V2_ListView v2ListView = (V2_ListView) this.listView;
                    if (v2ListView != null) {
                        // While the user is touching the list, the refresh is only flagged as
                        // pending. Otherwise the adapter is notified and the row views are redrawn
                        // at once.
                        if (v2ListView.touched) {
                            v2ListView.refreshPending = true;
                        } else {
                            v2ListView.refreshPending = false;
                            ListAdapter listAdapter = v2ListView.getAdapter();
                            if (listAdapter instanceof BaseAdapter) {
                                ((BaseAdapter) listAdapter).notifyDataSetChanged();
                            }
                            v2ListView.invalidateViews();
                        }
                    }
                    // Restores the position saved before the rebuild.
                    this.listView.setSelectionFromTop(firstVisiblePosition, top);
                    // The alert count is passed on, then reset to 0 so the next build starts
                    // counting from zero.
                    ds.setAlertCount(updateCount);
                    updateCount = 0;
                } else {
                    if (menuList == null) {
                        menuList = new Inflater(curMsg);
                        menuAdapter = null;
                    }
                    // Fixes the prompt at its current height, so new text during a slider drag or
                    // blocking refresh does not resize the list. minusFlag, atFlag and plusFlag
                    // are not applied in this branch.
                    promptView.setMaxHeight(promptView.getHeight()); // to stop the prompt from growing
                    promptView.setMinHeight(promptView.getHeight());
                    SpannedText spannedPrompt = TextFormatter.parseText(curMsg.getDisplayText());
                    Colour background = curMsg.currentTag;
                    if (background != null) {
                        bgColor = background.rgb; // can be null
                    }
                    if (bgColor == null) {
                        bgColor = ColorDefaults.highlightColor.rgb;
                    }
                    int a = bgColor | 0xFF000000;
                    promptView.setBackgroundColor(a); // the box with the prompt in it
                    rootLayout.setBackgroundColor(a); // when the box scrolls, when the list view is empty
                    menuList.background = bgColor; // the actual ListView color
                    // Only the menu contents are replaced. The adapter and the scroll position are
                    // left alone.
                    menuList.replaceMenu(curMsg);
                    promptView.setTextColor(0xFF000000 | j_2.j0(bgColor));
                    SpannableStringBuilder prompt = buildPrompt(curMsg, spannedPrompt, bgColor);
                    promptView.setText(prompt);

                }
            } finally {
                // Runs on every exit path, including the early return, so menuLock is never left
                // held and ds.menuLocked is always cleared.
                menuLock.unlock();
                ds.menuLocked = false;
            }
        }
    }


    // updates the dwg cache and loads the changed images of the current menu
    public final void updateImages(DeviceConnection ds, boolean forReinflate) {
        // Does nothing when there is no current message.
        if (currentMsg == null) {
            return;
        }

        // For each dwg item with a non-blank title and a non-null name, the name is mapped to the
        // title in dwgCache. A hidden item (minusFlag) never loads. A changed dwg item loads the
        // image named by its title. changed is reset on every item, so one change triggers at most
        // one loadImage call.
        ControlItem currentItem = currentMsg.parent;
        while (currentItem != null) {
            if (currentItem.kind.isDwg) {
                String dwgName = currentItem.getTitle();
                if (dwgName != null && dwgName.trim().length() != 0) {
                    String cmd = currentItem.getName();
                    if (cmd == null) {
                        ConnectionData data = ConnectionData.instance;
                    } else {
                        ConnectionData.dwgCache.put(cmd, dwgName);
                    }
                }
            }

            if (currentItem.minusFlag) {
                currentItem.changed = false; // reset
                currentItem = currentItem.next;
                continue;
            } else if (currentItem.kind.isDwg && currentItem.changed) {
                String imageName = currentItem.getTitle();
                loadImage(ds, imageName, forReinflate);
            }
            currentItem.changed = false; // reset
            currentItem = currentItem.next;
        }
    }

    /**
     * Drops the rows under stateLock. With clearTimers it also cancels every timer, shuts down the
     * executor, empties refreshOpeners and creates a new executor. stopRefreshTimers synchronizes
     * on refreshOpeners again, which Java monitors allow because they are reentrant.
     */
    public final void clearMenu(boolean clearTimers) {
        if (getConnectionState() == null) {
            quit2();
            return;
        }
        synchronized (DeviceConnection.stateLock) {
            Inflater inflater = menuList;
            if (inflater != null) {
                inflater.clear();
            }
            menuList = null;
            if (clearTimers) {
                synchronized (refreshOpeners) {
                    stopRefreshTimers();
                    refreshOpeners.clear();
                    scheduler = new ScheduledThreadPoolExecutor(1);
                }
            }
        }
    }

    public final void checkRequestsDone(boolean forReinflate) {
        DeviceConnection ds = getConnectionState();
        if (ds == null) {
            quit2();
            return;
        }
        // Images are checked first. Refreshing resumes only when there is no current request and
        // all requests are done.
        updateImages(ds, forReinflate);
        if (ds.hasCurrentRequest()) {
            return;
        }
        if (!ds.allRequestsDone()) {
            return; // unfinished requests
        }
        resumeMenuRefresh();
    }

    public final void scheduleMenuUpdate() {
        DeviceConnection ds = getConnectionState();
        if (ds == null) {
            return;
        }
        if (currentMsg == null) {
            return;
        }
        // setup menu request to get any menu updates
        Integer refreshInterval = currentMsg.index;
        if ((refreshInterval == null) || (refreshInterval.intValue() == 0)) {
            ds.cancelConnectTimeout();
        } else {
            String responseAppName = PfodCommand.parseCommandName(currentMsg.getStyle().command);
            Integer interval = currentMsg.index;
            // Null was already ruled out above, so timeout always equals refreshInterval here.
            int timeout = (interval == null) ? 0 : interval.intValue();
            DelayedCommand checkForMenuUpdateTask = new DelayedCommand(responseAppName, timeout, ds, this.getClassName());
            ds.scheduleTask(checkForMenuUpdateTask);
        }
    }

    /**
     * Calls quit2 and returns false when there is no connection.
     */
    public final boolean checkSmsText() {
        DeviceConnection ds = getConnectionState();
        if (ds == null) {
            quit2();
            return false;
        }
        return ds.hasSmsText();
    }

    /**
     * Returns true at the first dwg row that is not hidden and already has its image loaded. It
     * returns false when there is no such row or no Inflater. Rows whose item kind is a dwg are
     * assumed to be ImageRow instances.
     */
    public final boolean hasDeferredImages(DeviceConnection ds) {
        synchronized (DeviceConnection.stateLock) {
            Inflater inflater = menuList;
            if (inflater != null) {
                for (RowCallbacks row : (ArrayList<RowCallbacks>) inflater.rows) {
                    if (((MenuRowBase) row).item.kind.isDwg) {
                        ImageRow ir = (ImageRow) row;
                        if (menuList.getRow(ir.index).minusFlag || !ir.isImageLoaded()) {
                            continue; // ignore this one
                        }
                        return true;
                    }
                }
                return false;
            }
        }
        return false;
    }

    /**
     * @param bundle
     * @param bActive
     * @return true if bundle handled
     */
    @Override
    public final boolean handleIntent(Bundle bundle, boolean bActive) {
        // Image-load messages are handled first and always return true. For any other message,
        // only new menus, menu updates, empty commands and slider sources are accepted. New menus
        // and updates first copy the connection's sent request into the loader, then each type is
        // handled in turn.
        String msgCmd = PfodAppUtils.getMsgCmd(bundle);
        MessageType messageType = MessageType.fromBundle(bundle);
        CommandSource commandSource = CommandSource.fromBundle(bundle);
        // Both refresh sources count as a refresh. This changes how loaded images, the checks and
        // the forReinflate flag passed on are treated.
        boolean isRefresh = ((commandSource == CommandSource.REFRESH) ||
                (commandSource == CommandSource.LOAD_IMAGE_INITIAL_REFRESH));

        DeviceConnection ds = getConnectionState();
        if (ds == null) {
            quit2();
            return true;
        }

        if ((messageType == MessageType.MESSAGE_V2_IMAGE_LOAD) || (messageType == MessageType.MESSAGE_V2_IMAGE_PARTIAL_LOAD)) {
            // A refresh that arrives while paused does no image work. It only checks the requests
            // and resumes refreshing.
            if (ds.paused && isRefresh) {
                checkRequestsDone(isRefresh);
                resumeMenuRefresh();
                return true;
            }
            boolean isPartialLoad = (messageType == MessageType.MESSAGE_V2_IMAGE_PARTIAL_LOAD);

            synchronized (DeviceConnection.stateLock) {
                msgCmd =  PfodAppUtils.getMsgCmd(bundle);
                Inflater inflater = menuList;
                if (inflater != null) {
                    boolean needsListRefresh = false;
                    boolean deferredRefresh = false;

                    for (RowCallbacks row : (ArrayList<RowCallbacks>) inflater.rows) {
                        if (((MenuRowBase) row).item.kind.isDwg) {
                            ImageRow ir = (ImageRow) row;
                            ControlItem menuItem = menuList.getRow(ir.index);
                            // Hidden rows are never loaded. During a refresh, rows that already
                            // have an image are skipped, and deferredRefresh then holds back the
                            // list refresh.
                            if (menuItem.minusFlag) {
                                continue; // ignore this one
                            }
                            if (ir.isImageLoaded() && isRefresh) {
                                deferredRefresh = true;
                                continue;
                            }

                            // Inside this block the title differs from msgCmd, so the test reduces
                            // to skipping the row unless the onLoad list cached under its title
                            // exists and contains msgCmd. Example: title "A", msgCmd "B",
                            // actionCache A→[B], so the row is kept.
                            if (!msgCmd.equals(menuItem.getTitle())) {
                                // could still be one of this dwg's onLoad commands
                                String currentDwgMenuCmd = menuItem.getTitle();
                                List onLoadList = (List) ConnectionData.actionCache.get(currentDwgMenuCmd);
                                if (onLoadList == null
                                        || (!currentDwgMenuCmd.equals(msgCmd) || onLoadList.size() <= 0) && !onLoadList.contains(msgCmd)) {
                                    continue;
                                }
                            }

                            // skip if still waiting for this dwg
                            if (ds.containsCommand(menuItem.getTitle()) && commandSource == CommandSource.LOAD_IMAGE_INITIAL_REFRESH
                                    || commandSource == CommandSource.LOAD_IMAGE_INITIAL_REFRESH && ds.containsCommand(menuItem.getName())) {
                                continue;
                            }
                            // A full load, not a partial one, also starts or restarts the periodic
                            // refresh timer for msgCmd.
                            if (!isPartialLoad) {
                                scheduleImageRefresh(msgCmd);
                            }
                            boolean imageLoaded;
                            // A blocking lock, unlike sendData. The load waits for any rebuild
                            // or hotspot update to finish.
                            menuLock.lock();
                            try {
                                imageLoaded = ir.retrieveImage(isPartialLoad, isRefresh);
                            } finally {
                                menuLock.unlock();
                            }
                            // A RefreshTask is posted to the main looper for the row either way,
                            // with a different mode argument. A failed load also asks for one
                            // refresh of the whole list.
                            if (!imageLoaded) {
                                new Handler(Looper.getMainLooper()).post(new RefreshTask(this, ir, 2));
                                needsListRefresh = true;
                                continue;
                            }
                            new Handler(Looper.getMainLooper()).post(new RefreshTask(this, ir, 3));
                        }
                    }

                    // Only one ListRefreshTask is posted per message, however many rows failed,
                    // and none is posted if a loaded row was skipped during a refresh.
                    if (needsListRefresh && !deferredRefresh) {
                        new Handler(Looper.getMainLooper()).post(new ListRefreshTask(this, 1));
                    }
                    checkRequestsDone(isRefresh);
                    resumeMenuRefresh();
                    return true;
                }
                // With no Inflater there are no rows to load, so only the requests are checked.
                checkRequestsDone(isRefresh);
            }
            return true;
        }

        // Stored before the type test, so even a message this method rejects leaves its bundle in
        // text.bundle.
        text.bundle = bundle;
        if ((messageType != MessageType.MESSAGE_V2_NEW_MENU) && (messageType != MessageType.MESSAGE_EMPTY_COMMAND)
                && (messageType != MessageType.MESSAGE_V2_MENU_UPDATE)
                && (commandSource != CommandSource.PARTIAL_SLIDER)
                && (commandSource != CommandSource.LAST_SLIDER_CMD)) {
            return false;
        }
        if ((messageType == MessageType.MESSAGE_V2_NEW_MENU) || (messageType == MessageType.MESSAGE_V2_MENU_UPDATE)) {
            PfodMessage msg;
            // Under pendingLock the pending request is promoted, and its sent request (or a
            // placeholder if there is none) is the menu to show. The loader keeps msg.copy() of
            // it.
            synchronized (ds.pendingLock) {
                ds.promotePendingRequest();

                if (ds.sentRequest == null) {
                    msg = new PfodMessage(null, "Menu not found!", 0, "", null, "");
                } else {
                    msg = ds.sentRequest;
                }
            }
            s_2 loader = text;
            if (msg == null) {
                loader.menuState = null;
            } else {
                loader.menuState = msg.copy();
            }
        }

        // Empty-command and slider messages do not change the loader; they reuse the menu already
        // stored there.
        currentMsg = (PfodMessage) text.menuState;
        if (currentMsg == null) {
            return false; // no menu to build with
        }

        scheduleMenuUpdate();

        boolean stillWaitingForReply = !ds.allRequestsDone();
        if (messageType == MessageType.MESSAGE_V2_NEW_MENU) {
            // A new menu that arrives as a refresh while replies are still outstanding only
            // updates the state. It is not rebuilt.
            if (stillWaitingForReply && (commandSource == CommandSource.REFRESH)) {
                refreshState(ds.hasPendingAck(), ds.persistentFlag);
                checkRequestsDone(isRefresh);
                return true;
            }
            // A new menu caused by a partial slider is not rebuilt either. The slider keeps its
            // view until its last command.
            if (commandSource == CommandSource.PARTIAL_SLIDER) {
                refreshState(ds.hasPendingAck(), ds.persistentFlag);
                checkRequestsDone(isRefresh);
                return true;
            }
            refreshState(ds.hasPendingAck(), ds.persistentFlag);
            scheduleMenuUpdate();
            // The rebuild for a full new menu is posted to the main looper as a MenuRefreshTask,
            // after the update request is scheduled again.
            new Handler(Looper.getMainLooper()).post(new MenuRefreshTask(this, ds, commandSource, 0));
            enableContent();
            checkRequestsDone(isRefresh);
            return true;
        }
        if (messageType == MessageType.MESSAGE_V2_MENU_UPDATE) {
            // An update caused by the back button is reported as not handled.
            if (commandSource == CommandSource.BACK_PRESSED) {
                return false;  // got message but did not handle it
            }
            refreshState(ds.hasPendingAck(), ds.persistentFlag);
            new Handler(Looper.getMainLooper()).post(new MenuRefreshTask(this, ds, commandSource, 1));
            enableContent();
            checkRequestsDone(isRefresh);
            return true;
        }
        // An empty command rebuilds nothing. It only refreshes the state and the update request.
        if (messageType == MessageType.MESSAGE_EMPTY_COMMAND) {
            refreshState(ds.hasPendingAck(), ds.persistentFlag);
            scheduleMenuUpdate();
            enableContent();
            checkRequestsDone(isRefresh);
            return true;
        }
        if ((commandSource != CommandSource.PARTIAL_SLIDER) && (commandSource != CommandSource.LAST_SLIDER_CMD)) {
            return false;
        }
        refreshState(ds.hasPendingAck(), ds.persistentFlag);
        checkRequestsDone(isRefresh);
        return true;
    }

    /**
     * Sends the command of the selected row, or asks first if the menu has SMS text.
     */
    @Override
    public final boolean onAck(long id) {
        DeviceConnection ds = getConnectionState();
        if (ds == null) {
            quit2();
            return false;
        }
        if (hasSmsText) {
            pendingRowId = id;
            resend = false;
            pendingCommand = PfodCommand.EMPTY;
            smsDialog.setMessage(getResources().getString(R.string.send_sms_message_to) + deviceName);
            smsDialog.show();

            return false;
        }
        hasSmsText = checkSmsText();
        synchronized (DeviceConnection.stateLock) {
            ds.paused = true;
            Inflater inflater = menuList;
            if (inflater != null) {
                ControlItem item = inflater.getRow((int)id);
                if (item == null) {
                    return false;
                }
                sendCommand(item.getName(), CommandSource.NORMAL);
                return true;
            }
        }

        return false;
    }

    @Override
    public final boolean onRetry(int value, long id) {
        DeviceConnection ds = getConnectionState();
        if (ds == null) {
            quit2();
            return false;
        }
        if (hasSmsText) {
            return false;
        }

        synchronized (DeviceConnection.stateLock) {
            Inflater inflater = menuList;
            if (inflater != null) {
                ControlItem item = inflater.getRow((int)id);
                if (item == null) {
                    return false;
                }
                ds.sendPartialSlider(item.getName() + "`" + value);
                return true;
            }
        }
        return false;
    }

    @Override
    public final boolean onTimeout(int value, long id) {
        DeviceConnection ds = getConnectionState();
        if (ds == null) {
            quit2();
            return false;
        }
        synchronized (DeviceConnection.stateLock) {
            Inflater inflater = menuList;
            if (inflater != null) {
                ControlItem item = inflater.getRow((int)id);
                if (item == null) {
                    return false;
                }
                String cmd = item.getName() + "`" + value;
                PfodCommand pfodCommand = new PfodCommand(cmd, CommandSource.LAST_SLIDER_CMD, false);
                return sendWithSmsCheck(id, pfodCommand);
            }
        }
        return false;
    }


    /**
     * Sends the touch command and updates the touched image.
     */
    @Override
    public final boolean sendData(long rowId, PfodCommand command, ImageRow row, ArrayList polyIds) {
        boolean processContinue = false;
        // A DWG_DOWN_UP command is not sent, but the image is still updated. sendWithSmsCheck
        // would return false for it and block that update.
        if (command.type.equals(CommandSource.DWG_DOWN_UP)) {
            processContinue = true;
        } else {
            processContinue = sendWithSmsCheck(rowId, command);
        }
        // When the SMS dialog is shown, sendWithSmsCheck returns false, so the touched image is
        // not updated until the user answers.
        if (processContinue && !polyIds.isEmpty()) {
            ReentrantLock imageLock = menuLock;
            // If a rebuild or an image load holds menuLock, the image update is skipped rather
            // than waited for. A thread that already holds the lock gets it again, because the
            // lock is reentrant.
            if (!imageLock.tryLock()) {
                // NOT safe to update image now
                return processContinue;
            }
            boolean updated;
            try {
                updated = row.loadImage(polyIds);
            } finally {
                menuLock.unlock();
            }

            if (updated) {
                // The image view is found through the row view's tag. Nothing is redrawn if either
                // the row view or the image view is missing.
                TouchDialogHandler tdh = (row.rowView == null) ? null : (TouchDialogHandler) row.rowView.getTag();
                View iv = (tdh == null) ? null : tdh.imageView;
                if (iv != null) {
                    iv.invalidate();
                }
            }
        }
        return processContinue;
    }

    @Override
    public final void onStopped() {
        DeviceConnection ds = getConnectionState();
        if (ds == null) {
            quit2();
            return;
        }
        synchronized (DeviceConnection.stateLock) {
            ds.paused = true;
        }
    }

    @Override
    public final void onStarted() {
    }


    @Override
    public final void onPaused() {
        DeviceConnection ds = getConnectionState();
        if (ds == null) {
            quit2();
            return;
        }
        // Pausing only cancels the keepalive. The menu and the timers are left in place until
        // onStop.
        ds.cancelKeepalive();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The remove-on-cancel policy takes cancelled timer tasks out of the queue at once instead
        // of leaving them until their delay ends.
        scheduler = new ScheduledThreadPoolExecutor(1); // q's up requests
        scheduler.setRemoveOnCancelPolicy(true);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // The dialog is built again on every resume, with both buttons sharing dialogListener and
        // a cancel going to cancelListener.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.send_sms_message))
                .setCancelable(true)
                .setPositiveButton("Yes", dialogListener)
                .setNegativeButton("No", dialogListener)
                .setOnCancelListener(cancelListener);
        smsDialog = builder.create();
    }

    @Override
    public final void onStop() {
        // Drops the rows but keeps the refreshOpeners entries. stopRefreshTimers then cancels
        // their tasks and shuts down the executor.
        clearMenu(false);
        stopRefreshTimers();
        super.onStop();
    }

    public final boolean sendWithSmsCheck(long curId, PfodCommand pfodCommand) {
        DeviceConnection ds = getConnectionState();
        if (ds == null) {
            quit2();
            return false;
        }
        // A DWG_DOWN_UP command is never sent and returns false.
        if (pfodCommand.type == CommandSource.DWG_DOWN_UP) {
            return false;
        }
        // Stores the row and command with resend set to true, then shows the dialog and returns
        // false instead of sending.
        if (hasSmsText) {
            // ask before sending
            pendingRowId = curId;
            pendingCommand = pfodCommand;
            resend = true;
            smsDialog.setMessage(getResources().getString(R.string.send_sms_message_to) + deviceName);
            smsDialog.show();

            return false;
        }
        // The SMS flag is read again for the next action before this command is sent.
        hasSmsText = checkSmsText();
        synchronized (DeviceConnection.stateLock) {
            // Pauses menu refreshes before sending, as in onAck.
            ds.paused = true;
            return sendMessage(pfodCommand);
        }
    }

    /**
     * Requests the image unless one of its onLoad commands is already cached,
     * then loads the images it refers to.
     * @param imgCmd
     * @param forReinflate
     */
    public final void loadImage(DeviceConnection ds, String imgCmd, boolean forReinflate) {
        // Null or blank commands are ignored.
        if (imgCmd == null) {
            return;
        }
        if (imgCmd.trim().length() == 0) {
            return;
        }
        // check for cached onLoad list
        List onLoadList = (List) ConnectionData.actionCache.get(imgCmd);
        if (onLoadList == null) {
            onLoadList = new ArrayList<>(1);
        } else {
            if (!onLoadList.contains(imgCmd)) {
                onLoadList.add(imgCmd);
            }
        }

        for (Object dwgFieldName : onLoadList) {
            if (ConnectionData.getMenuData((String) dwgFieldName) != null) {
                return;
            }
        }

        if (!ConnectionData.needsMenuLoad(imgCmd)) {
            return;
        }
        // Queues the command with a "`0" suffix: "d1" becomes "d1`0". forReinflate chooses the
        // initial-refresh source instead of the plain initial-load source.
        ds.queueCommand(imgCmd.concat("`0"), forReinflate ? CommandSource.LOAD_IMAGE_INITIAL_REFRESH : CommandSource.LOAD_IMAGE_INITIAL);
        refreshState(ds.hasPendingAck(), ds.persistentFlag);

        DrawingSession di = ConnectionData.getImage(imgCmd);
        if (di == null) {
            return;
        }

        // If the drawing has no non-indexed updates, loadDwgs is called. The list is then walked,
        // and loadImage is called again, with forReinflate true, for each LOADED field whose
        // command the connection does not already hold.
        ArrayList displayList = di.nonIdxDwgUpdates;
        if (displayList.size() == 0) {
            ConnectionData.loadDwgs(di);
        }
        for (int i = 0; i < displayList.size(); i++) {
            DwgField df = (DwgField) displayList.get(i);
            if (df.getItemType() == CommandType.LOADED) {
                String loadCommand = ((LoadCommand) df).command;
                if (!ds.containsCommand(loadCommand)) {
                    loadImage(ds, loadCommand, true);
                }
            }
        }
    }

    /**
     * Schedule an image refresh after an image is loaded
     * @param id - the dwg cmd to get refreshed
     */
    public final void scheduleImageRefresh(String id) {
        // Any existing timer for id is cancelled first. A return after that leaves the old entry
        // in the map with no scheduled task.
        if (getConnectionState() == null) {
            return;
        }
        if (id == null || id.trim().length() == 0) {
            return;
        }
        if (menuList == null) {
            return;
        }
        synchronized(refreshOpeners) {
            if (refreshOpeners.containsKey(id)) {
                DelayedMenuOpener opener = (DelayedMenuOpener)refreshOpeners.get(id);
                Future<?> scheduledTask = opener.scheduledTask;
                if (scheduledTask != null) {
                    scheduledTask.cancel(false);
                    opener.scheduledTask = null;
                }
            }
            DrawingSession imageData = ConnectionData.getImage(id);
            // A new timer needs a drawing with a non-blank version and a positive stamp.
            if (imageData == null) { return; }
            String ver = imageData.imageVersion.trim();
            if (ver.length() == 0) {
                return;
            }
            // The stamp is the delay in milliseconds, with a floor of 100: a stamp of 40 runs
            // every 100 ms, and 2500 runs every 2500 ms.
            long msDelay = imageData.stamp;
            if (msDelay <= 0) {
                return;
            }

            if (msDelay > 0) {
                msDelay = java.lang.Math.abs(msDelay);
                if (msDelay < 100) {
                    msDelay = 100;
                }
                DelayedMenuOpener opener = new DelayedMenuOpener(id, this, this.getClassName(), msDelay);
                // Runs at a fixed rate on the single-thread scheduler, starting one delay from
                // now. It depends on the scheduler still being running.
                opener.scheduledTask = scheduler.scheduleAtFixedRate(opener, msDelay, msDelay, TimeUnit.MILLISECONDS);

                if (refreshOpeners.containsKey(id)) {
                    DelayedMenuOpener opener2 = (DelayedMenuOpener) refreshOpeners.get(id);
                    Future<?> scheduledTask = opener2.scheduledTask;
                    if (scheduledTask != null) {
                        scheduledTask.cancel(false);
                        opener2.scheduledTask = null;
                    }
                }

                // Replaces any earlier entry for id, so there is at most one timer per dwg
                // command.
                refreshOpeners.put(id, opener);

            }
        }

    }

    // restarts the menu update unless a connect timer is running
    public final void resumeMenuRefresh() {
        DeviceConnection ds = getConnectionState();
        if (ds == null) {
            return;
        }
        // Unpaused even when the update below is skipped.
        ds.paused = false;

        boolean runningAConnectTimeout = false;
        // connectTimeoutFuture is read under stateLock. While a connect timeout is running, no
        // menu update is scheduled.
        synchronized (DeviceConnection.stateLock) {
            if (ds.connectTimeoutFuture != null) {
                runningAConnectTimeout = true;
            }
        }
        if (runningAConnectTimeout) {
            return;
        }
        scheduleMenuUpdate();
    }

    // reschedules all refresh timers on a new executor
    public final void startRefreshTimers() {
        // The old executor is shut down and a new one is created, even when there is no current
        // message.
        stopRefreshTimers();
            scheduler = new ScheduledThreadPoolExecutor(1); // q's up requests
            scheduler.setRemoveOnCancelPolicy(true);
        if (currentMsg == null) {
            return;
        }
        synchronized(refreshOpeners) {
            Set<HashMap.Entry<String, DelayedMenuOpener> > set = refreshOpeners.entrySet();
            Iterator<HashMap.Entry<String, DelayedMenuOpener>> i = set.iterator();

            while (i.hasNext()) {
                HashMap.Entry me = (HashMap.Entry) i.next();
                DelayedMenuOpener dmo = (DelayedMenuOpener) me.getValue();
                long delayMillis = dmo.delayMillis;
                // Each stored opener is scheduled again on the new executor at its own delay.
                // Openers with a delay of zero or less stay idle.
                if (delayMillis > 0) {
                    dmo.scheduledTask = scheduler.scheduleAtFixedRate(dmo, delayMillis, delayMillis, TimeUnit.MILLISECONDS);
                }
            }
        }
    }

    // cancels all refresh timers and shuts down the executor
    public final void stopRefreshTimers() {
        // cancel(false) lets a task that is already running finish. Every task reference is
        // cleared so later code sees the timer as stopped.
        synchronized(refreshOpeners) {
            Set<HashMap.Entry<String, DelayedMenuOpener>> set = refreshOpeners.entrySet();
            Iterator<HashMap.Entry<String, DelayedMenuOpener>> i = set.iterator();

            while (i.hasNext()) {
                HashMap.Entry me = (HashMap.Entry) i.next();
                DelayedMenuOpener dmo = (DelayedMenuOpener) me.getValue();
                Future<?> scheduledTask = dmo.scheduledTask;
                if (scheduledTask != null) {
                    scheduledTask.cancel(false);
                    dmo.scheduledTask = null;
                }
            }
        }
        // After shutdown this executor takes no new tasks, so startRefreshTimers or
        // clearMenu(true) must create a new one before scheduling again.
        ScheduledThreadPoolExecutor executor = scheduler;
        if (executor != null) {
            executor.shutdown();
        }
    }
}
