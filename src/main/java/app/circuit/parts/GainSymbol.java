/*
 * Builds the gain glyph as one notation string, and converts signed gain steps to multipliers.
 * render starts from the offset/scale triple and appends, in order: a "Scaled by " readout of
 * scale4, a base rectangle, the fixed end labels "0.62" and "1.6" with a tick under each, and two
 * curves. It then appends the symbol mark, four ExNode entries keyed by symbol that wrap copies of
 * rectangles and curves, and the "|z" terminator. Each append helper returns a String, which
 * startBuilder wraps in a new builder so the next node lands after it. gainFor is a separate
 * static calculation over gainSteps.
 */
package app.circuit.parts;

import androidx.activity.j_2;
import app.circuit.scene.CurveNode;
import app.circuit.scene.ExNode;
import app.circuit.scene.LineNode;
import app.circuit.scene.MarkNode;
import app.circuit.scene.NotationBuilder;
import app.circuit.scene.NotationNode;
import app.circuit.scene.RectNode;
import app.circuit.scene.TextNode;
import app.bluetooth.ConstraintUtil;
import app.fragment.FragmentUtils;

/*
 * Gain glyph with a scale readout.
 */
public final class GainSymbol extends GlyphStyle {

    /**
     * gainFor reads this at index abs(step) mod 6, so indexes 0 to 5, and multiplies the entry by
     * a power of two for each full group of six steps.
     */
    public static final float[] gainSteps = {1.0F, 1.1F, 1.2F, 1.3F, 1.4F, 1.5F, 1.6F};

    public final NotationBuilder factory = NotationBuilder.instance;
    /**
     * Base for the repeat values below: the ExNode rectangles use baseCode and baseCode + 1, and
     * both curve pairs use baseCode + 2 and baseCode + 3.
     */
    public final int baseCode = j_2.l1(4);

    /**
     * Value shown in the "Scaled by " readout with two decimals; it starts at 1.0 and nothing in
     * this class changes it.
     */
    public double scale4 = 1.0;

    public final char symbol;

    /**
     * Fixes the glyph character to 's' and sets the inherited scale to 1.8, which render writes
     * into the leading triple together with offsetX and offsetY.
     */
    public GainSymbol() {
        this.symbol = 's';
        this.scale = 1.8F;
    }

    // each group of six steps doubles the factor; negative steps give the reciprocal
    public static double gainFor(int step) {
        int gain = Math.abs(step);
        int i = 6;
        // idx is the position inside a group of six; gain / i, using integer division, counts the
        // whole groups, e.g. step 13 gives idx 1 and one group... two groups, 13 / 6 = 2.
        int idx = gain % i;
        float g = gainSteps[idx];
        // The multiplier doubles with each group. Step 6 gives 1.0 * 2 = 2.0, step 7 gives 1.1 *
        // 2 = 2.2, step 13 gives 1.1 * 4 = 4.4, and step -7 gives 1 / 2.2, about 0.45.
        float extra = (float) Math.pow(2.0, gain / i);
        // Below six steps gain / i is 0 and extra would be 2^0 = 1, so the base value already is
        // the answer.
        if (gain / i > 0) {
            g *= extra;
        }
        if (step < 0) {
            g = 1.0F / g;
        }
        // The float result is widened to double, so 1.1F comes back as the nearest float to 1.1
        // and not exactly 1.1.
        return (double) g;
    }

