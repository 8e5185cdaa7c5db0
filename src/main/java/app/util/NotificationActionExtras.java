/*
 * Static accessor returning the extras Bundle of a notification action.
 */
package app.util;

import android.app.Notification;
import android.os.Bundle;

public final class NotificationActionExtras {
        public static Bundle getActionExtras(Notification.Action action) {
            return action.getExtras();
        }
}
