/*
 * Holds the trail of menu commands as a stack of strings rooted at ".", so that popping past the
 * bottom gives the root and no command appears twice.
 */
package app.connection2;

import app.fragment.FragmentUtils;

import java.util.Stack;

public final class CommandStack extends Stack {
    public final String rootCommand;

    {
        rootCommand = ".";
    }

    @Override
    public final String pop() {
        // An empty stack yields the root command instead of throwing.
        return isEmpty() ? rootCommand : (String) super.pop();
    }

    public final String pushCommand(String cmd) {
        if (cmd.trim().length() == 0) {
            return "";
        }
        // Pushing the root empties the stack first. An existing command pops everything down to
        // and including its old copy, so [A, B] plus A leaves [A]. The contains check guarantees
        // the loop finds it before the stack empties.
        if (rootCommand.equals(cmd)) {
            clear();
        } else if (contains(cmd)) {
            String popCmd = pop();
            while (!popCmd.equals(cmd)) {
                popCmd = pop();
            }
        }
        return (String) super.push(cmd);
    }

    @Override
    public final Object peek() {
        return isEmpty() ? rootCommand : (String) super.peek();
    }

    @Override
    public final Object push(final Object item) {
        // Every push goes through pushCommand, so a non-String item fails the cast.
        return pushCommand((String) item);
    }

    @Override
    public final String toString() {
        String result = "== CmdStack ==";
        if (this.size() == 0) {
            result = result + "\n    Empty";
        } else {
            for (int i = this.size() - 1; i >= 0; i--) { // need to iterate downwards for stack
                result = FragmentUtils.buildPair(result, "\n    ").append((String)this.get(i)).toString();
            }
        }
        return result;
    }
}
