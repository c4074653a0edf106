package androidx.activity;

/**
 * Colour helpers for menu items drawn on a theme colour: which text colour reads on a colour, the
 * outline blended from an item and its background, and the greyed fill of a disabled item.
 */
public final class ColorUtils {

    /**
     * True for a light colour, one that needs black text and icons on it.
     */
    public static boolean isLightColor(int colour) {
        int red = (colour >> 16) & 0xFF;
        int green = (colour >> 8) & 0xFF;
        int blue = colour & 0xFF;
        return (red * 299 + green * 587 + blue * 114) / 1000 >= 128;
    }

    /**
     * Black or white, whichever reads on the given background. The alpha byte is left 0.
     */
    public static int getContrastColor(int background) {
        return isLightColor(background) ? 0x000000 : 0xFFFFFF;
    }

    /**
     * The two colours mixed half and half. The alpha byte is left 0.
     */
    public static int blendColors(int colour, int background) {
        int red = (((colour >> 16) & 0xFF) + ((background >> 16) & 0xFF)) / 2;
        int green = (((colour >> 8) & 0xFF) + ((background >> 8) & 0xFF)) / 2;
        int blue = ((colour & 0xFF) + (background & 0xFF)) / 2;
        return (red << 16) | (green << 8) | blue;
    }

    /**
     * The opaque fill of an item. A disabled item is greyed: its colour is mixed half and half
     * with grey.
     */
    public static int getOverlayColor(int colour, boolean disabled) {
        if (!disabled) {
            return colour | 0xFF000000;
        }
        return blendColors(colour, 0x808080) | 0xFF000000;
    }
}
