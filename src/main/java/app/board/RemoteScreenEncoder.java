/*
 * Answers single-character commands by building a text reply in NotationBuilder's static buffer
 * and wrapping it in a ViewStateAdapter. processMessage resets the buffer, parses the bytes, and
 * branches on the first command character. For 'a' and 'b', readInt picks one horizontal row of a
 * button layout, drawn from curves, rectangles, chained line segments and text. The draw helpers
 * below write to that same static buffer, so their output only lands in a reply when they run
 * between processMessage's reset and its getOutput. Buttons pair a visible outline with a MarkNode
 * and an ExNode that share the key character; the ExNode's child repeats the outline with
 * uppercase set.
 */
package app.board;

import app.bluetooth.ViewStateAdapter;

import app.bluetooth.ConstraintUtil;
import app.circuit.scene.ArcNode;
import app.circuit.scene.CurveNode;
import app.circuit.scene.ExNode;
import app.circuit.scene.LineNode;
import app.circuit.scene.MarkNode;
import app.circuit.scene.NotationBuilder;
import app.circuit.scene.NotationNode;
import app.circuit.scene.RectNode;
import app.screen.ScreenBase;
import java.util.Objects;

/**
 * The class is final and inherits command, version and touchInput, plus parseCommand and readInt,
 * from its ScreenBase ancestry. How raw bytes become a command string and a part number is
 * therefore decided there. Its own state is just the two final fields below, so one instance can
 * answer repeated calls; all per-reply data lives in NotationBuilder.
 */
public final class RemoteScreenEncoder extends ScreenBase {

    /**
     * Holds NotationBuilder.instance, yet every builder call in this class is static. The field is
     * only touched through getClass() or Objects.requireNonNull, which throw NullPointerException
     * when it is null. A missing instance therefore stops each drawing path before that path
     * writes anything of its own.
     */
    public final NotationBuilder painter = NotationBuilder.instance;
    /**
     * Copied into suffixCount on exactly those marks whose key is drawn together with an arrow
     * helper, and on no other mark. In the 'a' layout these are keys b, c, d, e, t, u, v and w; in
     * the 'b' layout they are r, s, t, u, C and D. Every other mark keeps MarkNode's own default.
     */
    public final int rowOffset;

    /**
     * Runs androidx.activity.j_2.l1(4) first and ignores anything it returns, then fixes rowOffset
     * and sets the inherited version field. Nothing is drawn here, so the builder is untouched
     * until processMessage.
     */
    public RemoteScreenEncoder() {
        androidx.activity.j_2.l1(4);
        // Every suffixCount assignment reads this value through local copies in processMessage,
        // drawFourChannelMenu and drawSetupMenu, so changing 21 here changes all of them at once.
        this.rowOffset = 21;
        // version is inherited; this class writes it and never reads it back.
        version = "V1";
    }

