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
 * Builds a reply string for a parsed payload as one of several fixed scenes. Every decode path and
 * helper writes the public output field step by step, so one instance serves one decode at a time.
 * Each decode starts output afresh before building.
 */
public final class ShapeDrawingDecoder extends ScreenBase
{
    public final NotationBuilder factory;
    public final int mode;
    public String output;

    /** Variant selector. */
    public ShapeDrawingDecoder(int mode)
    {
        factory = NotationBuilder.instance;
        this.mode = mode;
    }

    /**
     * The final mode picks the decoder, so one instance always decodes the same way. Modes 0 to 2
     * have their own paths and any other value goes to decodeLegacy. Mode 0 never reaches the
     * shared append helpers.
     */
    @Override
    public final ViewStateAdapter decode(byte[] payload)
    {
        switch (mode)
        {
            case 0: return decodeExtended(payload);
            case 1: return decodeSimple(payload);
            case 2: return decodeBoard(payload);
            default: return decodeLegacy(payload);
        }
    }

    /* Any other mode is handled the same way as mode 1. */

    private ViewStateAdapter decodeLegacy(byte[] payload)
    {
        // appendPathA and appendPathB pass the current output into their first append, so output
        // must be cleared here. Otherwise the previous reply would lead the new one.
        output = "";
        parse(payload);
        // Only the first character of token is tested, so "zoom" takes the 'z' branch. An empty
        // token makes charAt(0) throw StringIndexOutOfBoundsException. A token matching no branch
        // returns an empty reply.
        char token = this.token.charAt(0);
        if ('.' == token)
        {
            if (!isFinal())
            {
                appendPathA();
            } else
            {
                appendPathB();
            }
        } else if ('A' == token)
        {
            consumeToken();
            appendModeTail();
        } else if ('z' == token)
        {
            if (!isFinal())
            {
                // Here mode is not 1, so appendGrid takes its default branch: one row, one column
                // and a rect, not the ten-line grid. appendModeTail and the path helpers give the
                // same output as in mode 1.
                appendGrid();
            } else
            {
                appendModeTail();
            }
        }
        return new ViewStateAdapter(output);
    }

    private ViewStateAdapter decodeSimple(byte[] payload)
    {
        // Cleared for the same reason as in decodeLegacy: the path helpers build on the current
        // output.
        output = "";
        parse(payload);
        // Only the first character is tested; an empty token makes charAt(0) throw, and an
        // unmatched token leaves the reply empty.
        char token = this.token.charAt(0);
        if ('.' == token)
        {
            if (!isFinal())
            {
                appendPathA();
            } else
            {
                appendPathB();
            }
        } else if ('A' == token)
        {
            consumeToken();
            appendModeTail();
        } else if ('z' == token)
        {
            if (!isFinal())
            {
                appendGrid();
            } else
            {
                appendModeTail();
            }
        }
        return new ViewStateAdapter(output);
    }

