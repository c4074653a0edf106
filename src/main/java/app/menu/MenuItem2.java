/*
 * Holds one menu row as a node of a singly linked list and turns its raw fields into a typed row.
 * set() stores the label, units, range, scale and offset with the row type left unresolved;
 * resolveRows() then walks the list, picks a text, labelled slider, numeric or slider type from
 * which values are set, and fills defaults and a sorted range. createItem() and formatValue()
 * build the displayed text for a value position, either by picking a label from a
 * backslash-separated list or by computing (position + offset) * scale.
 */
package app.menu;

import android.os.Bundle;
import android.text.SpannableStringBuilder;

import app.connection2.ArrowState;
import app.connection2.TextParser;

import app.fragment.FragmentUtils;

import java.util.Locale;
import java.util.StringTokenizer;

public final class MenuItem2 {

    // ---- Fields ----

    public String label = "";
    public String subtitle = "";
    public MenuItem2 next = null;

    public RowType rowType = RowType.TEXT_ROW;

    // Integer.MAX_VALUE marks an unset value; an unset current makes the row a text row.
    public int current = Integer.MAX_VALUE;
    public int max = Integer.MAX_VALUE;
    public int min = Integer.MAX_VALUE;
    /**
     * NaN marks an unset scale or offset until applyDefaults fills in 1.0 and 0.0.
     */
    public double scale = Double.NaN;
    public String sliderLabels = "";
    public double offset = Double.NaN;

    /**
     * Comes from an explicit plus sign on the scale text and is cleared whenever the scale falls
     * back to its default.
     */
    public boolean inverted = false;
    public String format = null;

    // ---- Row normalization ----

    public static void normalizeRange(final MenuItem2 row) {
        // Swaps a reversed range, then clamps current into it; e.g. min 10, max 0, current 20
        // becomes min 0, max 10, current 10.
        if (row.min > row.max) {
            final int m = row.min;
            row.min = row.max;
            row.max = m;
        }
        if (row.current > row.max) row.current = row.max;
        if (row.current < row.min) row.current = row.min;
    }

    public static void resolveRows(MenuItem2 root) {
        // Each row is typed by which of current, max and min still hold Integer.MAX_VALUE and by
        // whether slider labels exist.
        for (MenuItem2 row = root; row != null; row = row.next) {
            if (row.label == null) row.label = "";
            row.label = row.label.trim();

            if (row.subtitle == null) row.subtitle = "";

            if (row.current == Integer.MAX_VALUE) {
                row.rowType = RowType.TEXT_ROW;
                row.max = Integer.MAX_VALUE;
                row.min = Integer.MAX_VALUE;
                row.scale = Double.NaN;
                row.inverted = false;
                row.offset = Double.NaN;
                row.format = "";
            } else if (row.max == Integer.MAX_VALUE && row.min == Integer.MAX_VALUE && row.sliderLabels.length() != 0) {
                row.rowType = RowType.SLIDER_TEXT_ROW;
                row.min = 0;
                // There is one slider step per label: "Low\Mid\High" has three tokens, so the
                // range runs from 0 to 2.
                row.max = new StringTokenizer(row.sliderLabels, "\\").countTokens() - 1;
                // A label string made only of backslashes yields no tokens and would give max -1,
                // so max is held at 0.
                if (row.max < 0) row.max = 0;
                applyDefaults(row);
                normalizeRange(row);
            } else if (row.max == Integer.MAX_VALUE) {
                // Only max is unset here, so current stays as given and min is left unchanged.
                row.rowType = RowType.NUMERIC_ROW;
                applyDefaults(row);
            } else {
                row.rowType = RowType.SLIDER_ROW;
                applyDefaults(row);
                if (row.min == Integer.MAX_VALUE) row.min = 0;
                normalizeRange(row);
            }
        }
    }

    public static void applyDefaults(MenuItem2 row) {
        if (Double.isNaN(row.scale)) {
            row.scale = 1.0;
            row.inverted = false;
        }
        if (Double.isNaN(row.offset)) {
            row.offset = 0.0;
        }
        if (row.format == null) {
            row.format = "";
        }
    }

    // ---- Cache save ----

    public static void saveToCache(MenuItem2 listHead, Bundle outState) {
        // Holding the cache lock makes the fill, send and bundle save one step for any other code
        // that also locks this static cache.
        synchronized (cache) {
            cache.fillFromItems(listHead);
            cache.sendMenuText();
            cache.saveToBundle(outState);
        }
    }

    // ---- Build items from cache ----

    public static final MenuState cache = new MenuState();
    
    public static ArrowState buildItemFromCache(MenuState cache, int msgType, int position) {
        return createItem(cache.texts[msgType], cache.units[msgType], position, cache.scales[msgType], cache.scaleValues[msgType], cache.addPlusSigns[msgType], cache.offsets[msgType]);
    }