    /**
     * Builds one complete reply per call: reset the static buffer, parse the bytes, dispatch on
     * the first command character, then wrap what the buffer holds in a new ViewStateAdapter.
     * Unknown command characters and out-of-range part numbers fall back to "{}". Because the
     * buffer is static, the reply is this call's output only if nothing else writes to
     * NotationBuilder between reset and getOutput.
     */
    @Override
    public final ViewStateAdapter processMessage(byte[] data) {
        // Must come before any write; without it getOutput at the end would also hand back
        // whatever an earlier call left in the shared buffer.
        NotationBuilder.reset();
        // Fills the inherited command field from the raw bytes. Only its first character is
        // inspected below, so an empty command makes charAt(0) throw
        // StringIndexOutOfBoundsException before any reply content is written.
        parseCommand(data);
        char charAt = command.charAt(0);
        // touchInput is a separate ScreenBase. Its drawn flag chooses between a full layout row
        // and an empty reply. It is also the object that markDrawn and invalidate act on, not this
        // encoder.
        ScreenBase host = this.touchInput;
        // '.' has two reply forms chosen by the host's drawn flag. Both start with "{" and end
        // with "}", and both contain the letters A and B, the same characters this method accepts
        // as commands.
        if ('.' == charAt) {
            if (!host.isDrawn()) {
                NotationBuilder.appendString("{,");
                NotationBuilder.appendString("~`1000");
                // markDrawn sits between the appends. A later '.' that finds the host drawn takes
                // the else branch and gets the short form instead of these five strings.
                host.markDrawn();
                NotationBuilder.appendString("|+A~a");
                NotationBuilder.appendString("|+B~b");
                NotationBuilder.appendString("}");
            } else {
                NotationBuilder.appendString("{;");
                NotationBuilder.appendString("|A");
                NotationBuilder.appendString("|B");
                NotationBuilder.appendString("}");
            }
        } else if ('A' == charAt) {
            // 'A' and 'B' carry no content in the reply; the only effect beyond "{}" is the
            // invalidate call on touchInput.
            host.invalidate();
            NotationBuilder.appendString("{}");
        } else if ('B' == charAt) {
            host.invalidate();
            NotationBuilder.appendString("{}");
        } else {
            // Local alias of painter, used only for the null checks in the part branches of 'a'
            // and 'b'. The "{}" fallbacks for unknown parts never dereference it.
            NotationBuilder notationBuilder = this.painter;
            // 'a' writes the first layout one row per request. readInt picks the part: parts 0 to
            // 5 each write a block, and any other value, negatives included, writes "{}". Only
            // part 0 calls markDrawn. Once the host reports drawn, every 'a' request gets an empty
            // open/close block, and no part number is read.
            if ('a' == charAt) {
                if (!host.isDrawn()) {
                    // Held as a long and compared with 0 to 5 in turn; a value outside that range
                    // reaches the final else.
                    long part = readInt();
                    int rowOffset = this.rowOffset;
                    if (part == 0) {
                        // Throws NullPointerException when painter is null; the returned reference
                        // is not used.
                        Objects.requireNonNull(notationBuilder);
                        // Part 0 is the only 'a' part that opens with writeHeaderWith instead of
                        // writeOpenBlock(true), and the only one that marks the host drawn. Its
                        // header arguments 50, 67, 15 differ from the 'b' layout's 50, 57, 15 only
                        // in the second value.
                        NotationBuilder.writeHeaderWith(50, 67, 15, true);
                        // From here on the host reports drawn, so later 'a' requests skip the part
                        // dispatch and get the empty block from the final else of this case.
                        host.markDrawn();
                        // The same string follows the header in the 'b' layout's part 0 and
                        // appears after "~" in the long '.' reply.
                        NotationBuilder.appendString("`1000");
                        // Every writePair, writeIntPair and writeTriple in this class is matched
                        // by exactly one later beginSeparator. Each block reaches endBlock only
                        // when that count is back to zero. This (0, 0) is closed by the second of
                        // the two separators just before endBlock.
                        NotationBuilder.writeIntPair(0, 0);
                        // The pad is laid out around the OK button at (25, 12). Left and right sit
                        // 9.5 to either side, at 25 − 9.5 = 15.5 and 25 + 9.5 = 34.5. Up and down
                        // sit 9 away, at 12 − 9 = 3 and 12 + 9 = 21. Each direction draws its
                        // arrow first as a self-closing group, then reopens the same point for the
                        // circle, mark and pressed copy.
                        drawLeftArrow(15.5d, 12.0d);
                        NotationBuilder.writePair(15.5d, 12.0d);
                        // Visible circle for the left key, index 8 and scale 3.0. It is emitted
                        // directly, unlike the uppercase copy below, which is only attached to the
                        // ExNode.
                        NotationNode node = new CurveNode();
                        node.index = 8;
                        node.scale = 3.0;
                        node.emitBar();
                        // The mark's rangeStart and rangeEnd of 6.0 are twice the circle's 3.0
                        // scale. Every mark in this class matches its ExNode child this way: twice
                        // the scale for a round key (2.5 → 5.0, 3.0 → 6.0, 3.5 → 7.0), and the
                        // child rectangle's own two ranges for a boxed key.
                        MarkNode markNodeNewMarkNode = NotationBuilder.newMarkNode();
                        markNodeNewMarkNode.setText('b');
                        markNodeNewMarkNode.suffixCount = rowOffset;
                        markNodeNewMarkNode.expanded = true;
                        markNodeNewMarkNode.rangeStart = 6.0d;
                        markNodeNewMarkNode.rangeEnd = 6.0d;
                        markNodeNewMarkNode.emitBar();
                        // The ExNode takes the same character as the mark. Its child has no
                        // emitBar call of its own; it is only stored in child before
                        // exNode.emitBar(). Every such child in this class has uppercase = 1 and
                        // index 8.
                        ExNode exNodeNewExNode = NotationBuilder.newExNode();
                        exNodeNewExNode.key = 'b';
                        NotationNode node2 = new CurveNode();
                        node2.uppercase = 1;
                        node2.index = 8;
                        node2.scale = 3.0;
                        exNodeNewExNode.child = node2;
                        exNodeNewExNode.emitBar();
                        // Closes the (15.5, 12.0) pair opened for the left key's circle, so the
                        // count drops back to the row's single (0, 0).
                        NotationBuilder.beginSeparator();
                        // The right key mirrors the left one on the same y of 12, using the same
                        // circle, mark and pressed-copy values with key 'c'.
                        drawRightArrow(34.5d, 12.0d);
                        NotationBuilder.writePair(34.5d, 12.0d);
                        NotationNode node3 = new CurveNode();
                        node3.index = 8;
                        node3.scale = 3.0;
                        node3.emitBar();
                        MarkNode markNodeNewMarkNode2 = NotationBuilder.newMarkNode();
                        markNodeNewMarkNode2.setText('c');
                        markNodeNewMarkNode2.suffixCount = rowOffset;
                        markNodeNewMarkNode2.expanded = true;
                        markNodeNewMarkNode2.rangeStart = 6.0d;
                        markNodeNewMarkNode2.rangeEnd = 6.0d;
                        markNodeNewMarkNode2.emitBar();
                        ExNode exNodeNewExNode2 = NotationBuilder.newExNode();
                        exNodeNewExNode2.key = 'c';
                        NotationNode node4 = new CurveNode();
                        node4.uppercase = 1;
                        node4.index = 8;
                        node4.scale = 3.0;
                        exNodeNewExNode2.child = node4;
                        exNodeNewExNode2.emitBar();
                        NotationBuilder.beginSeparator();
                        // Up key at y 3, nine above the centre row; only x stays at the centre
                        // value 25.
                        drawUpArrow(25.0d, 3.0d);
                        NotationBuilder.writeIntPair(25, 3);
                        NotationNode node5 = new CurveNode();
                        node5.index = 8;
                        node5.scale = 3.0;
                        node5.emitBar();
                        MarkNode markNodeNewMarkNode3 = NotationBuilder.newMarkNode();
                        markNodeNewMarkNode3.setText('d');
                        markNodeNewMarkNode3.suffixCount = rowOffset;
                        markNodeNewMarkNode3.expanded = true;
                        markNodeNewMarkNode3.rangeStart = 6.0d;
                        markNodeNewMarkNode3.rangeEnd = 6.0d;
                        markNodeNewMarkNode3.emitBar();
                        ExNode exNodeNewExNode3 = NotationBuilder.newExNode();
                        exNodeNewExNode3.key = 'd';
                        NotationNode node6 = new CurveNode();
                        node6.uppercase = 1;
                        node6.index = 8;
                        node6.scale = 3.0;
                        exNodeNewExNode3.child = node6;
                        exNodeNewExNode3.emitBar();
                        NotationBuilder.beginSeparator();
                        // Down key at y 21, nine below the centre row, keyed 'e'.
                        drawDownArrow(25.0d, 21.0d);
                        NotationBuilder.writeIntPair(25, 21);
                        NotationNode node7 = new CurveNode();
                        node7.index = 8;
                        node7.scale = 3.0;
                        node7.emitBar();
                        MarkNode markNodeNewMarkNode4 = NotationBuilder.newMarkNode();
                        markNodeNewMarkNode4.setText('e');
                        markNodeNewMarkNode4.suffixCount = rowOffset;
                        markNodeNewMarkNode4.expanded = true;
                        markNodeNewMarkNode4.rangeStart = 6.0d;
                        markNodeNewMarkNode4.rangeEnd = 6.0d;
                        markNodeNewMarkNode4.emitBar();
                        ExNode exNodeNewExNode4 = NotationBuilder.newExNode();
                        exNodeNewExNode4.key = 'e';
                        NotationNode node8 = new CurveNode();
                        node8.uppercase = 1;
                        node8.index = 8;
                        node8.scale = 3.0;
                        exNodeNewExNode4.child = node8;
                        exNodeNewExNode4.emitBar();
                        NotationBuilder.beginSeparator();
                        // Centre OK key keyed 'a': a larger circle of scale 3.5 with a text label.
                        // Its mark has no suffixCount, unlike the four direction keys around it.
                        NotationBuilder.writeIntPair(25, 12);
                        NotationNode node9 = new CurveNode();
                        // No index is set on this visible circle, whereas the four direction
                        // circles and every pressed copy use index 8.
                        node9.scale = 3.5;
                        node9.emitBar();
                        NotationNode nodeNewTextNode = NotationBuilder.newTextNode();
                        nodeNewTextNode.label = "OK";
                        nodeNewTextNode.degree = 1;
                        nodeNewTextNode.emitBar();
                        MarkNode markNodeNewMarkNode5 = NotationBuilder.newMarkNode();
                        markNodeNewMarkNode5.setText('a');
                        markNodeNewMarkNode5.expanded = true;
                        markNodeNewMarkNode5.rangeStart = 7.0d;
                        markNodeNewMarkNode5.rangeEnd = 7.0d;
                        markNodeNewMarkNode5.emitBar();
                        ExNode exNodeNewExNode5 = NotationBuilder.newExNode();
                        exNodeNewExNode5.key = 'a';
                        NotationNode node10 = new CurveNode();
                        node10.uppercase = 1;
                        node10.scale = 3.5;
                        node10.index = 8;
                        exNodeNewExNode5.child = node10;
                        exNodeNewExNode5.emitBar();
                        // Two separators: the first closes (25, 12), the second closes the row's
                        // opening (0, 0), so the count is zero when endBlock runs.
                        NotationBuilder.beginSeparator();
                        NotationBuilder.beginSeparator();
                        NotationBuilder.endBlock();
                    } else if (part == 1) {
                        // getClass() is used only as a null check on painter, and its result is
                        // ignored; the same pattern recurs at the start of each later part and
                        // helper.
                        notationBuilder.getClass();
                        // writeOpenBlock(true) starts each content block for parts 1 to 5. The
                        // drawn-host path uses writeOpenBlock(false) followed directly by
                        // endBlock.
                        NotationBuilder.writeOpenBlock(true);
                        // (0, 3) opens the group and (7, 0) the first column. (7, 0) is closed by
                        // the second separator after the "TV" caption. (0, 3) is closed by the
                        // third of the three separators after the 'f' key.
                        NotationBuilder.writeIntPair(0, 3);
                        NotationBuilder.writeIntPair(7, 0);
                        // Three curves written at one point: a plain 2.8, a 2.5 with uppercase and
                        // index 9, and a 1.5 at index 15, followed by a line at the same index 15.
                        // Only the 2.5 size returns in the pressed copy, which is why the mark
                        // below uses 5.0.
                        NotationNode node11 = new CurveNode();
                        node11.scale = 2.8;
                        node11.emitBar();
                        NotationNode node12 = new CurveNode();
                        node12.index = 9;
                        node12.uppercase = 1;
                        node12.scale = 2.5;
                        node12.emitBar();
                        NotationNode node13 = new CurveNode();
                        node13.index = 15;
                        node13.scale = 1.5;
                        node13.emitBar();
                        // primaryOffset 0.0 is assigned explicitly even though no other value was
                        // set before; the segment keeps index 15 like the smallest curve.
                        LineNode lineNode = new LineNode();
                        lineNode.index = 15;
                        lineNode.primaryOffset = 0.0d;
                        lineNode.secondaryOffset = -2.0d;
                        lineNode.rangeStart = 0.0d;
                        lineNode.rangeEnd = 2.3d;
                        lineNode.emitBar();
                        MarkNode markNodeNewMarkNode6 = NotationBuilder.newMarkNode();
                        markNodeNewMarkNode6.setText('h');
                        markNodeNewMarkNode6.expanded = true;
                        markNodeNewMarkNode6.rangeStart = 5.0d;
                        markNodeNewMarkNode6.rangeEnd = 5.0d;
                        markNodeNewMarkNode6.emitBar();
                        ExNode exNodeNewExNode6 = NotationBuilder.newExNode();
                        exNodeNewExNode6.key = 'h';
                        NotationNode node14 = new CurveNode();
                        node14.uppercase = 1;
                        node14.scale = 2.5;
                        node14.index = 8;
                        exNodeNewExNode6.child = node14;
                        exNodeNewExNode6.emitBar();
                        // The "TV" caption gets its own pair, (5, 0), which the first of the next
                        // two separators closes.
                        NotationBuilder.writeIntPair(5, 0);
                        NotationNode nodeNewTextNode2 = NotationBuilder.newTextNode();
                        nodeNewTextNode2.label = "TV";
                        nodeNewTextNode2.degree = 1;
                        nodeNewTextNode2.emitBar();
                        NotationBuilder.beginSeparator();
                        NotationBuilder.beginSeparator();
                        // drawCornerIcon hard-codes x 40 in its writeTriple and closes its own
                        // pairs. That x matches the writeIntPair(40, 0) that follows here and
                        // after the same call in the 'b' layout's part 0.
                        drawCornerIcon();
                        NotationBuilder.writeIntPair(40, 0);
                        // (-0.5, 0) and then (6.5, 0) are opened while (40, 0) is still pending,
                        // so four pairs are open when the caption is written. The 'f' mark and
                        // pressed copy come after (6.5, 0) closes, so they share the (-0.5, 0)
                        // level with the first rectangle.
                        NotationBuilder.writePair(-0.5d, 0.0d);
                        RectNode rectNodeNewRectNode = NotationBuilder.newRectNode();
                        rectNodeNewRectNode.marked = 1;
                        rectNodeNewRectNode.closed = true;
                        rectNodeNewRectNode.rangeStart = 8.0d;
                        rectNodeNewRectNode.rangeEnd = 5.0d;
                        rectNodeNewRectNode.index = 8;
                        rectNodeNewRectNode.emitBar();
                        NotationBuilder.writePair(6.5d, 0.0d);
                        NotationNode nodeNewTextNode3 = NotationBuilder.newTextNode();
                        nodeNewTextNode3.label = "TV";
                        nodeNewTextNode3.degree = 1;
                        nodeNewTextNode3.emitBar();
                        NotationBuilder.beginSeparator();
                        // Key 'f' repeats the 8.0 and 5.0 ranges of the rectangle drawn before the
                        // caption, in both the mark and the pressed copy.
                        MarkNode markNodeNewMarkNode7 = NotationBuilder.newMarkNode();
                        markNodeNewMarkNode7.setText('f');
                        markNodeNewMarkNode7.expanded = true;
                        markNodeNewMarkNode7.rangeStart = 8.0d;
                        markNodeNewMarkNode7.rangeEnd = 5.0d;
                        markNodeNewMarkNode7.emitBar();
                        ExNode exNodeNewExNode7 = NotationBuilder.newExNode();
                        exNodeNewExNode7.key = 'f';
                        RectNode rectNodeNewRectNode2 = NotationBuilder.newRectNode();
                        rectNodeNewRectNode2.uppercase = 1;
                        rectNodeNewRectNode2.marked = 1;
                        rectNodeNewRectNode2.closed = true;
                        rectNodeNewRectNode2.rangeStart = 8.0d;
                        rectNodeNewRectNode2.rangeEnd = 5.0d;
                        rectNodeNewRectNode2.index = 8;
                        exNodeNewExNode7.child = rectNodeNewRectNode2;
                        exNodeNewExNode7.emitBar();
                        // Three separators close (-0.5, 0), (40, 0) and the group's (0, 3) in that
                        // order, bringing the count to zero before the second group opens.
                        NotationBuilder.beginSeparator();
                        NotationBuilder.beginSeparator();
                        NotationBuilder.beginSeparator();
                        // Second group of the same block at (0, 21). The block is not ended
                        // between the groups, so both belong to one part-1 reply.
                        NotationBuilder.writeIntPair(0, 21);
                        // The two Exit outlines use ranges that differ by exactly 1.0 in each
                        // value (11.3/4.3 and 12.3/5.3), and neither sets index. The 'i' mark and
                        // pressed copy use 12.0/5.0 instead.
                        NotationBuilder.writeIntPair(10, 0);
                        RectNode rectNodeNewRectNode3 = NotationBuilder.newRectNode();
                        rectNodeNewRectNode3.marked = 1;
                        rectNodeNewRectNode3.closed = true;
                        rectNodeNewRectNode3.rangeStart = 11.3d;
                        rectNodeNewRectNode3.rangeEnd = 4.3d;
                        rectNodeNewRectNode3.emitBar();
                        RectNode rectNodeNewRectNode4 = NotationBuilder.newRectNode();
                        rectNodeNewRectNode4.marked = 1;
                        rectNodeNewRectNode4.closed = true;
                        rectNodeNewRectNode4.rangeStart = 12.3d;
                        rectNodeNewRectNode4.rangeEnd = 5.3d;
                        rectNodeNewRectNode4.emitBar();
                        // The "Exit" caption is written after both outlines and before the mark,
                        // the same order as in drawLiveTvMenu.
                        NotationNode nodeNewTextNode4 = NotationBuilder.newTextNode();
                        nodeNewTextNode4.label = "Exit";
                        nodeNewTextNode4.degree = 1;
                        nodeNewTextNode4.emitBar();
                        MarkNode markNodeNewMarkNode8 = NotationBuilder.newMarkNode();
                        markNodeNewMarkNode8.setText('i');
                        markNodeNewMarkNode8.expanded = true;
                        markNodeNewMarkNode8.rangeStart = 12.0d;
                        markNodeNewMarkNode8.rangeEnd = 5.0d;
                        markNodeNewMarkNode8.emitBar();
                        ExNode exNodeNewExNode8 = NotationBuilder.newExNode();
                        exNodeNewExNode8.key = 'i';
                        RectNode rectNodeNewRectNode5 = NotationBuilder.newRectNode();
                        rectNodeNewRectNode5.uppercase = 1;
                        rectNodeNewRectNode5.marked = 1;
                        rectNodeNewRectNode5.closed = true;
                        rectNodeNewRectNode5.rangeStart = 12.0d;
                        rectNodeNewRectNode5.rangeEnd = 5.0d;
                        rectNodeNewRectNode5.index = 8;
                        exNodeNewExNode8.child = rectNodeNewRectNode5;
                        exNodeNewExNode8.emitBar();
                        NotationBuilder.beginSeparator();
                        // The Recordings box opens a fresh (40, 0) after the separator that closed
                        // (10, 0). Its 15.0 range is the largest rangeStart given to any rectangle
                        // in this class.
                        NotationBuilder.writeIntPair(40, 0);
                        RectNode rectNodeNewRectNode6 = NotationBuilder.newRectNode();
                        rectNodeNewRectNode6.marked = 1;
                        rectNodeNewRectNode6.closed = true;
                        rectNodeNewRectNode6.rangeStart = 15.0d;
                        rectNodeNewRectNode6.rangeEnd = 5.0d;
                        rectNodeNewRectNode6.index = 8;
                        rectNodeNewRectNode6.emitBar();
                        NotationNode nodeNewTextNode5 = NotationBuilder.newTextNode();
                        nodeNewTextNode5.label = "Recordings";
                        nodeNewTextNode5.emitBar();
                        MarkNode markNodeNewMarkNode9 = NotationBuilder.newMarkNode();
                        markNodeNewMarkNode9.setText('g');
                        markNodeNewMarkNode9.expanded = true;
                        markNodeNewMarkNode9.rangeStart = 15.0d;
                        markNodeNewMarkNode9.rangeEnd = 5.0d;
                        markNodeNewMarkNode9.emitBar();
                        ExNode exNodeNewExNode9 = NotationBuilder.newExNode();
                        exNodeNewExNode9.key = 'g';
                        RectNode rectNodeNewRectNode7 = NotationBuilder.newRectNode();
                        rectNodeNewRectNode7.uppercase = 1;
                        rectNodeNewRectNode7.marked = 1;
                        rectNodeNewRectNode7.closed = true;
                        rectNodeNewRectNode7.rangeStart = 15.0d;
                        rectNodeNewRectNode7.rangeEnd = 5.0d;
                        rectNodeNewRectNode7.index = 8;
                        exNodeNewExNode9.child = rectNodeNewRectNode7;
                        exNodeNewExNode9.emitBar();
                        NotationBuilder.beginSeparator();
                        NotationBuilder.beginSeparator();
                        NotationBuilder.endBlock();
                    } else if (part == 2) {
                        notationBuilder.getClass();
                        NotationBuilder.writeOpenBlock(true);
                        // This row opens at (0, 30); parts 3, 4 and 5 open at 38, 46 and 54, eight
                        // further each time. The 'b' layout's rows at 4, 12, 20, 28, 36, 44 and 52
                        // use the same step.
                        NotationBuilder.writeIntPair(0, 30);
                        // These three segments carry exactly the values drawRightArrow uses,
                        // written inline inside this (7, 0) pair rather than through the helper.
                        NotationBuilder.writePair(7.0d, 0.0d);
                        LineNode lineNode2 = new LineNode();
                        lineNode2.primaryOffset = -1.0d;
                        lineNode2.secondaryOffset = -1.0d;
                        lineNode2.rangeStart = 0.0d;
                        lineNode2.rangeEnd = 2.0d;
                        LineNode lineNodeChainI = ConstraintUtil.chainLineNode(lineNode2);
                        lineNodeChainI.primaryOffset = -1.0d;
                        lineNodeChainI.secondaryOffset = -1.0d;
                        lineNodeChainI.rangeStart = 2.0d;
                        lineNodeChainI.rangeEnd = 1.0d;
                        // Only the last node of the chain gets emitBar; the earlier two are passed
                        // into chainLineNode and get no emitBar call of their own.
                        NotationNode nodeChainI = ConstraintUtil.chainLineNode(lineNodeChainI);
                        nodeChainI.primaryOffset = -1.0d;
                        nodeChainI.secondaryOffset = 1.0d;
                        nodeChainI.rangeStart = 2.0d;
                        nodeChainI.rangeEnd = -1.0d;
                        nodeChainI.emitBar();
                        NotationBuilder.beginSeparator();
                        // Passing null skips the caption only; the box, mark and pressed copy for
                        // 'j' are still written.
                        drawKeyLabel(7.0d, 'j', null);
                        NotationBuilder.writePair(16.0d, 0.0d);
                        // This 2.0 by 2.0 icon is drawn with uppercase = 1, the flag the pressed
                        // copies use, but it is emitted directly rather than through an ExNode.
                        RectNode rectNodeNewRectNode8 = NotationBuilder.newRectNode();
                        rectNodeNewRectNode8.uppercase = 1;
                        rectNodeNewRectNode8.marked = 1;
                        rectNodeNewRectNode8.rangeStart = 2.0d;
                        rectNodeNewRectNode8.rangeEnd = 2.0d;
                        rectNodeNewRectNode8.closed = true;
                        rectNodeNewRectNode8.emitBar();
                        NotationBuilder.beginSeparator();
                        drawKeyLabel(16.0d, 'k', null);
                        // Two segments of equal length, both with secondaryOffset −1 and step (0,
                        // 2), differing only in primaryOffset −0.5 and 0.5.
                        NotationBuilder.writePair(25.0d, 0.0d);
                        LineNode lineNode3 = new LineNode();
                        lineNode3.rangeStart = 0.0d;
                        lineNode3.rangeEnd = 2.0d;
                        lineNode3.primaryOffset = -0.5d;
                        lineNode3.secondaryOffset = -1.0d;
                        NotationNode nodeChainI2 = ConstraintUtil.chainLineNode(lineNode3);
                        nodeChainI2.rangeStart = 0.0d;
                        nodeChainI2.rangeEnd = 2.0d;
                        nodeChainI2.primaryOffset = 0.5d;
                        nodeChainI2.secondaryOffset = -1.0d;
                        nodeChainI2.emitBar();
                        NotationBuilder.beginSeparator();
                        drawKeyLabel(25.0d, 'l', null);
                        // Four segments in two pairs at primaryOffset −1.75 and −0.25, each pair
                        // using the same steps (2, 1) and (2, −1).
                        NotationBuilder.writePair(34.0d, 0.0d);
                        LineNode lineNode4 = new LineNode();
                        lineNode4.primaryOffset = -1.75d;
                        lineNode4.secondaryOffset = -1.0d;
                        lineNode4.rangeStart = 2.0d;
                        lineNode4.rangeEnd = 1.0d;
                        LineNode lineNodeChainI3 = ConstraintUtil.chainLineNode(lineNode4);
                        lineNodeChainI3.primaryOffset = -1.75d;
                        lineNodeChainI3.secondaryOffset = 1.0d;
                        lineNodeChainI3.rangeStart = 2.0d;
                        lineNodeChainI3.rangeEnd = -1.0d;
                        LineNode lineNodeChainI4 = ConstraintUtil.chainLineNode(lineNodeChainI3);
                        lineNodeChainI4.primaryOffset = -0.25d;
                        lineNodeChainI4.secondaryOffset = -1.0d;
                        lineNodeChainI4.rangeStart = 2.0d;
                        lineNodeChainI4.rangeEnd = 1.0d;
                        NotationNode nodeChainI3 = ConstraintUtil.chainLineNode(lineNodeChainI4);
                        nodeChainI3.primaryOffset = -0.25d;
                        nodeChainI3.secondaryOffset = 1.0d;
                        nodeChainI3.rangeStart = 2.0d;
                        nodeChainI3.rangeEnd = -1.0d;
                        nodeChainI3.emitBar();
                        NotationBuilder.beginSeparator();
                        drawKeyLabel(34.0d, 'm', null);
                        // The same four segments as the column at 34, with primaryOffset and
                        // rangeStart negated and the other two values unchanged, so this icon is
                        // its mirror.
                        NotationBuilder.writePair(43.0d, 0.0d);
                        LineNode lineNode5 = new LineNode();
                        lineNode5.primaryOffset = 1.75d;
                        lineNode5.secondaryOffset = -1.0d;
                        lineNode5.rangeStart = -2.0d;
                        lineNode5.rangeEnd = 1.0d;
                        LineNode lineNodeChainI5 = ConstraintUtil.chainLineNode(lineNode5);
                        lineNodeChainI5.primaryOffset = 1.75d;
                        lineNodeChainI5.secondaryOffset = 1.0d;
                        lineNodeChainI5.rangeStart = -2.0d;
                        lineNodeChainI5.rangeEnd = -1.0d;
                        LineNode lineNodeChainI6 = ConstraintUtil.chainLineNode(lineNodeChainI5);
                        lineNodeChainI6.primaryOffset = 0.25d;
                        lineNodeChainI6.secondaryOffset = -1.0d;
                        lineNodeChainI6.rangeStart = -2.0d;
                        lineNodeChainI6.rangeEnd = 1.0d;
                        NotationNode nodeChainI4 = ConstraintUtil.chainLineNode(lineNodeChainI6);
                        nodeChainI4.primaryOffset = 0.25d;
                        nodeChainI4.secondaryOffset = 1.0d;
                        nodeChainI4.rangeStart = -2.0d;
                        nodeChainI4.rangeEnd = -1.0d;
                        nodeChainI4.emitBar();
                        NotationBuilder.beginSeparator();
                        drawKeyLabel(43.0d, 'n', null);
                        // Closes the row's (0, 30). Every column already closed its own pair, and
                        // drawKeyLabel closes the pair it opens.
                        NotationBuilder.beginSeparator();
                        NotationBuilder.endBlock();
                    } else if (part == 3) {
                        notationBuilder.getClass();
                        NotationBuilder.writeOpenBlock(true);
                        NotationBuilder.writeIntPair(0, 38);
                        NotationBuilder.writeIntPair(7, 0);
                        // Outer 2.8 circle first, then the inner 2.5. The mark and pressed copy
                        // follow the inner size: 2 × 2.5 = 5.0.
                        NotationNode node15 = new CurveNode();
                        node15.scale = 2.8;
                        node15.emitBar();
                        NotationNode node16 = new CurveNode();
                        node16.index = 9;
                        node16.uppercase = 1;
                        node16.scale = 2.5;
                        node16.emitBar();
                        MarkNode markNodeNewMarkNode10 = NotationBuilder.newMarkNode();
                        markNodeNewMarkNode10.setText('o');
                        markNodeNewMarkNode10.expanded = true;
                        markNodeNewMarkNode10.rangeStart = 5.0d;
                        markNodeNewMarkNode10.rangeEnd = 5.0d;
                        markNodeNewMarkNode10.emitBar();
                        ExNode exNodeNewExNode10 = NotationBuilder.newExNode();
                        exNodeNewExNode10.key = 'o';
                        NotationNode node17 = new CurveNode();
                        node17.uppercase = 1;
                        node17.scale = 2.5;
                        node17.index = 8;
                        exNodeNewExNode10.child = node17;
                        exNodeNewExNode10.emitBar();
                        NotationBuilder.beginSeparator();
                        NotationBuilder.writeIntPair(16, 0);
                        NotationNode node18 = new CurveNode();
                        node18.scale = 2.8;
                        node18.emitBar();
                        NotationNode node19 = new CurveNode();
                        node19.index = 2;
                        node19.uppercase = 1;
                        node19.scale = 2.5;
                        node19.emitBar();
                        MarkNode markNodeNewMarkNode11 = NotationBuilder.newMarkNode();
                        markNodeNewMarkNode11.setText('p');
                        markNodeNewMarkNode11.expanded = true;
                        markNodeNewMarkNode11.rangeStart = 5.0d;
                        markNodeNewMarkNode11.rangeEnd = 5.0d;
                        markNodeNewMarkNode11.emitBar();
                        ExNode exNodeNewExNode11 = NotationBuilder.newExNode();
                        exNodeNewExNode11.key = 'p';
                        NotationNode node20 = new CurveNode();
                        node20.uppercase = 1;
                        node20.scale = 2.5;
                        node20.index = 8;
                        exNodeNewExNode11.child = node20;
                        exNodeNewExNode11.emitBar();
                        NotationBuilder.beginSeparator();
                        NotationBuilder.writeIntPair(25, 0);
                        NotationNode node21 = new CurveNode();
                        node21.scale = 2.8;
                        node21.emitBar();
                        NotationNode node22 = new CurveNode();
                        node22.index = 11;
                        node22.uppercase = 1;
                        node22.scale = 2.5;
                        node22.emitBar();
                        MarkNode markNodeNewMarkNode12 = NotationBuilder.newMarkNode();
                        markNodeNewMarkNode12.setText('q');
                        markNodeNewMarkNode12.expanded = true;
                        markNodeNewMarkNode12.rangeStart = 5.0d;
                        markNodeNewMarkNode12.rangeEnd = 5.0d;
                        markNodeNewMarkNode12.emitBar();
                        ExNode exNodeNewExNode12 = NotationBuilder.newExNode();
                        exNodeNewExNode12.key = 'q';
                        NotationNode node23 = new CurveNode();
                        node23.uppercase = 1;
                        node23.scale = 2.5;
                        node23.index = 8;
                        exNodeNewExNode12.child = node23;
                        exNodeNewExNode12.emitBar();
                        NotationBuilder.beginSeparator();
                        NotationBuilder.writeIntPair(34, 0);
                        NotationNode node24 = new CurveNode();
                        node24.scale = 2.8;
                        node24.emitBar();
                        NotationNode node25 = new CurveNode();
                        node25.index = 12;
                        node25.uppercase = 1;
                        node25.scale = 2.5;
                        node25.emitBar();
                        MarkNode markNodeNewMarkNode13 = NotationBuilder.newMarkNode();
                        markNodeNewMarkNode13.setText('r');
                        markNodeNewMarkNode13.expanded = true;
                        markNodeNewMarkNode13.rangeStart = 5.0d;
                        markNodeNewMarkNode13.rangeEnd = 5.0d;
                        markNodeNewMarkNode13.emitBar();
                        ExNode exNodeNewExNode13 = NotationBuilder.newExNode();
                        exNodeNewExNode13.key = 'r';
                        NotationNode node26 = new CurveNode();
                        node26.uppercase = 1;
                        node26.scale = 2.5;
                        node26.index = 8;
                        exNodeNewExNode13.child = node26;
                        exNodeNewExNode13.emitBar();
                        NotationBuilder.beginSeparator();
                        // Caption strings such as this one pass unchanged to the text node;
                        // nothing here interprets the angle-bracket parts.
                        drawKeyLabel(43.0d, 's', "<b>AV");
                        NotationBuilder.beginSeparator();
                        NotationBuilder.endBlock();
                    } else if (part == 4) {
                        notationBuilder.getClass();
                        NotationBuilder.writeOpenBlock(true);
                        NotationBuilder.writeIntPair(0, 46);
                        NotationBuilder.writeIntPair(7, 0);
                        // The "Guide" text, with exponent −1, is written before its 8.0 by 5.0
                        // box, so the caption comes first in this column's output.
                        NotationNode nodeNewTextNode6 = NotationBuilder.newTextNode();
                        nodeNewTextNode6.label = "Guide";
                        nodeNewTextNode6.degree = 1;
                        nodeNewTextNode6.exponent = -1;
                        nodeNewTextNode6.emitBar();
                        RectNode rectNodeNewRectNode9 = NotationBuilder.newRectNode();
                        rectNodeNewRectNode9.marked = 1;
                        rectNodeNewRectNode9.closed = true;
                        rectNodeNewRectNode9.rangeStart = 8.0d;
                        rectNodeNewRectNode9.rangeEnd = 5.0d;
                        rectNodeNewRectNode9.index = 8;
                        rectNodeNewRectNode9.emitBar();
                        MarkNode markNodeNewMarkNode14 = NotationBuilder.newMarkNode();
                        markNodeNewMarkNode14.setText('x');
                        markNodeNewMarkNode14.expanded = true;
                        markNodeNewMarkNode14.rangeStart = 8.0d;
                        markNodeNewMarkNode14.rangeEnd = 5.0d;
                        markNodeNewMarkNode14.emitBar();
                        ExNode exNodeNewExNode14 = NotationBuilder.newExNode();
                        exNodeNewExNode14.key = 'x';
                        RectNode rectNodeNewRectNode10 = NotationBuilder.newRectNode();
                        rectNodeNewRectNode10.uppercase = 1;
                        rectNodeNewRectNode10.marked = 1;
                        rectNodeNewRectNode10.closed = true;
                        rectNodeNewRectNode10.rangeStart = 8.0d;
                        rectNodeNewRectNode10.rangeEnd = 5.0d;
                        rectNodeNewRectNode10.index = 8;
                        exNodeNewExNode14.child = rectNodeNewRectNode10;
                        exNodeNewExNode14.emitBar();
                        NotationBuilder.beginSeparator();
                        // drawLeftArrow and the following writeIntPair use the same point. The
                        // helper closes its own pair first, then the box, mark and pressed copy
                        // for 'u' open a new one there.
                        drawLeftArrow(19.0d, 0.0d);
                        NotationBuilder.writeIntPair(19, 0);
                        RectNode rectNodeNewRectNode11 = NotationBuilder.newRectNode();
                        rectNodeNewRectNode11.marked = 1;
                        rectNodeNewRectNode11.closed = true;
                        rectNodeNewRectNode11.rangeStart = 6.0d;
                        rectNodeNewRectNode11.rangeEnd = 5.0d;
                        rectNodeNewRectNode11.index = 8;
                        rectNodeNewRectNode11.emitBar();
                        MarkNode markNodeNewMarkNode15 = NotationBuilder.newMarkNode();
                        markNodeNewMarkNode15.setText('u');
                        markNodeNewMarkNode15.suffixCount = rowOffset;
                        markNodeNewMarkNode15.expanded = true;
                        markNodeNewMarkNode15.rangeStart = 6.0d;
                        markNodeNewMarkNode15.rangeEnd = 5.0d;
                        markNodeNewMarkNode15.emitBar();
                        ExNode exNodeNewExNode15 = NotationBuilder.newExNode();
                        exNodeNewExNode15.key = 'u';
                        RectNode rectNodeNewRectNode12 = NotationBuilder.newRectNode();
                        rectNodeNewRectNode12.uppercase = 1;
                        rectNodeNewRectNode12.marked = 1;
                        rectNodeNewRectNode12.closed = true;
                        rectNodeNewRectNode12.rangeStart = 6.0d;
                        rectNodeNewRectNode12.rangeEnd = 5.0d;
                        rectNodeNewRectNode12.index = 8;
                        exNodeNewExNode15.child = rectNodeNewRectNode12;
                        exNodeNewExNode15.emitBar();
                        NotationBuilder.beginSeparator();
                        NotationBuilder.writeIntPair(25, 0);
                        NotationNode nodeNewTextNode7 = NotationBuilder.newTextNode();
                        // The "\n" splits the caption over two lines. The bracketed markers go to
                        // the text node as they are, together with exponent −3 and degree 1.
                        nodeNewTextNode7.label = "<+1>VOL<-1>\nPVR";
                        nodeNewTextNode7.exponent = -3;
                        nodeNewTextNode7.degree = 1;
                        nodeNewTextNode7.emitBar();
                        NotationBuilder.beginSeparator();
                        drawRightArrow(31.0d, 0.0d);
                        NotationBuilder.writeIntPair(31, 0);
                        RectNode rectNodeNewRectNode13 = NotationBuilder.newRectNode();
                        rectNodeNewRectNode13.marked = 1;
                        rectNodeNewRectNode13.closed = true;
                        rectNodeNewRectNode13.rangeStart = 6.0d;
                        rectNodeNewRectNode13.rangeEnd = 5.0d;
                        rectNodeNewRectNode13.index = 8;
                        rectNodeNewRectNode13.emitBar();
                        MarkNode markNodeNewMarkNode16 = NotationBuilder.newMarkNode();
                        markNodeNewMarkNode16.setText('t');
                        markNodeNewMarkNode16.suffixCount = rowOffset;
                        markNodeNewMarkNode16.expanded = true;
                        markNodeNewMarkNode16.rangeStart = 6.0d;
                        markNodeNewMarkNode16.rangeEnd = 5.0d;
                        markNodeNewMarkNode16.emitBar();
                        ExNode exNodeNewExNode16 = NotationBuilder.newExNode();
                        exNodeNewExNode16.key = 't';
                        RectNode rectNodeNewRectNode14 = NotationBuilder.newRectNode();
                        rectNodeNewRectNode14.uppercase = 1;
                        rectNodeNewRectNode14.marked = 1;
                        rectNodeNewRectNode14.closed = true;
                        rectNodeNewRectNode14.rangeStart = 6.0d;
                        rectNodeNewRectNode14.rangeEnd = 5.0d;
                        rectNodeNewRectNode14.index = 8;
                        exNodeNewExNode16.child = rectNodeNewRectNode14;
                        exNodeNewExNode16.emitBar();
                        NotationBuilder.beginSeparator();
                        drawKeyLabel(43.0d, 'y', "<b><-3>Pop\nUp");
                        NotationBuilder.beginSeparator();
                        NotationBuilder.endBlock();
                    } else if (part == 5) {
                        notationBuilder.getClass();
                        NotationBuilder.writeOpenBlock(true);
                        NotationBuilder.writeIntPair(0, 54);
                        // Row opened at (0, 54), eight past part 4's 46; the drawKeyLabel here
                        // closes its own pair before the left arrow starts.
                        drawKeyLabel(7.0d, 'z', "<r><b>Rec");
                        drawLeftArrow(19.0d, 0.0d);
                        NotationBuilder.writeIntPair(19, 0);
                        RectNode rectNodeNewRectNode15 = NotationBuilder.newRectNode();
                        rectNodeNewRectNode15.marked = 1;
                        rectNodeNewRectNode15.closed = true;
                        rectNodeNewRectNode15.rangeStart = 6.0d;
                        rectNodeNewRectNode15.rangeEnd = 5.0d;
                        rectNodeNewRectNode15.index = 8;
                        rectNodeNewRectNode15.emitBar();
                        MarkNode markNodeNewMarkNode17 = NotationBuilder.newMarkNode();
                        markNodeNewMarkNode17.setText('w');
                        markNodeNewMarkNode17.suffixCount = rowOffset;
                        markNodeNewMarkNode17.expanded = true;
                        markNodeNewMarkNode17.rangeStart = 6.0d;
                        markNodeNewMarkNode17.rangeEnd = 5.0d;
                        markNodeNewMarkNode17.emitBar();
                        ExNode exNodeNewExNode17 = NotationBuilder.newExNode();
                        exNodeNewExNode17.key = 'w';
                        RectNode rectNodeNewRectNode16 = NotationBuilder.newRectNode();
                        rectNodeNewRectNode16.uppercase = 1;
                        rectNodeNewRectNode16.marked = 1;
                        rectNodeNewRectNode16.closed = true;
                        rectNodeNewRectNode16.rangeStart = 6.0d;
                        rectNodeNewRectNode16.rangeEnd = 5.0d;
                        rectNodeNewRectNode16.index = 8;
                        exNodeNewExNode17.child = rectNodeNewRectNode16;
                        exNodeNewExNode17.emitBar();
                        NotationBuilder.beginSeparator();
                        NotationBuilder.writeIntPair(25, 0);
                        NotationNode nodeNewTextNode8 = NotationBuilder.newTextNode();
                        nodeNewTextNode8.label = "<+1>VOL<-1>\nTV";
                        nodeNewTextNode8.exponent = -3;
                        nodeNewTextNode8.degree = 1;
                        nodeNewTextNode8.emitBar();
                        NotationBuilder.beginSeparator();
                        drawRightArrow(31.0d, 0.0d);
                        NotationBuilder.writeIntPair(31, 0);
                        RectNode rectNodeNewRectNode17 = NotationBuilder.newRectNode();
                        rectNodeNewRectNode17.marked = 1;
                        rectNodeNewRectNode17.closed = true;
                        rectNodeNewRectNode17.rangeStart = 6.0d;
                        rectNodeNewRectNode17.rangeEnd = 5.0d;
                        rectNodeNewRectNode17.index = 8;
                        rectNodeNewRectNode17.emitBar();
                        MarkNode markNodeNewMarkNode18 = NotationBuilder.newMarkNode();
                        markNodeNewMarkNode18.setText('v');
                        markNodeNewMarkNode18.suffixCount = rowOffset;
                        markNodeNewMarkNode18.expanded = true;
                        markNodeNewMarkNode18.rangeStart = 6.0d;
                        markNodeNewMarkNode18.rangeEnd = 5.0d;
                        markNodeNewMarkNode18.emitBar();
                        ExNode exNodeNewExNode18 = NotationBuilder.newExNode();
                        exNodeNewExNode18.key = 'v';
                        RectNode rectNodeNewRectNode18 = NotationBuilder.newRectNode();
                        rectNodeNewRectNode18.uppercase = 1;
                        rectNodeNewRectNode18.marked = 1;
                        rectNodeNewRectNode18.closed = true;
                        rectNodeNewRectNode18.rangeStart = 6.0d;
                        rectNodeNewRectNode18.rangeEnd = 5.0d;
                        rectNodeNewRectNode18.index = 8;
                        exNodeNewExNode18.child = rectNodeNewRectNode18;
                        exNodeNewExNode18.emitBar();
                        NotationBuilder.beginSeparator();
                        drawKeyLabel(43.0d, 'A', "<-3><b>Sub\nTitles");
                        NotationBuilder.beginSeparator();
                        NotationBuilder.endBlock();
                    } else {
                        NotationBuilder.appendString("{}");
                    }
                } else {
                    notationBuilder.getClass();
                    NotationBuilder.writeOpenBlock(false);
                    NotationBuilder.endBlock();
                }
            } else if ('b' == charAt) {
                if (!host.isDrawn()) {
                    // Read only while the host is not drawn; values outside 0 to 6 fall through to
                    // "{}".
                    long part = readInt();
                    if (part == 0) {
                        Objects.requireNonNull(notationBuilder);
                        // Header for the 'b' layout, followed by markDrawn. After this, every 'b'
                        // request gets the empty block until the host stops reporting drawn.
                        NotationBuilder.writeHeaderWith(50, 57, 15, true);
                        host.markDrawn();
                        // The same string that follows the 'a' layout's header.
                        NotationBuilder.appendString("`1000");
                        // Row (0, 4) with its first column at (7, 0). That column holds a small
                        // curve, an uppercase arc at index 15, and a two-segment chain, closed by
                        // the separator after the chain.
                        NotationBuilder.writeIntPair(0, 4);
                        NotationBuilder.writePair(7.0d, 0.0d);
                        NotationNode node27 = new CurveNode();
                        node27.scale = 1.5;
                        node27.emitBar();
                        NotationNode node28 = new ArcNode();
                        node28.scale = 1.7;
                        node28.uppercase = 1;
                        node28.index = 15;
                        node28.startValue = 135.0d;
                        // The (float) cast narrows 35.0 before it is stored. 35 is exactly
                        // representable, so the stored value is still 35, while startValue's 135.0
                        // is assigned without a cast.
                        node28.endValue = (float) 35.0d;
                        node28.emitBar();
                        LineNode line = new LineNode();
                        line.primaryOffset = -1.5d;
                        line.secondaryOffset = 0.0d;
                        line.rangeStart = 1.2d;
                        line.rangeEnd = 0.6d;
                        NotationNode nodeChainI7 = ConstraintUtil.chainLineNode(line);
                        nodeChainI7.primaryOffset = -1.5d;
                        nodeChainI7.secondaryOffset = 0.0d;
                        nodeChainI7.rangeStart = -0.8d;
                        nodeChainI7.rangeEnd = 1.0d;
                        nodeChainI7.emitBar();
                        NotationBuilder.beginSeparator();
                        // (7, 0) again: the earlier pair at this point closed at the separator
                        // above, so this reopens the same point for the box keyed 'e'.
                        NotationBuilder.writeIntPair(7, 0);
                        RectNode rectNodeNewRectNode19 = NotationBuilder.newRectNode();
                        rectNodeNewRectNode19.marked = 1;
                        rectNodeNewRectNode19.closed = true;
                        rectNodeNewRectNode19.rangeStart = 6.0d;
                        rectNodeNewRectNode19.rangeEnd = 5.0d;
                        rectNodeNewRectNode19.index = 8;
                        rectNodeNewRectNode19.emitBar();
                        MarkNode markNodeNewMarkNode19 = NotationBuilder.newMarkNode();
                        markNodeNewMarkNode19.setText('e');
                        markNodeNewMarkNode19.expanded = true;
                        markNodeNewMarkNode19.rangeStart = 6.0d;
                        markNodeNewMarkNode19.rangeEnd = 5.0d;
                        markNodeNewMarkNode19.emitBar();
                        ExNode exNodeNewExNode19 = NotationBuilder.newExNode();
                        exNodeNewExNode19.key = 'e';
                        RectNode rectNodeNewRectNode20 = NotationBuilder.newRectNode();
                        rectNodeNewRectNode20.uppercase = 1;
                        rectNodeNewRectNode20.marked = 1;
                        rectNodeNewRectNode20.closed = true;
                        rectNodeNewRectNode20.rangeStart = 6.0d;
                        rectNodeNewRectNode20.rangeEnd = 5.0d;
                        rectNodeNewRectNode20.index = 8;
                        exNodeNewExNode19.child = rectNodeNewRectNode20;
                        exNodeNewExNode19.emitBar();
                        NotationBuilder.beginSeparator();
                        drawKeyLabel(16.0d, 'g', "List");
                        // Caption only, with no rectangle, mark or ExNode, so nothing at 26.5 is
                        // keyed.
                        NotationBuilder.writePair(26.5d, 0.0d);
                        NotationNode nodeNewTextNode9 = NotationBuilder.newTextNode();
                        nodeNewTextNode9.label = "PVR<-1>\nExtras";
                        nodeNewTextNode9.degree = 1;
                        nodeNewTextNode9.exponent = 1;
                        nodeNewTextNode9.emitBar();
                        NotationBuilder.beginSeparator();
                        // Same corner-icon arrangement as the 'a' layout's part 1. Here the
                        // caption pair is writeIntPair(7, 0) instead of writePair(6.5, 0), and the
                        // key is 'd'.
                        drawCornerIcon();
                        NotationBuilder.writeIntPair(40, 0);
                        NotationBuilder.writePair(-0.5d, 0.0d);
                        RectNode rectNodeNewRectNode21 = NotationBuilder.newRectNode();
                        rectNodeNewRectNode21.marked = 1;
                        rectNodeNewRectNode21.closed = true;
                        rectNodeNewRectNode21.rangeStart = 8.0d;
                        rectNodeNewRectNode21.rangeEnd = 5.0d;
                        rectNodeNewRectNode21.index = 8;
                        rectNodeNewRectNode21.emitBar();
                        // Opened while (40, 0) and (-0.5, 0) are still pending. The three
                        // separators after the 'd' key close (-0.5, 0), (40, 0) and (0, 4).
                        NotationBuilder.writeIntPair(7, 0);
                        NotationNode nodeNewTextNode10 = NotationBuilder.newTextNode();
                        nodeNewTextNode10.label = "PVR";
                        nodeNewTextNode10.exponent = -1;
                        nodeNewTextNode10.degree = 1;
                        nodeNewTextNode10.emitBar();
                        NotationBuilder.beginSeparator();
                        MarkNode markNodeNewMarkNode20 = NotationBuilder.newMarkNode();
                        markNodeNewMarkNode20.setText('d');
                        markNodeNewMarkNode20.expanded = true;
                        markNodeNewMarkNode20.rangeStart = 8.0d;
                        markNodeNewMarkNode20.rangeEnd = 5.0d;
                        markNodeNewMarkNode20.emitBar();
                        ExNode exNodeNewExNode20 = NotationBuilder.newExNode();
                        exNodeNewExNode20.key = 'd';
                        RectNode rectNodeNewRectNode22 = NotationBuilder.newRectNode();
                        rectNodeNewRectNode22.uppercase = 1;
                        rectNodeNewRectNode22.marked = 1;
                        rectNodeNewRectNode22.closed = true;
                        rectNodeNewRectNode22.rangeStart = 8.0d;
                        rectNodeNewRectNode22.rangeEnd = 5.0d;
                        rectNodeNewRectNode22.index = 8;
                        exNodeNewExNode20.child = rectNodeNewRectNode22;
                        exNodeNewExNode20.emitBar();
                        NotationBuilder.beginSeparator();
                        NotationBuilder.beginSeparator();
                        NotationBuilder.beginSeparator();
                        NotationBuilder.endBlock();
                    } else if (part == 1) {
                        notationBuilder.getClass();
                        NotationBuilder.writeOpenBlock(true);
                        // The icon at 7 repeats the four segments of the 'a' layout's part-2
                        // column at 34 and adds a fifth.
                        NotationBuilder.writeIntPair(0, 12);
                        NotationBuilder.writePair(7.0d, 0.0d);
                        LineNode lineNode6 = new LineNode();
                        lineNode6.primaryOffset = -1.75d;
                        lineNode6.secondaryOffset = -1.0d;
                        lineNode6.rangeStart = 2.0d;
                        lineNode6.rangeEnd = 1.0d;
                        LineNode lineNodeChainI8 = ConstraintUtil.chainLineNode(lineNode6);
                        lineNodeChainI8.primaryOffset = -1.75d;
                        lineNodeChainI8.secondaryOffset = 1.0d;
                        lineNodeChainI8.rangeStart = 2.0d;
                        lineNodeChainI8.rangeEnd = -1.0d;
                        LineNode lineNodeChainI9 = ConstraintUtil.chainLineNode(lineNodeChainI8);
                        lineNodeChainI9.primaryOffset = -0.25d;
                        lineNodeChainI9.secondaryOffset = -1.0d;
                        lineNodeChainI9.rangeStart = 2.0d;
                        lineNodeChainI9.rangeEnd = 1.0d;
                        LineNode lineNodeChainI10 = ConstraintUtil.chainLineNode(lineNodeChainI9);
                        lineNodeChainI10.primaryOffset = -0.25d;
                        lineNodeChainI10.secondaryOffset = 1.0d;
                        lineNodeChainI10.rangeStart = 2.0d;
                        lineNodeChainI10.rangeEnd = -1.0d;
                        // The fifth segment, at primaryOffset 1.85 with step (0, 3), is the part
                        // the 'a' layout's matching icon does not have.
                        NotationNode nodeChainI5 = ConstraintUtil.chainLineNode(lineNodeChainI10);
                        nodeChainI5.primaryOffset = 1.85d;
                        nodeChainI5.secondaryOffset = -1.5d;
                        nodeChainI5.rangeStart = 0.0d;
                        nodeChainI5.rangeEnd = 3.0d;
                        nodeChainI5.emitBar();
                        NotationBuilder.beginSeparator();
                        drawKeyLabel(7.0d, 'a', null);
                        NotationBuilder.writePair(16.0d, 0.0d);
                        LineNode lineNode7 = new LineNode();
                        lineNode7.primaryOffset = 1.75d;
                        lineNode7.secondaryOffset = -1.0d;
                        lineNode7.rangeStart = -2.0d;
                        lineNode7.rangeEnd = 1.0d;
                        LineNode lineNodeChainI11 = ConstraintUtil.chainLineNode(lineNode7);
                        lineNodeChainI11.primaryOffset = 1.75d;
                        lineNodeChainI11.secondaryOffset = 1.0d;
                        lineNodeChainI11.rangeStart = -2.0d;
                        lineNodeChainI11.rangeEnd = -1.0d;
                        LineNode lineNodeChainI12 = ConstraintUtil.chainLineNode(lineNodeChainI11);
                        lineNodeChainI12.primaryOffset = 0.25d;
                        lineNodeChainI12.secondaryOffset = -1.0d;
                        lineNodeChainI12.rangeStart = -2.0d;
                        lineNodeChainI12.rangeEnd = 1.0d;
                        LineNode lineNodeChainI13 = ConstraintUtil.chainLineNode(lineNodeChainI12);
                        lineNodeChainI13.primaryOffset = 0.25d;
                        lineNodeChainI13.secondaryOffset = 1.0d;
                        lineNodeChainI13.rangeStart = -2.0d;
                        lineNodeChainI13.rangeEnd = -1.0d;
                        // Mirror of the fifth segment at 7: primaryOffset −1.85 instead of 1.85,
                        // with the other three values the same, after four segments that match the
                        // 'a' layout's column at 43.
                        NotationNode nodeChainI6 = ConstraintUtil.chainLineNode(lineNodeChainI13);
                        nodeChainI6.primaryOffset = -1.85d;
                        nodeChainI6.secondaryOffset = -1.5d;
                        nodeChainI6.rangeStart = 0.0d;
                        nodeChainI6.rangeEnd = 3.0d;
                        nodeChainI6.emitBar();
                        NotationBuilder.beginSeparator();
                        drawKeyLabel(16.0d, 'b', null);
                        NotationBuilder.writePair(25.0d, 0.0d);
                        // writePair(0.75, 0) is opened inside (25, 0), so both are pending
                        // together. The two separators after the small rectangle close them in
                        // reverse.
                        NotationBuilder.writePair(0.75d, 0.0d);
                        LineNode lineNode8 = new LineNode();
                        lineNode8.primaryOffset = -1.0d;
                        lineNode8.secondaryOffset = -1.0d;
                        lineNode8.rangeStart = 0.0d;
                        lineNode8.rangeEnd = 2.0d;
                        LineNode lineNodeChainI14 = ConstraintUtil.chainLineNode(lineNode8);
                        lineNodeChainI14.primaryOffset = -1.0d;
                        lineNodeChainI14.secondaryOffset = -1.0d;
                        lineNodeChainI14.rangeStart = 2.0d;
                        lineNodeChainI14.rangeEnd = 1.0d;
                        NotationNode nodeChainI7 = ConstraintUtil.chainLineNode(lineNodeChainI14);
                        nodeChainI7.primaryOffset = -1.0d;
                        nodeChainI7.secondaryOffset = 1.0d;
                        nodeChainI7.rangeStart = 2.0d;
                        nodeChainI7.rangeEnd = -1.0d;
                        nodeChainI7.emitBar();
                        // Unlike the key boxes, this rectangle sets offsets and leaves marked and
                        // closed at their defaults.
                        RectNode rectNodeNewRectNode23 = NotationBuilder.newRectNode();
                        rectNodeNewRectNode23.uppercase = 1;
                        rectNodeNewRectNode23.primaryOffset = -2.0d;
                        rectNodeNewRectNode23.secondaryOffset = -1.0d;
                        rectNodeNewRectNode23.rangeStart = 1.0d;
                        rectNodeNewRectNode23.rangeEnd = 2.0d;
                        rectNodeNewRectNode23.emitBar();
                        NotationBuilder.beginSeparator();
                        NotationBuilder.beginSeparator();
                        // Key 'c' is written after the icon group closes, so its box opens its own
                        // (25, 0) pair rather than nesting under (0.75, 0).
                        drawKeyLabel(25.0d, 'c', null);
                        NotationBuilder.writeIntPair(34, 0);
                        NotationNode node29 = new CurveNode();
                        node29.scale = 2.8;
                        node29.emitBar();
                        // A single-character caption with exponent 2, written between the circle
                        // and the mark for 'f'.
                        NotationNode nodeNewTextNode11 = NotationBuilder.newTextNode();
                        nodeNewTextNode11.degree = 1;
                        nodeNewTextNode11.label = "i";
                        nodeNewTextNode11.exponent = 2;
                        nodeNewTextNode11.emitBar();
                        MarkNode markNodeNewMarkNode21 = NotationBuilder.newMarkNode();
                        markNodeNewMarkNode21.setText('f');
                        markNodeNewMarkNode21.expanded = true;
                        markNodeNewMarkNode21.rangeStart = 5.0d;
                        markNodeNewMarkNode21.rangeEnd = 5.0d;
                        markNodeNewMarkNode21.emitBar();
                        ExNode exNodeNewExNode21 = NotationBuilder.newExNode();
                        exNodeNewExNode21.key = 'f';
                        NotationNode node30 = new CurveNode();
                        node30.uppercase = 1;
                        node30.scale = 2.5;
                        node30.index = 8;
                        exNodeNewExNode21.child = node30;
                        exNodeNewExNode21.emitBar();
                        NotationBuilder.beginSeparator();
                        // drawKeyLabel closes its own pair, so the (43, 0) after it starts a
                        // second group at the same point, written after the key.
                        drawKeyLabel(43.0d, 'E', "<b>Fav");
                        // Two index-0 outlines. The second is 1.3 larger in both ranges (6.0 →
                        // 7.3, 5.0 → 6.3), and neither is tied to a mark or ExNode.
                        NotationBuilder.writeIntPair(43, 0);
                        RectNode rectNodeNewRectNode24 = NotationBuilder.newRectNode();
                        rectNodeNewRectNode24.marked = 1;
                        rectNodeNewRectNode24.closed = true;
                        rectNodeNewRectNode24.rangeStart = 6.0d;
                        rectNodeNewRectNode24.rangeEnd = 5.0d;
                        rectNodeNewRectNode24.index = 0;
                        rectNodeNewRectNode24.emitBar();
                        RectNode rectNodeNewRectNode25 = NotationBuilder.newRectNode();
                        rectNodeNewRectNode25.marked = 1;
                        rectNodeNewRectNode25.closed = true;
                        rectNodeNewRectNode25.rangeStart = 7.3d;
                        rectNodeNewRectNode25.rangeEnd = 6.3d;
                        rectNodeNewRectNode25.index = 0;
                        rectNodeNewRectNode25.emitBar();
                        NotationBuilder.beginSeparator();
                        NotationBuilder.beginSeparator();
                        NotationBuilder.endBlock();
                    } else if (part == 2) {
                        drawDigitsOneToFive();
                    } else if (part == 3) {
                        drawDigitsSixToZero();
                    } else if (part == 4) {
                        drawFourChannelMenu();
                    } else if (part == 5) {
                        drawLiveTvMenu();
                    } else if (part == 6) {
                        drawSetupMenu();
                    } else {
                        NotationBuilder.appendString("{}");
                    }
                } else {
                    notationBuilder.getClass();
                    NotationBuilder.writeOpenBlock(false);
                    NotationBuilder.endBlock();
                }
            } else {
                // host.getClass() gives the same NullPointerException on a null touchInput that
                // isDrawn and invalidate would give in the other branches. After it, the reply is
                // "{}".
                host.getClass();
                NotationBuilder.appendString("{}");
            }
        }
        // Wraps what the shared builder holds at this point, which is this call's reply because of
        // the reset at the top.
        return new ViewStateAdapter(NotationBuilder.getOutput());
    }

