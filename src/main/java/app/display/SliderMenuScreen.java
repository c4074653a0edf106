/*
 * Drives a ten-row test menu whose rows live in parallel arrays indexed 0 to 9. A "." message
 * raises sliderCount and sends the whole menu. A numeric command picks a row: rows 1 to 8 get a
 * single-row update, while rows 0 and 9 rebuild the whole menu. Afterwards that row's name is
 * blanked, which drops its label from full menus until it is restored. names holds the labels
 * actually sent, copied from and restored from labels. increments, scaleValues, offsetValues,
 * scale and offset carry changes from earlier updates into later full menus.
 */
package app.display;

import app.bluetooth.ConstraintUtil;
import app.bluetooth.ViewStateAdapter;
import app.fragment.FragmentUtils;
import app.screen.ScreenBase;

public final class SliderMenuScreen extends ScreenBase {
   /**
    * Read only by command "0": mode 0 then sets the footer to "0".
    */
   public final int mode;
   public final String[] labels;
   public final String[] names;
   public final String[] prefixes;
   /**
    * Each row's first number, (i + 1) * 100; row 1's value grows by 10 on every command "1".
    */
   public final int[] increments;
   /**
    * (i + 1) * 1000, sent after the increment in rows 0 to 8 and never changed.
    */
   public final int[] multipliers;
   /**
    * Text for each row's scale slot and, in offsetValues, its offset slot. Rows 2 and 3 start as
    * "a" and are rewritten by commands "2" and "3".
    */
   public final String[] scaleValues;
   public final String[] offsetValues;
   /**
    * Added after a "`" to every reply while it is non-empty; it starts as "2000".
    */
   public String footer;
   public String output;
   public double scale = 1.0;
   public double offset = 0.0;
   public final String[] unitSuffixes;
   public int unitUpdates = 0;
   /**
    * Incremented on each "." and written before every non-blank label in full menus, e.g. "2:"
    * after the second ".".
    */
   public int sliderCount;

