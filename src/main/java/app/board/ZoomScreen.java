/*
 * Replies to parsed messages for a zoom screen holding one MarkerLabel and a cross of four lines.
 * On the first 'z' request, processMessage sends a header sized width by height, the label, a mark
 * node carrying key, four ex nodes keyed to key that each wrap a line, and a formatted value. A
 * 'z' refresh and every 'A' get the empty block from appendHeader. '.' gets the menu or the short
 * status block. All fields are set once in the constructor.
 */
package app.board;

import androidx.activity.j_2;
import app.bluetooth.ConstraintUtil;
import app.bluetooth.ViewStateAdapter;
import app.circuit.parts.MarkerLabel;
import app.circuit.scene.ExNode;
import app.circuit.scene.LineNode;
import app.circuit.scene.MarkNode;
import app.circuit.scene.NotationBuilder;
import app.circuit.scene.NotationNode;
import app.fragment.FragmentUtils;
import app.screen.ScreenBase;

public final class ZoomScreen extends ScreenBase {
    /**
     * Reply under construction; reset to "" at the start of every processMessage call.
     */
    public String output;
    public final NotationBuilder commandFactory = NotationBuilder.instance;
    /**
     * Used as the header size and also as the two ranges of the mark node, so both stay in step.
     */
    public final int width;
    public final int height;
    /**
     * Text of the mark node and key of all four ex nodes.
     */
    public final char key;
    /**
     * j_2.l1(4) plus 400; the four lines get repeat values idBase through idBase + 3, one each.
     */
    public final int idBase;
    public final MarkerLabel zoomSlider;

    public ZoomScreen() {
        this.width = 29;
        this.height = 30;
        this.key = 'x';
        this.idBase = j_2.l1(4) + 400;
        // Created with symbol char 'Z' and given a fixed position, scale 0.75, its text and a 30
        // by 8 marker size; nothing changes it later.
        this.zoomSlider = new MarkerLabel('Z');
        this.zoomSlider.offsetX = 27;
        this.zoomSlider.offsetY = 2.0d;
        this.zoomSlider.offsetX3 = -5;
        this.zoomSlider.offsetY3 = 7;
        this.zoomSlider.scale = 0.75f;
        this.zoomSlider.text = "<-2>Drag cross hairs\nto zoom in on the controls";
        this.zoomSlider.markerWidth = 30;
        this.zoomSlider.markerHeight = 8;
    }

