/*
 * Immutable column and row offset plus a scale, built on top of a parent transform so nested
 * placements add up. The child's offset is multiplied by the parent's scaling before it is added,
 * and the two scalings multiply.
 */
package app.drawing;

public final class BaseTransform {

    public final double baseCol;
    public final double baseRow;
    public final double baseScaling;

    public BaseTransform() {
        baseCol = 0.0;
        baseRow = 0.0;
        baseScaling = 1.0;
    }

    /*
     * returns a new transform relative to the "parent" transform, if any
     */
    public BaseTransform(BaseTransform baseParent, double col, double row, double scaling) {
        // A null parent is treated as the identity transform: offset (0, 0) with scaling 1.
        if (baseParent == null) {
            baseParent = new BaseTransform();
        }
        // For example parent (10, 20, scaling 2) with col 3, row 4 and scaling 0.5 gives baseCol
        // 16, baseRow 28 and baseScaling 1.0.
        baseCol = baseParent.baseCol + col * baseParent.baseScaling;
        baseRow = baseParent.baseRow + row * baseParent.baseScaling;
        baseScaling = baseParent.baseScaling * scaling;
    }

    @Override
    public final String toString() {
        StringBuilder buf = new StringBuilder();
        buf.append(" baseCol:");
        buf.append(baseCol);
        buf.append(" baseRow:");
        buf.append(baseRow);
        buf.append(" baseScaling:");
        buf.append(baseScaling);
        return buf.toString();
    }
}
