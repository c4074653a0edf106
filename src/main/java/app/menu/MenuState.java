/*
 * Keeps a menu's rows as parallel public arrays, where entry k of each array describes the k-th
 * row. fillFromItems rebuilds every array from a linked list of MenuItem2 rows. saveToBundle and
 * restoreFromBundle copy the same arrays to and from an Android Bundle under matching keys.
 * sendMenuText walks the rows and hands their display strings to TextCollector. The arrays must be
 * filled or restored before sendMenuText runs, or it sees zero rows.
 */
package app.menu;

import android.os.Bundle;

import app.util.TextCollector;

import java.util.HashMap;
import java.util.StringTokenizer;

public final class MenuState {

    public int index = 0;

    /**
     * Parallel arrays indexed by row position; fillFromItems gives them all the same length, but a
     * restore from a Bundle can leave them with different lengths.
     */
    public String[] cmds;
    public String[] texts;
    public int[] current;
    public int[] maxValues;
    public int[] minValues;
    public double[] scales;
    public String[] scaleValues;
    public boolean[] addPlusSigns;
    public double[] offsets;
    public String[] units;
    /**
     * Holds RowType ordinals rather than RowType values, so the array can go into a Bundle;
     * sendMenuText decodes them with RowType.fromIndex.
     */
    public int[] types;
    public int[] spare;

    /**
     * Starts with empty arrays so that code reading .length sees zero rows instead of hitting
     * null.
     */
    public MenuState() {
        new HashMap<>(24);
        resetArrays();
    }

    public MenuState(Bundle savedState) {
        HashMap<Object, Object> map = new HashMap<>(24);
        // Resetting first matters: any array whose key is absent from the Bundle keeps its empty
        // default instead of staying null.
        resetArrays();
        restoreFromBundle(savedState);
        map.clear();
    }

    /**
     * Uses zero-length arrays rather than null so callers can take lengths without null checks;
     * spare is not touched here.
     */
    public final void resetArrays() {
        cmds = new String[0];
        texts = new String[0];
        current = new int[0];
        maxValues = new int[0];
        minValues = new int[0];
        scales = new double[0];
        scaleValues = new String[0];
        addPlusSigns = new boolean[0];
        offsets = new double[0];
        units = new String[0];
        types = new int[0];
    }

    /**
     * Each key is checked on its own, so a missing key leaves that one array as it was while the
     * others are replaced. savedState must be non-null because it is dereferenced directly.
     */
    public final void restoreFromBundle(Bundle savedState) {
        if (savedState.getStringArray("au.com.ralmefen.pfodAppBase.newMenuCmds") != null) {
            cmds = savedState.getStringArray("au.com.ralmefen.pfodAppBase.newMenuCmds");
        }
        if (savedState.getStringArray("au.com.ralmefen.pfodAppBase.newMenuTexts") != null) {
            texts = savedState.getStringArray("au.com.ralmefen.pfodAppBase.newMenuTexts");
        }
        if (savedState.getIntArray("au.com.ralmefen.pfodAppBase.newMenuCurrent") != null) {
            current = savedState.getIntArray("au.com.ralmefen.pfodAppBase.newMenuCurrent");
        }
        if (savedState.getIntArray("au.com.ralmefen.pfodAppBase.newMenuMax") != null) {
            maxValues = savedState.getIntArray("au.com.ralmefen.pfodAppBase.newMenuMax");
        }
        if (savedState.getIntArray("au.com.ralmefen.pfodAppBase.newMenuMin") != null) {
            minValues = savedState.getIntArray("au.com.ralmefen.pfodAppBase.newMenuMin");
        }
        if (savedState.getDoubleArray("au.com.ralmefen.pfodAppBase.newMenuScale") != null) {
            scales = savedState.getDoubleArray("au.com.ralmefen.pfodAppBase.newMenuScale");
        }
        if (savedState.getStringArray("au.com.ralmefen.pfodAppBase.newMenuScaleValues") != null) {
            scaleValues = savedState.getStringArray("au.com.ralmefen.pfodAppBase.newMenuScaleValues");
        }
        if (savedState.getBooleanArray("au.com.ralmefen.pfodAppBase.newMenuAddPlusSigns") != null) {
            addPlusSigns = savedState.getBooleanArray("au.com.ralmefen.pfodAppBase.newMenuAddPlusSigns");
        }
        if (savedState.getDoubleArray("au.com.ralmefen.pfodAppBase.newMenuOffset") != null) {
            offsets = savedState.getDoubleArray("au.com.ralmefen.pfodAppBase.newMenuOffset");
        }
        if (savedState.getStringArray("au.com.ralmefen.pfodAppBase.newMenuUnit") != null) {
            units = savedState.getStringArray("au.com.ralmefen.pfodAppBase.newMenuUnit");
        }
        if (savedState.getIntArray("au.com.ralmefen.pfodAppBase.newMenuType") != null) {
            types = savedState.getIntArray("au.com.ralmefen.pfodAppBase.newMenuType");
        }
    }

