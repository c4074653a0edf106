/*
 * Displays the menu a remote device sends and turns row taps into commands back to it.
 * resumeIfReady sets up the list layout and restores or builds the MenuState2 model cached in the
 * inherited text holder. It draws the menu with showMenu, then either schedules a DelayedCommand
 * refresh or cancels the connect timeout before unpausing the connection. handleIntent receives
 * later device messages and replaces, merges or only refreshes state, depending on message type
 * and command source. onAck and onTimeout send a row's command under DeviceConnection.stateLock,
 * but show a confirmation dialog instead while smsBusy is set; onRetry then sends nothing.
 */
package au.com.ralmefen.pfodAppBase;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.emoji2.text.s_2;

import au.com.ralmefen.pfodAppDemo.R;

import app.connection.MenuHost;
import app.connection.DialogClickListener2;
import app.connection.MenuAdapter;
import app.connection.MenuRefreshRunnable;
import app.connection.PfodAppUtils;
import app.connection.StateCallbacks;

import app.connection2.ArrowState;
import app.connection2.ColorDefaults;
import app.connection2.CommandSource;
import app.connection2.ConnectionData;
import app.connection2.DelayedCommand;
import app.connection2.DeviceConnection;
import app.connection2.PfodCommand;
import app.connection2.TextStyleState;
import app.connection2.TextParser;

import app.ui.CancelListener;

import app.menu.ImageRow;
import app.menu.MenuState;
import app.menu.MenuState2;

import app.drawing.MessageType;

import java.util.ArrayList;

/**
 * Display pfod menu entries for a remote device on a ListView
 */
public class NewMenuViewActivity extends MenuHost implements StateCallbacks {

  public TextView promptView;
  public MenuAdapter menuAdapter;
  public RelativeLayout menuLayout;

  public MenuState2 menuModel;     // kept in the holder together with its bundle

  /**
   * Rebuilt by showMenu from each full menu bundle. Its texts and cmds arrays are indexed by list
   * row id, and a blank text marks a disabled row.
   */
  public MenuState menuEntries;

  public AlertDialog messageDialog;

  /**
   * Loaded from resources in resumeIfReady and posted as the status whenever a blank (disabled)
   * row is chosen.
   */
  public String disabledText = "";

  /**
   * Filled from the connection's device name in resumeIfReady and appended to the SMS confirmation
   * message.
   */
  public String phoneNumber = "";

  /**
   * Recomputed from hasSmsText before each command send and in each showMenu call. While true, the
   * next row action shows the confirmation dialog rather than sending.
   */
  public boolean smsBusy = false;

  // saved send_SMS params
  public long pendingRowId = 0;
  public int pendingPosition = 0;
  /**
   * True when the saved params came from onTimeout (a slider) and false when they came from onAck.
   */
  public boolean awaitingSms = false;

  /**
   * Sends the row's command with the slider position appended after a backtick through
   * sendPartialSlider, e.g. command "A" at position 5 gives "A`5". Unlike onTimeout, it neither
   * pauses the refresh nor saves anything while smsBusy.
   */
  @Override
  public final boolean onRetry(int position, long rowId) {
    DeviceConnection conn = getConnectionState();
    if (conn == null) {
      quit2();
      return false;
    }
    if (smsBusy) {
      return false;
    }
    synchronized (DeviceConnection.stateLock) {
      // synch to prevent concurrent changes in conn state
      if (menuEntries.texts[(int) rowId].trim().length() == 0) {
        conn.postStatusMessage(this.disabledText);
        return false; // do nothing
      } else {
        String cmd = menuEntries.cmds[(int) rowId] + "`" + position;
        conn.sendPartialSlider(cmd);
        return true;
      }
    }

  }

