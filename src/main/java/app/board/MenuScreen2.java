/*
 * Answers only an exact "." command with a fixed menu declaration built from three literal pieces
 * and a closing brace; every other command, ".x" included, gets the default "{}".
 */
package app.board;

import app.bluetooth.ViewStateAdapter;
import app.fragment.FragmentUtils;
import app.screen.ScreenBase;

public final class MenuScreen2 extends ScreenBase {
    public String output;

    @Override
    public final ViewStateAdapter processMessage(byte[] bytes) {
        // Default reply, kept whenever the command is not exactly ".".
        this.output = "{}";
        parseCommand(bytes);
        String str = this.command;
        if (".".equals(str)) {
            this.output = "{,<bg 000040>~V2 Menus";
            this.output = FragmentUtils.appendTwoStrings(new StringBuilder(), this.output, "|Bss<bg bl>`40~Button ~%`100`0~5.0~-5.0");
            this.output = FragmentUtils.appendTwoStrings(new StringBuilder(), this.output, "|!Lss<bg bl>`40~Label ~%`100`0~5.0~-5.0");
            this.output = FragmentUtils.appendTwoStrings(new StringBuilder(), this.output, "}");
        }
        return new ViewStateAdapter(this.output);
    }
}
