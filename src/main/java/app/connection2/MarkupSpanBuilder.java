/*
 * Turns markup events into a SpannableStringBuilder. Plain characters are appended. Opening tags
 * for style letters, colours and relative sizes push a marker on a stack and place it as a
 * zero-length span at the current output offset. A closing tag first closes every span opened
 * after its match, then replaces the marker with a real Android span over the text in between. Any
 * outer span of the same kind is then marked again at the current offset, so it resumes there.
 * Unmatched or unknown tags are copied to the output as text, finishSpans closes whatever is still
 * open, and tintSpans later resolves black/white colour placeholders.
 */
package app.connection2;

import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;

import java.util.ArrayList;
import java.util.Stack;

public final class MarkupSpanBuilder implements MarkupHandler {
    /**
     * Relative size factors within one doubling; closeSizeSpan picks one from the cumulative size
     * modulo 6.
     */
    public static final float[] FONT_SCALES;
    /**
     * These fields are static, so every instance reads and writes the same input, output and
     * stack.
     */
    public static CharArrayStream input;
    public static SpannableStringBuilder output;
    public static final ArrayList pendingSpans;
    /**
     * Open markers in opening order. Lookups use lastIndexOf, so each span class's equals decides
     * what counts as a match.
     */
    public static final Stack openSpans;
    public int position;
    /**
     * When true, finishSpans appends one space before closing spans.
     */
    public boolean trailingSpace;

    /**
     * i indexes the style letter in input.chars. z is true for an opening tag.
     */
    public final void handleStyleTag(int i, boolean z) {
        // length is where a new range would start, or where an open one ends.
        char b = input.chars[i];
        int length = output.length();
        if (z) {
            StyleMarkerSpan newStyle = new StyleMarkerSpan(b, length);
            Stack stack = openSpans;
            int lastIndexOf = stack.lastIndexOf(newStyle);
            StyleMarkerSpan styleMarkerSpan = null;
            // Reopening a letter that is already open closes the outer range here but leaves it on
            // the stack with strIdx -1 until the inner tag closes. Example: <b>a<b>b</b>c</b>
            // gives bold ranges [0,1), [1,2) and [2,3).
            if (lastIndexOf >= 0) {
                styleMarkerSpan = (StyleMarkerSpan) stack.elementAt(lastIndexOf);
            }
            if (styleMarkerSpan != null) {
                popStyleSpan(newStyle, false);
            }
            openSpans.push(newStyle);
            // Flag 17 is SPAN_INCLUSIVE_EXCLUSIVE; at zero length it behaves as a mark, so
            // getSpanStart still returns the opening offset when the span is closed later.
            output.setSpan(newStyle, length, length, 17);
        } else {
            StyleMarkerSpan newStyle = new StyleMarkerSpan(b, -1);
            Stack stack2 = openSpans;
            int lastIndexOf2 = stack2.lastIndexOf(newStyle);
            StyleMarkerSpan styleMarkerSpan3 = null;
            if (lastIndexOf2 >= 0) {
                styleMarkerSpan3 = (StyleMarkerSpan) stack2.elementAt(lastIndexOf2);
            }
            // With no open span for this letter, the closing tag is kept as literal text, for
            // example </u>.
            if (styleMarkerSpan3 == null) {
                output.append("</");
                output.append(b);
                output.append('>');
                return;
            }
            // Spans opened after the match are closed first, so ranges nest.
            closeSpansUntil(styleMarkerSpan3, length);
            popStyleSpan(styleMarkerSpan3, true);
            // An outer span with the same letter, left open by the branch above, resumes at the
            // current offset.
            IndexedCharacterStyle findStyleSpan = findStyleSpan(styleMarkerSpan3.styleChar);
            if (findStyleSpan != null) {
                findStyleSpan.strIdx = length;
                output.setSpan(findStyleSpan, length, length, 17);
            }
        }
    }

