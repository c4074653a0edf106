package scroll;

import android.view.View;
import android.widget.ListView;

/**
 * Stand-in for androidx's list auto-scroll helper: while running, a posted task scrolls
 * scrollTarget by steps that scroller computes; target receives the cancel event.
 */
public class AutoScroller {
    public final View target;
    public final ListView scrollTarget;
    public final ClampedScroller scroller = new ClampedScroller();
    public boolean running;
    public boolean needsReset;
    public boolean needsCancel;

    public AutoScroller(ListView scrollTarget) {
        this.target = scrollTarget;
        this.scrollTarget = scrollTarget;
    }

    /**
     * True while the list can still move in the scroller's direction.
     */
    public boolean shouldScroll() {
        int direction = scroller.deltaY;
        return direction != 0 && scrollTarget.canScrollList(direction);
    }
}
