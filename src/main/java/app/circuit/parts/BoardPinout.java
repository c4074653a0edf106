/*
 * Builds the text of a board pinout drawing as scene-notation fragments, one draw method per
 * group: the border, three columns or rows of pin labels, an LED marker, the pin grid and the
 * caption. Each group is built the same way: a node is created through NotationBuilder, its label,
 * size and offset fields are set, and a ConstraintUtil or FragmentUtils helper appends it to the
 * text so far, which then seeds a fresh StringBuilder for the next node. Positions are relative to
 * the inherited offsetX and offsetY, and most labels step by 2 units along one axis. The final
 * variant field picks the pin names and a few sizes. The mutable mode and symbol fields feed
 * titleText and buildPinLabel, which drawLedRow and drawFooter reach, so set those fields before
 * drawing.
 */
package app.circuit.parts;

import androidx.activity.j_2;
import app.bluetooth.ConstraintUtil;
import app.circuit.scene.CurveNode;
import app.circuit.scene.ExNode;
import app.circuit.scene.IdentityNode;
import app.circuit.scene.MarkNode;
import app.circuit.scene.NotationBuilder;
import app.circuit.scene.NotationNode;
import app.circuit.scene.RectNode;
import app.circuit.scene.TextNode;
import app.fragment.FragmentUtils;

/**
 * Pinout drawing of a RedBear BLE Nano board; variant 0 is the v2.0 board, any other variant the original one.
 */
public final class BoardPinout extends GlyphStyle {

    /**
     * Style flag read by titleText: 0, the default, gives a closing rectangle with index 15; any
     * other value gives index 118. It is a byte, so it holds values from -128 to 127, and every
     * nonzero one counts the same.
     */
    public byte mode = 0;

    /**
     * Fixed at construction and switched on by every draw method; 0 selects one branch and any
     * other int, negative included, falls to the default branch.
     */
    public final int variant;

    /**
     * Character placed in both the mark node and the ex node key by buildPinLabel; it is read
     * as-is at call time, so assign it before drawLedRow runs.
     */
    public char symbol;

    /**
     * Holds the reference read from NotationBuilder.instance when the object is built; it is
     * passed to the ConstraintUtil helpers that add axis values, axis state and curve nodes.
     */
    public final NotationBuilder factory = NotationBuilder.instance;

    /**
     * Computed once per instance from j_2.l1(1) and used as the repeat count of the identity and
     * rectangle nodes in buildPinLabel and titleText.
     */
    public final int strokeWidth = j_2.l1(1);


    /**
     * Only stores the variant; offsets, mode and symbol keep their inherited or default values
     * until set elsewhere.
     */
    public BoardPinout(int variant) {
        this.variant = variant;
    }

