/*
 * Turns each incoming byte payload into a reply string wrapped in a ViewStateAdapter, using one of
 * four decoders picked by the mode fixed at construction. Each decoder clears the shared output
 * field and calls the inherited parseCommand before reading command. It then branches on that
 * command, and several branches also consult the inherited isDrawn, markDrawn and readInt. Most
 * steps hand the current output to a NotationBuilder, ConstraintUtil or FragmentUtils call and
 * store the result back, so the order of calls is the order of the pieces in the reply. The public
 * append helpers write into the same field and switch on mode again, so one command can give
 * different replies in mode 1, mode 2 and the remaining modes.
 */
package app.board;

import app.bluetooth.ConstraintUtil;
import app.bluetooth.ViewStateAdapter;
import app.circuit.scene.ArcNode;
import app.circuit.scene.CurveNode;
import app.circuit.scene.DropNode;
import app.circuit.scene.LineNode;
import app.circuit.scene.MarkNode;
import app.circuit.scene.NotationBuilder;
import app.circuit.scene.NotationNode;
import app.circuit.scene.RectNode;
import app.circuit.scene.TextNode;
import app.fragment.FragmentUtils;
import app.screen.ScreenBase;

/**
 * Holds no per-message state besides output; mode and factory are fixed for the instance's
 * lifetime.
 */
public final class ShapeDrawingDecoder extends ScreenBase
{
    /**
     * The shared NotationBuilder.instance, passed to every ConstraintUtil helper that takes a
     * builder so all nodes come from the same source.
     */
    public final NotationBuilder factory;
    /**
     * Chosen once; it selects the decoder in processMessage and the branch in appendModeTail,
     * appendGrid and appendPathA, so the two always agree for a given instance.
     */
    public final int mode;
    /**
     * The reply under construction; every decoder overwrites it first, and the helpers read and
     * replace it, so it must not be relied on between messages.
     */
    public String output;

    /** Variant selector. */
    public ShapeDrawingDecoder(int mode)
    {
        // Every instance shares this single NotationBuilder rather than creating its own.
        factory = NotationBuilder.instance;
        this.mode = mode;
    }

    /**
     * Dispatches on mode: 0 to decodeExtended, 1 to decodeSimple, 2 to decodeBoard, and any other
     * value, negatives included, to decodeLegacy; the payload is passed on untouched.
     */
    @Override
    public final ViewStateAdapter processMessage(byte[] payload)
    {
        switch (mode)
        {
            case 0: return decodeExtended(payload);
            case 1: return decodeSimple(payload);
            case 2: return decodeBoard(payload);
            // With mode 3, for example, decodeLegacy runs and the helpers it calls take their
            // default branches; appendGrid's default draws a different picture from its mode-1
            // branch.
            default: return decodeLegacy(payload);
        }
    }

    /* Any other mode is handled the same way as mode 1. */

    private ViewStateAdapter decodeLegacy(byte[] payload)
    {
        // Same branch structure as decodeSimple, but because mode is neither 1 nor 2 here,
        // appendGrid, appendModeTail and appendPathA take their default branches.
        output = "";
        parseCommand(payload);
        // Only the first character is checked, so a command such as "zoom" is treated like "z"; an
        // empty command makes charAt(0) throw StringIndexOutOfBoundsException, and a command
        // matching no branch returns an empty reply.
        char token = this.command.charAt(0);
        if ('.' == token)
        {
            if (!isDrawn())
            {
                appendPathA();
            } else
            {
                appendPathB();
            }
        } else if ('A' == token)
        {
            // markDrawn runs before the reply is built; the '.' and 'z' branches choose their
            // reply from isDrawn().
            markDrawn();
            appendModeTail();
        } else if ('z' == token)
        {
            if (!isDrawn())
            {
                appendGrid();
            } else
            {
                appendModeTail();
            }
        }
        // Wraps whatever output holds, which is the empty string when no branch matched.
        return new ViewStateAdapter(output);
    }

