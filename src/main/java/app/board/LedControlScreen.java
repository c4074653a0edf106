/*
 * Turns parsed messages into replies for a screen with two toggle widgets, a switch marker and a
 * gain knob. processMessage resets output, calls parseCommand and branches on the first command
 * char: 'S' scales the current style, 'A' toggles a widget or the switch or moves the current
 * style, 'z' draws the widgets, 's' draws the knob and '.' sends the menu or the status block.
 * ToggleDisplay.current is static, so every instance reads the same value. 'S' and the select key
 * change the style it holds, turning the switch off clears it, and whether it is null decides if
 * the menu and status write S with a '-' suffix. appendFrame has two forms, chosen by
 * switchWidget.flag.
 */
package app.board;

import app.bluetooth.ConstraintUtil;
import app.bluetooth.ViewStateAdapter;
import app.circuit.parts.GainSymbol;
import app.circuit.parts.GlyphStyle;
import app.circuit.parts.Marker;
import app.circuit.parts.ToggleDisplay;
import app.circuit.scene.CurveNode;
import app.circuit.scene.ExNode;
import app.circuit.scene.LineNode;
import app.circuit.scene.MarkNode;
import app.circuit.scene.NotationBuilder;
import app.circuit.scene.NotationNode;
import app.fragment.FragmentUtils;
import app.screen.ScreenBase;

public final class LedControlScreen extends ScreenBase {
    /**
     * Reply under construction; reset to "" at the start of every processMessage call and extended
     * or replaced by the helpers.
     */
    public String output;
    public final NotationBuilder commandFactory = NotationBuilder.instance;
    public final ToggleDisplay labelWidget = new ToggleDisplay('a');
    public final ToggleDisplay ledWidget = new ToggleDisplay('b');
    /**
     * Switch whose nonzero flag makes appendFrame draw the curve and lines and makes 'A' replies
     * show widget details; placed at (46, 27).
     */
    public final Marker switchWidget = new Marker('D', 0);
    /**
     * Key char that moves ToggleDisplay.current to the touch point and tags the mark and ex nodes
     * in appendFrame.
     */
    public final char selectKey;
    /**
     * Knob whose symbol, in an 'S' message, triggers the gain step; it is drawn by 's'.
     */
    public final GainSymbol knob;

    public LedControlScreen() {
        this.selectKey = 'E';
        this.knob = new GainSymbol();
        this.knob.offsetX = 30.0d;
        this.knob.offsetY = 2.0d;
        this.labelWidget.text = "Label";
        this.labelWidget.offsetX = 15.0d;
        this.labelWidget.offsetY = 5.0d;
        this.ledWidget.text = "Led";
        this.ledWidget.offsetX = 15.0d;
        this.ledWidget.offsetY = 20.0d;
        this.switchWidget.setPosition(46.0d, 27.0d);
    }

