/*
 * Holds one lettered cell's state (grid position, letter, level, size, a flag inherited through
 * GlyphStyle and an alternate switch) and turns it into a '|'- and '~'-delimited notation string.
 * render emits the whole cell by threading a growing string through a chain of appenders, each
 * seeded by FragmentUtils.startBuilder with the text so far, and finishes with renderSuffix, which
 * emits only the state-dependent tail. The saved* fields form a snapshot that renderIfChanged
 * compares against to decide whether that tail must be emitted again. variant 0 uses one set of
 * coordinates; every other variant uses a larger set, mostly about four times as big.
 */
package app.circuit.parts;

import androidx.activity.j_2;
import app.bluetooth.ConstraintUtil;
import app.board.BoardSimulator2;
import app.circuit.scene.ExNode;
import app.circuit.scene.IdentityNode;
import app.circuit.scene.MarkNode;
import app.circuit.scene.NotationBuilder;
import app.circuit.scene.NotationNode;
import app.circuit.scene.RectNode;
import app.circuit.scene.TextNode;
import app.circuit.scene.TypedNode;
import app.fragment.FragmentUtils;

/**
 * The setters and getLevel switch on variant but do the same thing in each branch, so they behave
 * identically for every variant; only render and renderSuffix produce different numbers per
 * variant.
 */
public final class GlyphCell extends GlyphStyle {
    /**
     * Chooses the layout: 0 takes the small-scale branches of render and renderSuffix and any
     * other value takes the large-scale ones; in the constructor only the value 1 takes the
     * resetSnapshot path.
     */
    public final int variant;
    /**
     * The object NotationBuilder.instance holds when the cell is built; it is handed to the
     * appendAxisState and appendAxisValue calls in render.
     */
    public final NotationBuilder style;
    /**
     * Rendered as the number (byte)(letter - 97), so 'a' gives 0 and 'A' gives -32; the MarkNode
     * text and the ExNode key receive the letter itself unchanged.
     */
    public char letter;
    /**
     * Base for the repeat field of the nodes: render and renderSuffix use seed through seed + 4,
     * so each cell's nodes carry numbers derived from its own seed.
     */
    public final int seed;
    /**
     * gridX and gridY are read only by render's header; setGrid is the only shown writer besides
     * the constructor.
     */
    public int gridX;
    public int gridY;
    /**
     * Selects the marker in renderSuffix: below 0 a space, 0 '<', 1 '<<-3>' followed by an up
     * arrow, 2 '>', and anything from 3 up '&#126;'. Exactly 3 also blanks the H/L label, and 3 or
     * more replaces the closing head bar with a percent text of size.
     */
    public int level;
    /**
     * savedLevel, savedSize, savedHighlight and savedAlternate hold the values seen at the last
     * snapshot; renderIfChanged compares them field by field with the live values.
     */
    public int savedLevel;
    /**
     * Shown only when level is 3 or more, as the value passed to resetToShape of the percent text
     * node.
     */
    public int size;
    public int savedSize;
    /**
     * Snapshot of the inherited flag field, which setHighlight writes.
     */
    public int savedHighlight;
    /**
     * Picks the first bar of the suffix: true gives a segment node, false a head node, both with
     * repeat seed + 4.
     */
    public boolean alternate;
    public boolean savedAlternate;
    /**
     * Forces renderIfChanged to emit the suffix even when every compared field equals its
     * snapshot; it is public, so code outside this class can set it, and every snapshot clears it.
     */
    public boolean changed;

    /**
     * Starts with position, level, size, flag and alternate all zero or false, then snapshots that
     * state, so the first renderIfChanged returns an empty string unless a setter has changed
     * something or changed was set. storeSnapshot and resetSnapshot have identical bodies, so the
     * variant test at the end yields the same snapshot either way.
     */
    public GlyphCell(char letter, int variant) {
        this.variant = variant;
        this.style = NotationBuilder.instance;
        this.letter = ' ';
        // The value from j_2.l1(5) is fixed for the life of the cell because seed is final.
        int seed = j_2.l1(5);
        this.seed = seed;
        this.gridX = 0;
        this.gridY = 0;
        this.savedLevel = 0;
        this.savedSize = 0;
        this.savedHighlight = 0;
        this.savedAlternate = false;
        this.letter = letter;
        // flag is written here directly rather than through setHighlight; 0 already lies inside
        // that setter's 0..1 range.
        this.flag = 0;
        this.level = 0;
        this.alternate = false;
        this.changed = false;
        this.size = 0;
        if (variant != 1) {
            this.storeSnapshot();
        } else {
            this.resetSnapshot();
        }
    }