    /**
     * Writes a starting point, then five text labels along the primary axis at a 2-unit step; the
     * two variants differ only in pin names and in the first label's offset.
     */
    public final void drawUpperLabels() {
        switch (variant) {
            case 0:
                {
                    // The anchor is 3 units right of offsetX; with offsetX = 10 the labels start
                    // from x = 13.
                    double x = offsetX + 3.0;
                    // Folds to offsetY + 13.75; for example offsetY = 2 gives y = 15.75, the same
                    // baseline in both branches.
                    double y = offsetY + 16.0 + 1.25 - 3.5;
                    // writePair emits the anchor pair, and every following label offset is
                    // measured from it.
                    StringBuilder builder = FragmentUtils.startBuilder("" + NotationBuilder.writePair(x, y));
                    // Most text labels in this class use exponent -7, degree 1 and index 15; only
                    // the primary and secondary offsets move them.
                    TextNode label = NotationBuilder.newTextNode();
                    label.label = "D10";
                    label.exponent = -7;
                    label.degree = 1;
                    // The first label sits at -0.25 instead of 0, so it starts a quarter unit
                    // before the 2-unit grid that the next four labels follow (2, 4, 6, 8).
                    label.primaryOffset = -0.25;
                    label.secondaryOffset = 0.0;
                    label.index = 15;
                    // appendTextNode adds the label to the text so far and returns a String, which
                    // startBuilder turns into the next builder; each label depends on the one
                    // before, so the order of the chain sets the order in the output.
                    StringBuilder builder1 = FragmentUtils.startBuilder(ConstraintUtil.appendTextNode(label, builder));
                    TextNode label1 = NotationBuilder.newTextNode();
                    label1.label = "D9";
                    label1.exponent = -7;
                    label1.degree = 1;
                    label1.primaryOffset = 2.0;
                    label1.secondaryOffset = 0.0;
                    label1.index = 15;
                    StringBuilder builder2 = FragmentUtils.startBuilder(ConstraintUtil.appendTextNode(label1, builder1));
                    TextNode label2 = NotationBuilder.newTextNode();
                    label2.label = "D8";
                    label2.exponent = -7;
                    label2.degree = 1;
                    label2.primaryOffset = 4.0;
                    label2.secondaryOffset = 0.0;
                    label2.index = 15;
                    StringBuilder builder3 = FragmentUtils.startBuilder(ConstraintUtil.appendTextNode(label2, builder2));
                    TextNode label3 = NotationBuilder.newTextNode();
                    label3.label = "D7";
                    label3.exponent = -7;
                    label3.degree = 1;
                    label3.primaryOffset = 6.0;
                    label3.secondaryOffset = 0.0;
                    label3.index = 15;
                    StringBuilder builder4 = FragmentUtils.startBuilder(ConstraintUtil.appendTextNode(label3, builder3));
                    // The last label is typed as NotationNode and goes through emitBar directly
                    // rather than through appendTextNode.
                    NotationNode lastLabel = NotationBuilder.newTextNode();
                    lastLabel.label = "D6";
                    lastLabel.exponent = -7;
                    lastLabel.degree = 1;
                    lastLabel.primaryOffset = 8.0;
                    lastLabel.secondaryOffset = 0.0;
                    lastLabel.index = 15;
                    // The fifth label closes the chain at primaryOffset 8, four 2-unit steps from
                    // the start.
                    builder4.append(lastLabel.emitBar());
                    // Called after the last label in most of the label-drawing methods here.
                    NotationBuilder.beginSeparator();
                    return;
                }
            default:
                {
                    // Same anchor as the first branch: (offsetX + 3, offsetY + 13.75).
                    double x = offsetX + 3.0;
                    double y = offsetY + 16.0 + 1.25 - 3.5;
                    StringBuilder builder = FragmentUtils.startBuilder("" + NotationBuilder.writePair(x, y));
                    TextNode label = NotationBuilder.newTextNode();
                    label.label = "D7";
                    label.exponent = -7;
                    label.degree = 1;
                    // Unlike the first branch, this layout's first label sits exactly at 0, so all
                    // five fall on 0, 2, 4, 6, 8.
                    label.primaryOffset = 0.0;
                    label.secondaryOffset = 0.0;
                    label.index = 15;
                    StringBuilder builder1 = FragmentUtils.startBuilder(ConstraintUtil.appendTextNode(label, builder));
                    TextNode label1 = NotationBuilder.newTextNode();
                    label1.label = "A5";
                    label1.exponent = -7;
                    label1.degree = 1;
                    label1.primaryOffset = 2.0;
                    label1.secondaryOffset = 0.0;
                    label1.index = 15;
                    StringBuilder builder2 = FragmentUtils.startBuilder(ConstraintUtil.appendTextNode(label1, builder1));
                    TextNode label2 = NotationBuilder.newTextNode();
                    label2.label = "D6";
                    label2.exponent = -7;
                    label2.degree = 1;
                    label2.primaryOffset = 4.0;
                    label2.secondaryOffset = 0.0;
                    label2.index = 15;
                    StringBuilder builder3 = FragmentUtils.startBuilder(ConstraintUtil.appendTextNode(label2, builder2));
                    TextNode label3 = NotationBuilder.newTextNode();
                    label3.label = "D5";
                    label3.exponent = -7;
                    label3.degree = 1;
                    label3.primaryOffset = 6.0;
                    label3.secondaryOffset = 0.0;
                    label3.index = 15;
                    StringBuilder builder4 = FragmentUtils.startBuilder(ConstraintUtil.appendTextNode(label3, builder3));
                    // Closing label at primaryOffset 8, matching the last label of the other
                    // branch.
                    NotationNode lastLabel = NotationBuilder.newTextNode();
                    lastLabel.label = "D4";
                    lastLabel.exponent = -7;
                    lastLabel.degree = 1;
                    lastLabel.primaryOffset = 8.0;
                    lastLabel.secondaryOffset = 0.0;
                    lastLabel.index = 15;
                    // Emits the last label straight from the node.
                    builder4.append(lastLabel.emitBar());
                    NotationBuilder.beginSeparator();
                    return;
                }
        }
    }

    /**
     * Writes the offsets and scale as one triple, then the integer pair (11, 2); both branches do
     * the same, so variant does not change this output.
     */
    public final void drawBorder() {
        switch (variant) {
            case 0:
                {
                    // Starts from an empty builder, so only the triple is appended here.
                    StringBuilder builder = new StringBuilder("");
                    double x = offsetX;
                    double y = offsetY;
                    double z = scale;
                    // Uses the inherited offsetX, offsetY and scale at call time, so changes made
                    // by resetOrigin show up here.
                    builder.append(NotationBuilder.writeTriple(x, y, z));
                    // Called with fixed arguments, independent of the offsets.
                    NotationBuilder.writeIntPair(11, 2);
                    return;
                }
            default:
                {
                    StringBuilder builder = new StringBuilder("");
                    double x = offsetX;
                    double y = offsetY;
                    double z = scale;
                    builder.append(NotationBuilder.writeTriple(x, y, z));
                    NotationBuilder.writeIntPair(11, 2);
                    return;
                }
        }
    }

    /**
     * Starts from the title rectangle from buildTitle and adds the "|z" token between two
     * separator calls; both branches are identical.
     */
    public final void drawFooter() {
        switch (variant) {
            case 0:
                {
                    // The text depends on mode through buildTitle and titleText, so it shows the
                    // rectangle with index 15 or 118.
                    StringBuilder builder = FragmentUtils.startBuilder("" + buildTitle());
                    NotationBuilder.beginSeparator();
                    // "|z" is the same token that drawPinNumbers passes to appendAxisState between
                    // its groups.
                    builder.append("|z");
                    NotationBuilder.beginSeparator();
                    return;
                }
            default:
                {
                    StringBuilder builder = FragmentUtils.startBuilder("" + buildTitle());
                    NotationBuilder.beginSeparator();
                    builder.append("|z");
                    NotationBuilder.beginSeparator();
                    return;
                }
        }
    }

