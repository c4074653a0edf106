/*
 * Builds the notation for a channel-to-mode selector, then sends small updates when the mode
 * changes. render lays out one column per mode (input, pull-up, output, and PWM when withPwm is
 * set), each ending in a mode line whose repeat id is spacing plus the mode number. It then adds
 * one group per channel, whose links reach those same ids, and draws the link to the channel's own
 * mode wide. The current mode is the inherited flag: setMode clamps it, modeLabel draws spacing +
 * flag on top, and renderIfChanged resends that only on change or when dirty is set.
 */
package app.circuit.parts;

import androidx.activity.j_2;
import app.bluetooth.ConstraintUtil;
import app.circuit.scene.CurveNode;
import app.circuit.scene.NotationBuilder;
import app.circuit.scene.NotationNode;
import app.fragment.FragmentUtils;

/**
 * Draws the channel selector with the input, pull-up input, output and optional PWM modes,
 * one link per channel and mode.
 */
public final class PullupDiagram extends GlyphStyle {
    /**
     * Shared NotationBuilder.instance, which modeLabel passes to ConstraintUtil when it builds
     * curve nodes and builders.
     */
    public final NotationBuilder style = NotationBuilder.instance;

    // Base id of the mode lines; spacing + 0..3 are input, pull-up, output and PWM.
    public final int spacing;
    /**
     * Each character is both the text of a channel's mark and the key of every link in that
     * channel's group, so the two must match for the links to attach.
     */
    public final char channelA = 'a', channelB = 'b', channelC = 'c', channelPwm = 'p';

    // Whether the diagram shows the PWM column group
    public final boolean withPwm;

    // Dirty flag for mode transition
    public boolean dirty;
    /**
     * Mode last returned by renderIfChanged. It starts at 0 like flag, so a fresh diagram reports no
     * change until setMode moves flag or dirty is set.
     */
    public int lastMode;

    /**
     * pwm fixes the layout for the object's lifetime, because withPwm is final: the PWM column,
     * the PWM links and the highest allowed mode are all decided here. offsetX 20 and offsetY 5 go
     * into the writeTriple that opens render.
     */
    public PullupDiagram(boolean pwm) {
        super();
        dirty = false;
        lastMode = 0;
        offsetX = 20.0;
        offsetY = 5.0;
        spacing = j_2.l1(4);
        // Starts on the input mode, equal to lastMode, so the first renderIfChanged is empty unless
        // dirty is set.
        flag = 0;
        withPwm = pwm;
    }

    // ---- render -------------------------------------------------------------

