/*
 * Shows a navigation menu sent by the device and turns row events into commands sent back to it.
 * resumeIfReady lays out the screen and builds or reuses a MenuState2 kept in text.menuState.
 * showMenuFromBundle then turns that state's menuBundle into a MenuState for the list adapter
 * while keeping the scroll position. handleIntent filters incoming bundles by message type and
 * command source and replaces or merges the menu state. After each handled menu message it either
 * cancels the connect timeout or schedules a DelayedCommand refresh. onRetry, onTimeout and onAck
 * index menuItems.texts and menuItems.cmds by row id, so showMenuFromBundle must have built
 * menuItems first; onTimeout and onAck also need the smsDialog made in onResume.
 */
package au.com.ralmefen.pfodAppBase;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import au.com.ralmefen.pfodAppDemo.R;

import app.connection.MenuHost;
import app.connection.DialogClickListener2;
import app.connection.MenuListAdapter;
import app.connection.NavigationRunnable;
import app.connection.PfodAppUtils;
import app.connection.StateCallbacks;
import app.connection.ItemClickListener;

import app.connection2.ArrowState;
import app.connection2.ColorDefaults;
import app.connection2.CommandSource;
import app.connection2.DelayedCommand;
import app.connection2.DeviceConnection;
import app.connection2.ConnectionData;
import app.connection2.PfodCommand;
import app.connection2.TextStyleState;
import app.connection2.TextParser;

import app.ui.CancelListener;

import app.menu.ImageRow;
import app.menu.MenuState;
import app.menu.MenuState2;

import app.drawing.MessageType;

import listeners.GlobalLayoutListener;

import java.util.ArrayList;

public class NavigationMenuViewActivity extends MenuHost implements StateCallbacks {
    public TextView promptView;           // subtitle
    public ScrollView promptScroll;
    public MenuState menuItems;  // holds last menu received
    public MenuState2 menuState;   // holds msgCmd and menuBundle received

    public MenuListAdapter menuAdapter;

    public String disabledMessage = "";
    public volatile int pendingSelection = 0;
    /**
     * Height of the first row plus two thirds of the second, recomputed after each full menu
     * rebuild.
     */
    public volatile int peekHeight = 0;
    public volatile int pendingScroll = 0;
    /**
     * Taken from displayMetrics the first time a menu is built while this is still 0, then kept.
     */
    public volatile int screenHeight = 0;
    /**
     * Static, so every instance shares it; onCreate fills it from the default display.
     */
    public static final DisplayMetrics displayMetrics = new DisplayMetrics();

    /**
     * Device name from the connection, appended to the SMS dialog message.
     */
    public String smsRecipient = "";
    public AlertDialog smsDialog;
    /**
     * Mirrors connection.hasSmsText(). While true, onTimeout and onAck show smsDialog instead of
     * sending.
     */
    public boolean busy = false;
    /**
     * pendingRowId, pendingPosition and pendingFromPress hold the row event that was held back for
     * the SMS dialog. pendingFromPress is true when onTimeout stored it and false when onAck did;
     * onAck leaves pendingPosition unchanged.
     */
    public long pendingRowId=0;
    public int pendingPosition = 0;
    public boolean pendingFromPress = false;
    public RelativeLayout rootLayout;

    public final CancelListener cancelListener = new CancelListener(1, this);

    public final DialogClickListener2 dialogClickListener = new DialogClickListener2(this, 0);


    /**
     * Returns false when the base class is not ready or there is no connection, and true once the
     * menu has been shown.
     */
    @Override
    public final synchronized boolean resumeIfReady() {
        if (!super.resumeIfReady()) return false;

        DeviceConnection connection = getConnectionState();
        if (connection == null) {
            quit2();
            return false;
        }
        // Read here so the SMS dialog can name the connected device.
        smsRecipient = connection.getDeviceName();
        setContentLayout(R.layout.newmenu_list, false);

        promptScroll = (ScrollView) findViewById(R.id.menu_prompt_scroll);
        promptView = (TextView) findViewById(R.id.menu_prompt);
        rootLayout = (RelativeLayout) findViewById(R.id.relative);
        // react to global layout changes of the root layout
        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new GlobalLayoutListener(4, this));
        // First setup only: build the state from the incoming bundle and store its menuBundle back
        // in text.bundle. Later setups reuse the state kept in text.menuState.
        if ((MenuState2) text.menuState == null) {
            // The state is built from text.bundle, so handleIntent must have stored a bundle
            // before the first setup.
            MenuState2 newState = new MenuState2((Bundle) text.bundle);
            text.menuState = newState;
            text.bundle = newState.menuBundle;
        }
        menuState = (MenuState2) text.menuState;

