/*
 * Replies for a slider test screen: "." sends four sliders, s, a, b and c, at a shared value, and
 * any of those four commands reads a new value and updates all four at once.
 */
package app.display;

import app.bluetooth.ViewStateAdapter;
import app.screen.ScreenBase;

public final class SliderTestScreen2 extends ScreenBase {
  public String output;
  /**
   * Starts at -2 until the first slider command.
   */
  public long value = -2L;
  @Override public ViewStateAdapter processMessage(byte[] data) {
    output = "{}"; parseCommand(data);
    if (".".equals(command)) {
      output = "{,~Slider Test";
      output += "|s`" + value + "~Output is ~~Off\\On";
      output += "|a`" + value + "~Output is~~a\\";
      output += "|b`" + value + "~Output is~~\\b";
      output += "|c`" + value + "~Output is~~\\~t}";
    } else {
      boolean somethingChanged = "s".equals(command) || "a".equals(command) || "b".equals(command) || "c".equals(command);
      if (somethingChanged) {
        value = readInt();
        output = "{;|s`" + value + "|a`" + value + "|b`" + value + "|c`" + value + "}";
      }
    } return new ViewStateAdapter(output);
  }
}
