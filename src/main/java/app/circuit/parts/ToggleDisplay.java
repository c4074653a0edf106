/*
 * Draws a two-position toggle around one character. render writes the offset/scale triple, an
 * optional caption from the inherited text, a frame with "OFF" and "ON" labels, then renderBody
 * and "|z". When detailed is set, renderDetail is appended after that. renderBody's layout follows
 * flag. setValue changes flag only while detailed is false; while it is true, it makes this
 * instance the static current, which renderDetail marks with a larger outline. renderDetail sets
 * detailed, and nothing in this class clears it.
 */
package app.circuit.parts;

import androidx.activity.j_2;
import app.circuit.scene.ExNode;
import app.circuit.scene.MarkNode;
import app.circuit.scene.NotationBuilder;
import app.circuit.scene.NotationNode;
import app.circuit.scene.RectNode;
import app.circuit.scene.TextNode;
import app.circuit.scene.TypedNode;
import app.bluetooth.ConstraintUtil;
import app.fragment.FragmentUtils;

/*
 * Toggle control drawn around a single character glyph.
 */
public final class ToggleDisplay extends GlyphStyle {

    // set by setValue while the detail view is shown
    public static ToggleDisplay current;

    public boolean detailed = false;

    public final NotationBuilder factory = NotationBuilder.instance;

    /**
     * Base repeat number: the body rectangles use it, and the "OFF" and "ON" labels use it plus 1
     * and plus 2.
     */
    public final int stepOffset = j_2.l1(3);

    /**
     * flag as of the last renderIfChanged call, starting at 0.
     */
    public int lastValue = 0;

    public final char symbol;

    public ToggleDisplay(char symbol) {
        this.symbol = symbol;
    }

    public final String render() {
        String text = "" + NotationBuilder.writeTriple(offsetX, offsetY, scale);
        // The caption is skipped when the inherited text is null; the frame and labels are written
        // in either case.
        if (this.text != null) {
            StringBuilder builder = FragmentUtils.startBuilder(text);
            TextNode caption = NotationBuilder.newTextNode();
            caption.level = 1;
            caption.exponent = 2;
            caption.label = this.text;
            caption.index = 9;
            caption.primaryOffset = 0.0;
            caption.secondaryOffset = 4.0;
            text = ConstraintUtil.appendTextNode(caption, builder);
        }

        StringBuilder builder = FragmentUtils.startBuilder(text);
        RectNode frame = NotationBuilder.newRectNode();
        frame.index = 8;
        frame.marked = 1;
        frame.uppercase = 1;
        frame.rangeStart = 12.0;
        frame.rangeEnd = 3.0;
        frame.primaryOffset = -6.0;
        frame.secondaryOffset = -1.5;
        StringBuilder builder1 = FragmentUtils.startBuilder(ConstraintUtil.appendRectNode(frame, builder));
        TextNode off = NotationBuilder.newTextNode();
        off.exponent = -1;
        off.label = "OFF";
        int pad = stepOffset;
        off.repeat = pad + 1;
        off.index = 15;
        off.primaryOffset = -3.0;
        off.secondaryOffset = 0.0;
        StringBuilder builder2 = FragmentUtils.startBuilder(ConstraintUtil.appendTextNode(off, builder1));
        TextNode on = NotationBuilder.newTextNode();
        on.exponent = -1;
        on.label = "ON";
        on.repeat = pad + 2;
        on.index = 15;
        on.primaryOffset = 3.0;
        on.secondaryOffset = 0.0;
        text = FragmentUtils.concatStrings(FragmentUtils.startBuilder(ConstraintUtil.appendTextNode(on, builder2)).append(renderBody()).toString(), "|z");
        // Once renderDetail has run, detailed stays true and every later render also carries the
        // detail outline.
        return detailed ? FragmentUtils.startBuilder(text).append(renderDetail()).toString() : text;
    }

