package androidx.lifecycle;

/**
 * Stand-in for androidx's Lifecycle.Event.
 */
public enum l_2 {
    ON_PAUSE,
    ON_STOP
}
