/*
 * Drives a screen of four parts from incoming messages: a PWM gauge, a trend label, a text label
 * and a glyph cell. processMessage clears output, parses the command and branches on its first
 * character. '.' writes init or resume text. 'A', 'C' and 'D' change the glyph or trend level when
 * the key character matches, then send that part's incremental update. 'm', 'z', 'c' and 'd' each
 * build one part in full, or send its update on refresh. Every branch replaces the shared output
 * field, which is returned in a ViewStateAdapter.
 */
package app.board;

import app.bluetooth.ConstraintUtil;
import app.bluetooth.ViewStateAdapter;
import app.circuit.parts.GlyphCell;
import app.circuit.parts.LabelElement;
import app.circuit.parts.LabelledGauge;
import app.circuit.parts.TrendLabel;
import app.circuit.scene.NotationBuilder;
import app.circuit.scene.RectNode;
import app.circuit.scene.TextNode;
import app.fragment.FragmentUtils;
import app.screen.ScreenBase;

public final class PwmCommandEncoder extends ScreenBase {
    public String output;
    public final NotationBuilder notation = NotationBuilder.instance;
    /**
     * Written in full by the 'c' build and, through its footer only, by updateGauge.
     */
    public final LabelledGauge gauge = new LabelledGauge('P', 0);
    public final TrendLabel trend = new TrendLabel(0);
    public final LabelElement label = new LabelElement(1);
    /**
     * Shared by the 'A', 'C' and 'z' commands; the constructor starts it at level 1.
     */
    public final GlyphCell glyph = new GlyphCell('a', 0);

    @Override
    public final ViewStateAdapter processMessage(byte[] buffer) {
        output = "";
        parseCommand(buffer);
        // As in the other encoders, parseCommand must leave a non-empty command, or charAt(0)
        // throws.
        char command = this.command.charAt(0);
        if ('.' == command) {
            if (!isRefresh()) {
                output = FragmentUtils.appendTwoStrings(new StringBuilder(), output, "{,");
                output = FragmentUtils.appendTwoStrings(new StringBuilder(), output, "~`0");
                output = FragmentUtils.appendTwoStrings(new StringBuilder(), output, "|+A~z");
                output = FragmentUtils.appendTwoStrings(new StringBuilder(), output, "}");
            } else {
                output = FragmentUtils.appendTwoStrings(new StringBuilder(), output, "{;");
                output = FragmentUtils.appendTwoStrings(new StringBuilder(), output, "|A");
                output = FragmentUtils.appendTwoStrings(new StringBuilder(), output, "}");
            }
        } else if ('A' == command) {
            char target = getKeyChar();
            GlyphCell metric = glyph;
            if (metric.letter == target) {
                // Cycle the level through 0..3
                int value = metric.getLevel() + 1;
                // For example, level 3 gives 4, which is above 3, so the level returns to 0. Level
                // 1 gives 2, which then sets alternate below.
                metric.setLevel(value > 3 ? 0 : value);
            }
            // alternate is recomputed on every 'A', even when the id did not match, and is true only
            // at level 2.
            if (metric.getLevel() == 2) {
                metric.alternate = true;
            } else {
                metric.alternate = false;
            }
            updateGlyph();
        } else if ('C' == command) {
            char targetStatus = getKeyChar();
            GlyphCell status = glyph;
            if (status.letter == targetStatus) {
                // Unlike 'A', this increments without wrapping, so repeated presses can take the
                // level past 3, and alternate keeps its last value.
                status.setLevel(status.getLevel() + 1);
            }
            updateGlyph();
        } else if ('D' == command) {
            char targetControl = getKeyChar();
            TrendLabel control = trend;
            if (control.symbol == targetControl) {
                // The new level toggles the current one: a flag of 0 gives 1,
                // and any other flag gives 0.
                int value = control.flag == 0 ? 1 : 0;
                control.setLevel(value);
            }
            // The trend update is sent whether or not the key matched.
            updateTrend();
        } else if ('m' == command) {
            if (!isRefresh()) {
                // The label build writes a 50 by 10 header, a formatted double, a rectangle at
                // rangeStart 10 with level 26, the label's full render, "|z" and "}".
                output = NotationBuilder.writeHeader(50, 10);
                output = ConstraintUtil.appendFormattedDouble(10, 5, 3.0, new StringBuilder().append(output));
                StringBuilder builder = new StringBuilder().append(output);
                RectNode rect = NotationBuilder.newRectNode();
                rect.rangeStart = 10.0;
                rect.rangeEnd = 10.0;
                rect.uppercase = 1;
                rect.primaryOffset = -1.0;
                rect.secondaryOffset = -5.0;
                rect.level = 26;
                output = ConstraintUtil.appendRectNode(rect, builder);
                output = output + label.render();
                output = ConstraintUtil.appendStringsWithState(new StringBuilder(), output, "|z");
                output = ConstraintUtil.appendTwoStrings(new StringBuilder(), output, "}");
            } else {
                // On refresh the label update is built inline, in the same shape as updateGlyph
                // and updateTrend.
                output = NotationBuilder.writeOpenBlock(false);
                output = output + label.renderIfChanged();
                output = ConstraintUtil.appendTwoStrings(new StringBuilder(), output, "}");
            }
        } else if ('z' == command) {
            if (!isRefresh()) {
                // The glyph build uses a narrower 29 by 10 header and a rectangle with rangeStart
                // -10 and primaryOffset 1, followed by the glyph's full render.
                output = NotationBuilder.writeHeader(29, 10);
                output = ConstraintUtil.appendFormattedDouble(9, 5, 3.0, new StringBuilder().append(output));
                StringBuilder builder = new StringBuilder().append(output);
                RectNode rect = NotationBuilder.newRectNode();
                rect.rangeStart = -10.0;
                rect.rangeEnd = 10.0;
                rect.uppercase = 1;
                rect.primaryOffset = 1.0;
                rect.secondaryOffset = -5.0;
                rect.level = 26;
                output = ConstraintUtil.appendRectNode(rect, builder);
                output = output + glyph.render();
                output = ConstraintUtil.appendStringsWithState(new StringBuilder(), output, "|z");
                output = ConstraintUtil.appendTwoStrings(new StringBuilder(), output, "}");
            } else {
                updateGlyph();
            }
        } else if ('c' == command) {
            if (!isRefresh()) {
                output = NotationBuilder.writeHeader(50, 13);
                // The gauge and trend builds both put touchInput.version directly after the
                // header.
                output = output + touchInput.version;

                output = output + gauge.render();

                output = ConstraintUtil.appendStringsWithState(new StringBuilder(), output, "|z");
                output = ConstraintUtil.appendTwoStrings(new StringBuilder(), output, "}");
            } else {
                updateGauge();
            }
        } else if ('d' == command) {
            if (!isRefresh()) {
                output = NotationBuilder.writeHeader(50, 12);
                output = output + touchInput.version;

                StringBuilder builder = new StringBuilder().append(output);
                TextNode text = NotationBuilder.newTextNode();
                // The "Output" text node at offsets 15 and 6 with exponent 3 is written before the
                // trend render.
                text.exponent = 3;
                text.label = "Output";
                text.primaryOffset = 15.0;
                text.secondaryOffset = 6.0;
                output = ConstraintUtil.appendTextNode(text, builder);
                output = output + trend.render();
                output = ConstraintUtil.appendStringsWithState(new StringBuilder(), output, "|z");
                output = ConstraintUtil.appendTwoStrings(new StringBuilder(), output, "}");
            } else {
                updateTrend();
            }
        }
        return new ViewStateAdapter(output);
    }

