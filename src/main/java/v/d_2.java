package v;

/**
 * Holder that ShowKeyboardListener reads before it looks up a system service.
 */
public final class d_2 {

    public static final Object a = new Object();
}
