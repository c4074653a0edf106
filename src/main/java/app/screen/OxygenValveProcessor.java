/*
 * Simulates an oxygen level that a remote display reads and a switch controls. Each incoming
 * message first ages the state and then builds a reply string in the display's markup. A '.'
 * message returns either a short refresh update or the full screen layout with the slider and
 * switch. An 'A' message sets the valve from the parsed integer. Any other command gets an empty
 * "{}" reply, and reset restores the starting state.
 */
package app.screen;

import app.screen.ScreenBase;
import app.bluetooth.ViewStateAdapter;

public final class OxygenValveProcessor extends ScreenBase {
    public boolean valveOn = false;
    public int oxygenLevel = 209;

    /**
     * Levels from 195 to 235 inclusive draw on green and anything else on red with the extra "@+"
     * marker, and LOW or HIGH is appended outside that band.
     */
    public final String describeLevel() {
        int current = oxygenLevel;
        String color = (current >= 195 && current <= 235) ? "{;|!C<bg g>" : "{;|!C<bg r>@+";
        String block = color + '`' + oxygenLevel;
        block = block + "~O² ";
        current = oxygenLevel;
        if (current < 195) {
            return block + "LOW\n";
        }
        return current > 235 ? block + "HIGH\n" : block + '\n';
    }

    @Override
    public final ViewStateAdapter processMessage(byte[] raw) {
        parseCommand(raw);
        char command = this.command.charAt(0);
        // Every message moves the level, whatever the command; with the valve on and level 209 it
        // becomes 209 - 2 + 4 = 211, and with the valve off it falls by 2 until it reaches 90 or
        // 91.
        if (oxygenLevel > 90) {
            oxygenLevel -= 2;
        }
        if (valveOn && oxygenLevel < 310) {
            oxygenLevel += 4;
        }
        String content;
        if ('.' == command) {
            // A refresh only resends the changing value and switch state, not the static layout
            // text.
            if (isRefresh()) {
                content = describeLevel() + "|A`" + (valveOn ? '1' : '0') + '}';
            } else {
                String template = "{,<bg 000040>~<b><y>Keep the O² in the <00e000>green</00e000>\nusing the Oxygen Valve</b>\n<-3>An alarm will sound and the display will start flashing if levels exceeded safe values.\n<-1>\npfodApp lets you select the sound played. See pfodAppForAndroidGettingStarted for how to change the sound~"
                        + version;
                content = template + "`1000" + "|!C<b><+3>";
                int current = oxygenLevel;
                // Same colour bands as describeLevel, written out inline for the full layout.
                content = current < 195 ? content + "<bg r>@+" + '`' + current : (current > 235 ? content + "<bg r>@+" + '`' + current : content + "<bg g>" + '`' + current);
                content = content + "~O² ";
                current = oxygenLevel;
                if (current < 195) {
                    content += "LOW\n";
                } else {
                    content = current > 235 ? content + "HIGH\n" : content + '\n';
                }
                content = content + "`270`150~%~27~15" + "|A<bg bl>`" + (valveOn ? '1' : '0') + "~<+2>Oxygen Valve\n~~Off\\On" + '}';
            }
        } else if ('A' == command) {
            // Any non-zero value turns the valve on.
            if (readInt() == 0) {
                valveOn = false;
            } else {
                valveOn = true;
            }
            content = describeLevel() + "|A`" + (valveOn ? '1' : '0') + '}';
        } else {
            content = "{}";
        }
        return new ViewStateAdapter(content);
    }

    @Override
    public final void reset() {
        valveOn = false;
        oxygenLevel = 209;
    }
}