    @Override
    public final ViewStateAdapter processMessage(byte[] bytes) {
        this.output = "";
        parseCommand(bytes);
        char charAt = this.command.charAt(0);
        if ('.' != charAt) {
            if ('S' == charAt) {
                char readKey = getKeyChar();
                if (this.knob.symbol == readKey) {
                    // The gain derived from touchX multiplies the scale of the current style; with
                    // a gain of 2.0, a scale of 1.5 becomes 3.0. With no current style the scale
                    // is untouched, but the status block is still sent.
                    double gain = GainSymbol.gainFor(this.touchX);
                    GlyphStyle current = ToggleDisplay.current;
                    if (current != null) {
                        current.scale *= gain;
                    }
                    appendStatus();
                    // Returns at once, with the same result as falling through to the common
                    // return.
                    return new ViewStateAdapter(this.output);
                }
                // Any other key gets an empty block.
                String result = NotationBuilder.writeOpenBlock(false);
                this.output = result;
                this.output = FragmentUtils.appendTwoStrings(new StringBuilder(), result, "");
                this.output = ConstraintUtil.appendTwoStrings(new StringBuilder(), this.output, "}");
            } else if ('A' == charAt) {
                char key = getKeyChar();
                ToggleDisplay led = this.ledWidget;
                // Keys are checked in this order: label, led, switch, select key. An earlier match
                // hides the later ones, and each widget flips its flag from 0 to 1 or from nonzero
                // to 0.
                if (this.labelWidget.symbol == key) {
                    ToggleDisplay toggleDisplay = this.labelWidget;
                    toggleDisplay.setValue(toggleDisplay.flag == 0 ? 1 : 0);
                    // At touch action 8 only the status block is sent. At any other action the frame is
                    // redrawn.
                    if (8 == this.touchAction) {
                        appendStatus();
                    } else {
                        appendFrame();
                    }
                } else if (led.symbol == key) {
                    led.setValue(led.flag == 0 ? 1 : 0);
                    if (8 == this.touchAction) {
                        appendStatus();
                    } else {
                        appendFrame();
                    }
                } else if (this.switchWidget.getSymbol() == key) {
                    Marker marker = this.switchWidget;
                    int newState = marker.flag == 0 ? 1 : 0;
                    int mode = marker.mode;
                    // every mode sets the state the same way
                    switch (mode) {
                        case 0:
                            marker.flag = newState;
                            break;
                        default:
                            marker.flag = newState;
                            break;
                    }
                    // Switch on: one block holds both widgets' detail strings and the marker. The
                    // marker is set active before it renders, so its render sees the new state.
                    if (marker.flag != 0) {
                        this.output = NotationBuilder.writeOpenBlock(false);
                        this.output += this.labelWidget.renderDetail();
                        this.output += led.renderDetail();
                        marker.setActive(true);
                        this.output += marker.render();
                        this.output = ConstraintUtil.appendTwoStrings(new StringBuilder(), this.output, "}");
                    } else {
                        // Switch off: the flag is cleared, both widgets leave detail mode, the
                        // current style is cleared and the marker is deactivated. All of this
                        // happens before appendStatus runs, so the status block writes S with the
                        // '-' suffix.
                        switch (mode) {
                            case 0:
                                marker.flag = 0;
                                break;
                            default:
                                marker.flag = 0;
                                break;
                        }
                        this.labelWidget.detailed = false;
                        led.detailed = false;
                        ToggleDisplay.current = null;
                        marker.setActive(false);
                        appendStatus();
                    }
                } else if (this.selectKey == key) {
                    // Moves the current style to the touch point; with no current style, only the
                    // status block is sent.
                    int x = this.touchX;
                    int y = this.touchY;
                    GlyphStyle current2 = ToggleDisplay.current;
                    if (current2 != null) {
                        current2.offsetX = x;
                        current2.offsetY = y;
                    }
                    appendStatus();
                } else {
                    // Any other key redraws the frame.
                    appendFrame();
                }
            } else if ('z' == charAt) {
                if (!isRefresh()) {
                    // First 'z' request: a 50 by 30 header with the label, LED and switch renders.
                    // A refresh gets appendFrame instead.
                    this.output = NotationBuilder.writeHeaderWith(50, 30, 15, false);
                    this.output += this.labelWidget.render();
                    this.output += this.ledWidget.render();
                    this.output += this.switchWidget.render();
                    this.output = ConstraintUtil.appendTwoStrings(new StringBuilder(), this.output, "}");
                } else {
                    appendFrame();
                }
            } else if ('s' == charAt) {
                // Knob view: a 50 by 5 header holding only the knob.
                this.output = NotationBuilder.writeHeaderWith(50, 5, 15, false);
                this.output += this.knob.render();
                this.output = ConstraintUtil.appendTwoStrings(new StringBuilder(), this.output, "}");
            }
        } else if (!isRefresh()) {
            this.output = FragmentUtils.appendTwoStrings(new StringBuilder(), this.output, "{,");
            this.output = FragmentUtils.appendTwoStrings(new StringBuilder(), this.output, "~`0");
            this.output = FragmentUtils.appendTwoStrings(new StringBuilder(), this.output, "|+A~z");
            // The S entry gets a '-' suffix while ToggleDisplay.current is null.
            if (ToggleDisplay.current != null) {
                this.output = FragmentUtils.appendTwoStrings(new StringBuilder(), this.output, "|+S~s");
            } else {
                this.output = FragmentUtils.appendTwoStrings(new StringBuilder(), this.output, "|+S-~s");
            }
            this.output = FragmentUtils.appendTwoStrings(new StringBuilder(), this.output, "}");
        } else {
            appendStatus();
        }
        return new ViewStateAdapter(this.output);
    }

