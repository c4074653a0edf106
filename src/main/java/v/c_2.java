package v;

import android.content.Context;

/**
 * System service lookup by class, as ShowKeyboardListener calls it.
 */
public final class c_2 {

    public static <T> T b(Context context, Class<T> serviceClass) {
        return context.getSystemService(serviceClass);
    }
}
