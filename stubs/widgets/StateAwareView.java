package widgets;

import android.content.Context;
import android.view.View;

/**
 * Stand-in for an androidx view that refreshes its drawable state in a posted task; pendingTask
 * holds that task until it has run.
 */
public class StateAwareView extends View {
    public Runnable pendingTask;

    public StateAwareView(Context context) {
        super(context);
    }

    @Override
    public void drawableStateChanged() {
        super.drawableStateChanged();
    }
}