    @Override
    public final ViewStateAdapter processMessage(byte[] bytes) {
        this.output = "";
        parseCommand(bytes);
        char charAt = this.command.charAt(0);
        if ('.' != charAt) {
            if ('A' == charAt) {
                // The key char is read and discarded; the reply is always the empty block.
                getKeyChar();
                appendHeader();
            } else if ('z' == charAt) {
                if (!isRefresh()) {
                    int width = this.width;
                    int height = this.height;
                    this.output = NotationBuilder.writeHeaderWith(width, height, 26, false);
                    this.output += this.zoomSlider.render();
                    StringBuilder sb = new StringBuilder();
                    sb.append(this.output);
                    MarkNode markNode = NotationBuilder.newMarkNode();
                    markNode.setText(this.key);
                    markNode.rangeStart = width;
                    markNode.rangeEnd = height;
                    markNode.suffixCount = 256;
                    this.output = FragmentUtils.appendMarkNodeLabel(markNode, sb);
                    // Four lines follow, each in its own ex node, with ranges (5, 0), (-5, 0), (0,
                    // 5) and (0, -5); all use index 9 and the fixed offsets 65534 and 65532.
                    int idBase = this.idBase;
                    StringBuilder sb2 = new StringBuilder();
                    sb2.append(this.output);
                    ExNode exNode = NotationBuilder.newExNode();
                    char key = this.key;
                    exNode.key = key;
                    NotationNode lineNode = new LineNode();
                    lineNode.repeat = idBase;
                    lineNode.index = 9;
                    lineNode.rangeStart = 5.0d;
                    lineNode.rangeEnd = 0.0d;
                    lineNode.primaryOffset = 65534.0d;
                    lineNode.secondaryOffset = 65532.0d;
                    exNode.child = lineNode;
                    this.output = FragmentUtils.appendExNodeLabel(exNode, sb2);
                    StringBuilder sb3 = new StringBuilder();
                    sb3.append(this.output);
                    ExNode exNode2 = NotationBuilder.newExNode();
                    exNode2.key = key;
                    NotationNode lineNode2 = new LineNode();
                    lineNode2.repeat = idBase + 1;
                    lineNode2.index = 9;
                    lineNode2.rangeStart = -5.0d;
                    lineNode2.rangeEnd = 0.0d;
                    lineNode2.primaryOffset = 65534.0d;
                    lineNode2.secondaryOffset = 65532.0d;
                    exNode2.child = lineNode2;
                    this.output = FragmentUtils.appendExNodeLabel(exNode2, sb3);
                    StringBuilder sb4 = new StringBuilder();
                    sb4.append(this.output);
                    ExNode exNode3 = NotationBuilder.newExNode();
                    exNode3.key = key;
                    NotationNode lineNode3 = new LineNode();
                    lineNode3.repeat = idBase + 2;
                    lineNode3.index = 9;
                    lineNode3.rangeStart = 0.0d;
                    lineNode3.rangeEnd = 5.0d;
                    lineNode3.primaryOffset = 65534.0d;
                    lineNode3.secondaryOffset = 65532.0d;
                    exNode3.child = lineNode3;
                    this.output = FragmentUtils.appendExNodeLabel(exNode3, sb4);
                    StringBuilder sb5 = new StringBuilder();
                    sb5.append(this.output);
                    ExNode exNode4 = NotationBuilder.newExNode();
                    exNode4.key = key;
                    NotationNode lineNode4 = new LineNode();
                    lineNode4.repeat = idBase + 3;
                    lineNode4.index = 9;
                    lineNode4.rangeStart = 0.0d;
                    lineNode4.rangeEnd = -5.0d;
                    lineNode4.primaryOffset = 65534.0d;
                    lineNode4.secondaryOffset = 65532.0d;
                    exNode4.child = lineNode4;
                    this.output = FragmentUtils.appendExNodeLabel(exNode4, sb5);
                    // Appends a formatted value from 25, 15 and 3.0 before the block is closed.
                    this.output = ConstraintUtil.appendFormattedDouble(25, 15, 3.0d, new StringBuilder().append(this.output));
                    this.output = ConstraintUtil.appendTwoStrings(new StringBuilder(), this.output, "}");
                } else {
                    appendHeader();
                }
            }
        } else if (!isRefresh()) {
            // A fresh '.' request gets the menu declaration with a single A entry; a refresh gets
            // "{;|A}".
            this.output = FragmentUtils.appendTwoStrings(new StringBuilder(), this.output, "{,");
            this.output = FragmentUtils.appendTwoStrings(new StringBuilder(), this.output, "~`0");
            this.output = FragmentUtils.appendTwoStrings(new StringBuilder(), this.output, "|+A~z");
            this.output = FragmentUtils.appendTwoStrings(new StringBuilder(), this.output, "}");
        } else {
            this.output = FragmentUtils.appendTwoStrings(new StringBuilder(), this.output, "{;");
            this.output = FragmentUtils.appendTwoStrings(new StringBuilder(), this.output, "|A");
            this.output = FragmentUtils.appendTwoStrings(new StringBuilder(), this.output, "}");
        }
        return new ViewStateAdapter(this.output);
    }

    /**
     * Replaces output with an open block closed at once, so the reply carries no content.
     */
    public final void appendHeader() {
        this.output = NotationBuilder.writeOpenBlock(false);
        this.output = ConstraintUtil.appendTwoStrings(new StringBuilder(), this.output, "}");
    }
}
