/*
 * Converts markup tags into Android spans on a shared SpannableStringBuilder. Handlers read tag
 * text by inclusive index ranges from the static input stream. Each opening tag is pushed on
 * openTags and marked at the current output end with a zero-width span. A closing tag closes
 * everything opened after it, turns its marker into a real span and re-anchors the enclosing tag
 * of the same kind. Tags that cannot be parsed or matched are echoed into output as literal text,
 * and closeOpenSpans finishes markers still open at the end.
 */
package app.connection2;

import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;

import androidx.activity.j_2;

import java.util.Stack;

public final class TextStyleState implements MarkupHandler {

    /**
     * Both statics are shared by every instance and dereferenced by every handler, so they must be
     * assigned before any tag is handled.
     */
    public static CharArrayStream input;
    public static SpannableStringBuilder output;
    /**
     * closeSizeSpan picks an entry by the absolute cumulative step count modulo 6 and scales it
     * for each whole six; a worked value is given there.
     */
    public static final float[] sizeMultipliers = new float[]{1.0f, 1.1225f, 1.2599f, 1.4142f, 1.5874f, 1.7818f, 2.0f};
    /**
     * Holds the open tags with the innermost on top; the find methods scan from the top, so they
     * return the innermost open tag of a kind.
     */
    public static final Stack<StyleSpan2> openTags = new Stack<>();
    /** Set by an "&lt;ex ...&gt;" tag: f flashes the text, i ignores its row, s sounds an alert. */
    public boolean flash;
    public boolean ignored;
    public boolean sound;
    public int lastTagIndex;
    /**
     * Set by parseColorValue; left unchanged when the value is rejected and echoed back as text.
     */
    public Integer color;

    /**
     * Echoes a rejected value back as literal "<bg ...>" text, copying input chars from start
     * through end inclusive.
     */
    public static void writeBgTag(int start, int end) {
        output.append("<bg ");
        for (int i = start; i <= end; i++) {
            output.append(input.chars[i]);
        }
        output.append('>');
    }

    /**
     * Echoes an unusable tag as literal text, adding "/" after "<" for a closing tag; end is
     * inclusive, so start 4 and end 6 copy three chars.
     */
    public static void writeTag(int start, int end, boolean isOpening) {
        output.append("<");
        if (!isOpening) {
            output.append("/");
        }
        for (int i = start; i <= end; i++) {
            output.append(input.chars[i]);
        }
        output.append('>');
    }

    /**
     * Works on a copy, so buffer keeps its own spans. Each U+0080 becomes a space, then every
     * BlackWhiteFontColor span is replaced, over the same range, by a ForegroundColorSpan of
     * j_2.j0(colour) with alpha forced to 0xff. Flag 33 is SPAN_EXCLUSIVE_EXCLUSIVE, so text
     * inserted at either edge stays uncoloured.
     */
    public static SpannableStringBuilder applyColorToSpans(SpannableStringBuilder buffer, int colour) {
        int rgb = j_2.j0(colour);
        SpannableStringBuilder builder = new SpannableStringBuilder(buffer);
        for (int i = 0; i < builder.length(); i++) {
            if (builder.charAt(i) == '\u0080') {
                builder.replace(i, i + 1, " ");
            }
        }
        if (builder.getSpans(0, builder.length(), BlackWhiteFontColor.class).length == 0) {
            return builder;
        } else {
            BlackWhiteFontColor[] spans = builder.getSpans(0, builder.length(), BlackWhiteFontColor.class);
            for (BlackWhiteFontColor span : spans) {
                int start = builder.getSpanStart(span);
                int end = builder.getSpanEnd(span);
                builder.removeSpan(span);
                builder.setSpan(new ForegroundColorSpan(0xff000000 | rgb), start, end, 33);
            }
            return builder;
        }
    }

