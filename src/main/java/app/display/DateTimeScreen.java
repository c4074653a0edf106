/*
 * Holds an editable date and time and answers each message with a screen that lists them as six
 * numeric fields. A "." message clears depth and sends the full screen. Every other message adds
 * one to depth, stores a readInt value into the field named by a single-letter command, and
 * resends the screen with depth shown both as a row of dots and as a number. The six fields and
 * depth persist between calls, so the screen always shows what the latest messages set.
 */
package app.display;

import app.bluetooth.ConstraintUtil;
import app.bluetooth.ViewStateAdapter;
import app.fragment.FragmentUtils;
import app.screen.ScreenBase;

public final class DateTimeScreen extends ScreenBase {
  public int year;
  public int month;
  public int day;
  public int hour;
  public int minute;
  public int second;
  /**
   * Counts the non-"." messages since the last "."; any command increments it, even one that
   * matches no field.
   */
  public int depth;
  public String output;

  @Override
   public final ViewStateAdapter processMessage(byte[] bytes) {
      this.output = "{}";
      this.parseCommand(bytes);
      String command = this.command;
      StringBuilder builder;
      int i;
      if (".".equals(command)) {
         this.depth = 0;
         builder = new StringBuilder();
         builder.append("{.Set date and time\nCurrent Setting\n");
         builder.append(this.year);
         builder.append("-");
         builder.append(this.month);
         builder.append("-");
         builder.append(this.day);
         builder.append(" ");
         builder.append(this.hour);
         builder.append(":");
         builder.append(this.minute);
         builder.append(":");
         builder.append(this.second);
         // Each field goes out as "<cmd>~<label> `<current>`<bound>`<bound>" with the larger bound
         // first, e.g. the year item carries 2032 then 2012, and the second item carries 59 then
         // 0.
         builder.append("|y~Year `");
         builder.append(this.year);
         builder.append("`2032`2012|m~Month `");
         builder.append(this.month);
         builder.append("`12`1|d~Day `");
         builder.append(this.day);
         builder.append("`31`1|h~Hour `");
         builder.append(this.hour);
         builder.append("`23`0|M~min `");
         builder.append(this.minute);
         builder.append("`59`0|s~sec `");
         this.output = ConstraintUtil.appendIntAndString(builder, this.second, "`59`0}");
      } else {
         // Values from readInt are stored exactly as given, with no check against the bounds sent
         // in the screen.
         ++this.depth;
         if ("y".equals(command)) {
            this.year = this.readInt();
         } else if ("m".equals(command)) {
            this.month = this.readInt();
         } else if ("d".equals(command)) {
            this.day = this.readInt();
         } else if ("h".equals(command)) {
            this.hour = this.readInt();
         } else if ("M".equals(command)) {
            this.minute = this.readInt();
         } else if ("s".equals(command)) {
            this.second = this.readInt();
         }

         // This reply starts with "{:" rather than the "{." used for "."; the trailing space comes
         // before the dots.
         this.output = "{:Set date and time\nCurrent Setting\n ";

         // Appends one dot per step, so after three updates the line reads " ..." and the status
         // ends with "\n3".
         for(i = 0; i < this.depth; ++i) {
            this.output = FragmentUtils.appendTwoStrings(new StringBuilder(), this.output, ".");
         }

         builder = new StringBuilder();
         builder.append(this.output);
         // Numbers are appended without zero padding, so a minute of 5 and a second of 0 show as
         // ":5:0".
         builder.append(this.year);
         builder.append("-");
         builder.append(this.month);
         builder.append("-");
         builder.append(this.day);
         builder.append(" ");
         builder.append(this.hour);
         builder.append(":");
         builder.append(this.minute);
         builder.append(":");
         builder.append(this.second);
         this.output = builder.toString();
         builder = new StringBuilder();
         builder.append(this.output);
         builder.append("\n");
         builder.append(this.depth);
         this.output = builder.toString();
         builder = new StringBuilder();
         builder.append(this.output);
         builder.append("|y~Year `");
         builder.append(this.year);
         builder.append("`2032`2012|m~Month `");
         builder.append(this.month);
         builder.append("`12`1|d~Day `");
         builder.append(this.day);
         builder.append("`31`1|h~Hour `");
         builder.append(this.hour);
         builder.append("`23`0|M~min `");
         builder.append(this.minute);
         builder.append("`59`0|s~sec `");
         this.output = ConstraintUtil.appendIntAndString(builder, this.second, "`59`0}");
      }

      return new ViewStateAdapter(this.output);
   }

   public DateTimeScreen() {
      this.year = 2013;
      this.month = 11;
      this.day = 16;
      this.hour = 12;
      this.minute = 44;
      this.second = 0;
      this.depth = 0;
   }
}
