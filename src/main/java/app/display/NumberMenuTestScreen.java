/*
 * Builds replies for a number-menu test screen whose ten entries each carry a title, value, step,
 * unit, scale and offset. The constructor fills these arrays and sets a few scales and offsets to
 * non-numeric or fixed strings. processMessage treats "." as a request for the title and full
 * list, and a number as a selection. Most selections produce a one-entry update message and skip
 * the list, while 0 and the home/default case resend the whole list. The scale, offset, step and
 * counter fields keep changing across calls.
 */
package app.display;

import app.bluetooth.ConstraintUtil;
import app.bluetooth.ViewStateAdapter;
import app.fragment.FragmentUtils;
import app.screen.ScreenBase;

public final class NumberMenuTestScreen extends ScreenBase {
  public final String[] labels = new String[] {"0 Refresh\n", "1 Current Update (neg)\n", "2 Scale Update\n", "3 Offset Update\n", "4 Update unit\n", "5 Invalid Scale Update\n", "6 Invalid Offset Update\n", "7 Empty Unit Update\n", "8 Blank Unit Update\n", "9 Home"};
  public final String[] values = new String[labels.length];
  public String timeout = "2000";
  public String output = "";
  public final String[] titles;
  /**
   * Per-entry step: (i + 1) * 100, so entry 0 starts at 100 and entry 1 at 200.
   */
  public final int[] steps;
  public final String[] scales;
  public final String[] offsets;
  public final String[] units;
  public NumberMenuTestScreen() {
    for (int i = 0; i < labels.length; i++) {
      values[i] = labels[i];
    }
    titles = new String[labels.length]; steps = new int[labels.length]; scales = new String[labels.length]; offsets = new String[labels.length]; units = new String[labels.length];
    for (int i = 0; i < labels.length; i++) {
      titles[i] = FragmentUtils.concatInt("", i); steps[i] = (i + 1) * 100; units[i] = FragmentUtils.concatInt(" U", i + 1);
      scales[i] = ""; offsets[i] = "";
    }
    // Entry 2's scale and entry 3's offset start as "a"; selecting those entries overwrites them
    // with the running numeric values.
    scales[2] = "a"; offsets[3] = "a";
    scales[4] = "100"; offsets[4] = "1000";
    scales[5] = "10"; offsets[5] = "1000";
    scales[6] = "10"; offsets[6] = "1000";
    scales[7] = "10"; offsets[7] = "1000";
    scales[labels.length - 1] = "1000"; //home
    offsets[labels.length - 1] = "1000"; //home
  } public double scale = 1.0, offset = 0.0;
  public int updateCount = 0;
  @Override public ViewStateAdapter processMessage(byte[] data) {
    output = "{}"; parseCommand(data);
    // Home's label is put back at the start of every message, undoing the blank set by the
    // previous selection.
    values[labels.length - 1] = labels[labels.length - 1];
    // set when the reply is a single-entry update instead of the whole list
    boolean somethingChanged = false;
    if (".".equals(command)) {
      output = "{.Number Menu Test Screen\nline10";
    } else {
      for (int i = 0; i < steps.length; i++) {
      }
      byte index = (byte) Integer.parseInt(command);
      // Any numeric command starts as a single-entry update; case 0 and the home/default case
      // clear the flag to get the full list.
      somethingChanged = true;
      output = FragmentUtils.appendTwoStrings(new StringBuilder("{: Selected "), values[index], "\n in Number Menu Test Screen");
      switch (index) {
        case 0:
          timeout = "0";
          somethingChanged = false;
          break;
        case 1:
          // Entry 1's step grows by 10 per selection and is sent negated: from 200, the first
          // selection sends "-210".
          steps[index] += 10;
          output = FragmentUtils.concatInt("{:Update Units|", index);
          output = ConstraintUtil.appendIntAndString(new StringBuilder().append(output).append("`-"), steps[index], "}");
          break;
        case 2:
          scale += 0.1;
          scales[index] = "" + scale;
          output = FragmentUtils.concatInt("{:Update Scale|", index);
          output = FragmentUtils.appendTwoStrings(new StringBuilder(), output, "`");
          output = FragmentUtils.appendTwoStrings(new StringBuilder().append(output).append("~~"), scales[index], "}");
          break;
        case 3:
          offset += 10.1;
          offsets[index] = "" + offset;
          output = FragmentUtils.concatInt("{:Update Offset|", index);
          output = FragmentUtils.appendTwoStrings(new StringBuilder(), output, "` ");
          output = FragmentUtils.appendTwoStrings(new StringBuilder().append(output).append("~~ ~ "), offsets[index], "}");
          break;
        case 4:
          updateCount++;
          output = FragmentUtils.concatInt("{:Update Units`0|", index);
          output = ConstraintUtil.appendIntAndString(new StringBuilder().append(output).append("`~ Updated"), updateCount, "~ ~ }");
          break;
        case 5:
          output = FragmentUtils.concatInt("{:Update Invalid Scale`0|", index);
          output = FragmentUtils.appendTwoStrings(new StringBuilder(), output, "`~~a}");
          break;
        case 6:
          output = FragmentUtils.concatInt("{:Update Invalid Offset`0|", index);
          output = FragmentUtils.appendTwoStrings(new StringBuilder(), output, "`~~~a}");
          break;
        case 7:
          output = FragmentUtils.concatInt("{:|", index);
          output = FragmentUtils.appendTwoStrings(new StringBuilder(), output, "`~~~}");
          break;
        case 8:
          output = FragmentUtils.concatInt("{:|", index);
          output = FragmentUtils.appendTwoStrings(new StringBuilder(), output, "`~ ~~}");
          break;
        case 9:
        default:
          for (int i = 0; i < labels.length; i++) {
            values[i] = labels[i];
          }
          somethingChanged = false;
          break;
      }
      // Every numeric selection blanks the chosen entry, home included, after any restore done in
      // the switch.
      values[index] = "" + " " + "\n";
    }
    // when every entry is blank, the home entry is shown again
    boolean skipPartial = true;
    for (int i = 0; i < values.length; i++) {
      if (0 != values[i].trim().length()) { skipPartial = false; break; }
    }
    if (skipPartial) {
      values[labels.length - 1] = labels[labels.length - 1];
    }
    // The timeout is appended to every reply, the single-entry updates included.
    if (timeout.length() > 0) {
      output += "`" + timeout;
    }
    if (!somethingChanged) {
      // Each entry but the last adds "|title~value", then "`step" and "~unit~scale~offset"; entry
      // 0 sends step 100 with an empty scale and offset.
      for (int i = 0; i < titles.length - 1; i++) {
        output += "|" + titles[i] + "~" + values[i];
        output += "`" + steps[i];
        output += "~" + units[i];
        output += "~" + scales[i];
        output += "~" + offsets[i];
      }
      // the last entry carries no step
      for (int i = titles.length - 1; i < titles.length; i++) {
        output += "|" + titles[i] + "~" + values[i];
        output += "~" + units[i];
        output += "~" + scales[i];
        output += "~" + offsets[i];
      }
      output = FragmentUtils.appendTwoStrings(new StringBuilder(), output, "}");
    } return new ViewStateAdapter(output);
  }
}
