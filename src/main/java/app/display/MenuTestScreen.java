/*
 * Builds the text replies of a menu test screen that keeps its entry state between messages. The
 * constructor picks the layout: mode 1 gets fourteen numbered entries and any other mode gets
 * five. processMessage parses the command. A "." returns a title with the whole list, and a number
 * selects an entry, which is blanked and may change the timeout or restore every label. Each full
 * reply then adds a backtick and the timeout when it is non-empty, then one "|index~value" pair
 * per entry, and closes with "}".
 */
package app.display;

import app.bluetooth.ViewStateAdapter;
import app.fragment.FragmentUtils;
import app.screen.ScreenBase;

public final class MenuTestScreen extends ScreenBase {
  /**
   * Display text of each entry; modes other than 1 replace it with a five-entry list, and its
   * length sets the size of values.
   */
  public String[] labels = new String[] {"0 Refresh", "1 2s Refresh", "2 4s Refresh", "3 No Change", "4 Blank", "5 Blank", "6 Blank", "7 Blank", "8 Blank", "9 Blank", "10 Blank", "11 Blank", "12 Blank", "13 Home"};
  public String[] values = new String[labels.length];
  /**
   * Ids sent before each "~"; in both layouts it has the same length as labels.
   */
  public final String[] indexes;
  /**
   * Timeout sent after a backtick; an empty string leaves the timeout out of the reply.
   */
  public String timeout = "2000";
  public String output = "";
  public final int mode;
  public MenuTestScreen(int mode) {
    { this.mode = mode; }
    switch (mode) {
      case 1:
        indexes = new String[labels.length];
        for (int i = 0; i < labels.length; i++) {
          values[i] = labels[i];
          indexes[i] = FragmentUtils.concatInt("", i);
        }
        // The last entry, home, starts blank and reappears only once every other entry is blank.
        values[labels.length - 1] = "";
        break;
      default:
        labels = new String[]{"0 Refresh", "2s Refresh", "4s Refresh", "No Change", "Home"}; values = new String[5];
        indexes = new String[]{"0", "1", "2", "3", "4"};
        timeout = "2000"; output = "";
        for (int i = 0; i < labels.length; i++) {
          values[i] = labels[i];
        }
        values[4] = "";
        break;
    }
  }
  @Override public ViewStateAdapter processMessage(byte[] data) {
    switch (mode) {
      case 0: {
        output = "{}"; parseCommand(data);
        if (".".equals(command)) {
          output = "{^Navigations Test Screen\nline1\nline2\nline3\nline4\nline5\nline6";
        } else {
          // The command is read as a decimal index; mode 0 pairs with the five-entry layout, so 0
          // to 4 are the values handled below.
          byte index = (byte) Integer.parseInt(command);
          output = FragmentUtils.appendTwoStrings(new StringBuilder("{: Selected "), values[index], "\n in Navigations Test Screen");
          switch (index) {
            case 0:
              timeout = "0"; values[index] = "";
              break;
            case 1:
              timeout = "2000"; values[index] = "";
              break;
            case 2:
              timeout = "4000"; values[index] = "";
              break;
            case 3:
              timeout = ""; values[index] = "";
              break;
            case 4:
              // Selecting home restores every label and then blanks home again.
              for (int i = 0; i < labels.length; i++) {
                values[i] = labels[i];
              }
              values[4] = "";
              break;
          }
        }
        // when every entry is blank, the home entry is shown again
        boolean skipPartial = true;
        // Example: once 0, 1, 2 and 3 have each been selected, values 0 to 3 are empty and home is
        // still blank, so the loop finds nothing and home is restored.
        for (int i = 0; i < values.length; i++) {
          if (0 != values[i].trim().length()) { skipPartial = false; break; }
        }
        if (skipPartial) {
          values[4] = labels[4];
        }
        if (timeout.length() > 0) {
          output += "`" + timeout;
        }
        for (int i = 0; i < indexes.length; i++) {
          output += "|" + indexes[i] + "~" + values[i];
        }
        output = FragmentUtils.appendTwoStrings(new StringBuilder(), output, "}");
        return new ViewStateAdapter(output);
      }

      default: {
        output = "{}"; parseCommand(data);
        boolean partial = false;
        if (".".equals(command)) {
          output = "{.Simple Menu Test Screen\nline1\nline2\nline3\nline4\nline5\nline6";
        } else {
          byte index = (byte) Integer.parseInt(command);
          output = FragmentUtils.appendTwoStrings(new StringBuilder("{: Selected "), values[index], "\n in Simple Menu Test Screen");
          switch (index) {
            case 0:
              // Blanked entries hold " \n", which trim() reduces to empty, so the all-blank check
              // below still counts them as blank.
              timeout = "0"; values[index] = "" + " " + "\n";
              break;
            case 1:
              timeout = "2000"; values[index] = "" + " " + "\n";
              break;
            case 2:
              timeout = "4000"; values[index] = "" + " " + "\n";
              break;
            case 3:
              timeout = ""; values[index] = "" + " " + "\n";
              break;
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            // Entries 4 to 12 get a partial reply naming just that index; partial skips the
            // timeout, the list and the closing brace added below.
            case 12: partial = true; timeout = "2000"; values[index] = "" + " " + "\n"; output = "{:|" + (int) index + "~}"; break;
            default:
              for (int i = 0; i < labels.length; i++) {
                values[i] = labels[i];
              }
              // Any other index, including 13 for home, restores every label, sets the timeout to
              // "1000" and blanks home.
              timeout = "1000"; values[labels.length - 1] = "" + " " + "\n";
              break;
          }
        }
        // when every entry is blank, the home entry is shown again
        boolean skipPartial = true;
        for (int i = 0; i < values.length; i++) {
          if (0 != values[i].trim().length()) { skipPartial = false; break; }
        }
        if (skipPartial) {
          values[labels.length - 1] = labels[labels.length - 1];
        }
        if (!partial) {
          if (timeout.length() > 0) {
            output += "`" + timeout;
          }
          for (int i = 0; i < indexes.length; i++) {
            output += "|" + indexes[i] + "~" + values[i];
          } output = FragmentUtils.appendTwoStrings(new StringBuilder(), output, "}");
        } return new ViewStateAdapter(output);
      }
    }
  }
}
