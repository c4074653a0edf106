/*
 * Turns each incoming message into a reply string wrapped in a ViewStateAdapter, with its
 * behaviour fixed by the mode given to the constructor. In mode 0 it serves a two-item menu, and
 * each item returns a long list of readings that all carry the shared supplyIndex as their value.
 * Any other mode serves a four-option single-selection screen: supplyIndex is sent as the current
 * choice, and the returned choice is stored back into it. Every call resets output to "{}", calls
 * parseCommand(bytes) and only then reads command, so a command that matches no branch gets "{}"
 * back. supplyIndex is the only state carried from one message to the next.
 */
package app.display;

import app.bluetooth.ConstraintUtil;
import app.bluetooth.ViewStateAdapter;
import app.fragment.FragmentUtils;
import app.screen.ScreenBase;

public final class AtodMenuScreen extends ScreenBase {
  /**
   * Set once in the constructor. Value 0 selects the reading-menu branch and every other value
   * selects the selection branch, so one instance never moves between them.
   */
  public final int mode;
  /**
   * Starts at 0 for mode 1 and at 2 for every other mode. Mode 0 multiplies it by 4 on
   * unrecognised commands and resets it to 2 on "."; the other modes overwrite it with whatever
   * readInt returns.
   */
  public int supplyIndex;
  /**
   * Last reply built; it is overwritten with "{}" at the start of every call, so nothing from an
   * earlier reply leaks into the next.
   */
  public String output;

