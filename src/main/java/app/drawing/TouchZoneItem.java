/*
 * A touch zone whose type is TOUCH_ZONE_CENTERED; the inherited updateHitRect and draw shift by
 * half the size when that type's centered flag is set. Its copy rebuilds it from toFloats and the
 * command and carries the hint, keeping the subclass type so the centred handling survives
 * copying.
 */
package app.drawing;

import app.ui.CommandType;

public final class TouchZoneItem extends RectDwgItem {
    public TouchZoneItem(boolean v, double baseCol, double baseRow, float baseScaling, String colour, Integer idx, float[] params, String cmd) {
        super(v, baseCol, baseRow, baseScaling, colour, idx, params, cmd);
    }

    public TouchZoneItem(String[] args, Integer[] ints, boolean v2Dwgs, boolean allowTransform) {
        super(args, ints, v2Dwgs, allowTransform);
    }

    @Override
    public final TouchZoneItem copy(){
        boolean v = keepEmpty;
        double baseCol = this.baseCol;
        double baseRow = this.baseRow;
        float baseScaling = this.baseScaling;
        String colour = getColourName();
        Integer idx = Integer.valueOf(getIdxValue());
        float[] params = toFloats();
        String paramString = fieldName;
        TouchZoneItem d = new TouchZoneItem(v, baseCol, baseRow, baseScaling, colour, idx, params, paramString);
        d.hint = hint;
        return d;
    }

    @Override
    public final CommandType getItemType() {
        return CommandType.TOUCH_ZONE_CENTERED;
    }
}