  /**
   * Builds the same backtick-joined slider command as onRetry but sends it tagged LAST_SLIDER_CMD,
   * after pausing the connection so the menu refresh stops. While smsBusy it instead saves the row
   * and position and asks for confirmation.
   */
  @Override
  public final boolean onTimeout(int position, long rowId) {
    DeviceConnection conn = getConnectionState();
    if (conn == null) {
      quit2();
      return false;
    }
    if (smsBusy) {
      // save send_SMS params
      pendingRowId = rowId;
      pendingPosition = position;
      awaitingSms = true;
      messageDialog.setMessage(getResources().getString(R.string.send_sms_message_to) + phoneNumber);
      messageDialog.show();
      return false;
    }
    // smsBusy is refreshed only after the busy check above, so it governs the next action, not
    // this one.
    DeviceConnection current = getConnectionState();
    boolean hasSms;
    if (current == null) {
      quit2();
      hasSms = false;
    } else {
      hasSms = current.hasSmsText();
    }
    smsBusy = hasSms;

    synchronized (DeviceConnection.stateLock) {
      // synch to prevent concurrent changes in conn state
      conn.paused = true; // stop menuRefresh
      if (menuEntries.texts[(int) rowId].trim().length() == 0) {
        conn.postStatusMessage(this.disabledText);
        return false; // do nothing
      } else {
        // repeat last Slider executed
        String cmd = menuEntries.cmds[(int) rowId] + "`" + position;
        sendCommand(cmd, CommandSource.LAST_SLIDER_CMD); // indicate last Slider cmd
        return true;
      }
    }
  }

  /**
   * Always returns false; this activity sends nothing through this path.
   */
  @Override
  public final boolean sendData(long cmdId, PfodCommand cmd, ImageRow row, ArrayList inputs) {
    return false;
  }

  /**
   * Returns false without doing anything else until the superclass reports it is ready; a missing
   * connection leads to quit2.
   */
  @Override
  public final synchronized boolean resumeIfReady() {
    if (super.resumeIfReady() == false) {
      return false;
    }
    DeviceConnection conn = getConnectionState();
    if (conn == null) {
      quit2();
      return false;
    }
    phoneNumber = conn.getDeviceName();
    setContentLayout(R.layout.newmenu_list, false);
    this.promptView = (TextView) findViewById(R.id.menu_prompt);
    this.menuLayout = (RelativeLayout) findViewById(R.id.relative);
    s_2 holder = text;
    MenuState2 model = (MenuState2) holder.menuState;
    // The model is built from the saved bundle only the first time; later resumes reuse the cached
    // model. The holder's bundle is then swapped for the model's own.
    if (model == null) {
      // create the menu model from the saved bundle
      model = new MenuState2((Bundle) holder.bundle);
      holder.menuState = model;
      holder.bundle = model.menuBundle;
    }
    this.menuModel = model;
    listView.setScrollbarFadingEnabled(false);
    disabledText = getString(R.string.newmenu_activity_menu_disabled);
    // display menu
    showMenu(menuModel.menuBundle, false, false);
    // A refresh value of 0 only cancels the connect timeout. Any other value schedules a
    // DelayedCommand for the menu's command with that value.
    if (PfodAppUtils.getRefreshMs(menuModel.menuBundle) == 0) {
      // need to cancel connect timeout
      conn.cancelConnectTimeout();
    } else {
      conn.scheduleTask(new DelayedCommand(menuModel.msgCmd,
          PfodAppUtils.getRefreshMs(menuModel.menuBundle),
           conn, getClassName()));
    }
    // now start processing incoming menus
    conn.paused = false;
    // The pause flag is cleared just above, once the view, model and refresh are in place;
    // showMenu and handleIntent both consult it.
    enableContent();
    return true;
  }