    public final String render() {
        var acc = "" + NotationBuilder.writeTriple(offsetX, offsetY, scale);
        // A null text skips the caption entirely, and nothing later in render depends on it.
        if (text != null) {
            final var bld0 = FragmentUtils.startBuilder(acc);
            final var t = NotationBuilder.newTextNode();
            t.degree = 1;
            t.exponent = 3;
            t.label = text;
            t.index = 0;
            t.primaryOffset = -18.0;
            t.secondaryOffset = 0.0;
            acc = ConstraintUtil.appendTextNode(t, bld0);
        }

        // Mode columns: symbol, caption, a short tick and the mode line
        var bld = FragmentUtils.startBuilder(ConstraintUtil.appendFormattedDouble(-10, 0, 0.5, FragmentUtils.startBuilder(acc)));
        var label = NotationBuilder.newTextNode();
        label.label = "<";
        label.exponent = 8;
        label.primaryOffset = 1.5;
        label.secondaryOffset = -8.0;
        bld = FragmentUtils.startBuilder(ConstraintUtil.appendTextNode(label, bld));
        label = NotationBuilder.newTextNode();
        label.label = "Input";
        label.exponent = 6;
        label.primaryOffset = 0.0;
        label.secondaryOffset = 9.0;
        bld = FragmentUtils.startBuilder(ConstraintUtil.appendTextNode(label, bld));
        // Short tick: index 0 and scale 3.0, with no repeat id set, unlike the mode line after it.
        var line = new CurveNode();
        line.index = 1;
        line.index = 0;
        line.scale = 3.0;
        bld = FragmentUtils.startBuilder(ConstraintUtil.appendCurveNode(line, bld));
        line = new CurveNode();
        line.index = 1;
        // This repeat id ties the column to its mode: spacing + 0 input, + 1 pull-up, + 2 output, + 3
        // PWM. modeLabel and the channel links use the same ids.
        line.repeat = spacing;
        // Index 15 with scale 2.0 is the thin style that modeLabel also uses for the unselected
        // lines. Index 0 marks the highlighted line or the wide link.
        line.index = 15;
        line.scale = 2.0;
        // The "|z" closes the input column's group before the pull-up column opens at x = 0.
        bld = FragmentUtils.startBuilder(ConstraintUtil.appendFormattedDouble(0, 0, 0.5,
                FragmentUtils.startBuilder(FragmentUtils.concatStrings(ConstraintUtil.appendCurveNode(line, bld), "|z"))));

        label = NotationBuilder.newTextNode();
        label.label = "<<-3>\u2191";
        label.exponent = 8;
        label.primaryOffset = -1.0;
        label.secondaryOffset = -8.0;
        bld = FragmentUtils.startBuilder(ConstraintUtil.appendTextNode(label, bld));
        label = NotationBuilder.newTextNode();
        label.label = "Input\nPullup";
        label.exponent = 6;
        label.primaryOffset = 0.0;
        label.secondaryOffset = 9.0;
        bld = FragmentUtils.startBuilder(ConstraintUtil.appendTextNode(label, bld));
        line = new CurveNode();
        line.index = 1;
        line.index = 0;
        line.scale = 3.0;
        bld = FragmentUtils.startBuilder(ConstraintUtil.appendCurveNode(line, bld));
        line = new CurveNode();
        line.index = 1;
        line.repeat = spacing + 1;
        line.index = 15;
        line.scale = 2.0;
        // The pull-up column closes the same way, and the output column opens at x = 10.
        bld = FragmentUtils.startBuilder(ConstraintUtil.appendFormattedDouble(10, 0, 0.5,
                FragmentUtils.startBuilder(FragmentUtils.concatStrings(ConstraintUtil.appendCurveNode(line, bld), "|z"))));

        label = NotationBuilder.newTextNode();
        label.label = ">";
        label.exponent = 8;
        label.primaryOffset = 1.5;
        label.secondaryOffset = -8.0;
        bld = FragmentUtils.startBuilder(ConstraintUtil.appendTextNode(label, bld));
        label = NotationBuilder.newTextNode();
        label.label = "Output";
        label.exponent = 6;
        label.primaryOffset = 0.0;
        label.secondaryOffset = 9.0;
        bld = FragmentUtils.startBuilder(ConstraintUtil.appendTextNode(label, bld));
        line = new CurveNode();
        line.index = 1;
        line.index = 0;
        line.scale = 3.0;
        bld = FragmentUtils.startBuilder(ConstraintUtil.appendCurveNode(line, bld));
        line = new CurveNode();
        line.index = 1;
        line.repeat = spacing + 2;
        line.index = 15;
        line.scale = 2.0;
        // The output column's result goes into acc rather than bld, so the optional PWM block can
        // either extend it or leave it as the last column.
        acc = FragmentUtils.concatStrings(ConstraintUtil.appendCurveNode(line, bld), "|z");
        // The PWM column is built only when withPwm is set, at x = 20 with id spacing + 3.
        // setMode's ceiling follows the same flag, so no mode can point at a line that was not
        // drawn.
        if (withPwm) {
            bld = FragmentUtils.startBuilder(ConstraintUtil.appendFormattedDouble(20, 0, 0.5, FragmentUtils.startBuilder(acc)));
            label = NotationBuilder.newTextNode();
            label.label = "&#126;";
            label.exponent = 8;
            label.primaryOffset = 1.5;
            label.secondaryOffset = -8.0;
            bld = FragmentUtils.startBuilder(ConstraintUtil.appendTextNode(label, bld));
            label = NotationBuilder.newTextNode();
            label.label = "PWM";
            label.exponent = 6;
            label.primaryOffset = 0.0;
            label.secondaryOffset = 9.0;
            bld = FragmentUtils.startBuilder(ConstraintUtil.appendTextNode(label, bld));
            line = new CurveNode();
            line.index = 1;
            line.index = 0;
            line.scale = 3.0;
            bld = FragmentUtils.startBuilder(ConstraintUtil.appendCurveNode(line, bld));
            line = new CurveNode();
            line.index = 1;
            line.repeat = spacing + 3;
            line.index = 15;
            line.scale = 2.0;
            acc = FragmentUtils.concatStrings(ConstraintUtil.appendCurveNode(line, bld), "|z");
        }

        // Channel a: its mark and a link to every mode line, the input link drawn wide
        bld = FragmentUtils.startBuilder(ConstraintUtil.appendFormattedDouble(-10, 0, 0.5, FragmentUtils.startBuilder(acc)));
        var mark = NotationBuilder.newMarkNode();
        mark.setText(channelA);
        mark.rangeStart = 2.0;
        mark.rangeEnd = 2.0;
        mark.primaryOffset = -1.0;
        mark.secondaryOffset = -1.0;
        mark.repeat = 0;
        bld = FragmentUtils.startBuilder(FragmentUtils.appendMarkNodeLabel(mark, bld));
        // Each link is keyed by the channel of the mark above. The link to the channel's own mode
        // line, id spacing + 0 here, uses index 0 and scale 4.0; the others use index 15 and
        // scale 2.0.
        var link = NotationBuilder.newExNode();
        link.key = channelA;
        NotationNode shape = new CurveNode();
        shape.index = 1;
        shape.repeat = spacing;
        shape.index = 0;
        shape.scale = 4.0;
        link.child = shape;
        bld = FragmentUtils.startBuilder(FragmentUtils.appendExNodeLabel(link, bld));
        link = NotationBuilder.newExNode();
        link.key = channelA;
        shape = new CurveNode();
        shape.index = 1;
        shape.repeat = spacing + 1;
        shape.index = 15;
        shape.scale = 2.0;
        link.child = shape;
        bld = FragmentUtils.startBuilder(FragmentUtils.appendExNodeLabel(link, bld));
        link = NotationBuilder.newExNode();
        link.key = channelA;
        shape = new CurveNode();
        shape.index = 1;
        shape.repeat = spacing + 2;
        shape.index = 15;
        shape.scale = 2.0;
        link.child = shape;
        // As with the columns, the last unconditional link lands in acc so the PWM link can be
        // appended or skipped. Either way, acc ends up holding channel a's full group.
        acc = FragmentUtils.appendExNodeLabel(link, bld);
        if (withPwm) {
            bld = FragmentUtils.startBuilder(acc);
            link = NotationBuilder.newExNode();
            link.key = channelA;
            shape = new CurveNode();
            shape.index = 1;
            shape.repeat = spacing + 3;
            shape.index = 15;
            shape.scale = 2.0;
            link.child = shape;
            acc = FragmentUtils.appendExNodeLabel(link, bld);
        }

        // Channel b: the pull-up link drawn wide
        bld = FragmentUtils.startBuilder(ConstraintUtil.appendFormattedDouble(0, 0, 0.5,
                FragmentUtils.startBuilder(FragmentUtils.concatStrings(acc, "|z"))));
        mark = NotationBuilder.newMarkNode();
        mark.setText(channelB);
        mark.rangeStart = 2.0;
        mark.rangeEnd = 2.0;
        mark.primaryOffset = -1.0;
        mark.secondaryOffset = -1.0;
        mark.repeat = 0;
        bld = FragmentUtils.startBuilder(FragmentUtils.appendMarkNodeLabel(mark, bld));
        link = NotationBuilder.newExNode();
        link.key = channelB;
        shape = new CurveNode();
        shape.index = 1;
        shape.repeat = spacing;
        shape.index = 15;
        shape.scale = 2.0;
        link.child = shape;
        bld = FragmentUtils.startBuilder(FragmentUtils.appendExNodeLabel(link, bld));
        link = NotationBuilder.newExNode();
        link.key = channelB;
        shape = new CurveNode();
        shape.index = 1;
        shape.repeat = spacing + 1;
        shape.index = 0;
        shape.scale = 4.0;
        link.child = shape;
        bld = FragmentUtils.startBuilder(FragmentUtils.appendExNodeLabel(link, bld));
        link = NotationBuilder.newExNode();
        link.key = channelB;
        shape = new CurveNode();
        shape.index = 1;
        shape.repeat = spacing + 2;
        shape.index = 15;
        shape.scale = 2.0;
        link.child = shape;
        acc = FragmentUtils.appendExNodeLabel(link, bld);
        if (withPwm) {
            bld = FragmentUtils.startBuilder(acc);
            link = NotationBuilder.newExNode();
            link.key = channelB;
            shape = new CurveNode();
            shape.index = 1;
            shape.repeat = spacing + 3;
            shape.index = 15;
            shape.scale = 2.0;
            link.child = shape;
            acc = FragmentUtils.appendExNodeLabel(link, bld);
        }

        // Channel c: the output link drawn wide
        bld = FragmentUtils.startBuilder(ConstraintUtil.appendFormattedDouble(10, 0, 0.5,
                FragmentUtils.startBuilder(FragmentUtils.concatStrings(acc, "|z"))));
        mark = NotationBuilder.newMarkNode();
        mark.setText(channelC);
        mark.rangeStart = 2.0;
        mark.rangeEnd = 2.0;
        mark.primaryOffset = -1.0;
        mark.secondaryOffset = -1.0;
        mark.repeat = 0;
        bld = FragmentUtils.startBuilder(FragmentUtils.appendMarkNodeLabel(mark, bld));
        link = NotationBuilder.newExNode();
        link.key = channelC;
        shape = new CurveNode();
        shape.index = 1;
        shape.repeat = spacing;
        shape.index = 15;
        shape.scale = 2.0;
        link.child = shape;
        bld = FragmentUtils.startBuilder(FragmentUtils.appendExNodeLabel(link, bld));
        link = NotationBuilder.newExNode();
        link.key = channelC;
        shape = new CurveNode();
        shape.index = 1;
        shape.repeat = spacing + 1;
        shape.index = 15;
        shape.scale = 2.0;
        link.child = shape;
        bld = FragmentUtils.startBuilder(FragmentUtils.appendExNodeLabel(link, bld));
        link = NotationBuilder.newExNode();
        link.key = channelC;
        shape = new CurveNode();
        shape.index = 1;
        shape.repeat = spacing + 2;
        shape.index = 0;
        shape.scale = 4.0;
        link.child = shape;
        acc = FragmentUtils.appendExNodeLabel(link, bld);
        if (withPwm) {
            bld = FragmentUtils.startBuilder(acc);
            link = NotationBuilder.newExNode();
            link.key = channelC;
            shape = new CurveNode();
            shape.index = 1;
            shape.repeat = spacing + 3;
            shape.index = 15;
            shape.scale = 2.0;
            link.child = shape;
            acc = FragmentUtils.appendExNodeLabel(link, bld);
        }

        // Closes channel c's group whether or not PWM is shown. The PWM group, when present, opens
        // and closes its own group after this.
        acc = FragmentUtils.concatStrings(acc, "|z");
        if (withPwm) {
            // PWM channel: the PWM link drawn wide
            bld = FragmentUtils.startBuilder(ConstraintUtil.appendFormattedDouble(20, 0, 0.5, FragmentUtils.startBuilder(acc)));
            mark = NotationBuilder.newMarkNode();
            mark.setText(channelPwm);
            mark.rangeStart = 2.0;
            mark.rangeEnd = 2.0;
            mark.primaryOffset = -1.0;
            mark.secondaryOffset = -1.0;
            mark.repeat = 0;
            bld = FragmentUtils.startBuilder(FragmentUtils.appendMarkNodeLabel(mark, bld));
            link = NotationBuilder.newExNode();
            link.key = channelPwm;
            shape = new CurveNode();
            shape.index = 1;
            shape.repeat = spacing;
            shape.index = 15;
            shape.scale = 2.0;
            link.child = shape;
            bld = FragmentUtils.startBuilder(FragmentUtils.appendExNodeLabel(link, bld));
            link = NotationBuilder.newExNode();
            link.key = channelPwm;
            shape = new CurveNode();
            shape.index = 1;
            shape.repeat = spacing + 1;
            shape.index = 15;
            shape.scale = 2.0;
            link.child = shape;
            bld = FragmentUtils.startBuilder(FragmentUtils.appendExNodeLabel(link, bld));
            link = NotationBuilder.newExNode();
            link.key = channelPwm;
            shape = new CurveNode();
            shape.index = 1;
            shape.repeat = spacing + 2;
            shape.index = 15;
            shape.scale = 2.0;
            link.child = shape;
            bld = FragmentUtils.startBuilder(FragmentUtils.appendExNodeLabel(link, bld));
            link = NotationBuilder.newExNode();
            link.key = channelPwm;
            shape = new CurveNode();
            shape.index = 1;
            shape.repeat = spacing + 3;
            shape.index = 0;
            shape.scale = 4.0;
            link.child = shape;
            // The PWM channel's wide link is id spacing + 3, and this "|z" closes its x = 20
            // group.
            acc = FragmentUtils.concatStrings(FragmentUtils.appendExNodeLabel(link, bld), "|z");
        }
        // The mode lines close the full render too, so a fresh render already shows the current
        // mode and renderIfChanged only has to resend this part. The final "|z" matches the writeTriple
        // opened at the start.
        return FragmentUtils.concatStrings(FragmentUtils.startBuilder(acc).append(modeLabel()).toString(), "|z");
    }

