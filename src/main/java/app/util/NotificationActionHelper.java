/*
 * Static forwarders to setters on Notification.Action.Builder. Each returns the builder that the
 * setter returns, so calls can be chained.
 */
package app.util;

import android.app.Notification;

public final class NotificationActionHelper {
  public static Notification.Action.Builder withAuthenticationRequired(Notification.Action.Builder builder, boolean authRequired) {
    return builder.setAuthenticationRequired(authRequired);
  }

  public static Notification.Action.Builder applySemanticAction(final Notification.Action.Builder builder, final int semanticAction) {
    return builder.setSemanticAction(semanticAction);
  }
}