    /**
     * Builds the full cell text: a header with the position and letter code, a body rect, the
     * letter mark, an ExNode wrapping a frame rect, bars and a corner rect, two axis-state
     * entries, and then renderSuffix. Each step wraps the text so far in a fresh builder from
     * FragmentUtils.startBuilder, passes it to one appender and takes back the whole string, so
     * the parts appear in exactly the order of the calls and reordering the calls reorders the
     * output.
     */
    public final String render() {
        switch (variant) {
            case 0: {
                StringBuilder builder = new StringBuilder("");
                // Starts the header from the grid position and 0.3 via appendFormattedDouble, then
                // adds the text tag; each literal added to result from here on is also passed, in
                // the same order, to the static NotationBuilder.appendString.
                String result = ConstraintUtil.appendFormattedDouble(gridX, gridY, 0.3, builder) + "|t~15~<b>";
                NotationBuilder.appendString("|t~15~<b>");
                // Subtracting 97 ('a') and narrowing to byte makes 'a' 0 and 'z' 25; characters
                // below 'a' go negative and ones far above wrap, for example char 256 gives 159,
                // which becomes -97 as a byte.
                byte code = (byte) (this.letter - 97);
                // "&#126;" is the character reference for '~'. It goes in encoded because a raw
                // '~' would sit among the '~'-separated fields of this header.
                if (BoardSimulator2.isSpecialPin(code)) {
                    result = result + "&#126;";
                    NotationBuilder.appendString("&#126;");
                }

                // Written as a decimal int. For example, 'c' gives "2", or "&#126;2" when
                // isSpecialPin accepts it.
                result = result + (int) code;
                NotationBuilder.appendString("" + (int) code);
                // Closes the header with two numeric fields, -4.5 and 0; the other branch uses -18
                // for the first, four times this value.
                result = result + "~-4.5~0";
                NotationBuilder.appendString("~-4.5~0");

                builder = FragmentUtils.startBuilder(result);
                // Body rect: repeat seed, index 15, closed, marked and uppercase set, with start
                // and end values 2.0 and 2.2. The frame further down copies these settings except
                // for index 0.
                RectNode body = NotationBuilder.newRectNode();
                body.repeat = seed;
                body.index = 15;
                body.closed = true;
                body.marked = 1;
                body.uppercase = 1;
                body.startValue = 2.0;
                body.endValue = 2.2;
                result = ConstraintUtil.appendRectNode(body, builder);

                builder = FragmentUtils.startBuilder(result);
                // The mark carries the letter itself, with start 20.5, end 2.2, offsets -5.5 and
                // -1.1, and a suffix count of 0.
                MarkNode mark = NotationBuilder.newMarkNode();
                mark.setText(this.letter);
                mark.startValue = 20.5;
                mark.endValue = 2.2;
                mark.primaryOffset = -5.5;
                mark.secondaryOffset = -1.1;
                mark.suffixCount = 0;
                result = FragmentUtils.appendMarkNodeLabel(mark, builder);

                builder = FragmentUtils.startBuilder(result);
                // The ExNode is keyed by the same letter and wraps its own frame rect rather than
                // reusing the body node.
                ExNode ex = NotationBuilder.newExNode();
                ex.key = this.letter;
                RectNode frame = NotationBuilder.newRectNode();
                frame.uppercase = 1;
                frame.repeat = seed;
                frame.marked = 1;
                frame.closed = true;
                frame.startValue = 2.0;
                frame.endValue = 2.2;
                frame.index = 0;
                ex.child = frame;
                result = FragmentUtils.appendExNodeLabel(ex, builder);

                builder = FragmentUtils.startBuilder(result);
                // Among the nodes given a repeat in render, only the body and the frame share one
                // (seed); the bars take seed + 1, seed + 3 and seed + 2 in that order, and the
                // corner takes seed + 4.
                NotationNode bar = new IdentityNode();
                bar.repeat = seed + 1;
                result = builder.append(bar.emitBar()).toString();

                builder = FragmentUtils.startBuilder(result);
                // Corner rect with start 10.0, end 3.4, offsets -7.5 and -1.7 and index 11; unlike
                // the body it sets neither closed, marked nor uppercase here.
                RectNode corner = NotationBuilder.newRectNode();
                corner.repeat = seed + 4;
                corner.startValue = 10.0;
                corner.endValue = 3.4;
                corner.primaryOffset = -7.5;
                corner.secondaryOffset = -1.7;
                corner.index = 11;
                result = ConstraintUtil.appendRectNode(corner, builder);

                builder = FragmentUtils.startBuilder(result);
                // The pair 5.5, 0.0 is written directly here; the other branch places 22, four
                // times 5.5, through appendAxisValue at the same point.
                result = builder.append(NotationBuilder.writePair(5.5, 0.0)).toString();

                builder = FragmentUtils.startBuilder(result);
                bar = new IdentityNode();
                bar.repeat = seed + 3;
                result = builder.append(bar.emitBar()).toString();

                builder = FragmentUtils.startBuilder(result);
                bar = new IdentityNode();
                bar.repeat = seed + 2;
                result = builder.append(bar.emitBar()).toString();

                builder = FragmentUtils.startBuilder(result);
                // appendAxisState is called twice in a row with identical arguments; the second
                // call starts from the first call's output, so both results end up in the text.
                result = ConstraintUtil.appendAxisState(this.style, builder, "|z");

                builder = FragmentUtils.startBuilder(result);
                result = ConstraintUtil.appendAxisState(this.style, builder, "|z");

                // Ends with the current suffix, so render always includes the level, flag and size
                // tail whether or not it changed since the last snapshot; render itself does not
                // update the snapshot.
                return FragmentUtils.startBuilder(result).append(this.renderSuffix()).toString();
            }
            default: {
                // Header built from '|z~', gridX, '~', gridY and '~0.3'; for gridX 3 and gridY 7
                // the mirrored calls below pass '|z~', 3, '~', 7 and '~0.3' to NotationBuilder in
                // that order.
                String result = FragmentUtils.buildPair(ConstraintUtil.concatCharacter("|z~" + this.gridX, '~'), "").append(this.gridY).toString() + "~0.3";
                NotationBuilder.appendString("|z~");
                NotationBuilder.appendInt(this.gridX);
                NotationBuilder.appendChar('~');
                NotationBuilder.appendInt(this.gridY);
                NotationBuilder.appendString("~0.3");
                // This branch's tag adds '<+12>' after '<b>', which variant 0 does not.
                result = result + "|t~15~<b><+12>";
                NotationBuilder.appendString("|t~15~<b><+12>");
                byte code = (byte) (this.letter - 97);
                if (BoardSimulator2.isSpecialPin(code)) {
                    result = result + "&#126;";
                    NotationBuilder.appendString("&#126;");
                }

                result = result + (int) code;
                NotationBuilder.appendString("" + (int) code);
                // -18 is four times the -4.5 used by variant 0.
                result = result + "~-18~0";
                NotationBuilder.appendString("~-18~0");

                StringBuilder builder = FragmentUtils.startBuilder(result);
                // Body, mark, frame and corner below repeat the variant 0 structure with larger
                // numbers: 2.0 becomes 8.0, 20.5 becomes 82.0, 10.0 becomes 40.0, and the offsets
                // grow from -5.5 and -7.5 to -22.0 and -30.0.
                RectNode body = NotationBuilder.newRectNode();
                body.repeat = seed;
                body.index = 15;
                body.closed = true;
                body.marked = 1;
                body.uppercase = 1;
                body.startValue = 8.0;
                body.endValue = 9.0;
                result = ConstraintUtil.appendRectNode(body, builder);

                builder = FragmentUtils.startBuilder(result);
                MarkNode mark = NotationBuilder.newMarkNode();
                mark.setText(this.letter);
                mark.startValue = 82.0;
                mark.endValue = 9.0;
                mark.primaryOffset = -22.0;
                mark.secondaryOffset = -4.0;
                mark.suffixCount = 0;
                result = FragmentUtils.appendMarkNodeLabel(mark, builder);

                builder = FragmentUtils.startBuilder(result);
                ExNode ex = NotationBuilder.newExNode();
                ex.key = this.letter;
                RectNode frame = NotationBuilder.newRectNode();
                frame.uppercase = 1;
                frame.repeat = seed;
                frame.marked = 1;
                frame.closed = true;
                frame.startValue = 8.0;
                frame.endValue = 9.0;
                frame.index = 0;
                ex.child = frame;
                result = FragmentUtils.appendExNodeLabel(ex, builder);

                builder = FragmentUtils.startBuilder(result);
                NotationNode bar = new IdentityNode();
                bar.repeat = seed + 1;
                result = builder.append(bar.emitBar()).toString();

                builder = FragmentUtils.startBuilder(result);
                RectNode corner = NotationBuilder.newRectNode();
                corner.repeat = seed + 4;
                corner.startValue = 40.0;
                corner.endValue = 13.0;
                corner.primaryOffset = -30.0;
                corner.secondaryOffset = -7.0;
                corner.index = 11;
                result = ConstraintUtil.appendRectNode(corner, builder);

                StringBuilder axisBuilder = FragmentUtils.startBuilder(result);
                // Unlike writePair in the other branch, this call takes the shared style and
                // receives its builder as the last argument.
                result = ConstraintUtil.appendAxisValue(this.style, 22, 0, axisBuilder);

                builder = FragmentUtils.startBuilder(result);
                bar = new IdentityNode();
                bar.repeat = seed + 3;
                result = builder.append(bar.emitBar()).toString();

                builder = FragmentUtils.startBuilder(result);
                bar = new IdentityNode();
                bar.repeat = seed + 2;
                result = builder.append(bar.emitBar()).toString();

                builder = FragmentUtils.startBuilder(result);
                result = ConstraintUtil.appendAxisState(this.style, builder, "|z");

                builder = FragmentUtils.startBuilder(result);
                result = ConstraintUtil.appendAxisState(this.style, builder, "|z");

                return FragmentUtils.startBuilder(result).append(this.renderSuffix()).toString();
            }
        }
    }

