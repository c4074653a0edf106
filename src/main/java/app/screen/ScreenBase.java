package app.screen;

import app.bluetooth.ViewStateAdapter;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * A simulated pfodDevice screen. processMessage gets each command the app sends, as
 * {version:name~key`arg`arg...}, and returns the reply; nextLogLine gives the raw data the device
 * streams between replies.
 */
public abstract class ScreenBase {

    /** The command name, without the braces, the version prefix and the arguments. */
    public String command = "";
    /** The version the screens are sent with; a request carrying it asks for a refresh only. */
    public String version = "";
    /** The version before ':' in the last command, or "" when it had none. */
    public String requestVersion = "";

    /** The screen that holds the last touch: the cell touched and the action code. */
    public final ScreenBase touchInput = this;
    public int touchX;
    public int touchY;
    public int touchAction;
    public String touchKey = "";

    /** Set once the screen has been sent in full; cleared to have it sent in full again. */
    public boolean drawn;

    public final ArrayList<String> args = new ArrayList<>();
    public final ArrayList<Character> separators = new ArrayList<>();
    public int argIndex;

    public abstract ViewStateAdapter processMessage(byte[] msg);

    /** The next raw data text; "" when there is none. */
    public String nextLogLine() {
        return "";
    }

    public void reset() {
    }

    /** Starts the screen afresh for a new connection. */
    public void load() {
        reset();
    }

    /**
     * Splits a command into its name, version and arguments. '`' goes before a number and '~'
     * before a text; the first text of a touch is the touch zone's key, followed by x, y and the
     * action.
     */
    public final void parseCommand(byte[] msg) {
        String text = new String(msg, StandardCharsets.UTF_8);
        int start = text.indexOf('{') + 1;
        int end = text.lastIndexOf('}');
        if (end < start) {
            end = text.length();
        }
        text = text.substring(start, end);
        int nameEnd = 0;
        while (nameEnd < text.length() && text.charAt(nameEnd) != '`' && text.charAt(nameEnd) != '~') {
            nameEnd++;
        }
        String name = text.substring(0, nameEnd);
        int colon = name.indexOf(':');
        requestVersion = colon < 0 ? "" : name.substring(0, colon);
        command = name.substring(colon + 1);

        args.clear();
        separators.clear();
        argIndex = 0;
        int i = nameEnd;
        while (i < text.length()) {
            char sep = text.charAt(i);
            int j = i + 1;
            while (j < text.length() && text.charAt(j) != '`' && text.charAt(j) != '~') {
                j++;
            }
            separators.add(sep);
            args.add(text.substring(i + 1, j));
            i = j;
        }

        touchKey = "";
        if (!args.isEmpty() && separators.get(0) == '~') {
            touchKey = args.get(0);
            touchX = intArg(1);
            touchY = intArg(2);
            touchAction = intArg(3);
        }
    }

    public final int intArg(int index) {
        return index < args.size() ? Integer.parseInt(args.get(index).trim()) : 0;
    }

    /** True when the app already holds this version of the screen and asks only for its changes. */
    public final boolean isRefresh() {
        return requestVersion.length() > 0 && requestVersion.equals(version);
    }

    public final int argCount() {
        return args.size();
    }

    /** The next number argument; 0 when there is none. */
    public final int readInt() {
        while (argIndex < args.size() && separators.get(argIndex) != '`') {
            argIndex++;
        }
        if (argIndex >= args.size()) {
            return 0;
        }
        return Integer.parseInt(args.get(argIndex++).trim());
    }

    /** The next argument as text; "" when there is none. */
    public final String readString() {
        return argIndex < args.size() ? args.get(argIndex++) : "";
    }

    /** The version as the field that ends a screen's or drawing's header. */
    public final String versionSuffix() {
        return "~" + version;
    }

    public final boolean isDrawn() {
        return drawn;
    }

    public final void markDrawn() {
        drawn = true;
    }

    public final void invalidate() {
        drawn = false;
    }

    /** The key of the touch zone touched, or ' ' when the command is no touch. */
    public final char getKeyChar() {
        return touchKey.length() > 0 ? touchKey.charAt(0) : ' ';
    }
}
