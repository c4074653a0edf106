/*
 * Tracks five navigation buttons across calls. "." turns left, right, up and down on, turns home
 * off and sends the full screen. "u", "d", "l" and "r" each switch their own button off, and "h"
 * turns all four back on. These five reply through buildStatus; any other command gets "{;}".
 */
package app.display;

import app.bluetooth.ViewStateAdapter;
import app.screen.ScreenBase;
import app.fragment.FragmentUtils;

public final class NavigationTestScreen extends ScreenBase {

    public String text = "";
    public boolean leftOn = true;
    public boolean rightOn = true;
    public boolean upOn = true;
    public boolean downOn = true;
    /**
     * Never set directly by a command: buildStatus recomputes it, so home is on only once all four
     * directions are off.
     */
    public boolean homeOn = false;

    public NavigationTestScreen() {
        super();
    }

    @Override
    public final ViewStateAdapter processMessage(byte[] input) {
        text = "{}";
        parseCommand(input);
        if (".".equals(this.command)) {
            leftOn = true;
            rightOn = true;
            upOn = true;
            downOn = true;
            homeOn = false;

            text = "{,<bg bk>~Navigation Test Screen"
                    + "|^l<bg r>~<+2>Left 0"
                    + "|^r<bg bw>~<+2>Right 0"
                    + "|^u<bg bl>~<+2>Up 0"
                    + "|^d<bg bw>~<+2><bw>Down 0"
                    + "|^h-<bg bw>~<+2><bw>Home 0"
                    + "}";
        } else if ("u".equals(this.command)) {
            upOn = false;
            text = buildStatus();
        } else if ("d".equals(this.command)) {
            downOn = false;
            text = buildStatus();
        } else if ("l".equals(this.command)) {
            leftOn = false;
            text = buildStatus();
        } else if ("r".equals(this.command)) {
            rightOn = false;
            text = buildStatus();
        } else if ("h".equals(this.command)) {
            leftOn = true;
            rightOn = true;
            upOn = true;
            downOn = true;
            homeOn = false;
            text = buildStatus();
        } else {
            text = "{;}";
        }

        return new ViewStateAdapter(text);
    }

    public final String buildStatus() {
        // Each of the tags "|^l", "|^r", "|^u", "|^d" and "|^h" gets a "-" after it when its flag
        // is false. Example: after only "l" and "u", the reply is "{;|^l-|^r|^u-|^d|^h-}". After
        // all four directions, home loses its "-".
        homeOn = !leftOn && !rightOn && !upOn && !downOn;
        return FragmentUtils.concatStrings(
                FragmentUtils.buildPair(
                        FragmentUtils.buildPair(
                                FragmentUtils.buildPair(
                                        FragmentUtils.buildPair("{;|^l" + (leftOn ? "" : "-"), "|^r").append(rightOn ? "" : "-").toString(),
                                        "|^u").append(upOn ? "" : "-").toString(),
                                "|^d").append(downOn ? "" : "-").toString(),
                        "|^h").append(homeOn ? "" : "-").toString(),
                "}");
    }

}