    /**
     * Turns a colour marker into a real span from its marked start to end. A set colour gives an
     * opaque ForegroundColorSpan; a null colour, from the "bw" tag, gives a
     * BlackWhiteFontColor(-1) for applyColorToSpans to recolour. The marker is removed in every
     * case, and an empty range or a detached marker (getSpanStart -1) adds nothing.
     */
    public static void closeColorSpan(FontColorStyle colorSpan, int end) {
        int start = output.getSpanStart(colorSpan);
        output.removeSpan(colorSpan);
        if (colorSpan != null && start != end && start >= 0) {
            if (colorSpan.color != null) {
                output.setSpan(new ForegroundColorSpan(colorSpan.color | 0xff000000), start, end, 33);
            } else {
                output.setSpan(new BlackWhiteFontColor(-1), start, end, 33);
            }
        }
    }

    /**
     * The same marker-to-span conversion as closeColorSpan, but it yields a RelativeSizeSpan
     * scaled from the marker's cumulative step count.
     */
    public static void closeSizeSpan(FontSizeStyle sizeSpan, int end) {
        float sizeMultiplier;
        int start = output.getSpanStart(sizeSpan);
        output.removeSpan(sizeSpan);
        if (sizeSpan != null && start != end && start >= 0) {
            // apply multiplier for cumulative size
            int cum = sizeSpan.cum;
            // E.g. cum 8 gives whole 1 and rem 2, so the multiplier is 1.2599 * 2 = 2.5198; cum 14
            // gives 1.2599 * 4; cum -3 gives 1 / 1.4142, about 0.707.
            int absSizeCum = Math.abs(cum);
            int whole = absSizeCum / 6;
            int rem = absSizeCum % 6;
            sizeMultiplier = sizeMultipliers[rem];
            if (whole > 0) {
                sizeMultiplier *= 2 * whole;
            }
            if (cum < 0) {
                sizeMultiplier = 1.0f / sizeMultiplier;
            }
            if (start != end && start >= 0) {
                output.setSpan(new RelativeSizeSpan(sizeMultiplier), start, end, 33);
            }
        }
    }

    /**
     * 'b' gives StyleSpan(1) (bold), 'i' gives StyleSpan(2) (italic) and 'u' gives an
     * UnderlineSpan; any other char only removes the marker.
     */
    public static void closeStyleSpan(CharStyle styleSpan, int end, char style) {
        int start = output.getSpanStart(styleSpan);
        output.removeSpan(styleSpan);
        if (styleSpan != null && start != end && start >= 0) {
            if (style == 'b') {
                output.setSpan(new StyleSpan(1), start, end, 33);
            } else if (style == 'i') {
                output.setSpan(new StyleSpan(2), start, end, 33);
            } else if (style == 'u') {
                output.setSpan(new UnderlineSpan(), start, end, 33);
            }
        }
    }

    /**
     * Ends every size, style and colour marker still in output at the current length, walking
     * getSpans from last to first; other span types are left alone.
     */
    public static void closeOpenSpans() {
        int end = output.length();
        Object[] spans = output.getSpans(0, output.length(), Object.class);
        for (int i = spans.length - 1; i >= 0; i--) {
            Object span = spans[i];
            if (span instanceof FontSizeStyle) {
                FontSizeStyle sizeSpan = (FontSizeStyle) span;
                closeSizeSpan(sizeSpan, end);
            } else if (span instanceof CharStyle) {
                CharStyle styleSpan = (CharStyle) span;
                closeStyleSpan(styleSpan, end, styleSpan.style);
            } else if (span instanceof FontColorStyle) {
                FontColorStyle colorSpan = (FontColorStyle) span;
                closeColorSpan(colorSpan, end);
            }
        }
    }

    public static FontColorStyle findColorTag() {
        for (int i = openTags.size() - 1; i >= 0; i--) {
            StyleSpan2 styleSpan = openTags.elementAt(i);
            if (styleSpan instanceof FontColorStyle) {
                return (FontColorStyle) styleSpan;
            }
        }
        return null;
    }

    public static FontSizeStyle findSizeTag() {
        for (int i = openTags.size() - 1; i >= 0; i--) {
            StyleSpan2 styleSpan = openTags.elementAt(i);
            if (styleSpan instanceof FontSizeStyle) {
                return (FontSizeStyle) styleSpan;
            }
        }
        return null;
    }