    /**
     * If z is true the span is removed from the stack; if false it stays there but is closed.
     * strIdx -1 marks a closed span, so popping it again emits nothing.
     */
    public static void popColorSpan(FontColorSpan fontColorSpan, boolean z) {
        int strIdx;
        if (fontColorSpan == null) {
            return;
        }
        int length = output.length();
        Stack stack = openSpans;
        FontColorSpan colorSpan;
        int lastIndexOf = stack.lastIndexOf(fontColorSpan);
        if (lastIndexOf >= 0) {
            if (z) {
                colorSpan = (FontColorSpan) stack.remove(lastIndexOf);
            } else {
                colorSpan = (FontColorSpan) stack.elementAt(lastIndexOf);
            }
            strIdx = colorSpan.strIdx;
            colorSpan.strIdx = -1;
        } else {
            colorSpan = null;
            strIdx = -1;
        }
        if (strIdx > -1) {
            closeColorSpan(colorSpan, length);
        }
    }

    /**
     * Works like popColorSpan, but for size markers.
     */
    public static void popSizeSpan(FontSizeSpan fontSizeSpan, boolean z) {
        int length = output.length();
        Stack stack = openSpans;
        FontSizeSpan sizeSpan;
        int strIdx;
        int lastIndexOf = stack.lastIndexOf(fontSizeSpan);
        if (lastIndexOf >= 0) {
            if (z) {
                sizeSpan = (FontSizeSpan) stack.remove(lastIndexOf);
            } else {
                sizeSpan = (FontSizeSpan) stack.elementAt(lastIndexOf);
            }
            strIdx = sizeSpan.strIdx;
            sizeSpan.strIdx = -1;
        } else {
            sizeSpan = null;
            strIdx = -1;
        }
        if (strIdx > -1) {
            closeSizeSpan(sizeSpan, length);
        }
    }

    /**
     * Replaces the marker with a ForegroundColorSpan over [start, i) whose alpha byte is forced to
     * FF, so rgb 0x00FF00 becomes 0xFF00FF00. A null colour gets a FontColorBlackWhite placeholder
     * for tintSpans instead. An empty range only removes the marker.
     */
    public static void closeColorSpan(FontColorSpan fontColorSpan, int i) {
        int spanStart = output.getSpanStart(fontColorSpan);
        output.removeSpan(fontColorSpan);
        if (fontColorSpan == null || spanStart == i || spanStart < 0) {
            return;
        }
        Integer num = fontColorSpan.colorValue;
        if (num != null) {
            output.setSpan(new ForegroundColorSpan(-16777216 | num.intValue()), spanStart, i, 33);
        } else {
            output.setSpan(new FontColorBlackWhite(-1), spanStart, i, 33);
        }
    }

    /**
     * i..i2 is the inclusive range of the colour argument in input.chars, and z is true for an
     * opening tag.
     */
    public final void handleColorTag(int i, int i2, boolean z) {
        Integer num;
        int i3 = (i2 - i) + 1;
        int length = output.length();
        FontColorSpan fontColorSpan = null;
        // Under six characters, "bw" means black/white (a null colour) and anything else is looked
        // up by name; a null rgb makes the tag literal.
        if (i3 < 6) {
            String str = new String(input.chars, i, i3);
            if ("bw".equals(str)) {
                num = null;
            } else {
                num = Colour.COLOURS_BY_NAME.get(str).rgb;
                if (num == null) {
                    appendRawTag(i, i2, z);
                    return;
                }
            }
        } else if (i3 == 6) {
            num = androidx.activity.j_2.z0(i, i2, input);
        } else {
            appendRawTag(i, i2, z);
            return;
        }
        Stack stack = openSpans;
        if (z) {
            // The enclosing colour is closed at this offset, while staying on the stack, only when
            // exactly one colour marker is present in the output.
            if (findColorSpan() != null) {
                FontColorSpan[] spans = output.getSpans(0, output.length(), FontColorSpan.class);
                if (spans.length == 1) {
                    popColorSpan(spans[0], false);
                }
            }
            FontColorSpan fontColorSpan3 = new FontColorSpan(num, i, i2, length);
            stack.push(fontColorSpan3);
            output.setSpan(fontColorSpan3, length, length, 17);
            return;
        }
        FontColorSpan fontColorSpan4 = new FontColorSpan(num, i, i2, length);
        int lastIndexOf = stack.lastIndexOf(fontColorSpan4);
        if (lastIndexOf >= 0) {
            fontColorSpan = (FontColorSpan) stack.elementAt(lastIndexOf);
        }
        // An unmatched closing colour tag is written back as text.
        if (fontColorSpan == null) {
            appendRawTag(i, i2, z);
            return;
        }
        closeSpansUntil(fontColorSpan, length);
        popColorSpan(fontColorSpan, true);
        // The nearest outer colour still on the stack resumes at this offset.
        IndexedCharacterStyle findColorSpan = findColorSpan();
        if (findColorSpan != null) {
            findColorSpan.strIdx = length;
            output.setSpan(findColorSpan, length, length, 17);
        }
    }

