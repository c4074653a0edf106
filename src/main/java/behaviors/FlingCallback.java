package behaviors;

import android.view.View;

/**
 * Asked before a fling of a scrolling view is handled.
 */
public interface FlingCallback {

    boolean onPreFling(View view);
}