    /**
     * CharStyle entries are matched by their style char, so each letter is tracked separately.
     */
    public static CharStyle findStyleTag(char style) {
        for (int i = openTags.size() - 1; i >= 0; i--) {
            StyleSpan2 styleSpan = openTags.elementAt(i);
            if (styleSpan instanceof CharStyle) {
                CharStyle styleSpan1 = (CharStyle) styleSpan;
                if (style == styleSpan1.style) {
                    return styleSpan1;
                }
            }
        }
        return null;
    }

    /**
     * Locates the topmost equal entry. With doRemove false, the entry stays on the stack but its
     * span is still closed at the current output end. Resetting strIdx to -1 makes a later pop of
     * the same entry close nothing, because only a start index above -1 leads to closing.
     */
    public static void popColorTag(FontColorStyle searchSpan, boolean doRemove) {
        if (searchSpan == null) {
            return;
        }
        FontColorStyle spanFound = null;
        int colorStartIdx = -1;
        int end = output.length();
        int insertIndex = openTags.lastIndexOf(searchSpan);
        if (insertIndex >= 0) {
            spanFound = doRemove ? (FontColorStyle) openTags.remove(insertIndex) : (FontColorStyle) openTags.elementAt(insertIndex);
            colorStartIdx = spanFound.strIdx;
            spanFound.strIdx = -1;
        }
        if (colorStartIdx > -1) {
            closeColorSpan(spanFound, end);
        }
    }

    /**
     * The size-tag counterpart of popColorTag.
     */
    public static void popSizeTag(FontSizeStyle searchSpan, boolean doRemove) {
        FontSizeStyle spanFound = null;
        int sizeStartIdx = -1;
        int end = output.length();
        int insertIndex = openTags.lastIndexOf(searchSpan);
        if (insertIndex >= 0) {
            spanFound = doRemove ? (FontSizeStyle) openTags.remove(insertIndex) : (FontSizeStyle) openTags.elementAt(insertIndex);
            sizeStartIdx = spanFound.strIdx;
            spanFound.strIdx = -1;
        }
        if (sizeStartIdx > -1) {
            closeSizeSpan(spanFound, end);
        }
    }

    /**
     * Pops and closes every tag above searchSpan, and after each pop re-anchors the next enclosing
     * tag of the popped kind at end, so its styling resumes after the inner tags. For example, in
     * <b><+2>x</b> the +2 tag is closed where </b> occurs, before b itself is handled. Callers
     * pass a span already on the stack; otherwise the loop empties openTags.
     */
    public static void closeStackUntil(StyleSpan2 searchSpan, int end) {
        while (openTags.size() > 0) {
            StyleSpan2 spanTop = openTags.peek();
            if (spanTop.equals(searchSpan)) {
                return;
            } else if (spanTop instanceof FontSizeStyle) {
                FontSizeStyle sizeSpan = (FontSizeStyle) spanTop;
                popSizeTag(sizeSpan, true);
                FontSizeStyle beforeSpan = findSizeTag();
                if (beforeSpan != null) {
                    beforeSpan.strIdx = end;
                    output.setSpan(beforeSpan, end, end, 17);
                }
            } else if (spanTop instanceof CharStyle) {
                CharStyle styleSpan = (CharStyle) spanTop;
                popStyleTag(styleSpan, true);
                CharStyle beforeSpan = findStyleTag(styleSpan.style);
                if (beforeSpan != null) {
                    beforeSpan.strIdx = end;
                    output.setSpan(beforeSpan, end, end, 17);
                }
            } else if (spanTop instanceof FontColorStyle) {
                FontColorStyle colorSpan = (FontColorStyle) spanTop;
                popColorTag(colorSpan, true);
                FontColorStyle beforeSpan = findColorTag();
                if (beforeSpan != null) {
                    beforeSpan.strIdx = end;
                    output.setSpan(beforeSpan, end, end, 17);
                }
            }
        }
    }