    public static ArrowState buildItemCopy(MenuState cache, int idx, int position) {
        return createItem(cache.texts[idx], cache.units[idx], position, cache.scales[idx], cache.scaleValues[idx], cache.addPlusSigns[idx], cache.offsets[idx]);
    }

    public static ArrowState createItem(String text, String units, int position, double scale, String scaleValues, boolean addPlusSigns, double offset) {
        String txt = text != null ? text : "";
        String unt = units != null ? units : "";
        // This parse supplies the colour, flash, sound and the position at which the value is
        // placed.
        ArrowState item = TextParser.parseText(txt + "|" + unt);
        if (scaleValues.length() != 0) {
            StringTokenizer toks = new StringTokenizer(scaleValues, "\\");
            int index = 0;
            String tok = "";
            // Picks the token at index position: with "A\B\C", position 1 gives B, zero or a
            // negative position gives A, and a position past the end gives the last token, C.
            while (toks.hasMoreTokens()) {
                tok = toks.nextToken();
                if (index >= position) {
                    break;
                }
                index++;
            }
            return TextParser.parseText(txt + tok + unt);
        }
        String fmt = formatValue(scale, offset, position, addPlusSigns);
        ArrowState result = new ArrowState();
        result.hasColor = item.hasColor;
        result.color = item.color;
        result.flash = item.flash;
        result.ignored = item.ignored;
        result.sound = item.sound;
        result.position = item.position;
        result.text = new SpannableStringBuilder(item.getText());
        // The copy is empty only when the parsed text is empty and the value formats to nothing.
        result.empty = item.empty && fmt.length() == 0;
        int len = result.text.length();
        // The single character at position is replaced by the value; otherwise the value is
        // appended.
        if (item.position >= 0 && item.position < len) {
            // E.g. parsed text "Speed ? km" with position 6 and value "42" becomes "Speed 42 km".
            result.text.replace(item.position, item.position + 1, fmt);
        } else {
            result.text.insert(len, fmt);
        }
        return result;
    }

    public static String formatValue(double scale, double offset, int position, boolean addPlusSigns) {
        String answer = "";
        // A unit scale with zero offset, or any infinite scale or offset, shows the raw position;
        // e.g. position 5 with plus signs gives "+5".
        if ((scale == 1 && offset == 0)
                || Double.isInfinite(offset) || Double.isInfinite(scale)) {
            if (position > 0 && addPlusSigns) {
                answer = FragmentUtils.concatInt("+", position);
            } else {
                answer = FragmentUtils.concatInt("", position);
            }
        } else {
            double iscale = Math.rint(scale);
            double ioffset = Math.rint(offset);
            // A whole-number scale and offset give an integer: scale 2, offset 1, position 3 gives
            // (3 + 1) * 2 = 8, shown as "8" or "+8".
            if (scale == iscale && offset == ioffset) {
                double res = (position + ioffset) * iscale;
                double iRes = res;
                // results outside the int range leave the answer empty
                if ((iRes < Integer.MAX_VALUE) && (iRes > Integer.MIN_VALUE)) {
                    int ires;
                    if (addPlusSigns && (ires = (int) iRes) > 0) {
                        answer = FragmentUtils.concatInt("+", ires);
                    } else {
                        answer = String.valueOf((int) iRes);
                    }
                }
            } else {
                // Otherwise the number of decimal digits in position sets the precision; e.g.
                // position 25 gives loops = floor(0.5 + 1.398 + 1) = 2.
                double res = (position + offset) * scale;
                int loops = 1;
                int ipos = Math.abs(position);
                if (ipos != 0) {
                    loops = (int) (Math.floor(0.5 + Math.log10((double) ipos) + 1));
                }
                double absres = Math.abs(res);
                // When position cancels the offset the result is zero and the default "0.0" is
                // kept; an exact zero from other inputs also keeps it.
                boolean isOfset = position == -offset;
                String fmt = "0" + ZERO_SUFFIX;
                if (!isOfset) {
                    if (absres > 100000.0 || absres < .001) {
                        // scientific notation for very large or very small values
                        try {
                            // loops digits follow the decimal point, e.g. res 0.0005 with loops 1
                            // gives "5.0E-04".
                            fmt = String.format(Locale.US, "%." + loops + "E", res);
                        } catch (Throwable th) {
                            fmt += res + " BadFormat";
                        }
                    } else if (absres != 0) {
                        try {
                            double l = Math.floor(Math.log10(absres));
                            int l1 = (int) l;
                            // Uses fixed notation with loops - l1 decimals, then strips trailing
                            // zeros: position 25 and scale 0.1 give res 2.5 and l1 0, "%.2f" gives
                            // "2.50", shown as "2.5"; a bare trailing point gets its zero back.
                            if (l1 < loops) {
                                fmt = String.format(Locale.US, "%." + (loops - l1) + "f", res);
                                fmt = fmt.replaceAll("0+$", "");
                                if (fmt.endsWith(".")) {
                                    fmt += "0";
                                }
                            } else if (l1 == loops) {
                                fmt = String.format(Locale.US, "%.0f" + ZERO_SUFFIX, res);
                            } else {
                                // Larger values are rounded to loops + 1 significant digits, e.g.
                                // res 12345 with loops 1 becomes 12000, shown as "12000.0".
                                double f = Math.pow(10, l1 - loops);
                                res = Math.floor(0.5 + (res / f)) * f;
                                fmt = String.format(Locale.US, "%.0f" + ZERO_SUFFIX, res);
                            }
                            // The plus sign is added only in this fixed-notation branch, never to
                            // scientific results.
                            if (res > 0 && addPlusSigns) {
                                fmt = "+" + fmt;
                            }
                        } catch (Throwable th) {
                            fmt += res + " BadFormat";
                        }
                    }
                }
                answer = "" + fmt;
            }
        }
        // Infinite inputs took the raw-position branch above; these markers are added after that
        // value.
        if (Double.isInfinite(scale)) {
            answer = FragmentUtils.concatStrings(answer, " InvalidScale");
        }
        if (Double.isInfinite(offset)) {
            answer = FragmentUtils.concatStrings(answer, " InvalidOffset");
        }
        return answer;
    }

