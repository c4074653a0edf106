package accessibility;

import android.view.View;

/**
 * Stand-in for androidx's accessibility view command: an action performed on a view.
 */
public interface ViewCommand {
    boolean perform(View view);
}