    public final String render() {
        // The header is the offset/scale triple; every later node is appended after it.
        StringBuilder text = FragmentUtils.startBuilder("" + NotationBuilder.writeTriple(offsetX, offsetY, scale));
        TextNode annoText = NotationBuilder.newTextNode();
        annoText.level = 1;
        annoText.exponent = -6;
        annoText.label = "Scaled by ";
        annoText.count = 1;
        annoText.mode = 0;
        annoText.offset = scale4;
        annoText.precision = 2;
        annoText.index = 9;
        annoText.primaryOffset = -14.0;
        annoText.secondaryOffset = 0.25;
        // The append helper returns a String, and startBuilder rewraps it so the next node is
        // appended after this one.
        text = FragmentUtils.startBuilder(ConstraintUtil.appendTextNode(annoText, text));
        RectNode base = NotationBuilder.newRectNode();
        base.uppercase = 1;
        base.index = 8;
        base.rangeStart = 12.0;
        base.rangeEnd = 0.5;
        base.primaryOffset = -6.0;
        base.secondaryOffset = 0.0;
        text = FragmentUtils.startBuilder(ConstraintUtil.appendRectNode(base, text));
        TextNode label = NotationBuilder.newTextNode();
        label.exponent = -7;
        // The end labels are fixed text and are not derived from scale4 or gainFor.
        label.label = "0.62";
        label.index = 9;
        label.primaryOffset = -7.5;
        label.secondaryOffset = 0.25;
        text = FragmentUtils.startBuilder(ConstraintUtil.appendTextNode(label, text));
        LineNode tick1 = new LineNode();
        tick1.index = 9;
        // The ticks sit at primaryOffset -6 and 6, which are the base rectangle's primaryOffset -6
        // and that value plus its rangeStart of 12.
        tick1.primaryOffset = -6.0;
        tick1.secondaryOffset = -0.75;
        tick1.rangeStart = 0.0;
        tick1.rangeEnd = 2.0;
        text = FragmentUtils.startBuilder(FragmentUtils.appendLineNodeLabel(tick1, text));
        label = NotationBuilder.newTextNode();
        label.exponent = -7;
        label.label = "1.6";
        label.index = 9;
        label.primaryOffset = 7.15;
        label.secondaryOffset = 0.25;
        text = FragmentUtils.startBuilder(ConstraintUtil.appendTextNode(label, text));
        tick1 = new LineNode();
        tick1.index = 9;
        tick1.primaryOffset = 6.0;
        tick1.secondaryOffset = -0.75;
        tick1.rangeStart = 0.0;
        tick1.rangeEnd = 2.0;
        text = FragmentUtils.startBuilder(FragmentUtils.appendLineNodeLabel(tick1, text));
        CurveNode c1 = new CurveNode();
        // The two curves share uppercase, primaryOffset and secondaryOffset, and differ in repeat
        // (baseCode + 2 against + 3), scale (1.0 against 0.5) and index (0 against 15).
        c1.repeat = baseCode + 2;
        c1.uppercase = 1;
        c1.scale = 1.0;
        c1.index = 0;
        c1.primaryOffset = 0.0;
        c1.secondaryOffset = 0.25;
        text = FragmentUtils.startBuilder(ConstraintUtil.appendCurveNode(c1, text));
        CurveNode c2 = new CurveNode();
        c2.repeat = baseCode + 3;
        c2.uppercase = 1;
        c2.scale = 0.5;
        c2.index = 15;
        c2.primaryOffset = 0.0;
        c2.secondaryOffset = 0.25;
        text = FragmentUtils.startBuilder(ConstraintUtil.appendCurveNode(c2, text));
        // symbol glyph
        MarkNode mark = NotationBuilder.newMarkNode();
        mark.setText(symbol);
        mark.rangeStart = 12.0;
        mark.rangeEnd = 0.5;
        mark.primaryOffset = -6.0;
        mark.secondaryOffset = -0.25;
        mark.suffixCount = 256;
        text = FragmentUtils.startBuilder(FragmentUtils.appendMarkNodeLabel(mark, text));
        // Each ExNode carries symbol as its key and one child node; the four children are two
        // rectangles and the same two curves drawn above.
        ExNode ex1 = NotationBuilder.newExNode();
        ex1.key = symbol;
        NotationNode r3 = NotationBuilder.newRectNode();
        r3.repeat = baseCode;
        r3.rangeStart = -4.0;
        r3.rangeEnd = 1.5;
        r3.index = 0;
        r3.primaryOffset = 65534.0;
        r3.secondaryOffset = -0.5;
        ex1.child = r3;
        text = FragmentUtils.startBuilder(FragmentUtils.appendExNodeLabel(ex1, text));
        ExNode ex2 = NotationBuilder.newExNode();
        ex2.key = symbol;
        NotationNode r4 = NotationBuilder.newRectNode();
        r4.repeat = baseCode + 1;
        r4.rangeStart = 4.0;
        r4.rangeEnd = 1.5;
        r4.index = 0;
        r4.primaryOffset = 65534.0;
        r4.secondaryOffset = -0.5;
        ex2.child = r4;
        text = FragmentUtils.startBuilder(FragmentUtils.appendExNodeLabel(ex2, text));
        ExNode ex3 = NotationBuilder.newExNode();
        ex3.key = symbol;
        // Same fields as c1 except primaryOffset, which all four ExNode children set to 65534.0.
        NotationNode kCurve1 = new CurveNode();
        kCurve1.repeat = baseCode + 2;
        kCurve1.uppercase = 1;
        kCurve1.scale = 1.0;
        kCurve1.index = 0;
        kCurve1.primaryOffset = 65534.0;
        kCurve1.secondaryOffset = 0.25;
        ex3.child = kCurve1;
        text = FragmentUtils.startBuilder(FragmentUtils.appendExNodeLabel(ex3, text));
        ExNode ex4 = NotationBuilder.newExNode();
        ex4.key = symbol;
        NotationNode kCurve2 = new CurveNode();
        kCurve2.repeat = baseCode + 3;
        kCurve2.uppercase = 1;
        kCurve2.scale = 0.5;
        kCurve2.index = 15;
        kCurve2.primaryOffset = 65534.0;
        kCurve2.secondaryOffset = 0.25;
        ex4.child = kCurve2;
        // The last ExNode is appended directly, without being wrapped into a builder first, and
        // the string is closed with "|z".
        return FragmentUtils.concatStrings(FragmentUtils.concatStrings(FragmentUtils.appendExNodeLabel(ex4, text), ""), "|z");
    }
}