    /**
     * Emits the gauge footer on every call, with no change check, between an open block and the
     * closing brace.
     */
    public final void updateGauge() {
        output = NotationBuilder.writeOpenBlock(false);
        output = output + gauge.renderFooter();
        output = ConstraintUtil.appendTwoStrings(new StringBuilder(), output, "}");
    }

    /**
     * Emits the result of renderIfChanged, whereas the 'd' build uses the full render.
     */
    public final void updateTrend() {
        output = NotationBuilder.writeOpenBlock(false);
        output = output + trend.renderIfChanged();
        output = ConstraintUtil.appendTwoStrings(new StringBuilder(), output, "}");
    }

    /**
     * Sent after every 'A' and 'C' and on a 'z' refresh, whether or not the glyph level changed.
     */
    public final void updateGlyph() {
        output = NotationBuilder.writeOpenBlock(false);
        output = output + glyph.renderIfChanged();
        output = ConstraintUtil.appendTwoStrings(new StringBuilder(), output, "}");
    }

    /**
     * The glyph starts at level 1, so the first matching 'A' moves it to 2 and sets alternate. The
     * trend starts at level 0, and the gauge bounds are set to 10 and 8 before any build.
     */
    public PwmCommandEncoder() {
        glyph.text = "9";
        glyph.flag = 0;
        glyph.setLevel(1);
        gauge.text = "<+3><bk>PWM ";
        gauge.setBounds(10.0, 8.0);
        version = "";
        trend.setSize(35, 6);
        trend.scale = 1.5f;
        trend.setLevel(0);
        label.text = "A0";
    }

}
