/*
 * Static accessor returning the Icon of a notification action.
 */
package app.util;

import android.app.Notification;
import android.graphics.drawable.Icon;

public final class NotificationActionIcons {
    public static Icon getActionIcon(Notification.Action action) {
            return action.getIcon();
        }
}