    public final String renderBody() {
        StringBuilder builder = new StringBuilder("");
        RectNode base = NotationBuilder.newRectNode();
        base.uppercase = 1;
        base.marked = 1;
        int id = base.repeat = stepOffset;
        base.rangeStart = 6.0;
        base.rangeEnd = 4.0;
        // flag moves the parts: with flag 1 the base is at 0 with index 2, the mark at -6, and the
        // ExNode rectangle at -6 with index 0; with flag 0 each takes the other value.
        base.primaryOffset = flag != 0 ? 0 : -6;
        base.secondaryOffset = -2.0;
        base.index = flag != 0 ? 2 : 0;
        StringBuilder builder1 = FragmentUtils.startBuilder(ConstraintUtil.appendRectNode(base, builder));
        // symbol glyph
        MarkNode mark = NotationBuilder.newMarkNode();
        mark.setText(symbol);
        mark.rangeStart = 6.0;
        mark.rangeEnd = 4.0;
        mark.primaryOffset = flag != 0 ? -6 : 0;
        mark.secondaryOffset = -2.0;
        mark.suffixCount = 0;
        StringBuilder builder2 = FragmentUtils.startBuilder(FragmentUtils.appendMarkNodeLabel(mark, builder1));
        ExNode ex = NotationBuilder.newExNode();
        ex.key = symbol;
        NotationNode rectb = NotationBuilder.newRectNode();
        rectb.uppercase = 1;
        rectb.marked = 1;
        rectb.repeat = id;
        rectb.rangeStart = 6.0;
        rectb.rangeEnd = 3.0;
        rectb.primaryOffset = flag == 0 ? 0 : -6;
        rectb.secondaryOffset = -1.5;
        rectb.index = flag == 0 ? 2 : 0;
        ex.child = rectb;
        return FragmentUtils.appendExNodeLabel(ex, builder2);
    }

    /**
     * In detailed mode idx is not used; the call only selects this toggle, and flag keeps its
     * previous value.
     */
    public final void setValue(int idx) {
        if (detailed) {
            ToggleDisplay.current = this;
        } else {
            this.flag = idx;
        }
    }

    public final String renderDetail() {
        detailed = true;
        StringBuilder builder = FragmentUtils.startBuilder("" + NotationBuilder.writeTriple(offsetX, offsetY, scale));
        // A compact typed node carrying the symbol comes before the enlarged mark.
        TypedNode glyph = new TypedNode(0);
        char glyphSymbol = glyph.symbol = symbol;
        glyph.compact = true;
        StringBuilder builder1 = FragmentUtils.startBuilder(builder.append(glyph.emitBar()).toString());
        // symbol glyph
        MarkNode mark = NotationBuilder.newMarkNode();
        mark.setText(glyphSymbol);
        mark.rangeStart = 12.0;
        mark.rangeEnd = 8.0;
        mark.primaryOffset = -6.0;
        mark.secondaryOffset = -2.0;
        mark.suffixCount = 24;
        String text = FragmentUtils.appendMarkNodeLabel(mark, builder1);

        String text1;
        // The selected toggle gets an index 9 outline of 14 by 10 at (-7, -3), one unit larger on
        // each side than the marked index 8 outline of 12 by 8 at (-6, -2) used otherwise.
        if (ToggleDisplay.current == this) {
            // detail outline of the selected toggle
            StringBuilder builder2 = FragmentUtils.startBuilder(text);
            RectNode outline = NotationBuilder.newRectNode();
            outline.index = 9;
            outline.rangeStart = 14.0;
            outline.rangeEnd = 10.0;
            outline.primaryOffset = -7.0;
            outline.secondaryOffset = -3.0;
            text1 = ConstraintUtil.appendRectNode(outline, builder2);
        } else {
            // detail outline
            StringBuilder builder2 = FragmentUtils.startBuilder(text);
            RectNode outline = NotationBuilder.newRectNode();
            outline.index = 8;
            outline.marked = 1;
            outline.rangeStart = 12.0;
            outline.rangeEnd = 8.0;
            outline.primaryOffset = -6.0;
            outline.secondaryOffset = -2.0;
            text1 = ConstraintUtil.appendRectNode(outline, builder2);
        }
        return FragmentUtils.concatStrings(text1, "|z");
    }

    public final String renderIfChanged() {
        // Only the body is redrawn, since it is the only part whose output depends on flag; ""
        // means flag has not changed since the last call.
        String text = flag == lastValue ? "" : renderBody();
        lastValue = flag;
        return text;
    }
}
