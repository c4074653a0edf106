/*
 * Turns each incoming message into a text update for one part chosen by variant: a pull-up diagram
 * for variant 0 and a PWM label for variant 1. processMessage clears output, lets parseCommand
 * fill command, and branches on its first character. '.' writes the init or resume text. 'B' or
 * 'C' applies a key press and then sends a small update. 'b' or 'c' builds the full scene, or
 * sends only the update when isRefresh reports a refresh. The update methods and the builders all
 * write the shared output field, which is then wrapped in a ViewStateAdapter.
 */
package app.board;

import androidx.activity.j_2;
import app.bluetooth.ConstraintUtil;
import app.bluetooth.ViewStateAdapter;
import app.circuit.parts.GlyphStyle;
import app.circuit.parts.LabelledGauge;
import app.circuit.parts.PullupDiagram;
import app.circuit.parts.PwmLabel;
import app.circuit.scene.CurveNode;
import app.circuit.scene.ExNode;
import app.circuit.scene.MarkNode;
import app.circuit.scene.NotationBuilder;
import app.circuit.scene.NotationNode;
import app.circuit.scene.TextNode;
import app.fragment.FragmentUtils;
import app.screen.ScreenBase;

public final class ConfigurableEncoder extends ScreenBase {
    /**
     * Selects which part the constructor creates and which branch runs in processMessage,
     * appendInit and appendResume. Case 0 expects the pull-up diagram and the default branch
     * expects the PWM label.
     */
    public final int variant;
    /**
     * Fixed to 'X' by the constructor. A key press whose character equals it skips the mode or
     * level change and only sends an update.
     */
    public final char markerId;
    /**
     * Rebuilt from the empty string at the start of each processMessage call. Every helper reads
     * and reassigns it, so it holds only the text for the current message.
     */
    public String output;
    /**
     * The shared NotationBuilder.instance, passed to the ConstraintUtil helpers that append axis,
     * curve and state text.
     */
    public final NotationBuilder notation;
    /**
     * Set from j_2.l1(1) in both constructor branches and copied into the repeat field of both
     * curve nodes in the full diagram build.
     */
    public final int color;
    /**
     * Declared as GlyphStyle but holds a PullupDiagram or a PwmLabel. Each use site casts it by
     * variant, so the cast must match the object the constructor built.
     */
    public final GlyphStyle diagram;

