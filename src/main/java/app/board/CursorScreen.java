/*
 * Turns parsed incoming messages into reply strings for a screen that keeps a movable cursor and
 * two toggle widgets. processMessage clears the shared output field and lets the inherited
 * parseCommand fill command, the touch fields and the key. It then branches on the first character
 * of command: '.' declares the menu or resends the short menu block, 'A' may move the cursor, 'X'
 * flips a widget, 'z' draws the cursor view and 'x' draws a view shifted by the cursor.
 * appendCursor, appendLabels and appendMenu only append to output, so the caller opens and closes
 * the block around them. The finished string is wrapped in a ViewStateAdapter.
 */
package app.board;

import androidx.activity.j_2;
import app.bluetooth.ConstraintUtil;
import app.bluetooth.ViewStateAdapter;
import app.circuit.parts.GainSymbol;
import app.circuit.parts.ToggleDisplay;
import app.circuit.scene.ExNode;
import app.circuit.scene.LineNode;
import app.circuit.scene.MarkNode;
import app.circuit.scene.NotationBuilder;
import app.circuit.scene.RectNode;
import app.fragment.FragmentUtils;
import app.screen.ScreenBase;

public final class CursorScreen extends ScreenBase {
    /**
     * Reply under construction; reset to "" at the start of every processMessage call and extended
     * by each helper, so the helpers only make sense during a message.
     */
    public String output;
    public final NotationBuilder commandFactory = NotationBuilder.instance;
    /**
     * Toggled when an 'X' message carries this widget's symbol; label is tested before led.
     */
    public final ToggleDisplay labelWidget = new ToggleDisplay('a');
    public final ToggleDisplay ledWidget = new ToggleDisplay('b');
    /**
     * Key char that an 'A' touch must carry to move the cursor; it also tags the mark and ex nodes
     * of the 'z' view.
     */
    public final char triggerKey;
    /**
     * Fixed per instance as j_2.l1(4) plus 500; both RectNodes, the plain cursor and the
     * ex-wrapped one, get it as their repeat value.
     */
    public final int idBase;
    /**
     * Cursor position in touch coordinates, starting at (5, 1); only an 'A' message with
     * triggerKey changes it.
     */
    public int cursorX;
    public int cursorY;
    public final double scale;

    public CursorScreen() {
        this.triggerKey = 'x';
        GainSymbol knob = new GainSymbol();
        this.idBase = j_2.l1(4) + 500;
        this.cursorX = 5;
        this.cursorY = 1;
        this.scale = 3.0d;
        knob.offsetX = 34.0d;
        knob.offsetY = 2.0d;
        knob.scale4 = 3.0d;
        this.labelWidget.text = "Label";
        this.labelWidget.offsetX = 15.0d;
        this.labelWidget.offsetY = 5.0d;
        this.ledWidget.text = "Led";
        this.ledWidget.offsetX = 20.0d;
        this.ledWidget.offsetY = 20.0d;
    }

