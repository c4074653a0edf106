/*
 * Builds text drawing instructions for a circuit-board part, including its outline, header pin
 * rows and pin labels. The result is a string of shape notation. Every method branches on
 * `variant`: 0 selects a small coordinate scale, and any other value selects a scale roughly four
 * times larger. Each step creates a fresh node from `NotationBuilder`, sets its fields, and hands
 * it with the current builder to a `ConstraintUtil.append*` helper. That helper returns a
 * `String`, which `FragmentUtils.startBuilder` turns back into a `StringBuilder` for the next
 * step, so the statement order is the output order. `flush` draws one segment through
 * `buildSegment`, whose shape depends on the mutable `compact` flag at call time.
 */
package app.circuit.parts;

import androidx.activity.j_2;
import app.bluetooth.ConstraintUtil;
import app.fragment.FragmentUtils;
import app.circuit.scene.CurveNode;
import app.circuit.scene.NotationBuilder;
import app.circuit.scene.NotationNode;
import app.circuit.scene.RectNode;
import app.circuit.scene.TextNode;

/**
 * Two parallel geometries live side by side in every method, one per branch, so a change to one
 * layout usually needs the matching change in the other. `offsetX`, `offsetY` and `scale`, read in
 * `drawAt`, are not declared here and come from `GlyphStyle`.
 */
public final class ArduinoPinout extends GlyphStyle {

    // Variant 0 draws the board on a small coordinate scale, every other variant on a larger one.
    public ArduinoPinout(int variant) {
        this.variant = variant;
    }

    /**
     * Fixed at construction. Each switch tests only for 0, so any other value, negative ones
     * included, takes the `default` branch.
     */
    public final int variant;

    /**
     * Single shared notation instance passed to every `ConstraintUtil` call that takes a shapes
     * argument (curve creation, axis values and axis states).
     */
    public final NotationBuilder shapes = NotationBuilder.instance;
    /**
     * Computed once per instance and copied into the `repeat` field of the LED rectangle and of
     * both segment rectangles, so all of them use the same value.
     */
    public final int stroke = j_2.l1(1);
    /**
     * Zero by default, which makes `buildSegment` use index 15. Any non-zero value switches it to
     * index 118. The flag is read on each call, so it must be set before `flush` or `buildSegment`
     * runs.
     */
    public byte compact = 0;