    // Draws all mode lines thin, then the line of the current mode on top.
    public final String modeLabel() {
        // Builds into a fresh StringBuilder, so the result holds only the mode lines. It can
        // therefore be appended to render's output or sent alone by renderIfChanged.
        final var out = new StringBuilder("");
        final var snap = style;
        var line = ConstraintUtil.newCurveNode(snap);
        line.index = 1;
        line.repeat = spacing;
        line.index = 15;
        line.scale = 2.0;
        var bld = ConstraintUtil.newBuilderWith(ConstraintUtil.appendCurveNode(line, out), snap);
        line = new CurveNode();
        line.index = 1;
        line.repeat = spacing + 1;
        line.index = 15;
        line.scale = 2.0;
        bld = ConstraintUtil.newBuilderWith(ConstraintUtil.appendCurveNode(line, bld), snap);
        line = new CurveNode();
        line.index = 1;
        line.repeat = spacing + 2;
        line.index = 15;
        line.scale = 2.0;
        var acc = ConstraintUtil.appendCurveNode(line, bld);
        if (withPwm) {
            bld = ConstraintUtil.newBuilderWith(acc, snap);
            line = new CurveNode();
            line.index = 1;
            line.repeat = spacing + 3;
            line.index = 15;
            line.scale = 2.0;
            acc = ConstraintUtil.appendCurveNode(line, bld);
        }
        bld = ConstraintUtil.newBuilderWith(acc, snap);
        line = new CurveNode();
        line.index = 1;
        // The highlight id comes from flag. With flag 1 this is spacing + 1, the pull-up line,
        // redrawn with index 0 after the thin pass. flag is expected to stay between 0 and the
        // ceiling that setMode applies, so the id matches a drawn line.
        line.repeat = spacing + flag;
        line.index = 0;
        line.scale = 2.0;
        return ConstraintUtil.appendCurveNode(line, bld);
    }

