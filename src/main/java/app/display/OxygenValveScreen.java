/*
 * Simulates a reading that drifts on every message, with a valve switch that pushes it upward, and
 * reports both on one screen. Each call first adjusts oxygenLevel and only then parses the
 * command. "." sends the full screen, or a short "{;" header when isRefresh() is true. "A" sets
 * valveOn from readInt and resends the screen, and any other command gets "{}". buildScreen
 * assembles the level item and the valve item from the current fields.
 */
package app.display;

import app.bluetooth.ViewStateAdapter;
import app.fragment.FragmentUtils;
import app.screen.ScreenBase;

public final class OxygenValveScreen extends ScreenBase {
   public int oxygenLevel;
   public boolean valveOn;
   public String output;

   @Override
   public final ViewStateAdapter processMessage(byte[] bytes) {
      this.output = "{}";
      // The level falls by 2 while it is above 90; then, if the valve is on, it rises by 4 while
      // below 310. The net change is +2 per message with the valve on and -2 with it off. From 209
      // it sinks to 89 and stops there, or it climbs and then swings between 311 and 313.
      int level = this.oxygenLevel;
      if (level > 90) {
         this.oxygenLevel = level - 2;
      }

      if (this.valveOn) {
         level = this.oxygenLevel;
         if (level < 310) {
            this.oxygenLevel = level + 4;
         }
      }

      this.parseCommand(bytes);
      String command = this.command;
      if (".".equals(command)) {
         if (!this.isRefresh()) {
            this.output = FragmentUtils.concatStrings(this.buildScreen("{,<bg 000040>`1000~Oxygen~" + this.version), "}");
         } else {
            this.output = FragmentUtils.concatStrings(this.buildScreen("{;"), "}");
         }
      } else if ("A".equals(command)) {
         // Any nonzero number, negative ones included, turns the valve on.
         if (this.readInt() == 0) {
            this.valveOn = false;
         } else {
            this.valveOn = true;
         }

         this.output = FragmentUtils.concatStrings(this.buildScreen("{;"), "}");
      }

      return new ViewStateAdapter(this.output);
   }

   public final String buildScreen(String prefix) {
         String text = FragmentUtils.concatStrings(prefix, "|!C<b><+3>");
         int level = this.oxygenLevel;
         // green background while the level is in range, red otherwise
         if (level >= 195 && level <= 235) {
            text = FragmentUtils.concatStrings(text, "<bg g>");
         } else {
            text = FragmentUtils.concatStrings(text, "<bg r>@+");
         }

         // The level written here is the value already adjusted by this same message.
         StringBuilder builder = FragmentUtils.startBuilder(FragmentUtils.concatStrings(text, "`"));
         builder.append(this.oxygenLevel);
         text = builder.toString();
         text = FragmentUtils.concatStrings(text, "~O\u00b2\n");
         text = FragmentUtils.concatStrings(text, "`270");
         text = FragmentUtils.concatStrings(text, "`150");
         text = FragmentUtils.concatStrings(text, "~%~27~15");
         StringBuilder valveBuilder = FragmentUtils.buildPair(text, "|A<bg bl>`");
         String valveState;
         // The valve item's value is "1" or "0", matching the two-entry Off\On list appended after
         // it.
         if (this.valveOn) {
            valveState = "1";
         } else {
            valveState = "0";
         }

         return FragmentUtils.appendTwoStrings(valveBuilder, valveState, "~<+2>Oxygen Valve\n~~Off\\On");
   }

   public OxygenValveScreen() {
      this.output = "";
      this.valveOn = false;
      this.oxygenLevel = 209;
   }
}
