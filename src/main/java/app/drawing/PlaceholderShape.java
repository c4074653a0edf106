/*
 * Holds base column, base row and scaling settings in xBase, yBase and scaling, plus a draw order,
 * and reports itself as PLACE. getKind returns drawOrder rather than a constant. The float-array
 * constructor sets scaling 1, both bases 0 and drawOrder 2. The token constructor leaves these
 * fields at Java defaults, so a placeholder built from tokens has scaling 0.0 and drawOrder 0.
 */
package app.drawing;

import app.ui.CommandType;

// holds the base col, base row and scaling settings
public final class PlaceholderShape extends DwgField {
    public float scaling;
    public double yBase, xBase;
    /**
     * Returned by getKind.
     */
    public int drawOrder;

    public PlaceholderShape(boolean isActive, double baseCol, double baseRow, float baseScaling, String label, Integer textColor, float[] floats) {
        super(isActive, baseCol, baseRow, baseScaling, label, textColor, floats);
        scaling = 1.0f;
        yBase = 0.0;
        xBase = 0.0;
        drawOrder = 2;
    }

    public PlaceholderShape(String[] tokens, Integer[] tokenIndexes, boolean allowLocalPrefix, boolean onlyConstants) {
        super(tokens, tokenIndexes, allowLocalPrefix, onlyConstants);
    }

    @Override
    public final DwgField copy() {
        PlaceholderShape placeholderShape = new PlaceholderShape(keepEmpty, baseCol, baseRow, baseScaling, getColourName(), idx, toFloats());
        placeholderShape.baseSet = this.baseSet;
        placeholderShape.scaling = scaling;
        placeholderShape.xBase = xBase;
        placeholderShape.yBase = yBase;
        return placeholderShape;
    }

    @Override
    public final CommandType getItemType() {
        return CommandType.PLACE;
    }

    @Override
    public final boolean requiresIndex() {
        return false;
    }

    @Override
    public final int getKind() {
        return drawOrder;
    }

    @Override
    public final int getRowIndex() {
        return -1;
    }

    @Override
    public final String toString() {
        StringBuilder buf = new StringBuilder();
        buf.append(" type:");
        buf.append(getItemType());
        buf.append(" errorMsg:");
        buf.append(errorMsg);
        buf.append(" baseSet:");
        buf.append(baseSet);
        buf.append(" base col:");
        buf.append(xBase);
        buf.append(" base row:");
        buf.append(yBase);
        buf.append(" scaling:");
        buf.append(scaling);
        return buf.toString();
    }

}
