/*
 * Renders value as a single text node with two decimals and the two-line comment "<-2>" and
 * "sv/hr". It is placed in row row at secondaryOffset 12, and the text is built in a fresh
 * builder, so the result holds only this node.
 */
package app.circuit.parts;

import app.circuit.scene.NotationBuilder;
import app.circuit.scene.TextNode;
import app.bluetooth.ConstraintUtil;

/*
 * Numeric readout glyph.
 */
public final class RateReadout extends GlyphStyle {

    public NotationBuilder factory;

    public int row;

    public double value;

    public final String render() {
        StringBuilder b = new StringBuilder("");
        TextNode t = NotationBuilder.newTextNode();
        t.level = 1;
        t.count = 1;
        t.mode = 0;
        t.offset = value;
        t.precision = 2;
        t.comment = "<-2>\nsv/hr";
        // row goes into the node's repeat field, like the pad-based repeat values used by the
        // other glyphs.
        t.repeat = row;
        t.index = 9;
        t.primaryOffset = 0.0;
        t.secondaryOffset = 12.0;
        return ConstraintUtil.appendTextNode(t, b);
    }
}