    // ---- Linked list ops ----

    public final void append(MenuItem2 newItem) {
        // Links exactly one node: this node and newItem must both be list ends, so a chain cannot
        // be spliced in and an existing link is never overwritten.
        if (this.next != null) {
            throw new IllegalStateException("this.next not null " + this.next);
        }
        if (newItem.next != null) {
            throw new IllegalStateException("nextItem next not null " + newItem.next);
        }
        this.next = newItem;
    }

    /**
     * Counts this node and every node after it, so calling it on a middle node gives a partial
     * length.
     */
    public final int size() {
        int count = 0;
        MenuItem2 current = this;
        while (current != null) {
            count++;
            current = current.next;
        }
        return count;
    }

    // ---- equals / hashCode / toString ----

    @Override
    public final boolean equals(Object o) {
        // Rows are equal by label alone, which matches hashCode; units and values are ignored.
        if (!(o instanceof MenuItem2)) return false;
        MenuItem2 mi = (MenuItem2) o;
        return this.label.equals(mi.label);
    }

    @Override
    public final int hashCode() {
        return label.hashCode();
    }

    @Override
    public final String toString() {
        return label + "~" + subtitle;
    }

    public static final String ZERO_SUFFIX = ".0";


    // ---- Parsing of numeric fields ----

    public static final NumericValue defaultParser = new NumericValue(0);
    /**
     * One parser shared by every item; set() resets its value and explicitPlus before each parse
     * so earlier results don't carry over, with offset starting from 0.0 and scale from 1.0.
     */
    public static final NumericValue scratch = new NumericValue(1);

    /**
     * Sets all fields of this item; offset and scale are parsed with NumericValue.
     * A scale containing '\' with no max, min or offset is kept as slider labels.
     */
    public final void set(String label, String units,
                   int current, int max, int min,
                   String scaleIn, String offsetIn, String format) {
        this.label = (label != null ? label : "").trim();
        this.subtitle = (units != null ? units : "");
        this.current = current;
        this.max = max;
        this.min = min;
        this.rowType = RowType.NOT_SET;
        this.format = format;

        String offsetStr = (offsetIn != null ? offsetIn : "").trim();
        if (offsetStr.length() == 0) {
            this.offset = Double.NaN;
        } else {
            scratch.value = 0.0;
            scratch.explicitPlus = false;
            scratch.parse(offsetStr);
            this.offset = scratch.value;
        }
        this.sliderLabels = "";

        String scaleStr = (scaleIn != null ? scaleIn : "").trim();
        if (scaleStr.length() == 0) {
            this.scale = Double.NaN;
            this.inverted = false;
        } else if (this.max == Integer.MAX_VALUE && this.min == Integer.MAX_VALUE
                && offsetStr.length() == 0 && scaleStr.contains("\\")) {
            // Backslash-separated scale text becomes slider labels only when no range or offset
            // was given, the same condition resolveRows() uses to choose a slider text row.
            this.sliderLabels = scaleStr;
            this.scale = Double.NaN;
        } else {
            scratch.value = 1.0;
            scratch.explicitPlus = false;
            scratch.parse(scaleStr);
            this.scale = scratch.value;
            this.inverted = scratch.explicitPlus;
        }
    }
}
