/*
 * Serves a two-state switch screen. An 'A' message whose key is 'a' flips toggle and returns only
 * the redrawn moving parts. A 'z' message returns the full drawing: a caption, a frame, OFF and ON
 * labels, then the same moving parts. buildDetails is shared by both paths and reads toggle,
 * period, startChar and endChar, so it must run after toggle is updated. Commands are matched as
 * whole strings, and any other command gets the reply '{}'.
 */
package app.board;

import app.fragment.FragmentUtils;
import app.bluetooth.ConstraintUtil;
import app.bluetooth.ViewStateAdapter;
import app.circuit.scene.ExNode;
import app.circuit.scene.MarkNode;
import app.circuit.scene.NotationBuilder;
import app.circuit.scene.NotationNode;
import app.circuit.scene.RectNode;
import app.circuit.scene.TextNode;
import app.screen.ScreenBase;

public final class StatusFaceRenderer extends ScreenBase {

    public final NotationBuilder palette;

    /**
     * Caption text drawn at the top of the full 'z' drawing.
     */
    public final String label;
    /**
     * Holds 0 or 1; flips on each matching key press and decides where buildDetails places its
     * rectangles and marks.
     */
    public int toggle;
    /**
     * Repeat count for both buildDetails rectangles; the OFF and ON labels use period + 1 and
     * period + 2.
     */
    public final int period;
    /**
     * Labels the first mark, and is also the key of the ExNode cursor in buildDetails.
     */
    public final char startChar;
    /**
     * Labels the second mark in buildDetails.
     */
    public final char endChar;
    /**
     * Reply text; processMessage sets it to '{}' up front, so unmatched commands still get an
     * answer.
     */
    public String output;

    public StatusFaceRenderer() {
        this.palette = NotationBuilder.instance;

        this.label = "Label";
        this.toggle = 0;
        this.period = androidx.activity.j_2.l1(3);
        this.startChar = 'a';
        this.endChar = 'b';
    }

    @Override
    public final ViewStateAdapter processMessage(final byte[] input) {
        output = "{}";

        parseCommand(input);

        // The whole command is compared with equals, so a command such as "Az" matches no branch
        // and keeps the '{}' reply.
        final String commands = this.command;

        if (".".equals(commands)) {
            // The setup reply is always the fixed string '{,`0|+A~z}'.
            output = "{,`0";

            output = FragmentUtils.appendTwoStrings(new StringBuilder(), output, "|+A~z}");
        } else if ("A".equals(commands)) {
            // Only the key 'a' flips the toggle; any other key answers '{}' and leaves the state
            // unchanged.
            final char expected = 'a';
            final char got = getKeyChar();

            output = "{}";

            if (expected == got) {
                if (this.toggle != 0) {
                    this.toggle = 0;
                } else {
                    this.toggle = 1;
                }

                // The reply holds only the buildDetails output between '{+' and '}', drawn with
                // the new toggle value.
                output = "{+";

                output = output + buildDetails();

                output = FragmentUtils.appendTwoStrings(new StringBuilder(), output, "}");
            } else {
                output = "{}";
            }
        } else if ("z".equals(commands)) {
            // reset() runs before the full drawing is built.
            reset();

            final int width = 50;
            final int height = 30;

            palette.getClass();

            output = NotationBuilder.writeHeader(width, height);

            output = ConstraintUtil.appendFormattedDouble(15, 8, 1.5, new StringBuilder().append(output));

            // header is kept aside because the node chain below starts from an empty builder and
            // is concatenated after it.
            final String header = output;

            String diagram;
            final StringBuilder sb = new StringBuilder("");

            TextNode textLabel = NotationBuilder.newTextNode();

            textLabel.exponent = 2;
            textLabel.degree = 1;
            textLabel.label = this.label;
            textLabel.index = 9;
            textLabel.primaryOffset = 0.0;
            textLabel.secondaryOffset = 4.0;

            StringBuilder afterLabel;
            RectNode rect;
            StringBuilder afterRect;
            TextNode offLabel;
            StringBuilder afterOff;
            TextNode onLabel;

            // Each append helper's String result is rewrapped by startBuilder, chaining the
            // caption, frame, OFF label and ON label in that order before the moving parts.
            afterLabel = FragmentUtils.startBuilder(ConstraintUtil.appendTextNode(textLabel, sb));

            rect = NotationBuilder.newRectNode();

            rect.index = 8;
            rect.marked = 1;
            rect.uppercase = 1;
            rect.rangeStart = 12.0;
            rect.rangeEnd = 3.0;
            rect.primaryOffset = -6.0;
            rect.secondaryOffset = -1.5;

            afterRect = FragmentUtils.startBuilder(ConstraintUtil.appendRectNode(rect, afterLabel));

            offLabel = NotationBuilder.newTextNode();

            offLabel.exponent = -1;
            offLabel.label = "OFF";
            // The OFF label repeats one more time than period, and the ON label two more.
            offLabel.repeat = this.period + 1;
            offLabel.index = 15;
            offLabel.primaryOffset = -3.0;
            offLabel.secondaryOffset = 0.0;

            afterOff = FragmentUtils.startBuilder(ConstraintUtil.appendTextNode(offLabel, afterRect));

            onLabel = NotationBuilder.newTextNode();

            onLabel.exponent = -1;
            onLabel.label = "ON";
            onLabel.repeat = this.period + 2;
            onLabel.index = 15;
            onLabel.primaryOffset = 3.0;
            onLabel.secondaryOffset = 0.0;

            diagram = FragmentUtils.startBuilder(ConstraintUtil.appendTextNode(onLabel, afterOff))
                    .append(buildDetails())
                    .toString();

            output = header + diagram;

            output = FragmentUtils.appendTwoStrings(new StringBuilder(), output, "}");
        }

        return new ViewStateAdapter(output);
    }