   @Override
   public final ViewStateAdapter processMessage(byte[] bytes) {
      int i;
      StringBuilder builder;
      this.output = "{}";
      this.parseCommand(bytes);
      // The last row's name is restored at the start of every message, so blanking row 9 lasts
      // only for the reply that did it.
      this.names[this.labels.length - 1] = this.labels[this.labels.length - 1];
      String command = this.command;
      boolean updateOnly;
      int row;
      byte index;
      if (".".equals(command)) {
         ++this.sliderCount;
         this.output = ConstraintUtil.appendIntAndString(new StringBuilder("{.Slider:"), this.sliderCount, " Menu Test Screen\nline10");
         updateOnly = false;
      } else {
         for(i = 0; i < this.increments.length; ++i) {
         }

         // The command must be a decimal number. Integer.parseInt throws NumberFormatException on
         // anything else, the byte cast wraps values above 127 to negatives, and any index outside
         // 0 to 9 throws ArrayIndexOutOfBoundsException on the names lookup just below.
         index = (byte)Integer.parseInt(command);
         // Uses the name as it stands before this message blanks it, so selecting a row a second
         // time shows its blank text.
         this.output = FragmentUtils.appendTwoStrings(new StringBuilder("{: Selected "), this.names[index], "\n in Number Menu Test Screen");
         switch(index) {
         case 0:
            // only the first mode changes the footer on refresh
            if (this.mode == 0) {
               this.footer = "0";
            }
            updateOnly = false;
            break;
         case 1:
            // For example, the first "1" raises row 1 from 200 to 210, and that new number is what
            // the update sends.
            this.increments[index] += 10;
            this.output = FragmentUtils.concatInt("{:Update Current|", index);
            this.output = ConstraintUtil.appendIntAndString(new StringBuilder().append(this.output).append("`"), this.increments[index], "}");
            updateOnly = true;
            break;
         case 2:
            // StringBuilder.append(double) formats like Double.toString, so repeated 0.1 steps
            // show rounding: 1.0 becomes "1.1", then "1.2000000000000002".
            this.scale += 0.1;
            builder = new StringBuilder();
            builder.append("");
            builder.append(this.scale);
            this.scaleValues[index] = builder.toString();
            this.output = FragmentUtils.concatInt("{:Update Scale|", index);
            this.output = FragmentUtils.appendTwoStrings(new StringBuilder(), this.output, "`");
            this.output = FragmentUtils.appendTwoStrings(new StringBuilder().append(this.output).append("~~"), this.scaleValues[index], "}");
            updateOnly = true;
            break;
         case 3:
            // Each "3" adds 10.1, giving "10.1" and then "20.2"; offsetValues[3] keeps the latest
            // text for later full menus.
            this.offset += 10.1;
            builder = new StringBuilder();
            builder.append("");
            builder.append(this.offset);
            this.offsetValues[index] = builder.toString();
            this.output = FragmentUtils.concatInt("{:Update Offset|", index);
            this.output = FragmentUtils.appendTwoStrings(new StringBuilder(), this.output, "` ");
            this.output = FragmentUtils.appendTwoStrings(new StringBuilder().append(this.output).append("~~ ~ "), this.offsetValues[index], "}");
            updateOnly = true;
            break;
         case 4:
            // Counts unit updates; each "4" sends the new count inside the unit text.
            ++this.unitUpdates;
            this.output = FragmentUtils.concatInt("{:Update Units|", index);
            this.output = ConstraintUtil.appendIntAndString(new StringBuilder().append(this.output).append("`~ Updated"), this.unitUpdates, " ~ ~}");
            updateOnly = true;
            break;
         case 5:
            // Rows 5 to 8 send fixed update bodies that differ only in which "~" slot holds "a",
            // an empty string or a space.
            this.output = FragmentUtils.concatInt("{:Update Invalid Scale|", index);
            this.output = FragmentUtils.appendTwoStrings(new StringBuilder(), this.output, "`~~a}");
            updateOnly = true;
            break;
         case 6:
            this.output = FragmentUtils.concatInt("{:Update Invalid Offset|", index);
            this.output = FragmentUtils.appendTwoStrings(new StringBuilder(), this.output, "`~~~a}");
            updateOnly = true;
            break;
         case 7:
            this.output = FragmentUtils.concatInt("{:|", index);
            this.output = FragmentUtils.appendTwoStrings(new StringBuilder(), this.output, "`~~~}");
            updateOnly = true;
            break;
         case 8:
            this.output = FragmentUtils.concatInt("{:|", index);
            this.output = FragmentUtils.appendTwoStrings(new StringBuilder(), this.output, "`~ ~~}");
            updateOnly = true;
            break;
         default:
            // Only row 9 reaches this branch, since other out-of-range indexes fail earlier. It
            // restores every name from labels and leaves updateOnly false, so the whole menu is
            // rebuilt.
            row = 0;

            while(true) {
               updateOnly = false;
               if (row >= this.labels.length) {
                  break;
               }

               this.names[row] = this.labels[row];
               ++row;
            }
         }

         // trim() reduces " \n" to empty, and that empty result is what the blank checks below
         // test for.
         this.names[index] = " \n";
      }

      // Counts leading blank names; i reaches names.length only if all ten are blank.
      for(i = 0; i < this.names.length && this.names[i].trim().length() == 0; ++i) {
      }

      // restore the last label only when every entry is blank
      if (i >= this.names.length) {
         this.names[this.names.length - 1] = this.labels[this.names.length - 1];
      }

      // The footer follows whatever has been built so far, so in a full menu it comes before the
      // row list.
      if (this.footer.length() > 0) {
         builder = new StringBuilder();
         builder.append(this.output);
         builder.append("`");
         builder.append(this.footer);
         this.output = builder.toString();
      }

      if (!updateOnly) {
         // Rows 0 to 8 carry increment and multiplier fields. The loop stops one short, leaving
         // row at 9 for the final-row loop below.
         for(row = 0; row < this.prefixes.length - 1; ++row) {
            this.output = FragmentUtils.appendTwoStrings(new StringBuilder().append(this.output).append("|"), this.prefixes[row], "~");
            // A blank name drops both the slider-count prefix and the label, so the row's numbers
            // follow "~" directly.
            if (this.names[row].trim().length() > 0) {
               builder = new StringBuilder();
               builder.append(this.output);
               builder.append(this.sliderCount);
               builder.append(":");
               builder.append(this.names[row]);
               this.output = builder.toString();
            }

            builder = new StringBuilder();
            builder.append(this.output);
            builder.append("`");
            builder.append(this.increments[row]);
            this.output = builder.toString();
            builder = new StringBuilder();
            builder.append(this.output);
            builder.append("`");
            builder.append(this.multipliers[row]);
            this.output = builder.toString();
            builder = new StringBuilder();
            builder.append(this.output);
            builder.append("~");
            builder.append(this.unitSuffixes[row]);
            this.output = builder.toString();
            builder = new StringBuilder();
            builder.append(this.output);
            builder.append("~");
            builder.append(this.scaleValues[row]);
            this.output = builder.toString();
            builder = new StringBuilder();
            builder.append(this.output);
            builder.append("~");
            builder.append(this.offsetValues[row]);
            this.output = builder.toString();
         }

         // Only the last row remains. It has no increment or multiplier, and its name is written
         // without the count prefix or a blank check.
         while(row < this.prefixes.length) {
            builder = new StringBuilder();
            builder.append(this.output);
            builder.append("|");
            builder.append(this.prefixes[row]);
            builder.append("~");
            builder.append(this.names[row]);
            this.output = builder.toString();
            builder = new StringBuilder();
            builder.append(this.output);
            builder.append("~");
            builder.append(this.unitSuffixes[row]);
            this.output = builder.toString();
            builder = new StringBuilder();
            builder.append(this.output);
            builder.append("~");
            builder.append(this.scaleValues[row]);
            this.output = builder.toString();
            builder = new StringBuilder();
            builder.append(this.output);
            builder.append("~");
            builder.append(this.offsetValues[row]);
            this.output = builder.toString();
            ++row;
         }

         this.output = FragmentUtils.appendTwoStrings(new StringBuilder(), this.output, "}");
      }

      return new ViewStateAdapter(this.output);
   }

