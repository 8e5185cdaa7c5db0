package app.util;

import android.app.Notification;

public final class NotificationActionHelper {
  /**
   * Forwards directly; any API-level check is left to the caller.
   */
  public static Notification.Action.Builder withAuthenticationRequired(Notification.Action.Builder builder, boolean authRequired) {
    return builder.setAuthenticationRequired(authRequired);
  }
}