    /**
     * Returns the symbol marker as one string: an identity node, a mark showing symbol, an ex node
     * keyed by symbol that wraps a closed rectangle, and then the titleText rectangle; both
     * branches build it the same way.
     */
    public final String buildPinLabel() {
        switch (variant) {
            case 0:
                {
                    // Built with new, not through NotationBuilder, and repeated strokeWidth times;
                    // its emitted text starts the result.
                    NotationNode identity = new IdentityNode();
                    identity.repeat = strokeWidth;
                    StringBuilder builder = FragmentUtils.startBuilder("" + identity.emitBar());
                    // The mark shows symbol with expanded set and no suffixes (suffixCount 0).
                    MarkNode mark = NotationBuilder.newMarkNode();
                    mark.setText(symbol);
                    mark.expanded = true;
                    mark.suffixCount = 0;
                    StringBuilder builder1 = FragmentUtils.startBuilder(FragmentUtils.appendMarkNodeLabel(mark, builder));
                    // The ex node carries the same symbol as its key, so the mark and the ex node
                    // refer to one character.
                    ExNode ex = NotationBuilder.newExNode();
                    ex.key = symbol;
                    // This closed rectangle, repeated strokeWidth times, is attached as the ex
                    // node's child instead of being appended on its own.
                    RectNode rect = NotationBuilder.newRectNode();
                    rect.repeat = strokeWidth;
                    rect.uppercase = 1;
                    rect.index = 0;
                    rect.closed = true;
                    ex.child = rect;
                    // Appends titleText last, so the rectangle's index depends on mode: with mode
                    // 0 the string ends in an index-15 rectangle, with mode 3 in an index-118 one.
                    return FragmentUtils.startBuilder(FragmentUtils.appendExNodeLabel(ex, builder1)).append(titleText()).toString();
                }
            default:
                {
                    NotationNode identity = new IdentityNode();
                    identity.repeat = strokeWidth;
                    StringBuilder builder = FragmentUtils.startBuilder("" + identity.emitBar());
                    MarkNode mark = NotationBuilder.newMarkNode();
                    mark.setText(symbol);
                    mark.expanded = true;
                    mark.suffixCount = 0;
                    StringBuilder builder1 = FragmentUtils.startBuilder(FragmentUtils.appendMarkNodeLabel(mark, builder));
                    ExNode ex = NotationBuilder.newExNode();
                    ex.key = symbol;
                    RectNode rect = NotationBuilder.newRectNode();
                    rect.repeat = strokeWidth;
                    rect.uppercase = 1;
                    rect.index = 0;
                    rect.closed = true;
                    ex.child = rect;
                    return FragmentUtils.startBuilder(FragmentUtils.appendExNodeLabel(ex, builder1)).append(titleText()).toString();
                }
        }
    }

    /**
     * Writes an axis value, the pin label from buildPinLabel, and then two labels, "LED" and
     * "D13"; the branches differ in axis values and in how the LED text is placed and sized.
     */
    public final void drawLedRow() {
        switch (variant) {
            case 0:
                {
                    StringBuilder builder = new StringBuilder("");
                    // The axis value (-4, 2) comes first, then the full buildPinLabel string, so
                    // symbol and mode must be set before this call.
                    StringBuilder builder1 = FragmentUtils.startBuilder(FragmentUtils.startBuilder(ConstraintUtil.appendAxisValue(factory, -4, 2, builder)).append(buildPinLabel()).toString());
                    TextNode led = NotationBuilder.newTextNode();
                    led.label = "LED";
                    led.exponent = -7;
                    led.degree = 1;
                    led.index = 15;
                    // LED sits 2 units before and D13 2 units after the pin label's position on
                    // the primary axis, both on secondary 0, so they bracket it 4 units apart.
                    led.primaryOffset = -2.0;
                    led.secondaryOffset = 0.0;
                    StringBuilder builder2 = FragmentUtils.startBuilder(ConstraintUtil.appendTextNode(led, builder1));
                    NotationNode pin = NotationBuilder.newTextNode();
                    pin.label = "D13";
                    pin.exponent = -7;
                    pin.degree = 1;
                    pin.index = 15;
                    pin.primaryOffset = 2.0;
                    pin.secondaryOffset = 0.0;
                    builder2.append(pin.emitBar());
                    NotationBuilder.beginSeparator();
                    return;
                }
            default:
                {
                    StringBuilder builder = new StringBuilder("");
                    // This layout uses the axis value (4, 5) in place of (-4, 2), then the same
                    // buildPinLabel text.
                    StringBuilder builder1 = FragmentUtils.startBuilder(FragmentUtils.startBuilder(ConstraintUtil.appendAxisValue(factory, 4, 5, builder)).append(buildPinLabel()).toString());
                    TextNode led = NotationBuilder.newTextNode();
                    led.label = "LED";
                    // The LED label here uses exponent -10 and leaves degree unset, unlike the -7
                    // and 1 used by the D13 label below.
                    led.exponent = -10;
                    led.index = 15;
                    led.primaryOffset = 0.0;
                    // LED is placed at (0, 1.5), shifted on the secondary axis instead of the
                    // primary one, while D13 stays at (2, 0).
                    led.secondaryOffset = 1.5;
                    StringBuilder builder2 = FragmentUtils.startBuilder(ConstraintUtil.appendTextNode(led, builder1));
                    NotationNode pin = NotationBuilder.newTextNode();
                    pin.label = "D13";
                    pin.exponent = -7;
                    pin.degree = 1;
                    pin.index = 15;
                    pin.primaryOffset = 2.0;
                    pin.secondaryOffset = 0.0;
                    builder2.append(pin.emitBar());
                    NotationBuilder.beginSeparator();
                    return;
                }
        }
    }