    /**
     * Emits the board body in a fixed order: outer outline, two smaller rectangles, two closed
     * rect-plus-curve groups (variant 0 only), further rectangles and text, and finally a bar node
     * followed by a separator. Each node is a new object, so a field left unset keeps the factory
     * default rather than a value from the previous node.
     */
    public final void buildBoard() {
        switch (variant) {
            // Small-scale layout. The first rectangle spans 21 by 25.5 at offsets -1 and -1.5, and
            // every later coordinate in this branch is given on the same scale.
            case 0: {
                StringBuilder builder = new StringBuilder("");
                RectNode rect = NotationBuilder.newRectNode();
                rect.uppercase = 1;
                rect.rangeStart = 21.0;
                rect.rangeEnd = 25.5;
                rect.primaryOffset = -1.0;
                rect.secondaryOffset = -1.5;
                rect.index = 26;
                builder = FragmentUtils.startBuilder(ConstraintUtil.appendRectNode(rect, builder));
                rect = NotationBuilder.newRectNode();
                rect.uppercase = 1;
                rect.rangeStart = 4.7;
                rect.rangeEnd = 6.3;
                rect.primaryOffset = 11.5;
                rect.secondaryOffset = -4.0;
                rect.index = 7;
                builder = FragmentUtils.startBuilder(ConstraintUtil.appendRectNode(rect, builder));
                rect = NotationBuilder.newRectNode();
                rect.uppercase = 1;
                rect.rangeStart = 3.5;
                rect.rangeEnd = 5.3;
                rect.primaryOffset = 0.5;
                rect.secondaryOffset = -2.5;
                rect.index = 0;
                builder = FragmentUtils.startBuilder(ConstraintUtil.appendRectNode(rect, builder));
                // The pair written here and the one at 68 position two otherwise identical groups:
                // a closed 2.3 by 2.3 rect, then a curve at scale 0.65, then an axis state. The
                // only difference between the groups is the x value, 8.15 versus 17.95, which puts
                // them 9.8 apart.
                builder = FragmentUtils.startBuilder(builder.append(NotationBuilder.writePair(8.15, 1.15)).toString());
                rect = NotationBuilder.newRectNode();
                rect.uppercase = 1;
                rect.rangeStart = 2.3;
                rect.rangeEnd = 2.3;
                rect.closed = true;
                rect.index = 7;
                builder = FragmentUtils.startBuilder(ConstraintUtil.appendRectNode(rect, builder));
                // Curves come from `ConstraintUtil.newCurveNode(shapes)` rather than a
                // `NotationBuilder` factory, so they depend on the shared `shapes` instance.
                CurveNode curve = ConstraintUtil.newCurveNode(shapes);
                curve.uppercase = 1;
                curve.scale = 0.65;
                curve.index = 12;
                builder = FragmentUtils.startBuilder(ConstraintUtil.appendCurveNode(curve, builder));
                builder = FragmentUtils.startBuilder(ConstraintUtil.appendAxisState(shapes, builder, "|z"));
                builder = FragmentUtils.startBuilder(builder.append(NotationBuilder.writePair(17.95, 1.15)).toString());
                rect = NotationBuilder.newRectNode();
                rect.uppercase = 1;
                rect.rangeStart = 2.3;
                rect.rangeEnd = 2.3;
                rect.closed = true;
                rect.index = 7;
                builder = FragmentUtils.startBuilder(ConstraintUtil.appendRectNode(rect, builder));
                curve = ConstraintUtil.newCurveNode(shapes);
                curve.uppercase = 1;
                curve.scale = 0.65;
                curve.index = 12;
                builder = FragmentUtils.startBuilder(ConstraintUtil.appendCurveNode(curve, builder));
                builder = FragmentUtils.startBuilder(ConstraintUtil.appendAxisState(shapes, builder, "|z"));
                rect = NotationBuilder.newRectNode();
                rect.uppercase = 1;
                rect.rangeStart = 9.0;
                rect.rangeEnd = 3.0;
                rect.primaryOffset = -1.0;
                rect.secondaryOffset = 21.0;
                rect.index = 215;
                builder = FragmentUtils.startBuilder(ConstraintUtil.appendRectNode(rect, builder));
                rect = NotationBuilder.newRectNode();
                rect.uppercase = 1;
                rect.rangeStart = 3.1;
                rect.rangeEnd = 4.3;
                rect.primaryOffset = 8.5;
                rect.secondaryOffset = 13.0;
                rect.index = 0;
                builder = FragmentUtils.startBuilder(ConstraintUtil.appendRectNode(rect, builder));
                // The first text node goes through `appendTextNode` like the rectangles do. It
                // sits at offsets 9 and 5 with exponent -3.
                TextNode text = NotationBuilder.newTextNode();
                text.degree = 1;
                text.index = 15;
                text.label = "Arduino";
                text.exponent = -3;
                text.primaryOffset = 9.0;
                text.secondaryOffset = 5.0;
                builder = FragmentUtils.startBuilder(ConstraintUtil.appendTextNode(text, builder));
                // Passes the integer pair 9 and 8 through `appendAxisValue` before the closed 7 by
                // 4 rectangle that follows.
                builder = FragmentUtils.startBuilder(ConstraintUtil.appendAxisValue(shapes, 9, 8, builder));
                rect = NotationBuilder.newRectNode();
                rect.uppercase = 1;
                rect.index = 15;
                rect.rangeStart = 7.0;
                rect.rangeEnd = 4.0;
                rect.closed = true;
                builder = FragmentUtils.startBuilder(ConstraintUtil.appendRectNode(rect, builder));
                // This last label is typed as `NotationNode` but created with `newTextNode`. Its
                // bar form from `emitBar` is appended directly, so no helper or `startBuilder`
                // round trip follows it.
                NotationNode node = NotationBuilder.newTextNode();
                node.degree = 1;
                node.index = 26;
                node.label = "101";
                node.exponent = 4;
                builder.append(node.emitBar());
                // Closes the board output. `buildPinLabels` ends with the same separator call.
                NotationBuilder.beginSeparator();
                return;
            }
            default: {
                // Large-scale layout. The outline is 84 by 102, exactly four times variant 0's 21
                // by 25.5, and the next two rectangles are close to four times their small
                // counterparts (19 by 25 versus 4.7 by 6.3, and 14 by 21 versus 3.5 by 5.3).
                StringBuilder builder = new StringBuilder("");
                RectNode rect = NotationBuilder.newRectNode();
                rect.uppercase = 1;
                rect.rangeStart = 84.0;
                rect.rangeEnd = 102.0;
                rect.primaryOffset = -4.0;
                rect.secondaryOffset = -6.0;
                rect.index = 26;
                builder = FragmentUtils.startBuilder(ConstraintUtil.appendRectNode(rect, builder));
                rect = NotationBuilder.newRectNode();
                rect.uppercase = 1;
                rect.rangeStart = 19.0;
                rect.rangeEnd = 25.0;
                rect.primaryOffset = 46.0;
                rect.secondaryOffset = -16.0;
                rect.index = 7;
                builder = FragmentUtils.startBuilder(ConstraintUtil.appendRectNode(rect, builder));
                rect = NotationBuilder.newRectNode();
                rect.uppercase = 1;
                rect.rangeStart = 14.0;
                rect.rangeEnd = 21.0;
                rect.primaryOffset = 2.0;
                rect.secondaryOffset = -10.0;
                rect.index = 0;
                builder = FragmentUtils.startBuilder(ConstraintUtil.appendRectNode(rect, builder));
                // Where variant 0 positions with `writePair`, this branch positions through
                // `appendAxisValue` with integer arguments. Only one closed rect-plus-curve group
                // is drawn here, not two.
                builder = FragmentUtils.startBuilder(ConstraintUtil.appendAxisValue(shapes, 74, 4, builder));
                rect = NotationBuilder.newRectNode();
                rect.uppercase = 1;
                rect.rangeStart = 9.0;
                rect.rangeEnd = 9.0;
                rect.closed = true;
                rect.index = 7;
                builder = FragmentUtils.startBuilder(ConstraintUtil.appendRectNode(rect, builder));
                // A curve scale of 2.6 is four times the 0.65 used in variant 0, which matches the
                // larger coordinate scale. Its index is 9 instead of 12.
                CurveNode curve = ConstraintUtil.newCurveNode(shapes);
                curve.uppercase = 1;
                curve.scale = 2.6;
                curve.index = 9;
                builder = FragmentUtils.startBuilder(ConstraintUtil.appendCurveNode(curve, builder));
                builder = FragmentUtils.startBuilder(ConstraintUtil.appendAxisState(shapes, builder, "|z"));
                builder = FragmentUtils.startBuilder(ConstraintUtil.appendAxisValue(shapes, 38, 52, builder));
                rect = NotationBuilder.newRectNode();
                // This rectangle sets `marked` rather than `uppercase`, unlike the matching 7 by 4
                // rectangle in variant 0. Its size is 42 by 20.
                rect.marked = 1;
                rect.index = 15;
                rect.rangeStart = 42.0;
                rect.rangeEnd = 20.0;
                rect.closed = true;
                builder = FragmentUtils.startBuilder(ConstraintUtil.appendRectNode(rect, builder));
                // The closing label uses `emitBar` directly, as in variant 0, but with its own
                // text and exponent 16.
                NotationNode node = NotationBuilder.newTextNode();
                node.degree = 1;
                node.index = 15;
                node.label = "UNO";
                node.exponent = 16;
                builder.append(node.emitBar());
                NotationBuilder.beginSeparator();
                return;
            }
        }
    }

