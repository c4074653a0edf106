/*
 * Draws a display cell in two parts. render writes the fixed frame and then appends renderValue,
 * which builds the changing part from active, state, flag and level. renderIfChanged compares
 * those fields against the last* snapshot and returns renderValue only when one differs or dirty
 * is set; otherwise it returns an empty string. In every case it then stores the snapshot. The
 * repeat values pad + 1 to pad + 4 are shared between the two parts: pad + 4 goes to the base
 * rectangle and to the left edge, and pad + 3 to idn3 and to the right edge.
 */
package app.circuit.parts;

import androidx.activity.j_2;
import app.circuit.scene.ExNode;
import app.circuit.scene.IdentityNode;
import app.circuit.scene.MarkNode;
import app.circuit.scene.NotationBuilder;
import app.circuit.scene.NotationNode;
import app.circuit.scene.RectNode;
import app.circuit.scene.TextNode;
import app.circuit.scene.TypedNode;
import app.bluetooth.ConstraintUtil;
import app.fragment.FragmentUtils;

/*
 * Display cell built around a single character glyph, with a state icon
 * and a value part that is only redrawn when the state changes.
 */
public final class SegmentDisplay extends GlyphStyle {

    public final NotationBuilder factory;

    public char symbol;

    /**
     * Base for the repeat numbers of every node in this cell, from pad itself up to pad + 4.
     */
    public final int pad;

    /**
     * originX and originY head the render output, formatted together with the fixed factor 0.4.
     */
    public int originX;
    public int originY;

    // current state
    public int state;
    /**
     * Selects the node type of the left edge in renderValue: a Uh node when true, a Head node when
     * false.
     */
    public boolean active;
    /**
     * Read only when state is 3 or more, where it is passed to resetToShape on the texture node.
     */
    public int level;

    // state at the last redraw
    public int lastState;
    /**
     * lastSymbol stores flag, not symbol; renderIfChanged compares it against flag.
     */
    public int lastLevel;
    public int lastSymbol;
    public boolean lastActive;

    // forces the next redraw
    public boolean dirty;

    /**
     * symbol is first set to a blank and then overwritten by the argument; every state and
     * snapshot field starts at zero or false, so the first renderIfChanged returns an empty string
     * unless a field was changed or dirty was set.
     */
    public SegmentDisplay(char symbol) {
        this.factory = NotationBuilder.instance;
        this.symbol = ' ';
        this.pad = j_2.l1(5);
        this.originX = 0;
        this.originY = 0;
        this.symbol = symbol;
        this.flag = 0;
        this.state = 0;
        this.active = false;
        this.level = 0;
        this.lastState = 0;
        this.lastLevel = 0;
        this.lastSymbol = 0;
        this.lastActive = false;
        this.dirty = false;
    }