    @Override
    public final ViewStateAdapter processMessage(byte[] bytes) {
        this.output = "";
        parseCommand(bytes);
        // command must be non-empty: charAt(0) throws StringIndexOutOfBoundsException on an empty
        // string.
        char charAt = this.command.charAt(0);
        if ('.' != charAt) {
            char key = this.triggerKey;
            if ('A' == charAt) {
                char readKey = getKeyChar();
                // Only a touch carrying triggerKey copies touchX and touchY into the cursor; any
                // other key still gets the same reply block below.
                if (key == readKey) {
                    this.cursorX = this.touchX;
                    this.cursorY = this.touchY;
                }
                this.output = FragmentUtils.appendTwoStrings(new StringBuilder(), this.output, "{;");
                this.output = FragmentUtils.appendTwoStrings(new StringBuilder(), this.output, "|X");
                this.output = FragmentUtils.appendTwoStrings(new StringBuilder(), this.output, "|A");
                this.output = FragmentUtils.appendTwoStrings(new StringBuilder(), this.output, "}");
            } else if ('X' == charAt) {
                char pressedKey = getKeyChar();
                ToggleDisplay led = this.ledWidget;
                ToggleDisplay label = this.labelWidget;
                // The flag flips 0 to 1 and any nonzero value to 0, then the menu block is resent;
                // label is checked first, so it wins if both symbols ever match.
                if (label.symbol == pressedKey) {
                    label.setValue(label.flag == 0 ? 1 : 0);
                    appendMenu();
                } else if (led.symbol == pressedKey) {
                    led.setValue(led.flag == 0 ? 1 : 0);
                    appendMenu();
                } else {
                    // Unknown key: an open block closed at once, with no content.
                    String result = NotationBuilder.writeOpenBlock(false);
                    this.output = result;
                    this.output = ConstraintUtil.appendTwoStrings(new StringBuilder(), result, "}");
                }
            } else if ('z' == charAt) {
                // The first 'z' request sends the full view: a 29 by 30 header, the cursor rect, a
                // mark node with triggerKey, an ex node wrapping a second rect, the labels, then
                // "}". A refresh only resends the cursor rect inside an open block.
                if (!isRefresh()) {
                    this.output = NotationBuilder.writeHeaderWith(29, 30, 15, false);
                    appendCursor();
                    StringBuilder sb = new StringBuilder();
                    sb.append(this.output);
                    MarkNode markNode = NotationBuilder.newMarkNode();
                    markNode.setText(key);
                    markNode.rangeStart = 29.0d;
                    markNode.rangeEnd = 30.0d;
                    markNode.suffixCount = 256;
                    this.output = FragmentUtils.appendMarkNodeLabel(markNode, sb);
                    StringBuilder sb2 = new StringBuilder();
                    sb2.append(this.output);
                    ExNode exNode = NotationBuilder.newExNode();
                    exNode.key = key;
                    RectNode rectNode = NotationBuilder.newRectNode();
                    rectNode.closed = true;
                    // Same index, ranges and repeat as the rect in appendCursor, but with fixed
                    // offsets instead of the cursor position.
                    rectNode.repeat = this.idBase;
                    rectNode.index = 9;
                    rectNode.rangeStart = 9.67d;
                    rectNode.rangeEnd = 4.0d;
                    rectNode.primaryOffset = 65534.0d;
                    rectNode.secondaryOffset = 65532.0d;
                    exNode.child = rectNode;
                    this.output = FragmentUtils.appendExNodeLabel(exNode, sb2);
                    appendLabels();
                    this.output = ConstraintUtil.appendTwoStrings(new StringBuilder(), this.output, "}");
                } else {
                    this.output = NotationBuilder.writeOpenBlock(false);
                    appendCursor();
                    this.output = ConstraintUtil.appendTwoStrings(new StringBuilder(), this.output, "}");
                }
            } else if ('x' == charAt) {
                this.output = NotationBuilder.writeHeaderWith(29, 12, 15, false);
                String str = this.output;
                // The view is shifted against the cursor. With the start values cursorX 5, cursorY
                // 1 and scale 3, writeTriple gets 14.5 + (-5 * 3) = -0.5, then 6 + (-1 * 3) = 3.0,
                // then 3.0.
                double offset = -this.cursorX;
                double scale = this.scale;
                this.output = str + NotationBuilder.writeTriple(14.5d + offset * scale, 6.0d + (-this.cursorY) * scale, scale);
                appendLabels();
                this.output = ConstraintUtil.appendStringsWithState(new StringBuilder(), this.output, "|z");
                this.output = ConstraintUtil.appendTwoStrings(new StringBuilder(), this.output, "}");
            }
        } else if (!isRefresh()) {
            this.output = FragmentUtils.appendTwoStrings(new StringBuilder(), this.output, "{,");
            this.output = FragmentUtils.appendTwoStrings(new StringBuilder(), this.output, "~`0");
            this.output = FragmentUtils.appendTwoStrings(new StringBuilder(), this.output, "|+X~x");
            this.output = FragmentUtils.appendTwoStrings(new StringBuilder(), this.output, "|+A~z");
            this.output = FragmentUtils.appendTwoStrings(new StringBuilder(), this.output, "}");
        } else {
            appendMenu();
        }
        return new ViewStateAdapter(this.output);
    }

