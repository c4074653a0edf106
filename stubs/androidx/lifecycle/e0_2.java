package androidx.lifecycle;

/**
 * Stand-in for androidx's ProcessLifecycleOwner: a counts started and b resumed activities, c
 * and d tell whether pause and stop were sent, and f receives the events; i is the process's one
 * owner.
 */
public final class e0_2 {
    public static final e0_2 i = new e0_2();
    public int a;
    public int b;
    public boolean c = true;
    public boolean d = true;
    public final EventRegistry f = new EventRegistry();
}