    /**
     * Writes an anchor, then six labels in a column: secondary offsets run -10, -8, -6, -4, -2, 0
     * at a 2-unit step, and small primary shifts nudge some names sideways.
     */
    public final void drawPowerPins() {
        switch (variant) {
            case 0:
                {
                    // The column anchor is 3 units before offsetX and 15 below offsetY; with
                    // offsets (0, 0) it is (-3, 15).
                    double x = offsetX - 3.0;
                    double y = offsetY + 15.0;
                    StringBuilder builder = FragmentUtils.startBuilder("" + NotationBuilder.writePair(x, y));
                    TextNode label = NotationBuilder.newTextNode();
                    label.label = "SWCLK";
                    label.exponent = -7;
                    label.degree = 1;
                    label.primaryOffset = 0.0;
                    // The first label is 10 units above the anchor on the secondary axis; each
                    // next one is 2 units lower, so the last, at 0, lies on the anchor line.
                    label.secondaryOffset = -10.0;
                    label.index = 15;
                    StringBuilder builder1 = FragmentUtils.startBuilder(ConstraintUtil.appendTextNode(label, builder));
                    TextNode label1 = NotationBuilder.newTextNode();
                    label1.label = "SWDIO";
                    label1.exponent = -7;
                    label1.degree = 1;
                    // Primary shifts of 0.15, 1.25, 1.25, 0.75 and 1.0 move single labels sideways
                    // from the column without changing the 2-unit vertical step.
                    label1.primaryOffset = 0.15;
                    label1.secondaryOffset = -8.0;
                    label1.index = 15;
                    StringBuilder builder2 = FragmentUtils.startBuilder(ConstraintUtil.appendTextNode(label1, builder1));
                    TextNode label2 = NotationBuilder.newTextNode();
                    label2.label = "A4";
                    label2.exponent = -7;
                    label2.degree = 1;
                    // In this layout the third and fourth labels are A4 and A5.
                    label2.primaryOffset = 1.25;
                    label2.secondaryOffset = -6.0;
                    label2.index = 15;
                    StringBuilder builder3 = FragmentUtils.startBuilder(ConstraintUtil.appendTextNode(label2, builder2));
                    TextNode label3 = NotationBuilder.newTextNode();
                    label3.label = "A5";
                    label3.exponent = -7;
                    label3.degree = 1;
                    label3.primaryOffset = 1.25;
                    label3.secondaryOffset = -4.0;
                    label3.index = 15;
                    StringBuilder builder4 = FragmentUtils.startBuilder(ConstraintUtil.appendTextNode(label3, builder3));
                    TextNode label4 = NotationBuilder.newTextNode();
                    label4.label = "GND";
                    label4.exponent = -7;
                    label4.degree = 1;
                    label4.primaryOffset = 0.75;
                    label4.secondaryOffset = -2.0;
                    label4.index = 15;
                    StringBuilder builder5 = FragmentUtils.startBuilder(ConstraintUtil.appendTextNode(label4, builder4));
                    // Last label at secondary 0 with a 1.0 primary shift.
                    NotationNode lastLabel = NotationBuilder.newTextNode();
                    lastLabel.label = "VIN";
                    lastLabel.exponent = -7;
                    lastLabel.degree = 1;
                    lastLabel.primaryOffset = 1.0;
                    lastLabel.secondaryOffset = 0.0;
                    lastLabel.index = 15;
                    builder5.append(lastLabel.emitBar());
                    NotationBuilder.beginSeparator();
                    return;
                }
            default:
                {
                    // Same anchor as the first branch: (offsetX - 3, offsetY + 15).
                    double x = offsetX - 3.0;
                    double y = offsetY + 15.0;
                    StringBuilder builder = FragmentUtils.startBuilder("" + NotationBuilder.writePair(x, y));
                    TextNode label = NotationBuilder.newTextNode();
                    label.label = "SWCLK";
                    label.exponent = -7;
                    label.degree = 1;
                    label.primaryOffset = 0.0;
                    label.secondaryOffset = -10.0;
                    label.index = 15;
                    StringBuilder builder1 = FragmentUtils.startBuilder(ConstraintUtil.appendTextNode(label, builder));
                    TextNode label1 = NotationBuilder.newTextNode();
                    label1.label = "SWDIO";
                    label1.exponent = -7;
                    label1.degree = 1;
                    label1.primaryOffset = 0.15;
                    label1.secondaryOffset = -8.0;
                    label1.index = 15;
                    StringBuilder builder2 = FragmentUtils.startBuilder(ConstraintUtil.appendTextNode(label1, builder1));
                    TextNode label2 = NotationBuilder.newTextNode();
                    // Here the third and fourth labels are A3 and A4; offsets match the first
                    // branch exactly.
                    label2.label = "A3";
                    label2.exponent = -7;
                    label2.degree = 1;
                    label2.primaryOffset = 1.25;
                    label2.secondaryOffset = -6.0;
                    label2.index = 15;
                    StringBuilder builder3 = FragmentUtils.startBuilder(ConstraintUtil.appendTextNode(label2, builder2));
                    TextNode label3 = NotationBuilder.newTextNode();
                    label3.label = "A4";
                    label3.exponent = -7;
                    label3.degree = 1;
                    label3.primaryOffset = 1.25;
                    label3.secondaryOffset = -4.0;
                    label3.index = 15;
                    StringBuilder builder4 = FragmentUtils.startBuilder(ConstraintUtil.appendTextNode(label3, builder3));
                    TextNode label4 = NotationBuilder.newTextNode();
                    label4.label = "GND";
                    label4.exponent = -7;
                    label4.degree = 1;
                    label4.primaryOffset = 0.75;
                    label4.secondaryOffset = -2.0;
                    label4.index = 15;
                    StringBuilder builder5 = FragmentUtils.startBuilder(ConstraintUtil.appendTextNode(label4, builder4));
                    NotationNode lastLabel = NotationBuilder.newTextNode();
                    lastLabel.label = "VIN";
                    lastLabel.exponent = -7;
                    lastLabel.degree = 1;
                    lastLabel.primaryOffset = 1.0;
                    lastLabel.secondaryOffset = 0.0;
                    lastLabel.index = 15;
                    builder5.append(lastLabel.emitBar());
                    NotationBuilder.beginSeparator();
                    return;
                }
        }
    }

