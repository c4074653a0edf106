/*
 * Serves a single-selection screen that lists a Default entry followed by every colour in
 * Colour.DEFAULT_COLOURS, and remembers which entry was picked. "." builds the list with selected
 * as the current choice. "S" stores readInt into selected and replies "{}". The entries array is
 * filled once in the constructor and then only read.
 */
package app.display;

import app.bluetooth.ViewStateAdapter;
import app.connection2.Colour;
import app.fragment.FragmentUtils;
import java.util.HashMap;
import java.util.Set;
import app.screen.ScreenBase;

public final class SingleSelectionScreen extends ScreenBase {
  public final Colour[] entries;
  public int selected;
  public String output;

  @Override
  public final ViewStateAdapter processMessage(byte[] bytes) {
     this.output = "{}";
     this.parseCommand(bytes);
     String command = this.command;
     if (".".equals(command)) {
        this.output = "{?S";
        this.output = this.output + "`" + this.selected;
        this.output = FragmentUtils.appendTwoStrings(new StringBuilder(), this.output, "~<bg w><bw><b>Single-selection Example Screen");
        StringBuilder builder = new StringBuilder().append(this.output);
        StringBuilder defaultBuilder = new StringBuilder("|<bg bl><w><b><bw>Default</bw>  <");
        String hex = Integer.toHexString(16777215);

        // Left-pads the hex text with zeros to six digits, e.g. "ff" becomes "0000ff".
        while(hex.length() < 6) {
           hex = "0".concat(hex);
        }

        String items = FragmentUtils.appendTwoStrings(defaultBuilder, hex, ">Default");

        for(int i = 0; i < this.entries.length; ++i) {
           Colour colour = this.entries[i];
           // Text size cycles through 0, 2, 4, 6, 8 and 10, so the entry at index 7 uses 2 again.
           int size = i % 6 * 2;
           items = items + "|<bg bl><w><+" + size + "><b><i><bw>" + size + " " + colour.colourName + "</bw>  <" + colour.formatName + ">" + colour.colourName;
        }

        this.output = builder.append(items).toString();
        this.output = FragmentUtils.appendTwoStrings(new StringBuilder(), this.output, "}");
     } else if ("S".equals(command)) {
        this.selected = this.readInt();
     }

     return new ViewStateAdapter(this.output);
  }

  public SingleSelectionScreen() {
     this.selected = 0;
     this.output = "";
     HashMap colours = Colour.DEFAULT_COLOURS;
     this.entries = new Colour[colours.size()];
     int i = 0;

     // Entries follow HashMap key iteration order, which is unspecified. The listed order, and so
     // the position each colour takes, does not follow the order the map was filled in.
     for (String key : (Set<String>) colours.keySet()) {
        this.entries[i] = Colour.DEFAULT_COLOURS.get(key);
        i++;
     }

  }
}
