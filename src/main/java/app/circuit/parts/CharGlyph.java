/*
 * Builds a text description of a one-character glyph by creating scene nodes and serialising them
 * one after another. render picks one of five layouts from variant: 0, 1, 2, 3, or any other
 * value. Each layout takes RectNode, TextNode, MarkNode, ExNode and CurveNode instances from
 * NotationBuilder, fills in their sizes and offsets, and passes each node to an append helper that
 * returns the text built so far. Every layout ends by appending renderSuffix, which adds the
 * flag-dependent curves and symbol mark for variants other than 0 and 1. The inherited text and
 * flag fields are read on every call, so changing them alters the next render.
 */
package app.circuit.parts;

import androidx.activity.j_2;
import app.bluetooth.ConstraintUtil;
import app.circuit.scene.CurveNode;
import app.circuit.scene.ExNode;
import app.circuit.scene.MarkNode;
import app.circuit.scene.NotationBuilder;
import app.circuit.scene.NotationNode;
import app.circuit.scene.RectNode;
import app.circuit.scene.TextNode;
import app.fragment.FragmentUtils;
import java.util.Objects;

/**
 * A glyph displaying a single symbol character.
 * Supports multiple visual styles selected by the variant.
 */
public final class CharGlyph extends GlyphStyle {
    /**
     * Selects the layout in both render and renderSuffix. Values 0, 1, 2 and 3 have their own
     * branches, and every other value, such as 4 or a negative number, takes the default branch.
     */
    public final int variant;

    /**
     * The final fields symbol and variant can be assigned here even though symbol is declared
     * below. The factory and spacing initialisers have already run before this body starts.
     */
    public CharGlyph(char symbol, int variant) {
        this.variant = variant;
        this.symbol = symbol;
    }

    public final char symbol;

    /**
     * Holds NotationBuilder.instance as it was when the glyph was constructed. The
     * factory.getClass() and Objects.requireNonNull(factory) calls in render and renderSuffix
     * throw NullPointerException if that value was null, while the nodes themselves come from
     * static NotationBuilder methods.
     */
    public final NotationBuilder factory = NotationBuilder.instance;
    /**
     * Computed once per glyph from j_2.l1(3). It is reused as the repeat value of the ExNode
     * rectangle in variants 0 and 1 and of several curves in renderSuffix.
     */
    public final int spacing = j_2.l1(3);

