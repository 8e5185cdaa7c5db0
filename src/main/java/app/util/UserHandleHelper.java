/*
 * Static pass-through mapping an app uid to its platform UserHandle.
 */
package app.util;

import android.os.UserHandle;

public final class UserHandleHelper {

    public static UserHandle getUserHandleForUid(int uid) {
        return UserHandle.getUserHandleForUid(uid);
    }
}