    /**
     * Pops spans above the target, top first, and closes each one, stopping at the first span
     * equal to the target or when the stack is empty. After each pop, the nearest remaining span
     * of the same kind is marked again at i, so an outer size, letter or colour resumes after the
     * inner one.
     */
    public static void closeSpansUntil(IndexedCharacterStyle indexedCharacterStyle, int i) {
        while (true) {
            Stack stack = openSpans;
            if (stack.size() <= 0) {
                return;
            }
            IndexedCharacterStyle indexedStyle = (IndexedCharacterStyle) stack.peek();
            if (indexedStyle.equals(indexedCharacterStyle)) {
                return;
            }
            if (indexedStyle instanceof FontSizeSpan) {
                popSizeSpan((FontSizeSpan) indexedStyle, true);
                IndexedCharacterStyle sizeSpan = findSizeSpan();
                if (sizeSpan != null) {
                    sizeSpan.strIdx = i;
                    output.setSpan(sizeSpan, i, i, 17);
                }
            } else if (indexedStyle instanceof StyleMarkerSpan) {
                StyleMarkerSpan styleSpan = (StyleMarkerSpan) indexedStyle;
                popStyleSpan(styleSpan, true);
                IndexedCharacterStyle indexedCharacterStyle2 = findStyleSpan(styleSpan.styleChar);
                if (indexedCharacterStyle2 != null) {
                    indexedCharacterStyle2.strIdx = i;
                    output.setSpan(indexedCharacterStyle2, i, i, 17);
                }
            } else if (indexedStyle instanceof FontColorSpan) {
                popColorSpan((FontColorSpan) indexedStyle, true);
                IndexedCharacterStyle indexedCharacterStyle3 = findColorSpan();
                if (indexedCharacterStyle3 != null) {
                    indexedCharacterStyle3.strIdx = i;
                    output.setSpan(indexedCharacterStyle3, i, i, 17);
                }
            }
        }
    }

    public final void appendChar(char c) {
        output.append(c);
    }

    /**
     * Writes the tag back as text: "<", a "/" for a closing tag, the characters i..i2, then ">".
     */
    public static void appendRawTag(int i, int i2, boolean z) {
        output.append("<");
        if (!z) {
            output.append("/");
        }
        while (i <= i2) {
            output.append(input.chars[i]);
            i++;
        }
        output.append('>');
    }

    /**
     * z is true for an opening tag and z2 is true for a "+" size. Digits i..i2 are read as a
     * decimal number, so '1','2' gives 12, which is negated for "-".
     */
    public final void handleSizeTag(int i, int i2, boolean z, boolean z2) {
        int baseSize = 0;
        int i3 = 0;
        for (int k = i; k <= i2; k++) {
            i3 = (i3 * 10) + ((byte) input.chars[k] - 48);
        }
        if (!z2) {
            i3 = -i3;
        }
        int i4 = i3;
        int length = output.length();
        Stack stack = openSpans;
        if (z) {
            FontSizeSpan newSize = new FontSizeSpan(i4, i, i2, length);
            FontSizeSpan findSizeSpan2 = findSizeSpan();
            if (findSizeSpan2 != null) {
                popSizeSpan(findSizeSpan2, false);
                baseSize = findSizeSpan2.cumulative;
            }
            // Sizes add up through nesting: <+2> inside <+3> gets cumulative 5. The outer range is
            // closed at this offset and marked again when the inner one ends.
            newSize.cumulative = baseSize + newSize.size;
            stack.push(newSize);
            output.setSpan(newSize, length, length, 17);
            return;
        }
        FontSizeSpan fontSizeSpan2 = new FontSizeSpan(i4, i, i2, length);
        FontSizeSpan fontSizeSpan = null;
        int lastIndexOf = stack.lastIndexOf(fontSizeSpan2);
        if (lastIndexOf >= 0) {
            fontSizeSpan = (FontSizeSpan) stack.elementAt(lastIndexOf);
        }
        // An unmatched closing size tag is written back as text; a size of 0 is printed with a
        // minus.
        if (fontSizeSpan == null) {
            if (i4 > 0) {
                output.append("</+");
            } else {
                output.append("</-");
            }
            while (i <= i2) {
                output.append(input.chars[i]);
                i++;
            }
            output.append('>');
            return;
        }
        closeSpansUntil(fontSizeSpan, length);
        popSizeSpan(fontSizeSpan, true);
        IndexedCharacterStyle findSizeSpan = findSizeSpan();
        if (findSizeSpan != null) {
            findSizeSpan.strIdx = length;
            output.setSpan(findSizeSpan, length, length, 17);
        }
    }