   public SliderMenuScreen(int mode) {
      this.footer = "2000";
      this.output = "";
      this.sliderCount = 0;
      this.mode = mode;
      this.labels = new String[]{"0 Refresh\n", "1 Current Update\n", "2 Scale Update\n", "3 Offset Update\n", "4 Update unit\n", "5 Invalid Scale Update\n", "6 Invalid Offset Update\n", "7 Empty Unit Update\n", "8 Blank Unit Update\n", "9 Home"};
      this.names = new String[10];
      this.prefixes = new String[10];
      this.increments = new int[10];
      this.multipliers = new int[10];
      this.scaleValues = new String[10];
      this.offsetValues = new String[10];
      this.unitSuffixes = new String[10];

      // Every parallel array is filled at the same index, so labels must not be longer than the
      // ten slots allocated above.
      for(int i = 0; i < this.labels.length; ++i) {
         this.names[i] = this.labels[i];
         this.prefixes[i] = FragmentUtils.concatInt("", i);
         this.increments[i] = (i + 1) * 100;
         this.multipliers[i] = (i + 1) * 1000;
         this.unitSuffixes[i] = FragmentUtils.concatInt(" U", i + 1);
         this.scaleValues[i] = "";
         this.offsetValues[i] = "";
      }

      // Rows 2 and 3 start with "a" in the slot their commands later overwrite; rows 4 to 9 get
      // fixed scale and offset texts.
      this.scaleValues[2] = "a";
      this.offsetValues[3] = "a";
      this.scaleValues[4] = "100";
      this.offsetValues[4] = "1000";
      this.scaleValues[5] = "10";
      this.offsetValues[5] = "1000";
      this.scaleValues[6] = "10";
      this.offsetValues[6] = "1000";
      this.scaleValues[7] = "10";
      this.offsetValues[7] = "1000";
      this.scaleValues[8] = "10";
      this.offsetValues[8] = "1000";
      this.scaleValues[this.names.length - 1] = "1000";
      this.offsetValues[this.names.length - 1] = "1000";
   }
}
