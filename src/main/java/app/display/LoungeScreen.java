/*
 * Keeps one movable lounge item at (x, y) with a lamp state lit, and answers each message with
 * brace-wrapped drawing text. The static helpers build the item: buildLoungeScene emits R and r
 * entries, a caption and an area entry around the point, then ends with buildLamp; buildTable
 * emits a rectangle entry in an outlined or plain form. The "w" command moves the item or toggles
 * lit, "b" sends the full first drawing unless this is a refresh, and x, y and lit persist across
 * messages.
 */
package app.display;

import app.screen.ScreenBase;

import java.util.Random;

public final class LoungeScreen extends ScreenBase {

    public final String label = "0000a0";
    public String s;
    public final int size = 30;
    public int x = 5;
    public int y = 5;
    public int lit = 0;

    public LoungeScreen() {
        new Random(5L);
    }

    public static String buildLoungeScene(int x, int y, int lampState) {
        String s = "";
        // The offsets are floats, so x = 5, y = 5 prints 3.9~3.9 here and 3.7~3.7 on the next
        // line.
        s = s + "|w~R~" + (x - 1.1f) + "~" + (y - 1.1f) + "~2.2~2.2";
        s = s + "|w~r~" + (x - 1.3f) + "~" + (y - 1.3f) + "~2.6~2.6";
        // (float) x makes the coordinate print as 5.0 rather than 5; the caption sits 3.5 less
        // than y, at 1.5 for y = 5.
        s = s + "|w~t~" + (float) x + "~" + (y - 3.5f) + "~<+3>Lounge";
        s = s + "|~a~A~" + (x - 1.0f) + "~" + (y - 1.0f) + "~2~2";
        s = s + buildLamp(x, y, lampState);
        return s;
    }

    public static String buildLamp(int x, int y, int lampState) {
        String s = "";
        // lampState 0 selects the "|l" prefix, and any other value selects "|bk".
        s = s + (lampState == 0 ? "|l" : "|bk");
        s = s + "~C~" + (float) x + "~" + (float) y + "~1";
        return s;
    }

    public final String buildTable(int x, int y, boolean outline) {
        String s = "";
        // outline true prefixes the label colour and R, while false emits the r form with no
        // colour.
        s = s + (outline ? "|" + label + "~R" : "|~r");
        s = s + "~" + (x - 3.0f) + "~" + (y - 3.5f) + "~6~5.5";
        return s;
    }

    @Override
    public final app.bluetooth.ViewStateAdapter processMessage(byte[] inDat) {
        s = "{}";
        parseCommand(inDat);
        String s3a = command;
        if (".".equals(s3a)) {
            s = "{";
            s = s + ",<bg 0000ff>~<+4>Room Lights|+w~b";
            s = s + "}";
        } else if ("w".equals(s3a)) {
            int targetX = readInt();
            int targetY = readInt();
            int dragstate = readInt();
            String s3c = readString();
            s = "{+";
            // Drag states 3 and 2 both emit the outlined table at the old position and then move
            // to the target; state 2 also emits the plain table at the new position.
            if (dragstate == 3) {
                s = s + buildTable(x, y, true);
                x = targetX;
                y = targetY;
                s = s + buildLoungeScene(x, y, lit);
            } else if (dragstate == 2) {
                s = s + buildTable(x, y, true);
                x = targetX;
                y = targetY;
                s = s + buildTable(x, y, false);
                s = s + buildLoungeScene(x, y, lit);
            } else if ("A".equals(s3c)) {
                if (dragstate == 0) {
                    // dragstate 0 on item A flips lit between 0 and 1 and resends only the lamp.
                    if (lit == 0) {
                        lit = 1;
                    } else {
                        lit = 0;
                    }
                    s = s + buildLamp(x, y, lit);
                } else if (dragstate == 1) {
                    s = s + buildTable(x, y, false);
                } else if (dragstate == 3) {
                    s = s + buildTable(x, y, true);
                    s = s + buildLoungeScene(x, y, lit);
                }
            }
            s = s + "}";
        } else if ("b".equals(s3a)) {
            long v = readInt();
            // On a refresh the reply is empty whatever v is; otherwise only v = 0 gets the size-30
            // header, the area entry and the scene.
            if (isRefresh()) {
                s = "{}";
            } else {
                s = "{";
                if (v == 0) {
                    int w = size;
                    s = s + "+" + label + "~`" + w + "`" + w + "~";
                    s = s + "|~a~y~0~0~" + w + "~" + w;
                    s = s + buildLoungeScene(x, y, lit);
                    s = s + "}";
                } else {
                    s = s + "}";
                }
            }
        }
        return new app.bluetooth.ViewStateAdapter(s);
    }
}