    /**
     * Emits the state-dependent tail in four steps, each seeded with the previous step's string: a
     * first bar chosen by alternate, an H/L label, a marker chosen by level, and a closing part
     * that is either a head bar or, from level 3 up, a percent text of size followed by a segment
     * bar. For example, variant 0 with level 1, flag 1 and alternate false gives a head node,
     * label 'H', marker '<<-3>' plus up arrow, then a head bar.
     */
    public final String renderSuffix() {
        switch (variant) {
            case 0: {
                String head;
                // Both choices use repeat seed + 4 and compact false; only the node kind differs.
                if (this.alternate) {
                    TypedNode node = NotationBuilder.newSegmentNode();
                    node.repeat = seed + 4;
                    node.compact = false;
                    head = "" + node.emitBar();
                } else {
                    TypedNode node = NotationBuilder.newHeadNode();
                    node.repeat = seed + 4;
                    node.compact = false;
                    head = "" + node.emitBar();
                }

                String labeled;
                // At exactly level 3 the label is empty instead of 'H' or 'L'; level 4 and up
                // still get the letter.
                if (this.level != 3) {
                    StringBuilder builder = FragmentUtils.startBuilder(head);
                    TextNode label = NotationBuilder.newTextNode();
                    label.exponent = -1;
                    label.level = 1;
                    // 'H' for any nonzero flag and 'L' for 0; writes through setHighlight keep
                    // flag at 0 or 1.
                    label.label = flag != 0 ? "H" : "L";
                    label.repeat = seed + 1;
                    label.index = 0;
                    labeled = ConstraintUtil.appendTextNode(label, builder);
                } else {
                    StringBuilder builder = FragmentUtils.startBuilder(head);
                    TextNode label = NotationBuilder.newTextNode();
                    label.exponent = -1;
                    label.level = 1;
                    label.label = "";
                    label.repeat = seed + 1;
                    label.index = 0;
                    labeled = ConstraintUtil.appendTextNode(label, builder);
                }

                // All five markers in this branch share repeat seed + 2, exponent 3 and offsets
                // 0.3 and -0.2, so only the label text differs; every level above 2 falls into the
                // last case.
                int level = this.level;
                String marked;
                if (level < 0) {
                    StringBuilder builder = FragmentUtils.startBuilder(labeled);
                    TextNode marker = NotationBuilder.newTextNode();
                    marker.repeat = seed + 2;
                    marker.exponent = 3;
                    marker.label = " ";
                    marker.primaryOffset = 0.3;
                    marker.secondaryOffset = -0.2;
                    marker.index = 0;
                    marked = ConstraintUtil.appendTextNode(marker, builder);
                } else if (level == 0) {
                    StringBuilder builder = FragmentUtils.startBuilder(labeled);
                    TextNode marker = NotationBuilder.newTextNode();
                    marker.repeat = seed + 2;
                    marker.exponent = 3;
                    marker.label = "<";
                    marker.primaryOffset = 0.3;
                    marker.secondaryOffset = -0.2;
                    marker.index = 0;
                    marked = ConstraintUtil.appendTextNode(marker, builder);
                } else if (level == 1) {
                    StringBuilder builder = FragmentUtils.startBuilder(labeled);
                    TextNode marker = NotationBuilder.newTextNode();
                    marker.repeat = seed + 2;
                    marker.exponent = 3;
                    marker.label = "<<-3>\u2191";
                    marker.primaryOffset = 0.3;
                    marker.secondaryOffset = -0.2;
                    marker.index = 0;
                    marked = ConstraintUtil.appendTextNode(marker, builder);
                } else if (level == 2) {
                    StringBuilder builder = FragmentUtils.startBuilder(labeled);
                    TextNode marker = NotationBuilder.newTextNode();
                    marker.repeat = seed + 2;
                    marker.exponent = 3;
                    marker.label = ">";
                    marker.primaryOffset = 0.3;
                    marker.secondaryOffset = -0.2;
                    marker.index = 0;
                    marked = ConstraintUtil.appendTextNode(marker, builder);
                } else {
                    StringBuilder builder = FragmentUtils.startBuilder(labeled);
                    TextNode marker = NotationBuilder.newTextNode();
                    marker.repeat = seed + 2;
                    marker.exponent = 3;
                    marker.label = "&#126;";
                    marker.primaryOffset = 0.3;
                    marker.secondaryOffset = -0.2;
                    marker.index = 0;
                    marked = ConstraintUtil.appendTextNode(marker, builder);
                }

                String result;
                // Below 3 the tail is a head bar with repeat seed + 3, so a negative level also
                // takes this path. At 3 or more it is the size as a percent text node followed by
                // a segment bar, both with repeat seed + 3.
                if (this.level < 3) {
                    StringBuilder builder = FragmentUtils.startBuilder(marked);
                    TypedNode tail = NotationBuilder.newHeadNode();
                    tail.repeat = seed + 3;
                    tail.compact = false;
                    result = builder.append(tail.emitBar()).toString();
                } else {
                    StringBuilder builder = FragmentUtils.startBuilder(marked);
                    TextNode percent = NotationBuilder.newTextNode();
                    percent.exponent = 1;
                    int value;
                    switch (variant) {
                        case 0:
                            value = this.size;
                            break;
                        default:
                            value = this.size;
                            break;
                    }
                    percent.resetToShape(value);
                    // The text node built from size is tagged with '%', precision 1, extra 255 and
                    // stretch 100.0, and placed with offset 6.0 against 24.0 in the other branch.
                    percent.comment = "%";
                    percent.precision = 1;
                    percent.extra = 255;
                    percent.stretch = 100.0;
                    percent.repeat = seed + 3;
                    percent.primaryOffset = 6.0;
                    percent.secondaryOffset = -0.2;
                    percent.index = 0;
                    StringBuilder tailBuilder = FragmentUtils.startBuilder(ConstraintUtil.appendTextNode(percent, builder));
                    TypedNode tail = NotationBuilder.newSegmentNode();
                    tail.repeat = seed + 3;
                    tail.compact = false;
                    result = tailBuilder.append(tail.emitBar()).toString();
                }

                return result;
            }
            // Same four steps as variant 0 with larger parameters: label exponent 11 instead of
            // -1, marker exponent 15 instead of 3 with offsets 1.0 and -1.0, and percent exponent
            // 13 with offset 24.0.
            default: {
                String head;
                if (this.alternate) {
                    TypedNode node = NotationBuilder.newSegmentNode();
                    node.repeat = seed + 4;
                    node.compact = false;
                    head = "" + node.emitBar();
                } else {
                    TypedNode node = NotationBuilder.newHeadNode();
                    node.repeat = seed + 4;
                    node.compact = false;
                    head = "" + node.emitBar();
                }

                String labeled;
                if (this.level != 3) {
                    StringBuilder builder = FragmentUtils.startBuilder(head);
                    TextNode label = NotationBuilder.newTextNode();
                    label.exponent = 11;
                    label.level = 1;
                    label.label = flag != 0 ? "H" : "L";
                    label.repeat = seed + 1;
                    label.index = 0;
                    labeled = ConstraintUtil.appendTextNode(label, builder);
                } else {
                    StringBuilder builder = FragmentUtils.startBuilder(head);
                    TextNode label = NotationBuilder.newTextNode();
                    label.exponent = 11;
                    label.level = 1;
                    label.label = "";
                    label.repeat = seed + 1;
                    label.index = 0;
                    labeled = ConstraintUtil.appendTextNode(label, builder);
                }

                int level = this.level;
                String marked;
                if (level < 0) {
                    StringBuilder builder = FragmentUtils.startBuilder(labeled);
                    TextNode marker = NotationBuilder.newTextNode();
                    marker.repeat = seed + 2;
                    marker.exponent = 15;
                    marker.label = " ";
                    marker.primaryOffset = 1.0;
                    marker.secondaryOffset = -1.0;
                    marker.index = 0;
                    marked = ConstraintUtil.appendTextNode(marker, builder);
                } else if (level == 0) {
                    StringBuilder builder = FragmentUtils.startBuilder(labeled);
                    TextNode marker = NotationBuilder.newTextNode();
                    marker.repeat = seed + 2;
                    marker.exponent = 15;
                    marker.label = "<";
                    marker.primaryOffset = 1.0;
                    marker.secondaryOffset = -1.0;
                    marker.index = 0;
                    marked = ConstraintUtil.appendTextNode(marker, builder);
                } else if (level == 1) {
                    StringBuilder builder = FragmentUtils.startBuilder(labeled);
                    TextNode marker = NotationBuilder.newTextNode();
                    marker.repeat = seed + 2;
                    marker.exponent = 15;
                    marker.label = "<<-3>\u2191";
                    marker.primaryOffset = 1.0;
                    marker.secondaryOffset = -1.0;
                    marker.index = 0;
                    marked = ConstraintUtil.appendTextNode(marker, builder);
                } else if (level == 2) {
                    StringBuilder builder = FragmentUtils.startBuilder(labeled);
                    TextNode marker = NotationBuilder.newTextNode();
                    marker.repeat = seed + 2;
                    marker.exponent = 15;
                    marker.label = ">";
                    marker.primaryOffset = 1.0;
                    marker.secondaryOffset = -1.0;
                    marker.index = 0;
                    marked = ConstraintUtil.appendTextNode(marker, builder);
                } else {
                    StringBuilder builder = FragmentUtils.startBuilder(labeled);
                    TextNode marker = NotationBuilder.newTextNode();
                    marker.repeat = seed + 2;
                    marker.exponent = 15;
                    marker.label = "&#126;";
                    marker.primaryOffset = 1.0;
                    marker.secondaryOffset = -1.0;
                    marker.index = 0;
                    marked = ConstraintUtil.appendTextNode(marker, builder);
                }

                String result;
                // The level thresholds match the variant 0 branch exactly; changing the rule in
                // one branch only would make the two layouts show different tails for the same
                // state.
                if (this.level < 3) {
                    StringBuilder builder = FragmentUtils.startBuilder(marked);
                    TypedNode tail = NotationBuilder.newHeadNode();
                    tail.repeat = seed + 3;
                    tail.compact = false;
                    result = builder.append(tail.emitBar()).toString();
                } else {
                    StringBuilder builder = FragmentUtils.startBuilder(marked);
                    TextNode percent = NotationBuilder.newTextNode();
                    percent.exponent = 13;
                    int value;
                    switch (variant) {
                        case 0:
                            value = this.size;
                            break;
                        default:
                            value = this.size;
                            break;
                    }
                    percent.resetToShape(value);
                    percent.comment = "%";
                    percent.precision = 1;
                    percent.extra = 255;
                    percent.stretch = 100.0;
                    percent.repeat = seed + 3;
                    percent.primaryOffset = 24.0;
                    percent.secondaryOffset = -1.0;
                    percent.index = 0;
                    StringBuilder tailBuilder = FragmentUtils.startBuilder(ConstraintUtil.appendTextNode(percent, builder));
                    TypedNode tail = NotationBuilder.newSegmentNode();
                    tail.repeat = seed + 3;
                    tail.compact = false;
                    result = tailBuilder.append(tail.emitBar()).toString();
                }

                return result;
            }
        }
    }