    /**
     * Writes a framing rectangle spanning 14 to 16, then two caption lines, vendor then model, on
     * secondary offsets 1 and 3; the variants differ in text, size and primary offset.
     */
    public final void drawVendorName() {
        switch (variant) {
            case 0:
                {
                    StringBuilder builder = new StringBuilder("");
                    // The frame uses index 160 and the range 14.0 to 16.0 in both branches.
                    RectNode frame = NotationBuilder.newRectNode();
                    frame.uppercase = 1;
                    frame.rangeStart = 14.0;
                    frame.rangeEnd = 16.0;
                    frame.index = 160;
                    StringBuilder builder1 = FragmentUtils.startBuilder(ConstraintUtil.appendRectNode(frame, builder));
                    // The vendor line in this layout uses exponent -6 at primary offset 7.
                    NotationNode vendor = NotationBuilder.newTextNode();
                    vendor.degree = 1;
                    vendor.index = 15;
                    vendor.label = "RedBear.cc ";
                    vendor.exponent = -6;
                    vendor.primaryOffset = 7.0;
                    vendor.secondaryOffset = 1.0;
                    builder1.append(vendor.emitBar());
                    // The model line shares the vendor line's primary offset and sits 2 units
                    // lower, at secondary 3.
                    NotationNode model = NotationBuilder.newTextNode();
                    model.degree = 1;
                    model.index = 15;
                    model.label = "BLE Nano v2.0";
                    model.exponent = -6;
                    model.primaryOffset = 7.0;
                    model.secondaryOffset = 3.0;
                    model.emitBar();
                    return;
                }
            default:
                {
                    StringBuilder builder = new StringBuilder("");
                    RectNode frame = NotationBuilder.newRectNode();
                    frame.uppercase = 1;
                    frame.rangeStart = 14.0;
                    frame.rangeEnd = 16.0;
                    frame.index = 160;
                    StringBuilder builder1 = FragmentUtils.startBuilder(ConstraintUtil.appendRectNode(frame, builder));
                    NotationNode vendor = NotationBuilder.newTextNode();
                    vendor.degree = 1;
                    vendor.index = 15;
                    // In this layout both caption lines use exponent -5 and move to primary offset
                    // 9, two units further than in the first branch.
                    vendor.label = "Redbear ";
                    vendor.exponent = -5;
                    vendor.primaryOffset = 9.0;
                    vendor.secondaryOffset = 1.0;
                    builder1.append(vendor.emitBar());
                    NotationNode model = NotationBuilder.newTextNode();
                    model.degree = 1;
                    model.index = 15;
                    model.label = "BLE Nano";
                    model.exponent = -5;
                    model.primaryOffset = 9.0;
                    model.secondaryOffset = 3.0;
                    model.emitBar();
                    return;
                }
        }
    }