    // Key button at (x, 0) with an optional caption, its highlight mark and its pressed state.
    public final void drawKeyLabel(double x, char key, String label) {
        // The helper opens one pair and its trailing separator closes it. It can therefore sit
        // between other groups without changing their separator counts. The key box, mark and
        // pressed copy always use the 6.0 and 5.0 ranges, so a key of another size is built inline
        // instead.
        this.painter.getClass();
        NotationBuilder.writePair(x, 0.0d);
        // null skips only the caption. When a caption is given it is written before the box, so it
        // comes first in the key's output.
        if (label != null) {
            NotationNode nodeNewTextNode = NotationBuilder.newTextNode();
            nodeNewTextNode.label = label;
            nodeNewTextNode.emitBar();
        }
        // Visible box with index 8; the mark and pressed copy below repeat its 6.0 and 5.0 ranges
        // so all three match.
        RectNode rectNodeNewRectNode = NotationBuilder.newRectNode();
        rectNodeNewRectNode.marked = 1;
        rectNodeNewRectNode.closed = true;
        rectNodeNewRectNode.rangeStart = 6.0d;
        rectNodeNewRectNode.rangeEnd = 5.0d;
        rectNodeNewRectNode.index = 8;
        rectNodeNewRectNode.emitBar();
        // The same key character goes to both setText here and ExNode.key below.
        MarkNode markNodeNewMarkNode = NotationBuilder.newMarkNode();
        markNodeNewMarkNode.setText(key);
        markNodeNewMarkNode.expanded = true;
        markNodeNewMarkNode.rangeStart = 6.0d;
        markNodeNewMarkNode.rangeEnd = 5.0d;
        markNodeNewMarkNode.emitBar();
        ExNode exNodeNewExNode = NotationBuilder.newExNode();
        exNodeNewExNode.key = key;
        // Pressed copy with uppercase = 1. It has no emitBar of its own and is only stored as the
        // ExNode's child.
        RectNode rectNodeNewRectNode2 = NotationBuilder.newRectNode();
        rectNodeNewRectNode2.uppercase = 1;
        rectNodeNewRectNode2.marked = 1;
        rectNodeNewRectNode2.closed = true;
        rectNodeNewRectNode2.rangeStart = 6.0d;
        rectNodeNewRectNode2.rangeEnd = 5.0d;
        rectNodeNewRectNode2.index = 8;
        exNodeNewExNode.child = rectNodeNewRectNode2;
        exNodeNewExNode.emitBar();
        // Closes the (x, 0) pair. Callers such as drawDigitsOneToFive therefore add just one
        // separator of their own, for the row.
        NotationBuilder.beginSeparator();
    }

