/*
 * Serves a screen that answers each message with markup text wrapped in a ViewStateAdapter.
 * processMessage parses the bytes, sets clockModel.value from the wall clock, then picks a reply
 * by the first character of the parsed command. The reply is a setup string, a short resume
 * string, a full drawing of curves, arcs and the model, or a refresh of the model alone. palette
 * and clockModel are created once in the constructor and shared by every call, while output is
 * rebuilt on each message, and refresh overwrites it too.
 */
package app.board;

import app.fragment.FragmentUtils;
import app.bluetooth.ConstraintUtil;
import app.bluetooth.ViewStateAdapter;
import app.circuit.parts.RateReadout;
import app.circuit.scene.ArcNode;
import app.circuit.scene.CurveNode;
import app.circuit.scene.NotationBuilder;
import app.screen.ScreenBase;

public final class ClockFaceRenderer extends ScreenBase {

    /**
     * Shared rate model whose value is rewritten from the clock on every message, and which is
     * rendered by both the full 'z' drawing and refresh.
     */
    public final RateReadout clockModel;
    /**
     * Added to the time-derived fraction on each message, so the model value always stays between
     * 80.0 and 83.4.
     */
    public final double baseOffset;

    public final NotationBuilder palette;
    /**
     * Reply under construction; processMessage clears it to empty first, so a '!' command returns
     * an empty reply.
     */
    public String output;

    /**
     * The model takes palette as its factory before any render, and its value stays 0.0 only until
     * the first message overwrites it.
     */
    public ClockFaceRenderer() {
        palette = NotationBuilder.instance;

        clockModel = new RateReadout();

        clockModel.factory = palette;

        clockModel.row = androidx.activity.j_2.l1(1);

        clockModel.value = 0.0;

        baseOffset = 80.0;
    }