    /**
     * Returns the raw level for every variant; no clamping happens here or in setLevel.
     */
    public final int getLevel() {
        switch (variant) {
            case 0:
                return level;
            default:
                return level;
        }
    }

    /**
     * Copies level, size, flag and alternate into the saved* fields and clears changed; afterwards
     * renderIfChanged returns an empty string until one of them changes or changed is set again.
     */
    public final void resetSnapshot() {
        this.savedLevel = this.level;
        this.savedSize = this.size;
        this.savedHighlight = this.flag;
        this.savedAlternate = this.alternate;
        this.changed = false;
    }

    /**
     * Same copies as resetSnapshot; the constructor and renderIfChanged use one or the other
     * depending on variant, with no difference in effect.
     */
    public final void storeSnapshot() {
        this.savedLevel = this.level;
        this.savedSize = this.size;
        this.savedHighlight = this.flag;
        this.savedAlternate = this.alternate;
        this.changed = false;
    }

    /**
     * Stores the position without range checks. It is read only by render, and renderIfChanged
     * does not compare it, so moving a cell alone never makes renderIfChanged emit anything.
     */
    public final void setGrid(int x, int y) {
        switch (variant) {
            case 0:
                this.gridX = x;
                this.gridY = y;
                return;
            default:
                this.gridX = x;
                this.gridY = y;
        }
    }

