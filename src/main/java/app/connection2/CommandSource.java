package app.connection2;

import android.os.Bundle;

/**
 * Where a queued command came from. The ordinal is stored in bundles under msgCmdType, so the
 * order is fixed: CLOSE_CONNECTION is 1. CommandQueue lets a queued replaceable command be
 * overwritten by a later one of equal or lower ordinal; alwaysQueue commands are never replaced
 * and never replace.
 */
public enum CommandSource {
    NORMAL(false, false),
    CLOSE_CONNECTION(true, false),
    BACK_PRESSED(false, false),
    LAST_SLIDER_CMD(false, false),
    DWG_CLICK(false, false),
    DWG_LONG_PRESS(false, false),
    DWG_TOUCH(false, true),
    DWG_DOWN(false, false),
    DWG_UP(false, false),
    DWG_DOWN_UP(false, false),
    DWG_DRAG(false, true),
    LOAD_IMAGE_INITIAL(true, false),
    LOAD_IMAGE_REST(true, false),
    LOAD_IMAGE_INITIAL_REFRESH(true, false),
    REFRESH(false, true),
    PARTIAL_SLIDER(false, true),
    KEEPALIVE(false, true),
    EMPTY(false, true);

    public static final CommandSource[] all = values();

    public final boolean alwaysQueue;
    public final boolean replaceable;

    CommandSource(boolean alwaysQueue, boolean replaceable) {
        this.alwaysQueue = alwaysQueue;
        this.replaceable = replaceable;
    }

    public static void putSource(Bundle bundle, CommandSource source) {
        if (bundle != null && source != null) {
            bundle.putInt("au.com.ralmefen.pfodAppBase.msgCmdType", source.ordinal());
        }
    }

    /**
     * A missing or out-of-range value reads back as NORMAL.
     */
    public static CommandSource fromBundle(Bundle bundle) {
        if (bundle == null) return NORMAL;
        int i = bundle.getInt("au.com.ralmefen.pfodAppBase.msgCmdType", 0);
        return (i >= 0 && i < all.length) ? all[i] : NORMAL;
    }

    /**
     * Commands sent from a touch on a drawing; their answer is a drawing update.
     */
    public static boolean isDrawingCommand(CommandSource source) {
        return source != null && source.ordinal() >= DWG_CLICK.ordinal() && source.ordinal() <= DWG_DRAG.ordinal();
    }

    public static boolean isLoadCommand(CommandSource source) {
        return source == LOAD_IMAGE_INITIAL || source == LOAD_IMAGE_REST || source == LOAD_IMAGE_INITIAL_REFRESH;
    }

    /**
     * Commands whose answer updates the drawing named by their imageLoadCmd: the touches.
     */
    public static boolean isImageLoad(CommandSource source) {
        return isDrawingCommand(source);
    }

    /**
     * Commands named by their own text, not by a control of a drawing.
     */
    public static boolean isSimple(CommandSource source) {
        return !isDrawingCommand(source) && !isLoadCommand(source);
    }
}
