package common;

public final class Utils {

    private Utils() {
    }

    public static String concat(String text, int number) {
        return text + number;
    }

    /**
     * Checks that the object can be used as a listener: a null entry is refused.
     */
    public static void checkCast(Object object) {
        if (object == null) {
            throw new NullPointerException();
        }
    }
}
