/*
 * Answers messages for a single on/off fan and keeps the fan's flag in state from one call to the
 * next. Each call resets output to "{}", passes the raw bytes to the inherited parseCommand, and
 * then builds output from fixed fragments chosen by command and state. The mode given to the
 * constructor selects the reply set: mode 0 handles ".", "x" and "A", and every other mode handles
 * "." and "t". Only "A" (mode 0, touch "a") and "t" (other modes) change state; commands that
 * match no branch return "{}".
 */
package app.board;

import app.bluetooth.ViewStateAdapter;
import app.fragment.FragmentUtils;
import app.screen.ScreenBase;

/**
 * state and output are plain public fields that processMessage writes, so between calls they hold
 * the values from the last message handled.
 */
public final class FanScreen extends ScreenBase {
    /**
     * Fixed at construction: 0 selects the first branch of processMessage and any other value
     * selects the default branch.
     */
    public final int mode;
    /**
     * Starts off and persists across messages, so each reply reflects every earlier toggle or set.
     */
    public boolean state = false;

    public String output;

    public FanScreen(int mode) {
        this.mode = mode;
    }

    @Override
    public final ViewStateAdapter processMessage(byte[] buf) {

        int m = mode;
        switch (m) {
            case 0: {
                // Preset so that a path which assigns nothing still returns "{}", for example "A"
                // with a touch value other than "a".
                this.output = "{}";
                // parseCommand runs on buf before command is read; the branches below use only
                // base-class fields and readInt, never buf directly.
                this.parseCommand(buf);

                String action = this.command;

                if (".".equals(action)) {
                    // The version check picks between two fixed replies; the else reply carries an
                    // extra item labelled On Off Switch.
                    if (version.equals("Mv1")) {
                        this.output = "{;";
                        this.output = FragmentUtils.appendTwoStrings(new StringBuilder(), this.output, "|A");
                        this.output = FragmentUtils.appendTwoStrings(new StringBuilder(), this.output, "}");
                    } else {
                        this.output = "{,~~";
                        this.output = FragmentUtils.appendTwoStrings(new StringBuilder(), this.output, "|+A~x");
                        this.output = FragmentUtils.appendTwoStrings(new StringBuilder(), this.output, "|!B~On Off Switch");
                        this.output = FragmentUtils.appendTwoStrings(new StringBuilder(), this.output, "}");
                    }

                } else if ("x".equals(action)) {
                    // The two colour fragments are chosen in opposite order: the first uses g when
                    // state is on and bk when off, and the second does the reverse.
                    if (version.equals("v1")) {
                        this.output = "{+";
                        if (this.state) {
                            this.output = FragmentUtils.appendTwoStrings(new StringBuilder(), this.output, "|C~g~4");
                        } else {
                            this.output = FragmentUtils.appendTwoStrings(new StringBuilder(), this.output, "|C~bk~4");
                        }
                        this.output = FragmentUtils.appendTwoStrings(new StringBuilder(), this.output, "|X~a~");
                        if (!this.state) {
                            this.output = FragmentUtils.appendTwoStrings(new StringBuilder(), this.output, "C~g~4");
                        } else {

                            this.output = FragmentUtils.appendTwoStrings(new StringBuilder(), this.output, "C~bk~4");

                        }
                        this.output = FragmentUtils.appendTwoStrings(new StringBuilder(), this.output, "}");
                    } else {
                        // readInt takes a number from the current message; only 0 yields the full
                        // reply, and any other value leaves "{}".
                        long stateId = readInt();
                        if (0 == stateId) {
                            this.output = "{+w`20`26~";
                            this.output = FragmentUtils.appendTwoStrings(new StringBuilder(), this.output, "|z~10~5");
                            if (this.state) {
                                this.output = FragmentUtils.appendTwoStrings(new StringBuilder(), this.output, "|C`1~g~2");
                            } else {
                                this.output = FragmentUtils.appendTwoStrings(new StringBuilder(), this.output, "|C`1~bk~2");
                            }
                            this.output = FragmentUtils.appendTwoStrings(new StringBuilder(), this.output, "|x~a~8~8~-4~-4`0");
                            this.output = FragmentUtils.appendTwoStrings(new StringBuilder(), this.output, "|X~a~");
                            if (!this.state) {
                                this.output = FragmentUtils.appendTwoStrings(new StringBuilder(), this.output, "C`1~g~2.2");
                            } else {
                                this.output = FragmentUtils.appendTwoStrings(new StringBuilder(), this.output, "C`1~bk~2.2");

                            }
                            this.output = FragmentUtils.appendTwoStrings(new StringBuilder(), this.output, "}");
                        } else {
                            this.output = "{}";
                        }
                    }

                } else if ("A".equals(action)) {
                    // A is acted on only when touchX is "a"; the flag flips before the reply is
                    // built, so the colours describe the new state, e.g. off then A puts the g
                    // fragment first.
                    if ("a".equals(this.touchX)) {
                        this.output = "{+";
                        this.state = !this.state;
                        if (this.state) {
                            this.output = FragmentUtils.appendTwoStrings(new StringBuilder(), this.output, "|C`1~g~2");
                        } else {

                            this.output = FragmentUtils.appendTwoStrings(new StringBuilder(), this.output, "|C`1~bk~2");
                        }

                        this.output = FragmentUtils.appendTwoStrings(new StringBuilder(), this.output, "|x~a~8~8~-4~-4`0");
                        this.output = FragmentUtils.appendTwoStrings(new StringBuilder(), this.output, "|X~a~");
                        if (!this.state) {
                            this.output = FragmentUtils.appendTwoStrings(new StringBuilder(), this.output, "C`1~g~2.2");
                        } else {
                            this.output = FragmentUtils.appendTwoStrings(new StringBuilder(), this.output, "C`1~bk~2.2");

                        }
                        this.output = FragmentUtils.appendTwoStrings(new StringBuilder(), this.output, "}");
                    }

                } else {
                    this.output = "{}";
                }

                return new ViewStateAdapter(this.output);
            }
            // Any mode other than 0: replies carry <bgg> and 1 when the fan is on, and <bgw> and 0
            // when it is off.
            default: {
                this.output = "{}";

                this.parseCommand(buf);

                String action = this.command;

                if (".".equals(action)) {
                    String fanColor = this.state ? "<bgg>" : "<bgw>";
                    String fanPower = this.state ? "1" : "0";

                    // The "." reply opens with "{." and reports the current state without changing
                    // it.
                    this.output = FragmentUtils.appendTwoStrings(new StringBuilder("{.").append(fanColor)
                            .append("Fan Control`1000|t~Fan is `"), fanPower, "~~Off\\On}");

                } else if ("t".equals(action)) {

                    // t sets state instead of toggling it: 0 turns it off and any non-zero value,
                    // e.g. 5, turns it on, so repeating the same t message gives the same result.
                    long stateId = readInt();
                    if (0 == stateId) {
                        this.state = false;
                    } else {
                        this.state = true;
                    }
                    String fanColor;
                    String fanPower;
                    if (this.state) {
                        fanColor = "<bgg>";
                        fanPower = "1";
                    } else {
                        fanColor = "<bgw>";
                        fanPower = "0";

                    }

                    // This reply differs from the "." reply only in its opening "{:" and is built
                    // from the state just set.
                    this.output = FragmentUtils.appendTwoStrings(new StringBuilder("{:").append(fanColor)
                            .append("Fan Control`1000|t~Fan is `"), fanPower, "~~Off\\On}");
                }

                return new ViewStateAdapter(this.output);
            }
        }
    }
}
