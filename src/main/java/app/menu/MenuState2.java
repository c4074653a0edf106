package app.menu;

import android.os.Bundle;

import app.connection.PfodAppUtils;
import app.connection2.CommandSource;
import app.drawing.MessageType;

import java.util.StringTokenizer;

/**
 * The state of a menu, kept in a Bundle.
 * Initialized from a {@link MessageType#MESSAGE_NEW_MENU} or {@link MessageType#MESSAGE_NAVIGATION_MENU} message,
 * as given by {@link MessageType#fromBundle(Bundle)}.
 */
public final class MenuState2 {
  public final Bundle menuBundle;
  public final MenuState currentItems;
  public final MenuState updateItems;
  public final String msgCmd;

  /**
   * Initialized from the passed Bundle.
   * An empty Bundle, or one that is not a new or navigation menu,
   * only updates the title and sets msgCmd to "."
   *
   * @param b the message Bundle
   */
  public MenuState2(Bundle b) {
    // These three objects are created before any early return, so they are never null, even for an
    // empty or non-menu Bundle.
    menuBundle = new Bundle();
    currentItems = new MenuState();
    updateItems = new MenuState();
    // An empty Bundle gives msgCmd "." and a menuBundle with no msgType and no menu arrays.
    if (b.size() == 0) {
      msgCmd = ".";
      mergeTitle(b);  // only the title is updated
      return;
    }
    // else check msgType
    MessageType newMsgType = MessageType.fromBundle(b);
    if (newMsgType != MessageType.MESSAGE_NEW_MENU && newMsgType != MessageType.MESSAGE_NAVIGATION_MENU) {
      // ignore not a new menu as  menuBundle can only be initialized from New_Menu or Navigation_menu messages
      msgCmd = ".";
      mergeTitle(b);  // only the title is updated
      return;
    }
    // have NEW_MENU or NAVIGATION_MENU
    MessageType.toBundle(menuBundle, newMsgType); // puts in msgType
    // A blank or whitespace-only command becomes "." (for example "  " gives "."). Otherwise the
    // field keeps any surrounding spaces; only the copy in menuBundle is trimmed, at 76.
    String msgCmd1 = PfodAppUtils.getMsgCmd(b);
    if (msgCmd1.trim().length() == 0) {
      msgCmd = ".";
    } else {
      msgCmd = msgCmd1;
    }
    CommandSource.putSource(menuBundle, CommandSource.fromBundle(b));
    menuBundle.putString("au.com.ralmefen.pfodAppBase.msgCmd", msgCmd);
    menuBundle.putString("au.com.ralmefen.pfodAppBase.newMenuTitle", b.getString("au.com.ralmefen.pfodAppBase.newMenuTitle"));
    // For a menu message all eleven arrays must be in b, or clone() throws NullPointerException.
    // Cloning means menuBundle and b never share an array, so later merges do not change b.
    menuBundle.putStringArray("au.com.ralmefen.pfodAppBase.newMenuCmds", b.getStringArray("au.com.ralmefen.pfodAppBase.newMenuCmds").clone());
    menuBundle.putStringArray("au.com.ralmefen.pfodAppBase.newMenuTexts", b.getStringArray("au.com.ralmefen.pfodAppBase.newMenuTexts").clone());
    menuBundle.putIntArray("au.com.ralmefen.pfodAppBase.newMenuCurrent", b.getIntArray("au.com.ralmefen.pfodAppBase.newMenuCurrent").clone());
    menuBundle.putIntArray("au.com.ralmefen.pfodAppBase.newMenuMax", b.getIntArray("au.com.ralmefen.pfodAppBase.newMenuMax").clone());
    menuBundle.putIntArray("au.com.ralmefen.pfodAppBase.newMenuMin", b.getIntArray("au.com.ralmefen.pfodAppBase.newMenuMin").clone());
    menuBundle.putDoubleArray("au.com.ralmefen.pfodAppBase.newMenuScale", b.getDoubleArray("au.com.ralmefen.pfodAppBase.newMenuScale").clone());
    menuBundle.putStringArray("au.com.ralmefen.pfodAppBase.newMenuScaleValues", b.getStringArray("au.com.ralmefen.pfodAppBase.newMenuScaleValues").clone());
    menuBundle.putBooleanArray("au.com.ralmefen.pfodAppBase.newMenuAddPlusSigns", b.getBooleanArray("au.com.ralmefen.pfodAppBase.newMenuAddPlusSigns").clone());
    menuBundle.putDoubleArray("au.com.ralmefen.pfodAppBase.newMenuOffset", b.getDoubleArray("au.com.ralmefen.pfodAppBase.newMenuOffset").clone());
    menuBundle.putStringArray("au.com.ralmefen.pfodAppBase.newMenuUnit", b.getStringArray("au.com.ralmefen.pfodAppBase.newMenuUnit").clone());
    menuBundle.putIntArray("au.com.ralmefen.pfodAppBase.newMenuType", b.getIntArray("au.com.ralmefen.pfodAppBase.newMenuType").clone());
    int b_refreshMs = PfodAppUtils.getRefreshMs(b);
    PfodAppUtils.setRefreshMs(b_refreshMs, menuBundle);
    String cmd = menuBundle.getString("au.com.ralmefen.pfodAppBase.msgCmd");
    if ((cmd == null) || (cmd.trim().length() == 0)) {
      cmd = ".";
    }
    cmd = cmd.trim();
    menuBundle.putString("au.com.ralmefen.pfodAppBase.msgCmd", cmd);  // remove leading and trailing white space
    MessageType newMsgType1 = MessageType.fromBundle(menuBundle);
    if (newMsgType1 == MessageType.MESSAGE_UPDATE_MENU) {
      // an update menu is stored as a new menu with no refresh
      PfodAppUtils.setRefreshMs(0, menuBundle);
      newMsgType1 = MessageType.MESSAGE_NEW_MENU;
    }
    MessageType.toBundle(menuBundle, newMsgType1);
  }

