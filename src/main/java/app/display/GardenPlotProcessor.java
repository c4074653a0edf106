/*
 * Builds the reply strings for a mower plot screen, based on the command that parseCommand leaves
 * in command. The '.' command returns the screen's opening string. 'w' reads a point, a number and
 * a shape code, and answers with a switch, the mower icon or a circle. 'b' answers with the whole
 * plot, or with one random point on a refresh. toggleState is the only value that survives between
 * messages: shape A in 'w' flips it, and the full 'b' redraw paints the icon from it.
 */
package app.display;

import app.bluetooth.ViewStateAdapter;
import app.fragment.FragmentUtils;
import app.screen.ScreenBase;

import java.util.Random;

@SuppressWarnings({"ConstantConditions", "UtilityClassWithoutPrivateConstructor"})
public final class GardenPlotProcessor extends ScreenBase {

    // Width and height are sent as the plot size in the 'b' header, and they are the exclusive
    // bounds for the random refresh point.
    public final int width=20;
    public final int height=30;
    // Holds only 0 or 1. It picks the "|l" or "|bk" prefix in buildMowerIcon.
    public int toggleState=0;
    public final int originX=10;
    public final int originY=10;
    public final int ballSize=15;
    public final int plotSize=15;
    public final String colour="g";
    public String toSend;
    // The seed is fixed at 5, so each new processor produces the same series of refresh points.
    public final Random random =new Random(5);

    // A toggle of 0 appends "|l" and any other value appends "|bk". The "~C~" entry follows,
    // offset half a unit from (x, y) and ending in 0.5. For the origin (10, 10) this gives
    // "~C~10.5~10.5~0.5".
    public static String buildMowerIcon(int x, int y, int toggle, String s){
        return FragmentUtils.buildPair(toggle==0?FragmentUtils.concatStrings(s,"|l"):FragmentUtils.concatStrings(s,"|bk"), "~C~")
                .append(x+0.5f).append("~").append(y+0.5f).append("~0.5").toString();
    }

    // A 4-by-1 base entry is drawn from x-2, then a 2-by-1 entry over its left or right half, then
    // a label. With x = y = 15 the base is at 13.0~15.0. Off puts the second entry at 13.0 and
    // "Off" near 13.9~14.9. On puts it at 15.0 and "On" near 16.1~14.9.
    public static String buildSwitch(int x, int y, int onSwitch, String s){
        StringBuilder sb = FragmentUtils.buildPair(s, "|gy~RR~").append(x-2f).append("~").append((float) y).append("~4~1");
        if(onSwitch==0) {
            // OFF
            sb = FragmentUtils.buildPair(sb.toString() + "|w~RR~" + (x-2f) + "~" + (float) y + "~2~1", "|bk~t~");
            sb = sb.append(x-1.1).append("~").append(y-0.1).append("~<-1>Off");
        } else {
            // ON
            sb = FragmentUtils.buildPair(sb.toString() + "|w~RR~" + (float) x + "~" + (float) y + "~2~1", "|bk~t~");
            sb = sb.append(x+1.1).append("~").append(y-0.1).append("~<-1>On");
        }
        return sb.toString();
    }

    // toSend starts as "{}", so a command matching no branch gets that empty reply.
    private String processW(byte[] message) {
        toSend = "{}";
        parseCommand(message);
        if (".".equals(this.command)) {
            // start DISPLAY a screen
            toSend = "{,~Mower Plot|+w~b}";
        } else if ("w".equals(this.command)) {
            // The six reads happen in this order: x, y, a number, the shape, and two values that
            // are discarded.
            int x = readInt();
            int y = readInt();
            int isAda = readInt();
            String shape = readString();
            readInt();
            readInt();
            toSend = "{+";
            // Shapes C and D ignore the x and y just read and always draw the switch at (15, 15).
            if("C".equals(shape)) {
                // switch off
                toSend = buildSwitch(ballSize, plotSize,0,toSend);
            } else if("D".equals(shape)){
                // switch on
                toSend = buildSwitch(ballSize, plotSize,1,toSend);
            } else if("A".equals(shape)){
                // If the number is not 0, the toggle is left alone and the reply is just "{+}".
                if (isAda == 0) {
                    if (toggleState == 0) {
                        toggleState = 1;
                    } else {
                        toggleState = 0;
                    }
                    toSend = buildMowerIcon(originX, originY, toggleState, toSend);
                }
            } else if("g".equals(shape)){
                // just display
                toSend += "|r~C~" + x + "~" + y + "~3.0";
            } else {
                // just display
                toSend += "|gy~C~" + x + "~" + y + "~3.0";
            }
            // Every 'w' branch appends to the "{+" prefix, so this one closing brace completes the
            // reply.
            toSend += "}";
        } else if ("b".equals(this.command)) {
            // update
            long scaledStartRemainder = readInt();
            // The value read before the refresh check is consumed in both paths. Only a zero value
            // produces content.
            if (isRefresh()) {
                // The refresh reply is one point with x in 0..19 and y in 0..29. A random 0..255
                // value comes before it.
                if (scaledStartRemainder == 0) {
                    toSend = "{+";
                    Random randomState = this.random;
                    int x = randomState.nextInt(width);
                    int y = randomState.nextInt(height);
                    toSend = toSend + "|" + randomState.nextInt(256) + "`" + x + "`" + y;
                } else {
                    toSend = "{}";
                }
            } else {
                // With the origin at (10, 10), this adds entries at 9.4 (size 2.2) and 9.2 (size
                // 2.6), a label at 10.5~7.2, and a coloured entry at 9.5 (size 2). The mower icon
                // in its current toggle state comes last.
                if (scaledStartRemainder == 0) {
                    toSend = "{+bl~`" + width + "`";
                    toSend += height + "~";
                    int toggle = toggleState ;
                    toSend = FragmentUtils.buildPair(toSend, "|w~R~").append(originX-0.6f).append("~").append(originY-0.6f).append("~2.2~2.2").toString();
                    toSend = FragmentUtils.buildPair(toSend, "|w~r~").append(originX-0.8f).append("~").append(originY-0.8f).append("~2.6~2.6").toString();
                    toSend = FragmentUtils.buildPair(toSend, "|w~t~").append(originX+0.5f).append("~").append(originY-2.8f).append("~<+3>Lounge").toString();
                    toSend = FragmentUtils.buildPair(toSend, "|~a~").append(colour).append("~").append(originX-0.5f).append("~").append(originY-0.5f).append("~2~2").toString();
                    toSend = buildMowerIcon(originX,originY,toggle,toSend);
                    toSend += "}";
                } else {
                    toSend = "{}";
                }
            }
        }
        return toSend;

    }

    @Override
    public final ViewStateAdapter processMessage(byte [] message) {
        // The string is kept in the field and wrapped for the caller.
        toSend = processW(message);
        return new ViewStateAdapter(toSend);
    }

}
