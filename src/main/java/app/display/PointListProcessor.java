/*
 * Draws an 11-by-11 grid and plots points that the phone reports. xs and ys are parallel lists of
 * point coordinates. 'w' adds one point, replies with every stored point, then clears both lists.
 * A 'b' refresh replies with any stored points the same way. A non-refresh 'b' clears the lists
 * and, if its value is zero, sends the grid. Because 'w' clears straight after replying, the lists
 * are empty again once each 'w' finishes.
 */
package app.display;

import app.bluetooth.ViewStateAdapter;
import app.fragment.FragmentUtils;
import app.screen.ScreenBase;

import java.util.ArrayList;
import java.util.Random;

@SuppressWarnings({"ConstantConditions", "UtilityClassWithoutPrivateConstructor"})
public final class PointListProcessor extends ScreenBase {


    // Used for both grid dimensions and as the length value in every grid line entry.
    public final int gridSize =11;

    // xs and ys stay the same length: entry i of each forms one point.
    public final ArrayList<Integer> xs = new ArrayList<>();
    public final ArrayList<Integer> ys = new ArrayList<>();
    public String toSend;

    public PointListProcessor() {
        // the seeded generator is created but not kept
        new Random(5L);
    }

    private String processA(byte[] message) {
        toSend = "{}";
        parseCommand(message);
        if (".".equals(this.command)) {
            // The opening string lists buttons A to F along with the plot.
            toSend = "{,~Mower Plot|A~Button A|B~Button B|C~Button C|D~Button D|+w<bg w><bk>~b |E~Button E|F~Button F}";
        } else if ("A".equals(this.command)) {
            toSend = "{;|w}";
        } else if ("w".equals(command)) {
            // The third value read is discarded. The longs are cast to int when stored.
            long xval = readInt();
            long yval = readInt();
            readInt();
            xs.add((int)xval);
            ys.add((int)yval);
            toSend = "{+";
            // With a single point (3, 4), the reply is "{+|g`3`4}".
            for(int i = 0; i<xs.size(); i++) {
                toSend = toSend + "|g`" + xs.get(i) + "`" + ys.get(i);
            }
            toSend = FragmentUtils.appendTwoStrings(new StringBuilder(), toSend, "}");
            xs.clear();
            ys.clear();
        } else if ("b".equals(command)) {
            long scaledStartRemainder = readInt();
            // Since 'w' clears the lists, this refresh normally finds them empty and replies "{}".
            if (isRefresh()) {
                // refresh
                if (xs.size() == 0) {
                    toSend = "{}";
                } else {
                    toSend = "{+";
                    for(int i = 0; i<xs.size(); i++) {
                        toSend = toSend + "|g`"+xs.get(i)+"`"+ys.get(i);
                    }
                    toSend = FragmentUtils.appendTwoStrings(new StringBuilder(), toSend, "}");
                    xs.clear();
                    ys.clear();
                }
            } else {
                // A full redraw drops any stored points first.
                xs.clear();
                ys.clear();
                if (scaledStartRemainder == 0) {
                    toSend = "{+`";
                    toSend += gridSize + "`";
                    toSend += gridSize + "~";
                    // version goes between the header and the first entry. Six entries follow with
                    // first value 0, 2, …, 10 and the pair 1, 11, then six with second value 0, 2,
                    // …, 10 and the pair 11, 1.
                    toSend = FragmentUtils.appendTwoStrings(new StringBuilder(toSend), version, "|gy`0`0`1`"+gridSize);
                    toSend =  toSend + "|gy`2`0`1`"+gridSize;
                    toSend =  toSend + "|gy`4`0`1`"+gridSize;
                    toSend =  toSend + "|gy`6`0`1`"+gridSize;
                    toSend =  toSend + "|gy`8`0`1`"+gridSize;
                    toSend =  toSend + "|gy`10`0`1`"+gridSize;
                    toSend =  toSend + "|gy`0`0`"+gridSize+"`1";
                    toSend =  toSend + "|gy`0`2`"+gridSize+"`1";
                    toSend =  toSend + "|gy`0`4`"+gridSize+"`1";
                    toSend =  toSend + "|gy`0`6`"+gridSize+"`1";
                    toSend =  toSend + "|gy`0`8`"+gridSize+"`1";
                    toSend =  toSend + "|gy`0`10`"+gridSize+"`1";

                    toSend += "}";
                } else {
                    // A non-zero value gets an empty reply.
                    toSend = "{}";
                }
            }
        }
        return toSend;

    }

    @Override
    public final ViewStateAdapter processMessage(byte [] message) {
        toSend = processA(message);
        return new ViewStateAdapter(toSend);
    }
}