    @Override
    public final ViewStateAdapter processMessage(final byte[] input) {
        output = "";

        // parseCommand must run first because the branch below reads the inherited command field;
        // charAt(0) needs that command to be non-empty.
        parseCommand(input);

        final char commands = command.charAt(0);

        // Dividing milliseconds by 100.0 and truncating counts tenths of a second; for example,
        // 1234567 ms gives tick 12345.
        final long tick = (long)(System.currentTimeMillis() / 100.0);

        // cycles through 0.0 .. 3.4 every 3.5 seconds
        final double newVal = tick % 35 / 10.0;

        // With tick 12345, 12345 % 35 is 25, so newVal is 2.5 and total is 82.5.
        final double total = baseOffset + newVal;

        clockModel.value = total;

        // '.' answers with the setup string when isRefresh() is false, and with the short '{;|A}'
        // reply when it is true.
        if ('.' == commands) {
            if (!isRefresh()) {
                output = FragmentUtils.appendTwoStrings(new StringBuilder(), output, "{,");
                output = FragmentUtils.appendTwoStrings(new StringBuilder(), output, "~`3000");

                // The versionSuffix() text sits between the literal prefix and the '|+A~z}' tail.
                output = output + versionSuffix();

                output = FragmentUtils.appendTwoStrings(new StringBuilder(), output,  "|" + '+' + 'A' + '~' + 'z');
                output = FragmentUtils.appendTwoStrings(new StringBuilder(), output, "}");
            } else {
                output = FragmentUtils.appendTwoStrings(new StringBuilder(), output, "{;");
                output = FragmentUtils.appendTwoStrings(new StringBuilder(), output, "|" + 'A');
                output = FragmentUtils.appendTwoStrings(new StringBuilder(), output, "}");
            }
        } else if ('A' == commands) {
            // The key character is read but not compared, so any 'A' message re-renders the model
            // with the new time value.
            getKeyChar();

            refresh();
        } else if ('z' == commands) {
            // 'z' builds the full drawing unless isRefresh() is true, in which case only the model
            // is re-rendered.
            if (!isRefresh()) {
                palette.getClass();

                final boolean wide = false;

                output = NotationBuilder.writeHeaderWith(20, 25, 15, wide);

                output = output + versionSuffix();

                output = ConstraintUtil.appendStringAndValue(new StringBuilder(), output, 10, 10);

                // header is kept aside because the node chain below starts from an empty builder
                // and is concatenated after it.
                final String header = output;

                StringBuilder sb0;
                CurveNode hCurve;
                StringBuilder dSide;
                CurveNode rightD;
                ArcNode topArc;
                double stored;
                StringBuilder cStart;
                ArcNode midArc;
                StringBuilder cEnd;
                ArcNode bottomArc;
                StringBuilder below;
                StringBuilder aboveF;
                StringBuilder afterExtra;
                CurveNode extra;

                // Each append helper returns a String that FragmentUtils.startBuilder rewraps, so
                // each node lands after the previous one: two curves, three arcs, two more curves,
                // then the model render.
                sb0 = new StringBuilder("");

                hCurve = ConstraintUtil.newCurveNode(clockModel.factory);

                hCurve.index = 11;
                hCurve.uppercase = 1;
                hCurve.scale = 9.0;

                dSide = FragmentUtils.startBuilder(ConstraintUtil.appendCurveNode(hCurve, sb0));

                rightD = new CurveNode();

                rightD.index = 0;
                rightD.scale = 9.0;

                aboveF = FragmentUtils.startBuilder(ConstraintUtil.appendCurveNode(rightD, dSide));

                topArc = new ArcNode();

                topArc.index = 13;
                topArc.uppercase = 1;
                topArc.scale = 8.0;
                topArc.startValue = 0.0;

                // The float 60.0F is widened to double and kept in stored, so midArc ends at the
                // same 60.0 as topArc.
                stored = topArc.endValue = 60.0F;

                cStart = FragmentUtils.startBuilder(ConstraintUtil.appendArcNode(topArc, aboveF));

                midArc = new ArcNode();

                midArc.index = 13;
                midArc.uppercase = 1;
                midArc.scale = 8.0;
                midArc.startValue = 120.0;
                midArc.endValue = stored;

                cEnd = FragmentUtils.startBuilder(ConstraintUtil.appendArcNode(midArc, cStart));

                bottomArc = new ArcNode();

                bottomArc.index = 13;
                bottomArc.uppercase = 1;
                bottomArc.scale = 8.0;
                bottomArc.startValue = -60.0;
                bottomArc.endValue = -60.0F;

                below = FragmentUtils.startBuilder(ConstraintUtil.appendArcNode(bottomArc, cEnd));

                extra = new CurveNode();

                extra.uppercase = 1;
                extra.index = 11;
                extra.scale = 2.0;

                afterExtra = FragmentUtils.startBuilder(ConstraintUtil.appendCurveNode(extra, below));

                // extra is reused for the second curve; the first is already appended, so
                // reassigning it leaves afterExtra unchanged.
                extra = new CurveNode();

                extra.uppercase = 1;
                extra.index = 13;
                extra.scale = 1.0;

                output = header + FragmentUtils.startBuilder(ConstraintUtil.appendCurveNode(extra, afterExtra))
                        .append(clockModel.render())
                        .toString();

                // The '|z' tail and closing brace come after the model render.
                output = ConstraintUtil.appendStringsWithState(new StringBuilder(), output, "|z");

                output = ConstraintUtil.appendTwoStrings(new StringBuilder(), output, "}");
            } else {
                refresh();
            }
        } else if ('!' != commands) {
            // Unknown commands get '{}', while '!' skips every branch and keeps the empty reply.
            output = "{}";
        }

        return new ViewStateAdapter(output);
    }

    /**
     * Writes an open block, the model render at its current value and a closing brace into output,
     * replacing whatever was there.
     */
    public final void refresh() {
        palette.getClass();

        output = NotationBuilder.writeOpenBlock(false);

        output = output + clockModel.render();

        output = ConstraintUtil.appendTwoStrings(new StringBuilder(), output,  "}");
    }
}
