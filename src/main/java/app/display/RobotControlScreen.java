package app.display;

import app.bluetooth.ViewStateAdapter;
import screens.ScreenBase;

public final class RobotControlScreen extends ScreenBase {

    public String text;

    public RobotControlScreen() {
        super();
    }

    @Override
    public final ViewStateAdapter render(byte[] input) {
        text = "{}";
        readInput(input);
        // Only "." produces controls. Every other input, slider moves included, gets "{}", and no
        // value is read.
        if (".".equals(this.input)) {
            text = "{.Robot control" +
                    "|f~Forward `25`100`-100~%~~0" +
                    "|l~Right `20`100`-100~%~~0}";
        }
        return new ViewStateAdapter(text);
    }

}