    // Triangle pointing down, centred at (x, y).
    public final void drawDownArrow(double x, double y) {
        // Like the other arrow helpers, this opens one pair and closes it at the end, so callers
        // can follow it directly with a pair at the same point.
        this.painter.getClass();
        NotationBuilder.writePair(x, y);
        // Read as a start (primaryOffset, secondaryOffset) plus a step (rangeStart, rangeEnd), the
        // three segments run (−1, −1)→(1, −1), (−1, −1)→(0, 1) and (1, −1)→(0, 1). That gives a
        // base at second value −1 and a tip at +1.
        LineNode lineNode = new LineNode();
        lineNode.primaryOffset = -1.0d;
        lineNode.secondaryOffset = -1.0d;
        lineNode.rangeStart = 2.0d;
        lineNode.rangeEnd = 0.0d;
        LineNode lineNodeChainI = ConstraintUtil.chainLineNode(lineNode);
        lineNodeChainI.primaryOffset = -1.0d;
        lineNodeChainI.secondaryOffset = -1.0d;
        lineNodeChainI.rangeStart = 1.0d;
        lineNodeChainI.rangeEnd = 2.0d;
        NotationNode nodeChainI = ConstraintUtil.chainLineNode(lineNodeChainI);
        nodeChainI.primaryOffset = 1.0d;
        nodeChainI.secondaryOffset = -1.0d;
        nodeChainI.rangeStart = -1.0d;
        nodeChainI.rangeEnd = 2.0d;
        nodeChainI.emitBar();
        NotationBuilder.beginSeparator();
    }