    public final String render() {
        // The prefix is the formatted origin followed by the int pair (0, -1).
        StringBuilder text = FragmentUtils.startBuilder(FragmentUtils.startBuilder(ConstraintUtil.appendFormattedDouble(originX, originY, 0.4, new StringBuilder(""))).append(NotationBuilder.writeIntPair(0, -1)).toString());
        RectNode rectLeft = NotationBuilder.newRectNode();
        rectLeft.repeat = pad;
        rectLeft.index = 15;
        rectLeft.uppercase = 1;
        rectLeft.marked = 1;
        rectLeft.uppercase = 1;
        rectLeft.rangeStart = 2.0;
        rectLeft.rangeEnd = 2.2;
        text = FragmentUtils.startBuilder(ConstraintUtil.appendRectNode(rectLeft, text));
        // symbol glyph
        MarkNode mark = NotationBuilder.newMarkNode();
        // The mark uses the same symbol as the ExNode key below, so the mark and the keyed
        // rectangle refer to the same glyph.
        mark.setText(symbol);
        mark.rangeStart = 2.0;
        mark.rangeEnd = 10.7;
        mark.primaryOffset = -1.0;
        mark.secondaryOffset = -4.6;
        mark.suffixCount = 0;
        text = FragmentUtils.startBuilder(FragmentUtils.appendMarkNodeLabel(mark, text));
        ExNode ex = NotationBuilder.newExNode();
        ex.key = symbol;
        RectNode rect = NotationBuilder.newRectNode();
        rect.uppercase = 1;
        rect.repeat = pad;
        rect.marked = 1;
        rect.uppercase = 1;
        rect.rangeStart = 2.0;
        rect.rangeEnd = 2.2;
        rect.index = 0;
        ex.child = rect;
        text = FragmentUtils.startBuilder(FragmentUtils.appendExNodeLabel(ex, text));
        NotationNode idn = new IdentityNode();
        idn.repeat = pad + 1;
        // emitBar output is appended directly, without going through an append helper.
        text = FragmentUtils.startBuilder(text.append(idn.emitBar()).toString());
        NotationNode base = NotationBuilder.newRectNode();
        base.repeat = pad + 4;
        base.rangeStart = 5.0;
        base.rangeEnd = 12.4;
        base.primaryOffset = -2.3;
        base.secondaryOffset = -7.7;
        base.index = 11;
        // s ends with the base bar and the pair (0.0, -3.0); idn2 and a "|z" follow it on the next
        // line.
        String s = text.append(base.emitBar()).toString() + NotationBuilder.writePair(0.0, -3.0);
        NotationNode idn2 = new IdentityNode();
        idn2.repeat = pad + 2;
        // After idn2 and "|z", the pair (-6.0, -5.5) is written before idn3.
        text = FragmentUtils.startBuilder(FragmentUtils.startBuilder(FragmentUtils.concatStrings(s + idn2.emitBar(), "|z")).append(NotationBuilder.writePair(-6.0, -5.5)).toString());
        NotationNode idn3 = new IdentityNode();
        idn3.repeat = pad + 3;
        // Three "|z" terminators close the frame, and the value part is appended last, so a full
        // render also contains the output renderIfChanged would give.
        return FragmentUtils.startBuilder(FragmentUtils.concatStrings(FragmentUtils.concatStrings(FragmentUtils.concatStrings(text.append(idn3.emitBar()).toString(), "|z"), "|z"), "|z")).append(renderValue()).toString();
    }