    /**
     * StyleSpan(1) is bold and StyleSpan(2) is italic in Typeface terms; any other letter only
     * removes the marker.
     */
    public static void closeStyleSpan(StyleMarkerSpan styleMarkerSpan, int i, char c) {
        int spanStart = output.getSpanStart(styleMarkerSpan);
        output.removeSpan(styleMarkerSpan);
        if (styleMarkerSpan == null || spanStart == i || spanStart < 0) {
            return;
        }
        if (c == 'b') {
            output.setSpan(new StyleSpan(1), spanStart, i, 33);
        } else if (c == 'i') {
            output.setSpan(new StyleSpan(2), spanStart, i, 33);
        } else if (c == 'u') {
            output.setSpan(new UnderlineSpan(), spanStart, i, 33);
        }
    }

    /**
     * Returns the size span nearest the top of the stack, or null.
     */
    public static FontSizeSpan findSizeSpan() {
        Stack stack = openSpans;
        for (int size = stack.size() - 1; size >= 0; size--) {
            IndexedCharacterStyle indexedStyle = (IndexedCharacterStyle) stack.elementAt(size);
            if (indexedStyle instanceof FontSizeSpan) {
                return (FontSizeSpan) indexedStyle;
            }
        }
        return null;
    }

    /**
     * Copies the text, then turns each FontColorBlackWhite placeholder into an opaque
     * ForegroundColorSpan in the colour that androidx.activity.j_2.j0 returns for i. The builder
     * passed in is left unchanged.
     */
    public static SpannableStringBuilder tintSpans(SpannableStringBuilder arrayStream, int i) {
        int rgb = androidx.activity.j_2.j0(i);
        SpannableStringBuilder builder = new SpannableStringBuilder(arrayStream);
        // \u0080 placeholders are shown as spaces
        for (int i2 = 0; i2 < builder.length(); i2++) {
            if (builder.charAt(i2) == 128) {
                // Replacing one character with one character keeps every later offset and span
                // position the same.
                builder.replace(i2, i2 + 1, " ");
            }
        }
        // With no placeholders, the copy is returned as it is.
        if (builder.getSpans(0, builder.length(), FontColorBlackWhite.class).length == 0) {
            return builder;
        }
        for (FontColorBlackWhite fontColorBlackWhite : builder.getSpans(0, builder.length(), FontColorBlackWhite.class)) {
            int spanStart = builder.getSpanStart(fontColorBlackWhite);
            int spanEnd = builder.getSpanEnd(fontColorBlackWhite);
            builder.removeSpan(fontColorBlackWhite);
            builder.setSpan(new ForegroundColorSpan(-16777216 | rgb), spanStart, spanEnd, 33);
        }
        return builder;
    }

    public static StyleMarkerSpan findStyleSpan(char c) {
        Stack stack = openSpans;
        for (int size = stack.size() - 1; size >= 0; size--) {
            IndexedCharacterStyle indexedStyle = (IndexedCharacterStyle) stack.elementAt(size);
            if (indexedStyle instanceof StyleMarkerSpan) {
                StyleMarkerSpan styleSpan = (StyleMarkerSpan) indexedStyle;
                if (styleSpan.styleChar == c) {
                    return styleSpan;
                }
            }
        }
        return null;
    }

