package util;

/**
 * Small arithmetic helpers.
 */
public final class MathHelper {

    /**
     * value limited to min..max; min wins when min is above max.
     */
    public static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(value, max));
    }
}