    /**
     * A null head clears every array. Otherwise each array is sized from head.size() and then
     * filled by walking the next links. For example, a list of three items gives arrays of length
     * 3, with index 0 taken from head. This assumes size() equals the number of linked items.
     */
    public final void fillFromItems(MenuItem2 head) {
        if (head == null) {
            resetArrays();
            return;
        }
        String[] newCmds = new String[head.size()];
        int i = 0;
        MenuItem2 current_item = head;
        while (current_item != null) {
            // Writes the empty string back into the item itself, so the caller's list is changed
            // as well as cmds.
            if (current_item.label == null) current_item.label = "";
            newCmds[i] = current_item.label;
            i++;
            current_item = current_item.next;
        }
        // Each field is replaced only after its whole new array is built, so a row missing from
        // the walk leaves a default value rather than the old one.
        cmds = newCmds;
        String[] newTextsStr = new String[head.size()];
        i = 0;
        current_item = head;
        while (current_item != null) {
            newTextsStr[i] = current_item.subtitle;
            current_item = current_item.next;
            i++;
        }
        texts = newTextsStr;
        int[] newCurrent = new int[head.size()];
        i = 0;
        current_item = head;
        while (current_item != null) {
            newCurrent[i] = current_item.current;
            current_item = current_item.next;
            i++;
        }
        current = newCurrent;
        int[] newMaxArray = new int[head.size()];
        i = 0;
        current_item = head;
        while (current_item != null) {
            newMaxArray[i] = current_item.max;
            current_item = current_item.next;
            i++;
        }
        maxValues = newMaxArray;
        int[] newMinArray = new int[head.size()];
        i = 0;
        current_item = head;
        while (current_item != null) {
            newMinArray[i] = current_item.min;
            current_item = current_item.next;
            i++;
        }
        minValues = newMinArray;
        double[] newScaleArray = new double[head.size()];
        i = 0;
        current_item = head;
        while (current_item != null) {
            newScaleArray[i] = current_item.scale;
            current_item = current_item.next;
            i++;
        }
        scales = newScaleArray;
        String[] newScaleValuesArray = new String[head.size()];
        i = 0;
        current_item = head;
        while (current_item != null) {
            newScaleValuesArray[i] = current_item.sliderLabels;
            current_item = current_item.next;
            i++;
        }
        scaleValues = newScaleValuesArray;
        boolean[] newAddPlusSignsArray = new boolean[head.size()];
        i = 0;
        current_item = head;
        while (current_item != null) {
            // addPlusSigns takes each item's inverted flag.
            newAddPlusSignsArray[i] = current_item.inverted;
            current_item = current_item.next;
            i++;
        }
        addPlusSigns = newAddPlusSignsArray;
        double[] newOffsetsArray = new double[head.size()];
        i = 0;
        current_item = head;
        while (current_item != null) {
            newOffsetsArray[i] = current_item.offset;
            current_item = current_item.next;
            i++;
        }
        offsets = newOffsetsArray;
        String[] newUnitsArray = new String[head.size()];
        i = 0;
        current_item = head;
        while (current_item != null) {
            newUnitsArray[i] = current_item.format;
            current_item = current_item.next;
            i++;
        }
        units = newUnitsArray;
        int[] newTypesArray = new int[head.size()];
        i = 0;
        current_item = head;
        while (current_item != null) {
            // rowType must be non-null for every item, since ordinal() is called on it
            // unconditionally.
            newTypesArray[i] = current_item.rowType.ordinal();
            current_item = current_item.next;
            i++;
        }
        types = newTypesArray;
    }