    public final String renderValue() {
        NotationBuilder f = factory;

        final String leftEdge;
        // Both branches use repeat pad + 4, so the left edge takes the same number whether the
        // cell is active or not.
        if (active) {
            TypedNode u = NotationBuilder.newUhNode();
            u.repeat = pad + 4;
            u.compact = false;
            leftEdge = "" + u.emitBar();
        } else {
            TypedNode idn4 = NotationBuilder.newHeadNode();
            idn4.repeat = pad + 4;
            idn4.compact = false;
            leftEdge = "" + idn4.emitBar();
        }

        String segment;
        // State 3 shows an empty mode label; any other state shows "H" when flag is nonzero and
        // "L" when it is zero.
        if (state == 3) {
            StringBuilder builder = ConstraintUtil.newBuilderWith(leftEdge, f);
            TextNode mode = NotationBuilder.newTextNode();
            mode.exponent = -1;
            mode.level = 1;
            mode.label = "";
            mode.repeat = pad + 1;
            mode.index = 0;
            segment = ConstraintUtil.appendTextNode(mode, builder);
        } else {
            StringBuilder builder = ConstraintUtil.newBuilderWith(leftEdge, f);
            TextNode mode = NotationBuilder.newTextNode();
            mode.exponent = -1;
            mode.level = 1;
            mode.label = flag != 0 ? "H" : "L";
            mode.repeat = pad + 1;
            mode.index = 0;
            segment = ConstraintUtil.appendTextNode(mode, builder);
        }

        String iconStage;
        // The icon depends on state: negative gives " ", 0 gives "<", 1 gives the "<<-3>" arrow, 2
        // gives ">", and 3 or more gives "&#126;%". The arrow and "&#126;%" use exponent 1, and
        // the others use exponent 3.
        if (state < 0) {
            StringBuilder builder = ConstraintUtil.newBuilderWith(segment, f);
            TextNode icon = NotationBuilder.newTextNode();
            icon.repeat = pad + 2;
            icon.exponent = 3;
            icon.label = " ";
            icon.primaryOffset = 0.3;
            icon.secondaryOffset = -0.2;
            icon.index = 15;
            iconStage = ConstraintUtil.appendTextNode(icon, builder);
        } else if (state == 0) {
            StringBuilder builder = ConstraintUtil.newBuilderWith(segment, f);
            TextNode icon = NotationBuilder.newTextNode();
            icon.repeat = pad + 2;
            icon.exponent = 3;
            icon.label = "<";
            icon.primaryOffset = 0.3;
            icon.secondaryOffset = -0.2;
            icon.index = 15;
            iconStage = ConstraintUtil.appendTextNode(icon, builder);
        } else if (state == 1) {
            StringBuilder builder = ConstraintUtil.newBuilderWith(segment, f);
            TextNode icon = NotationBuilder.newTextNode();
            icon.repeat = pad + 2;
            icon.exponent = 1;
            icon.label = "<<-3>\u2191";
            icon.primaryOffset = 0.3;
            icon.secondaryOffset = -0.2;
            icon.index = 15;
            iconStage = ConstraintUtil.appendTextNode(icon, builder);
        } else if (state == 2) {
            StringBuilder builder = ConstraintUtil.newBuilderWith(segment, f);
            TextNode icon = NotationBuilder.newTextNode();
            icon.repeat = pad + 2;
            icon.exponent = 3;
            icon.label = ">";
            icon.primaryOffset = 0.3;
            icon.secondaryOffset = -0.2;
            icon.index = 15;
            iconStage = ConstraintUtil.appendTextNode(icon, builder);
        } else {
            StringBuilder builder = ConstraintUtil.newBuilderWith(segment, f);
            TextNode icon = NotationBuilder.newTextNode();
            icon.repeat = pad + 2;
            icon.exponent = 1;
            icon.label = "&#126;%";
            icon.primaryOffset = 0.3;
            icon.secondaryOffset = -0.2;
            icon.index = 15;
            iconStage = ConstraintUtil.appendTextNode(icon, builder);
        }

        String rightEdge;
        // Below 3, negative states included, the value part ends with a Head node. From 3 up it
        // ends with a level texture followed by a Uh node.
        if (state < 3) {
            StringBuilder builder = ConstraintUtil.newBuilderWith(iconStage, f);
            TypedNode second = NotationBuilder.newHeadNode();
            second.repeat = pad + 3;
            second.compact = false;
            rightEdge = builder.append(second.emitBar()).toString();
        } else {
            StringBuilder builder = ConstraintUtil.newBuilderWith(iconStage, f);
            TextNode texture = NotationBuilder.newTextNode();
            texture.exponent = -2;
            texture.resetToShape(level);
            texture.comment = "";
            texture.precision = 0;
            texture.extra = 255;
            texture.stretch = 100.0;
            // id captures the assigned pad + 3, so the terminal node below gets the same repeat as
            // the texture.
            int id = texture.repeat = pad + 3;
            texture.primaryOffset = 6.0;
            texture.secondaryOffset = -0.2;
            texture.index = 15;
            StringBuilder seg2 = FragmentUtils.startBuilder(ConstraintUtil.appendTextNode(texture, builder));

            // Example: state 3, active true, level 5 gives a Uh left edge, an empty mode label,
            // the "&#126;%" icon, a texture shaped from 5, and this Uh terminal.
            TypedNode terminal = NotationBuilder.newUhNode();
            terminal.repeat = id;
            terminal.compact = false;
            rightEdge = seg2.append(terminal.emitBar()).toString();
        }
        return rightEdge;
    }

    // redraws the value part only when something changed since the last call
    public final String renderIfChanged() {
        // Example: if only level changes from 2 to 4 while state stays 3, the value part is
        // returned; calling again with no change returns "".
        String text = state != lastState || level != lastLevel || flag != lastSymbol || lastActive != active || dirty ? "" + renderValue() : "";
        // The snapshot is updated even when nothing was drawn, and dirty is cleared, so setting
        // dirty forces exactly one redraw.
        lastState = state;
        lastLevel = level;
        lastSymbol = flag;
        lastActive = active;
        dirty = false;
        return text;
    }
}
