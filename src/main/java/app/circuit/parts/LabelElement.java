/*
 * Produces notation text for a labelled element whose layout depends on kind. Kinds 0, 1 and 2
 * share a small layout, and any other kind, including 3, uses a larger one. render emits the whole
 * element: the origin and scale, an optional text label, a frame, an empty bar row and axis
 * tokens, ending with buildCaption. buildCaption emits only the part that depends on the inherited
 * flag, which is a rect whose range follows the value plus a value text node. setValue writes
 * flag, and renderIfChanged compares it with lastValue so that only the caption is re-emitted
 * after a change. Origin and scale are plain fields that are read at render time.
 */
package app.circuit.parts;

import androidx.activity.j_2;
import app.bluetooth.ConstraintUtil;
import app.circuit.scene.IdentityNode;
import app.circuit.scene.NotationBuilder;
import app.circuit.scene.NotationNode;
import app.circuit.scene.RectNode;
import app.circuit.scene.TextNode;
import app.fragment.FragmentUtils;

public final class LabelElement extends GlyphStyle {
    /**
     * Selects the layout in render and buildCaption and the clamping in setValue. A kind without
     * its own case falls to the default branch of each switch.
     */
    public final int kind;
    /**
     * Shared NotationBuilder.instance, used to create the text and rect nodes and to write the
     * triple and pair tokens; every element of every kind uses this same object.
     */
    public final NotationBuilder config = NotationBuilder.instance;
    /**
     * Computed once from j_2.l1(3). render and buildCaption use it as the repeat of the bar row
     * rect, and use baseRow + 1 for the identity node and the caption text.
     */
    public final int baseRow;
    public int originX;
    public int originY;
    /**
     * Starts at 1.0. The constructor lowers it to 0.3 through resetScale for every kind except 3,
     * and render passes it with the origin to appendFormattedDouble as the first token.
     */
    public float scale2;
    /**
     * Value of flag recorded by the last renderIfChanged call; comparing the two decides whether
     * the caption is emitted again.
     */
    public int lastValue;
    /**
     * While true, renderIfChanged skips a pending change but still records it, then clears this
     * field.
     */
    public boolean dirty;

    public LabelElement(int kind) {
        super();
        this.kind = kind;
        this.baseRow = j_2.l1(3);
        this.originX = 0;
        this.originY = 0;
        this.scale2 = 1.0f;
        // Every branch ends in the same state, with flag and lastValue both 0 and dirty false. The
        // branches differ only in whether resetScale runs first.
        switch (kind) {
            case 0:
                resetScale();
                // The value starts equal to lastValue, so renderIfChanged reports nothing until
                // setValue changes it.
                super.flag = 0;
                this.lastValue = 0;
                this.dirty = false;
                break;
            case 1:
                resetScale();
                super.flag = 0;
                this.lastValue = 0;
                this.dirty = false;
                break;
            case 2:
                resetScale();
                super.flag = 0;
                this.lastValue = 0;
                this.dirty = false;
                break;
            case 3:
                // this kind keeps the initial scale of 1.0
                super.flag = 0;
                this.lastValue = 0;
                this.dirty = false;
                break;
            default:
                resetScale();
                super.flag = 0;
                this.lastValue = 0;
                this.dirty = false;
                break;
        }
    }

