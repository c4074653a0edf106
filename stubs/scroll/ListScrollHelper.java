package scroll;

import android.widget.ListView;

/**
 * Stand-in for androidx's ListViewCompat: the framework list does the work.
 */
public final class ListScrollHelper {
    public static void scrollListBy(ListView list, int y) {
        list.scrollListBy(y);
    }
}