    // Triangle pointing left, centred at (x, y).
    public final void drawLeftArrow(double x, double y) {
        // Same shape of code as drawDownArrow: one pair, a three-segment chain where only the last
        // node gets emitBar, and one closing separator.
        this.painter.getClass();
        NotationBuilder.writePair(x, y);
        // Under the same reading the segments run (1, −1)→(1, 1), (1, −1)→(−1, 0) and (1, 1)→(−1,
        // 0). That gives a base at first value 1 and a tip at −1.
        LineNode lineNode = new LineNode();
        lineNode.primaryOffset = 1.0d;
        lineNode.secondaryOffset = -1.0d;
        lineNode.rangeStart = 0.0d;
        lineNode.rangeEnd = 2.0d;
        LineNode lineNodeChainI = ConstraintUtil.chainLineNode(lineNode);
        lineNodeChainI.primaryOffset = 1.0d;
        lineNodeChainI.secondaryOffset = -1.0d;
        lineNodeChainI.rangeStart = -2.0d;
        lineNodeChainI.rangeEnd = 1.0d;
        NotationNode nodeChainI = ConstraintUtil.chainLineNode(lineNodeChainI);
        nodeChainI.primaryOffset = 1.0d;
        nodeChainI.secondaryOffset = 1.0d;
        nodeChainI.rangeStart = -2.0d;
        nodeChainI.rangeEnd = -1.0d;
        nodeChainI.emitBar();
        NotationBuilder.beginSeparator();
    }