    // Clamps the mode to the available modes (PWM only when shown).
    public final void setMode(int m) {
        // The ceiling keeps spacing + flag on a drawn mode line. With withPwm false, setMode(3)
        // gives 2 and setMode(-1) gives 0, so id spacing + 3, which that layout never draws, is
        // never highlighted.
        final var ceiling = withPwm ? 3 : 2;
        // With withPwm true, setMode(5) gives 3 and setMode(2) stays 2. The clamp changes values
        // only outside 0 to ceiling.
        if (m < 0) {
            m = 0;
        } else if (m > ceiling) {
            m = ceiling;
        }
        // Only flag is written. renderIfChanged notices the change by comparing flag against
        // lastMode, so setMode does not need to set dirty, and setting the same mode twice yields
        // no update.
        flag = m;
    }

    // Returns the mode lines if the mode changed or a redraw was requested, else an empty string.
    public final String renderIfChanged() {
        final String payload;
        // Worked trace: with flag 0 and lastMode 0, setMode(2) followed by renderIfChanged returns
        // modeLabel with spacing + 2 highlighted. A second call returns "" because lastMode is now
        // 2. Setting dirty forces one resend even when flag is unchanged.
        if (flag == lastMode && !dirty) payload = "";
        else payload = modeLabel();

        // The comparison above must run before lastMode is overwritten, or no change would ever be
        // seen. Both fields update on both paths, so each change or dirty request is reported only
        // once.
        lastMode = flag;
        dirty = false;

        return payload;
    }
}