    /**
     * Reached only with mode 1, so appendPathA, appendModeTail and appendGrid all take their case
     * 1 branches, for example the ten-by-ten grid for an undrawn 'z'.
     */
    private ViewStateAdapter decodeSimple(byte[] payload)
    {
        output = "";
        parseCommand(payload);
        // As in the other single-character decoders, an empty command throws here instead of
        // yielding a reply.
        char token = this.command.charAt(0);
        if ('.' == token)
        {
            if (!isDrawn())
            {
                appendPathA();
            } else
            {
                appendPathB();
            }
        } else if ('A' == token)
        {
            markDrawn();
            appendModeTail();
        } else if ('z' == token)
        {
            if (!isDrawn())
            {
                appendGrid();
            } else
            {
                appendModeTail();
            }
        }
        return new ViewStateAdapter(output);
    }

    /**
     * Reached only with mode 2 and handles more commands than the other decoders: '.', 'A', 'B',
     * 'z', 'a' and 'b'. The 'z' and 'a' drawings also depend on the value returned by readInt.
     */
    private ViewStateAdapter decodeBoard(byte[] payload)
    {
        output = "";
        parseCommand(payload);
        // First character only; an empty command throws and an unmatched one returns an empty
        // reply.
        char token = this.command.charAt(0);
        if ('.' == token)
        {
            if (!isDrawn())
            {
                appendPathA();
            } else
            {
                appendPathB();
            }
        } else if ('A' == token)
        {
            // With mode 2 appendModeTail adds a curve node after the open block, so 'A' replies
            // differently from 'B'.
            markDrawn();
            appendModeTail();
        } else if ('B' == token)
        {
            // appendTail ignores mode, so 'B' gets the open block and state without the curve that
            // 'A' adds.
            markDrawn();
            appendTail();
        } else if ('z' == token)
        {
            if (!isDrawn())
            {
                // Called only while not drawn, and before any output is built; state 0 selects the
                // full drawing, 1 an open block, and any other value the bare "{}".
                long state = readInt();
                if (state == 0L)
                {
                    // The header replaces output outright, so the empty string set at the start of
                    // the method is discarded here.
                    this.output = NotationBuilder.writeHeaderWith(20, 40, 15, true) + versionSuffix();
                    // The four line nodes are paired: the first two span (20, 0) at secondary
                    // offsets 0 and 6, the last two span (0, 6) at primary offsets 0 and 20, so a
                    // change to either size must touch all four.
                    LineNode line = ConstraintUtil.newLineNodeFrom(this.factory);
                    line.rangeStart = 20.0;
                    line.rangeEnd = 0.0;
                    line.index = 9;
                    line.primaryOffset = 0.0;
                    line.secondaryOffset = 0.0;
                    this.output = FragmentUtils.appendLineNodeLabel(line, new StringBuilder().append(this.output));
                    LineNode line2 = ConstraintUtil.newLineNodeFrom(this.factory);
                    line2.rangeStart = 20.0;
                    line2.rangeEnd = 0.0;
                    line2.index = 9;
                    line2.primaryOffset = 0.0;
                    line2.secondaryOffset = 6.0;
                    this.output = FragmentUtils.appendLineNodeLabel(line2, new StringBuilder().append(this.output));
                    LineNode line3 = ConstraintUtil.newLineNodeFrom(this.factory);
                    line3.rangeStart = 0.0;
                    line3.rangeEnd = 6.0;
                    line3.index = 9;
                    line3.primaryOffset = 0.0;
                    line3.secondaryOffset = 0.0;
                    this.output = FragmentUtils.appendLineNodeLabel(line3, new StringBuilder().append(this.output));
                    LineNode line4 = ConstraintUtil.newLineNodeFrom(this.factory);
                    line4.rangeStart = 0.0;
                    line4.rangeEnd = 6.0;
                    line4.index = 9;
                    line4.primaryOffset = 20.0;
                    line4.secondaryOffset = 0.0;
                    this.output = FragmentUtils.appendLineNodeLabel(line4, new StringBuilder().append(this.output));
                    this.output = ConstraintUtil.appendAxisValue(this.factory, 2, 2, new StringBuilder().append(this.output));
                    // Created with new rather than through a ConstraintUtil factory, then flagged
                    // marked and uppercase at scale 1.0 before being appended.
                    CurveNode curve = new CurveNode();
                    curve.marked = 1;
                    curve.uppercase = 1;
                    curve.scale = 1.0;
                    curve.index = 11;
                    this.output = ConstraintUtil.appendCurveNode(curve, new StringBuilder().append(this.output));
                    this.output = ConstraintUtil.appendFormattedDouble(1, 0, 2.0, new StringBuilder().append(this.output));
                    // Both ranges are 2.0, with the uppercase flag set and index 9 like the lines
                    // above.
                    RectNode rect = NotationBuilder.newRectNode();
                    rect.uppercase = 1;
                    rect.rangeStart = 2.0;
                    rect.rangeEnd = 2.0;
                    rect.index = 9;
                    this.output = ConstraintUtil.appendRectNode(rect, new StringBuilder().append(this.output));
                    this.output = ConstraintUtil.appendAxisState(this.factory, new StringBuilder().append(this.output), "|z");
                    this.output = ConstraintUtil.appendAxisState(this.factory, new StringBuilder().append(this.output), "|z");
                    // Placed at offsets 5.0, 5.0, after the two axis-state steps; the closing
                    // state with "}" follows it as the last step.
                    TextNode label = NotationBuilder.newTextNode();
                    label.label = "TST";
                    label.primaryOffset = 5.0;
                    label.secondaryOffset = 5.0;
                    this.output = ConstraintUtil.appendTextNode(label, new StringBuilder().append(this.output));
                    this.output = ConstraintUtil.appendStateWith(this.factory, new StringBuilder().append(this.output), "}");
                } else if (state == 1L)
                {
                    // Same two steps as appendTail, kept inline.
                    this.output = NotationBuilder.writeOpenBlock(false);
                    this.output = ConstraintUtil.appendStateWith(this.factory, new StringBuilder().append(this.output), "}");
                } else
                {
                    // Replaces output completely; nothing appended earlier survives.
                    this.output = "{}";
                }
            } else
            {
                appendModeTail();
            }
        } else if ('a' == token)
        {
            if (!isDrawn())
            {
                // Same three-way choice on readInt as the 'z' branch; the drawn case uses
                // appendTail rather than appendModeTail, so it never gets the mode-2 curve.
                long state2 = readInt();
                if (state2 == 0L)
                {
                    // Header values (20, 13, 3, true) followed by the triple (10.0, 6.5, 2.0); the
                    // drop node's bar text is then concatenated directly instead of going through
                    // a ConstraintUtil helper.
                    this.output = NotationBuilder.writeHeaderWith(20, 13, 3, true) + NotationBuilder.writeTriple(10.0d, 6.5d, 2.0d);
                    DropNode drop = NotationBuilder.newDropNode();
                    drop.symbol = 'z';
                    drop.primaryOffset = 2.0;
                    drop.secondaryOffset = 2.0;
                    this.output = this.output + drop.emitBar();
                    this.output = ConstraintUtil.appendAxisState(this.factory, new StringBuilder().append(this.output), "|z");
                    // Three lines span (8, 0) at primary offset 1 and secondary offsets 1, 2 and
                    // 4; two more span (0, 8) at primary offsets 1 and 2; all use index 12.
                    LineNode line = ConstraintUtil.newLineNodeFrom(this.factory);
                    line.rangeStart = 8.0;
                    line.rangeEnd = 0.0;
                    line.index = 12;
                    line.primaryOffset = 1.0;
                    line.secondaryOffset = 1.0;
                    this.output = FragmentUtils.appendLineNodeLabel(line, new StringBuilder().append(this.output));
                    LineNode line2 = ConstraintUtil.newLineNodeFrom(this.factory);
                    line2.rangeStart = 8.0;
                    line2.rangeEnd = 0.0;
                    line2.index = 12;
                    line2.primaryOffset = 1.0;
                    line2.secondaryOffset = 2.0;
                    this.output = FragmentUtils.appendLineNodeLabel(line2, new StringBuilder().append(this.output));
                    LineNode line3 = ConstraintUtil.newLineNodeFrom(this.factory);
                    line3.rangeStart = 8.0;
                    line3.rangeEnd = 0.0;
                    line3.index = 12;
                    line3.primaryOffset = 1.0;
                    line3.secondaryOffset = 4.0;
                    this.output = FragmentUtils.appendLineNodeLabel(line3, new StringBuilder().append(this.output));
                    LineNode line4 = new LineNode();
                    line4.rangeStart = 0.0;
                    line4.rangeEnd = 8.0;
                    line4.index = 12;
                    line4.primaryOffset = 1.0;
                    line4.secondaryOffset = 1.0;
                    this.output = FragmentUtils.appendLineNodeLabel(line4, new StringBuilder().append(this.output));
                    LineNode line5 = ConstraintUtil.newLineNodeFrom(this.factory);
                    line5.rangeStart = 0.0;
                    line5.rangeEnd = 8.0;
                    line5.index = 12;
                    line5.primaryOffset = 2.0;
                    line5.secondaryOffset = 1.0;
                    this.output = FragmentUtils.appendLineNodeLabel(line5, new StringBuilder().append(this.output));
                    this.output = ConstraintUtil.appendStateWith(this.factory, new StringBuilder().append(this.output), "}");
                } else if (state2 == 1L)
                {
                    this.output = NotationBuilder.writeOpenBlock(false);
                    this.output = ConstraintUtil.appendStateWith(this.factory, new StringBuilder().append(this.output), "}");
                } else
                {
                    this.output = "{}";
                }
            } else
            {
                appendTail();
            }
        } else if ('b' == token)
        {
            // Unlike 'z' and 'a', this branch never calls readInt, so the undrawn reply does not
            // depend on it.
            if (!isDrawn())
            {
                // Header (10, 11, 26, false), then a formatted 1.0 and the same drop node as in
                // 'a'. The lines use index 13: two span (8, 0) at secondary offsets 1 and 2, and
                // two span (0, 8) at primary offsets 1 and 2, which is the 'a' layout without its
                // line at secondary offset 4.
                this.output = NotationBuilder.writeHeaderWith(10, 11, 26, false);
                this.output = ConstraintUtil.appendFormattedDouble(0, 0, 1.0, new StringBuilder().append(this.output));
                DropNode drop = NotationBuilder.newDropNode();
                drop.symbol = 'z';
                drop.primaryOffset = 2.0;
                drop.secondaryOffset = 2.0;
                this.output = this.output + drop.emitBar();
                this.output = ConstraintUtil.appendAxisState(this.factory, new StringBuilder().append(this.output), "|z");
                LineNode line = ConstraintUtil.newLineNodeFrom(this.factory);
                line.rangeStart = 8.0;
                line.rangeEnd = 0.0;
                line.index = 13;
                line.primaryOffset = 1.0;
                line.secondaryOffset = 1.0;
                this.output = FragmentUtils.appendLineNodeLabel(line, new StringBuilder().append(this.output));
                LineNode line2 = ConstraintUtil.newLineNodeFrom(this.factory);
                line2.rangeStart = 8.0;
                line2.rangeEnd = 0.0;
                line2.index = 13;
                line2.primaryOffset = 1.0;
                line2.secondaryOffset = 2.0;
                this.output = FragmentUtils.appendLineNodeLabel(line2, new StringBuilder().append(this.output));
                LineNode line3 = ConstraintUtil.newLineNodeFrom(this.factory);
                line3.rangeStart = 0.0;
                line3.rangeEnd = 8.0;
                line3.index = 13;
                line3.primaryOffset = 1.0;
                line3.secondaryOffset = 1.0;
                this.output = FragmentUtils.appendLineNodeLabel(line3, new StringBuilder().append(this.output));
                LineNode line4 = new LineNode();
                line4.rangeStart = 0.0;
                line4.rangeEnd = 8.0;
                line4.index = 13;
                line4.primaryOffset = 2.0;
                line4.secondaryOffset = 1.0;
                this.output = FragmentUtils.appendLineNodeLabel(line4, new StringBuilder().append(this.output));
                this.output = ConstraintUtil.appendStateWith(this.factory, new StringBuilder().append(this.output), "}");
            } else
            {
                // Matches appendTail's two steps, so the drawn 'b' reply equals the drawn 'a'
                // reply.
                this.output = NotationBuilder.writeOpenBlock(false);
                this.output = ConstraintUtil.appendStateWith(this.factory, new StringBuilder().append(this.output), "}");
            }
        }
        return new ViewStateAdapter(output);
    }