  /**
   * Compares two String arrays element by element, allowing null arrays and null elements.
   *
   * @param s1 the first String[]
   * @param s2 the second String[]
   * @return true if both are null or have equal elements
   */
  public static boolean arraysEqual(String[] s1, String[] s2) {
    if (s1 == null) {
      return s2 == null;
    }
    if (s2 == null) {
      return false;
    }
    if (s1.length != s2.length) {
      return false;
    }
    for (int i = 0; i < s1.length; i++) {
      if (!((s1[i] == null) ? (s2[i] == null) : s1[i].equals(s2[i]))) {
        return false;
      }
    }
    return true;
  }

  /**
   * Merges an update message into the current menu state, matching rows by cmd.
   */
  public final void mergeUpdate(Bundle b) {
    // Integer.MAX_VALUE means the update sent no refresh time, so the current refresh is kept.
    int b_refreshMs = PfodAppUtils.getRefreshMs(b);
    if (b_refreshMs != Integer.MAX_VALUE) { // update has a refresh time
      PfodAppUtils.getRefreshMs(menuBundle);
      PfodAppUtils.setRefreshMs(b_refreshMs, menuBundle);
    }
    // A title is replaced only when the update carries one.
    String b_title = b.getString("au.com.ralmefen.pfodAppBase.newMenuTitle");
    if (b_title != null) {
      String c_title = menuBundle.getString("au.com.ralmefen.pfodAppBase.newMenuTitle");
      if (!b_title.equals(c_title)) {
        // new title
        menuBundle.putString("au.com.ralmefen.pfodAppBase.newMenuTitle", b_title);
      }
    }
    // else no title then no change
    currentItems.restoreFromBundle(menuBundle);
    updateItems.restoreFromBundle(b);
    String[] b_cmds = updateItems.cmds;
    // Each update row is matched against every current row. If several current rows share a cmd,
    // all of them are updated.
    for (int i = 0; i < b_cmds.length; i++) {
      String b_cmd = b_cmds[i];
      for (int j = 0; j < currentItems.cmds.length; j++) {
        String c_cmd = currentItems.cmds[j];
        if (c_cmd.equals(b_cmd)) {
          // found matching cmd
          String b_text = updateItems.texts[i];
          if (b_text != null) {
            // update text
            if (!b_text.equals(currentItems.texts[j])) {
              currentItems.texts[j] = b_text; // new text in update
            } // else same as current text
          } // else no text this row
          // Integer.MAX_VALUE in current, max or min means "not sent", so an update can never set
          // a value to Integer.MAX_VALUE.
          int b_current = updateItems.current[i];
          if (b_current != Integer.MAX_VALUE) {
            if (b_current != currentItems.current[j]) {
              currentItems.current[j] = b_current; // new value in update
            } // else keep current value
          }
          int b_max = updateItems.maxValues[i];
          if (b_max != Integer.MAX_VALUE) {
            if (b_max != currentItems.maxValues[j]) {
              currentItems.maxValues[j] = b_max; // new max value in update
            } // else keep current max value
          }
          int b_min = updateItems.minValues[i];
          if (b_min != Integer.MAX_VALUE) {
            if (b_min != currentItems.minValues[j]) {
              currentItems.minValues[j] = b_min; // new min value in update
            } // else keep current min value
          }
          // NaN means no scale was sent. addPlusSigns changes only together with a changed scale.
          Double b_scale = updateItems.scales[i];
          Double c_scale = currentItems.scales[j];
          if (!Double.isNaN(b_scale)) {
            // update has scale
            if ((Double.isNaN(c_scale) || (b_scale != c_scale))) {
              currentItems.scales[j] = b_scale; // use update scale
              currentItems.addPlusSigns[j] = updateItems.addPlusSigns[i];
            }
          } // else no scale so keep current scale
          Double b_offset = updateItems.offsets[i];
          Double c_offset = currentItems.offsets[j];
          if (!Double.isNaN(b_offset)) {
            // update has offset
            if ((Double.isNaN(c_offset) || (b_offset != c_offset))) {
              currentItems.offsets[j] = b_offset; // use update offset
            }
          } // else no offset so keep current offset
          String b_unit = updateItems.units[i];
          if (b_unit != null) {
            // update has unit
            if (!b_unit.equals(currentItems.units[j])) {
              currentItems.units[j] = b_unit; //change unit
            } // else keep current unit
          } // else no unit so keep current unit
          // This runs after the min and max updates, so new scaleValues override any min or max in
          // the same update. Tokens are separated by backslashes and empty tokens are skipped. For
          // example, "Off\On\Auto" gives min 0 and max 2.
          if (currentItems.types[j] == RowType.SLIDER_TEXT_ROW.ordinal()) {
            // update scaleValues
            String b_scaleValues = updateItems.scaleValues[i];
            if ((b_scaleValues != null) && (b_scaleValues.trim().length() != 0)) {
              // have a valid update value
              if (!b_scaleValues.equals(currentItems.scaleValues[j])) {
                // new scaleValues
                currentItems.scaleValues[j] = b_scaleValues;
                currentItems.minValues[j] = 0;
                StringTokenizer st = new StringTokenizer(currentItems.scaleValues[j], "\\");
                currentItems.maxValues[j] = (st.countTokens() - 1);
                // A value made only of backslashes is not blank but has 0 tokens, which would give
                // max -1, so it is raised to 0.
                if (currentItems.maxValues[j] < 0) {
                  currentItems.maxValues[j] = 0;
                }
              } // else no new scaleValues in update
            } // else not a valid update
          } // else this row is not a SLIDER_TEXT_ROW

          // check for max< min and issue of value outside of range
          if ((currentItems.types[j] == RowType.SLIDER_ROW.ordinal())
              || (currentItems.types[j] == 4)) {
            // for sliders keep the current value within min..max
            if (currentItems.maxValues[j] < currentItems.minValues[j]) {
              // inconsistent update values
              int t = currentItems.maxValues[j];
              currentItems.maxValues[j] = currentItems.minValues[j];
              currentItems.minValues[j] = t;
            }
            if (currentItems.current[j] < currentItems.minValues[j]) {
              currentItems.current[j] = currentItems.minValues[j];
            }
            if (currentItems.current[j] > currentItems.maxValues[j]) {
              currentItems.current[j] = currentItems.maxValues[j];
            }
          } // else not a slider row

        } // else not same cmd so check next j
      } // end j loop
    }
    // store updated menuState in menuBundle
    currentItems.saveToBundle(menuBundle);
  }