    @Override
    public final ViewStateAdapter processMessage(byte[] data) {
        // Case 0 handles '.', 'B' and 'b', and the default branch handles '.', 'C' and 'c'. Any
        // other first character leaves output empty.
        switch (this.variant) {
            case 0:
                this.output = "";
                parseCommand(data);
                // parseCommand must leave at least one character in command, because charAt(0) on
                // an empty string throws StringIndexOutOfBoundsException.
                char opt = this.command.charAt(0);
                if ('.' == opt) {
                    // isRefresh picks between the longer init text and the shorter resume text,
                    // and both are appended to the still empty output.
                    if (!isRefresh()) {
                        appendInit();
                    } else {
                        appendResume();
                    }
                } else if ('B' == opt) {
                    char ch = getKeyChar();
                    if (this.markerId == ch) {
                        updateDiagram();
                    } else {
                        PullupDiagram pullupDiagram = (PullupDiagram) this.diagram;
                        // Each channel character maps to a mode: channelA to 0, channelB to 1,
                        // channelC to 2 and channelPwm to 3. For example, a key equal to channelC
                        // calls setMode(2) before updateDiagram, while an unmatched key still
                        // sends an update.
                        if (pullupDiagram.channelA == ch) {
                            pullupDiagram.setMode(0);
                            updateDiagram();
                        } else if (pullupDiagram.channelB == ch) {
                            pullupDiagram.setMode(1);
                            updateDiagram();
                        } else if (pullupDiagram.channelC == ch) {
                            pullupDiagram.setMode(2);
                            updateDiagram();
                        } else if (pullupDiagram.channelPwm == ch) {
                            pullupDiagram.setMode(3);
                            updateDiagram();
                        } else {
                            updateDiagram();
                        }
                    }
                } else if ('b' == opt) {
                    // A first request writes the whole diagram in a fixed order: a 50 by 15
                    // header, the axis value, the "x" text node, a curve and the marker label.
                    // Then come an ex node wrapping a second curve, the "|z" axis state, the
                    // integer pair 0 and 1, the rendered diagram and the closing brace. Each step
                    // copies output into a new StringBuilder and the helper's result replaces
                    // output, so later pieces follow earlier ones.
                    if (!isRefresh()) {
                        this.output = NotationBuilder.writeHeader(50, 15);
                        StringBuilder builder = new StringBuilder().append(this.output);
                        this.output = ConstraintUtil.appendAxisValue(this.notation, 48, 2, builder);
                        StringBuilder builder1 = new StringBuilder().append(this.output);
                        TextNode text = NotationBuilder.newTextNode();
                        text.label = "x";
                        text.primaryOffset = 0.0;
                        text.secondaryOffset = -0.5;
                        this.output = ConstraintUtil.appendTextNode(text, builder1);
                        StringBuilder builder2 = new StringBuilder().append(this.output);
                        // This curve and the ex node's child both take color as repeat, scale 1.5
                        // and zero offsets; only the child also sets uppercase to 1.
                        CurveNode curve = ConstraintUtil.newCurveNode(this.notation);
                        curve.repeat = this.color;
                        curve.scale = 1.5;
                        curve.primaryOffset = 0.0;
                        curve.secondaryOffset = 0.0;
                        curve.level = 0;
                        this.output = ConstraintUtil.appendCurveNode(curve, builder2);
                        StringBuilder builder3 = new StringBuilder().append(this.output);
                        MarkNode mark = NotationBuilder.newMarkNode();
                        // The mark uses markerId as its text and the ex node uses it as key, the
                        // same character the 'B' branch compares key presses against.
                        mark.setText(this.markerId);
                        mark.rangeStart = 2.0;
                        mark.rangeEnd = 2.0;
                        mark.primaryOffset = -1.0;
                        mark.secondaryOffset = -1.0;
                        this.output = FragmentUtils.appendMarkNodeLabel(mark, builder3);
                        StringBuilder builder4 = new StringBuilder().append(this.output);
                        ExNode ex = NotationBuilder.newExNode();
                        ex.key = this.markerId;
                        NotationNode node = ConstraintUtil.newCurveNode(this.notation);
                        node.repeat = this.color;
                        node.uppercase = 1;
                        node.scale = 1.5;
                        node.primaryOffset = 0.0;
                        node.secondaryOffset = 0.0;
                        node.level = 0;
                        ex.child = node;
                        this.output = FragmentUtils.appendExNodeLabel(ex, builder4);
                        StringBuilder builder5 = new StringBuilder().append(this.output);
                        this.output = ConstraintUtil.appendAxisState(this.notation, builder5, "|z");
                        String current = this.output;
                        this.output = current + NotationBuilder.writeIntPair(0, 1);
                        // The full build uses render, while updateDiagram uses renderIfChanged.
                        this.output = this.output + ((PullupDiagram) this.diagram).render();
                        String current2 = this.output;
                        // endBlock is called after the diagram text is captured in current2 and
                        // before the closing brace is appended.
                        NotationBuilder.endBlock();
                        this.output = current2 + "}";
                    } else {
                        updateDiagram();
                    }
                }
                return new ViewStateAdapter(this.output);
            default:
                this.output = "";
                parseCommand(data);
                char opt2 = this.command.charAt(0);
                if ('.' == opt2) {
                    if (!isRefresh()) {
                        appendInit();
                    } else {
                        appendResume();
                    }
                } else {
                    // touchInput supplies both the touchX value used as the new gauge level and
                    // the version text in the full build.
                    ScreenBase parent = this.touchInput;
                    if ('C' == opt2) {
                        char ch2 = getKeyChar();
                        if (this.markerId == ch2) {
                            updatePwm();
                        } else {
                            PwmLabel pwmLabel = (PwmLabel) this.diagram;
                            // For example, touchX 7 with a stored label value of 4 sets the gauge
                            // level to 7; updatePwm then emits the footer and stores 7.
                            if (pwmLabel.symbol == ch2) {
                                // The gauge takes parent.value. updatePwm then emits it only if it
                                // differs from the label value.
                                int value = parent.touchX;
                                ((LabelledGauge) pwmLabel.payload).setLevel(value);
                                updatePwm();
                            } else {
                                updatePwm();
                            }
                        }
                    } else if ('c' == opt2) {
                        if (!isRefresh()) {
                            this.output = NotationBuilder.writeHeader(50, 15);
                            // The parent's version text follows the header directly, before the
                            // label's offset triple.
                            this.output = this.output + parent.version;
                            String current = this.output;
                            PwmLabel pwmLabel2 = (PwmLabel) this.diagram;
                            // The full build emits renderFooter but leaves the label value unchanged, so
                            // the next updatePwm repeats the value unless the label value already
                            // matches.
                            double x = pwmLabel2.offsetX;
                            double y = pwmLabel2.offsetY;
                            double scale = pwmLabel2.scale;
                            // The nested startBuilder calls join, in order, the offsetX, offsetY
                            // and scale triple, the gauge render and the gauge footer.
                            StringBuilder builder = FragmentUtils.startBuilder(FragmentUtils.startBuilder(FragmentUtils.startBuilder("" + NotationBuilder.writeTriple(x, y, scale))
                                    .append(((LabelledGauge) pwmLabel2.payload).render()).toString()).append("" + ((LabelledGauge) pwmLabel2.payload).renderFooter())
                                    .toString());
                            NotationBuilder.endBlock();
                            // "|z" is appended after endBlock, and appendStateWith then adds the
                            // closing "}".
                            this.output = current + builder.append("|z").toString();
                            StringBuilder builder1 = new StringBuilder().append(this.output);
                            this.output = ConstraintUtil.appendStateWith(this.notation, builder1, "}");
                        } else {
                            updatePwm();
                        }
                    }
                }
                return new ViewStateAdapter(this.output);
        }
    }

