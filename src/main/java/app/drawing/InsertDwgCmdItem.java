package app.drawing;

import android.graphics.Bitmap;

import app.connection.PfodAppUtils;
import app.connection2.CsvNumericUtils;
import app.ui.CommandType;
import app.ui.DrawingSession;

/**
 * Drawing item addressed by ~cmd only. Problems go into message rather than being thrown, and each
 * early return leaves cmd unset.
 */
public class InsertDwgCmdItem  extends BaseGridAdapter {

    public InsertDwgCmdItem(String[] fields, Integer[] intParams, boolean hasIndexGiven, String[] gridBrkts, boolean error) {
        super(fields, intParams, hasIndexGiven, error);
        // An `idx is always rejected here. The first bracket text is quoted when present.
        if (hasIndexGiven) {
            if (gridBrkts.length > 0 && gridBrkts[0] != null) {
                message = "' `" + gridBrkts[0] + "' \nindex not allowed \nin " + this.getKind() + "\n use ~loadCmd for insertDwg item.";
                return;
            }
            message = " index not allowed \nin " + this.getKind() + "\n use ~loadCmd for insertDwg item.";
            return;
        }

        // The cmd is taken from field 1 onward, so any field from index 2 up is an error.
        if (fields.length > 2 && fields[2] != null) {
            message = "'~" + joinFields(fields, 2) + "' \nextra ~ fields not allowed when \nusing " + this.getKind() + " by ~cmd\nfor " + CommandType.INSERT_DWG;
            return;
        }
        if (gridBrkts.length > 0 && gridBrkts[0] != null) {
            message = "' `" + gridBrkts[0] + "' \n ` fields not allowed when \nin " + this.getKind() + " by ~cmd\nfor " + CommandType.INSERT_DWG;
            return;
        }
        cmd = joinFields(fields, 1);
        if (cmd.trim().length() == 0) {
            message = "need to specify either \n `idx  or  ~cmd\nfor " + this.getKind();
            return;
        }

        cmd = cmd.trim();
        // A numeric cmd only sets message; construction still completes with cmd kept. The `idx
        // hint is added only if the text, minus a leading plus, is an integer: "+3" gets "use
        // `+3", "2.5" gets none.
        Double d = CsvNumericUtils.parseDouble(cmd);
        if (d != null) { // string can be parsed to a number
            message = "'~" + cmd + "' \n ~cmd field cannot be a number\n to hide/unhide " + CommandType.INSERT_DWG;

            Integer i = null;
            try {
                i = Integer.parseInt(PfodAppUtils.stripPlusPrefix(cmd));
            } catch (NumberFormatException ignored) {
            }
            if (i != null) {
                message = message + "\n use `" + cmd + " to hide/unhide an insertDwg item";
            }
        }
    }

    /**
     * Returns a copy of this item.
     */
    public InsertDwgCmdItem copyItem() {
        // getCoords() zeroes entries 2 to 4, so the copy carries those as zero.
        return new InsertDwgCmdItem(hidden, x, y, scale, getImgName(), getIdx(), getCoords(), cmd);
    }

    public InsertDwgCmdItem(boolean isHidden, double x, double y, float scale, String imgResourceName, Integer fillColor,
                            float[] coords, String cmdStr) {
        super(isHidden, x, y, scale, imgResourceName, fillColor, coords);
        this.cmd = cmdStr;
    }

    @Override
    public final Bitmap draw(Bitmap bitmap, DrawingSession drawingSession) {
        // Returns the input bitmap when the base draw yields null.
        Bitmap bm = super.draw(bitmap, drawingSession);
        if (bm != null) {
            return bm;
        } else {
            return bitmap;
        }
    }

    @Override
    public CommandType getKind() {
        return CommandType.INSERT_DWG_ITEM;
    }

    @Override
    public final int getEndIndex() {
        return -1;
    }

    @Override
    public BaseGridAdapter clone() {
        return copyItem();
    }

    @Override
    public final int getType() {
        return 1;
    }

    @Override
    public final boolean isSelectable() {
        return false;
    }

    @Override
    public final float[] getCoords() {
        float[] _coords = super.getCoords();
        // Entries 2 to 4 are always reported as zero for this item.
        _coords[2] = 0;
        _coords[3] = 0;
        _coords[4] = 0;
        return _coords;
    }

    @Override
    public final String toString() {
        String s = getKind() + " cmd:'";
        s = s + cmd + "'";
        return s + super.toString();
    }

    @Override
    public final String getCmd() {
        return cmd;
    }
}