    /**
     * Each branch emits in a fixed order: origin and scale, optional label, frame rect, bar row,
     * axis tokens, identity node, two closing "|z" states, then buildCaption. Each step feeds the
     * previous result into the next append, so this order is the output order.
     */
    public final String render() {
        switch (kind) {
            case 1: {
                StringBuilder builder = new StringBuilder("");
                String s = ConstraintUtil.appendFormattedDouble(originX, originY, scale2, builder);
                // The label node is added only when the inherited text is non-null; otherwise s
                // holds just the origin token.
                if (text != null) {
                    StringBuilder sb = FragmentUtils.startBuilder(s);
                    TextNode tn = config.newTextNode();
                    tn.level = 1;
                    tn.primaryOffset = 0;
                    tn.label = text;
                    tn.index = 15;
                    // This overwrites the 0 set three lines above, so the label carries primary
                    // offset 4.5.
                    tn.primaryOffset = 4.5;
                    tn.secondaryOffset = 0.0;
                    s = ConstraintUtil.appendTextNode(tn, sb);
                }
                StringBuilder sb = FragmentUtils.startBuilder(s);
                sb = FragmentUtils.startBuilder(sb.append(config.writeTriple(8.0, -1.25, 0.5)).toString());
                {
                    RectNode rn = config.newRectNode();
                    rn.uppercase = 1;
                    rn.index = 15;
                    rn.rangeStart = 31.0;
                    rn.rangeEnd = 4.0;
                    rn.primaryOffset = 0.0;
                    rn.secondaryOffset = -0.75;
                    sb = FragmentUtils.startBuilder(ConstraintUtil.appendRectNode(rn, sb));
                }
                {
                    RectNode rn = config.newRectNode();
                    // Row rect on baseRow starting at range 0.0; buildCaption later emits a rect
                    // on the same row whose range comes from flag.
                    rn.repeat = baseRow;
                    rn.uppercase = 1;
                    rn.index = 0;
                    rn.rangeStart = 0.0;
                    rn.rangeEnd = 2.5;
                    sb = FragmentUtils.startBuilder(ConstraintUtil.appendRectNode(rn, sb));
                }
                sb = FragmentUtils.startBuilder(ConstraintUtil.appendAxisState(config, sb, "|z"));
                // Kinds 0 and 1 write the axis value -9, 0 here. Kind 2 writes the pair 29.0,
                // -0.75 in this place, and the default branch uses -36, 0.
                sb = FragmentUtils.startBuilder(ConstraintUtil.appendAxisValue(config, -9, 0, sb));
                {
                    NotationNode nn = new IdentityNode();
                    nn.repeat = baseRow + 1;
                    sb = FragmentUtils.startBuilder(sb.append(nn.toString()).toString());
                }
                sb = FragmentUtils.startBuilder(ConstraintUtil.appendAxisState(config, sb, "|z"));
                // buildCaption comes last, so a full render already contains the value-dependent
                // rect and text; renderIfChanged emits only this tail.
                return FragmentUtils.startBuilder(ConstraintUtil.appendAxisState(config, sb, "|z")).append(buildCaption()).toString();
            }
            // Produces the same text as kind 1 up to the caption; the difference lies in
            // buildCaption's stretch of 3.3 rather than 5.0.
            case 0: {
                StringBuilder builder = new StringBuilder("");
                String s = ConstraintUtil.appendFormattedDouble(originX, originY, scale2, builder);
                if (text != null) {
                    StringBuilder sb = FragmentUtils.startBuilder(s);
                    TextNode tn = config.newTextNode();
                    tn.level = 1;
                    tn.primaryOffset = 0;
                    tn.label = text;
                    tn.index = 15;
                    tn.primaryOffset = 4.5;
                    tn.secondaryOffset = 0.0;
                    s = ConstraintUtil.appendTextNode(tn, sb);
                }
                StringBuilder sb = FragmentUtils.startBuilder(s);
                sb = FragmentUtils.startBuilder(sb.append(config.writeTriple(8.0, -1.25, 0.5)).toString());
                {
                    RectNode rn = config.newRectNode();
                    rn.uppercase = 1;
                    rn.index = 15;
                    rn.rangeStart = 31.0;
                    rn.rangeEnd = 4.0;
                    rn.primaryOffset = 0.0;
                    rn.secondaryOffset = -0.75;
                    sb = FragmentUtils.startBuilder(ConstraintUtil.appendRectNode(rn, sb));
                }
                {
                    RectNode rn = config.newRectNode();
                    rn.repeat = baseRow;
                    rn.uppercase = 1;
                    rn.index = 0;
                    rn.rangeStart = 0.0;
                    rn.rangeEnd = 2.5;
                    sb = FragmentUtils.startBuilder(ConstraintUtil.appendRectNode(rn, sb));
                }
                sb = FragmentUtils.startBuilder(ConstraintUtil.appendAxisState(config, sb, "|z"));
                sb = FragmentUtils.startBuilder(ConstraintUtil.appendAxisValue(config, -9, 0, sb));
                {
                    NotationNode nn = new IdentityNode();
                    nn.repeat = baseRow + 1;
                    sb = FragmentUtils.startBuilder(sb.append(nn.toString()).toString());
                }
                sb = FragmentUtils.startBuilder(ConstraintUtil.appendAxisState(config, sb, "|z"));
                return FragmentUtils.startBuilder(ConstraintUtil.appendAxisState(config, sb, "|z")).append(buildCaption()).toString();
            }
            // Differs from kind 0 only in the label's secondary offset of -0.75 and in the pair
            // written where kinds 0 and 1 write an axis value.
            case 2: {
                StringBuilder builder = new StringBuilder("");
                String s = ConstraintUtil.appendFormattedDouble(originX, originY, scale2, builder);
                if (text != null) {
                    StringBuilder sb = FragmentUtils.startBuilder(s);
                    TextNode tn = config.newTextNode();
                    tn.level = 1;
                    tn.primaryOffset = 0;
                    tn.label = text;
                    tn.index = 15;
                    tn.primaryOffset = 4.5;
                    tn.secondaryOffset = -0.75;
                    s = ConstraintUtil.appendTextNode(tn, sb);
                }
                StringBuilder sb = FragmentUtils.startBuilder(s);
                sb = FragmentUtils.startBuilder(sb.append(config.writeTriple(8.0, -1.25, 0.5)).toString());
                {
                    RectNode rn = config.newRectNode();
                    rn.uppercase = 1;
                    rn.index = 15;
                    rn.rangeStart = 31.0;
                    rn.rangeEnd = 4.0;
                    rn.primaryOffset = 0.0;
                    rn.secondaryOffset = -0.75;
                    sb = FragmentUtils.startBuilder(ConstraintUtil.appendRectNode(rn, sb));
                }
                {
                    RectNode rn = config.newRectNode();
                    rn.repeat = baseRow;
                    rn.uppercase = 1;
                    rn.index = 0;
                    rn.rangeStart = 0.0;
                    rn.rangeEnd = 2.5;
                    sb = FragmentUtils.startBuilder(ConstraintUtil.appendRectNode(rn, sb));
                }
                sb = FragmentUtils.startBuilder(ConstraintUtil.appendAxisState(config, sb, "|z"));
                sb = FragmentUtils.startBuilder(sb.append(config.writePair(29.0, -0.75)).toString());
                {
                    NotationNode nn = new IdentityNode();
                    nn.repeat = baseRow + 1;
                    sb = FragmentUtils.startBuilder(sb.append(nn.toString()).toString());
                }
                sb = FragmentUtils.startBuilder(ConstraintUtil.appendAxisState(config, sb, "|z"));
                return FragmentUtils.startBuilder(ConstraintUtil.appendAxisState(config, sb, "|z")).append(buildCaption()).toString();
            }
            // Reached by kind 3 and by any kind not listed. It uses the larger layout and writes
            // the origin again as explicit tokens after the formatted origin.
            default: {
                StringBuilder builder = new StringBuilder("");
                // The chain appends "|z~", originX, '~', originY and "~0.3" to the formatted
                // origin, so origin (10, 20) adds the tokens |z~10~20~0.3.
                String s = FragmentUtils.buildPair(ConstraintUtil.concatCharacter(FragmentUtils.buildPair(FragmentUtils.concatStrings(
                        ConstraintUtil.appendFormattedDouble(originX, originY, scale2, builder), "|z~"), "")
                        .append(originX).toString(), '~'), "").append(originY).toString() + "~0.3";
                // These static NotationBuilder calls repeat the tokens just concatenated into s;
                // their results do not enter s.
                NotationBuilder.appendString("|z~");
                NotationBuilder.appendInt(originX);
                NotationBuilder.appendChar('~');
                NotationBuilder.appendInt(originY);
                NotationBuilder.appendString("~0.3");
                if (text != null) {
                    StringBuilder sb = FragmentUtils.startBuilder(s);
                    TextNode tn = config.newTextNode();
                    tn.level = 1;
                    tn.primaryOffset = 12;
                    tn.label = text;
                    tn.index = 15;
                    // Replaces the 12 set three lines above, so the label in this layout sits at
                    // primary offset 16.0.
                    tn.primaryOffset = 16.0;
                    tn.secondaryOffset = 0.0;
                    s = ConstraintUtil.appendTextNode(tn, sb);
                }
                // Adds the fixed tokens |z~32~-3~0.5 after the label, using the same concatenation
                // pattern as the origin tokens.
                String s1 = FragmentUtils.concatStrings(ConstraintUtil.concatCharacter(FragmentUtils.concatStrings(FragmentUtils.concatStrings(s, "|z~"), "32"), '~'), "-3") + "~0.5";
                NotationBuilder.appendString("|z~");
                NotationBuilder.appendInt(32);
                NotationBuilder.appendChar('~');
                NotationBuilder.appendInt(-3);
                NotationBuilder.appendString("~0.5");
                StringBuilder sb = new StringBuilder().append(s1);
                {
                    RectNode rn = config.newRectNode();
                    rn.uppercase = 1;
                    rn.index = 15;
                    // A frame of 127.0 matches the widest rect buildCaption can emit for this
                    // branch, since the clamped maximum gives 1023 / 8 = 127.
                    rn.rangeStart = 127.0;
                    rn.rangeEnd = 10.0;
                    rn.primaryOffset = 0.0;
                    rn.secondaryOffset = -2.0;
                    sb = FragmentUtils.startBuilder(ConstraintUtil.appendRectNode(rn, sb));
                }
                {
                    RectNode rn = config.newRectNode();
                    rn.repeat = baseRow;
                    rn.uppercase = 1;
                    rn.index = 0;
                    rn.rangeStart = 0.0;
                    // The row range of 6.0 matches the rangeEnd that buildCaption sets in its
                    // default branch.
                    rn.rangeEnd = 6.0;
                    sb = FragmentUtils.startBuilder(ConstraintUtil.appendRectNode(rn, sb));
                }
                sb = FragmentUtils.startBuilder(ConstraintUtil.appendAxisState(config, sb, "|z"));
                sb = FragmentUtils.startBuilder(ConstraintUtil.appendAxisValue(config, -36, 0, sb));
                {
                    NotationNode nn = new IdentityNode();
                    nn.repeat = baseRow + 1;
                    sb = FragmentUtils.startBuilder(sb.append(nn.toString()).toString());
                }
                sb = FragmentUtils.startBuilder(ConstraintUtil.appendAxisState(config, sb, "|z"));
                return FragmentUtils.startBuilder(ConstraintUtil.appendAxisState(config, sb, "|z")).append(buildCaption()).toString();
            }
        }
    }