    /**
     * Does not use isDrawn, readInt or any helper method; each reply is built from scratch or from
     * a literal.
     */
    private ViewStateAdapter decodeExtended(byte[] payload)
    {
        /* The primitives demo screen. */
        output = "{}";
        parseCommand(payload);
        // Matched with equals on the whole string, not the first character, so "xy" falls through
        // to "{}". An empty command also falls through instead of throwing, because no charAt is
        // done.
        String token = this.command;
        if (".".equals(token))
        {
            // Short listing reply built from three literal pieces.
            output = "{,";
            output = FragmentUtils.appendTwoStrings(new StringBuilder(), output, "|+A~x");
            output = FragmentUtils.appendTwoStrings(new StringBuilder(), output, "}");
        } else if ("x".equals(token))
        {
            // Starts from a literal header, then appends a title text node, a formatted 1.5 and
            // one line node before the rectangles.
            output = "{+w`50`40";
            output = ConstraintUtil.appendAxisValue(this.factory, 25, 3, new StringBuilder().append(output));
            TextNode title = NotationBuilder.newTextNode();
            title.label = "Drawing Primitives";
            title.exponent = 3;
            title.level = 1;
            title.index = 4;
            output = ConstraintUtil.appendTextNode(title, new StringBuilder().append(output));
            output = ConstraintUtil.appendAxisState(this.factory, new StringBuilder().append(output), "|z");
            output = ConstraintUtil.appendFormattedDouble(0, 6, 1.5d, new StringBuilder().append(output));
            LineNode line = ConstraintUtil.newLineNodeFrom(this.factory);
            line.index = 4;
            line.rangeStart = 9.1;
            line.rangeEnd = 1.8;
            line.primaryOffset = 3.3;
            line.secondaryOffset = 1.05;
            output = FragmentUtils.appendLineNodeLabel(line, new StringBuilder().append(output));
            // The four rectangles share ranges 4.2 and 2.9 and cover each combination of the
            // uppercase and marked flags once: plain, uppercase, marked, and both. The primary
            // offsets (about 2 or 9) and secondary offsets (4.1 or 8.1) lay them out two by two.
            RectNode newRectNode = NotationBuilder.newRectNode();
            newRectNode.index = 12;
            newRectNode.rangeStart = 4.2;
            newRectNode.rangeEnd = 2.9;
            newRectNode.primaryOffset = 2.02;
            newRectNode.secondaryOffset = 4.1;
            output = ConstraintUtil.appendRectNode(newRectNode, new StringBuilder().append(output));
            RectNode newRectNode2 = NotationBuilder.newRectNode();
            newRectNode2.index = 12;
            newRectNode2.uppercase = 1;
            newRectNode2.rangeStart = 4.2;
            newRectNode2.rangeEnd = 2.9;
            newRectNode2.primaryOffset = 9.03;
            newRectNode2.secondaryOffset = 4.1;
            output = ConstraintUtil.appendRectNode(newRectNode2, new StringBuilder().append(output));
            RectNode newRectNode3 = NotationBuilder.newRectNode();
            newRectNode3.index = 0;
            newRectNode3.marked = 1;
            newRectNode3.rangeStart = 4.2;
            newRectNode3.rangeEnd = 2.9;
            newRectNode3.primaryOffset = 2.03;
            newRectNode3.secondaryOffset = 8.1;
            output = ConstraintUtil.appendRectNode(newRectNode3, new StringBuilder().append(output));
            RectNode newRectNode4 = NotationBuilder.newRectNode();
            newRectNode4.index = 0;
            newRectNode4.uppercase = 1;
            newRectNode4.marked = 1;
            newRectNode4.rangeStart = 4.2;
            newRectNode4.rangeEnd = 2.9;
            newRectNode4.primaryOffset = 9.04;
            newRectNode4.secondaryOffset = 8.1;
            output = ConstraintUtil.appendRectNode(newRectNode4, new StringBuilder().append(output));
            // The two arcs share index 2 and scale 2.1 at secondary offset 14.12; the second is
            // uppercase, has negated start and end values, and sits at primary offset 11.2 instead
            // of 4.2.
            ArcNode arcNode = new ArcNode();
            arcNode.index = 2;
            arcNode.startValue = 200.0;
            arcNode.endValue = 220.0F;
            arcNode.scale = 2.1;
            arcNode.primaryOffset = 4.2;
            arcNode.secondaryOffset = 14.12;
            output = ConstraintUtil.appendArcNode(arcNode, new StringBuilder().append(output));
            ArcNode arcNode2 = new ArcNode();
            arcNode2.index = 2;
            arcNode2.uppercase = 1;
            arcNode2.startValue = -220.0;
            arcNode2.endValue = -220.0F;
            arcNode2.scale = 2.1;
            arcNode2.primaryOffset = 11.2;
            arcNode2.secondaryOffset = 14.12;
            output = ConstraintUtil.appendArcNode(arcNode2, new StringBuilder().append(output));
            // The first curve is built with new and the second through
            // ConstraintUtil.newCurveNode; they differ only in the uppercase flag and a secondary
            // offset of 5.0 versus 10.0.
            CurveNode curveNode = new CurveNode();
            curveNode.index = 9;
            curveNode.scale = 2.0;
            curveNode.primaryOffset = 17.5;
            curveNode.secondaryOffset = 5.0;
            output = ConstraintUtil.appendCurveNode(curveNode, new StringBuilder().append(output));
            CurveNode newCurve = ConstraintUtil.newCurveNode(this.factory);
            newCurve.uppercase = 1;
            newCurve.index = 9;
            newCurve.uppercase = 1;
            newCurve.scale = 2.0;
            newCurve.primaryOffset = 17.5;
            newCurve.secondaryOffset = 10.0;
            output = ConstraintUtil.appendCurveNode(newCurve, new StringBuilder().append(output));
            output = ConstraintUtil.appendAxisState(this.factory, new StringBuilder().append(output), "|z");
            output = ConstraintUtil.appendAxisValue(this.factory, 40, 15, new StringBuilder().append(output));
            // Mark 'a' at ranges 1.0, 1.0, followed by two multi-line text nodes; the line breaks
            // in their labels are passed through as part of the text.
            MarkNode mark = NotationBuilder.newMarkNode();
            mark.setText('a');
            mark.rangeStart = 1.0;
            mark.rangeEnd = 1.0;
            output = FragmentUtils.appendMarkNodeLabel(mark, new StringBuilder().append(output));
            TextNode newTextNode = NotationBuilder.newTextNode();
            newTextNode.exponent = -1;
            newTextNode.level = 1;
            newTextNode.label = "touchZone\nSends cmd\nwhen touched.";
            newTextNode.primaryOffset = 0.0;
            newTextNode.secondaryOffset = 10.0;
            output = ConstraintUtil.appendTextNode(newTextNode, new StringBuilder().append(output));
            // Typed as NotationNode and emitted through emitBar concatenation instead of
            // appendTextNode, after exponent -1, marked and its offsets are set.
            NotationNode debugNote = NotationBuilder.newTextNode();
            debugNote.exponent = -1;
            debugNote.marked = 1;
            debugNote.label = "Normally invisible except\nwhen in Debug mode.";
            debugNote.primaryOffset = -5.0;
            debugNote.secondaryOffset = 17.0;
            output = output + debugNote.emitBar();
            // The return value is not used; the "|z" separator and closing "}" are then added by
            // plain string concatenation.
            NotationBuilder.beginSeparator();
            output = output + "|z";
            output = output + "}";
        } else if ("y".equals(token))
        {
            // A fixed literal, not built from nodes, so changes to the node classes or
            // ConstraintUtil formatting do not alter this reply.
            output = "{+w`20`17|z~0~0| t~ n  ~20 x 17 image~ 10 ~ 1.2 | l~r ~9.1 ~1.8 ~ 3.3~1.05| r~bl ~4.2~2.9~ 2.02~4.1|R~bl ~4.2~2.9~ 9.03~4.1|rr~bk~4.2~2.9~ 2.03~8.1|RR~bk~4.2~2.9~ 9.04~8.1|a~g ~200 ~-220 ~2.1 ~ 4.2~14.12|A~g~-200~220~2.1~ 11.2~14.12|c~g~2~ 17.5~5|C~g~2~ 17.5~10";
            output = FragmentUtils.appendTwoStrings(new StringBuilder(), this.output, "}");
        } else if ("A".equals(token))
        {
            /* no extra output; the reply stays "{}" */
        } else if ("B".equals(token))
        {
            /* no extra output; the reply stays "{}" */
        }
        return new ViewStateAdapter(output);
    }