    /**
     * Sends an incremental update made of an open block, the result of renderIfChanged and the
     * state text closed with "}". It replaces output rather than appending to it, so anything
     * written earlier in the call is dropped.
     */
    public final void updateDiagram() {
        this.output = NotationBuilder.writeOpenBlock(false);
        this.output = this.output + ((PullupDiagram) this.diagram).renderIfChanged();
        StringBuilder builder = new StringBuilder().append(this.output);
        this.output = ConstraintUtil.appendStateWith(this.notation, builder, "}");
    }

    /**
     * Has the same shape as updateDiagram for the PWM label and also replaces output. For example,
     * a gauge level of 5 with a stored value of 3 emits the footer and stores 5; a second call
     * with the level still 5 adds nothing between the open block and the closing state.
     */
    public final void updatePwm() {
        this.output = NotationBuilder.writeOpenBlock(false);
        StringBuilder builder = new StringBuilder().append(this.output);
        PwmLabel pwmLabel = (PwmLabel) this.diagram;
        // Only emit the value when it changed since the last update
        String s = ((LabelledGauge) pwmLabel.payload).getLevel() != pwmLabel.value ? "" + ((LabelledGauge) pwmLabel.payload).renderFooter() : "";
        // The label value must be stored after the comparison above. If it were stored first, the check
        // would always find the values equal and no value would be sent.
        pwmLabel.value = ((LabelledGauge) pwmLabel.payload).getLevel();
        this.output = builder.append(s).toString();
        StringBuilder builder1 = new StringBuilder().append(this.output);
        this.output = ConstraintUtil.appendStateWith(this.notation, builder1, "}");
    }


    /**
     * notation and markerId are the same for every variant; i decides the part and is kept as
     * variant.
     */
    public ConfigurableEncoder(int i) {
        this.notation = NotationBuilder.instance;
        this.markerId = 'X';
        this.variant = i;
        // Variant 1 shows a PWM label, any other a pull-up diagram
        if (i != 1) {
            this.diagram = new PullupDiagram(true);
            this.color = j_2.l1(1);
        } else {
            this.diagram = new PwmLabel();
            // Both branches pass the same argument for color; only the PWM branch also clears the
            // inherited version field.
            this.color = j_2.l1(1);
            version = "";
        }
    }

    /**
     * Both branches append the same three pieces, "{;", "|A" and "}", so the variant has no effect
     * on the resume text.
     */
    public final void appendResume() {
        switch (this.variant) {
            case 0:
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

    /**
     * Appends four pieces to output. The variants differ only in the third, "|+B~b" for case 0 and
     * "|+C~c" otherwise, whose letters match the commands each variant handles.
     */
    public final void appendInit() {
        switch (this.variant) {
            case 0:
                this.output = FragmentUtils.appendTwoStrings(new StringBuilder(), this.output, "{,");
                this.output = FragmentUtils.appendTwoStrings(new StringBuilder(), this.output, "~`0");
                this.output = FragmentUtils.appendTwoStrings(new StringBuilder(), this.output, "|+B~b");
                this.output = FragmentUtils.appendTwoStrings(new StringBuilder(), this.output, "}");
                return;
            default:
                this.output = FragmentUtils.appendTwoStrings(new StringBuilder(), this.output, "{,");
                this.output = FragmentUtils.appendTwoStrings(new StringBuilder(), this.output, "~`0");
                this.output = FragmentUtils.appendTwoStrings(new StringBuilder(), this.output, "|+C~c");
                this.output = FragmentUtils.appendTwoStrings(new StringBuilder(), this.output, "}");
                return;
        }
    }

}
