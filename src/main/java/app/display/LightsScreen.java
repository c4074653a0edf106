/*
 * Turns touches on a pad into a signed, clamped brightness and answers through the shared static
 * NotationBuilder, which is reset when each message starts and read once at the end. The "."
 * command clears the fade state and sends the menu, or a bare refresh block; "a" draws a layout
 * sized w = 23, h = 25 with Forward, Back and two Stop labels; "A" turns a touch with key 'p' into
 * a signed level and feeds it to stepFade. stepFade keeps lastA and lastB between calls, so the
 * brightness jumps to 128 when it starts from zero and drops to zero when the sign flips.
 */
package app.display;

import app.screen.ScreenBase;

public final class LightsScreen extends ScreenBase {

    public int rawA = 0;
    public int lastA = 0;
    public int bright = 0;
    public int lastB = 0;
    public final app.circuit.scene.NotationBuilder _n = app.circuit.scene.NotationBuilder.instance;
    /**
     * _ss is this same instance; calls through it reach the inherited ScreenBase state.
     */
    public final LightsScreen _ss = this;

    @Override
    public final app.bluetooth.ViewStateAdapter processMessage(byte[] inDat) {
        app.circuit.scene.NotationBuilder.reset();
        // version is set on every message before parseCommand, so versionSuffix in the "." and "a"
        // branches sees "V1".
        _ss.version = "V1";
        parseCommand(inDat);
        String s3a = command;
        if (".".equals(s3a)) {
            // All four fade fields go to zero before stepFade; with rawA at 0 it leaves bright,
            // lastA and lastB at 0.
            lastA = 0;
            lastB = 0;
            rawA = 0;
            bright = 0;
            stepFade();
            if (!_ss.isRefresh()) {
                app.circuit.scene.NotationBuilder.appendString("{,");
                app.circuit.scene.NotationBuilder.appendString("~Flamewheel");
                app.circuit.scene.NotationBuilder.appendString("`0");
                app.circuit.scene.NotationBuilder.appendString(_ss.versionSuffix());
                app.circuit.scene.NotationBuilder.appendString("|+A~a");
                app.circuit.scene.NotationBuilder.appendString("}");
            } else {
                app.circuit.scene.NotationBuilder.appendString("{;");
                app.circuit.scene.NotationBuilder.appendString("}");
            }
        } else if ("A".equals(s3a)) {
            // 112 is the char code of 'p', the key given to the mark drawn in the "a" layout.
            if (_ss.getKeyChar() == 112) {
                int i = _ss.touchX;
                // rawA becomes 12 minus touchY, so a touchY below 12 gives a positive level and
                // one above 12 a negative level; for example, touchY 10 gives rawA 2 and touchY 12
                // gives 0.
                int j = _ss.touchY - 12;
                {
                    rawA = -j;
                    stepFade();
                }
            }
            // touchAction 4 clears the fade the same way as the "." command, after any 'p' update
            // earlier in this message.
            if (_ss.touchAction == 4) {
                lastA = 0;
                lastB = 0;
                rawA = 0;
                bright = 0;
                stepFade();
            }
            // Whatever the touch did, the reply is an empty open block and end block.
            _n.writeOpenBlock(false);
            app.circuit.scene.NotationBuilder.endBlock();
        } else if ("a".equals(s3a)) {
            if (!_ss.isRefresh()) {
                int w = 23;
                int h = 25;
                // The header is written with w = 23, h = 25 and 15, and the geometry below is
                // derived from w and h: w/2 = 11.5, w/5 = 4.6, w/10 = 2.3, h/2 = 12.5.
                _n.writeHeaderWith(w, h, 15, false);
                app.circuit.scene.NotationBuilder.appendString(_ss.versionSuffix());
                app.circuit.scene.LineNode ln = new app.circuit.scene.LineNode();
                ln.rangeStart = 0.0d;
                ln.rangeEnd = 21;
                ln.primaryOffset = (((double) w) / 2.0d);
                ln.secondaryOffset = 2.0d;
                // Each chainLineNode call returns the node that the next assignments fill, so the
                // line nodes are emitted as one chain.
                ln = app.bluetooth.ConstraintUtil.chainLineNode(ln);
                // This is float division widened to double: w/5F is 4.6 in float and keeps float
                // rounding in the double field.
                ln.rangeStart = (((float) w) / 5.0F);
                ln.rangeEnd = 0.0d;
                // The primaryOffset is 11.5 - 2.3 = 9.2, with a secondaryOffset of 12.5.
                ln.primaryOffset = (((float) w) / 2.0F) - (((float) w) / 10.0F);
                ln.secondaryOffset = ((double) h) / 2.0d;
                ln = app.bluetooth.ConstraintUtil.chainLineNode(ln);
                ln.rangeStart = (((float) w) / 5.0F);
                ln.rangeEnd = 0.0d;
                ln.primaryOffset = 0.0d;
                ln.secondaryOffset = ((double) h) / 2.0d;
                app.circuit.scene.NotationNode node = app.bluetooth.ConstraintUtil.chainLineNode(ln);
                node.rangeStart = (((float) w) / 5.0F);
                node.rangeEnd = 0.0d;
                // The primaryOffset here is 23 - 4.6 = 18.4, at the same secondaryOffset of 12.5.
                node.primaryOffset = (((float) w) - (((float) w) / 5.0F));
                node.secondaryOffset = ((double) h) / 2.0d;
                node.emitBar();
                app.circuit.scene.MarkNode mark = app.circuit.scene.NotationBuilder.newMarkNode();
                // The mark carries 'p', the key checked in the "A" branch, and takes w and h as
                // its range.
                mark.setText('p');
                mark.rangeStart = (double) w;
                mark.rangeEnd = (double) h;
                mark.suffixCount = 7;
                mark.emitBar();
                node = app.circuit.scene.NotationBuilder.newTextNode();
                node.exponent = -3;
                node.primaryOffset = (((float) w) / 2.0F);
                node.secondaryOffset = 1.0d;
                node.label = "Forward";
                node.emitBar();
                node = app.circuit.scene.NotationBuilder.newTextNode();
                node.exponent = -3;
                node.primaryOffset = (((float) w) / 2.0F);
                node.secondaryOffset = (double) h - 1.0d;
                node.label = "Back";
                node.emitBar();
                node = app.circuit.scene.NotationBuilder.newTextNode();
                node.exponent = -5;
                // The two Stop labels sit at primaryOffset 11.5 - 4.6 = 6.9 and 11.5 + 4.6 = 16.1,
                // both at 12.5.
                node.primaryOffset = (((float) w) / 2.0F) - (((float) w) / 5.0F);
                node.secondaryOffset = ((double) h) / 2.0d;
                node.label = "Stop";
                node.emitBar();
                node = app.circuit.scene.NotationBuilder.newTextNode();
                node.exponent = -5;
                node.primaryOffset = (((float) w) / 2.0F) + (((float) w) / 5.0F);
                node.secondaryOffset = ((double) h) / 2.0d;
                node.label = "Stop";
                node.emitBar();
                app.circuit.scene.NotationBuilder.endBlock();
            } else {
                _n.writeOpenBlock(false);
                app.circuit.scene.NotationBuilder.endBlock();
            }
        }
        return new app.bluetooth.ViewStateAdapter(app.circuit.scene.NotationBuilder.getOutput());
    }

    // Ramps the level away from zero and derives a clamped signed brightness;
    // a change of direction first drops the brightness to zero.
    public final void stepFade() {
        // rawA moves one step further from zero on each call and stays 0 when it is already 0.
        if (rawA > 0) {
            rawA = rawA + 1;
        }
        if (rawA < 0) {
            rawA = rawA - 1;
        }
        // The level is scaled by 23 and clamped to ±255; for example, rawA 12 gives 276, which is
        // clamped to 255.
        int val = rawA * 23;
        if (val > 255) {
            val = 255;
        }
        if (val < -255) {
            val = -255;
        }
        int magnitude = val < 0 ? -val : val;
        bright = magnitude;
        // A sign flip against the previous signed output forces 0; for example, lastB 69 with val
        // -69 gives bright 0 and signed 0.
        if ((lastB > 0 && val < 0) || (lastB < 0 && val > 0)) {
            bright = 0;
        } else if (lastA == 0 && magnitude > 0) {
            bright = 128;
        }
        int signed = val < 0 ? -bright : bright;
        // These are kept for the next call: lastA holds the unsigned brightness and lastB holds
        // the same value with its sign.
        lastA = bright;
        lastB = signed;
    }
}
