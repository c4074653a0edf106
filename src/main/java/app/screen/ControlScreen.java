/*
 * Turns a received command into screen text: after parseCommand, a '.' command yields the fixed
 * control menu, any other yields "{}", and the text is wrapped in a ViewStateAdapter.
 */
package app.screen;

import app.bluetooth.ViewStateAdapter;
import app.screen.ScreenBase;

public final class ControlScreen extends ScreenBase {

    @Override
    public final ViewStateAdapter processMessage(byte[] dxValue) {
        parseCommand(dxValue);
        // parseCommand must leave command non-empty, or charAt(0) throws.
        char cmd = command.charAt(0);
        String screenValues;

        if ('.' == cmd) {
            screenValues = "{,<bg n><b><+8><a>~Fish Tank Control`0|A<bg g><+5>`0~Pump is ~~Stopped\\Running~|B<bg g><+5>`1~Light is ~~Off\\On~}";
        } else {
            screenValues = "{}";
        }

        return new ViewStateAdapter(screenValues);
    }
}
