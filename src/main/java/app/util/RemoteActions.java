/*
 * Reports whether a RemoteAction should show its icon by calling the platform method directly.
 */
package app.util;

import android.app.RemoteAction;

public final class RemoteActions {

    public static boolean shouldShowIcon(RemoteAction remoteAction) {
        return remoteAction.shouldShowIcon();
    }

}
