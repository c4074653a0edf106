package androidx.activity;

/**
 * Stand-in for androidx's fully-drawn reporter: b tells, under lock a, whether the activity has
 * reported itself fully drawn.
 */
public final class q_2 {
    public final Object a = new Object();
    public boolean b;

    public void report() {
        synchronized (a) {
            b = true;
        }
    }
}