  /**
   * Changes only the title. A Bundle without a title leaves the state unchanged.
   */
  public final void mergeTitle(Bundle b) {
    // just need to update the title if it has changed
    // no other information being updated
    String b_title = b.getString("au.com.ralmefen.pfodAppBase.newMenuTitle");
    if (b_title != null) {
      String c_title = menuBundle.getString("au.com.ralmefen.pfodAppBase.newMenuTitle");
      if (!b_title.equals(c_title)) {
        // new title
        menuBundle.putString("au.com.ralmefen.pfodAppBase.newMenuTitle", b_title);
      }
    }
    // else no title then no change
  }

  /**
   * Compares only msgType, msgCmd, cmds, texts and title. States that differ only in values,
   * ranges, units, scales or refresh are equal.
   */
  @Override
  public final boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof MenuState2)) return false;
    // compare msgType, msgCmd, cmds, texts and title
    MenuState2 that = (MenuState2) o;
    // same msgType
    if (this.menuBundle.getInt("au.com.ralmefen.pfodAppBase.msgType", -1) != that.menuBundle.getInt("au.com.ralmefen.pfodAppBase.msgType", -1)) {
      return false;
    }
    // same cmd string
    if (!(((this.msgCmd == null) ? (that.msgCmd == null) : this.msgCmd.equals(that.msgCmd)))) {
      return false;
    }
    // same cmds
    if (!arraysEqual(this.menuBundle.getStringArray("au.com.ralmefen.pfodAppBase.newMenuCmds"), that.menuBundle.getStringArray("au.com.ralmefen.pfodAppBase.newMenuCmds"))) {
      return false;
    }
    // same texts
    if (!arraysEqual(this.menuBundle.getStringArray("au.com.ralmefen.pfodAppBase.newMenuTexts"), that.menuBundle.getStringArray("au.com.ralmefen.pfodAppBase.newMenuTexts"))) {
      return false;
    }
    //  title
    String thist = this.menuBundle.getString("au.com.ralmefen.pfodAppBase.newMenuTitle");
    String thatt = that.menuBundle.getString("au.com.ralmefen.pfodAppBase.newMenuTitle");
    if (!(((thist == null) ? (thatt == null) : thist.equals(thatt)))) {
      return false;
    }
    return true;
  }

  /**
   * msgCmd is assigned on every constructor path, so it is never null here. Equal states share
   * msgCmd, so this agrees with equals.
   */
  @Override
  public final int hashCode() {
    // hash on msgCmd only
    return msgCmd.hashCode();
  }

  @Override
  public final String toString() {
    return msgCmd;
  }
}