  /**
   * Returns true when the message is consumed and false when it is ignored. The bundle is stored
   * in the holder before any filtering, so even an ignored message replaces it.
   */
  @Override
  public final boolean handleIntent(Bundle menuBundle, boolean fromService) {
    MessageType mt = MessageType.fromBundle(menuBundle);
    DeviceConnection conn = getConnectionState();
    if (conn == null) {
      quit2();
      return true;
    }
    text.bundle = menuBundle;
    CommandSource menuSource = CommandSource.fromBundle(menuBundle);
    // Only new-menu, update and empty-command messages, or any message from a slider source, are
    // handled; everything else returns false.
    if ((mt == MessageType.MESSAGE_NEW_MENU)
        || (mt == MessageType.MESSAGE_EMPTY_COMMAND)
        || (mt == MessageType.MESSAGE_UPDATE_MENU)
        || (menuSource == CommandSource.PARTIAL_SLIDER)
        || (menuSource == CommandSource.LAST_SLIDER_CMD)) {
      // Holds the negation of allRequestsDone(), so it is true while requests are still
      // outstanding. A REFRESH new menu arriving then only updates the state.
      boolean allRequestsDoneNow = !conn.allRequestsDone();
      if (mt == MessageType.MESSAGE_NEW_MENU) {
        if (allRequestsDoneNow && (menuSource == CommandSource.REFRESH)) {
          // refresh while other requests are pending, only update the state
          refreshState(conn.hasPendingAck(), conn.persistentFlag);
          return true;
        } else if (menuSource == CommandSource.PARTIAL_SLIDER) {
          refreshState(conn.hasPendingAck(), conn.persistentFlag);
          return true;
        }
        // check if new menu screen matches current menu screen
        String newTitleCmd = menuBundle.getString("au.com.ralmefen.pfodAppBase.msgCmd");
        // If the message has no command, the device's default title is read under the settings
        // lock.
        if (newTitleCmd == null) {
          ConnectionData settings = conn.deviceSettings;
          synchronized (settings) {
            newTitleCmd = settings.defaultTitle;
          }
        }
        // A new menu is accepted only when its command, or the device's default title when the
        // command is absent, equals the current model's msgCmd. A different screen returns false.
        if (!this.menuModel.msgCmd.equals(newTitleCmd)) {
          return false; // ignore it 
        }
        // else just replace everything with the new menu screen
        this.menuModel = new MenuState2(menuBundle);
        s_2 holder = text;
        holder.menuState = menuModel;
        holder.bundle = menuModel.menuBundle;
        refreshState(conn.hasPendingAck(), conn.persistentFlag);
        if (PfodAppUtils.getRefreshMs(this.menuModel.menuBundle) == 0) {
          // need to cancel connect timeout
          conn.cancelConnectTimeout();
        } else {
          conn.scheduleTask(new DelayedCommand(menuModel.msgCmd,
              PfodAppUtils.getRefreshMs(menuModel.menuBundle),
               conn, getClassName()));
        }
        // A paused connection with a REFRESH source skips the redraw. Any other case posts a
        // MenuRefreshRunnable to the main looper, with 0 for a new menu and 1 for an update.
        if ((conn.paused) && (menuSource == CommandSource.REFRESH)) {
          // continue to wait for ack
        } else {
          new Handler(Looper.getMainLooper()).post(new MenuRefreshRunnable(this, menuSource, 0));
        }
        enableContent();
      } else if (mt == MessageType.MESSAGE_UPDATE_MENU) {
        // process update response to menu screen
        if (menuSource == CommandSource.BACK_PRESSED) {
          return false;
        }
        // Slider updates merge only the title and other sources merge the full update;
        // BACK_PRESSED updates were refused above.
        if(menuSource == CommandSource.PARTIAL_SLIDER) {
          this.menuModel.mergeTitle(menuBundle);
        } else {
          this.menuModel.mergeUpdate(menuBundle);
        }

        refreshState(conn.hasPendingAck(), conn.persistentFlag);
        if (PfodAppUtils.getRefreshMs(this.menuModel.menuBundle) == 0) {
          // need to cancel connect timeout
          conn.cancelConnectTimeout();
        } else {
          conn.scheduleTask(new DelayedCommand(menuModel.msgCmd,
              PfodAppUtils.getRefreshMs(menuModel.menuBundle),
               conn, getClassName()));
        }
        if ((conn.paused) && (menuSource == CommandSource.REFRESH)) {
          // continue to wait for ack
        } else {
          new Handler(Looper.getMainLooper()).post(new MenuRefreshRunnable(this, menuSource, 1));
        }
        enableContent();
      } else if (mt == MessageType.MESSAGE_EMPTY_COMMAND) {
        // no extra handling for any command source
        if (menuSource == CommandSource.PARTIAL_SLIDER) {
        } else if (menuSource == CommandSource.LAST_SLIDER_CMD) {
        } else {
        }

        refreshState(conn.hasPendingAck(), conn.persistentFlag);
        if (PfodAppUtils.getRefreshMs(this.menuModel.menuBundle) == 0) {
          // need to cancel connect timeout
          conn.cancelConnectTimeout();
        } else {
          conn.scheduleTask(new DelayedCommand(menuModel.msgCmd,
              PfodAppUtils.getRefreshMs(menuModel.menuBundle),
               conn, getClassName()));
        }
        enableContent();
      } else if ((menuSource == CommandSource.PARTIAL_SLIDER)
          || (menuSource == CommandSource.LAST_SLIDER_CMD)) {
        // slider replies only refresh the state
        refreshState(conn.hasPendingAck(), conn.persistentFlag);
        return true;
      } else {
        return false;
      }
    } else {
      return false; // ignore
    }
    return true;
  }


