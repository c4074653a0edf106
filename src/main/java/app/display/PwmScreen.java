/*
 * Answers a PWM screen's commands with brace-wrapped text: "." sends a menu with a single entry A,
 * "A" with key 'a' sends an empty update block, and "z" sends a full layout. That layout joins the
 * header returned by writeHeader(50, 30), a fixed "|z~0~0" entry, a mark for key 'a' and an ex
 * node whose child is a text node labelled "PWM " with a "%" comment.
 */
package app.display;

import app.fragment.FragmentUtils;

import app.screen.ScreenBase;

public final class PwmScreen extends ScreenBase {

    public String s;
    public final app.circuit.scene.NotationBuilder _n = app.circuit.scene.NotationBuilder.instance;

    public PwmScreen() {
        androidx.activity.j_2.l1(3);
    }

    @Override
    public final app.bluetooth.ViewStateAdapter processMessage(byte[] inDat) {
        s = "{}";
        parseCommand(inDat);
        String s3a = command;
        if (".".equals(s3a)) {
            s = "{";
            s = s + "," + "`0";
            s = s + "|+A~z";
            s = s + "}";
        } else if ("A".equals(s3a)) {
            char key = getKeyChar();
            s = "{}";
            if ('a' == key) {
                s = "{+";
                s = s + "";
                s = s + "}";
            } else {
                s = "{}";
            }
        } else if ("z".equals(s3a)) {
            readInt();
            // writeHeader's return value starts the reply, and later text is added to it by plain
            // concatenation.
            s = _n.writeHeader(50, 30);
            String head = s;
            app.circuit.scene.NotationBuilder.appendString("|z~0~0");
            // The reply gets "|z~0~0" by concatenation here; the appendString call above adds the
            // same text to the shared builder, whose output this method does not return.
            s = head + "|z~0~0";
            String body = s;
            StringBuilder builder = new StringBuilder("");
            app.circuit.scene.MarkNode mark = app.circuit.scene.NotationBuilder.newMarkNode();
            // The mark and ex both take key 'a', the key the "A" branch answers.
            mark.setText(key);
            mark.rangeStart = 50.0;
            mark.rangeEnd = 30.0;
            mark.suffixCount = 256;
            StringBuilder builder1 = new StringBuilder(app.fragment.FragmentUtils.appendMarkNodeLabel(mark, builder));
            app.circuit.scene.ExNode ex = app.circuit.scene.NotationBuilder.newExNode();
            ex.key = key;
            app.circuit.scene.TextNode text = app.circuit.scene.NotationBuilder.newTextNode();
            text.label = "PWM ";
            text.exponent = 8;
            text.uppercase = 0;
            text.primaryOffset = 10.0;
            text.secondaryOffset = 10.0;
            text.resetToShape(65534);
            text.comment = "%";
            text.extra = 100;
            text.mode = 0;
            text.offset = 55.5;
            text.ratio = 0.0;
            text.precision = 2;
            ex.child = text;
            // appendExNodeLabel writes the ex node and its text child after the mark label held in
            // builder1, and the result follows body.
            String part = "" + app.fragment.FragmentUtils.appendExNodeLabel(ex, builder1);
            s = body + part;
            s = s + "}";
        }
        return new app.bluetooth.ViewStateAdapter(s);
    }

    public final char key = 'a';

}