    /**
     * Overwrites output with an open block plus the closing state and ignores mode, so any earlier
     * output is dropped.
     */
    public final void appendTail()
    {
        this.output = NotationBuilder.writeOpenBlock(false);
        this.output = ConstraintUtil.appendStateWith(this.factory, new StringBuilder().append(this.output), "}");
    }

    /**
     * Modes 1 and the default produce the same result as appendTail; only mode 2 differs.
     */
    public final void appendModeTail()
    {
        switch (mode)
        {
            case 1:
                this.output = NotationBuilder.writeOpenBlock(false);
                this.output = ConstraintUtil.appendStateWith(this.factory, new StringBuilder().append(this.output), "}");
                return;
            case 2:
            {
                // In mode 2 a curve node (marked, uppercase, scale 1.5, index 2) is inserted
                // between the open block and the closing state.
                this.output = NotationBuilder.writeOpenBlock(false);
                // The builder is seeded with the open block before the curve is created, so the
                // curve text follows the block.
                StringBuilder builder = new StringBuilder().append(this.output);
                CurveNode curve = ConstraintUtil.newCurveNode(this.factory);
                curve.marked = 1;
                curve.uppercase = 1;
                curve.scale = 1.5;
                curve.index = 2;
                this.output = ConstraintUtil.appendCurveNode(curve, builder);
                this.output = ConstraintUtil.appendStateWith(this.factory, new StringBuilder().append(this.output), "}");
                return;
            }
            default:
                this.output = NotationBuilder.writeOpenBlock(false);
                this.output = ConstraintUtil.appendStateWith(this.factory, new StringBuilder().append(this.output), "}");
                return;
        }
    }