  /**
   * Redraws the prompt and list from newState; with sliderCmd, or a partial slider on the
   * connection, only the title is recoloured. Once the connection check passes, the finally block
   * clears conn.menuLocked on every exit, including early returns and exceptions.
   */
  public final void showMenu(Bundle newState, boolean force, boolean sliderCmd) {
    DeviceConnection conn = getConnectionState();
    if (conn == null) {
      quit2();
      return;
    } // else
    try {
      PfodCommand pathCmd = PfodCommand.EMPTY;
      if (newState != null) {
        pathCmd = new PfodCommand(PfodAppUtils.getMsgCmd(newState), CommandSource.fromBundle(newState), false);
      }
      // The menu path is tracked with an EMPTY command when newState is null.
      conn.trackMenuPath(pathCmd);
      DeviceConnection current = getConnectionState();
      boolean hasSms;
      if (current == null) {
        quit2();
        hasSms = false;
      } else {
        hasSms = current.hasSmsText();
      }
      smsBusy = hasSms;
      // A forced redraw is dropped while the connection is paused.
      if (conn.paused && force) {
        return;
      }
      if (conn.isPartialSlider() || sliderCmd) {
        // do not update menu list
        //keep the same size menu when processing a partial slider
        promptView.setMaxHeight(promptView.getHeight());
        promptView.setMinHeight(promptView.getHeight());
        ArrowState title = TextParser.parseText(newState.getString("au.com.ralmefen.pfodAppBase.newMenuTitle"));
        int highlight = title.getColor();
        if (!title.hasColor) {
          // a color was not specified
          highlight = ColorDefaults.highlightColor.rgb;
        }
        // ORing with 0xFF000000 forces full opacity, e.g. 0x00336699 becomes 0xFF336699. A title
        // without a colour uses the default highlight.
        promptView.setBackgroundColor((highlight | 0xFF000000));
        menuLayout.setBackgroundColor((highlight | 0xFF000000));
        promptView.setTextColor((ColorDefaults.accentColor.rgb.intValue() | 0xFF000000));
        promptView.setText(TextStyleState.applyColorToSpans(title.getText(), highlight));
        if (title.flash) {
          Animation flash = AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.flash);
          promptView.startAnimation(flash);
        } else {
          // turn off flash
          promptView.clearAnimation();
        }
        return;
      }
      // else normal screen update
      //keep the same scrolled up/down position for the menu
      promptView.setMaxHeight(Integer.MAX_VALUE);
      promptView.setMinHeight(0);
      ListView lv = this.listView;
      // Scroll position is captured as the first visible index plus that row's top offset. If that
      // row sits partly above the top (a negative offset) and a second row exists, the second row
      // is used instead. For example, index 3 at -20 with the next row at 40 restores to index 4
      // at 40.
      int index = lv.getFirstVisiblePosition();
      int randomChildHeight = 0; // 0 if no children
      View v = lv.getChildAt(0);
      randomChildHeight = (v == null) ? 0 : v.getTop();
      // if top item not fully displayed try 2nd
      if ((randomChildHeight < 0)  && (lv.getChildAt(1) != null)) {
        index++; // use 2nd element for position
        v = lv.getChildAt(1);
        randomChildHeight = v.getTop();//  Distance of the view's top edge from the ListView's top edge
      }
      menuEntries = new MenuState(newState);

      int [] newCurrent = menuEntries.current;
      // spare gets its own copy of current, so later changes to one array do not show in the
      // other.
      int[] newSpare = new int[newCurrent.length];
      System.arraycopy(newCurrent , 0, newSpare, 0, newCurrent.length);
      menuEntries.spare = newSpare;
      ArrowState text = TextParser.parseText(newState.getString("au.com.ralmefen.pfodAppBase.newMenuTitle"));
      int highlight = text.getColor();
      if (!text.hasColor) {
        // a color was not specified
        highlight = ColorDefaults.highlightColor.rgb;
      }
      promptView.setBackgroundColor((highlight | 0xFF000000));
      menuLayout.setBackgroundColor((highlight | 0xFF000000));
      // The highlight colour is also stored on the menu state.
      menuEntries.index = highlight;
      conn.cancelConnectTimeout();
      // updateCount is zeroed before handleStatus. The value it holds afterwards is passed to
      // setAlertCount, then reset.
      updateCount = 0;
      if (text.empty) {
        // the title is not displayed
        promptView.setMaxHeight(0); // make prompt go away
        promptView.clearAnimation(); // turn off flash
      } else {
        promptView.setMaxHeight(Integer.MAX_VALUE);
        promptView.setTextColor((ColorDefaults.accentColor.rgb.intValue() | 0xFF000000));
        promptView.setText(TextStyleState.applyColorToSpans(text.getText(), highlight));
        if (text.flash) {
          Animation flash = AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.flash);
          promptView.startAnimation(flash);
        } else {
          // turn off flash
          promptView.clearAnimation();
        }
        handleStatus(text);
      }
      menuAdapter = new MenuAdapter(this, menuEntries);
      listView.setAdapter(menuAdapter);
      // Restores the scroll position captured before the adapter was replaced.
      lv.setSelectionFromTop(index, randomChildHeight);
      conn.setAlertCount(updateCount);
      updateCount = 0;
    } finally {
      conn.menuLocked = false;
    }
  }


  /**
   * Cancels the connection's keepalive; the menu refresh itself is stopped by onStopped.
   */
  @Override
  public final void onPaused() {
    DeviceConnection conn = getConnectionState();
    if (conn == null) {
      quit2();
      return;
    }
    conn.cancelKeepalive();
  }

  /**
   * A fresh confirmation dialog is built on every resume and shares the two listener fields. The
   * command handlers only set its message and show it.
   */
  @Override
  public final void onResume() {
    super.onResume();
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setTitle(getResources().getString(R.string.send_sms_message)).setCancelable(true)
        .setPositiveButton("Yes", clickListener)
        .setNegativeButton("No", clickListener)
        .setOnCancelListener(cancelListener);
    this.messageDialog = builder.create();
  }

  @Override
  public final void onStopped() {
    DeviceConnection conn = getConnectionState();
    if (conn == null) {
      quit2();
      return;
    }
    // paused is set under the same lock the command handlers hold, so it cannot change partway
    // through one of them.
    synchronized (DeviceConnection.stateLock) {
      // stop menuRefresh
      conn.paused = true;
    }
  }

  /**
   * Field initialisers run at construction, so both listeners exist before onResume builds the
   * dialog.
   */
  public final CancelListener cancelListener = new CancelListener(2, this);

  public final DialogClickListener2 clickListener = new DialogClickListener2(this, 1);

  /**
   * The argument is used as the row index into menuEntries. After the refresh is paused, the row's
   * command is sent unchanged with source NORMAL; a blank row only posts the disabled text.
   */
  @Override
  public final boolean onAck(long cmdId_or_position) {
    DeviceConnection conn = getConnectionState();
    if (conn == null) {
      quit2();
      return false;
    }
    if (smsBusy) {
      // save send_SMS params
      pendingRowId = cmdId_or_position;
      // Cleared so the saved row is marked as a plain tap, not a slider.
      awaitingSms = false;
      this.messageDialog.setMessage(getResources().getString(R.string.send_sms_message_to) + phoneNumber);
      this.messageDialog.show();
      return false;
    }
    DeviceConnection current = getConnectionState();
    boolean hasSms;
    if (current == null) {
      quit2();
      hasSms = false;
    } else {
      hasSms = current.hasSmsText();
    }
    smsBusy = hasSms;

    synchronized (DeviceConnection.stateLock) {
      // synch to prevent concurrent changes in conn state
      conn.paused = true; // stop menuRefresh
      if (menuEntries.texts[(int) cmdId_or_position].trim().length() == 0) {
        conn.postStatusMessage(this.disabledText);
        return false; // do nothing
      } else {
        sendCommand(menuEntries.cmds[(int) cmdId_or_position], CommandSource.NORMAL);
        return true;
      }
    }
  }
}
