package app.connection2;

/**
 * One command for the device: its text (without the enclosing braces), where it came from and,
 * for touches on a drawing, the load command of that drawing.
 */
public final class PfodCommand {

    public static final PfodCommand EMPTY = new PfodCommand("", CommandSource.EMPTY, false);

    public final String command;
    public final CommandSource type;
    /**
     * Set on the default style given to a menu parsed from the cache.
     */
    public final boolean parsedMenuSet;
    public final String imageLoadCmd;

    public PfodCommand(String command, CommandSource type, boolean parsedMenuSet) {
        this(command, type, parsedMenuSet, null);
    }

    public PfodCommand(String command, CommandSource type, boolean parsedMenuSet, String imageLoadCmd) {
        this.command = (command == null) ? "" : command;
        this.type = (type == null) ? CommandSource.NORMAL : type;
        this.parsedMenuSet = parsedMenuSet;
        this.imageLoadCmd = imageLoadCmd;
    }

    public String getCommand() {
        return command;
    }

    public boolean isEmpty() {
        return command.trim().length() == 0;
    }

    /**
     * The command's name: the text before its first ` or ~ argument, without braces or the version
     * it was asked with. For example "A`34" gives "A", "led~on`3`7`8" gives "led" and "V361:l"
     * gives "l".
     */
    public static String parseCommandName(String cmd) {
        if (cmd == null) {
            return "";
        }
        String s = cmd.trim();
        if (s.startsWith("{")) {
            s = s.substring(1);
        }
        s = withoutVersion(s);
        int end = s.length();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '`' || c == '~' || c == '}') {
                end = i;
                break;
            }
        }
        return s.substring(0, end).trim();
    }

    /**
     * The command without the version a request for a held menu or drawing carries before the
     * first ':' of its name, as the device reads it: "V361:l`0" gives "l`0".
     */
    public static String withoutVersion(String cmd) {
        int colon = cmd.indexOf(':');
        for (int i = 0; i < colon; i++) {
            if (cmd.charAt(i) == '`' || cmd.charAt(i) == '~') {
                return cmd;
            }
        }
        return cmd.substring(colon + 1);
    }

    @Override
    public String toString() {
        return "{" + command + "} " + type;
    }
}