    public final void sendMenuText() {
        int cmdsLen = cmds.length;
        // Limits the loop to rows present in all four of texts, cmds, units and types. For
        // example, lengths 5, 5, 4 and 5 give 4 rows.
        int max = Math.min(Math.min(Math.min(texts.length, cmdsLen), units.length), types.length);
        for (int k = 0; k < max; k++) {
            RowType rowType = RowType.fromIndex(types[k]);
            // Concatenating with an empty string turns a null text into the string "null" instead
            // of passing null.
            TextCollector.add("" + texts[k]);
            int ordinal = rowType.ordinal();
            // row types with ordinal 2 and 3 always combine text and unit
            if (ordinal != 2 && ordinal != 3) {
                // For ordinal 4 rows, the raw scale string is passed first, then one string per
                // scale label.
                if (ordinal == 4) {
                    TextCollector.addScaleValues(scaleValues[k]);
                    if (scaleValues[k].length() != 0) {
                        // scale values are separated by backslashes
                        StringTokenizer st = new StringTokenizer(scaleValues[k], "\\");
                        while (st.hasMoreTokens()) {
                            String labTk = st.nextToken();
                            // Each label is wrapped with the row's text and unit. For example,
                            // text "Speed ", scale values "Low\High" and unit " mode" give "Speed
                            // Low mode" and "Speed High mode".
                            TextCollector.add(texts[k] + labTk + units[k]);
                        }
                    }
                }
                // Reached by every row type other than 2 and 3, including ordinal 4 rows after
                // their labels. The pair is skipped when either part is null.
                if (units[k] != null && texts[k] != null) {
                    TextCollector.add(texts[k] + "|" + units[k]);
                }
            } else {
                // There is no null check here, so a null text or unit appears as "null" in the
                // combined string.
                TextCollector.add(texts[k] + "|" + units[k]);
            }
        }
    }

    /**
     * Writes the same eleven arrays under the same keys that restoreFromBundle reads; index and
     * spare are not stored.
     */
    public final void saveToBundle(Bundle state) {
        state.putStringArray("au.com.ralmefen.pfodAppBase.newMenuCmds", cmds);
        state.putStringArray("au.com.ralmefen.pfodAppBase.newMenuTexts", texts);
        state.putIntArray("au.com.ralmefen.pfodAppBase.newMenuCurrent", current);
        state.putIntArray("au.com.ralmefen.pfodAppBase.newMenuMax", maxValues);
        state.putIntArray("au.com.ralmefen.pfodAppBase.newMenuMin", minValues);
        state.putDoubleArray("au.com.ralmefen.pfodAppBase.newMenuScale", scales);
        state.putStringArray("au.com.ralmefen.pfodAppBase.newMenuScaleValues", scaleValues);
        state.putBooleanArray("au.com.ralmefen.pfodAppBase.newMenuAddPlusSigns", addPlusSigns);
        state.putDoubleArray("au.com.ralmefen.pfodAppBase.newMenuOffset", offsets);
        state.putStringArray("au.com.ralmefen.pfodAppBase.newMenuUnit", units);
        state.putIntArray("au.com.ralmefen.pfodAppBase.newMenuType", types);
    }

    /**
     * Describes only cmds: the count, then each entry in single quotes followed by a space. For
     * example, {"a","b"} gives "cmds: size:2 'a' 'b' ".
     */
    @Override
    public final String toString() {
        String rtn;
        // The fields are public and can be set to null from outside, which this branch reports
        // instead of throwing.
        if (cmds == null) {
            rtn = "cmds:<null>";
        } else {
            rtn = "cmds: size:" + cmds.length + " ";
            for (int i = 0; i < cmds.length; i++) {
                rtn = rtn + "'" + cmds[i] + "' ";
            }
        }
        return rtn;
    }
}
