package app.display;

import app.bluetooth.ViewStateAdapter;
import screens.ScreenBase;
import strings.StringHelpers;

public final class NavigationTestScreen extends ScreenBase {

    public String text = "";
    public boolean leftOn = true;
    public boolean rightOn = true;
    public boolean upOn = true;
    public boolean downOn = true;
    public boolean homeOn = false;

    public NavigationTestScreen() {
        super();
    }

    @Override
    public final ViewStateAdapter render(byte[] input) {
        text = "{}";
        readInput(input);
        // "." turns all four direction flags back on and home off, then sends the full layout.
        if (".".equals(this.input)) {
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
        } else if ("u".equals(this.input)) {
            // A direction flag stays off until "." or "h" resets it.
            upOn = false;
            text = buildStatus();
        } else if ("d".equals(this.input)) {
            downOn = false;
            text = buildStatus();
        } else if ("l".equals(this.input)) {
            leftOn = false;
            text = buildStatus();
        } else if ("r".equals(this.input)) {
            rightOn = false;
            text = buildStatus();
        } else if ("h".equals(this.input)) {
            // Resets the same flags as ".", but replies with a status update, not the full layout.
            leftOn = true;
            rightOn = true;
            upOn = true;
            downOn = true;
            homeOn = false;
            text = buildStatus();
        } else {
            // Input that is not a known key gets "{;}".
            text = "{;}";
        }

        return new ViewStateAdapter(text);
    }

    public final String buildStatus() {
        // Home is on only once all four directions have been pressed. After only "u", both up and
        // home carry "-".
        homeOn = !leftOn && !rightOn && !upOn && !downOn;
        return StringHelpers.concatStrings(
                StringHelpers.buildPair(
                        StringHelpers.buildPair(
                                StringHelpers.buildPair(
                                        StringHelpers.buildPair("{;|^l" + (leftOn ? "" : "-"), "|^r").append(rightOn ? "" : "-").toString(),
                                        "|^u").append(upOn ? "" : "-").toString(),
                                "|^d").append(downOn ? "" : "-").toString(),
                        "|^h").append(homeOn ? "" : "-").toString(),
                "}");
    }

}