    /**
     * Accepts any int; renderSuffix maps values below 0, 0, 1, 2 and 3-or-more to distinct output,
     * so for example 7 renders exactly like 4.
     */
    public final void setLevel(int level) {
        switch (variant) {
            case 0:
                this.level = level;
                return;
            default:
                this.level = level;
        }
    }

    /**
     * Clamps into 0..1 before storing in flag: 5 becomes 1, -3 becomes 0, and 0 and 1 pass
     * through. This keeps the H/L label and the savedHighlight comparison to two possible values
     * for writes that go through here.
     */
    public final void setHighlight(int value) {
        switch (variant) {
            case 0:
                if (value < 0) {
                    value = 0;
                } else if (value > 1) {
                    value = 1;
                }

                this.flag = value;
                return;
            default:
                if (value < 0) {
                    value = 0;
                } else if (value > 1) {
                    value = 1;
                }

                this.flag = value;
        }
    }

    // Renders the suffix only when the state differs from the last snapshot, then takes a new snapshot.
    public final String renderIfChanged() {
        switch (variant) {
            case 0: {
                String result = "";
                // Any one differing field is enough; for example setLevel(2) after a snapshot
                // taken at level 1 makes this true, while setGrid alone never does.
                if (this.level != this.savedLevel || this.size != this.savedSize || this.flag != this.savedHighlight || this.savedAlternate != this.alternate || this.changed) {
                    result = "" + this.renderSuffix();
                }

                // Snapshotting on both outcomes means a second call with no state change in
                // between returns an empty string.
                this.storeSnapshot();
                return result;
            }
            default: {
                String result = "";
                // Same test as variant 0; the result holds only the suffix, never render's header
                // or body parts.
                if (this.level != this.savedLevel || this.size != this.savedSize || this.flag != this.savedHighlight || this.savedAlternate != this.alternate || this.changed) {
                    result = "" + this.renderSuffix();
                }

                this.resetSnapshot();
                return result;
            }
        }
    }
}
