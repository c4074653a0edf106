/*
 * Represents a load command element whose CommandType is supplied by the caller; it holds a
 * command name and a scale and offset used to move other shapes. The token constructor requires
 * token 1 to be non-blank and not a number, requires token 2 to be blank, and rejects a non-null
 * token 5. equals and hashCode use only command, so two instances with the same command are equal
 * whatever their position or type. applyTransform changes the given shape's base fields in place.
 */
package app.drawing;

import android.graphics.Bitmap;

import app.connection2.CsvNumericUtils;
import app.ui.CommandType;
import app.ui.DrawingSession;

public final class LoadCommand extends DwgField {
    public final CommandType type;
    /**
     * Stays empty when token 1 fails validation, so equals and hashCode still have a string to
     * work on.
     */
    public String command = "";

    /**
     * Neither constructor sets these three fields, so they keep these identity values unless they
     * are assigned elsewhere.
     */
    public float scale = 1.0f;
    public float colOffset = 0.0f;
    public float rowOffset = 0.0f;

    public LoadCommand(String[] tokens, Integer[] tokenIndexes,
                       boolean allowLocalPrefix, boolean onlyConstants, CommandType type) {
        super(tokens, tokenIndexes, allowLocalPrefix, onlyConstants);
        this.type = type;
        fieldName = getOrEmpty(tokens, 1);
        // A blank or whitespace-only token 1 is an error; otherwise it is trimmed before the
        // number check.
        if (fieldName.trim().length() == 0) {
            errorMsg = " ~cmd field can not be empty\n for " + CommandType.LOADED;
            return;
        }
        fieldName = fieldName.trim();
        // A token that parses as a number, such as "12", is rejected, since it suggests the
        // command field was left out.
        Double d = CsvNumericUtils.parseDouble(fieldName);
        if (d != null) {
            errorMsg = "'~" + fieldName + "' \n ~dwgLoadCmd field cannot be a number\n missing ~dwgLoadCmd field\n for " + CommandType.LOADED + "?";
            return;
        }
        command = fieldName; // non-blank, not a number
        // fieldName is reused to hold token 2, which must be blank.
        fieldName = getOrEmpty(tokens, 2);
        if (fieldName.trim().length() != 0) {
            errorMsg = " ~cmdPrefix field not supported\n must be empty for " + CommandType.LOADED;
            return;
        }


        // A non-null token at index 5 is reported as an extra field.
        if (tokens.length > 5) {
            if (tokens[5] != null) {
                errorMsg = "'~" + getOrEmpty(tokens, 5) + "' \nextra ~field after rowOffset";
                return;
            }
        }
    }

    public LoadCommand(boolean isActive, double baseCol, double baseRow, float baseScaling, String label, Integer color, float[] floats, String cmd, CommandType type) {
        super(isActive, baseCol, baseRow, baseScaling, label, color, floats);
        this.command = cmd;
        this.type = type;
    }

    @Override
    public final boolean requiresIndex() {
        return false;
    }

    public final void applyTransform(DwgField shape) {
        // Scales the shape's base about the origin and then shifts it; for example scale 2,
        // colOffset 10 and baseCol 3 give 16, and baseScaling 1.5 becomes 3. Each call changes the
        // shape again, so repeated calls compound.
        shape.baseScaling = scale * shape.baseScaling;
        shape.baseCol = scale * shape.baseCol + colOffset;
        shape.baseRow = scale * shape.baseRow + rowOffset;
    }

    @Override
    public final LoadCommand copy() {
        float[] floats = toFloats();
        return new LoadCommand(keepEmpty, baseCol, baseRow, baseScaling, getColourName(), idx, floats, command, type);
    }

    @Override
    public final Bitmap draw(Bitmap bitmap, DrawingSession drawingSession) {
        if (bitmap == null) {
            return null;
        }
        Bitmap temp = super.draw(bitmap, drawingSession);
        if (temp != null) {
            return temp;
        }
        return bitmap;
    }

    @Override
    public final boolean equals(Object o) {
        // Only the command string is compared, so this agrees with hashCode.
        if (!(o instanceof LoadCommand)) {
            return false;
        }
        String s = ((LoadCommand) o).command;
        if (command.equals(s)) {
            return true;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return command.hashCode();
    }

    @Override
    public final int getColIndex() {
        return 3;
    }


    @Override
    public final int getRowVarIndex() {
        return 4;
    }

    @Override
    public final int getKind() {
        return 5;
    }

    @Override
    public final int getRowIndex() {
        return -1;
    }

    @Override
    public final String toString() {
        StringBuilder buf = new StringBuilder();
        buf.append(describe());
        buf.append(" loadCmd:");
        buf.append(command);
        buf.append(" vCol:");
        buf.append(vCol);
        buf.append(" vRow:");
        buf.append(vRow);
        return buf.toString();
    }

    @Override
    public final float[] toFloats() {
        float[] floats = super.toFloats();
        floats[2] = 0.0f;
        floats[3] = 0.0f;
        floats[4] = 0.0f;
        return floats;
    }

    @Override
    public final CommandType getItemType() {
        return type;
    }

    @Override
    public final String getCommand() {
        return command;
    }
}