    /**
     * Builds fresh nodes and returns a new string on every call; nothing is cached between calls.
     */
    public final String render() {
        switch (variant) {
            // Compact boxed layout: the frame, the symbol mark and the ExNode rectangle all use a
            // 12 by 5.5 box, and each offset is minus half its range (12 gives -6.0, 5.5 gives
            // -2.75 from -11 / 4.0).
            case 1: {
                StringBuilder d = new StringBuilder("");
                factory.getClass();
                RectNode frame = NotationBuilder.newRectNode();
                {
                    Objects.requireNonNull(factory);
                    frame.index = 7;
                    frame.marked = 1;
                    frame.rangeStart = 12.0;
                    frame.rangeEnd = 5.5;
                    frame.primaryOffset = -12 / 2.0;
                    frame.secondaryOffset = -11 / 4.0;
                }
                // The append helpers return a String rather than the builder, so the result is
                // kept in s and wrapped again with FragmentUtils.startBuilder before the next
                // element is added.
                String s = ConstraintUtil.appendRectNode(frame, d);
                String text = this.text;
                // A null, empty or whitespace-only text skips the label. In that case s still
                // holds the frame output, so the mark is appended straight after it.
                if (text != null && text.trim().length() > 0) {
                    d = FragmentUtils.startBuilder(s);
                    factory.getClass();
                    TextNode label = NotationBuilder.newTextNode();
                    {
                        label.exponent = 2;
                        label.label = this.text;
                        label.degree = 1;
                        Objects.requireNonNull(factory);
                        label.index = 0;
                        label.primaryOffset = 0;
                        label.secondaryOffset = 0;
                    }
                    s = ConstraintUtil.appendTextNode(label, d);
                }
                d = FragmentUtils.startBuilder(s);
                factory.getClass();
                MarkNode mark = NotationBuilder.newMarkNode();
                {
                    mark.setText(this.symbol);
                    mark.rangeStart = 12.0;
                    mark.rangeEnd = 5.5;
                    mark.primaryOffset = -12 / 2.0;
                    mark.secondaryOffset = -11 / 4.0;
                }
                d = FragmentUtils.startBuilder(FragmentUtils.appendMarkNodeLabel(mark, d));
                factory.getClass();
                ExNode entry = NotationBuilder.newExNode();
                {
                    // The ExNode uses the same symbol as its key as the mark above, and its child
                    // is a marked rectangle the same size as the frame.
                    entry.key = this.symbol;
                    factory.getClass();
                    NotationNode entryNode = NotationBuilder.newRectNode();
                    {
                        entryNode.repeat = this.spacing;
                        entryNode.uppercase = 1;
                        Objects.requireNonNull(factory);
                        entryNode.index = 0;
                        entryNode.marked = 1;
                        entryNode.rangeStart = 12;
                        entryNode.rangeEnd = 5.5;
                        entryNode.primaryOffset = -12 / 2.0;
                        entryNode.secondaryOffset = -11 / 4.0;
                    }
                    entry.child = entryNode;
                }
                d = FragmentUtils.startBuilder(FragmentUtils.appendExNodeLabel(entry, d));
                // renderSuffix returns an empty string for variants 0 and 1, so this append adds
                // nothing in this branch.
                d.append(renderSuffix());
                return d.toString();
            }
            // Larger boxed layout with the same sequence as variant 1, but with a 44 by 10 box,
            // frame index 12 and label exponent 4. The offsets are again minus half of each range:
            // 44 gives -22.0, and 10 gives -5.0 from -15 / 3.0.
            case 0: {
                StringBuilder d = new StringBuilder("");
                factory.getClass();
                RectNode frame = NotationBuilder.newRectNode();
                {
                    Objects.requireNonNull(factory);
                    frame.index = 12;
                    frame.marked = 1;
                    frame.rangeStart = 44.0;
                    frame.rangeEnd = 10.0;
                    frame.primaryOffset = -44 / 2.0;
                    frame.secondaryOffset = -15 / 3.0;
                }
                String s = ConstraintUtil.appendRectNode(frame, d);
                String text = this.text;
                // Same blank-text rule as variant 1: without a label, the mark follows the frame
                // directly.
                if (text != null && text.trim().length() > 0) {
                    d = FragmentUtils.startBuilder(s);
                    factory.getClass();
                    TextNode label = NotationBuilder.newTextNode();
                    {
                        label.exponent = 4;
                        label.label = this.text;
                        label.degree = 1;
                        Objects.requireNonNull(factory);
                        label.index = 0;
                        label.primaryOffset = 0;
                        label.secondaryOffset = 0;
                    }
                    s = ConstraintUtil.appendTextNode(label, d);
                }
                d = FragmentUtils.startBuilder(s);
                factory.getClass();
                MarkNode mark = NotationBuilder.newMarkNode();
                {
                    mark.setText(this.symbol);
                    mark.rangeStart = 44.0;
                    mark.rangeEnd = 10.0;
                    mark.primaryOffset = -44 / 2.0;
                    mark.secondaryOffset = -15 / 3.0;
                }
                d = FragmentUtils.startBuilder(FragmentUtils.appendMarkNodeLabel(mark, d));
                factory.getClass();
                ExNode entry = NotationBuilder.newExNode();
                {
                    entry.key = this.symbol;
                    factory.getClass();
                    NotationNode entryNode = NotationBuilder.newRectNode();
                    {
                        entryNode.repeat = this.spacing;
                        entryNode.uppercase = 1;
                        Objects.requireNonNull(factory);
                        entryNode.index = 0;
                        entryNode.marked = 1;
                        entryNode.rangeStart = 44.0;
                        entryNode.rangeEnd = 10.0;
                        entryNode.primaryOffset = -44 / 2.0;
                        entryNode.secondaryOffset = -15 / 3.0;
                    }
                    entry.child = entryNode;
                }
                d = FragmentUtils.startBuilder(FragmentUtils.appendExNodeLabel(entry, d));
                d.append(renderSuffix());
                return d.toString();
            }
            // Toggle with "Off"/"On" labels
            case 3: {
                StringBuilder d = new StringBuilder("");
                factory.getClass();
                // The first element comes from appendFormattedDouble with 0, 0 and 1.5, before any
                // node is created.
                d = FragmentUtils.startBuilder(ConstraintUtil.appendFormattedDouble(0, 0, 1.5, d));
                factory.getClass();
                TextNode title = NotationBuilder.newTextNode();
                {
                    // The title takes this.text without the blank check used by the other
                    // variants, so a null or blank text still goes into this node.
                    title.label = this.text;
                    title.exponent = -3;
                    title.degree = 1;
                    title.index = 2;
                    title.primaryOffset = 0;
                    title.secondaryOffset = -10 / 4.0;
                }
                d = FragmentUtils.startBuilder(ConstraintUtil.appendTextNode(title, d));
                factory.getClass();
                TextNode offLabel = NotationBuilder.newTextNode();
                {
                    offLabel.degree = 1;
                    offLabel.exponent = -6;
                    offLabel.label = "Off";
                    offLabel.primaryOffset = -8 / 4.0;
                    // Both side labels sit at secondaryOffset 10 / 4.0 - 0.2 = 2.3 and are
                    // mirrored horizontally: "Off" at -2.0 and "On" at +2.0.
                    offLabel.secondaryOffset = 10 / 4.0 - 0.2;
                }
                d = FragmentUtils.startBuilder(ConstraintUtil.appendTextNode(offLabel, d));
                factory.getClass();
                TextNode onLabel = NotationBuilder.newTextNode();
                {
                    onLabel.degree = 1;
                    onLabel.exponent = -6;
                    onLabel.label = "On";
                    onLabel.primaryOffset = 8 / 4.0;
                    onLabel.secondaryOffset = 10 / 4.0 - 0.2;
                }
                d = FragmentUtils.startBuilder(ConstraintUtil.appendTextNode(onLabel, d));
                factory.getClass();
                RectNode track = NotationBuilder.newRectNode();
                {
                    track.marked = 1;
                    track.uppercase = 1;
                    // The track is 4.5 by 1.0, and its offsets, -2.25 and -0.5 from -18 / 8.0 and
                    // -4 / 8.0, are minus half of each size.
                    track.rangeStart = 18 / 4.0;
                    track.rangeEnd = 4 / 4.0;
                    track.primaryOffset = -18 / 8.0;
                    track.secondaryOffset = -4 / 8.0;
                }
                // Order matters here: the track is appended first, then the variant 3 suffix with
                // its flag-dependent curves and mark, and only then the axis state.
                d = FragmentUtils.startBuilder(FragmentUtils.startBuilder(ConstraintUtil.appendRectNode(track, d)).append(renderSuffix()).toString());
                // Unlike the other branches, the final string comes from appendAxisState with the
                // marker "|z" rather than from d.toString().
                return ConstraintUtil.appendAxisState(factory, d, "|z");
            }
            // Square 5.5 by 5.5 frame whose offsets of -2.75 are written directly, half of each
            // side. A label, when present, sits at secondaryOffset 4.3, and its exponent and
            // degree stay as newTextNode leaves them.
            case 2: {
                StringBuilder d = new StringBuilder("");
                factory.getClass();
                RectNode frame = NotationBuilder.newRectNode();
                {
                    frame.uppercase = 1;
                    Objects.requireNonNull(factory);
                    frame.index = 8;
                    frame.marked = 1;
                    frame.rangeStart = 5.5;
                    frame.rangeEnd = 5.5;
                    frame.primaryOffset = -2.75;
                    frame.secondaryOffset = -2.75;
                }
                String s = ConstraintUtil.appendRectNode(frame, d);
                String text = this.text;
                if (text != null && text.trim().length() > 0) {
                    d = FragmentUtils.startBuilder(s);
                    factory.getClass();
                    TextNode label = NotationBuilder.newTextNode();
                    {
                        label.label = this.text;
                        Objects.requireNonNull(factory);
                        label.index = 0;
                        label.primaryOffset = 0;
                        label.secondaryOffset = 4.3;
                    }
                    s = ConstraintUtil.appendTextNode(label, d);
                }
                // Appends the variant 2 suffix, whose two curve indices swap with flag.
                d = FragmentUtils.startBuilder(s).append(renderSuffix());
                return d.toString();
            }
            // Handles every variant not matched above, including 4. It matches variant 2 except
            // that the frame is closed and its offsets are never assigned, so they keep whatever
            // newRectNode gives.
            default: {
                StringBuilder d = new StringBuilder("");
                factory.getClass();
                RectNode frame = NotationBuilder.newRectNode();
                {
                    frame.uppercase = 1;
                    frame.closed = true;
                    Objects.requireNonNull(factory);
                    frame.index = 8;
                    frame.marked = 1;
                    frame.rangeStart = 5.5;
                    frame.rangeEnd = 5.5;
                }
                String s = ConstraintUtil.appendRectNode(frame, d);
                String text = this.text;
                if (text != null && text.trim().length() > 0) {
                    d = FragmentUtils.startBuilder(s);
                    factory.getClass();
                    TextNode label = NotationBuilder.newTextNode();
                    {
                        label.label = this.text;
                        Objects.requireNonNull(factory);
                        label.index = 0;
                        label.primaryOffset = 0;
                        label.secondaryOffset = 4.3;
                    }
                    s = ConstraintUtil.appendTextNode(label, d);
                }
                d = FragmentUtils.startBuilder(s).append(renderSuffix());
                return d.toString();
            }
        }
    }

