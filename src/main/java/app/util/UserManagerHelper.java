/*
 * Reports whether the current user is unlocked, delegating to UserManager.isUserUnlocked.
 */
package app.util;

import android.os.UserManager;

public final class UserManagerHelper {

    public static boolean isUserUnlocked(UserManager userManager) {
        return userManager.isUserUnlocked();
    }
}