    /**
     * Replaces output with a header, so it does not depend on what output held before.
     */
    public final void appendGrid()
    {
        int i;
        switch (mode)
        {
            case 1:
            {
                this.output = NotationBuilder.writeHeader(10, 10);
                i = 0;
                // Adds twenty lines, two per pass: a row spanning (10, 0) at secondary offset i
                // and a column spanning (0, 10) at primary offset i. For i = 3 both offsets are
                // 3.0; i runs 0 to 9, so no line is placed at 10.
                while (i < 10)
                {
                    LineNode row = ConstraintUtil.newLineNodeFrom(this.factory);
                    row.rangeStart = 10.0;
                    row.rangeEnd = 0.0;
                    double offset = i;
                    row.primaryOffset = 0.0;
                    row.secondaryOffset = offset;
                    this.output = FragmentUtils.appendLineNodeLabel(row, new StringBuilder().append(this.output));
                    LineNode column = ConstraintUtil.newLineNodeFrom(this.factory);
                    column.rangeStart = 0.0;
                    column.rangeEnd = 10.0;
                    column.primaryOffset = offset;
                    column.secondaryOffset = 0.0;
                    this.output = FragmentUtils.appendLineNodeLabel(column, new StringBuilder().append(this.output));
                    i++;
                }
                // After the grid come an axis value (3, 3) and two marks at (2, 2): 'r' emitted by
                // bar concatenation, then 'c' with expanded set, through appendMarkNodeLabel.
                this.output = ConstraintUtil.appendAxisValue(this.factory, 3, 3, new StringBuilder().append(this.output));
                MarkNode mark = NotationBuilder.newMarkNode();
                mark.rangeStart = 2.0;
                mark.rangeEnd = 2.0;
                mark.setText('r');
                this.output = this.output + mark.emitBar();
                MarkNode checkedMark = NotationBuilder.newMarkNode();
                checkedMark.rangeStart = 2.0;
                checkedMark.rangeEnd = 2.0;
                checkedMark.setText('c');
                checkedMark.expanded = true;
                this.output = FragmentUtils.appendMarkNodeLabel(checkedMark, new StringBuilder().append(this.output));
                this.output = ConstraintUtil.appendStateWith(this.factory, new StringBuilder().append(this.output), "}");
                return;
            }
            default:
            {
                // A single row at secondary offset 1.5 and a single column at primary offset 2.5
                // replace the grid used in mode 1.
                this.output = NotationBuilder.writeHeaderWith(10, 10, 26, false);
                LineNode row = ConstraintUtil.newLineNodeFrom(this.factory);
                row.rangeStart = 10.0;
                row.rangeEnd = 0.0;
                row.primaryOffset = 0.0;
                row.secondaryOffset = 1.5;
                this.output = FragmentUtils.appendLineNodeLabel(row, new StringBuilder().append(this.output));
                LineNode column = ConstraintUtil.newLineNodeFrom(this.factory);
                column.rangeStart = 0.0;
                column.rangeEnd = 10.0;
                column.primaryOffset = 2.5;
                column.secondaryOffset = 0.0;
                this.output = FragmentUtils.appendLineNodeLabel(column, new StringBuilder().append(this.output));
                // The triple (2.5, 1.5, 0.5) and the literal "|z~2.5~1.5~0.5" repeat the column
                // and row offsets, so moving the crossing point means editing the lines, the
                // triple and that literal together.
                this.output = this.output + NotationBuilder.writeTriple(2.5d, 1.5d, 0.5d);
                this.output = FragmentUtils.appendTwoStrings(new StringBuilder(), this.output, "|z");
                this.output = FragmentUtils.appendTwoStrings(new StringBuilder(), this.output, "|z~2.5~1.5~0.5");
                this.output = FragmentUtils.appendTwoStrings(new StringBuilder(), this.output, "|z~~~2");
                this.output = FragmentUtils.appendTwoStrings(new StringBuilder(), this.output, "|z~1~1~2");
                // Rectangle with both ranges 5.0 and all other fields left as newRectNode sets
                // them; the closing state follows it.
                RectNode rect = NotationBuilder.newRectNode();
                rect.rangeStart = 5.0;
                rect.rangeEnd = 5.0;
                this.output = ConstraintUtil.appendRectNode(rect, new StringBuilder().append(this.output));
                this.output = ConstraintUtil.appendStateWith(this.factory, new StringBuilder().append(this.output), "}");
                return;
            }
        }
    }