    /**
     * Draws an icon at a fixed point rather than at a parameter. writeTriple(40, 0, 0.8) opens one
     * pair level and writeIntPair(-3, -1) a second, and the two separators inside close them in
     * reverse. The caller's count is left unchanged, which is why both callers can follow it with
     * their own (40, 0).
     */
    public final void drawCornerIcon() {
        this.painter.getClass();
        // Both callers place their next box at x 40 too, so this 40 and theirs have to match.
        NotationBuilder.writeTriple(40.0d, 0.0d, 0.8d);
        NotationBuilder.writeIntPair(-3, -1);
        NotationNode nodeNewRectNode = NotationBuilder.newRectNode();
        nodeNewRectNode.rangeStart = 1.0d;
        nodeNewRectNode.rangeEnd = 2.0d;
        nodeNewRectNode.emitBar();
        // Read as start plus step, the segments run (1, 0)→(3, −1.5) and (1, 2)→(3, 3.5). The
        // third runs from (3, −1.5) to (3, 3.5), joining the ends of the first two.
        LineNode lineNode = new LineNode();
        lineNode.primaryOffset = 1.0d;
        lineNode.secondaryOffset = 0.0d;
        lineNode.rangeStart = 2.0d;
        lineNode.rangeEnd = -1.5d;
        LineNode lineNodeChainI = ConstraintUtil.chainLineNode(lineNode);
        lineNodeChainI.primaryOffset = 1.0d;
        lineNodeChainI.secondaryOffset = 2.0d;
        lineNodeChainI.rangeStart = 2.0d;
        lineNodeChainI.rangeEnd = 1.5d;
        NotationNode nodeChainI = ConstraintUtil.chainLineNode(lineNodeChainI);
        nodeChainI.primaryOffset = 3.0d;
        nodeChainI.secondaryOffset = -1.5d;
        nodeChainI.rangeStart = 0.0d;
        nodeChainI.rangeEnd = 5.0d;
        nodeChainI.emitBar();
        // Closes (-3, -1) only; the second chain below is written with just the writeTriple level
        // still open.
        NotationBuilder.beginSeparator();
        // Two segments, (−2, −2.5)→(2, 2.5) and (−2, 2.5)→(2, −2.5), which cross at (0, 0).
        LineNode lineNode2 = new LineNode();
        lineNode2.primaryOffset = -2.0d;
        lineNode2.secondaryOffset = -2.5d;
        lineNode2.rangeStart = 4.0d;
        lineNode2.rangeEnd = 5.0d;
        NotationNode nodeChainI2 = ConstraintUtil.chainLineNode(lineNode2);
        nodeChainI2.primaryOffset = -2.0d;
        nodeChainI2.secondaryOffset = 2.5d;
        nodeChainI2.rangeStart = 4.0d;
        nodeChainI2.rangeEnd = -5.0d;
        nodeChainI2.emitBar();
        NotationBuilder.beginSeparator();
    }

    // Triangle pointing right, centred at (x, y).
    public final void drawRightArrow(double x, double y) {
        // The part-2 icon of the 'a' layout and the 25 column of the 'b' layout's part 1 carry
        // these same three segments inline instead of calling this method.
        this.painter.getClass();
        NotationBuilder.writePair(x, y);
        // The segments run (−1, −1)→(−1, 1), (−1, −1)→(1, 0) and (−1, 1)→(1, 0). These are
        // drawLeftArrow's values with primaryOffset and rangeStart negated.
        LineNode lineNode = new LineNode();
        lineNode.primaryOffset = -1.0d;
        lineNode.secondaryOffset = -1.0d;
        lineNode.rangeStart = 0.0d;
        lineNode.rangeEnd = 2.0d;
        LineNode lineNodeChainI = ConstraintUtil.chainLineNode(lineNode);
        lineNodeChainI.primaryOffset = -1.0d;
        lineNodeChainI.secondaryOffset = -1.0d;
        lineNodeChainI.rangeStart = 2.0d;
        lineNodeChainI.rangeEnd = 1.0d;
        NotationNode nodeChainI = ConstraintUtil.chainLineNode(lineNodeChainI);
        nodeChainI.primaryOffset = -1.0d;
        nodeChainI.secondaryOffset = 1.0d;
        nodeChainI.rangeStart = 2.0d;
        nodeChainI.rangeEnd = -1.0d;
        nodeChainI.emitBar();
        NotationBuilder.beginSeparator();
    }

