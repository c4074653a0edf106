/*
 * Answers three commands of a dimmer screen by building response text from string pieces and scene
 * nodes, and returns each result as a ViewStateAdapter. The "." command sends a fixed menu, "A"
 * with key 'a' takes the touch X position as the level v, and "z" sends a full layout whose last
 * part is the slider from buildSlider. The level v is the only state kept between messages: "A"
 * writes it, and both "A" and "z" read it through buildSlider, so a "z" after a touch draws the
 * slider at the touched level.
 */
package app.display;

import app.fragment.FragmentUtils;

import app.screen.ScreenBase;

public final class DimmerScreen extends ScreenBase {

    /**
     * Slider level, starting at 25; each "A" message with key 'a' replaces it with touchX, and
     * nothing here clamps it to qmax.
     */
    public int v = 25;
    public String s;
    public final app.circuit.scene.NotationBuilder _n = app.circuit.scene.NotationBuilder.instance;
    public final int prange = 13;
    public final int step = 5;
    public final int qmax = 100;
    /**
     * Computed once per instance from l1(4); buildSlider uses it as the rect's repeat value and
     * gives the curve this value plus one.
     */
    public final int rectColor = androidx.activity.j_2.l1(4);

    @Override
    public final app.bluetooth.ViewStateAdapter processMessage(byte[] inDat) {
        s = "{}";
        parseCommand(inDat);
        String s3a = command;
        if (".".equals(s3a)) {
            s = "{";
            s = s + ",<bg 0000ff>~<+4>Room Lights";
            s = s + "|+A~z";
            s = s + "}";
        } else if ("A".equals(s3a)) {
            char key = getKeyChar();
            s = "{}";
            if ('a' == key) {
                v = touchX;
                s = "{";
                s = s + "+";
                s = s + buildSlider(v);
                s = s + "}";
            } else {
                s = "{}";
            }
        } else if ("z".equals(s3a)) {
            readInt();
            s = "{+" + color + "`" + cell + "`" + cell;
            StringBuilder builder = new StringBuilder().append(s);
            // s already holds the color and two cell sizes; it is copied into builder and replaced
            // by what appendFormattedDouble returns for step 5, prange 13 and 0.1, and that text
            // becomes head.
            s = app.bluetooth.ConstraintUtil.appendFormattedDouble(step, prange, 0.1d, builder);
            String head = s;
            int value = v;
            StringBuilder builder1 = new StringBuilder("");
            app.circuit.scene.RectNode rect = app.circuit.scene.NotationBuilder.newRectNode();
            rect.index = 15;
            // d keeps qmax, 100.0, so the mark below starts at the same rangeStart as this rect.
            double d = rect.rangeStart = qmax;
            rect.rangeEnd = 3.0;
            rect.primaryOffset = 0.0;
            rect.secondaryOffset = -1.5;
            rect.uppercase = 1;
            StringBuilder builder2 = new StringBuilder(app.bluetooth.ConstraintUtil.appendRectNode(rect, builder1));
            app.circuit.scene.MarkNode mark = app.circuit.scene.NotationBuilder.newMarkNode();
            mark.setText(key);
            mark.rangeStart = d;
            mark.rangeEnd = 6.0;
            mark.primaryOffset = 0.0;
            mark.secondaryOffset = -3.0;
            mark.suffixCount = 256;
            StringBuilder builder3 = new StringBuilder(app.fragment.FragmentUtils.appendMarkNodeLabel(mark, builder2));
            app.circuit.scene.ExNode ex = app.circuit.scene.NotationBuilder.newExNode();
            ex.key = key;
            // frame is a second rect node that is held only as the child of ex and written through
            // appendExNodeLabel.
            app.circuit.scene.NotationNode frame = app.circuit.scene.NotationBuilder.newRectNode();
            frame.uppercase = 1;
            frame.index = 0;
            frame.rangeStart = 1.5;
            frame.rangeEnd = 27.5;
            frame.primaryOffset = 65534.0;
            frame.secondaryOffset = -27.5;
            ex.child = frame;
            // The final text is head, then the rect, mark and ex labels chained through builder2
            // and builder3, then the slider at value, closed by the brace below.
            s = head + new StringBuilder(app.fragment.FragmentUtils.appendExNodeLabel(ex, builder3))
                    .append(buildSlider(value)).toString();
            s = s + "}";
        }
        return new app.bluetooth.ViewStateAdapter(s);
    }

    public final String buildSlider(int v) {
        StringBuilder builder = new StringBuilder("");
        // The rect starts at the level v and the curve's primaryOffset is set to the same level,
        // so both parts take their position from v; for example, v = 25 puts both at 25.0.
        app.circuit.scene.RectNode rect = _n.newRectNode();
        rect.index = 9;
        int op = rect.repeat = rectColor;
        double d = rect.rangeStart = v;
        rect.rangeEnd = 6.0;
        rect.primaryOffset = 0.0;
        rect.secondaryOffset = -3.0;
        rect.uppercase = 1;
        StringBuilder builder1 = new StringBuilder(app.bluetooth.ConstraintUtil.appendRectNode(rect, builder));
        app.circuit.scene.CurveNode curve = new app.circuit.scene.CurveNode();
        curve.uppercase = 1;
        curve.scale = 8.0;
        curve.repeat = op + 1;
        curve.index = 0;
        curve.primaryOffset = d;
        curve.secondaryOffset = 0.0;
        return app.bluetooth.ConstraintUtil.appendCurveNode(curve, builder1);
    }

    public final int cell = 20;
    public final char key = 'a';
    public final String color = "bl";

}
