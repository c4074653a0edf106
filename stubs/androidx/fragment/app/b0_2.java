package androidx.fragment.app;

import androidx.activity.result.c_2;

/**
 * Stand-in for the fragment manager's activity-result callback: b receives a result, which is
 * kept as the last one.
 */
public class b0_2 implements c_2 {
    public Object last;

    public void b(Object result) {
        last = result;
    }
}