    // Triangle pointing up, centred at (x, y).
    public final void drawUpArrow(double x, double y) {
        // Opens and closes its own pair like the other arrow helpers, so the key box written after
        // it at the same point is not nested inside it.
        this.painter.getClass();
        NotationBuilder.writePair(x, y);
        // The segments run (−1, 1)→(1, 1), (−1, 1)→(0, −1) and (1, 1)→(0, −1). These are
        // drawDownArrow's values with secondaryOffset and rangeEnd negated.
        LineNode lineNode = new LineNode();
        lineNode.primaryOffset = -1.0d;
        lineNode.secondaryOffset = 1.0d;
        lineNode.rangeStart = 2.0d;
        lineNode.rangeEnd = 0.0d;
        LineNode lineNodeChainI = ConstraintUtil.chainLineNode(lineNode);
        lineNodeChainI.primaryOffset = -1.0d;
        lineNodeChainI.secondaryOffset = 1.0d;
        lineNodeChainI.rangeStart = 1.0d;
        lineNodeChainI.rangeEnd = -2.0d;
        NotationNode nodeChainI = ConstraintUtil.chainLineNode(lineNodeChainI);
        nodeChainI.primaryOffset = 1.0d;
        nodeChainI.secondaryOffset = 1.0d;
        nodeChainI.rangeStart = -1.0d;
        nodeChainI.rangeEnd = -2.0d;
        nodeChainI.emitBar();
        NotationBuilder.beginSeparator();
    }

    /**
     * Part 2 of the 'b' layout: keys h to l with captions 1 to 5, at x 7 to 43 in steps of 9. Each
     * drawKeyLabel is self-closing, so the single separator before endBlock closes only the row's
     * pair.
     */
    public final void drawDigitsOneToFive() {
        this.painter.getClass();
        NotationBuilder.writeOpenBlock(true);
        // Row (0, 20), eight past the previous 'b' row at 12 and eight before the next at 28.
        NotationBuilder.writeIntPair(0, 20);
        drawKeyLabel(7.0d, 'h', "1");
        drawKeyLabel(16.0d, 'i', "2");
        drawKeyLabel(25.0d, 'j', "3");
        drawKeyLabel(34.0d, 'k', "4");
        drawKeyLabel(43.0d, 'l', "5");
        // Closes (0, 20); leaving it out would leave the row pair open when endBlock runs.
        NotationBuilder.beginSeparator();
        NotationBuilder.endBlock();
    }

    /**
     * Part 3 of the 'b' layout: keys m to q with captions 6 to 0, on row (0, 28), built exactly
     * like drawDigitsOneToFive.
     */
    public final void drawDigitsSixToZero() {
        this.painter.getClass();
        NotationBuilder.writeOpenBlock(true);
        NotationBuilder.writeIntPair(0, 28);
        drawKeyLabel(7.0d, 'm', "6");
        drawKeyLabel(16.0d, 'n', "7");
        drawKeyLabel(25.0d, 'o', "8");
        drawKeyLabel(34.0d, 'p', "9");
        // The 0 caption comes last, after 9, so the two digit rows read 1 to 5 and 6 to 0 from
        // left to right.
        drawKeyLabel(43.0d, 'q', "0");
        NotationBuilder.beginSeparator();
        NotationBuilder.endBlock();
    }

    /**
     * Part 4 of the 'b' layout: four arrow keys r, s, t and u at 7, 16, 25 and 34, and an OK
     * circle keyed 'w' at 43. For each arrow key, drawKeyLabel already writes a mark and pressed
     * copy for the letter. The group after it reopens the same point and writes a second mark and
     * ExNode for the same letter, and only that second mark carries suffixCount.
     */
    public final void drawFourChannelMenu() {
        this.painter.getClass();
        NotationBuilder.writeOpenBlock(true);
        NotationBuilder.writeIntPair(0, 36);
        drawLeftArrow(7.0d, 0.0d);
        drawKeyLabel(7.0d, 'r', null);
        // Reopens (7, 0) after drawKeyLabel closed its own pair. This second mark for 'r' repeats
        // the key box's 6.0 and 5.0 ranges.
        NotationBuilder.writeIntPair(7, 0);
        MarkNode markNodeNewMarkNode = NotationBuilder.newMarkNode();
        markNodeNewMarkNode.setText('r');
        int rowOffset = this.rowOffset;
        markNodeNewMarkNode.suffixCount = rowOffset;
        markNodeNewMarkNode.expanded = true;
        markNodeNewMarkNode.rangeStart = 6.0d;
        markNodeNewMarkNode.rangeEnd = 5.0d;
        markNodeNewMarkNode.emitBar();
        ExNode exNodeNewExNode = NotationBuilder.newExNode();
        exNodeNewExNode.key = 'r';
        RectNode rectNodeNewRectNode = NotationBuilder.newRectNode();
        rectNodeNewRectNode.closed = true;
        rectNodeNewRectNode.marked = 1;
        rectNodeNewRectNode.uppercase = 1;
        rectNodeNewRectNode.index = 8;
        rectNodeNewRectNode.rangeStart = 6.0d;
        rectNodeNewRectNode.rangeEnd = 5.0d;
        exNodeNewExNode.child = rectNodeNewRectNode;
        exNodeNewExNode.emitBar();
        NotationBuilder.beginSeparator();
        drawRightArrow(16.0d, 0.0d);
        drawKeyLabel(16.0d, 's', null);
        NotationBuilder.writeIntPair(16, 0);
        MarkNode markNodeNewMarkNode2 = NotationBuilder.newMarkNode();
        markNodeNewMarkNode2.setText('s');
        markNodeNewMarkNode2.suffixCount = rowOffset;
        markNodeNewMarkNode2.expanded = true;
        markNodeNewMarkNode2.rangeStart = 6.0d;
        markNodeNewMarkNode2.rangeEnd = 5.0d;
        markNodeNewMarkNode2.emitBar();
        ExNode exNodeNewExNode2 = NotationBuilder.newExNode();
        exNodeNewExNode2.key = 's';
        RectNode rectNodeNewRectNode2 = NotationBuilder.newRectNode();
        rectNodeNewRectNode2.closed = true;
        rectNodeNewRectNode2.marked = 1;
        rectNodeNewRectNode2.uppercase = 1;
        rectNodeNewRectNode2.index = 8;
        rectNodeNewRectNode2.rangeStart = 6.0d;
        rectNodeNewRectNode2.rangeEnd = 5.0d;
        exNodeNewExNode2.child = rectNodeNewRectNode2;
        exNodeNewExNode2.emitBar();
        NotationBuilder.beginSeparator();
        drawUpArrow(25.0d, 0.0d);
        drawKeyLabel(25.0d, 't', null);
        NotationBuilder.writeIntPair(25, 0);
        MarkNode markNodeNewMarkNode3 = NotationBuilder.newMarkNode();
        markNodeNewMarkNode3.setText('t');
        markNodeNewMarkNode3.suffixCount = rowOffset;
        markNodeNewMarkNode3.expanded = true;
        markNodeNewMarkNode3.rangeStart = 6.0d;
        markNodeNewMarkNode3.rangeEnd = 5.0d;
        markNodeNewMarkNode3.emitBar();
        ExNode exNodeNewExNode3 = NotationBuilder.newExNode();
        exNodeNewExNode3.key = 't';
        RectNode rectNodeNewRectNode3 = NotationBuilder.newRectNode();
        rectNodeNewRectNode3.closed = true;
        rectNodeNewRectNode3.marked = 1;
        rectNodeNewRectNode3.uppercase = 1;
        rectNodeNewRectNode3.index = 8;
        rectNodeNewRectNode3.rangeStart = 6.0d;
        rectNodeNewRectNode3.rangeEnd = 5.0d;
        exNodeNewExNode3.child = rectNodeNewRectNode3;
        exNodeNewExNode3.emitBar();
        NotationBuilder.beginSeparator();
        drawDownArrow(34.0d, 0.0d);
        drawKeyLabel(34.0d, 'u', null);
        NotationBuilder.writeIntPair(34, 0);
        MarkNode markNodeNewMarkNode4 = NotationBuilder.newMarkNode();
        markNodeNewMarkNode4.setText('u');
        markNodeNewMarkNode4.suffixCount = rowOffset;
        markNodeNewMarkNode4.expanded = true;
        markNodeNewMarkNode4.rangeStart = 6.0d;
        markNodeNewMarkNode4.rangeEnd = 5.0d;
        markNodeNewMarkNode4.emitBar();
        ExNode exNodeNewExNode4 = NotationBuilder.newExNode();
        exNodeNewExNode4.key = 'u';
        RectNode rectNodeNewRectNode4 = NotationBuilder.newRectNode();
        rectNodeNewRectNode4.closed = true;
        rectNodeNewRectNode4.marked = 1;
        rectNodeNewRectNode4.uppercase = 1;
        rectNodeNewRectNode4.index = 8;
        rectNodeNewRectNode4.rangeStart = 6.0d;
        rectNodeNewRectNode4.rangeEnd = 5.0d;
        exNodeNewExNode4.child = rectNodeNewRectNode4;
        exNodeNewExNode4.emitBar();
        NotationBuilder.beginSeparator();
        // OK circle keyed 'w' with the 3.5 scale and 7.0 mark of the 'a' layout's centre key,
        // closed by the first of the two final separators.
        NotationBuilder.writeIntPair(43, 0);
        NotationNode node = new CurveNode();
        node.scale = 3.5;
        node.emitBar();
        NotationNode nodeNewTextNode = NotationBuilder.newTextNode();
        nodeNewTextNode.label = "OK";
        nodeNewTextNode.degree = 1;
        nodeNewTextNode.emitBar();
        MarkNode markNodeNewMarkNode5 = NotationBuilder.newMarkNode();
        markNodeNewMarkNode5.setText('w');
        markNodeNewMarkNode5.expanded = true;
        markNodeNewMarkNode5.rangeStart = 7.0d;
        markNodeNewMarkNode5.rangeEnd = 7.0d;
        markNodeNewMarkNode5.emitBar();
        ExNode exNodeNewExNode5 = NotationBuilder.newExNode();
        exNodeNewExNode5.key = 'w';
        NotationNode node2 = new CurveNode();
        node2.uppercase = 1;
        node2.scale = 3.5;
        node2.index = 8;
        exNodeNewExNode5.child = node2;
        exNodeNewExNode5.emitBar();
        NotationBuilder.beginSeparator();
        NotationBuilder.beginSeparator();
        NotationBuilder.endBlock();
    }