        listView.setScrollbarFadingEnabled(false);

        disabledMessage = getString(R.string.newmenu_activity_menu_disabled);
        showMenuFromBundle(menuState.menuBundle, false, false);
        // A refresh interval of 0 means no refresh, so the connect timeout is cancelled. Otherwise
        // menuState.msgCmd is queued to be sent again after the interval getRefreshMs returns.
        if (PfodAppUtils.getRefreshMs(menuState.menuBundle) == 0) {
            connection.cancelConnectTimeout();
        } else {
            // refresh instead
            connection.scheduleTask(new DelayedCommand(menuState.msgCmd, PfodAppUtils.getRefreshMs(menuState.menuBundle), connection, getClassName()));
        }
        // paused was set by onStopped, onTimeout or onAck; it is cleared only once the menu has
        // been rebuilt.
        connection.paused = false; // once view created we know user can see the menu again
        return true;
    }

    /**
     * Returns true when this activity consumed the bundle and false so another Activity can try
     * it. text.bundle is replaced by every bundle before the filter, including ones this screen
     * then rejects.
     */
    @Override
    public final boolean handleIntent(Bundle bundle, boolean showMissingMsgCmd) {
        MessageType messageType = MessageType.fromBundle(bundle);
        DeviceConnection connection = getConnectionState();
        if (connection == null) {
            quit2();
            return true;
        }

        text.bundle = bundle;
        CommandSource commandSource = CommandSource.fromBundle(bundle);
        // Passes navigation-menu, empty-command and update-menu messages, plus any message whose
        // source is PARTIAL_SLIDER or LAST_SLIDER_CMD.
        if ((messageType != MessageType.MESSAGE_NAVIGATION_MENU)&&(messageType != MessageType.MESSAGE_EMPTY_COMMAND)&&(messageType != MessageType.MESSAGE_UPDATE_MENU)&&(commandSource != CommandSource.PARTIAL_SLIDER) &&(commandSource != CommandSource.LAST_SLIDER_CMD)) {
            // see if another Activity should handle it
            return false;
        }

        // The connection counts as connecting while requests are still outstanding; only then is a
        // REFRESH-sourced menu ignored.
        boolean connectInProgress = ! connection.allRequestsDone();
        if (messageType == MessageType.MESSAGE_NAVIGATION_MENU) {
            if (connectInProgress && (commandSource == CommandSource.REFRESH)) {
                // ignore because refresh received
                refreshState(connection.hasPendingAck(), connection.persistentFlag);
                return true;
            }

            if (commandSource == CommandSource.PARTIAL_SLIDER) {
                // ignore because updated received from slider
                refreshState(connection.hasPendingAck(), connection.persistentFlag);
                return true;
            }

            // check msgCmd is the same as msgCmd used to create this menu
            String msgCmd = bundle.getString("au.com.ralmefen.pfodAppBase.msgCmd");
            // A bundle without msgCmd is compared against the connection's default title, which is
            // read under the settings lock.
            if (msgCmd == null) {
                ConnectionData settings = connection.deviceSettings;
                synchronized (settings) {
                    msgCmd = settings.defaultTitle;
                }
            }
            if (!menuState.msgCmd.equals(msgCmd)) {
                // not the menu in this activity
                return false;
            }

            // Navigation Menu received
            menuState = new MenuState2(bundle);
            // Storing the new state in text.menuState makes the next resumeIfReady reuse it
            // instead of building one from text.bundle.
            text.menuState = menuState;
            text.bundle = menuState.menuBundle;

            refreshState(connection.hasPendingAck(), connection.persistentFlag);
            if (PfodAppUtils.getRefreshMs(menuState.menuBundle) == 0) {
                connection.cancelConnectTimeout();
            } else {
                // refresh instead
                connection.scheduleTask(new DelayedCommand(menuState.msgCmd, PfodAppUtils.getRefreshMs(menuState.menuBundle), connection, getClassName()));
            }
            // The redraw is posted to the main looper, so it runs after this method returns rather
            // than inside it.
            Handler handler = new Handler(Looper.getMainLooper());

            handler.post(new NavigationRunnable(this, showMissingMsgCmd));
            enableContent();
            return true;
        } else if (messageType == MessageType.MESSAGE_UPDATE_MENU) {

            // A back-press update is left for another handler; a slider update merges only the
            // title; any other update merges the full bundle into the current menuState.
            if (commandSource == CommandSource.BACK_PRESSED) {
                return false;
            } else if (commandSource == CommandSource.PARTIAL_SLIDER) {
                menuState.mergeTitle(bundle);
            } else {
                menuState.mergeUpdate(bundle);
            }
            boolean hasTitle = commandSource == CommandSource.PARTIAL_SLIDER;
            refreshState(connection.hasPendingAck(), connection.persistentFlag);
            if (PfodAppUtils.getRefreshMs(menuState.menuBundle) == 0) {
                connection.cancelConnectTimeout();
            } else {
                // refresh instead
                connection.scheduleTask(new DelayedCommand(menuState.msgCmd, PfodAppUtils.getRefreshMs(menuState.menuBundle), connection, getClassName()));
            }
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new ItemClickListener(this, showMissingMsgCmd, hasTitle, 0));
            enableContent();
            return true;
        } else if (messageType == MessageType.MESSAGE_EMPTY_COMMAND) {
            boolean hasTitle = commandSource == CommandSource.PARTIAL_SLIDER;
            if (!hasTitle) {
                // empty from Last Slider value
                hasTitle = commandSource == CommandSource.LAST_SLIDER_CMD;
            }
            // An empty command changes no menu data; only the state refresh, the refresh
            // scheduling and enableContent run.
            refreshState(connection.hasPendingAck(), connection.persistentFlag);
            if (PfodAppUtils.getRefreshMs(menuState.menuBundle) == 0) {
                connection.cancelConnectTimeout();
            } else {
                // refresh instead
                connection.scheduleTask(new DelayedCommand(menuState.msgCmd, PfodAppUtils.getRefreshMs(menuState.menuBundle), connection, getClassName()));
            }
            enableContent();
            return true;

        } else {
            // Only other message types whose source is PARTIAL_SLIDER or LAST_SLIDER_CMD get this
            // far, because the filter above returned false for the rest; they refresh state and
            // are consumed.
            boolean hasTitle = commandSource == CommandSource.PARTIAL_SLIDER; // include last slider value
            if (!hasTitle) {
                // empty from Last Slider value
                hasTitle = commandSource == CommandSource.LAST_SLIDER_CMD;
            }
            if (hasTitle) {
                refreshState(connection.hasPendingAck(), connection.persistentFlag);
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Sends the row's command with the position appended after a backtick as a partial slider
     * value: cmds[2] = "A" at position 5 sends "A`5". Nothing is sent while busy. The row id is
     * used directly as the index into texts and cmds, and a row with blank text posts
     * disabledMessage instead.
     */
    @Override
    public final boolean onRetry(int pos, long id) {
        DeviceConnection connection = getConnectionState();
        if (connection == null) {
            quit2();
            return false;
        }
        if (busy) return false;
        synchronized (DeviceConnection.stateLock) {

            if (menuItems.texts[(int) id].trim().length() != 0) { // do nothing for a spacer row
                connection.sendPartialSlider(menuItems.cmds[(int) id] + "`" + pos);
                return true;
            } else {
                // disabled row
                connection.postStatusMessage(disabledMessage);
            }
        }
        return false;
    }

    /**
     * Marks the connection paused under stateLock; resumeIfReady clears the flag when the menu is
     * shown again.
     */
    @Override
    public final void onStopped() {
        DeviceConnection connection = getConnectionState();
        if (connection == null) {
            quit2();
            return;
        }
        synchronized (DeviceConnection.stateLock) {
            connection.paused = true;
        }
    }

    /**
     * Sends the same backtick-joined command as onRetry, but through sendCommand with
     * LAST_SLIDER_CMD as the source, and pauses the connection first. While busy it stores the row
     * and position, shows smsDialog and returns false.
     */
    @Override
    public final boolean onTimeout(int pos, long id) {
        DeviceConnection connection = getConnectionState();
        if (connection == null) {
            quit2();
            return false;
        }
        // ask before sending while busy
        if (busy) {
            pendingRowId = id;
            pendingPosition = pos;
            pendingFromPress = true;
            smsDialog.setMessage(getResources().getString(R.string.send_sms_message_to) + smsRecipient);
            smsDialog.show();
            return false;
        }

        // busy is re-read before sending, so the next row event sees the connection's current SMS
        // state.
        DeviceConnection connection1 = getConnectionState();
        if (connection1 == null) {
            quit2();
            busy = false;
        } else {
            busy = connection1.hasSmsText();
        }

        synchronized (DeviceConnection.stateLock) {
            connection.paused = true;
            if (menuItems.texts[(int) id].trim().length() != 0) { // do nothing for a spacer row
                sendCommand(menuItems.cmds[(int) id] + "`" + pos, CommandSource.LAST_SLIDER_CMD);
                return true;
            } else {
                // disabled row
                connection.postStatusMessage(disabledMessage);
            }
        }
        return false;
    }

    /**
     * Works like onTimeout but sends the row's command alone with source NORMAL and records no
     * position.
     */
    @Override
    public final boolean onAck(long id) {
        DeviceConnection connection = getConnectionState();
        if (connection == null) {
            quit2();
            return false;
        }
        // ask before sending while busy
        if (busy) {
            pendingRowId = id;
            pendingFromPress=false;
            smsDialog.setMessage(getResources().getString(R.string.send_sms_message_to) + smsRecipient);
            smsDialog.show();
            return false;
        }

        DeviceConnection connection1 = getConnectionState();
        if (connection1 == null) {
            quit2();
            busy = false;
        } else {
            busy = connection1.hasSmsText();
        }

        synchronized (DeviceConnection.stateLock) {
            connection.paused = true;
            if (menuItems.texts[(int) id].trim().length() != 0) { // do nothing for a spacer row
                sendCommand(menuItems.cmds[(int) id], CommandSource.NORMAL);
                return true;
            } else {
                // disabled row
                connection.postStatusMessage(disabledMessage);
            }
        }
        return false;
    }

    @Override
    public final boolean sendData(long id, PfodCommand pfodCommand, ImageRow homeRow, ArrayList dataViews) {
        // not sending any data
        return false;
    }

    /**
     * Only the keepalive is cancelled here; paused is set by onStopped, onTimeout and onAck.
     */
    @Override
    public final void onPaused() {
        DeviceConnection connection = getConnectionState();
        if (connection == null) {
            quit2();
            return;
        }
        connection.cancelKeepalive();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fills the shared displayMetrics; showMenuFromBundle reads heightPixels from it while
        // screenHeight is still 0.
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

    }


    /**
     * Rebuilds smsDialog on every resume, with Yes and No going to dialogClickListener and cancel
     * going to cancelListener; its message is set just before each show.
     */
    @Override
    public final void onResume() {
        super.onResume();
        AlertDialog.Builder smsBuilder = new AlertDialog.Builder(this);

        smsBuilder.setTitle(
                getResources().getString(R.string.send_sms_message)).setCancelable(true)
                .setPositiveButton("Yes",dialogClickListener)
                .setNegativeButton("No", dialogClickListener).setOnCancelListener(cancelListener);
        smsDialog = smsBuilder.create();

    }


    /**
     * A null bundle records PfodCommand.EMPTY in the menu path; otherwise a command is built from
     * the bundle's msgCmd and source. The else branch below runs for a partial slider or for
     * justPrompt and updates only the prompt and colours, so it needs menuItems from an earlier
     * full rebuild.
     */
    public final void showMenuFromBundle(Bundle bundle, boolean restoringState, boolean justPrompt) {
        DeviceConnection connection = getConnectionState();
        if (connection == null) {
            quit2();
            return;
        }

        try {
            PfodCommand pfodCommand;
            if (bundle == null) {
                pfodCommand = PfodCommand.EMPTY;
            } else {
                PfodCommand pfodEmptyCommand = PfodCommand.EMPTY;
                String msgCmd = PfodAppUtils.getMsgCmd(bundle);
                CommandSource commandSource = CommandSource.fromBundle(bundle);
                pfodCommand = new PfodCommand(msgCmd, commandSource, false);
            }
            connection.trackMenuPath(pfodCommand);

            DeviceConnection connection1 = getConnectionState();
            if (connection1 == null) {
                quit2();
                busy = false;
            } else {
                busy = connection1.hasSmsText();
            }

            // When the connection is paused and state is being restored nothing is redrawn, though
            // the menu path and busy have already been updated above.
            if (!(connection.paused && restoringState)) {

                if ((!connection.isPartialSlider()) && !justPrompt) {

                    promptView.setMaxHeight(Integer.MAX_VALUE);  // force min
                    promptView.setMinHeight(0);  // force max
                    ListView lv = this.listView;

                    // The scroll position is saved as the first visible position plus its pixel
                    // offset, so setSelectionFromTop can restore it after the adapter is replaced.
                    int firstVisPos = lv.getFirstVisiblePosition(); // save current selection
                    View firstItemView = lv.getChildAt(0);
                    int top = 0;
                    if (firstItemView == null) {
                        // no views returned set top to 0
                        top = 0;
                    } else {
                        top = firstItemView.getTop();
                    }
                    // first item partly scrolled off, keep the next one at its position instead
                    if ((top < 0) && (lv.getChildAt(1) != null)) {
                        // For example, row 4 at top -20 with row 5 at top 40 restores row 5 at
                        // offset 40.
                        firstVisPos++;
                        top = lv.getChildAt(1).getTop();
                    }

                    MenuState menu = new MenuState(bundle);
                    menuItems = menu;
                    // spare starts as a copy of current, so the two arrays hold equal values after
                    // each rebuild.
                    menu.spare = new int[menu.current.length];
                    System.arraycopy(menu.current, 0, menu.spare, 0, menu.current.length);

                    String desc = bundle.getString("au.com.ralmefen.pfodAppBase.newMenuTitle");
                    ArrowState args = TextParser.parseText(desc);

                    int overrideBackgroundColor = args.getColor();
                    if (!args.hasColor) {
                        // reset overrideBackgroundColor to default
                        overrideBackgroundColor = ColorDefaults.highlightColor.rgb;
                    }
                    promptView.setBackgroundColor(overrideBackgroundColor|0xff000000);  // force alpha
                    rootLayout.setBackgroundColor(overrideBackgroundColor|0xff000000);
                    // The background colour is also kept in menu.index; the partial-slider branch
                    // overwrites it on later updates.
                    menu.index = overrideBackgroundColor;


                    connection.stopRingtone();
                    // updateCount is zeroed before handleStatus runs, handed to setAlertCount
                    // after the adapter is set, then zeroed again.
                    updateCount = 0;
                    // An empty title collapses the prompt to zero height and stops any flash
                    // animation.
                    if (args.empty) {
                        promptView.setMaxHeight(0);
                        promptView.clearAnimation();
                    } else {
                        promptView.setMaxHeight(Integer.MAX_VALUE);  // force min
                        promptView.setTextColor(ColorDefaults.accentColor.rgb|0xff000000);
                        promptView.setText(TextStyleState.applyColorToSpans(args.getText(), overrideBackgroundColor));
                        if (args.flash) {
                            Animation newAlertAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.flash);
                            promptView.startAnimation(newAlertAnimation);
                        } else {
                            promptView.clearAnimation();
                        }
                        handleStatus(args);
                    }

                    menuAdapter = new MenuListAdapter(this, menuItems);
                    this.listView.setAdapter(menuAdapter);
                    if (screenHeight == 0) {
                        screenHeight = displayMetrics.heightPixels;
                    }
                    // For example, rows of 120 and 90 pixels give 120 + 90 * 2 / 3 = 180.
                    peekHeight = menuAdapter.firstItemHeight + menuAdapter.secondItemHeight * 2 / 3;
                    lv.setSelectionFromTop(firstVisPos, top);
                    connection.setAlertCount(updateCount);
                    updateCount = 0;
                } else {
                    // for isPartialSlider
                    promptView.setMaxHeight(promptView.getHeight());  // in case prompt has shortened
                    promptView.setMinHeight(promptView.getHeight()); // force min = max  avoid changing height while slider is being used

                    ArrowState args = TextParser.parseText(bundle.getString("au.com.ralmefen.pfodAppBase.newMenuTitle"));

                    int overrideBackgroundColor = args.getColor();
                    if (!args.hasColor) {
                        // reset overrideBackgroundColor to default
                        overrideBackgroundColor = ColorDefaults.highlightColor.rgb;
                    }
                    promptView.setBackgroundColor(overrideBackgroundColor|0xff000000);  // force alpha
                    rootLayout.setBackgroundColor(overrideBackgroundColor|0xff000000);
                    menuItems.index = overrideBackgroundColor;

                    promptView.setTextColor(ColorDefaults.accentColor.rgb|0xff000000);
                    promptView.setText(TextStyleState.applyColorToSpans(args.getText(), overrideBackgroundColor));
                    if (args.flash) {
                        Animation newAlertAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.flash);
                        promptView.startAnimation(newAlertAnimation);
                    } else {
                        promptView.clearAnimation();
                    }
                }
            }  // else not changing menu
        } finally {
            // menuLocked is cleared whether the menu was rebuilt, skipped or an exception was
            // thrown.
            connection.menuLocked = false;
        }
    }

}