  @Override
  public final ViewStateAdapter processMessage(byte[] bytes) {
          switch(this.mode) {
          case 0:
             this.output = "{}";
             // parseCommand must run on the same bytes before command is read; the default branch
             // repeats the same two steps.
             this.parseCommand(bytes);
             String command = this.command;
             // Besides reopening the menu, "." puts supplyIndex back to 2 and undoes any earlier
             // multiplications.
             if (".".equals(command)) {
                this.supplyIndex = 2;
                this.output = "{.Example AtoD Reading Menu|1~zero offset|2~-10.0 offset}";
             } else if ("1".equals(command)) {
                // Command "1" lists sixteen readings: eight under letter a, then one each under b
                // to i. Each entry has the form "<letter>~Supply<N>:`<N or -N>~
                // Volts~<value>~-0.0", where N is supplyIndex and the values rise tenfold from
                // 0.000000123456789 to 123456789.1. The sign of the second N depends on whether
                // the segment before it ends in "`" or "`-".
                StringBuilder builder = new StringBuilder();
                builder.append("{.Zero offset`3000|a~Supply");
                builder.append(this.supplyIndex);
                builder.append(":`");
                builder.append(this.supplyIndex);
                builder.append("~ Volts~0.000000123456789~-0.0|a~Supply");
                builder.append(this.supplyIndex);
                builder.append(":`-");
                builder.append(this.supplyIndex);
                builder.append("~ Volts~0.00000123456789~-0.0|a~Supply");
                builder.append(this.supplyIndex);
                builder.append(":`");
                builder.append(this.supplyIndex);
                builder.append("~ Volts~0.0000123456789~-0.0|a~Supply");
                builder.append(this.supplyIndex);
                builder.append(":`-");
                builder.append(this.supplyIndex);
                builder.append("~ Volts~0.000123456789~-0.0|a~Supply");
                builder.append(this.supplyIndex);
                builder.append(":`");
                builder.append(this.supplyIndex);
                builder.append("~ Volts~0.00123456789~-0.0|a~Supply");
                builder.append(this.supplyIndex);
                builder.append(":`-");
                builder.append(this.supplyIndex);
                builder.append("~ Volts~0.0123456789~-0.0|a~Supply");
                builder.append(this.supplyIndex);
                builder.append(":`");
                builder.append(this.supplyIndex);
                builder.append("~ Volts~0.123456789~-0.0|a~Supply");
                builder.append(this.supplyIndex);
                builder.append(":`-");
                builder.append(this.supplyIndex);
                builder.append("~ Volts~1.23456789~-0.0|b~Supply");
                builder.append(this.supplyIndex);
                builder.append(":`");
                builder.append(this.supplyIndex);
                builder.append("~ Volts~12.3456789~-0.0|c~Supply");
                builder.append(this.supplyIndex);
                builder.append(":`-");
                builder.append(this.supplyIndex);
                builder.append("~ Volts~123.456789~-0.0|d~Supply");
                builder.append(this.supplyIndex);
                builder.append(":`");
                builder.append(this.supplyIndex);
                builder.append("~ Volts~1234.56789~-0.0|e~Supply");
                builder.append(this.supplyIndex);
                builder.append(":`-");
                builder.append(this.supplyIndex);
                builder.append("~ Volts~12345.6789~-0.0|f~Supply");
                builder.append(this.supplyIndex);
                builder.append(":`-");
                builder.append(this.supplyIndex);
                builder.append("~ Volts~123456.789~-0.0|g~Supply");
                builder.append(this.supplyIndex);
                builder.append(":`");
                builder.append(this.supplyIndex);
                builder.append("~ Volts~1234567.89~-0.0|h~Supply");
                builder.append(this.supplyIndex);
                builder.append(":`-");
                builder.append(this.supplyIndex);
                builder.append("~ Volts~12345678.9~-0.0|i~Supply");
                builder.append(this.supplyIndex);
                builder.append(":`");
                // The last entry's value text and the closing brace go to
                // ConstraintUtil.appendIntAndString together with supplyIndex, and its result
                // becomes the whole reply.
                this.output = ConstraintUtil.appendIntAndString(builder, this.supplyIndex, "~ Volts~123456789.1~-0.0}");
             } else if ("2".equals(command)) {
                // Command "2" builds the same sixteen entries with the spaced label "Supply <N>
                // -10.1: " and -10.1 in the last field in place of -0.0. For example, with
                // supplyIndex 2 the first entry starts "a~Supply 2 -10.1: `2".
                StringBuilder builder = new StringBuilder();
                builder.append("{.-10.1 offset`3000|a~Supply ");
                builder.append(this.supplyIndex);
                builder.append(" -10.1: `");
                builder.append(this.supplyIndex);
                builder.append("~ Volts~0.000000123456789~-10.1|a~Supply ");
                builder.append(this.supplyIndex);
                builder.append(" -10.1: `-");
                builder.append(this.supplyIndex);
                builder.append("~ Volts~0.00000123456789~-10.1|a~Supply ");
                builder.append(this.supplyIndex);
                builder.append(" -10.1: `");
                builder.append(this.supplyIndex);
                builder.append("~ Volts~0.0000123456789~-10.1|a~Supply ");
                builder.append(this.supplyIndex);
                builder.append(" -10.1: `-");
                builder.append(this.supplyIndex);
                builder.append("~ Volts~0.000123456789~-10.1|a~Supply ");
                builder.append(this.supplyIndex);
                builder.append(" -10.1: `");
                builder.append(this.supplyIndex);
                builder.append("~ Volts~0.00123456789~-10.1|a~Supply ");
                builder.append(this.supplyIndex);
                builder.append(" -10.1: `-");
                builder.append(this.supplyIndex);
                builder.append("~ Volts~0.0123456789~-10.1|a~Supply ");
                builder.append(this.supplyIndex);
                builder.append(" -10.1: `");
                builder.append(this.supplyIndex);
                builder.append("~ Volts~0.123456789~-10.1|a~Supply ");
                builder.append(this.supplyIndex);
                builder.append(" -10.1: `-");
                builder.append(this.supplyIndex);
                builder.append("~ Volts~1.23456789~-10.1|b~Supply ");
                builder.append(this.supplyIndex);
                builder.append(" -10.1: `");
                builder.append(this.supplyIndex);
                builder.append("~ Volts~12.3456789~-10.1|c~Supply ");
                builder.append(this.supplyIndex);
                builder.append(" -10.1: `-");
                builder.append(this.supplyIndex);
                builder.append("~ Volts~123.456789~-10.1|d~Supply ");
                builder.append(this.supplyIndex);
                builder.append(" -10.1: `");
                builder.append(this.supplyIndex);
                builder.append("~ Volts~1234.56789~-10.1|e~Supply ");
                builder.append(this.supplyIndex);
                builder.append(" -10.1: `-");
                builder.append(this.supplyIndex);
                builder.append("~ Volts~12345.6789~-10.1|f~Supply ");
                builder.append(this.supplyIndex);
                builder.append(" -10.1: `-");
                builder.append(this.supplyIndex);
                builder.append("~ Volts~123456.789~-10.1|g~Supply ");
                builder.append(this.supplyIndex);
                builder.append(" -10.1: `");
                builder.append(this.supplyIndex);
                builder.append("~ Volts~1234567.89~-10.1|h~Supply ");
                builder.append(this.supplyIndex);
                builder.append(" -10.1: `-");
                builder.append(this.supplyIndex);
                builder.append("~ Volts~12345678.9~-10.1|i~Supply ");
                builder.append(this.supplyIndex);
                builder.append(" -10.1: `");
                this.output = ConstraintUtil.appendIntAndString(builder, this.supplyIndex, "~ Volts~123456789.1~-10.1}");
             } else {
                // Any other command multiplies supplyIndex by 4 and replies "{}". Starting from 2
                // it goes 8, 32, 128 and so on. After fifteen such messages it reaches 2^31, which
                // wraps to Integer.MIN_VALUE; the next multiply leaves 0, and it stays 0 until "."
                // resets it.
                this.supplyIndex *= 4;
             }
             break;
          // Every mode other than 0 takes this branch.
          default:
             this.output = "{}";
             this.parseCommand(bytes);
             command = this.command;
             if (".".equals(command)) {
                // "." builds "{?S`<supplyIndex>~" followed by the help text and the options Off,
                // Low, Medium and High, so the stored supplyIndex goes out as the current
                // selection.
                this.output = "{?S";
                this.output = this.output + "`" + this.supplyIndex;
                this.output = FragmentUtils.appendTwoStrings(new StringBuilder(), this.output, "~<+1><b><w>Single-selection Example Screen\nThe pfodDevice determines what is displayed on this screen.  When you press the Accept button your selection is sent back to the pfodDevice and the previous menu is displayed.\nLine1\nLine2\nLine3\nLine4\nLine5\nLine6\nLine7\nLine8|Off|Low|Medium|High}");
             } else if ("S".equals(command)) {
                // "S" stores the number readInt yields as the new choice. output stays "{}", so
                // this reply carries no screen.
                this.supplyIndex = this.readInt();
             }
          }

          return new ViewStateAdapter(this.output);
   }

   public AtodMenuScreen(int mode) {
      this.supplyIndex = 0;
      this.output = "";
      this.mode = mode;
      // Mode 1 keeps supplyIndex at 0. Every other mode, including mode 0, starts at 2, the same
      // value "." sets in mode 0.
      if (mode != 1) {
         this.supplyIndex = 2;
      }

   }
}