    /**
     * Draws the two header rows: a row of four pins with four labels on one side, and rows of
     * eight and six pins with eight labels on the other. Labels are placed by the same formula as
     * their pins, shifted slightly, so each label lines up with the pin it names.
     */
    public final void buildPinLabels() {
        switch (variant) {
            case 0: {
                StringBuilder builder = new StringBuilder("");
                // The axis value 0 and 22 comes first, so the two serial labels that follow are
                // placed after it.
                builder = FragmentUtils.startBuilder(ConstraintUtil.appendAxisValue(shapes, 0, 22, builder));
                TextNode text = NotationBuilder.newTextNode();
                text.index = 15;
                // The label strings carry a left arrow (U+2190) and a right arrow (U+2192). Both
                // labels share primary offset 16.25 and are one unit apart in the secondary offset
                // (0 and -1).
                text.label = "RX\u2190";
                text.degree = 1;
                text.exponent = -10;
                text.primaryOffset = 16.25;
                text.secondaryOffset = 0;
                builder = FragmentUtils.startBuilder(ConstraintUtil.appendTextNode(text, builder));
                text = NotationBuilder.newTextNode();
                text.index = 15;
                text.label = "TX\u2192";
                text.degree = 1;
                text.exponent = -10;
                text.primaryOffset = 16.25;
                text.secondaryOffset = -1;
                builder = FragmentUtils.startBuilder(ConstraintUtil.appendTextNode(text, builder));
                // The four-pin row starts after the pair 18.75 and -8.0. From here the loop feeds
                // each appended rectangle's `String` back in as the start of the next iteration,
                // so the pins accumulate in order.
                String pins = builder.append(NotationBuilder.writePair(18.75, -8.0)).toString();
                // The loop index starts at 6, so the secondary offsets are -6.5, -7.5, -8.5 and
                // -9.5: each 0.5 by 0.5 pin sits one unit below the last.
                for (int pin = 6; pin < 10; pin++) {
                    StringBuilder pinBuilder = FragmentUtils.startBuilder(pins);
                    RectNode rect = NotationBuilder.newRectNode();
                    rect.uppercase = 1;
                    rect.rangeStart = 0.5;
                    rect.rangeEnd = 0.5;
                    rect.primaryOffset = 0.0;
                    rect.secondaryOffset = -0.5 - pin;
                    pins = ConstraintUtil.appendRectNode(rect, pinBuilder);
                }
                builder = FragmentUtils.startBuilder(pins);
                // The pair shifts the primary position by -1.25 before the labels for the four-pin
                // row are written.
                builder = FragmentUtils.startBuilder(builder.append(NotationBuilder.writePair(-1.25, 0.0)).toString());
                text = NotationBuilder.newTextNode();
                text.index = 15;
                text.label = "GND";
                text.degree = 1;
                text.exponent = -10;
                text.primaryOffset = 0.0;
                // The label offset reuses the pin formula plus 0.25. For GND, with pin index 6,
                // that is -0.5 - 6 + 0.25 = -6.25, a quarter unit above its pin at -6.5. AREF, SDA
                // and SCL follow with indexes 7, 8 and 9.
                text.secondaryOffset = -0.5 - 6 + 0.25;
                builder = FragmentUtils.startBuilder(ConstraintUtil.appendTextNode(text, builder));
                text = NotationBuilder.newTextNode();
                text.index = 15;
                text.label = "AREF";
                text.degree = 1;
                text.exponent = -10;
                text.primaryOffset = 0.0;
                text.secondaryOffset = -0.5 - 7 + 0.25;
                builder = FragmentUtils.startBuilder(ConstraintUtil.appendTextNode(text, builder));
                text = NotationBuilder.newTextNode();
                text.index = 15;
                text.label = "SDA";
                text.degree = 1;
                text.exponent = -10;
                text.primaryOffset = 0.0;
                text.secondaryOffset = -0.5 - 8 + 0.25;
                builder = FragmentUtils.startBuilder(ConstraintUtil.appendTextNode(text, builder));
                text = NotationBuilder.newTextNode();
                text.index = 15;
                text.label = "SCL";
                text.degree = 1;
                text.exponent = -10;
                text.primaryOffset = 0.0;
                text.secondaryOffset = -0.5 - 9 + 0.25;
                builder = FragmentUtils.startBuilder(ConstraintUtil.appendTextNode(text, builder));
                text = NotationBuilder.newTextNode();
                text.index = 15;
                text.label = "LED";
                text.degree = 1;
                text.exponent = -10;
                // Index 5 in the same formula gives -5.25. The value is kept in a local because
                // both the label and the triple at 258 use it, which keeps the LED mark level with
                // its text.
                double ledY = -0.5 - 5 + 0.25;
                text.primaryOffset = -2.5;
                text.secondaryOffset = ledY;
                builder = FragmentUtils.startBuilder(ConstraintUtil.appendTextNode(text, builder));
                builder = FragmentUtils.startBuilder(builder.append(NotationBuilder.writeTriple(-1.25, ledY, 0.3)).toString());
                // This closed rectangle sets no range, so it uses the factory's default size. Its
                // `repeat` is the shared `stroke` value.
                RectNode rect = NotationBuilder.newRectNode();
                rect.repeat = stroke;
                rect.uppercase = 1;
                rect.index = 15;
                rect.closed = true;
                builder = FragmentUtils.startBuilder(ConstraintUtil.appendRectNode(rect, builder));
                builder = FragmentUtils.startBuilder(ConstraintUtil.appendAxisState(shapes, builder, "|z"));
                builder = FragmentUtils.startBuilder(ConstraintUtil.appendAxisState(shapes, builder, "|z"));
                builder = FragmentUtils.startBuilder(ConstraintUtil.appendAxisState(shapes, builder, "|z"));
                // The axis value 0 and -7 comes before the eight-pin row. The six-pin row at 280
                // is preceded by the opposite value, 0 and 7.
                builder = FragmentUtils.startBuilder(ConstraintUtil.appendAxisValue(shapes, 0, -7, builder));
                String upperPins = builder.append(NotationBuilder.writePair(-0.25, 0.0)).toString();
                // Eight pins with secondary offsets -0.25 - pin, from -0.25 for pin 0 down to
                // -7.25 for pin 7, one unit apart.
                for (int pin = 0; pin < 8; pin++) {
                    StringBuilder pinBuilder = FragmentUtils.startBuilder(upperPins);
                    RectNode pinRect = NotationBuilder.newRectNode();
                    pinRect.uppercase = 1;
                    pinRect.rangeStart = 0.5;
                    pinRect.rangeEnd = 0.5;
                    pinRect.primaryOffset = 0.0;
                    pinRect.secondaryOffset = -0.25 - pin;
                    upperPins = ConstraintUtil.appendRectNode(pinRect, pinBuilder);
                }
                // The six-pin row reuses the same offset formula, -0.25 down to -5.25. It is
                // positioned by the axis value appended just before the loop, not by a different
                // formula.
                String lowerPins = ConstraintUtil.appendAxisValue(shapes, 0, 7, FragmentUtils.startBuilder(upperPins));
                for (int pin = 0; pin < 6; pin++) {
                    StringBuilder pinBuilder = FragmentUtils.startBuilder(lowerPins);
                    RectNode pinRect = NotationBuilder.newRectNode();
                    pinRect.uppercase = 1;
                    pinRect.rangeStart = 0.5;
                    pinRect.rangeEnd = 0.5;
                    pinRect.primaryOffset = 0.0;
                    pinRect.secondaryOffset = -0.25 - pin;
                    lowerPins = ConstraintUtil.appendRectNode(pinRect, pinBuilder);
                }
                builder = FragmentUtils.startBuilder(lowerPins);
                builder = FragmentUtils.startBuilder(ConstraintUtil.appendAxisState(shapes, builder, "|z"));
                builder = FragmentUtils.startBuilder(ConstraintUtil.appendAxisState(shapes, builder, "|z"));
                text = NotationBuilder.newTextNode();
                text.index = 15;
                text.label = "Vin";
                text.degree = 1;
                text.exponent = -10;
                text.primaryOffset = 1.3;
                // Labels for the eight-pin row use -0.25 - index + 0.25, which simplifies to
                // -index. Vin at index 0 lands at 0, a quarter unit above its pin at -0.25, and
                // ATN at index 7 lands at -7.
                text.secondaryOffset = -0.25 - 0 + 0.25;
                builder = FragmentUtils.startBuilder(ConstraintUtil.appendTextNode(text, builder));
                text = NotationBuilder.newTextNode();
                text.index = 15;
                text.label = "GND";
                text.degree = 1;
                text.exponent = -10;
                // The primary offset varies per label (1.3, 1.5, 1.25, 1.6, 2.1, 1.9) while the
                // secondary offset follows the pin index. Changing a label's text without
                // adjusting its primary offset would move it relative to the others.
                text.primaryOffset = 1.5;
                text.secondaryOffset = -0.25 - 1 + 0.25;
                builder = FragmentUtils.startBuilder(ConstraintUtil.appendTextNode(text, builder));
                text = NotationBuilder.newTextNode();
                text.index = 15;
                text.label = "GND";
                text.degree = 1;
                text.exponent = -10;
                text.primaryOffset = 1.5;
                text.secondaryOffset = -0.25 - 2 + 0.25;
                builder = FragmentUtils.startBuilder(ConstraintUtil.appendTextNode(text, builder));
                text = NotationBuilder.newTextNode();
                text.index = 15;
                text.label = "5V";
                text.degree = 1;
                text.exponent = -10;
                text.primaryOffset = 1.25;
                text.secondaryOffset = -0.25 - 3 + 0.25;
                builder = FragmentUtils.startBuilder(ConstraintUtil.appendTextNode(text, builder));
                text = NotationBuilder.newTextNode();
                text.index = 15;
                text.label = "3.3V";
                text.degree = 1;
                text.exponent = -10;
                text.primaryOffset = 1.6;
                text.secondaryOffset = -0.25 - 4 + 0.25;
                builder = FragmentUtils.startBuilder(ConstraintUtil.appendTextNode(text, builder));
                text = NotationBuilder.newTextNode();
                text.index = 15;
                text.label = "RESET";
                text.degree = 1;
                text.exponent = -10;
                text.primaryOffset = 2.1;
                text.secondaryOffset = -0.25 - 5 + 0.25;
                builder = FragmentUtils.startBuilder(ConstraintUtil.appendTextNode(text, builder));
                text = NotationBuilder.newTextNode();
                text.index = 15;
                text.label = "IOREF";
                text.degree = 1;
                text.exponent = -10;
                text.primaryOffset = 1.9;
                text.secondaryOffset = -0.25 - 6 + 0.25;
                builder = FragmentUtils.startBuilder(ConstraintUtil.appendTextNode(text, builder));
                text = NotationBuilder.newTextNode();
                text.index = 15;
                text.label = "ATN";
                text.degree = 1;
                text.exponent = -10;
                text.primaryOffset = 1.5;
                text.secondaryOffset = -0.25 - 7 + 0.25;
                builder = FragmentUtils.startBuilder(ConstraintUtil.appendTextNode(text, builder));
                // The method ends with a separator, the literal "|z", and a second separator, in
                // that order.
                NotationBuilder.beginSeparator();
                builder.append("|z");
                NotationBuilder.beginSeparator();
                return;
            }
            default: {
                StringBuilder builder = new StringBuilder("");
                // Large-scale version of the same header layout. Every pin spacing is 4 instead of
                // 1, and every pin is 2 by 2 instead of 0.5 by 0.5.
                builder = FragmentUtils.startBuilder(ConstraintUtil.appendAxisValue(shapes, 0, 88, builder));
                TextNode text = NotationBuilder.newTextNode();
                text.index = 15;
                text.label = "RX\u2190";
                text.degree = 1;
                text.exponent = 2;
                text.primaryOffset = 65.0;
                text.secondaryOffset = 0;
                builder = FragmentUtils.startBuilder(ConstraintUtil.appendTextNode(text, builder));
                text = NotationBuilder.newTextNode();
                text.index = 15;
                text.label = "TX\u2192";
                text.degree = 1;
                text.exponent = 2;
                text.primaryOffset = 65.0;
                text.secondaryOffset = -4;
                builder = FragmentUtils.startBuilder(ConstraintUtil.appendTextNode(text, builder));
                // The four-pin row is positioned by the axis value 75 and -32 rather than by a
                // written pair.
                String pins = ConstraintUtil.appendAxisValue(shapes, 75, -32, builder);
                // With the index running 6 to 9, the offsets are -2 - pin*4, giving -26, -30, -34
                // and -38. The primary offset of 1.0 is applied to every pin.
                for (int pin = 6; pin < 10; pin++) {
                    StringBuilder pinBuilder = FragmentUtils.startBuilder(pins);
                    RectNode rect = NotationBuilder.newRectNode();
                    rect.uppercase = 1;
                    rect.rangeStart = 2.0;
                    rect.rangeEnd = 2.0;
                    rect.primaryOffset = 1.0;
                    rect.secondaryOffset = -2 - pin * 4;
                    pins = ConstraintUtil.appendRectNode(rect, pinBuilder);
                }
                builder = FragmentUtils.startBuilder(pins);
                builder = FragmentUtils.startBuilder(ConstraintUtil.appendAxisValue(shapes, -5, 0, builder));
                text = NotationBuilder.newTextNode();
                text.index = 15;
                text.label = "GND";
                text.degree = 1;
                text.exponent = 2;
                text.primaryOffset = 0.0;
                // Each label sits one unit above its pin: GND -25 over -26, AREF -29 over -30, SDA
                // -33 over -34, SCL -37 over -38.
                text.secondaryOffset = -25;
                builder = FragmentUtils.startBuilder(ConstraintUtil.appendTextNode(text, builder));
                text = NotationBuilder.newTextNode();
                text.index = 15;
                text.label = "AREF";
                text.degree = 1;
                text.exponent = 2;
                text.primaryOffset = 0.0;
                text.secondaryOffset = -29;
                builder = FragmentUtils.startBuilder(ConstraintUtil.appendTextNode(text, builder));
                text = NotationBuilder.newTextNode();
                text.index = 15;
                text.label = "SDA";
                text.degree = 1;
                text.exponent = 2;
                text.primaryOffset = 0.0;
                text.secondaryOffset = -33;
                builder = FragmentUtils.startBuilder(ConstraintUtil.appendTextNode(text, builder));
                text = NotationBuilder.newTextNode();
                text.index = 15;
                text.label = "SCL";
                text.degree = 1;
                text.exponent = 2;
                text.primaryOffset = 0.0;
                text.secondaryOffset = -37;
                builder = FragmentUtils.startBuilder(ConstraintUtil.appendTextNode(text, builder));
                // The LED label is emitted through `emitBar` instead of `appendTextNode`. The
                // integer pair written after it repeats its secondary offset of -21, followed by a
                // fixed literal suffix.
                NotationNode led = NotationBuilder.newTextNode();
                led.index = 15;
                led.label = "LED";
                led.degree = 1;
                led.exponent = 2;
                led.primaryOffset = -10.0;
                led.secondaryOffset = -21;
                String withLed = builder.append(led.emitBar()).toString();
                String withLedPair = withLed + NotationBuilder.writeIntPair(-5, -21);
                builder = FragmentUtils.startBuilder(withLedPair + "|z~0~0~0.3");
                // The LED rectangle is given an explicit 4 by 4 size here, whereas the variant 0
                // one uses the factory default. Both share the `stroke` repeat value.
                RectNode rect = NotationBuilder.newRectNode();
                rect.repeat = stroke;
                rect.uppercase = 1;
                rect.rangeStart = 4.0;
                rect.rangeEnd = 4.0;
                rect.index = 15;
                rect.closed = true;
                builder = FragmentUtils.startBuilder(ConstraintUtil.appendRectNode(rect, builder));
                builder = FragmentUtils.startBuilder(ConstraintUtil.appendAxisState(shapes, builder, "|z"));
                builder = FragmentUtils.startBuilder(ConstraintUtil.appendAxisState(shapes, builder, "|z"));
                builder = FragmentUtils.startBuilder(ConstraintUtil.appendAxisState(shapes, builder, "|z"));
                builder = FragmentUtils.startBuilder(ConstraintUtil.appendAxisState(shapes, builder, "|z"));
                // The axis values 0 and -28, then -5 and 0, position the eight-pin row. -28 is
                // four times the -7 used in variant 0, and the six-pin row is later preceded by 0
                // and 28.
                builder = FragmentUtils.startBuilder(ConstraintUtil.appendAxisValue(shapes, 0, -28, builder));
                String upperPins = ConstraintUtil.appendAxisValue(shapes, -5, 0, builder);
                // Offsets -1 - pin*4 give -1, -5, -9 and so on down to -29 for pin 7. Every pin is
                // shifted by the primary offset 3.0.
                for (int pin = 0; pin < 8; pin++) {
                    StringBuilder pinBuilder = FragmentUtils.startBuilder(upperPins);
                    RectNode pinRect = NotationBuilder.newRectNode();
                    pinRect.uppercase = 1;
                    pinRect.rangeStart = 2.0;
                    pinRect.rangeEnd = 2.0;
                    pinRect.primaryOffset = 3.0;
                    pinRect.secondaryOffset = -1 - pin * 4;
                    upperPins = ConstraintUtil.appendRectNode(pinRect, pinBuilder);
                }
                // The six-pin row uses the same formula, -1 down to -21, after the opposite axis
                // value of 0 and 28.
                String lowerPins = ConstraintUtil.appendAxisValue(shapes, 0, 28, FragmentUtils.startBuilder(upperPins));
                for (int pin = 0; pin < 6; pin++) {
                    StringBuilder pinBuilder = FragmentUtils.startBuilder(lowerPins);
                    RectNode pinRect = NotationBuilder.newRectNode();
                    pinRect.uppercase = 1;
                    pinRect.rangeStart = 2.0;
                    pinRect.rangeEnd = 2.0;
                    pinRect.primaryOffset = 3.0;
                    pinRect.secondaryOffset = -1 - pin * 4;
                    lowerPins = ConstraintUtil.appendRectNode(pinRect, pinBuilder);
                }
                builder = FragmentUtils.startBuilder(lowerPins);
                builder = FragmentUtils.startBuilder(ConstraintUtil.appendAxisState(shapes, builder, "|z"));
                builder = FragmentUtils.startBuilder(ConstraintUtil.appendAxisState(shapes, builder, "|z"));
                text = NotationBuilder.newTextNode();
                text.index = 15;
                text.label = "Vin";
                text.degree = 1;
                text.exponent = 2;
                text.primaryOffset = 5.0;
                // The labels are written as literals, one unit above each pin of the eight-pin
                // row: Vin 0 over -1, GND -4 over -5, and so on to ATN -28 over -29.
                text.secondaryOffset = 0;
                builder = FragmentUtils.startBuilder(ConstraintUtil.appendTextNode(text, builder));
                text = NotationBuilder.newTextNode();
                text.index = 15;
                text.label = "GND";
                text.degree = 1;
                text.exponent = 2;
                text.primaryOffset = 6.0;
                text.secondaryOffset = -4;
                builder = FragmentUtils.startBuilder(ConstraintUtil.appendTextNode(text, builder));
                text = NotationBuilder.newTextNode();
                text.index = 15;
                text.label = "GND";
                text.degree = 1;
                text.exponent = 2;
                text.primaryOffset = 6.0;
                text.secondaryOffset = -8;
                builder = FragmentUtils.startBuilder(ConstraintUtil.appendTextNode(text, builder));
                text = NotationBuilder.newTextNode();
                text.index = 15;
                text.label = "5V";
                text.degree = 1;
                text.exponent = 2;
                text.primaryOffset = 5.0;
                text.secondaryOffset = -12;
                builder = FragmentUtils.startBuilder(ConstraintUtil.appendTextNode(text, builder));
                text = NotationBuilder.newTextNode();
                text.index = 15;
                text.label = "3.3V";
                text.degree = 1;
                text.exponent = 2;
                text.primaryOffset = 6.0;
                text.secondaryOffset = -16;
                builder = FragmentUtils.startBuilder(ConstraintUtil.appendTextNode(text, builder));
                text = NotationBuilder.newTextNode();
                text.index = 15;
                text.label = "RESET";
                text.degree = 1;
                text.exponent = 2;
                text.primaryOffset = 8.0;
                text.secondaryOffset = -20;
                builder = FragmentUtils.startBuilder(ConstraintUtil.appendTextNode(text, builder));
                text = NotationBuilder.newTextNode();
                text.index = 15;
                text.label = "IOREF";
                text.degree = 1;
                text.exponent = 2;
                text.primaryOffset = 7.0;
                text.secondaryOffset = -24;
                builder = FragmentUtils.startBuilder(ConstraintUtil.appendTextNode(text, builder));
                text = NotationBuilder.newTextNode();
                text.index = 15;
                text.label = "ATN";
                text.degree = 1;
                text.exponent = 2;
                text.primaryOffset = 6.0;
                text.secondaryOffset = -28;
                builder = FragmentUtils.startBuilder(ConstraintUtil.appendTextNode(text, builder));
                // The same closing sequence as variant 0: separator, "|z", separator.
                NotationBuilder.beginSeparator();
                builder.append("|z");
                NotationBuilder.beginSeparator();
                return;
            }
        }
    }

