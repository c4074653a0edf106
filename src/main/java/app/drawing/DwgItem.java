package app.drawing;

import android.graphics.Bitmap;

import app.connection.PfodAppUtils;
import app.connection2.CsvNumericUtils;
import app.ui.CommandType;
import app.ui.DrawingSession;

/**
 * Drawing item addressed either by a positive `idx or by a ~cmd, never both. Errors go into
 * message and end the constructor early.
 */
public class DwgItem extends BaseGridAdapter {
    public DwgItem(String[] fields, Integer[] intParams, boolean hasIndexGiven, String[] gridBrkts, boolean error) {
        super(fields, intParams, hasIndexGiven, error);
        // With an `idx, only fields[0] and gridBrkts[0] may be set.
        if (hasIndexGiven) {
            if (fields.length > 1 && fields[1] != null) {
                message = "'~" + joinFields(fields, 1) + "' \nextra ~ fields not allowed when \nusing " + this.getKind() + " by `idx for dwg item.";
                return;
            }
            if (gridBrkts.length > 1 && gridBrkts[1] != null) {
                message = "' `" + gridBrkts[1] + "' \nextra ` fields not allowed when \nin " + this.getKind() + " by `idx for dwg item.";
                return;
            }
            // A null idx means the bracket text did not parse as an integer. Valid indices start
            // at 1.
            if (idx == null) {
                message = "' `" + gridBrkts[0] + "' \n`idx must be an integer";
                return;
            } else {
                if (idx <= 0) {
                    message = "' `" + gridBrkts[0] + "' \n`idx must be > 0";
                    return;
                }
                // else is ok, fall through
            }
        } else {
            // The ~cmd form takes its text from field 1 onward, and any ` field is an error.
            if (fields.length > 2 && fields[2] != null) {
                message = "'~" + joinFields(fields, 2) + "' \nextra ~ fields not allowed when \nusing " + this.getKind() + " by ~cmd\nfor " + CommandType.DWG;
                return;
            }
            if (gridBrkts.length > 0 && gridBrkts[0] != null) {
                message = "' `" + gridBrkts[0] + "' \n ` fields not allowed when \nin " + this.getKind() + " by ~cmd\nfor " + CommandType.DWG;
                return;
            }
            cmd = joinFields(fields, 1);
            if (cmd.trim().length() == 0) {
                message = "need to specify either \n `idx  or  ~cmd\nfor " + this.getKind();
                return;
            }

            cmd = cmd.trim();
            // A numeric cmd only sets message, and cmd stays set. The `idx hint is added only if
            // the text, minus a leading plus, parses as an integer. For example "7" gets it and
            // "7.5" does not.
            Double d = CsvNumericUtils.parseDouble(cmd);
            if (d != null) { // string can be parsed to a number
                message = "'~" + cmd + "' \n ~cmd field cannot be a number\n to hide/unhide " + CommandType.DWG;

                Integer i = null;
                try {
                    i = Integer.parseInt(PfodAppUtils.stripPlusPrefix(cmd));
                } catch (NumberFormatException ignored) {
                }
                if (i != null) {
                    message = message + "\n use `" + cmd + " to hide/unhide a dwg item";
                }
            }
        }
    }

    /**
     * Returns a copy of this item.
     */
    public DwgItem copyItem() {
        // The copy takes getCoords(), which has entries 2 to 4 zeroed.
        return new DwgItem(hidden, x, y, scale, getImgName(), getIdx(), getCoords(), cmd);
    }

    public DwgItem(boolean isHidden, double x, double y, float scale, String imgResourceName, Integer fillColor,
                    float[] coords, String cmdStr) {
        super(isHidden, x, y, scale, imgResourceName, fillColor, coords);
        this.cmd = cmdStr;
    }

    @Override
    public final Bitmap draw(Bitmap bitmap, DrawingSession drawingSession) {
        Bitmap bm = super.draw(bitmap, drawingSession);
        if (bm != null) {
            return bm;
        } else {
            return bitmap;
        }
    }

    @Override
    public CommandType getKind() {
        return CommandType.DWG_ITEM;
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
