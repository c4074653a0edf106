/*
 * Builds the notation string for one channel's glyph. It opens a group at the shared offset and
 * scale and nests the inner label's own render output. It then shifts by width, adds the channel's
 * mark and a closed frame keyed by the same channel, and finishes with the mode symbol from
 * modeLabel. The symbol is picked from the inherited flag, which the constructor starts at 0, and
 * the two "|z" at the end close the two groups opened by writeTriple and writePair.
 */
package app.circuit.parts;

import androidx.activity.j_2;
import app.bluetooth.ConstraintUtil;
import app.circuit.scene.NotationBuilder;
import app.circuit.scene.TextNode;
import app.fragment.FragmentUtils;

/**
 * Draws a channel's mark with its status label and a symbol for the channel's mode.
 */
public final class ModeDiagram extends GlyphStyle {
    public final StatusLabel inner;
    public final char channel;
    public final NotationBuilder style = NotationBuilder.instance;
    public final int spacing = j_2.l1(1);
    public final double width = 5.5;
    public int mode = 0;
    public boolean inverted = false;

    /**
     * Takes the channel character for the mark and frame, and the label rendered before them;
     * scale 0.3 shrinks the whole glyph, and flag 0 selects the first of the three plain symbols
     * in modeLabel.
     */
    public ModeDiagram(char ch, StatusLabel lbl) {
        super();
        inner = lbl;
        channel = ch;
        scale = 0.3f;
        flag = 0;
    }

    public final String render() {
        var acc = "" + NotationBuilder.writeTriple(offsetX, offsetY, scale);
        acc = FragmentUtils.startBuilder(acc).append(inner.render()).toString();
        // The (width, 0) offset places the mark beside the inner label instead of on top of it;
        // the group it opens is closed by one of the two trailing "|z".
        final var b = NotationBuilder.writePair(width, 0.0);
        var bld = FragmentUtils.startBuilder(FragmentUtils.startBuilder(acc).append(b).toString());
        {
            var hdr = NotationBuilder.newMarkNode();
            hdr.setText(channel);
            hdr.rangeStart = 12.0;
            hdr.rangeEnd = 2.2;
            hdr.primaryOffset = -1.0;
            hdr.secondaryOffset = -1.2;
            hdr.repeat = 0;
            bld = FragmentUtils.startBuilder(FragmentUtils.appendMarkNodeLabel(hdr, bld));
            {
                final var hk = NotationBuilder.newExNode();
                // Keyed by the same channel as the mark above, so the frame belongs to that mark.
                hk.key = channel;
                final var frame = NotationBuilder.newRectNode();
                frame.index = 1;
                frame.repeat = spacing;
                frame.uppercase = 1;
                frame.rangeStart = 2.0;
                frame.rangeEnd = 2.2;
                frame.closed = true;
                frame.index = 0;
                hk.child = frame;
                acc = FragmentUtils.appendExNodeLabel(hk, bld);
            }
        }
        acc = FragmentUtils.startBuilder(acc).append(modeLabel()).toString();
        return FragmentUtils.concatStrings(FragmentUtils.concatStrings(acc, "|z"), "|z");
    }

    // Symbol of the current mode; a negative mode shows a blank.
    public final String modeLabel() {
        String acc;
        // Branches on the inherited flag: below 0 gives a blank, 0 to 2 give one of three symbols,
        // 3 and above give a differently styled node. For example, flag 1 takes the middle symbol,
        // and flag 7 falls through to the last branch.
        if (flag < 0) {
            final var accB = new StringBuilder("");
            TextNode b = NotationBuilder.newTextNode();
            b.exponent = 3;
            b.label = " ";
            b.repeat = spacing;
            b.primaryOffset = 0.3;
            b.secondaryOffset = -0.2;
            b.index = 0;
            acc = ConstraintUtil.appendTextNode(b, accB);
        } else if (flag < 3) {
            final var accB = new StringBuilder("");
            var b = NotationBuilder.newTextNode();
            b.exponent = 3;
            b.label = flag == 0 ? "<" : flag == 1 ? "<<-3>\u2191" : ">";
            b.repeat = spacing;
            b.primaryOffset = 0.3;
            b.secondaryOffset = -0.2;
            b.index = 0;
            acc = ConstraintUtil.appendTextNode(b, accB);
        } else {
            final var accB = new StringBuilder("");
            final var b = NotationBuilder.newTextNode();
            // The last branch uses exponent 1 instead of 3, and applies resetToShape(0) with its
            // extra settings, and pushes the symbol further out with primaryOffset 4.3.
            b.exponent = 1;
            b.label = "&#126;";
            b.resetToShape(0);
            b.comment = "%";
            b.precision = 1;
            b.extra = 255;
            b.stretch = 100.0;
            b.repeat = spacing;
            b.primaryOffset = 4.3;
            b.secondaryOffset = -0.2;
            b.index = 0;
            acc = ConstraintUtil.appendTextNode(b, accB);
        }
        return acc;
    }

}