    private ViewStateAdapter decodeBoard(byte[] payload)
    {
        // Cleared because the path helpers build on the current output.
        output = "";
        parse(payload);
        // As in decodeSimple, only the first character counts. An empty token throws in charAt(0),
        // and an unmatched one returns an empty reply.
        char token = this.token.charAt(0);
        if ('.' == token)
        {
            if (!isFinal())
            {
                appendPathA();
            } else
            {
                appendPathB();
            }
        } else if ('A' == token)
        {
            // Only the 'A' and 'B' branches call consumeToken before writing. The final 'z' and
            // 'a' branches go to the tail helpers without it.
            consumeToken();
            appendModeTail();
        } else if ('B' == token)
        {
            consumeToken();
            appendTail();
        } else if ('z' == token)
        {
            if (!isFinal())
            {
                // Only states 0 and 1 build a scene. Any other value, negative ones included,
                // replies with the bare "{}".
                long state = currentState();
                if (state == 0L)
                {
                    // The four lines below outline a 20 by 6 box. The horizontals are 20 wide at y
                    // 0 and y 6; the verticals are 6 high at x 0 and x 20.
                    this.output = NotationBuilder.writeHeaderWith(20, 40, 15, true) + currentSuffix();
                    LineNode line = ConstraintUtil.newLineNode(this.factory);
                    line.width = 20.0;
                    line.height = 0.0;
                    line.color = 9;
                    line.posX = 0.0;
                    line.posY = 0.0;
                    this.output = FragmentUtils.appendLineNode(line, new StringBuilder().append(this.output));
                    LineNode line2 = ConstraintUtil.newLineNode(this.factory);
                    line2.width = 20.0;
                    line2.height = 0.0;
                    line2.color = 9;
                    line2.posX = 0.0;
                    line2.posY = 6.0;
                    this.output = FragmentUtils.appendLineNode(line2, new StringBuilder().append(this.output));
                    LineNode line3 = ConstraintUtil.newLineNode(this.factory);
                    line3.width = 0.0;
                    line3.height = 6.0;
                    line3.color = 9;
                    line3.posX = 0.0;
                    line3.posY = 0.0;
                    this.output = FragmentUtils.appendLineNode(line3, new StringBuilder().append(this.output));
                    LineNode line4 = ConstraintUtil.newLineNode(this.factory);
                    line4.width = 0.0;
                    line4.height = 6.0;
                    line4.color = 9;
                    line4.posX = 20.0;
                    line4.posY = 0.0;
                    this.output = FragmentUtils.appendLineNode(line4, new StringBuilder().append(this.output));
                    this.output = ConstraintUtil.appendAxisValue(this.factory, 2, 2, new StringBuilder().append(this.output));
                    // The anchored, filled curve comes after the axis value, and the formatted
                    // double and rect come after the curve. Each step appends to the output built
                    // so far, so this order is the order of the reply.
                    CurveNode curve = new CurveNode();
                    curve.anchored = 1;
                    curve.filled = 1;
                    curve.size = 1.0;
                    curve.color = 11;
                    this.output = ConstraintUtil.appendCurveNode(curve, new StringBuilder().append(this.output));
                    this.output = ConstraintUtil.appendFormattedDouble(1, 0, 2.0, new StringBuilder().append(this.output));
                    RectNode rect = NotationBuilder.newRectNode();
                    rect.filled = 1;
                    rect.width = 2.0;
                    rect.height = 2.0;
                    rect.color = 9;
                    this.output = ConstraintUtil.appendRectNode(rect, new StringBuilder().append(this.output));
                    this.output = ConstraintUtil.appendAxisState(this.factory, new StringBuilder().append(this.output), "|z");
                    this.output = ConstraintUtil.appendAxisState(this.factory, new StringBuilder().append(this.output), "|z");
                    TextNode label = NotationBuilder.newTextNode();
                    label.text = "TST";
                    label.posX = 5.0;
                    label.posY = 5.0;
                    this.output = ConstraintUtil.appendTextNode(label, new StringBuilder().append(this.output));
                    this.output = ConstraintUtil.appendStateWith(this.factory, new StringBuilder().append(this.output), "}");
                } else if (state == 1L)
                {
                    // State 1 writes only the open block and closing state, the same output
                    // appendTail gives.
                    this.output = NotationBuilder.writeOpenBlock(false);
                    this.output = ConstraintUtil.appendStateWith(this.factory, new StringBuilder().append(this.output), "}");
                } else
                {
                    this.output = "{}";
                }
            } else
            {
                appendModeTail();
            }
        } else if ('a' == token)
        {
            if (!isFinal())
            {
                long state2 = currentState();
                if (state2 == 0L)
                {
                    // The five lines below are three horizontals, 8 wide from x 1 at y 1, 2 and 4.
                    // They are followed by two verticals, 8 high at x 1 and x 2, all in color 12.
                    this.output = NotationBuilder.writeHeaderWith(20, 13, 3, true) + NotationBuilder.writeTriple(10.0d, 6.5d, 2.0d);
                    DropNode drop = NotationBuilder.newDropNode();
                    drop.symbol = 'z';
                    drop.posX = 2.0;
                    drop.posY = 2.0;
                    this.output = this.output + drop.emitBar();
                    this.output = ConstraintUtil.appendAxisState(this.factory, new StringBuilder().append(this.output), "|z");
                    LineNode line = ConstraintUtil.newLineNode(this.factory);
                    line.width = 8.0;
                    line.height = 0.0;
                    line.color = 12;
                    line.posX = 1.0;
                    line.posY = 1.0;
                    this.output = FragmentUtils.appendLineNode(line, new StringBuilder().append(this.output));
                    LineNode line2 = ConstraintUtil.newLineNode(this.factory);
                    line2.width = 8.0;
                    line2.height = 0.0;
                    line2.color = 12;
                    line2.posX = 1.0;
                    line2.posY = 2.0;
                    this.output = FragmentUtils.appendLineNode(line2, new StringBuilder().append(this.output));
                    LineNode line3 = ConstraintUtil.newLineNode(this.factory);
                    line3.width = 8.0;
                    line3.height = 0.0;
                    line3.color = 12;
                    line3.posX = 1.0;
                    line3.posY = 4.0;
                    this.output = FragmentUtils.appendLineNode(line3, new StringBuilder().append(this.output));
                    LineNode line4 = new LineNode();
                    line4.width = 0.0;
                    line4.height = 8.0;
                    line4.color = 12;
                    line4.posX = 1.0;
                    line4.posY = 1.0;
                    this.output = FragmentUtils.appendLineNode(line4, new StringBuilder().append(this.output));
                    LineNode line5 = ConstraintUtil.newLineNode(this.factory);
                    line5.width = 0.0;
                    line5.height = 8.0;
                    line5.color = 12;
                    line5.posX = 2.0;
                    line5.posY = 1.0;
                    this.output = FragmentUtils.appendLineNode(line5, new StringBuilder().append(this.output));
                    this.output = ConstraintUtil.appendStateWith(this.factory, new StringBuilder().append(this.output), "}");
                } else if (state2 == 1L)
                {
                    // Same output as appendTail, written inline.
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
            if (!isFinal())
            {
                // Same layout as the 'a' scene without the horizontal at y 4, in color 13, after a
                // different header.
                this.output = NotationBuilder.writeHeaderWith(10, 11, 26, false);
                this.output = ConstraintUtil.appendFormattedDouble(0, 0, 1.0, new StringBuilder().append(this.output));
                DropNode drop = NotationBuilder.newDropNode();
                drop.symbol = 'z';
                drop.posX = 2.0;
                drop.posY = 2.0;
                this.output = this.output + drop.emitBar();
                this.output = ConstraintUtil.appendAxisState(this.factory, new StringBuilder().append(this.output), "|z");
                LineNode line = ConstraintUtil.newLineNode(this.factory);
                line.width = 8.0;
                line.height = 0.0;
                line.color = 13;
                line.posX = 1.0;
                line.posY = 1.0;
                this.output = FragmentUtils.appendLineNode(line, new StringBuilder().append(this.output));
                LineNode line2 = ConstraintUtil.newLineNode(this.factory);
                line2.width = 8.0;
                line2.height = 0.0;
                line2.color = 13;
                line2.posX = 1.0;
                line2.posY = 2.0;
                this.output = FragmentUtils.appendLineNode(line2, new StringBuilder().append(this.output));
                LineNode line3 = ConstraintUtil.newLineNode(this.factory);
                line3.width = 0.0;
                line3.height = 8.0;
                line3.color = 13;
                line3.posX = 1.0;
                line3.posY = 1.0;
                this.output = FragmentUtils.appendLineNode(line3, new StringBuilder().append(this.output));
                LineNode line4 = new LineNode();
                line4.width = 0.0;
                line4.height = 8.0;
                line4.color = 13;
                line4.posX = 2.0;
                line4.posY = 1.0;
                this.output = FragmentUtils.appendLineNode(line4, new StringBuilder().append(this.output));
                this.output = ConstraintUtil.appendStateWith(this.factory, new StringBuilder().append(this.output), "}");
            } else
            {
                // Writes the same open block and closing state as appendTail, inline.
                this.output = NotationBuilder.writeOpenBlock(false);
                this.output = ConstraintUtil.appendStateWith(this.factory, new StringBuilder().append(this.output), "}");
            }
        }
        return new ViewStateAdapter(output);
    }

    private ViewStateAdapter decodeExtended(byte[] payload)
    {
        /* The primitives demo screen. */
        output = "{}";
        parse(payload);
        String token = this.token;
        // Comparing on the literal side means a null token matches nothing. The reply then stays
        // "{}", as it does for A, B, an empty token or any other token.
        if (".".equals(token))
        {
            output = "{,";
            output = FragmentUtils.appendTwoStrings(new StringBuilder(), output, "|+A~x");
            output = FragmentUtils.appendTwoStrings(new StringBuilder(), output, "}");
        } else if ("x".equals(token))
        {
            // The header is written literally here, unlike decodeBoard, which writes it through
            // NotationBuilder.
            output = "{+w`50`40";
            output = ConstraintUtil.appendAxisValue(this.factory, 25, 3, new StringBuilder().append(output));
            TextNode title = NotationBuilder.newTextNode();
            title.text = "Drawing Primitives";
            title.textSize = 3;
            title.align = 1;
            title.color = 4;
            output = ConstraintUtil.appendTextNode(title, new StringBuilder().append(output));
            output = ConstraintUtil.appendAxisState(this.factory, new StringBuilder().append(output), "|z");
            output = ConstraintUtil.appendFormattedDouble(0, 6, 1.5d, new StringBuilder().append(output));
            LineNode line = ConstraintUtil.newLineNode(this.factory);
            line.color = 4;
            line.width = 9.1;
            line.height = 1.8;
            line.posX = 3.3;
            line.posY = 1.05;
            output = FragmentUtils.appendLineNode(line, new StringBuilder().append(output));
            // Four 4.2 by 2.9 rectangles form a two by two layout. The left column is near x 2 and
            // the right near x 9, with rows at y 4.1 and 8.1. The right one of each row is filled,
            // and the lower row is rounded.
            RectNode newRectNode = NotationBuilder.newRectNode();
            newRectNode.color = 12;
            newRectNode.width = 4.2;
            newRectNode.height = 2.9;
            newRectNode.posX = 2.02;
            newRectNode.posY = 4.1;
            output = ConstraintUtil.appendRectNode(newRectNode, new StringBuilder().append(output));
            RectNode newRectNode2 = NotationBuilder.newRectNode();
            newRectNode2.color = 12;
            newRectNode2.filled = 1;
            newRectNode2.width = 4.2;
            newRectNode2.height = 2.9;
            newRectNode2.posX = 9.03;
            newRectNode2.posY = 4.1;
            output = ConstraintUtil.appendRectNode(newRectNode2, new StringBuilder().append(output));
            RectNode newRectNode3 = NotationBuilder.newRectNode();
            newRectNode3.color = 0;
            newRectNode3.rounded = 1;
            newRectNode3.width = 4.2;
            newRectNode3.height = 2.9;
            newRectNode3.posX = 2.03;
            newRectNode3.posY = 8.1;
            output = ConstraintUtil.appendRectNode(newRectNode3, new StringBuilder().append(output));
            RectNode newRectNode4 = NotationBuilder.newRectNode();
            newRectNode4.color = 0;
            newRectNode4.filled = 1;
            newRectNode4.rounded = 1;
            newRectNode4.width = 4.2;
            newRectNode4.height = 2.9;
            newRectNode4.posX = 9.04;
            newRectNode4.posY = 8.1;
            output = ConstraintUtil.appendRectNode(newRectNode4, new StringBuilder().append(output));
            // Two arcs of size 2.1 sit side by side at y 14.12, at x 4.2 and 11.2. The second is
            // filled and uses negative start and sweep angles.
            ArcNode arcNode = new ArcNode();
            arcNode.color = 2;
            arcNode.startAngle = 200.0;
            arcNode.sweepAngle = 220.0F;
            arcNode.size = 2.1;
            arcNode.posX = 4.2;
            arcNode.posY = 14.12;
            output = ConstraintUtil.appendArcNode(arcNode, new StringBuilder().append(output));
            ArcNode arcNode2 = new ArcNode();
            arcNode2.color = 2;
            arcNode2.filled = 1;
            arcNode2.startAngle = -220.0;
            arcNode2.sweepAngle = -220.0F;
            arcNode2.size = 2.1;
            arcNode2.posX = 11.2;
            arcNode2.posY = 14.12;
            output = ConstraintUtil.appendArcNode(arcNode2, new StringBuilder().append(output));
            // Two curves of size 2 are stacked at x 17.5, at y 5 and y 10; the lower one is
            // filled.
            CurveNode curveNode = new CurveNode();
            curveNode.color = 9;
            curveNode.size = 2.0;
            curveNode.posX = 17.5;
            curveNode.posY = 5.0;
            output = ConstraintUtil.appendCurveNode(curveNode, new StringBuilder().append(output));
            CurveNode newCurve = ConstraintUtil.newCurveNode(this.factory);
            newCurve.filled = 1;
            newCurve.color = 9;
            newCurve.filled = 1;
            newCurve.size = 2.0;
            newCurve.posX = 17.5;
            newCurve.posY = 10.0;
            output = ConstraintUtil.appendCurveNode(newCurve, new StringBuilder().append(output));
            output = ConstraintUtil.appendAxisState(this.factory, new StringBuilder().append(output), "|z");
            // The axis value is set again before the mark, so the mark and the texts after it are
            // placed from this new value.
            output = ConstraintUtil.appendAxisValue(this.factory, 40, 15, new StringBuilder().append(output));
            MarkNode mark = NotationBuilder.newMarkNode();
            mark.setSymbol('a');
            mark.width = 1.0;
            mark.height = 1.0;
            output = FragmentUtils.appendMarkNode(mark, new StringBuilder().append(output));
            TextNode newTextNode = NotationBuilder.newTextNode();
            newTextNode.textSize = -1;
            newTextNode.align = 1;
            newTextNode.text = "touchZone\nSends cmd\nwhen touched.";
            newTextNode.posX = 0.0;
            newTextNode.posY = 10.0;
            output = ConstraintUtil.appendTextNode(newTextNode, new StringBuilder().append(output));
            NotationNode debugNote = NotationBuilder.newTextNode();
            debugNote.textSize = -1;
            debugNote.debugOnly = 1;
            debugNote.text = "Normally invisible except\nwhen in Debug mode.";
            debugNote.posX = -5.0;
            debugNote.posY = 17.0;
            // debugNote is emitted with emitBar directly rather than through appendTextNode as the
            // other texts are.
            output = output + debugNote.emitBar();
            NotationBuilder.separator();
            // The separator and closing brace are appended by hand, so the reply ends "|z}".
            output = output + "|z";
            output = output + "}";
        } else if ("y".equals(token))
        {
            // This literal repeats many of the coordinates and sizes built as nodes in the 'x'
            // branch. Editing one does not change the other.
            output = "{+w`20`17|z~0~0| t~ n  ~20 x 17 image~ 10 ~ 1.2 | l~r ~9.1 ~1.8 ~ 3.3~1.05| r~bl ~4.2~2.9~ 2.02~4.1|R~bl ~4.2~2.9~ 9.03~4.1|rr~bk~4.2~2.9~ 2.03~8.1|RR~bk~4.2~2.9~ 9.04~8.1|a~g ~200 ~-220 ~2.1 ~ 4.2~14.12|A~g~-200~220~2.1~ 11.2~14.12|c~g~2~ 17.5~5|C~g~2~ 17.5~10";
            // this.output and output name the same field, so this appends "}" to the literal just
            // assigned.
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
     * Writes the open block and closing state with no mode check. decodeBoard uses it for 'B' and
     * for a final 'a'.
     */
    public final void appendTail()
    {
        this.output = NotationBuilder.writeOpenBlock(false);
        this.output = ConstraintUtil.appendStateWith(this.factory, new StringBuilder().append(this.output), "}");
    }

    public final void appendModeTail()
    {
        // Mode 2 adds an anchored, filled curve of size 1.5 between the open block and the closing
        // state. Every other mode, mode 1 included, writes only the open block and the state.
        switch (mode)
        {
            case 1:
                this.output = NotationBuilder.writeOpenBlock(false);
                this.output = ConstraintUtil.appendStateWith(this.factory, new StringBuilder().append(this.output), "}");
                return;
            case 2:
            {
                this.output = NotationBuilder.writeOpenBlock(false);
                StringBuilder builder = new StringBuilder().append(this.output);
                CurveNode curve = ConstraintUtil.newCurveNode(this.factory);
                curve.anchored = 1;
                curve.filled = 1;
                curve.size = 1.5;
                curve.color = 2;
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

    public final void appendGrid()
    {
        int i;
        switch (mode)
        {
            case 1:
            {
                this.output = NotationBuilder.writeHeader(10, 10);
                i = 0;
                // Each pass emits one row at y = i and one column at x = i, both 10 long, so ten
                // passes give 20 lines. For i = 3 the row starts at (0,3) and the column at (3,0).
                // Nothing is drawn at 10, so the lines at x 10 and y 10 are absent.
                while (i < 10)
                {
                    LineNode row = ConstraintUtil.newLineNode(this.factory);
                    row.width = 10.0;
                    row.height = 0.0;
                    // The int index is widened to double once and used for both the row's y and
                    // the column's x.
                    double offset = i;
                    row.posX = 0.0;
                    row.posY = offset;
                    this.output = FragmentUtils.appendLineNode(row, new StringBuilder().append(this.output));
                    LineNode column = ConstraintUtil.newLineNode(this.factory);
                    column.width = 0.0;
                    column.height = 10.0;
                    column.posX = offset;
                    column.posY = 0.0;
                    this.output = FragmentUtils.appendLineNode(column, new StringBuilder().append(this.output));
                    i++;
                }
                this.output = ConstraintUtil.appendAxisValue(this.factory, 3, 3, new StringBuilder().append(this.output));
                MarkNode mark = NotationBuilder.newMarkNode();
                mark.width = 2.0;
                mark.height = 2.0;
                mark.setSymbol('r');
                this.output = this.output + mark.emitBar();
                MarkNode checkedMark = NotationBuilder.newMarkNode();
                checkedMark.width = 2.0;
                checkedMark.height = 2.0;
                checkedMark.setSymbol('c');
                checkedMark.checked = true;
                this.output = FragmentUtils.appendMarkNode(checkedMark, new StringBuilder().append(this.output));
                this.output = ConstraintUtil.appendStateWith(this.factory, new StringBuilder().append(this.output), "}");
                return;
            }
            default:
            {
                // The default grid is one row at y 1.5 and one column at x 2.5, crossing at (2.5,
                // 1.5). That is the same point passed to writeTriple and to the "|z~2.5~1.5~0.5"
                // step.
                this.output = NotationBuilder.writeHeaderWith(10, 10, 26, false);
                LineNode row = ConstraintUtil.newLineNode(this.factory);
                row.width = 10.0;
                row.height = 0.0;
                row.posX = 0.0;
                row.posY = 1.5;
                this.output = FragmentUtils.appendLineNode(row, new StringBuilder().append(this.output));
                LineNode column = ConstraintUtil.newLineNode(this.factory);
                column.width = 0.0;
                column.height = 10.0;
                column.posX = 2.5;
                column.posY = 0.0;
                this.output = FragmentUtils.appendLineNode(column, new StringBuilder().append(this.output));
                this.output = this.output + NotationBuilder.writeTriple(2.5d, 1.5d, 0.5d);
                this.output = FragmentUtils.appendTwoStrings(new StringBuilder(), this.output, "|z");
                this.output = FragmentUtils.appendTwoStrings(new StringBuilder(), this.output, "|z~2.5~1.5~0.5");
                this.output = FragmentUtils.appendTwoStrings(new StringBuilder(), this.output, "|z~~~2");
                this.output = FragmentUtils.appendTwoStrings(new StringBuilder(), this.output, "|z~1~1~2");
                RectNode rect = NotationBuilder.newRectNode();
                rect.width = 5.0;
                rect.height = 5.0;
                this.output = ConstraintUtil.appendRectNode(rect, new StringBuilder().append(this.output));
                this.output = ConstraintUtil.appendStateWith(this.factory, new StringBuilder().append(this.output), "}");
                return;
            }
        }
    }

    public final void appendPathA()
    {
        // Mode 2 lists both an A and a B entry, matching the 'A' and 'B' branches that only
        // decodeBoard has. The other modes list A alone.
        switch (mode)
        {
            case 1:
                this.output = FragmentUtils.appendTwoStrings(new StringBuilder(), this.output, "{,");
                this.output = FragmentUtils.appendTwoStrings(new StringBuilder(), this.output, "~`0");
                this.output = FragmentUtils.appendTwoStrings(new StringBuilder(), this.output, "|+A~z");
                this.output = FragmentUtils.appendTwoStrings(new StringBuilder(), this.output, "}");
                return;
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

    public final void appendPathB()
    {
        // All three branches write the same "{;", "|A", "}" sequence. A change meant for every
        // mode has to be repeated in each branch.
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