    /**
     * Kinds 0 and 2 use a stretch of 3.3, and kind 1 and the default use 5.0; only kind 2 gives
     * the text index 15. The result is also appended at the end of render.
     */
    public final String buildCaption() {
        switch (kind) {
            // setValue does not clamp kind 1, so flag / 32 follows the raw value here: 2048 gives
            // 64 and -64 gives -2.
            case 1: {
                StringBuilder builder = new StringBuilder("");
                RectNode rn = config.newRectNode();
                rn.repeat = baseRow;
                rn.uppercase = 1;
                rn.index = 0;
                // Integer division maps the clamped value 0..1023 onto a bar of 0..31 units,
                // matching the 31-wide frame drawn by render; for example 1023 / 32 = 31
                // and 100 / 32 = 3.
                rn.rangeStart = flag / 32;
                rn.rangeEnd = 2.5;
                StringBuilder sb = FragmentUtils.startBuilder(ConstraintUtil.appendRectNode(rn, builder));
                TextNode tn = config.newTextNode();
                tn.precision = 2;
                tn.level = 1;
                tn.repeat = baseRow + 1;
                // precision holds 2 while resetToShape(flag) runs and becomes 1023 only
                // afterwards.
                tn.resetToShape(flag);
                tn.label = "V";
                tn.precision = 1023;
                tn.stretch = 5.0;
                tn.index = 0;
                return ConstraintUtil.appendTextNode(tn, sb);
            }
            case 0: {
                StringBuilder builder = new StringBuilder("");
                RectNode rn = config.newRectNode();
                rn.repeat = baseRow;
                rn.uppercase = 1;
                rn.index = 0;
                rn.rangeStart = flag / 32;
                rn.rangeEnd = 2.5;
                StringBuilder sb = FragmentUtils.startBuilder(ConstraintUtil.appendRectNode(rn, builder));
                TextNode tn = config.newTextNode();
                tn.precision = 2;
                tn.level = 1;
                tn.repeat = baseRow + 1;
                tn.resetToShape(flag);
                tn.label = "V";
                tn.precision = 1023;
                tn.stretch = 3.3;
                tn.index = 0;
                return ConstraintUtil.appendTextNode(tn, sb);
            }
            // default comes before case 2 in the source, but Java matches case labels by value, so
            // only kinds other than 0, 1 and 2 land here. flag / 8 maps 0..1023 onto 0..127, the
            // frame width in render's default branch; for example 1023 / 8 = 127 and 500 / 8 = 62.
            default: {
                StringBuilder builder = new StringBuilder("");
                RectNode rn = config.newRectNode();
                rn.repeat = baseRow;
                rn.uppercase = 1;
                rn.index = 0;
                rn.rangeStart = flag / 8;
                rn.rangeEnd = 6.0;
                StringBuilder sb = FragmentUtils.startBuilder(ConstraintUtil.appendRectNode(rn, builder));
                TextNode tn = config.newTextNode();
                // Matches the larger layout's offset for the value text; the other branches leave
                // primaryOffset unset.
                tn.primaryOffset = 12;
                tn.precision = 2;
                tn.level = 1;
                tn.repeat = baseRow + 1;
                tn.resetToShape(flag);
                tn.label = "V";
                tn.precision = 1023;
                tn.stretch = 5.0;
                tn.index = 0;
                return ConstraintUtil.appendTextNode(tn, sb);
            }
            case 2: {
                StringBuilder builder = new StringBuilder("");
                RectNode rn = config.newRectNode();
                rn.repeat = baseRow;
                rn.uppercase = 1;
                rn.index = 0;
                rn.rangeStart = flag / 32;
                rn.rangeEnd = 2.5;
                StringBuilder sb = FragmentUtils.startBuilder(ConstraintUtil.appendRectNode(rn, builder));
                TextNode tn = config.newTextNode();
                tn.precision = 2;
                tn.level = 1;
                tn.repeat = baseRow + 1;
                tn.resetToShape(flag);
                tn.label = "V";
                tn.precision = 1023;
                tn.stretch = 3.3;
                tn.index = 15;
                return ConstraintUtil.appendTextNode(tn, sb);
            }
        }
    }