    /**
     * Unlike appendTail it passes the existing output in rather than replacing it, so callers
     * clear output to "" first.
     */
    public final void appendPathA()
    {
        switch (mode)
        {
            case 1:
                this.output = FragmentUtils.appendTwoStrings(new StringBuilder(), this.output, "{,");
                this.output = FragmentUtils.appendTwoStrings(new StringBuilder(), this.output, "~`0");
                this.output = FragmentUtils.appendTwoStrings(new StringBuilder(), this.output, "|+A~z");
                this.output = FragmentUtils.appendTwoStrings(new StringBuilder(), this.output, "}");
                return;
            // Mode 2 adds the two entries "|+A~a" and "|+B~z" where the other modes add only
            // "|+A~z".
            case 2:
                this.output = FragmentUtils.appendTwoStrings(new StringBuilder(), this.output, "{,");
                this.output = FragmentUtils.appendTwoStrings(new StringBuilder(), this.output, "~`0");
                this.output = FragmentUtils.appendTwoStrings(new StringBuilder(), this.output, "|+A~a");
                this.output = FragmentUtils.appendTwoStrings(new StringBuilder(), this.output, "|+B~z");
                this.output = FragmentUtils.appendTwoStrings(new StringBuilder(), this.output, "}");
                return;
            default:
                this.output = FragmentUtils.appendTwoStrings(new StringBuilder(), this.output, "{,");
                this.output = FragmentUtils.appendTwoStrings(new StringBuilder(), this.output, "~`0");
                this.output = FragmentUtils.appendTwoStrings(new StringBuilder(), this.output, "|+A~z");
                this.output = FragmentUtils.appendTwoStrings(new StringBuilder(), this.output, "}");
                return;
        }
    }

    /**
     * All three branches append the same three pieces, so mode has no effect on the result; like
     * appendPathA it builds on the existing output.
     */
    public final void appendPathB()
    {
        switch (mode)
        {
            case 1:
                this.output = FragmentUtils.appendTwoStrings(new StringBuilder(), this.output, "{;");
                this.output = FragmentUtils.appendTwoStrings(new StringBuilder(), this.output, "|A");
                this.output = FragmentUtils.appendTwoStrings(new StringBuilder(), this.output, "}");
                return;
            case 2:
                this.output = FragmentUtils.appendTwoStrings(new StringBuilder(), this.output, "{;");
                this.output = FragmentUtils.appendTwoStrings(new StringBuilder(), this.output, "|A");
                this.output = FragmentUtils.appendTwoStrings(new StringBuilder(), this.output, "}");
                return;
            default:
                this.output = FragmentUtils.appendTwoStrings(new StringBuilder(), this.output, "{;");
                this.output = FragmentUtils.appendTwoStrings(new StringBuilder(), this.output, "|A");
                this.output = FragmentUtils.appendTwoStrings(new StringBuilder(), this.output, "}");
                return;
        }
    }
}