    /**
     * Returns two concentric curve nodes centred at (0, row): an outer one with scale 0.5 and
     * index 7 and an inner one with scale 0.15 and index 15; for row = -4 both get secondaryOffset
     * -4.0.
     */
    public final String pinRowText(int row) {
        StringBuilder builder = new StringBuilder("");
        CurveNode outer = ConstraintUtil.newCurveNode(factory);
        // The outer node is drawn first so that the smaller inner node, appended after it, follows
        // it in the text.
        outer.scale = 0.5;
        outer.uppercase = 1;
        outer.index = 7;
        double y = row;
        outer.primaryOffset = 0.0;
        outer.secondaryOffset = y;
        StringBuilder builder1 = FragmentUtils.startBuilder(ConstraintUtil.appendCurveNode(outer, builder));
        // The inner node copies the outer node's offsets; only its scale and index differ.
        CurveNode inner = ConstraintUtil.newCurveNode(factory);
        inner.scale = 0.15;
        inner.uppercase = 1;
        inner.index = 15;
        inner.primaryOffset = 0.0;
        inner.secondaryOffset = y;
        // The result holds only these two nodes, because the builder starts empty.
        return ConstraintUtil.appendCurveNode(inner, builder1);
    }

    /**
     * Has the same body as pinRowText: col is applied as the secondary offset of both curve nodes.
     */
    public final String pinColumnText(int col) {
        StringBuilder builder = new StringBuilder("");
        CurveNode outer = ConstraintUtil.newCurveNode(factory);
        outer.scale = 0.5;
        outer.uppercase = 1;
        outer.index = 7;
        double y = col;
        outer.primaryOffset = 0.0;
        outer.secondaryOffset = y;
        StringBuilder builder1 = FragmentUtils.startBuilder(ConstraintUtil.appendCurveNode(outer, builder));
        CurveNode inner = ConstraintUtil.newCurveNode(factory);
        inner.scale = 0.15;
        inner.uppercase = 1;
        inner.index = 15;
        inner.primaryOffset = 0.0;
        inner.secondaryOffset = y;
        return ConstraintUtil.appendCurveNode(inner, builder1);
    }

    /**
     * Writes two groups of six pin circles, one after the axis value (1, 15) and one after (13,
     * 15), each closed by appendAxisState with "|z", then five rectangular pads from (2.5, 14.75);
     * the variants differ only in which of the two identical helpers they call.
     */
    public final void drawPinNumbers() {
        switch (variant) {
            case 0:
                {
                    StringBuilder builder = new StringBuilder("");
                    // The axis value (1, 15) sets where the first group of six circles starts.
                    String text = ConstraintUtil.appendAxisValue(factory, 1, 15, builder);
                    // With i from 0 to 5 the offsets are 0, -2, -4, -6, -8, -10, so the six
                    // circles are 2 units apart and run toward negative secondary values.
                    for (int i = 0; i < 6; i++) {
                        text = FragmentUtils.startBuilder(text).append(pinRowText(-i * 2)).toString();
                    }
                    StringBuilder builder1 = FragmentUtils.startBuilder(text);
                    // "|z" closes the first group before the second axis value; the second group
                    // repeats the same six offsets from (13, 15).
                    StringBuilder builder2 = FragmentUtils.startBuilder(ConstraintUtil.appendAxisState(factory, builder1, "|z"));
                    // The second group starts 12 units further along the first coordinate than the
                    // first group (13 minus 1).
                    String text1 = ConstraintUtil.appendAxisValue(factory, 13, 15, builder2);
                    for (int i = 0; i < 6; i++) {
                        text1 = FragmentUtils.startBuilder(text1).append(pinRowText(-i * 2)).toString();
                    }
                    StringBuilder builder3 = FragmentUtils.startBuilder(text1);
                    StringBuilder builder4 = FragmentUtils.startBuilder(ConstraintUtil.appendAxisState(factory, builder3, "|z"));
                    // The pads use a fixed absolute pair (2.5, 14.75), not one built from offsetX
                    // or offsetY.
                    String text2 = builder4.append(NotationBuilder.writePair(2.5, 14.75)).toString();
                    // Five pads at primary offsets 0, 2, 4, 6, 8, each with the range 0.8 to 1.25
                    // and index 7.
                    for (int i = 0; i < 5; i++) {
                        StringBuilder builder5 = FragmentUtils.startBuilder(text2);
                        NotationNode pad = NotationBuilder.newRectNode();
                        pad.rangeStart = 0.8;
                        pad.rangeEnd = 1.25;
                        pad.uppercase = 1;
                        pad.index = 7;
                        // i * 2 is an int widened to double; for i = 3 the pad sits at 6.0.
                        pad.primaryOffset = i * 2;
                        pad.secondaryOffset = 0.0;
                        text2 = builder5.append("" + pad.emitBar()).toString();
                    }
                    // The separator is called after all five pads have been appended.
                    NotationBuilder.beginSeparator();
                    return;
                }
            default:
                {
                    StringBuilder builder = new StringBuilder("");
                    // Same axis value and loop as the first branch, but each circle pair comes
                    // from pinColumnText, whose output matches pinRowText for the same argument.
                    String text = ConstraintUtil.appendAxisValue(factory, 1, 15, builder);
                    // Offsets 0 down to -10 in steps of -2, as in the first branch.
                    for (int i = 0; i < 6; i++) {
                        text = FragmentUtils.startBuilder(text).append(pinColumnText(-i * 2)).toString();
                    }
                    StringBuilder builder1 = FragmentUtils.startBuilder(text);
                    StringBuilder builder2 = FragmentUtils.startBuilder(ConstraintUtil.appendAxisState(factory, builder1, "|z"));
                    String text1 = ConstraintUtil.appendAxisValue(factory, 13, 15, builder2);
                    for (int i = 0; i < 6; i++) {
                        text1 = FragmentUtils.startBuilder(text1).append(pinColumnText(-i * 2)).toString();
                    }
                    StringBuilder builder3 = FragmentUtils.startBuilder(text1);
                    StringBuilder builder4 = FragmentUtils.startBuilder(ConstraintUtil.appendAxisState(factory, builder3, "|z"));
                    String text2 = builder4.append(NotationBuilder.writePair(2.5, 14.75)).toString();
                    for (int i = 0; i < 5; i++) {
                        StringBuilder builder5 = FragmentUtils.startBuilder(text2);
                        NotationNode pad = NotationBuilder.newRectNode();
                        pad.rangeStart = 0.8;
                        pad.rangeEnd = 1.25;
                        pad.uppercase = 1;
                        pad.index = 7;
                        pad.primaryOffset = i * 2;
                        pad.secondaryOffset = 0.0;
                        text2 = builder5.append("" + pad.emitBar()).toString();
                    }
                    NotationBuilder.beginSeparator();
                    return;
                }
        }
    }

