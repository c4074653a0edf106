/*
 * Builds one curve command string from size and wide by filling a CurveNode (uppercase 1, repeated
 * size times, scale 2.6) and appending it to an empty builder through
 * ConstraintUtil.appendCurveNode. The two branches differ only in the node index: 11 when wide, 0
 * otherwise.
 */
package app.circuit.parts;

import app.bluetooth.ConstraintUtil;
import app.circuit.scene.CurveNode;
import app.circuit.scene.NotationBuilder;

public final class FieldSettings {
    public NotationBuilder config;
    public int size;
    public boolean wide;
    public double spacing;
    public double widthFactor;
    public double heightFactor;
    public char separator;

    public final String renderCommand() {
        String s;
        if (wide) {
            StringBuilder builder = new StringBuilder("");
            CurveNode curve = new CurveNode();
            curve.uppercase = 1;
            curve.repeat = size;
            curve.scale = 2.6;
            curve.index = 11;
            s = ConstraintUtil.appendCurveNode(curve, builder);
        } else {
            StringBuilder builder = new StringBuilder("");
            CurveNode curve = new CurveNode();
            curve.uppercase = 1;
            curve.repeat = size;
            curve.scale = 2.6;
            curve.index = 0;
            s = ConstraintUtil.appendCurveNode(curve, builder);
        }
        return s;
    }
}
