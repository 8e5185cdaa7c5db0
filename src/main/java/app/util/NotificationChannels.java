/*
 * Returns the conversation ID of a NotificationChannel through a single static pass-through
 * helper.
 */
package app.util;

import android.app.NotificationChannel;

public final class NotificationChannels {

    public static String getConversationId(NotificationChannel notificationChannel) {
        return notificationChannel.getConversationId();
    }

}
