/*
 * Forwards the show-when-collapsed flag to a Notification.BigPictureStyle and returns the style
 * the platform call gives back.
 */
package app.util;

import android.app.Notification;

public final class BigPictureStyles {

    public static Notification.BigPictureStyle showBigPictureWhenCollapsed(Notification.BigPictureStyle bigPictureStyle, boolean show) {
        return bigPictureStyle.showBigPictureWhenCollapsed(show);
    }

}
