/*
 * Static helpers in two groups. The first maps small integer codes to constant names or values.
 * The rest are thin string-building wrappers that append a piece, often produced by
 * NotationBuilder, to a caller's StringBuilder and return the builder's entire contents. Several
 * node factories take a NotationBuilder only to require it to be non-null.
 */
package app.bluetooth;

import app.circuit.scene.ArcNode;
import app.circuit.scene.CurveNode;
import app.circuit.scene.LineNode;
import app.circuit.scene.MarkNode;
import app.circuit.scene.NotationBuilder;
import app.circuit.scene.RectNode;
import app.circuit.scene.TextNode;

public abstract class ConstraintUtil {

    public ConstraintUtil() {
        super();
    }

    /**
     * Codes 1 to 9 map to names. Any other code reaches throw null, which raises a
     * NullPointerException.
     */
    public static String anchorName(int value) {
        switch(value) {
            case 1: return "NONE";
            case 2: return "LEFT";
            case 3: return "TOP";
            case 4: return "RIGHT";
            case 5: return "BOTTOM";
            case 6: return "BASELINE";
            case 7: return "CENTER";
            case 8: return "CENTER_X";
            case 9: return "CENTER_Y";
            default: throw null;
        }
    }

    /**
     * Unlike anchorName, an unknown code returns the four-letter string "null" rather than
     * throwing or returning a null reference.
     */
    public static String dimensionName(int value) {
        switch (value) {
            case 1:
                return "UNKNOWN";
            case 2:
                return "HORIZONTAL_DIMENSION";
            case 3:
                return "VERTICAL_DIMENSION";

            case 4:
                return "LEFT";
            case 5:
                return "RIGHT";
            case 6:
                return "TOP";
            case 7:
                return "BOTTOM";
            case 8:
                return "BASELINE";
        }
        return "null";
    }

    /**
     * Returns value minus one for codes 1 to 5; for example, 3 gives 2L. Any other code throws a
     * NullPointerException.
     */
    public static long toLongValue(int value) {
        switch(value) {
            case 1 : return 0L;
            case 2 : return 1L;
            case 3 : return 2L;
            case 4 : return 3L;
            case 5 : return 4L;
            default : throw null;
        }
    }

    /**
     * Unknown codes give the string "null", as in dimensionName.
     */
    public static String stateName(int value){
        switch (value) {
            case 1:
                return "CLOSED";
            case 2:
                return "OPEN";
            case 3:
                return "STOPPED";
            case 4:
                return "OPENING";
            case 5:
                return "CLOSING";
        }
        return "null";
    }

    /**
     * Returns the whole accumulated builder, not just the formatted piece.
     */
    public static String appendFormattedDouble(int scale, int precision, double value, StringBuilder sb) {
        String format = NotationBuilder.writeIntPairScaled(scale, precision, value);
        sb.append(format);
        return sb.toString();
    }

    /**
     * Because prefix is a String, the char is appended as a character: "ab" and 'c' give "abc".
     */
    public static String concatCharacter(String prefix, char suffix) {
        String concatenated = prefix + suffix;
        return concatenated;
    }

    public static String concatThree(String prefix, String infix, String suffix) {
        return new StringBuilder(prefix).append(infix).append(suffix).toString();
    }

    /**
     * With sb holding "ab", a value of 7 and suffix "px", the result is "ab7px", since the full
     * builder is returned.
     */
    public static String appendIntAndString(StringBuilder sb, int value, String suffix) {
        sb.append(value);
        sb.append(suffix);
        return sb.toString();
    }

    public static String appendStringAndValue(StringBuilder sb, String prefix, int scale, int precision) {
        sb.append(prefix);
        String value = NotationBuilder.writeIntPair(scale, precision);
        sb.append(value);
        return sb.toString();
    }

    /**
     * beginSeparator is called between the two appends, but its result is not added to sb by this
     * code.
     */
    public static String appendStringsWithState(StringBuilder sb, String prefix, String suffix) {
        sb.append(prefix);
        NotationBuilder.beginSeparator();
        sb.append(suffix);
        return sb.toString();
    }

    public static CurveNode newCurveNode(NotationBuilder notation) {
        // getClass() is called only for its side effect: a null notation throws a
        // NullPointerException. The node itself is built without it.
        notation.getClass();
        return new CurveNode();
    }

    public static RectNode newRectNode(NotationBuilder notation) {
        notation.getClass();
        return new RectNode();
    }

    public static MarkNode newMarkNode(NotationBuilder notation) {
        notation.getClass();
        return new MarkNode();
    }

    public static String appendArcNode(ArcNode node, StringBuilder sb) {
        String text = node.emitBar();
        sb.append(text);
        return sb.toString();
    }

    public static String appendCurveNode(CurveNode node, StringBuilder sb) {
        String text = node.emitBar();
        sb.append(text);
        return sb.toString();
    }

    public static String appendTextNode(TextNode node, StringBuilder sb) {
        String text = node.emitBar();
        sb.append(text);
        return sb.toString();
    }

    public static String appendRectNode(RectNode node, StringBuilder sb) {
        String text = node.emitBar();
        sb.append(text);
        return sb.toString();
    }

    public static LineNode newLineNode(StringBuilder sb, String prefix) {
        sb.append(prefix);
        return new LineNode();
    }

    public static StringBuilder newBuilderWith(String prefix, NotationBuilder notation) {
        StringBuilder sb = new StringBuilder().append(prefix);
        notation.getClass();
        return sb;
    }

    public static String appendAxisValue(NotationBuilder notation, int width, int min, StringBuilder sb) {
        notation.getClass();
        String value = NotationBuilder.writeIntPair(width, min);
        sb.append(value);
        return sb.toString();
    }

    /**
     * endBlock runs between the two appends; only prefix and suffix reach the builder here.
     */
    public static String appendTwoStrings(StringBuilder sb, String prefix, String suffix) {
        sb.append(prefix);
        NotationBuilder.endBlock();
        sb.append(suffix);
        return sb.toString();
    }

    /**
     * Only suffix is appended; notation is checked for null and otherwise unused.
     */
    public static String appendStateWith(NotationBuilder notation, StringBuilder sb, String suffix) {
        notation.getClass();
        NotationBuilder.endBlock();
        sb.append(suffix);
        return sb.toString();
    }

    /**
     * Emits the given node's text and discards it, then returns a fresh node instead of the one
     * passed in.
     */
    public static LineNode chainLineNode(LineNode node) {
        node.emitBar();
        return new LineNode();
    }

    public static LineNode newLineNodeFrom(NotationBuilder notation) {
        notation.getClass();
        return new LineNode();
    }

    public static String appendAxisState(NotationBuilder notation, StringBuilder sb, String prefix) {
        notation.getClass();
        NotationBuilder.beginSeparator();
        sb.append(prefix);
        return sb.toString();
    }

}
