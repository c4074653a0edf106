package app.circuit.parts;

import androidx.activity.j_2;
import app.bluetooth.ConstraintUtil;
import app.circuit.scene.IdentityNode;
import app.circuit.scene.NotationBuilder;
import app.circuit.scene.NotationNode;
import app.circuit.scene.RectNode;
import app.circuit.scene.TextNode;
import app.util.Strings;

/**
 * A value bar with a text caption whose layout depends on kind. Kinds 0, 1 and 2 share a small
 * 31-unit frame, and other kinds use a 127-unit one. flag holds the value shown.
 */
public final class LabelElement extends GlyphStyle {
    public final int kind;
    /**
     * Shared instance used to create the rect and text nodes and the circle and point commands of
     * this element.
     */
    public final NotationBuilder config = NotationBuilder.instance;
    public final int baseRow;
    public int originX;
    public int originY;
    public float scale2;
    public int lastValue;
    public boolean dirty;

    public LabelElement(int kind) {
        super();
        this.kind = kind;
        this.baseRow = j_2.l1(3);
        this.originX = 0;
        this.originY = 0;
        this.scale2 = 1.0f;
        switch (kind) {
            case 0:
                resetScale();
                // The value starts equal to lastValue, so pollChange reports nothing until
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
     * Produces the full command string for the element. It holds origin and scale, optional text,
     * a frame, an empty bar on baseRow, a node on baseRow + 1, and then the current caption. Kind
     * 3 and unknown kinds use the large default layout.
     */
    public final String buildCommands() {
        switch (kind) {
            case 1: {
                StringBuilder builder = new StringBuilder("");
                String s = ConstraintUtil.appendFormattedDouble(originX, originY, scale2, builder);
                // With no text set, no text node is emitted and the rest of the layout is
                // unchanged.
                if (text != null) {
                    StringBuilder sb = Strings.builderOf(s);
                    TextNode tn = config.newTextNode();
                    tn.alignment = 1;
                    tn.offsetX = 0;
                    tn.text = text;
                    tn.colorIndex = 15;
                    tn.xOffset = 4.5;
                    tn.yOffset = 0.0;
                    s = ConstraintUtil.appendText(tn, sb);
                }
                StringBuilder sb = Strings.builderOf(s);
                sb = Strings.builderOf(sb.append(config.circleCommand(8.0, -1.25, 0.5)).toString());
                {
                    RectNode rn = config.newRectNode();
                    rn.style = 1;
                    rn.colorIndex = 15;
                    rn.width = 31.0;
                    rn.height = 4.0;
                    rn.xOffset = 0.0;
                    rn.yOffset = -0.75;
                    sb = Strings.builderOf(ConstraintUtil.appendRect(rn, sb));
                }
                {
                    RectNode rn = config.newRectNode();
                    rn.baseRow = baseRow;
                    rn.style = 1;
                    rn.colorIndex = 0;
                    // A zero-width bar on baseRow is the empty state; buildCaption redraws the
                    // same row with a width taken from the value.
                    rn.width = 0.0;
                    rn.height = 2.5;
                    sb = Strings.builderOf(ConstraintUtil.appendRect(rn, sb));
                }
                sb = Strings.builderOf(ConstraintUtil.appendAxisState(config, sb, "|z"));
                sb = Strings.builderOf(ConstraintUtil.appendAxisValue(config, -9, 0, sb));
                {
                    NotationNode nn = new IdentityNode();
                    // buildCaption writes its value text to this row, just below the bar.
                    nn.baseRow = baseRow + 1;
                    sb = Strings.builderOf(sb.append(nn.toCommand()).toString());
                }
                sb = Strings.builderOf(ConstraintUtil.appendAxisState(config, sb, "|z"));
                // Appending buildCaption makes the first draw already show the current value.
                return Strings.builderOf(ConstraintUtil.appendAxisState(config, sb, "|z")).append(buildCaption()).toString();
            }
            case 0: {
                StringBuilder builder = new StringBuilder("");
                String s = ConstraintUtil.appendFormattedDouble(originX, originY, scale2, builder);
                if (text != null) {
                    StringBuilder sb = Strings.builderOf(s);
                    TextNode tn = config.newTextNode();
                    tn.alignment = 1;
                    tn.offsetX = 0;
                    tn.text = text;
                    tn.colorIndex = 15;
                    tn.xOffset = 4.5;
                    tn.yOffset = 0.0;
                    s = ConstraintUtil.appendText(tn, sb);
                }
                StringBuilder sb = Strings.builderOf(s);
                sb = Strings.builderOf(sb.append(config.circleCommand(8.0, -1.25, 0.5)).toString());
                {
                    RectNode rn = config.newRectNode();
                    rn.style = 1;
                    rn.colorIndex = 15;
                    rn.width = 31.0;
                    rn.height = 4.0;
                    rn.xOffset = 0.0;
                    rn.yOffset = -0.75;
                    sb = Strings.builderOf(ConstraintUtil.appendRect(rn, sb));
                }
                {
                    RectNode rn = config.newRectNode();
                    rn.baseRow = baseRow;
                    rn.style = 1;
                    rn.colorIndex = 0;
                    rn.width = 0.0;
                    rn.height = 2.5;
                    sb = Strings.builderOf(ConstraintUtil.appendRect(rn, sb));
                }
                sb = Strings.builderOf(ConstraintUtil.appendAxisState(config, sb, "|z"));
                sb = Strings.builderOf(ConstraintUtil.appendAxisValue(config, -9, 0, sb));
                {
                    NotationNode nn = new IdentityNode();
                    nn.baseRow = baseRow + 1;
                    sb = Strings.builderOf(sb.append(nn.toCommand()).toString());
                }
                sb = Strings.builderOf(ConstraintUtil.appendAxisState(config, sb, "|z"));
                return Strings.builderOf(ConstraintUtil.appendAxisState(config, sb, "|z")).append(buildCaption()).toString();
            }
            case 2: {
                StringBuilder builder = new StringBuilder("");
                String s = ConstraintUtil.appendFormattedDouble(originX, originY, scale2, builder);
                if (text != null) {
                    StringBuilder sb = Strings.builderOf(s);
                    TextNode tn = config.newTextNode();
                    tn.alignment = 1;
                    tn.offsetX = 0;
                    tn.text = text;
                    tn.colorIndex = 15;
                    tn.xOffset = 4.5;
                    // Kind 2 lowers its text by 0.75, matching the frame's yOffset; kinds 0 and 1
                    // keep it at 0.
                    tn.yOffset = -0.75;
                    s = ConstraintUtil.appendText(tn, sb);
                }
                StringBuilder sb = Strings.builderOf(s);
                sb = Strings.builderOf(sb.append(config.circleCommand(8.0, -1.25, 0.5)).toString());
                {
                    RectNode rn = config.newRectNode();
                    rn.style = 1;
                    rn.colorIndex = 15;
                    rn.width = 31.0;
                    rn.height = 4.0;
                    rn.xOffset = 0.0;
                    rn.yOffset = -0.75;
                    sb = Strings.builderOf(ConstraintUtil.appendRect(rn, sb));
                }
                {
                    RectNode rn = config.newRectNode();
                    rn.baseRow = baseRow;
                    rn.style = 1;
                    rn.colorIndex = 0;
                    rn.width = 0.0;
                    rn.height = 2.5;
                    sb = Strings.builderOf(ConstraintUtil.appendRect(rn, sb));
                }
                sb = Strings.builderOf(ConstraintUtil.appendAxisState(config, sb, "|z"));
                // Kind 2 puts a point at x 29 within the 31-wide frame instead of the axis value
                // used by kinds 0 and 1.
                sb = Strings.builderOf(sb.append(config.pointCommand(29.0, -0.75)).toString());
                {
                    NotationNode nn = new IdentityNode();
                    nn.baseRow = baseRow + 1;
                    sb = Strings.builderOf(sb.append(nn.toCommand()).toString());
                }
                sb = Strings.builderOf(ConstraintUtil.appendAxisState(config, sb, "|z"));
                return Strings.builderOf(ConstraintUtil.appendAxisState(config, sb, "|z")).append(buildCaption()).toString();
            }
            default: {
                StringBuilder builder = new StringBuilder("");
                // Appends "|z~", originX, '~', originY and "~0.3" after the formatted origin, so
                // origin (10, 20) adds "|z~10~20~0.3". The same pieces are also written to
                // NotationBuilder's static writer.
                String s = Strings.joinToBuilder(ConstraintUtil.appendChar(Strings.joinToBuilder(Strings.concat(
                        ConstraintUtil.appendFormattedDouble(originX, originY, scale2, builder), "|z~"), "")
                        .append(originX).toString(), '~'), "").append(originY).toString() + "~0.3";
                NotationBuilder.writeText("|z~");
                NotationBuilder.writeInt(originX);
                NotationBuilder.writeChar('~');
                NotationBuilder.writeInt(originY);
                NotationBuilder.writeText("~0.3");
                if (text != null) {
                    StringBuilder sb = Strings.builderOf(s);
                    TextNode tn = config.newTextNode();
                    tn.alignment = 1;
                    // The large layout shifts its text right by 12 and 16 units; the caption of
                    // this layout uses the same offsetX of 12.
                    tn.offsetX = 12;
                    tn.text = text;
                    tn.colorIndex = 15;
                    tn.xOffset = 16.0;
                    tn.yOffset = 0.0;
                    s = ConstraintUtil.appendText(tn, sb);
                }
                // Adds "|z~32~-3~0.5" to the local string.
                String s1 = Strings.concat(ConstraintUtil.appendChar(Strings.concat(Strings.concat(s, "|z~"), "32"), '~'), "-3") + "~0.5";
                NotationBuilder.writeText("|z~");
                NotationBuilder.writeInt(32);
                NotationBuilder.writeChar('`');
                NotationBuilder.writeInt(-3);
                NotationBuilder.writeText("~0.5");
                StringBuilder sb = new StringBuilder().append(s1);
                {
                    RectNode rn = config.newRectNode();
                    rn.style = 1;
                    rn.colorIndex = 15;
                    rn.width = 127.0;
                    rn.height = 10.0;
                    rn.xOffset = 0.0;
                    rn.yOffset = -2.0;
                    sb = Strings.builderOf(ConstraintUtil.appendRect(rn, sb));
                }
                {
                    RectNode rn = config.newRectNode();
                    rn.baseRow = baseRow;
                    rn.style = 1;
                    rn.colorIndex = 0;
                    rn.width = 0.0;
                    rn.height = 6.0;
                    sb = Strings.builderOf(ConstraintUtil.appendRect(rn, sb));
                }
                sb = Strings.builderOf(ConstraintUtil.appendAxisState(config, sb, "|z"));
                sb = Strings.builderOf(ConstraintUtil.appendAxisValue(config, -36, 0, sb));
                {
                    NotationNode nn = new IdentityNode();
                    nn.baseRow = baseRow + 1;
                    sb = Strings.builderOf(sb.append(nn.toCommand()).toString());
                }
                sb = Strings.builderOf(ConstraintUtil.appendAxisState(config, sb, "|z"));
                return Strings.builderOf(ConstraintUtil.appendAxisState(config, sb, "|z")).append(buildCaption()).toString();
            }
        }
    }

    public final String buildCaption() {
        switch (kind) {
            case 1: {
                StringBuilder builder = new StringBuilder("");
                RectNode rn = config.newRectNode();
                rn.baseRow = baseRow;
                rn.style = 1;
                rn.colorIndex = 0;
                // Integer division maps the clamped value 0..1023 onto a bar of 0..31 units,
                // matching the 31-wide frame drawn by buildCommands; for example 1023 / 32 = 31
                // and 100 / 32 = 3.
                rn.width = flag / 32;
                rn.height = 2.5;
                StringBuilder sb = Strings.builderOf(ConstraintUtil.appendRect(rn, builder));
                TextNode tn = config.newTextNode();
                tn.digits = 2;
                tn.alignment = 1;
                tn.baseRow = baseRow + 1;
                tn.setFieldRow(flag);
                tn.label = "V";
                // The 1023 here matches the upper bound setValue clamps to for kinds 0, 2 and 3.
                tn.precision = 1023;
                tn.fullScale = 5.0;
                tn.colorIndex = 0;
                return ConstraintUtil.appendText(tn, sb);
            }
            case 0: {
                StringBuilder builder = new StringBuilder("");
                RectNode rn = config.newRectNode();
                rn.baseRow = baseRow;
                rn.style = 1;
                rn.colorIndex = 0;
                rn.width = flag / 32;
                rn.height = 2.5;
                StringBuilder sb = Strings.builderOf(ConstraintUtil.appendRect(rn, builder));
                TextNode tn = config.newTextNode();
                tn.digits = 2;
                tn.alignment = 1;
                tn.baseRow = baseRow + 1;
                tn.setFieldRow(flag);
                tn.label = "V";
                tn.precision = 1023;
                // Kind 0 scales its caption to 3.3 instead of the 5.0 used by kind 1 and the
                // default layout.
                tn.fullScale = 3.3;
                tn.colorIndex = 0;
                return ConstraintUtil.appendText(tn, sb);
            }
            default: {
                StringBuilder builder = new StringBuilder("");
                RectNode rn = config.newRectNode();
                rn.baseRow = baseRow;
                rn.style = 1;
                rn.colorIndex = 0;
                // Here 0..1023 maps to a bar of 0..127 units, matching the 127-wide frame of the
                // large layout; for example 1023 / 8 = 127.
                rn.width = flag / 8;
                rn.height = 6.0;
                StringBuilder sb = Strings.builderOf(ConstraintUtil.appendRect(rn, builder));
                TextNode tn = config.newTextNode();
                tn.offsetX = 12;
                tn.digits = 2;
                tn.alignment = 1;
                tn.baseRow = baseRow + 1;
                tn.setFieldRow(flag);
                tn.label = "V";
                tn.precision = 1023;
                tn.fullScale = 5.0;
                tn.colorIndex = 0;
                return ConstraintUtil.appendText(tn, sb);
            }
            // Placing default before case 2 does not change dispatch: kind 2 still lands here,
            // while kind 3 and any other unlisted kind take the default branch.
            case 2: {
                StringBuilder builder = new StringBuilder("");
                RectNode rn = config.newRectNode();
                rn.baseRow = baseRow;
                rn.style = 1;
                rn.colorIndex = 0;
                rn.width = flag / 32;
                rn.height = 2.5;
                StringBuilder sb = Strings.builderOf(ConstraintUtil.appendRect(rn, builder));
                TextNode tn = config.newTextNode();
                tn.digits = 2;
                tn.alignment = 1;
                tn.baseRow = baseRow + 1;
                tn.setFieldRow(flag);
                tn.label = "V";
                tn.precision = 1023;
                tn.fullScale = 3.3;
                // Kind 2 draws its caption text in color 15, where the other kinds use color 0.
                tn.colorIndex = 15;
                return ConstraintUtil.appendText(tn, sb);
            }
        }
    }

    /**
     * All kinds store the origin the same way. Nothing is redrawn here; the new origin takes
     * effect only in the next buildCommands.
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
     * Every kind gets 0.3. The constructor skips this call for kind 3, so that kind keeps 1.0.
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
            // Kind 1 and kinds outside 0..3 store the value as given, without clamping.
            default:
                flag = v;
                break;
        }
    }

    /**
     * Returns the redrawn caption only when the value moved since the last poll and dirty is
     * clear, otherwise an empty string. lastValue and dirty are reset on every call, so a change
     * seen while dirty is set is absorbed and never reported later.
     */
    public final String pollChange() {
        String s = "";
        switch (kind) {
            case 0:
                if (flag != lastValue && !dirty) s = new StringBuilder().append(s).append(buildCaption()).toString();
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
