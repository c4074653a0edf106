/*
 * Defines the drawing item that hides or unhides an inserted drawing, always chosen by a
 * non-numeric ~cmd name. The parsing constructor rejects an index outright and checks the command
 * fields, setting errorMsg at the first problem and returning. The value constructor rebuilds an
 * item from stored values and backs copy. The coordinate array always has entries 2 to 4 zeroed,
 * so a copy carries only the values in the other entries.
 */
package app.drawing;

import android.graphics.Bitmap;

import app.connection.PfodAppUtils;
import app.connection2.CsvNumericUtils;
import app.ui.CommandType;
import app.ui.DrawingSession;

public class InsertDwgCmdItem  extends DwgField {

    public InsertDwgCmdItem(String[] fields, Integer[] intParams, boolean hasIndexGiven, String[] gridBrkts, boolean error) {
        super(fields, intParams, hasIndexGiven, error);
        // Any index makes the item invalid. The text of the ` field is quoted in the message only
        // when gridBrkts[0] holds one.
        if (hasIndexGiven) {
            if (gridBrkts.length > 0 && gridBrkts[0] != null) {
                errorMsg = "' `" + gridBrkts[0] + "' \nindex not allowed \nin " + this.getItemType() + "\n use ~loadCmd for insertDwg item.";
                return;
            }
            errorMsg = " index not allowed \nin " + this.getItemType() + "\n use ~loadCmd for insertDwg item.";
            return;
        }

        // The command name comes from fields[1]; a third ~ field or any ` field is rejected before
        // the name is read.
        if (fields.length > 2 && fields[2] != null) {
            errorMsg = "'~" + getOrEmpty(fields, 2) + "' \nextra ~ fields not allowed when \nusing " + this.getItemType() + " by ~cmd\nfor " + CommandType.HIDE_DWG;
            return;
        }
        if (gridBrkts.length > 0 && gridBrkts[0] != null) {
            errorMsg = "' `" + gridBrkts[0] + "' \n ` fields not allowed when \nin " + this.getItemType() + " by ~cmd\nfor " + CommandType.HIDE_DWG;
            return;
        }
        fieldName = getOrEmpty(fields, 1);
        // A blank name such as "  " means no command was given, and the item cannot be valid.
        if (fieldName.trim().length() == 0) {
            errorMsg = "need to specify either \n `idx  or  ~cmd\nfor " + this.getItemType();
            return;
        }

        // The name is trimmed before the numeric test, so " 7 " is treated the same as "7".
        fieldName = fieldName.trim();
        Double d = CsvNumericUtils.parseDouble(fieldName);
        if (d != null) { // string can be parsed to a number
            errorMsg = "'~" + fieldName + "' \n ~cmd field cannot be a number\n to hide/unhide " + CommandType.HIDE_DWG;

            // The hint is added only for whole numbers. "7" gets a suggestion to use `7, which the
            // index check above then also rejects, while "2.5" gets only the base message.
            Integer i = null;
            try {
                i = Integer.parseInt(PfodAppUtils.stripPlusPrefix(fieldName));
            } catch (NumberFormatException ignored) {
            }
            if (i != null) {
                errorMsg = errorMsg + "\n use `" + fieldName + " to hide/unhide an insertDwg item";
            }
        }
    }

    /**
     * Returns a copy of this item.
     */
    public InsertDwgCmdItem copyItem() {
        // Copies through the value constructor. toFloats() supplies coordinates with entries 2 to
        // 4 already set to zero.
        return new InsertDwgCmdItem(keepEmpty, baseCol, baseRow, baseScaling, getColourName(), getIdxValue(), toFloats(), fieldName);
    }

    public InsertDwgCmdItem(boolean isHidden, double baseCol, double baseRow, float baseScaling, String imgResourceName, Integer fillColor,
                            float[] coords, String cmdStr) {
        super(isHidden, baseCol, baseRow, baseScaling, imgResourceName, fillColor, coords);
        this.fieldName = cmdStr;
    }

    @Override
    public final Bitmap draw(Bitmap bitmap, DrawingSession drawingSession) {
        // A non-null superclass result replaces the bitmap; otherwise the caller's bitmap comes
        // back unchanged.
        Bitmap bm = super.draw(bitmap, drawingSession);
        if (bm != null) {
            return bm;
        } else {
            return bitmap;
        }
    }

    @Override
    public CommandType getItemType() {
        return CommandType.HIDE_DWG;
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
        // Entries 2 to 4 are cleared after the superclass fills the array, so no size values reach
        // a copy.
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