    /// Returns the character symbol associated with this glyph.
    public final char getSymbol() {
        // Every branch, default included, returns the same field, so the result never depends on
        // variant.
        switch (variant) {
            case 4:
                return symbol;
            case 2:
                return symbol;
            case 3:
                return symbol;
            case 1:
                return symbol;
            case 0:
                return symbol;
            default:
                return symbol;
        }
    }

    /**
     * Renders the elements appended after the main glyph; empty for variants 0 and 1.
     */
    public final String renderSuffix() {
        // The branches line up with render: render's variant 2 uses case 2 here, variant 3 uses
        // case 3, and render's default uses this default, so each layout always gets the matching
        // suffix.
        switch (variant) {
            case 0:
            case 1: {
                return "";
            }
            // The flag swaps two curve indices. With flag set, the first curve gets 11 and the
            // ExNode curve gets 0; with flag zero it is the reverse, so exactly one of them uses
            // 11.
            case 2: {
                StringBuilder d = new StringBuilder("");
                CurveNode curve = ConstraintUtil.newCurveNode(factory);
                curve.repeat = spacing;
                curve.uppercase = 1;
                if (flag != 0) {
                    Objects.requireNonNull(factory);
                    curve.index = 11;
                } else {
                    Objects.requireNonNull(factory);
                    curve.index = 0;
                }
                curve.scale = 1.5;
                d = FragmentUtils.startBuilder(ConstraintUtil.appendCurveNode(curve, d));
                factory.getClass();
                MarkNode mark = NotationBuilder.newMarkNode();
                {
                    mark.setText(this.symbol);
                    // The mark is a 4.0 by 4.0 box (8 / 2.0), offset by -2.0 on both axes, which
                    // is minus half its size.
                    mark.rangeStart = 8 / 2.0;
                    mark.rangeEnd = 8 / 2.0;
                    mark.primaryOffset = -8 / 2.0 / 2.0;
                    mark.secondaryOffset = -8 / 2.0 / 2.0;
                }
                d = FragmentUtils.startBuilder(FragmentUtils.appendMarkNodeLabel(mark, d));
                factory.getClass();
                ExNode entry = NotationBuilder.newExNode();
                {
                    entry.key = this.symbol;
                    CurveNode entryCurve = ConstraintUtil.newCurveNode(factory);
                    {
                        entryCurve.uppercase = 1;
                        if (flag != 0) {
                            Objects.requireNonNull(factory);
                            entryCurve.index = 0;
                        } else {
                            Objects.requireNonNull(factory);
                            entryCurve.index = 11;
                        }
                        // 23 / 10.0 gives the entry curve a scale of 2.3, larger than the first
                        // curve's 1.5.
                        entryCurve.scale = 23 / 10.0;
                    }
                    entry.child = entryCurve;
                }
                return FragmentUtils.appendExNodeLabel(entry, d);
            }
            // Each flag-dependent value here is mirrored between the first curve and the ExNode
            // curve. With flag set, the first curve is at +1.5 with index 2 and the entry curve at
            // -1.5 with index 0; with flag zero, both are reversed.
            case 3: {
                StringBuilder d = new StringBuilder("");
                CurveNode curve = ConstraintUtil.newCurveNode(factory);
                curve.uppercase = 1;
                curve.repeat = this.spacing;
                curve.scale = 1.0;
                curve.primaryOffset = flag != 0 ? 15 / 10.0 : -15 / 10.0;
                curve.secondaryOffset = 0;
                int flagValue = flag;
                curve.index = flagValue != 0 ? 2 : 0;
                d = FragmentUtils.startBuilder(ConstraintUtil.appendCurveNode(curve, d));
                factory.getClass();
                MarkNode mark = NotationBuilder.newMarkNode();
                {
                    mark.setText(this.symbol);
                    mark.rangeStart = 6 / 2.0;
                    mark.rangeEnd = 6 / 2.0;
                    // The 3.0 by 3.0 mark moves to -3.0 horizontally only when flag is set and
                    // stays at 0 otherwise. Its vertical offset is fixed at -1.5.
                    mark.primaryOffset = flag != 0 ? -3.0 : 0;
                    mark.secondaryOffset = -6 / 4.0;
                }
                d = FragmentUtils.startBuilder(FragmentUtils.appendMarkNodeLabel(mark, d));
                factory.getClass();
                ExNode entry = NotationBuilder.newExNode();
                {
                    entry.key = this.symbol;
                    CurveNode entryCurve = ConstraintUtil.newCurveNode(factory);
                    {
                        entryCurve.uppercase = 1;
                        entryCurve.repeat = this.spacing;
                        // Scale 1.3 for the entry curve, against 1.0 for the first curve.
                        entryCurve.scale = 13 / 10.0;
                        int currentFlag = flag;
                        entryCurve.primaryOffset = currentFlag != 0 ? -15 / 10.0 : 15 / 10.0;
                        entryCurve.secondaryOffset = 0;
                        if (currentFlag != 0) {
                            Objects.requireNonNull(factory);
                            entryCurve.index = 0;
                        } else {
                            entryCurve.index = 2;
                        }
                    }
                    entry.child = entryCurve;
                }
                return FragmentUtils.appendExNodeLabel(entry, d);
            }
            // Used for variant 4 and any other value not matched above. The first curve follows
            // the same flag rule as variant 2.
            default: {
                StringBuilder d = new StringBuilder("");
                CurveNode curve = ConstraintUtil.newCurveNode(factory);
                curve.repeat = spacing;
                curve.uppercase = 1;
                if (flag != 0) {
                    Objects.requireNonNull(factory);
                    curve.index = 11;
                } else {
                    Objects.requireNonNull(factory);
                    curve.index = 0;
                }
                curve.scale = 1.5;
                d = FragmentUtils.startBuilder(ConstraintUtil.appendCurveNode(curve, d));
                factory.getClass();
                MarkNode mark = NotationBuilder.newMarkNode();
                {
                    mark.setText(this.symbol);
                    // Unlike variants 2 and 3, the mark is flagged as expanded and its offsets are
                    // never assigned.
                    mark.expanded = true;
                    mark.rangeStart = 8 / 2.0;
                    mark.rangeEnd = 8 / 2.0;
                }
                d = FragmentUtils.startBuilder(FragmentUtils.appendMarkNodeLabel(mark, d));
                factory.getClass();
                ExNode entry = NotationBuilder.newExNode();
                {
                    entry.key = this.symbol;
                    CurveNode entryCurve = ConstraintUtil.newCurveNode(factory);
                    {
                        entryCurve.uppercase = 1;
                        Objects.requireNonNull(factory);
                        // The entry curve always gets index 11 here, whatever flag is, so when
                        // flag is set both curves use 11.
                        entryCurve.index = 11;
                        entryCurve.scale = 23 / 10.0;
                    }
                    entry.child = entryCurve;
                }
                return FragmentUtils.appendExNodeLabel(entry, d);
            }
        }
    }
}
