package app.util;

import android.app.Notification;
import android.app.RemoteInput;

public final class NotificationActions {
    /**
     * Liest Remote-Inputs aus einer Action.
     *
     * @param action Action
     * @return Remote-Inputs
     */
    public static RemoteInput[] getRemoteInputs(Notification.Action action) {
        return action.getRemoteInputs();
    }
}