    /**
     * Writes an anchor 16 units past offsetX, then six labels stacked on secondary offsets -10 to
     * 0 at a 2-unit step, all at primary offset 0; both branches are identical.
     */
    public final void drawUartPins() {
        switch (variant) {
            case 0:
                {
                    // 14.0 + 2.0 puts the anchor 16 units past offsetX; with offsetX = 0 the
                    // column sits at x = 16, against -3 for drawPowerPins.
                    double x = offsetX + 14.0 + 2.0;
                    double y = offsetY + 15.0;
                    StringBuilder builder = FragmentUtils.startBuilder("" + NotationBuilder.writePair(x, y));
                    TextNode label = NotationBuilder.newTextNode();
                    label.label = "VDD";
                    label.exponent = -7;
                    label.degree = 1;
                    label.primaryOffset = 0.0;
                    // The top label is 10 units above the anchor; with no primary shifts the six
                    // labels form a straight column.
                    label.secondaryOffset = -10.0;
                    label.index = 15;
                    StringBuilder builder1 = FragmentUtils.startBuilder(ConstraintUtil.appendTextNode(label, builder));
                    TextNode label1 = NotationBuilder.newTextNode();
                    label1.label = "CTS";
                    label1.exponent = -7;
                    label1.degree = 1;
                    label1.primaryOffset = 0.0;
                    label1.secondaryOffset = -8.0;
                    label1.index = 15;
                    StringBuilder builder2 = FragmentUtils.startBuilder(ConstraintUtil.appendTextNode(label1, builder1));
                    TextNode label2 = NotationBuilder.newTextNode();
                    label2.label = "TXD";
                    label2.exponent = -7;
                    label2.degree = 1;
                    label2.primaryOffset = 0.0;
                    label2.secondaryOffset = -6.0;
                    label2.index = 15;
                    StringBuilder builder3 = FragmentUtils.startBuilder(ConstraintUtil.appendTextNode(label2, builder2));
                    TextNode label3 = NotationBuilder.newTextNode();
                    // The label text is spelled "RXT" as written in both branches, so any lookup
                    // of it must use that exact spelling.
                    label3.label = "RXT";
                    label3.exponent = -7;
                    label3.degree = 1;
                    label3.primaryOffset = 0.0;
                    label3.secondaryOffset = -4.0;
                    label3.index = 15;
                    StringBuilder builder4 = FragmentUtils.startBuilder(ConstraintUtil.appendTextNode(label3, builder3));
                    TextNode label4 = NotationBuilder.newTextNode();
                    label4.label = "RTS";
                    label4.exponent = -7;
                    label4.degree = 1;
                    label4.primaryOffset = 0.0;
                    label4.secondaryOffset = -2.0;
                    label4.index = 15;
                    StringBuilder builder5 = FragmentUtils.startBuilder(ConstraintUtil.appendTextNode(label4, builder4));
                    NotationNode lastLabel = NotationBuilder.newTextNode();
                    lastLabel.label = "GND";
                    lastLabel.exponent = -7;
                    lastLabel.degree = 1;
                    lastLabel.primaryOffset = 0.0;
                    lastLabel.secondaryOffset = 0.0;
                    lastLabel.index = 15;
                    builder5.append(lastLabel.emitBar());
                    NotationBuilder.beginSeparator();
                    return;
                }
            default:
                {
                    // Same anchor as the first branch: (offsetX + 16, offsetY + 15).
                    double x = offsetX + 14.0 + 2.0;
                    double y = offsetY + 15.0;
                    StringBuilder builder = FragmentUtils.startBuilder("" + NotationBuilder.writePair(x, y));
                    TextNode label = NotationBuilder.newTextNode();
                    label.label = "VDD";
                    label.exponent = -7;
                    label.degree = 1;
                    label.primaryOffset = 0.0;
                    label.secondaryOffset = -10.0;
                    label.index = 15;
                    StringBuilder builder1 = FragmentUtils.startBuilder(ConstraintUtil.appendTextNode(label, builder));
                    TextNode label1 = NotationBuilder.newTextNode();
                    label1.label = "CTS";
                    label1.exponent = -7;
                    label1.degree = 1;
                    label1.primaryOffset = 0.0;
                    label1.secondaryOffset = -8.0;
                    label1.index = 15;
                    StringBuilder builder2 = FragmentUtils.startBuilder(ConstraintUtil.appendTextNode(label1, builder1));
                    TextNode label2 = NotationBuilder.newTextNode();
                    label2.label = "TXD";
                    label2.exponent = -7;
                    label2.degree = 1;
                    label2.primaryOffset = 0.0;
                    label2.secondaryOffset = -6.0;
                    label2.index = 15;
                    StringBuilder builder3 = FragmentUtils.startBuilder(ConstraintUtil.appendTextNode(label2, builder2));
                    TextNode label3 = NotationBuilder.newTextNode();
                    label3.label = "RXT";
                    label3.exponent = -7;
                    label3.degree = 1;
                    label3.primaryOffset = 0.0;
                    label3.secondaryOffset = -4.0;
                    label3.index = 15;
                    StringBuilder builder4 = FragmentUtils.startBuilder(ConstraintUtil.appendTextNode(label3, builder3));
                    TextNode label4 = NotationBuilder.newTextNode();
                    label4.label = "RTS";
                    label4.exponent = -7;
                    label4.degree = 1;
                    label4.primaryOffset = 0.0;
                    label4.secondaryOffset = -2.0;
                    label4.index = 15;
                    StringBuilder builder5 = FragmentUtils.startBuilder(ConstraintUtil.appendTextNode(label4, builder4));
                    NotationNode lastLabel = NotationBuilder.newTextNode();
                    lastLabel.label = "GND";
                    lastLabel.exponent = -7;
                    lastLabel.degree = 1;
                    lastLabel.primaryOffset = 0.0;
                    lastLabel.secondaryOffset = 0.0;
                    lastLabel.index = 15;
                    builder5.append(lastLabel.emitBar());
                    NotationBuilder.beginSeparator();
                    return;
                }
        }
    }

