/*
 * Passes a historic message to an Android Notification.MessagingStyle and returns whatever style
 * that call yields.
 */
package app.util;

import android.app.Notification;

public final class NotificationStyleHelper
{
    
    public static Notification.MessagingStyle addHistoricMessage(final Notification.MessagingStyle style, final Notification.MessagingStyle.Message message) {
        return style.addHistoricMessage(message);
    }
}
