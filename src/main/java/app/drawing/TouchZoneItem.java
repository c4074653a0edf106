package app.drawing;

import app.ui.CommandType;

/**
 * A RectDwgItem under its own type. Equality is still by command only, and CommandDwgItem rejects
 * it as an action because it is a RectDwgItem.
 */
public final class TouchZoneItem extends RectDwgItem {
    public TouchZoneItem(boolean v, double row, double col, float scale, String colour, Integer idx, float[] params, String cmd) {
        super(v, row, col, scale, colour, idx, params, cmd);
    }

    public TouchZoneItem(String[] args, Integer[] ints, boolean v2Dwgs, boolean allowTransform) {
        super(args, ints, v2Dwgs, allowTransform);
    }

    @Override
    public final TouchZoneItem copy(){
        boolean v = version2;
        double row = this.row;
        double col = this.col;
        float scale = this.scale;
        String colour = getStyleName();
        Integer idx = Integer.valueOf(getIndex());
        float[] params = getParams();
        String paramString = command;
        TouchZoneItem d = new TouchZoneItem(v, row, col, scale, colour, idx, params, paramString);
        // The hint is not a constructor argument, so it is copied separately. getParams carries
        // width, height and touchFilter in [2..4].
        d.hint = hint;
        return d;
    }

    @Override
    public final CommandType getType() {
        return CommandType.TOUCH_ZONE_c;
    }
}