    /**
     * Sets both inherited offsets to 0 in either branch; later draw methods then anchor at the raw
     * constants, for example drawPowerPins at (-3, 15).
     */
    public final void resetOrigin(int dx, int dy) {
        switch (variant) {
            case 0:
                // Chained assignment: offsetX is set to 0 first and that value is then assigned to
                // offsetY.
                offsetY = offsetX = 0;
                return;
            default:
                offsetY = offsetX = 0;
                return;
        }
    }

    /**
     * Returns titleText concatenated onto an empty string, so the result equals titleText for the
     * current mode.
     */
    public final String buildTitle() {
        switch (variant) {
            case 0:
                return "" + titleText();
            default:
                return "" + titleText();
        }
    }

    /**
     * Returns one closed rectangle, repeated strokeWidth times, whose index depends on mode; both
     * variant branches behave the same.
     */
    public final String titleText() {
        switch (variant) {
            case 0:
                {
                    String text;
                    // Any nonzero mode, negative included, takes this branch.
                    if (mode != 0) {
                        StringBuilder builder = new StringBuilder("");
                        // Each call creates a new rectangle from NotationBuilder and appends it to
                        // an empty builder, so the returned text holds only this node.
                        RectNode bar = NotationBuilder.newRectNode();
                        bar.repeat = strokeWidth;
                        bar.uppercase = 1;
                        // Index 118 marks the nonzero-mode case; the other fields match the mode-0
                        // rectangle.
                        bar.index = 118;
                        bar.closed = true;
                        text = ConstraintUtil.appendRectNode(bar, builder);
                    } else {
                        StringBuilder builder = new StringBuilder("");
                        RectNode bar = NotationBuilder.newRectNode();
                        bar.repeat = strokeWidth;
                        bar.uppercase = 1;
                        // The mode-0 rectangle uses index 15, the index most text labels in this
                        // class use.
                        bar.index = 15;
                        bar.closed = true;
                        text = ConstraintUtil.appendRectNode(bar, builder);
                    }
                    return text;
                }
            default:
                {
                    String text;
                    // Same test as the first branch: for example mode = 1 yields index 118 and
                    // mode = 0 yields 15.
                    if (mode != 0) {
                        StringBuilder builder = new StringBuilder("");
                        RectNode bar = NotationBuilder.newRectNode();
                        bar.repeat = strokeWidth;
                        bar.uppercase = 1;
                        bar.index = 118;
                        bar.closed = true;
                        text = ConstraintUtil.appendRectNode(bar, builder);
                    } else {
                        StringBuilder builder = new StringBuilder("");
                        RectNode bar = NotationBuilder.newRectNode();
                        bar.repeat = strokeWidth;
                        bar.uppercase = 1;
                        bar.index = 15;
                        bar.closed = true;
                        text = ConstraintUtil.appendRectNode(bar, builder);
                    }
                    return text;
                }
        }
    }

}
