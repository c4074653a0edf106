package androidx.activity;

import android.app.Activity;

/**
 * Stand-in for androidx's ComponentActivity (served only as an AAR): an Activity whose back press
 * can be run later as a posted task, and whose fully-drawn report is kept in i.
 */
public class ComponentActivity extends Activity {
    public final q_2 i = new q_2();

    @Override
    public void reportFullyDrawn() {
        super.reportFullyDrawn();
        i.report();
    }

    /**
     * Runs the platform's own back handling for the activity.
     */
    public static void x(ComponentActivity activity) {
        activity.superBackPressed();
    }

    final void superBackPressed() {
        super.onBackPressed();
    }
}