    /**
     * All kinds store the origin the same way. Nothing is redrawn here; the new origin takes
     * effect only in the next render.
     */
    public final void setOrigin(int x, int y) {
        switch (kind) {
            case 0:
                this.originX = x;
                this.originY = y;
                break;
            case 2:
                this.originX = x;
                this.originY = y;
                break;
            case 3:
                this.originX = x;
                this.originY = y;
                break;
            default:
                this.originX = x;
                this.originY = y;
                break;
        }
    }

    /**
     * Every branch sets the same 0.3, so a later call also lowers the scale of kind 3 from its
     * initial 1.0.
     */
    public final void resetScale() {
        switch (kind) {
            case 0:
                this.scale2 = (float) 0.3;
                break;
            case 1:
                this.scale2 = (float) 0.3;
                break;
            default:
                this.scale2 = (float) 0.3;
                break;
        }
    }

    // kinds 0, 2 and 3 keep the value within 0..1023
    public final void setValue(int v) {
        switch (kind) {
            case 0:
                // For example, -5 becomes 0 and 5000 becomes 1023; values already in range are
                // stored unchanged.
                if (v < 0) {
                    v = 0;
                } else if (v > 1023) {
                    v = 1023;
                }
                flag = v;
                break;
            case 2:
                if (v < 0) {
                    v = 0;
                } else if (v > 1023) {
                    v = 1023;
                }
                flag = v;
                break;
            case 3:
                if (v < 0) {
                    v = 0;
                } else if (v > 1023) {
                    v = 1023;
                }
                flag = v;
                break;
            // Kind 1 and any unlisted kind store v as given, with no range limit.
            default:
                flag = v;
                break;
        }
    }

    /**
     * Returns the caption only when flag has changed since the last call and dirty is false;
     * otherwise it returns an empty string. With lastValue 0, calling setValue(512) and then this
     * method returns the caption, and an immediate second call returns empty.
     */
    public final String renderIfChanged() {
        String s = "";
        switch (kind) {
            case 0:
                if (flag != lastValue && !dirty) s = new StringBuilder().append(s).append(buildCaption()).toString();
                // lastValue is updated even when nothing was emitted, so a change absorbed while
                // dirty was true is not reported by a later call.
                lastValue = flag;
                dirty = false;
                return s;
            case 1:
                if (flag != lastValue && !dirty) s = new StringBuilder().append(s).append(buildCaption()).toString();
                lastValue = flag;
                dirty = false;
                return s;
            case 2:
                if (flag != lastValue && !dirty) s = new StringBuilder().append(s).append(buildCaption()).toString();
                lastValue = flag;
                dirty = false;
                return s;
            default:
                if (flag != lastValue && !dirty) s = new StringBuilder().append(s).append(buildCaption()).toString();
                lastValue = flag;
                dirty = false;
                return s;
        }
    }
}