    /**
     * Builds the parts that move with toggle: a rectangle, two marks, and an ExNode cursor
     * wrapping a second rectangle, each appended after the previous one.
     */
    public final String buildDetails() {
        String details;

        StringBuilder b = new StringBuilder("");

        NotationBuilder builder = (this.palette);

        builder.getClass();

        RectNode rect = NotationBuilder.newRectNode();

        rect.uppercase = 1;
        rect.marked = 1;
        rect.repeat = this.period;
        rect.rangeStart = 6.0;
        rect.rangeEnd = 4.0;
        // With toggle 1 this rectangle sits at offset 0 with index 2; with toggle 0 it sits at -6
        // with index 0, the reverse of rect2 below.
        rect.primaryOffset = this.toggle != 0 ? 0 : -6;
        rect.secondaryOffset = -2.0;
        rect.index = this.toggle != 0 ? 2 : 0;

        final String base = ConstraintUtil.appendRectNode(rect, b);

        String marks;

        // the toggle decides which of the two marks sits at the left offset
        if (this.toggle != 0) {
            // When toggled, startChar's mark sits at -6 and endChar's at 0; the else branch swaps
            // these two offsets.
            StringBuilder afterBase = FragmentUtils.startBuilder(base);

            MarkNode leftMark = NotationBuilder.newMarkNode();

            leftMark.setText(this.startChar);

            leftMark.rangeStart = 6.0;
            leftMark.rangeEnd = 4.0;
            leftMark.primaryOffset = -6.0;
            leftMark.secondaryOffset = -2.0;
            // In both branches the first mark uses suffixCount 0 and the second 512; only the
            // offsets change.
            leftMark.suffixCount = 0;

            StringBuilder afterLeft = FragmentUtils.startBuilder(FragmentUtils.appendMarkNodeLabel(leftMark, afterBase));

            MarkNode rightMark = NotationBuilder.newMarkNode();

            rightMark.setText(this.endChar);

            rightMark.rangeStart = 6.0;
            rightMark.rangeEnd = 4.0;
            rightMark.primaryOffset = 0.0;
            rightMark.secondaryOffset = -2.0;
            rightMark.suffixCount = 512;

            marks = FragmentUtils.appendMarkNodeLabel(rightMark, afterLeft);
        } else {
            StringBuilder afterBase = FragmentUtils.startBuilder(base);

            MarkNode startMark = NotationBuilder.newMarkNode();

            startMark.setText(this.startChar);

            startMark.rangeStart = 6.0;
            startMark.rangeEnd = 4.0;
            startMark.primaryOffset = 0.0;
            startMark.secondaryOffset = -2.0;
            startMark.suffixCount = 0;

            StringBuilder afterStart = FragmentUtils.startBuilder(FragmentUtils.appendMarkNodeLabel(startMark, afterBase));

            MarkNode endMark = NotationBuilder.newMarkNode();

            endMark.setText(this.endChar);

            endMark.rangeStart = 6.0;
            endMark.rangeEnd = 4.0;
            endMark.primaryOffset = -6.0;
            endMark.secondaryOffset = -2.0;
            endMark.suffixCount = 512;

            marks = FragmentUtils.appendMarkNodeLabel(endMark, afterStart);
        }

        StringBuilder b2 = FragmentUtils.startBuilder(marks);

        // The cursor is keyed by startChar and carries rect2 as its child, so rect2 is written
        // through appendExNodeLabel rather than appendRectNode.
        ExNode cursor = NotationBuilder.newExNode();
        cursor.key = this.startChar;

        NotationNode rect2 = NotationBuilder.newRectNode();

        rect2.uppercase = 1;
        rect2.marked = 1;
        rect2.repeat = this.period;
        rect2.rangeStart = 6.0;
        rect2.rangeEnd = 3.0;
        // rect2 takes the placement opposite to rect: with toggle 1 it sits at -6 with index 0,
        // and with toggle 0 at 0 with index 2. Its rangeEnd is 3.0 instead of 4.0.
        rect2.primaryOffset = this.toggle != 0 ? -6 : 0;
        rect2.secondaryOffset = -1.5;
        rect2.index = this.toggle == 0 ? 2 : 0;

        cursor.child = rect2;

        details = FragmentUtils.appendExNodeLabel(cursor, b2);

        return details;
    }
}