    /**
     * Returns a single closed rectangle string built on an empty builder, so the result holds only
     * this node. The index depends on `compact` (118 when non-zero, 15 when zero), and only the
     * large-scale branch sets an explicit 4 by 4 size.
     */
    public final String buildSegment() {
        switch (variant) {
            case 0: {
                String segment;
                // Both branches differ only in `index`. `repeat` is always the shared `stroke`
                // value.
                if (compact != 0) {
                    StringBuilder builder = new StringBuilder("");
                    RectNode rect = NotationBuilder.newRectNode();
                    rect.repeat = stroke;
                    rect.uppercase = 1;
                    rect.index = 118;
                    rect.closed = true;
                    segment = ConstraintUtil.appendRectNode(rect, builder);
                } else {
                    StringBuilder builder = new StringBuilder("");
                    RectNode rect = NotationBuilder.newRectNode();
                    rect.repeat = stroke;
                    rect.uppercase = 1;
                    rect.index = 15;
                    rect.closed = true;
                    segment = ConstraintUtil.appendRectNode(rect, builder);
                }
                return segment;
            }
            default: {
                String segment;
                // The same choice as variant 0, with the 4 by 4 size added in both arms.
                if (compact != 0) {
                    StringBuilder builder = new StringBuilder("");
                    RectNode rect = NotationBuilder.newRectNode();
                    rect.repeat = stroke;
                    rect.rangeStart = 4.0;
                    rect.rangeEnd = 4.0;
                    rect.uppercase = 1;
                    rect.index = 118;
                    rect.closed = true;
                    segment = ConstraintUtil.appendRectNode(rect, builder);
                } else {
                    StringBuilder builder = new StringBuilder("");
                    RectNode rect = NotationBuilder.newRectNode();
                    rect.repeat = stroke;
                    rect.rangeStart = 4.0;
                    rect.rangeEnd = 4.0;
                    rect.uppercase = 1;
                    rect.index = 15;
                    rect.closed = true;
                    segment = ConstraintUtil.appendRectNode(rect, builder);
                }
                return segment;
            }
        }
    }

    /**
     * Variant 0 writes offsetX, offsetY and scale; every other variant writes only offsetX and offsetY.
     */
    public final void drawAt() {
        // `offsetX`, `offsetY` and `scale` are inherited fields, so their values at call time
        // decide what is written.
        switch (variant) {
            case 0: {
                NotationBuilder.writeTriple(this.offsetX, this.offsetY, this.scale);
                return;
            }
            default: {
                NotationBuilder.writePair(this.offsetX, this.offsetY);
                return;
            }
        }
    }

    /**
     * Both branches do the same thing: fetch the segment from `buildSegment`, append it, then
     * start a separator. Any difference in output comes from `variant` and `compact` inside
     * `buildSegment`.
     */
    public final void flush() {
        switch (variant) {
            case 0: {
                StringBuilder builder = new StringBuilder("");
                // `buildSegment` reads `compact` here, so the flag must already hold the wanted
                // value when `flush` is called.
                builder.append(buildSegment());
                NotationBuilder.beginSeparator();
                return;
            }
            default: {
                StringBuilder builder = new StringBuilder("");
                builder.append(buildSegment());
                NotationBuilder.beginSeparator();
                return;
            }
        }
    }
}