    /**
     * Part 5 of the 'b' layout, on row (0, 44). It has a round key 'x' built from the same four
     * shapes as the 'a' layout's part-1 icon, and captioned keys 'y' and 'B' at 14 and 21. A Guide
     * box 'G' sits at 30 and an Exit box 'A' at 42.
     */
    public final void drawLiveTvMenu() {
        this.painter.getClass();
        NotationBuilder.writeOpenBlock(true);
        NotationBuilder.writeIntPair(0, 44);
        NotationBuilder.writeIntPair(7, 0);
        NotationNode node = new CurveNode();
        node.scale = 2.8;
        node.emitBar();
        NotationNode node2 = new CurveNode();
        node2.index = 9;
        node2.uppercase = 1;
        node2.scale = 2.5;
        node2.emitBar();
        NotationNode node3 = new CurveNode();
        node3.index = 15;
        node3.scale = 1.5;
        node3.emitBar();
        LineNode lineNode = new LineNode();
        lineNode.index = 15;
        lineNode.primaryOffset = 0.0d;
        lineNode.secondaryOffset = -2.0d;
        lineNode.rangeStart = 0.0d;
        lineNode.rangeEnd = 2.3d;
        lineNode.emitBar();
        MarkNode markNodeNewMarkNode = NotationBuilder.newMarkNode();
        markNodeNewMarkNode.setText('x');
        markNodeNewMarkNode.expanded = true;
        markNodeNewMarkNode.rangeStart = 5.0d;
        markNodeNewMarkNode.rangeEnd = 5.0d;
        markNodeNewMarkNode.emitBar();
        ExNode exNodeNewExNode = NotationBuilder.newExNode();
        exNodeNewExNode.key = 'x';
        NotationNode node4 = new CurveNode();
        node4.uppercase = 1;
        node4.scale = 2.5;
        node4.index = 8;
        exNodeNewExNode.child = node4;
        exNodeNewExNode.emitBar();
        NotationBuilder.beginSeparator();
        // These two keys are seven apart, 14 and 21, closer than the nine-unit spacing used in the
        // digit rows.
        drawKeyLabel(14.0d, 'y', "<-4><b>TV\nOUT");
        drawKeyLabel(21.0d, 'B', "<-4><b>LIVE");
        NotationBuilder.writeIntPair(30, 0);
        NotationNode nodeNewTextNode = NotationBuilder.newTextNode();
        nodeNewTextNode.label = "Guide";
        nodeNewTextNode.degree = 1;
        nodeNewTextNode.exponent = -1;
        nodeNewTextNode.emitBar();
        RectNode rectNodeNewRectNode = NotationBuilder.newRectNode();
        rectNodeNewRectNode.marked = 1;
        rectNodeNewRectNode.closed = true;
        rectNodeNewRectNode.rangeStart = 8.0d;
        rectNodeNewRectNode.rangeEnd = 5.0d;
        rectNodeNewRectNode.index = 8;
        rectNodeNewRectNode.emitBar();
        MarkNode markNodeNewMarkNode2 = NotationBuilder.newMarkNode();
        markNodeNewMarkNode2.setText('G');
        markNodeNewMarkNode2.expanded = true;
        markNodeNewMarkNode2.rangeStart = 8.0d;
        markNodeNewMarkNode2.rangeEnd = 5.0d;
        markNodeNewMarkNode2.emitBar();
        ExNode exNodeNewExNode2 = NotationBuilder.newExNode();
        exNodeNewExNode2.key = 'G';
        RectNode rectNodeNewRectNode2 = NotationBuilder.newRectNode();
        rectNodeNewRectNode2.uppercase = 1;
        rectNodeNewRectNode2.marked = 1;
        rectNodeNewRectNode2.closed = true;
        rectNodeNewRectNode2.rangeStart = 8.0d;
        rectNodeNewRectNode2.rangeEnd = 5.0d;
        rectNodeNewRectNode2.index = 8;
        exNodeNewExNode2.child = rectNodeNewRectNode2;
        exNodeNewExNode2.emitBar();
        NotationBuilder.beginSeparator();
        // Exit column built like the one in the 'a' layout's part 1: two outlines 11.3/4.3 and
        // 12.3/5.3 with no index, then a 12.0/5.0 mark and pressed copy, here keyed 'A'.
        NotationBuilder.writeIntPair(42, 0);
        RectNode rectNodeNewRectNode3 = NotationBuilder.newRectNode();
        rectNodeNewRectNode3.marked = 1;
        rectNodeNewRectNode3.closed = true;
        rectNodeNewRectNode3.rangeStart = 11.3d;
        rectNodeNewRectNode3.rangeEnd = 4.3d;
        rectNodeNewRectNode3.emitBar();
        RectNode rectNodeNewRectNode4 = NotationBuilder.newRectNode();
        rectNodeNewRectNode4.marked = 1;
        rectNodeNewRectNode4.closed = true;
        rectNodeNewRectNode4.rangeStart = 12.3d;
        rectNodeNewRectNode4.rangeEnd = 5.3d;
        rectNodeNewRectNode4.emitBar();
        NotationNode nodeNewTextNode2 = NotationBuilder.newTextNode();
        nodeNewTextNode2.label = "Exit";
        nodeNewTextNode2.degree = 1;
        nodeNewTextNode2.emitBar();
        MarkNode markNodeNewMarkNode3 = NotationBuilder.newMarkNode();
        markNodeNewMarkNode3.setText('A');
        markNodeNewMarkNode3.expanded = true;
        markNodeNewMarkNode3.rangeStart = 12.0d;
        markNodeNewMarkNode3.rangeEnd = 5.0d;
        markNodeNewMarkNode3.emitBar();
        ExNode exNodeNewExNode3 = NotationBuilder.newExNode();
        exNodeNewExNode3.key = 'A';
        RectNode rectNodeNewRectNode5 = NotationBuilder.newRectNode();
        rectNodeNewRectNode5.uppercase = 1;
        rectNodeNewRectNode5.marked = 1;
        rectNodeNewRectNode5.closed = true;
        rectNodeNewRectNode5.rangeStart = 12.0d;
        rectNodeNewRectNode5.rangeEnd = 5.0d;
        rectNodeNewRectNode5.index = 8;
        exNodeNewExNode3.child = rectNodeNewRectNode5;
        exNodeNewExNode3.emitBar();
        NotationBuilder.beginSeparator();
        NotationBuilder.beginSeparator();
        NotationBuilder.endBlock();
    }

    /**
     * Part 6 of the 'b' layout, on row (0, 52). An up arrow with box 'C' sits at 7 and a "CH"
     * caption at 14. A down arrow with box 'D' sits at 21, a Zoom box 'F' at 30 and a SETUP box
     * 'z' at 42. The caption at 14 lies midway between the arrow keys: (7 + 21) / 2 = 14.
     */
    public final void drawSetupMenu() {
        this.painter.getClass();
        NotationBuilder.writeOpenBlock(true);
        NotationBuilder.writeIntPair(0, 52);
        drawUpArrow(7.0d, 0.0d);
        NotationBuilder.writeIntPair(7, 0);
        RectNode rectNodeNewRectNode = NotationBuilder.newRectNode();
        rectNodeNewRectNode.marked = 1;
        rectNodeNewRectNode.closed = true;
        rectNodeNewRectNode.rangeStart = 6.0d;
        rectNodeNewRectNode.rangeEnd = 5.0d;
        rectNodeNewRectNode.index = 8;
        rectNodeNewRectNode.emitBar();
        MarkNode markNodeNewMarkNode = NotationBuilder.newMarkNode();
        markNodeNewMarkNode.setText('C');
        int rowOffset = this.rowOffset;
        markNodeNewMarkNode.suffixCount = rowOffset;
        markNodeNewMarkNode.expanded = true;
        markNodeNewMarkNode.rangeStart = 6.0d;
        markNodeNewMarkNode.rangeEnd = 5.0d;
        markNodeNewMarkNode.emitBar();
        ExNode exNodeNewExNode = NotationBuilder.newExNode();
        exNodeNewExNode.key = 'C';
        RectNode rectNodeNewRectNode2 = NotationBuilder.newRectNode();
        rectNodeNewRectNode2.uppercase = 1;
        rectNodeNewRectNode2.marked = 1;
        rectNodeNewRectNode2.closed = true;
        rectNodeNewRectNode2.rangeStart = 6.0d;
        rectNodeNewRectNode2.rangeEnd = 5.0d;
        rectNodeNewRectNode2.index = 8;
        exNodeNewExNode.child = rectNodeNewRectNode2;
        exNodeNewExNode.emitBar();
        NotationBuilder.beginSeparator();
        // Caption-only column, with no mark or ExNode, closed by the next separator before the
        // down arrow starts.
        NotationBuilder.writeIntPair(14, 0);
        NotationNode nodeNewTextNode = NotationBuilder.newTextNode();
        nodeNewTextNode.label = "CH";
        nodeNewTextNode.exponent = 1;
        nodeNewTextNode.degree = 1;
        nodeNewTextNode.emitBar();
        NotationBuilder.beginSeparator();
        drawDownArrow(21.0d, 0.0d);
        NotationBuilder.writeIntPair(21, 0);
        RectNode rectNodeNewRectNode3 = NotationBuilder.newRectNode();
        rectNodeNewRectNode3.marked = 1;
        rectNodeNewRectNode3.closed = true;
        rectNodeNewRectNode3.rangeStart = 6.0d;
        rectNodeNewRectNode3.rangeEnd = 5.0d;
        rectNodeNewRectNode3.index = 8;
        rectNodeNewRectNode3.emitBar();
        MarkNode markNodeNewMarkNode2 = NotationBuilder.newMarkNode();
        markNodeNewMarkNode2.setText('D');
        markNodeNewMarkNode2.suffixCount = rowOffset;
        markNodeNewMarkNode2.expanded = true;
        markNodeNewMarkNode2.rangeStart = 6.0d;
        markNodeNewMarkNode2.rangeEnd = 5.0d;
        markNodeNewMarkNode2.emitBar();
        ExNode exNodeNewExNode2 = NotationBuilder.newExNode();
        exNodeNewExNode2.key = 'D';
        RectNode rectNodeNewRectNode4 = NotationBuilder.newRectNode();
        rectNodeNewRectNode4.uppercase = 1;
        rectNodeNewRectNode4.marked = 1;
        rectNodeNewRectNode4.closed = true;
        rectNodeNewRectNode4.rangeStart = 6.0d;
        rectNodeNewRectNode4.rangeEnd = 5.0d;
        rectNodeNewRectNode4.index = 8;
        exNodeNewExNode2.child = rectNodeNewRectNode4;
        exNodeNewExNode2.emitBar();
        NotationBuilder.beginSeparator();
        // The Zoom text sets exponent −1 but no degree, and is written before its 8.0 by 5.0 box.
        NotationBuilder.writeIntPair(30, 0);
        NotationNode nodeNewTextNode2 = NotationBuilder.newTextNode();
        nodeNewTextNode2.label = "Zoom";
        nodeNewTextNode2.exponent = -1;
        nodeNewTextNode2.emitBar();
        RectNode rectNodeNewRectNode5 = NotationBuilder.newRectNode();
        rectNodeNewRectNode5.marked = 1;
        rectNodeNewRectNode5.closed = true;
        rectNodeNewRectNode5.rangeStart = 8.0d;
        rectNodeNewRectNode5.rangeEnd = 5.0d;
        rectNodeNewRectNode5.index = 8;
        rectNodeNewRectNode5.emitBar();
        MarkNode markNodeNewMarkNode3 = NotationBuilder.newMarkNode();
        markNodeNewMarkNode3.setText('F');
        markNodeNewMarkNode3.expanded = true;
        markNodeNewMarkNode3.rangeStart = 8.0d;
        markNodeNewMarkNode3.rangeEnd = 5.0d;
        markNodeNewMarkNode3.emitBar();
        ExNode exNodeNewExNode3 = NotationBuilder.newExNode();
        exNodeNewExNode3.key = 'F';
        RectNode rectNodeNewRectNode6 = NotationBuilder.newRectNode();
        rectNodeNewRectNode6.uppercase = 1;
        rectNodeNewRectNode6.marked = 1;
        rectNodeNewRectNode6.closed = true;
        rectNodeNewRectNode6.rangeStart = 8.0d;
        rectNodeNewRectNode6.rangeEnd = 5.0d;
        rectNodeNewRectNode6.index = 8;
        exNodeNewExNode3.child = rectNodeNewRectNode6;
        exNodeNewExNode3.emitBar();
        NotationBuilder.beginSeparator();
        NotationBuilder.writeIntPair(42, 0);
        NotationNode nodeNewTextNode3 = NotationBuilder.newTextNode();
        nodeNewTextNode3.label = "SETUP";
        nodeNewTextNode3.exponent = -2;
        nodeNewTextNode3.degree = 1;
        nodeNewTextNode3.emitBar();
        RectNode rectNodeNewRectNode7 = NotationBuilder.newRectNode();
        rectNodeNewRectNode7.marked = 1;
        rectNodeNewRectNode7.closed = true;
        rectNodeNewRectNode7.rangeStart = 12.0d;
        rectNodeNewRectNode7.rangeEnd = 5.0d;
        rectNodeNewRectNode7.index = 8;
        rectNodeNewRectNode7.emitBar();
        MarkNode markNodeNewMarkNode4 = NotationBuilder.newMarkNode();
        markNodeNewMarkNode4.setText('z');
        markNodeNewMarkNode4.expanded = true;
        markNodeNewMarkNode4.rangeStart = 12.0d;
        markNodeNewMarkNode4.rangeEnd = 5.0d;
        markNodeNewMarkNode4.emitBar();
        ExNode exNodeNewExNode4 = NotationBuilder.newExNode();
        exNodeNewExNode4.key = 'z';
        RectNode rectNodeNewRectNode8 = NotationBuilder.newRectNode();
        rectNodeNewRectNode8.uppercase = 1;
        rectNodeNewRectNode8.marked = 1;
        rectNodeNewRectNode8.closed = true;
        rectNodeNewRectNode8.rangeStart = 12.0d;
        rectNodeNewRectNode8.rangeEnd = 5.0d;
        rectNodeNewRectNode8.index = 8;
        exNodeNewExNode4.child = rectNodeNewRectNode8;
        exNodeNewExNode4.emitBar();
        // The first separator closes (42, 0) and the second closes the row's (0, 52), so the count
        // is zero at endBlock.
        NotationBuilder.beginSeparator();
        NotationBuilder.beginSeparator();
        NotationBuilder.endBlock();
    }
}
