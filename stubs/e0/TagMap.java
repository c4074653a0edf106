package e0;

import java.util.WeakHashMap;

/**
 * Stand-in for androidx core's per-view tag table.
 */
public final class TagMap {
    public static final WeakHashMap map = new WeakHashMap();
}
