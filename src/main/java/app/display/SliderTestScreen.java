/*
 * Shows one slider whose value persists in sliderValue between calls.
 */
package app.display;

import app.bluetooth.ViewStateAdapter;
import app.screen.ScreenBase;

public final class SliderTestScreen extends ScreenBase {

    public String text;
    /**
     * Starts at -2. An "s" command replaces it with readInt(), and later "." requests show the
     * stored value.
     */
    public long sliderValue = -2L;

    public SliderTestScreen() {
        super();
    }

    @Override
    public final ViewStateAdapter processMessage(byte[] input) {
        text = "{}";
        parseCommand(input);
        // "." and "s" send the same slider, prefixed "{," and "{;". With value -2 it reads
        // "|s`-2~Set Font Size &lt;~>`+12`-6~+12~-6". Other input returns "{}".
        if (".".equals(this.command)) {
            text = "{,~Slider Test";
            text = text + "|s`" + sliderValue
                    + "~Set Font Size &lt;" +
                    "~>`+12`-6~+12~-6}";
        } else if ("s".equals(this.command)) {
            sliderValue = readInt();
            text = "{;~Slider Test";
            text = text + "|s`" + sliderValue
                    + "~Set Font Size &lt;" +
                    "~>`+12`-6~+12~-6" +
                    "}";
        }
        return new ViewStateAdapter(text);
    }

}