    /**
     * Builds the whole reply block and overwrites output. With the switch on, it draws a curve of
     * scale 6 and four lines with ranges (10, 0), (-10, 0), (0, 10) and (0, -10) at the current
     * style's position. It then adds "|z", a mark node tagged selectKey with ranges 50 and 30, and
     * ex nodes keyed to selectKey that hold the same curve and four lines. With the switch off it
     * sends each widget's renderIfChanged output.
     */
    public final void appendFrame() {
        if (this.switchWidget.flag != 0) {
            this.output = NotationBuilder.writeOpenBlock(false);
            String str = this.output;
            GlyphStyle glyphStyle = ToggleDisplay.current;
            // Reads ToggleDisplay.current directly, so this branch needs a current style to be
            // set.
            this.output = str + NotationBuilder.writePair(glyphStyle.offsetX, glyphStyle.offsetY);
            StringBuilder builder = new StringBuilder().append(this.output);
            CurveNode curveNode = new CurveNode();
            curveNode.index = 9;
            curveNode.scale = 6.0d;
            this.output = ConstraintUtil.appendCurveNode(curveNode, builder);
            StringBuilder sb = new StringBuilder();
            LineNode line = ConstraintUtil.newLineNode(sb, this.output);
            line.index = 9;
            line.rangeStart = 10.0d;
            line.rangeEnd = 0.0d;
            this.output = FragmentUtils.appendLineNodeLabel(line, sb);
            StringBuilder sb2 = new StringBuilder();
            LineNode line2 = ConstraintUtil.newLineNode(sb2, this.output);
            line2.index = 9;
            line2.rangeStart = -10.0d;
            line2.rangeEnd = 0.0d;
            this.output = FragmentUtils.appendLineNodeLabel(line2, sb2);
            StringBuilder sb3 = new StringBuilder();
            LineNode line3 = ConstraintUtil.newLineNode(sb3, this.output);
            line3.index = 9;
            line3.rangeStart = 0.0d;
            line3.rangeEnd = 10.0d;
            this.output = FragmentUtils.appendLineNodeLabel(line3, sb3);
            StringBuilder sb4 = new StringBuilder();
            LineNode line4 = ConstraintUtil.newLineNode(sb4, this.output);
            line4.index = 9;
            line4.rangeStart = 0.0d;
            line4.rangeEnd = -10.0d;
            this.output = FragmentUtils.appendLineNodeLabel(line4, sb4);
            this.output = ConstraintUtil.appendStringsWithState(new StringBuilder(), this.output, "|z");
            StringBuilder sb5 = new StringBuilder();
            sb5.append(this.output);
            MarkNode markNode = NotationBuilder.newMarkNode();
            char key = this.selectKey;
            markNode.setText(key);
            markNode.rangeStart = 50.0d;
            markNode.rangeEnd = 30.0d;
            markNode.suffixCount = 256;
            this.output = FragmentUtils.appendMarkNodeLabel(markNode, sb5);
            StringBuilder sb6 = new StringBuilder();
            sb6.append(this.output);
            ExNode exNode = NotationBuilder.newExNode();
            exNode.key = key;
            CurveNode curveNode2 = new CurveNode();
            curveNode2.index = 9;
            curveNode2.scale = 6.0d;
            // The five ex-wrapped shapes share the offsets 65534 and 65532 and differ only in kind
            // and ranges.
            curveNode2.primaryOffset = 65534.0d;
            curveNode2.secondaryOffset = 65532.0d;
            exNode.child = curveNode2;
            this.output = FragmentUtils.appendExNodeLabel(exNode, sb6);
            StringBuilder sb7 = new StringBuilder();
            sb7.append(this.output);
            ExNode exNode2 = NotationBuilder.newExNode();
            exNode2.key = key;
            NotationNode lineNode = new LineNode();
            lineNode.index = 9;
            lineNode.rangeStart = 10.0d;
            lineNode.rangeEnd = 0.0d;
            lineNode.primaryOffset = 65534.0d;
            lineNode.secondaryOffset = 65532.0d;
            exNode2.child = lineNode;
            this.output = FragmentUtils.appendExNodeLabel(exNode2, sb7);
            StringBuilder sb8 = new StringBuilder();
            sb8.append(this.output);
            ExNode exNode3 = NotationBuilder.newExNode();
            exNode3.key = key;
            NotationNode lineNode2 = new LineNode();
            lineNode2.index = 9;
            lineNode2.rangeStart = -10.0d;
            lineNode2.rangeEnd = 0.0d;
            lineNode2.primaryOffset = 65534.0d;
            lineNode2.secondaryOffset = 65532.0d;
            exNode3.child = lineNode2;
            this.output = FragmentUtils.appendExNodeLabel(exNode3, sb8);
            StringBuilder sb9 = new StringBuilder();
            sb9.append(this.output);
            ExNode exNode4 = NotationBuilder.newExNode();
            exNode4.key = key;
            NotationNode lineNode3 = new LineNode();
            lineNode3.index = 9;
            lineNode3.rangeStart = 0.0d;
            lineNode3.rangeEnd = 10.0d;
            lineNode3.primaryOffset = 65534.0d;
            lineNode3.secondaryOffset = 65532.0d;
            exNode4.child = lineNode3;
            this.output = FragmentUtils.appendExNodeLabel(exNode4, sb9);
            StringBuilder sb10 = new StringBuilder();
            sb10.append(this.output);
            ExNode exNode5 = NotationBuilder.newExNode();
            exNode5.key = key;
            NotationNode lineNode4 = new LineNode();
            lineNode4.index = 9;
            lineNode4.rangeStart = 0.0d;
            lineNode4.rangeEnd = -10.0d;
            lineNode4.primaryOffset = 65534.0d;
            lineNode4.secondaryOffset = 65532.0d;
            exNode5.child = lineNode4;
            this.output = FragmentUtils.appendExNodeLabel(exNode5, sb10);
            this.output = ConstraintUtil.appendTwoStrings(new StringBuilder(), this.output, "}");
            // Returning here keeps the switch-off block below from replacing this one.
            return;
        }
        this.output = NotationBuilder.writeOpenBlock(false);
        // Switch off: an open block with each widget's renderIfChanged output, then "}".
        this.output += this.labelWidget.renderIfChanged();
        this.output += this.ledWidget.renderIfChanged();
        this.output = FragmentUtils.appendTwoStrings(new StringBuilder(), this.output, "");
        this.output = ConstraintUtil.appendTwoStrings(new StringBuilder(), this.output, "}");
    }

    /**
     * Appends the status block: A, then S, with a '-' suffix when ToggleDisplay.current is null.
     * It adds to output rather than replacing it, so callers rely on output being "" as
     * processMessage sets it.
     */
    public final void appendStatus() {
        this.output = FragmentUtils.appendTwoStrings(new StringBuilder(), this.output, "{;");
        this.output = FragmentUtils.appendTwoStrings(new StringBuilder(), this.output, "|A");
        if (ToggleDisplay.current != null) {
            this.output = FragmentUtils.appendTwoStrings(new StringBuilder(), this.output, "|S");
        } else {
            this.output = FragmentUtils.appendTwoStrings(new StringBuilder(), this.output, "|S-");
        }
        this.output = FragmentUtils.appendTwoStrings(new StringBuilder(), this.output, "}");
    }
}
