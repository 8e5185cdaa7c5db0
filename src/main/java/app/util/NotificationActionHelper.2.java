package app.util;

import android.app.Notification;

public final class NotificationActionHelper {
    /**
     * setSemanticAction exists only from API 28, so callers must check the level first.
     */
    public static Notification.Action.Builder applySemanticAction(final Notification.Action.Builder builder, final int semanticAction) {
        return builder.setSemanticAction(semanticAction);
    }
}
