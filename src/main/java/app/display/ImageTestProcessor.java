/*
 * Serves one of three test drawings, chosen by the order given to the constructor. The constructor
 * fixes painter and the cell size, and processMessage sends each message to the handler that
 * testVersion selects. Each handler parses the message and stores its reply in toSend before
 * wrapping it. It answers '.' with an opening string and 'b' with a drawing that begins with the
 * cell size: text and two lines, rectangles with an axis state and a curve, or two fixed entries.
 */
package app.display;

import android.util.Log;

import app.bluetooth.ConstraintUtil;
import app.bluetooth.ViewStateAdapter;
import app.circuit.scene.CurveNode;
import app.circuit.scene.LineNode;
import app.circuit.scene.NotationBuilder;
import app.circuit.scene.RectNode;
import app.circuit.scene.TextNode;
import app.fragment.FragmentUtils;
import app.screen.ScreenBase;

import java.util.Random;

@SuppressWarnings({"ConstantConditions", "UtilityClassWithoutPrivateConstructor"})
public final class ImageTestProcessor extends ScreenBase {
    // A value of 0 selects processBl and 1 selects processCom. Every other value, including 2,
    // selects processDRandom.
    public final int testVersion;
    // Orders 0 and 1 get NotationBuilder.instance, which processBl and processCom cast back to
    // NotationBuilder. Order 2 gets a Random seeded with 5, and processDRandom never reads
    // painter.
    public final Object painter;


    // Cell size is 100 by 100 for order 1 and 20 by 10 for order 2. It is 40 by 30 for order 0 and
    // for any unlisted order.
    public final int cellX;
    public final int cellY;
    public String toSend;

    public ImageTestProcessor(int order){
        testVersion =order;
        switch (order){
            case 1:
                painter = NotationBuilder.instance;
                cellX =100;
                cellY =100;
                break;
            case 2:
                painter = new Random(5);
                cellX =20;
                cellY =10;
                break;
            // Order 0 and unlisted orders share this setup. An unlisted order still routes to
            // processDRandom.
            case 0:
            default:
                painter = NotationBuilder.instance;
                cellX =40;
                cellY =30;
                break;
        }
    }

    @Override
    public final ViewStateAdapter processMessage(byte [] message) {
        switch(testVersion) {
            case 0:
                return processBl(message);
            case 1:
                return processCom(message);
            default:
                return processDRandom(message);
        }
    }

    // 'w' is recognised but leaves the reply as "{}".
    private ViewStateAdapter processBl(byte[] message) {
        toSend = "{}";
        parseCommand(message);
        if (".".equals(this.command)) {
            // start DISPLAY a screen
            toSend = "{,<bg y>~Mower Plot|+w~b}";
        } else if ("w".equals(this.command)) {

        } else if ("b".equals(this.command)) {

            // Each append helper returns a String, so toSend is rewrapped in a new StringBuilder
            // for the next step.
            toSend = "{+bl`" + cellX + "`" + cellY;
            // The label spans two lines, placed with offsets 20 and 3.
            TextNode text = NotationBuilder.newTextNode();
            text.label = "MMMMMMMMMMMMMMMMMMMM\nMMM";
            text.index = 11;
            text.primaryOffset = 20.0;
            text.secondaryOffset = 3.0;
            toSend = ConstraintUtil.appendTextNode(text, new StringBuilder().append(toSend));
            // The two lines differ only in secondaryOffset, 1 and 5, so they come out parallel.
            LineNode line = ConstraintUtil.newLineNodeFrom((NotationBuilder) painter);
            line.rangeStart = 40.0;
            line.rangeEnd = 0.0;
            line.primaryOffset = 0.0;
            line.secondaryOffset = 1.0;
            toSend = FragmentUtils.appendLineNodeLabel(line, new StringBuilder().append(toSend));
            LineNode line2 = ConstraintUtil.newLineNodeFrom((NotationBuilder) painter);
            line2.rangeStart = 40.0;
            line2.rangeEnd = 0.0;
            line2.primaryOffset = 0.0;
            line2.secondaryOffset = 5.0;
            toSend = FragmentUtils.appendLineNodeLabel(line2, new StringBuilder().append(toSend));
            toSend += "}";
        }
        return new ViewStateAdapter(toSend);
    }

