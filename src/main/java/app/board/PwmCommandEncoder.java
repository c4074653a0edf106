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

/**
 * Screen that answers each received command with one notation string. Build branches run when
 * isUpdate() is false, and update branches run otherwise.
 */
public final class PwmCommandEncoder extends ScreenBase {
    public String output;
    public final NotationBuilder notation = NotationBuilder.INSTANCE;
    public final LabelledGauge gauge = new LabelledGauge('P', 0);
    public final TrendLabel trend = new TrendLabel(0);
    public final LabelElement label = new LabelElement(1);
    public final GlyphCell glyph = new GlyphCell('a', 0);

    @Override
    public final ViewStateAdapter handle(byte[] buffer) {
        // Reset before parsing so that a command not listed here returns an empty string and
        // nothing from the previous reply carries over.
        output = "";
        parse(buffer);
        // charAt(0) throws if the parsed message is empty, so this relies on parse leaving at
        // least one character.
        char command = message.charAt(0);
        if ('.' == command) {
            if (!isUpdate()) {
                output = FragmentUtils.concat(new StringBuilder(), output, "{,");
                output = FragmentUtils.concat(new StringBuilder(), output, "~`0");
                output = FragmentUtils.concat(new StringBuilder(), output, "|+A~z");
                output = FragmentUtils.concat(new StringBuilder(), output, "}");
            } else {
                output = FragmentUtils.concat(new StringBuilder(), output, "{;");
                output = FragmentUtils.concat(new StringBuilder(), output, "|A");
                output = FragmentUtils.concat(new StringBuilder(), output, "}");
            }
        } else if ('A' == command) {
            char target = readId();
            GlyphCell metric = glyph;
            if (metric.id == target) {
                // Cycle the level through 0..3
                int value = metric.getLevel() + 1;
                // From level 3 the sum is 4 and wraps to 0, so the sequence is 0, 1, 2, 3, 0.
                metric.setLevel(value > 3 ? 0 : value);
            }
            // isInput is recomputed on every 'A', even when the id did not match, and is true only
            // at level 2.
            if (metric.getLevel() == 2) {
                metric.isInput = true;
            } else {
                metric.isInput = false;
            }
            updateGlyph();
        } else if ('C' == command) {
            char targetStatus = readId();
            GlyphCell status = glyph;
            if (status.id == targetStatus) {
                status.setLevel(status.getLevel() + 1);
            }
            updateGauge();
        } else if ('D' == command) {
            char targetControl = readId();
            TrendLabel control = trend;
            if (control.id == targetControl) {
                // The new level comes from base, not from the current level: a base of 0 gives 1,
                // and any other base gives 0.
                int value = control.base == 0 ? 1 : 0;
                control.setLevel(value);
            }
            updateTrend();
        } else if ('m' == command) {
            if (!isUpdate()) {
                // The build adds a header, a grid, a 10 by 10 rect offset to (-1, -5) and then the
                // label.
                output = NotationBuilder.header(50, 10);
                output = ConstraintUtil.appendGrid(10, 5, 3.0, new StringBuilder().append(output));
                StringBuilder builder = new StringBuilder().append(output);
                RectNode rect = NotationBuilder.newRect();
                rect.width = 10.0;
                rect.height = 10.0;
                rect.mode = 1;
                rect.offsetX = -1.0;
                rect.offsetY = -5.0;
                rect.align = 26;
                output = ConstraintUtil.appendRect(rect, builder);
                output = output + label.next();
                output = ConstraintUtil.appendSuffix(new StringBuilder(), output, "|z");
                output = ConstraintUtil.appendClosing(new StringBuilder(), output, "}");
            } else {
                output = NotationBuilder.update(false);
                output = output + label.blendValue();
                output = ConstraintUtil.appendClosing(new StringBuilder(), output, "}");
            }
        } else if ('z' == command) {
            if (!isUpdate()) {
                output = NotationBuilder.header(29, 10);
                output = ConstraintUtil.appendGrid(9, 5, 3.0, new StringBuilder().append(output));
                StringBuilder builder = new StringBuilder().append(output);
                RectNode rect = NotationBuilder.newRect();
                // This is the same rect as in the 'm' branch with width and offsetX negated, -10
                // and 1 instead of 10 and -1.
                rect.width = -10.0;
                rect.height = 10.0;
                rect.mode = 1;
                rect.offsetX = 1.0;
                rect.offsetY = -5.0;
                rect.align = 26;
                output = ConstraintUtil.appendRect(rect, builder);
                output = output + glyph.build();
                output = ConstraintUtil.appendSuffix(new StringBuilder(), output, "|z");
                output = ConstraintUtil.appendClosing(new StringBuilder(), output, "}");
            } else {
                updateGlyph();
            }
        } else if ('c' == command) {
            if (!isUpdate()) {
                output = NotationBuilder.header(50, 13);
                output = output + parent.title();

                output = output + gauge.render();

                output = ConstraintUtil.appendSuffix(new StringBuilder(), output, "|z");
                output = ConstraintUtil.appendClosing(new StringBuilder(), output, "}");
            } else {
                updateGauge();
            }
        } else if ('d' == command) {
            if (!isUpdate()) {
                output = NotationBuilder.header(50, 12);
                output = output + parent.title();

                StringBuilder builder = new StringBuilder().append(output);
                TextNode text = NotationBuilder.newText();
                text.fontSize = 3;
                text.text = "Output";
                text.offsetX = 15.0;
                text.offsetY = 6.0;
                output = ConstraintUtil.appendText(text, builder);
                output = output + trend.process();
                output = ConstraintUtil.appendSuffix(new StringBuilder(), output, "|z");
                output = ConstraintUtil.appendClosing(new StringBuilder(), output, "}");
            } else {
                updateTrend();
            }
        }
        return new ViewStateAdapter(output);
    }

    /**
     * The update helpers replace output rather than append to it, so each must be the last write
     * in its branch.
     */
    public final void updateGauge() {
        output = NotationBuilder.update(false);
        output = output + gauge.renderFooter();
        output = ConstraintUtil.appendClosing(new StringBuilder(), output, "}");
    }

    public final void updateTrend() {
        output = NotationBuilder.update(false);
        output = output + trend.build();
        output = ConstraintUtil.appendClosing(new StringBuilder(), output, "}");
    }

    public final void updateGlyph() {
        output = NotationBuilder.update(false);
        output = output + glyph.process();
        output = ConstraintUtil.appendClosing(new StringBuilder(), output, "}");
    }

    /**
     * The trend starts at level 0, so the first 'D' sets it from base.
     */
    public PwmCommandEncoder() {
        glyph.text = "9";
        glyph.state = 0;
        glyph.setStyle(1);
        gauge.text = "<+3><bk>PWM ";
        gauge.setPosition(10.0, 8.0);
        caption = "";
        trend.setSize(35, 6);
        trend.scale = 1.5f;
        trend.setLevel(0);
        label.text = "A0";
    }

}
