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

    /**
     * Shows value with two decimals followed by the suffix. row, which defaults to 0, fills the
     * repeat slot.
     */
    public final String render() {
        StringBuilder b = new StringBuilder("");
        TextNode t = NotationBuilder.newTextNode();
        t.alignment = 1;
        t.valueMode = 1;
        t.valueFlags = 0;
        t.value = value;
        t.decimals = 2;
        t.suffix = "<-2>\nsv/hr";
        t.repeat = row;
        t.index = 9;
        t.primaryOffset = 0.0;
        t.secondaryOffset = 12.0;
        return ConstraintUtil.appendText(t, b);
    }
}