    /**
     * The style-tag counterpart; the span is closed using searchSpan's style char.
     */
    public static void popStyleTag(CharStyle searchSpan, boolean doRemove) {
        CharStyle foundSpan = null;
        int startIdx = -1;
        int end = output.length();
        int tagIndex = openTags.lastIndexOf(searchSpan);
        if (tagIndex >= 0) {
            foundSpan = doRemove ? (CharStyle) openTags.remove(tagIndex) : (CharStyle) openTags.elementAt(tagIndex);
            startIdx = foundSpan.strIdx;
            foundSpan.strIdx = -1;
        }
        if (startIdx > -1) {
            closeStyleSpan(foundSpan, end, searchSpan.style);
        }
    }
    /**
     * Plain text goes straight into output, inside whatever markers are open.
     */
    public final void appendChar(char c) {
        output.append(c);
    }

    /**
     * Skips leading whitespace in the inclusive range i..i1, then accepts a name under 6 chars
     * found in Colour.COLOURS_BY_NAME, or exactly 6 chars passed to j_2.z0. Anything else is
     * echoed with writeBgTag over the full range, whitespace included. E.g. i 10 and i1 17 with
     * two leading spaces give start 12 and len 6.
     */
    public final void parseColorValue(int i, int i1) {
        int start;
        // skip leading whitespace
        for (start = i; start <= i1 && Character.isWhitespace(input.chars[start]); start++) {
        }
        int len = i1 - start + 1;
        Integer colorRef;
        if (len < 6) {
            String str = new String(input.chars, start, len);
            Colour colour = Colour.COLOURS_BY_NAME.get(str);
            colorRef = colour != null ? colour.rgb : null;
            if (colorRef == null) {
                writeBgTag(i, i1);
                return;
            }
        } else {
            if (len != 6) {
                writeBgTag(i, i1);
                return;
            }
            colorRef = j_2.z0(start, i1, input);
        }
        color = colorRef;
    }

    /**
     * A value under 6 chars is a colour name, except "bw", which yields a null colour; exactly 6
     * chars goes through j_2.z0; any other length is echoed as a literal tag.
     */
    public final void handleColorTag(int i, int i1, boolean isOpening) {
        Integer colorRef2;
        int len = i1 - i + 1;
        FontColorStyle mColorStyle = null;
        int end = output.length();
        if (len < 6) {
            String str = new String(input.chars, i, len);
            if (!"bw".equals(str)) {
                Colour colour = Colour.COLOURS_BY_NAME.get(str);
                colorRef2 = colour.rgb;
                if (colorRef2 == null) {
                    writeTag(i, i1, isOpening);
                    return;
                }
            } else {
                colorRef2 = null;
            }
        } else if (len != 6) {
            writeTag(i, i1, isOpening);
            return;
        } else {
            colorRef2 = j_2.z0(i, i1, input);
        }

        // If a colour tag is already open and output holds exactly one colour marker, that marker
        // is closed here but kept on the stack; the new colour is then pushed and marked.
        if (isOpening) {
            FontColorStyle colorTag = findColorTag();
            if (colorTag != null) {
                FontColorStyle[] colorSpans = output.getSpans(0, output.length(), FontColorStyle.class);
                int len1 = colorSpans.length;
                if (colorSpans.length == 1) {
                    popColorTag(colorSpans[0], false);
                }
            }
            mColorStyle = new FontColorStyle(colorRef2, i, i1, end);
            openTags.push(mColorStyle);
            output.setSpan(mColorStyle, end, end, 17);
        } else {
            // A closing tag is matched by equals against a FontColorStyle built from the same
            // arguments. An unmatched close is echoed as text; a matched one closes the inner
            // tags, then itself, then re-anchors the enclosing colour at end.
            int insertIndex = openTags.lastIndexOf(new FontColorStyle(colorRef2, i, i1, end));
            if (insertIndex >= 0) {
                FontColorStyle colorTag = (FontColorStyle) openTags.elementAt(insertIndex);
                mColorStyle = colorTag;
            }
            if (mColorStyle == null) {
                writeTag(i, i1, isOpening);
                return;
            }
            closeStackUntil(mColorStyle, end);
            popColorTag(mColorStyle, true);
            FontColorStyle beforeSpan = findColorTag();
            if (beforeSpan != null) {
                beforeSpan.strIdx = end;
                output.setSpan(beforeSpan, end, end, 17);
            }
        }
    }

