package androidx.lifecycle;

import callbacks.CreationCallback;

/**
 * Stand-in for the default initializer of androidx's view model factory: a creates a new view
 * model whatever the extras.
 */
public final class j0_2 implements CreationCallback {
    public static final j0_2 a = new j0_2();

    @Override
    public Object apply(Object extras) {
        return new n0_2();
    }
}