    /**
     * Appends one closed RectNode with repeat idBase, index 9 and ranges 9.67 and 4.0, placed at
     * the current cursor. It neither opens nor closes a block, so callers wrap it.
     */
    public final void appendCursor() {
        StringBuilder sb = new StringBuilder();
        sb.append(this.output);
        RectNode rectNode = NotationBuilder.newRectNode();
        rectNode.repeat = this.idBase;
        rectNode.closed = true;
        rectNode.index = 9;
        rectNode.rangeStart = 9.67d;
        rectNode.rangeEnd = 4.0d;
        rectNode.primaryOffset = this.cursorX;
        rectNode.secondaryOffset = this.cursorY;
        this.output = ConstraintUtil.appendRectNode(rectNode, sb);
    }

    /**
     * Appends six LineNodes in a fixed order. The first three have ranges 9.67 and 0, primary
     * offset 10 and secondary offsets 5, 9 and 11. The last three have ranges 0 and 4, primary
     * offsets 5, 7 and 9 and secondary offset 10. It adds no block delimiters.
     */
    public final void appendLabels() {
        StringBuilder sb = new StringBuilder();
        sb.append(this.output);
        // The first line comes from commandFactory rather than new LineNode, and its index is left
        // as that factory sets it.
        LineNode line = ConstraintUtil.newLineNodeFrom(this.commandFactory);
        line.rangeStart = 9.67d;
        line.rangeEnd = 0.0d;
        line.primaryOffset = 10.0d;
        line.secondaryOffset = 5.0d;
        this.output = FragmentUtils.appendLineNodeLabel(line, sb);
        StringBuilder sb2 = new StringBuilder();
        sb2.append(this.output);
        LineNode lineNode = new LineNode();
        lineNode.rangeStart = 9.67d;
        lineNode.rangeEnd = 0.0d;
        lineNode.primaryOffset = 10.0d;
        lineNode.secondaryOffset = 9.0d;
        lineNode.index = 2;
        this.output = FragmentUtils.appendLineNodeLabel(lineNode, sb2);
        StringBuilder sb3 = new StringBuilder();
        sb3.append(this.output);
        LineNode lineNode2 = new LineNode();
        lineNode2.rangeStart = 9.67d;
        lineNode2.rangeEnd = 0.0d;
        lineNode2.primaryOffset = 10.0d;
        lineNode2.secondaryOffset = 11.0d;
        lineNode2.index = 9;
        this.output = FragmentUtils.appendLineNodeLabel(lineNode2, sb3);
        StringBuilder sb4 = new StringBuilder();
        sb4.append(this.output);
        LineNode lineNode3 = new LineNode();
        lineNode3.rangeStart = 0.0d;
        lineNode3.rangeEnd = 4.0d;
        lineNode3.primaryOffset = 5.0d;
        lineNode3.secondaryOffset = 10.0d;
        this.output = FragmentUtils.appendLineNodeLabel(lineNode3, sb4);
        StringBuilder sb5 = new StringBuilder();
        sb5.append(this.output);
        LineNode lineNode4 = new LineNode();
        lineNode4.rangeStart = 0.0d;
        lineNode4.rangeEnd = 4.0d;
        lineNode4.primaryOffset = 7.0d;
        lineNode4.secondaryOffset = 10.0d;
        this.output = FragmentUtils.appendLineNodeLabel(lineNode4, sb5);
        String str = this.output;
        LineNode lineNode5 = new LineNode();
        lineNode5.rangeStart = 0.0d;
        lineNode5.rangeEnd = 4.0d;
        lineNode5.primaryOffset = 9.0d;
        lineNode5.secondaryOffset = 10.0d;
        // The last line is appended as its emitBar string directly, not through
        // appendLineNodeLabel.
        this.output = str + lineNode5.emitBar();
    }

    /**
     * Appends the short menu block listing A before X; used after a widget toggle and for a '.'
     * refresh.
     */
    public final void appendMenu() {
        this.output = FragmentUtils.appendTwoStrings(new StringBuilder(), this.output, "{;");
        this.output = FragmentUtils.appendTwoStrings(new StringBuilder(), this.output, "|A");
        this.output = FragmentUtils.appendTwoStrings(new StringBuilder(), this.output, "|X");
        this.output = FragmentUtils.appendTwoStrings(new StringBuilder(), this.output, "}");
    }
}