    private ViewStateAdapter processCom(byte[] message) {
        toSend = "{}";
        parseCommand(message);
        // Logs the command, the refresh flag and the version for each message.
        Log.d("V2_ImageTestMsgProcessor", " cmd:" + command + " isRefresh():"+ isRefresh() + " version:" + version);
        if (".".equals(this.command)) {
            // start DISPLAY a screen
            toSend = "{,<bg bk>~Dwg Test|+w<bg bk>~b~ }";
        } else if ("b".equals(this.command)) {
            readInt();// ignore value
            toSend = "";
            // The header comes from writeHeader with the 100-by-100 cell size. The reply starts
            // from it, not from a literal.
            toSend = NotationBuilder.writeHeader(cellX,cellY);
            // The same formatted triple (10, 10, 0.5) goes before each rectangle. The two
            // rectangles differ only in index 9 on the second.
            toSend = ConstraintUtil.appendFormattedDouble(10, 10, 0.5, new StringBuilder().append(toSend));
            RectNode rect = NotationBuilder.newRectNode();
            rect.rangeStart = 60.0;
            rect.rangeEnd = 58.0;
            toSend = ConstraintUtil.appendRectNode(rect, new StringBuilder().append(toSend));
            toSend = ConstraintUtil.appendFormattedDouble(10, 10, 0.5, new StringBuilder().append(toSend));
            RectNode rect2 = NotationBuilder.newRectNode();
            rect2.rangeStart = 60.0;
            rect2.rangeEnd = 58.0;
            rect2.index = 9;
            toSend = ConstraintUtil.appendRectNode(rect2, new StringBuilder().append(toSend));
            // The axis state is appended with the "|z" suffix before the curve.
            toSend = ConstraintUtil.appendAxisState((NotationBuilder) painter, new StringBuilder().append(toSend), "|z");
            // The curve has scale 5, is shifted by -10 on both offsets, and uses index 9.
            CurveNode curve = ConstraintUtil.newCurveNode((NotationBuilder) painter);
            curve.scale = 5.0;
            curve.primaryOffset = -10.0;
            curve.secondaryOffset = -10.0;
            curve.index = 9;
            toSend = ConstraintUtil.appendCurveNode(curve, new StringBuilder().append(toSend));
            toSend = FragmentUtils.appendTwoStrings(new StringBuilder(), toSend, "}");
        } else {
            // Any command other than '.' or 'b' reads three values. Only col and row are echoed:
            // col 3 and row 4 give "{+|bl`3`4}". type is only logged.
            long col = readInt();
            long row = readInt();
            long type = readInt();
            Log.d("V2_ImageTestMsgProcessor", " col:" + col + " row:"+row + " type:"+type);
            toSend = "{+|bl`" + col + "`" + row;
            toSend = FragmentUtils.appendTwoStrings(new StringBuilder(), toSend, "}");
        }
        return new ViewStateAdapter(toSend);
    }

    // This handler ignores painter. The 'b' reply is the cell-size header followed by two fixed
    // entries.
    private ViewStateAdapter processDRandom(byte[] message) {
        toSend = "{}";
        parseCommand(message);
        if (".".equals(this.command)) {
            // start DISPLAY a screen
            toSend = "{,|+w~b}";
        } else if ("w".equals(this.command)) {

        } else if ("b".equals(this.command)) {

            toSend = "{+bl~`" + cellX + "`" + cellY;
            toSend = FragmentUtils.appendTwoStrings(new StringBuilder(), toSend, "|w~c~5~5~3~280~80");
            toSend = FragmentUtils.appendTwoStrings(new StringBuilder(), toSend, "|w~c~15~5~3~-640~-80");
            toSend += "}";
        }
        return new ViewStateAdapter(toSend);
    }

}
