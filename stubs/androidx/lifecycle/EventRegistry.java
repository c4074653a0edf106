package androidx.lifecycle;

/**
 * Stand-in for androidx's LifecycleRegistry: keeps the last lifecycle event it was handed.
 */
public final class EventRegistry {
    public l_2 last;

    public void e(l_2 event) {
        last = event;
    }
}