    /**
     * Closes every marker still in the output at its end offset; markers that cover no text are
     * only removed.
     */
    public final void finishSpans() {
        if (trailingSpace) {
            appendChar(' ');
        }
        int length = output.length();
        Object[] spans = output.getSpans(0, output.length(), Object.class);
        // Visits all spans from last to first; Android spans that were already converted fail the
        // type checks and are skipped.
        for (int i = spans.length - 1; i >= 0; i--) {
            Object obj = spans[i];
            if (obj instanceof FontSizeSpan) {
                closeSizeSpan((FontSizeSpan) obj, length);
            } else if (obj instanceof StyleMarkerSpan) {
                StyleMarkerSpan styleMarkerSpan = (StyleMarkerSpan) obj;
                closeStyleSpan(styleMarkerSpan, length, styleMarkerSpan.styleChar);
            } else if (obj instanceof FontColorSpan) {
                closeColorSpan((FontColorSpan) obj, length);
            }
        }
    }

    /**
     * Works like popColorSpan, but for style markers, closing the range with the marker's own
     * letter.
     */
    public static void popStyleSpan(StyleMarkerSpan styleMarkerSpan, boolean z) {
        int strIdx;
        StyleMarkerSpan styleMarkerSpan2 = null;
        int length = output.length();
        int lastIndexOf = openSpans.lastIndexOf(styleMarkerSpan);

        if (lastIndexOf >= 0) {
            if (z) {
                styleMarkerSpan2 = (StyleMarkerSpan) openSpans.remove(lastIndexOf);
            } else {
                styleMarkerSpan2 = (StyleMarkerSpan) openSpans.elementAt(lastIndexOf);
            }
            strIdx = styleMarkerSpan2.strIdx;
            styleMarkerSpan2.strIdx = -1;
        } else {
            strIdx = -1;
        }
        if (strIdx > -1) {
            closeStyleSpan(styleMarkerSpan2, length, styleMarkerSpan.styleChar);
        }
    }

    public static FontColorSpan findColorSpan() {
        Stack stack = openSpans;
        for (int size = stack.size() - 1; size >= 0; size--) {
            IndexedCharacterStyle indexedStyle = (IndexedCharacterStyle) stack.elementAt(size);
            if (indexedStyle instanceof FontColorSpan) {
                return (FontColorSpan) indexedStyle;
            }
        }
        return null;
    }

    /**
     * Scale is FONT_SCALES[|c| % 6], multiplied by 2·(|c| / 6) once |c| reaches 6 and inverted
     * when c is negative. Examples: 3 gives 1.4142; 8 gives 1.2599 × 2 = 2.5198; 12 gives 1.0 × 4
     * = 4.0; -6 gives 1 / 2 = 0.5.
     */
    public static void closeSizeSpan(FontSizeSpan fontSizeSpan, int i) {
        int spanStart = output.getSpanStart(fontSizeSpan);
        output.removeSpan(fontSizeSpan);
        if (fontSizeSpan == null || spanStart == i || spanStart < 0) {
            return;
        }
        int cumulative = fontSizeSpan.cumulative;
        int abs = Math.abs(cumulative);
        int i2 = abs / 6;
        float f = FONT_SCALES[abs % 6];
        if (i2 > 0) {
            f *= i2 * 2;
        }
        if (cumulative < 0) {
            f = 1.0f / f;
        }
        if (spanStart != i && spanStart >= 0) {
            output.setSpan(new RelativeSizeSpan(f), spanStart, i, 33);
        }
    }

    static {
        float[] fArr = new float[7];
        // scale steps of the sixth root of two
        fArr[0] = 1.0F;
        fArr[1] = 1.1225F;
        fArr[2] = 1.2599F;
        fArr[3] = 1.4142F;
        fArr[4] = 1.5874F;
        fArr[5] = 1.7818F;
        fArr[6] = 2.0F;
        FONT_SCALES = fArr;
        openSpans = new Stack();
        pendingSpans = new ArrayList(20);
    }
}
