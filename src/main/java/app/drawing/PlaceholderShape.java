package app.drawing;

import app.ui.CommandType;

// holds the base col, base row and scaling settings
public final class PlaceholderShape extends BaseGridAdapter {
    public float baseScaling;
    public double baseRow, baseCol;
    public int drawOrder;

    /**
     * Starts with base (0, 0) and scaling 1. drawOrder 2 is what getKind() reports.
     */
    public PlaceholderShape(boolean isActive, double col, double row, float scaling, String label, Integer textColor, float[] floats) {
        super(isActive, col, row, scaling, label, textColor, floats);
        baseScaling = 1.0f;
        baseRow = 0.0;
        baseCol = 0.0;
        drawOrder = 2;
    }

    /**
     * The base fields and drawOrder are not set here, so they stay 0. getKind() therefore returns
     * 0 for parsed placeholders.
     */
    public PlaceholderShape(String[] tokens, Integer[] tokenIndexes, boolean allowLocalPrefix, boolean onlyConstants) {
        super(tokens, tokenIndexes, allowLocalPrefix, onlyConstants);
    }

    @Override
    public final BaseGridAdapter copy() {
        // The float constructor resets the base fields, so they are copied afterwards. drawOrder
        // is not copied, so the copy reports 2.
        PlaceholderShape placeholderShape = new PlaceholderShape(gestureHoldOffGridOnLongTouch, col, row, scaling, getName(), getColour(), toFloats());
        placeholderShape.baseSet = this.baseSet;
        placeholderShape.baseScaling = baseScaling;
        placeholderShape.baseCol = baseCol;
        placeholderShape.baseRow = baseRow;
        return placeholderShape;
    }

    @Override
    public final CommandType getType() {
        return CommandType.BASE;
    }

    @Override
    public final boolean isResizable() {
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
        buf.append(getType());
        buf.append(" errorMsg:");
        buf.append(error);
        buf.append(" baseSet:");
        buf.append(baseSet);
        buf.append(" base col:");
        buf.append(baseCol);
        buf.append(" base row:");
        buf.append(baseRow);
        buf.append(" scaling:");
        buf.append(baseScaling);
        return buf.toString();
    }

}
