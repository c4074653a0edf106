/*
 * Holds pending pfod commands in order and decides on insert whether each one is appended,
 * overwrites a queued one, or is dropped; once closed, only CLOSE_CONNECTION commands get in.
 */
package app.connection2;

import app.fragment.FragmentUtils;
import java.util.ArrayList;

public final class CommandQueue extends ArrayList {

    public volatile boolean closed;

    /**
     * Returns true even when the command is dropped.
     */
    public final synchronized boolean insert(final PfodCommand cmd) {
        if (closed && cmd.type != CommandSource.CLOSE_CONNECTION) {
            return true;
        }
        CommandSource cmdType = cmd.type;

        if (cmdType == CommandSource.CLOSE_CONNECTION) {
            return super.add(cmd);
        } else {

            if (cmdType.alwaysQueue) {
                return super.add(cmd);
            }

            int index;
            boolean z = false;
            // Scans newest to oldest; a replaceable entry whose type ordinal is at least the new
            // one's is overwritten in place, e.g. queued ordinal 5, new ordinal 3. Two
            // PARTIAL_SLIDER commands also replace.
            for (index = size() - 1; index >= 0; index--) {
                CommandSource type = ((PfodCommand) get(index)).type;
                if (!type.alwaysQueue) {

                    final CommandSource curType = type;
                    type = cmd.type;
                    if (curType.replaceable) {
                        if (type.ordinal() <= curType.ordinal()) {
                            remove(index);
                            add(index, cmd);
                            return true;
                        }
                        CommandSource id = CommandSource.PARTIAL_SLIDER;
                        if ((type == id) && (curType == id)) {
                            remove(index);
                            add(index, cmd);
                            return true;
                        }
                    }
                    // Any other non-alwaysQueue entry only marks z, so if nothing is replaced the
                    // new command is not appended.
                    z = true;
                }
            }
            if (!z) {
                return super.add(cmd);
            }
            return true;
        }
    }

    /**
     * Routes list adds through insert; insert itself calls super.add so it never re-enters this
     * method.
     */
    @Override
    public final boolean add(Object obj) {
        return insert((PfodCommand) (obj));
    }

    @Override public final String toString() {
        String s;
        s = FragmentUtils.appendTwoStrings(
                new StringBuilder().append("== QueuedCmdStack "),
                closed ? "CLOSED" : "",
                " =="
        );
        if (size() == 0) {
            s = FragmentUtils.concatStrings(s, "\n    Empty");
        } else {
            for (int i = 0; i < size(); i++) {
                s = FragmentUtils.buildPair(s, "\n    ").append(get(i)).toString();
            }
        }
        return s;
    }
}
