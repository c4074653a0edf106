package navigation;

import android.app.Notification;

/**
 * The notification settings that Android 10 (API 29) added, as the app sets them.
 */
public final class NavigationRowType {
    private NavigationRowType() {
    }

    public static void applyApi29Flag(Notification.Builder builder, boolean allow) {
        builder.setAllowSystemGeneratedContextualActions(allow);
    }

    public static void applyApi29Defaults(Notification.Builder builder) {
        builder.setBubbleMetadata(null);
    }
}
