/*
 * Answers "." with a fixed two-row screen titled Robot control, and every other command with "{}";
 * no value is read or kept between calls.
 */
package app.display;

import app.bluetooth.ViewStateAdapter;
import app.screen.ScreenBase;

public final class RobotControlScreen extends ScreenBase {

    public String text;

    public RobotControlScreen() {
        super();
    }

    @Override
    public final ViewStateAdapter processMessage(byte[] input) {
        text = "{}";
        parseCommand(input);
        if (".".equals(this.command)) {
            text = "{.Robot control" +
                    "|f~Forward `25`100`-100~%~~0" +
                    "|l~Right `20`100`-100~%~~0}";
        }
        return new ViewStateAdapter(text);
    }

}
