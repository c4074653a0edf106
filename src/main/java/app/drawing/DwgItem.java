/*
 * Defines the drawing item that hides or unhides another drawing item, chosen either by a positive
 * `idx or by a non-numeric ~cmd name. The parsing constructor checks the raw fields and, at the
 * first problem found, sets errorMsg and returns, leaving the rest of the checks undone. The value
 * constructor rebuilds an item from stored values, and copy goes through it. The coordinate array
 * this item reports always has entries 2 to 4 set to zero, so a copy carries only the values in
 * the other entries.
 */
package app.drawing;

import android.graphics.Bitmap;

import app.connection.PfodAppUtils;
import app.connection2.CsvNumericUtils;
import app.ui.CommandType;
import app.ui.DrawingSession;

public class DwgItem extends DwgField {
    /**
     * gridBrkts must have at least one element when hasIndexGiven is true, because the idx error
     * messages read gridBrkts[0] without a length check.
     */
    public DwgItem(String[] fields, Integer[] intParams, boolean hasIndexGiven, String[] gridBrkts, boolean error) {
        super(fields, intParams, hasIndexGiven, error);
        // In index mode, only the first ~ field and the first ` field may be set; any second one
        // is an error.
        if (hasIndexGiven) {
            if (fields.length > 1 && fields[1] != null) {
                errorMsg = "'~" + getOrEmpty(fields, 1) + "' \nextra ~ fields not allowed when \nusing " + this.getItemType() + " by `idx for dwg item.";
                return;
            }
            if (gridBrkts.length > 1 && gridBrkts[1] != null) {
                errorMsg = "' `" + gridBrkts[1] + "' \nextra ` fields not allowed when \nin " + this.getItemType() + " by `idx for dwg item.";
                return;
            }
            // The superclass leaves idx null when the ` text is not an integer, so null here means
            // that text could not be parsed.
            if (idx == null) {
                errorMsg = "' `" + gridBrkts[0] + "' \n`idx must be an integer";
                return;
            } else {
                if (idx <= 0) {
                    errorMsg = "' `" + gridBrkts[0] + "' \n`idx must be > 0";
                    return;
                }
                // else is ok, fall through
            }
        } else {
            // In command mode, the command name comes from fields[1], so fields[2] and any ` field
            // are rejected.
            if (fields.length > 2 && fields[2] != null) {
                errorMsg = "'~" + getOrEmpty(fields, 2) + "' \nextra ~ fields not allowed when \nusing " + this.getItemType() + " by ~cmd\nfor " + CommandType.HIDE_ITEM;
                return;
            }
            if (gridBrkts.length > 0 && gridBrkts[0] != null) {
                errorMsg = "' `" + gridBrkts[0] + "' \n ` fields not allowed when \nin " + this.getItemType() + " by ~cmd\nfor " + CommandType.HIDE_ITEM;
                return;
            }
            fieldName = getOrEmpty(fields, 1);
            // A blank name such as "  " means neither an index nor a command was given.
            if (fieldName.trim().length() == 0) {
                errorMsg = "need to specify either \n `idx  or  ~cmd\nfor " + this.getItemType();
                return;
            }

            fieldName = fieldName.trim();
            Double d = CsvNumericUtils.parseDouble(fieldName);
            if (d != null) { // string can be parsed to a number
                errorMsg = "'~" + fieldName + "' \n ~cmd field cannot be a number\n to hide/unhide " + CommandType.HIDE_ITEM;

                // The hint is added only when the name is also a whole number. For "12" the
                // message suggests `12 instead, while "1.5" gets just the base message because
                // Integer.parseInt throws.
                Integer i = null;
                try {
                    i = Integer.parseInt(PfodAppUtils.stripPlusPrefix(fieldName));
                } catch (NumberFormatException ignored) {
                }
                if (i != null) {
                    errorMsg = errorMsg + "\n use `" + fieldName + " to hide/unhide a dwg item";
                }
            }
        }
    }

    /**
     * Returns a copy of this item.
     */
    public DwgItem copyItem() {
        // Routes through the value constructor with the fields of this item, and toFloats()
        // supplies coordinates whose entries 2 to 4 are already zero.
        return new DwgItem(keepEmpty, baseCol, baseRow, baseScaling, getColourName(), getIdxValue(), toFloats(), fieldName);
    }

    /**
     * Builds an item from stored values without validation, so errorMsg keeps whatever default the
     * superclass sets.
     */
    public DwgItem(boolean isHidden, double baseCol, double baseRow, float baseScaling, String imgResourceName, Integer fillColor,
                    float[] coords, String cmdStr) {
        super(isHidden, baseCol, baseRow, baseScaling, imgResourceName, fillColor, coords);
        this.fieldName = cmdStr;
    }

    @Override
    public final Bitmap draw(Bitmap bitmap, DrawingSession drawingSession) {
        // A non-null result from the superclass replaces the bitmap. Otherwise the input bitmap is
        // returned unchanged, because this item draws nothing of its own.
        Bitmap bm = super.draw(bitmap, drawingSession);
        if (bm != null) {
            return bm;
        } else {
            return bitmap;
        }
    }

    @Override
    public CommandType getItemType() {
        return CommandType.HIDE_ITEM;
    }

    @Override
    public final int getRowIndex() {
        return -1;
    }

    @Override
    public DwgField copy() {
        return copyItem();
    }

    @Override
    public final int getKind() {
        return 1;
    }

    @Override
    public final boolean requiresIndex() {
        return false;
    }

    @Override
    public final float[] toFloats() {
        // Entries 2 to 4 are zeroed after the superclass fills the array, so any stored size
        // values never reach a copy or a caller.
        float[] _coords = super.toFloats();
        _coords[2] = 0;
        _coords[3] = 0;
        _coords[4] = 0;
        return _coords;
    }

    @Override
    public final String toString() {
        String s = getItemType() + " cmd:'";
        s = s + fieldName + "'";
        return s + super.toString();
    }

    @Override
    public final String getCommand() {
        return fieldName;
    }

}