    /**
     * Digits i..i1 are read as a decimal number (e.g. "12" gives 12) and negated for a decrement
     * tag, so size is a signed step.
     */
    public final void handleSizeTag(int i, int i1, boolean isOpening, boolean isIncrement) {
        int cum = 0;
        int size = 0;
        for (int i2 = i; i2 <= i1; i2++) {
            size = (size * 10) + ((byte) input.chars[i2] - '0');
        }
        if (!isIncrement) {
            size = -size;
        }
        int end = output.length();
        // Opening closes the current size tag's span here without popping it and adds its cum, so
        // cum is a running total. E.g. in <+2>ab<+3>cd</+3>ef</+2>, +3 closes +2 over "ab" and
        // gets cum 5; </+3> sizes "cd" by 1.7818 and re-anchors +2 at 4; </+2> sizes "ef" by
        // 1.2599.
        if (isOpening) {
            FontSizeStyle sizeStyle = new FontSizeStyle(size, i, i1, end);
            FontSizeStyle currentSize = findSizeTag();
            if (currentSize != null) {
                popSizeTag(currentSize, false);
                cum = currentSize.cum;
            }
            sizeStyle.cum = cum + size;
            openTags.push(sizeStyle);
            output.setSpan(sizeStyle, end, end, 17);
        } else {
            FontSizeStyle sizeStyle = null;
            int insertIndex = openTags.lastIndexOf(new FontSizeStyle(size, i, i1, end));
            if (insertIndex >= 0) {
                FontSizeStyle currentSpan = (FontSizeStyle) openTags.elementAt(insertIndex);
                sizeStyle = currentSpan;
            }
            // An unmatched close is echoed as "</+digits>", or as "</-digits>" when size is not
            // above 0.
            if (sizeStyle == null) {
                if (size > 0) {
                    output.append("</+");
                } else {
                    output.append("</-");
                }
                for (int i2 = i; i2 <= i1; i2++) {
                    output.append(input.chars[i2]);
                }
                output.append('>');
                return;
            }
            closeStackUntil(sizeStyle, end);
            popSizeTag(sizeStyle, true);
            FontSizeStyle beforeSpan = findSizeTag();
            if (beforeSpan != null) {
                beforeSpan.strIdx = end;
                output.setSpan(beforeSpan, end, end, 17);
            }
        }
    }

    /**
     * Only the char at i is read, so a style is one letter. Opening a style that is already open
     * closes its existing span so far and pushes a new entry; closing works as it does for the
     * other kinds.
     */
    public final void handleStyleTag(int i, boolean isOpening) {
        char style = input.chars[i];
        int end = output.length();
        if (isOpening) {
            CharStyle charStyle = null;
            CharStyle tag = new CharStyle(style, end);
            Stack<StyleSpan2> styleSpan2s = openTags;
            int insertIndex = styleSpan2s.lastIndexOf(tag);
            if (insertIndex >= 0) {
                CharStyle currentSpan = (CharStyle) styleSpan2s.elementAt(insertIndex);
                charStyle = currentSpan;
            }
            if (charStyle != null) {
                popStyleTag(tag, false);
            }
            openTags.push(tag);
            output.setSpan(tag, end, end, 17);
            return;
        }
        CharStyle bi = null;
        int insertIndex = openTags.lastIndexOf(new CharStyle(style, -1)); // closing tags have no strIdx
        if (insertIndex >= 0) {
            bi = (CharStyle) openTags.elementAt(insertIndex);
        }
        if (bi == null) {
            // close style not in openTags
            output.append("</");
            output.append(style);
            output.append('>');
            return;
        } else {
            closeStackUntil(bi, end);
            popStyleTag(bi, true);
            CharStyle charStyleBeforeSpan = findStyleTag(bi.style);
            if (charStyleBeforeSpan != null) {
                charStyleBeforeSpan.strIdx = end;
                output.setSpan(charStyleBeforeSpan, end, end, 17);
            }
        }
    }
}
