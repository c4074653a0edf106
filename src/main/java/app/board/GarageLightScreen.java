/*
 * Serves a screen with a single lever control and builds its reply as text in labelText, rather
 * than reading it back from the builder. processMessage clears labelText, parses the bytes and
 * branches on the command's first character. '.' sends the title tokens, 'A' toggles the lever
 * when its key is pressed, and 'z' draws the full scene or, on refresh, just the lever state.
 * updateLabel wraps the lever's renderCommand output in an open block, and flipped carries the
 * toggle between messages.
 */
package app.board;

import app.bluetooth.ConstraintUtil;
import app.bluetooth.ViewStateAdapter;
import app.circuit.parts.FieldSettings;
import app.circuit.scene.CurveNode;
import app.circuit.scene.ExNode;
import app.circuit.scene.MarkNode;
import app.circuit.scene.NotationBuilder;
import app.circuit.scene.NotationNode;
import app.circuit.scene.RectNode;
import app.fragment.FragmentUtils;
import app.screen.ScreenBase;

public final class GarageLightScreen extends ScreenBase {

    /**
     * Reply text for the current message. processMessage clears it on entry and returns it as
     * built, so an unmatched command replies with an empty string.
     */
    public String labelText;

    public final NotationBuilder graphics;

    /**
     * Toggle state kept across messages; it is copied into lever.wide each time it flips.
     */
    public boolean flipped;

    /**
     * Lever settings. separator 'a' is both the key char tested in 'A' and the text of the scene's
     * mark, and the three factors feed the scene triple in 'z'.
     */
    public final FieldSettings lever;

    public GarageLightScreen() {
        super();
        this.graphics = NotationBuilder.instance;
        this.flipped = false;

        FieldSettings lever = new FieldSettings();

        lever.config = this.graphics;
        lever.size = androidx.activity.j_2.l1(1);
        lever.wide = false;
        lever.separator = 'a';

        this.lever = lever;
        this.lever.widthFactor = 25.0;
        this.lever.heightFactor = 30.0;
        this.lever.spacing = 3.0;
        version = "";
    }

    @Override
    public final ViewStateAdapter processMessage(byte[] line) {

        this.labelText = "";
        parseCommand(line);
        char command = this.command.charAt(0);

        // '.' appends the opening tokens, including the title text, when isRefresh is false. A
        // refresh gets a shorter set without the title.
        if ('.' == command) {
            if (!isRefresh()) {
                String current = this.labelText;
                this.labelText = FragmentUtils.appendTwoStrings(new StringBuilder(), current,
                        "{,");
                current = this.labelText;
                this.labelText = FragmentUtils.appendTwoStrings(new StringBuilder(), current,
                        "<bg n><b><+4>~Garage Light`0");
                current = this.labelText;
                this.labelText = FragmentUtils.appendTwoStrings(new StringBuilder(), current,
                        "|+A~z");
                current = this.labelText;
                this.labelText = FragmentUtils.appendTwoStrings(new StringBuilder(), current,
                        "}");
            } else {
                String current = this.labelText;
                this.labelText = FragmentUtils.appendTwoStrings(new StringBuilder(), current,
                        "{;");
                current = this.labelText;
                this.labelText = FragmentUtils.appendTwoStrings(new StringBuilder(), current,
                        "|A");
                current = this.labelText;
                this.labelText = FragmentUtils.appendTwoStrings(new StringBuilder(), current,
                        "}");
            }
        } else {
            FieldSettings lever = this.lever;
            if ('A' == command) {
                char control = getKeyChar();
                // Only the lever's key flips the state, but every 'A' command still re-sends the
                // lever through updateLabel.
                if (lever.separator == control) {
                    // XOR with true toggles the flag: false becomes true on the first press and
                    // false again on the second.
                    this.flipped ^= true;
                    lever.wide = this.flipped;
                }
                this.updateLabel();
            } else {
                // Commands other than '.', 'A' and 'z' return the label cleared on entry, an empty
                // string.
                if ('z' != command) {
                    return new ViewStateAdapter(this.labelText);
                }
                if (!isRefresh()) {
                    NotationBuilder gl = this.graphics;

                    // Header for a 50 by 60 scene; its returned text becomes the start of the
                    // reply.
                    String header = gl.writeHeaderWith(50, 60, 4, false);
                    this.labelText = header;

                    double widthFactor = lever.widthFactor;
                    double heightFactor = lever.heightFactor;
                    double spacing = lever.spacing;

                    // Scene nodes are chained through string builders. Each append helper takes
                    // the text so far, and its result seeds the next builder, starting from the
                    // triple (25, 30, 3).
                    StringBuilder stringBuilder = FragmentUtils.startBuilder(
                            "" + NotationBuilder.writeTriple(widthFactor, heightFactor, spacing));

                    RectNode rectNode = NotationBuilder.newRectNode();
                    rectNode.uppercase = 1;
                    rectNode.uppercase = 1;
                    rectNode.closed = true;
                    rectNode.rangeStart = 8.0;
                    rectNode.rangeEnd = 8.0;
                    rectNode.index = 15;
                    stringBuilder = FragmentUtils.startBuilder(ConstraintUtil.appendRectNode(rectNode, stringBuilder));

                    CurveNode curveNode = new CurveNode();
                    curveNode.uppercase = 1;
                    curveNode.scale = 3.0;
                    curveNode.index = 8;
                    stringBuilder = FragmentUtils.startBuilder(ConstraintUtil.appendCurveNode(curveNode, stringBuilder));

                    MarkNode markNode = NotationBuilder.newMarkNode();
                    char separator = lever.separator;
                    markNode.setText(separator);
                    markNode.rangeStart = 6.0;
                    markNode.rangeEnd = 6.0;
                    markNode.expanded = true;
                    markNode.suffixCount = 0;
                    stringBuilder = FragmentUtils.startBuilder(FragmentUtils.appendMarkNodeLabel(markNode, stringBuilder));

                    // The action keyed by the lever's separator wraps a curve with id lever.size +
                    // 1 and scale 4, so presses on it arrive as 'A' commands with that key.
                    ExNode exNode = NotationBuilder.newExNode();
                    exNode.key = separator;

                    NotationNode leverCurve = new CurveNode();
                    leverCurve.uppercase = 1;
                    leverCurve.repeat = lever.size + 1;
                    leverCurve.scale = 4.0;
                    leverCurve.index = 8;
                    exNode.child = leverCurve;

                    String body = FragmentUtils.startBuilder(FragmentUtils.appendExNodeLabel(exNode, stringBuilder))
                            .append(lever.renderCommand()).toString();

                    NotationBuilder.beginSeparator();

                    body = body + "|z";
                    // The reply is the header followed by the chained body; the closing tokens and
                    // '}' are appended after it.
                    this.labelText = header + body;

                    this.labelText = ConstraintUtil.appendStringsWithState(new StringBuilder(), this.labelText, "|z");
                    this.labelText = ConstraintUtil.appendTwoStrings(new StringBuilder(), this.labelText, "}");
                } else {
                    // A refresh sends only the lever's current state through updateLabel.
                    this.updateLabel();
                }
            }
        }

        return new ViewStateAdapter(this.labelText);
    }

    /**
     * Replaces labelText with an open block, the lever's renderCommand output and a closing '}',
     * discarding any text already in the reply.
     */
    public final void updateLabel() {
        NotationBuilder gl = this.graphics;

        String header = gl.writeOpenBlock(false);
        this.labelText = header;

        this.labelText = this.labelText + this.lever.renderCommand();

        this.labelText = ConstraintUtil.appendTwoStrings(new StringBuilder(), this.labelText, "}");
    }
}
