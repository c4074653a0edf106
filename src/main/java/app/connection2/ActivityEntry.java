package app.connection2;

/**
 * One screen on the EntryList, known by its class; paused while it is left for another screen.
 */
public final class ActivityEntry {
    public final Class<?> activityClass;
    public volatile boolean paused = false;

    public ActivityEntry(Object activityOrClass) {
        this.activityClass = (activityOrClass instanceof Class) ? (Class<?>) activityOrClass : activityOrClass.getClass();
    }

    @Override
    public boolean equals(Object o) {
        return (o instanceof ActivityEntry) && ((ActivityEntry) o).activityClass == activityClass;
    }

    @Override
    public int hashCode() {
        return activityClass.hashCode();
    }

    @Override
    public String toString() {
        return activityClass.getSimpleName() + (paused ? " (paused)" : "");
    }
}
