package util;

/**
 * The ordinals of a set of constants.
 */
public final class ConnectionCallbacks {

    /**
     * A new array of the ordinals of count constants: 0 to count - 1.
     */
    public static int[] ordinals(int count) {
        int[] ordinals = new int[count];
        for (int i = 0; i < count; i++) {
            ordinals[i] = i;
        }
        return ordinals;
    }
}
