package androidx.activity.result;

import androidx.activity.result.contract.ActivityResultContract;

/**
 * Stand-in for a live registration of androidx's result registry: the callback a and the handler b
 * that parses the result.
 */
public final class e_2 {
    public final c_2 a;
    public final ActivityResultContract b;

    public e_2(c_2 a, ActivityResultContract b) {
        this.a = a;
        this.b = b;
    }
}
