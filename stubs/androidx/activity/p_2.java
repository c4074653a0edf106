package androidx.activity;

/**
 * Stand-in for androidx's posted fully-drawn report: a reports the activity fully drawn to its
 * reporter.
 */
public final class p_2 {
    public final q_2 reporter;

    public p_2(q_2 reporter) {
        this.reporter = reporter;
    }

    public static void a(p_2 task) {
        task.reporter.report();
    }
}
