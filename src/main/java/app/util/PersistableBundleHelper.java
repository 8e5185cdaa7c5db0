/*
 * Static forwards to PersistableBundle for storing a boolean array and reading a boolean by key.
 */
package app.util;

import android.os.PersistableBundle;

public final class PersistableBundleHelper {
    public static void putBooleanArray(final PersistableBundle persistableBundle, final String key, final boolean[] array) {
        persistableBundle.putBooleanArray(key, array);
    }

    public static boolean getBoolean(PersistableBundle bundle, String key) {
        return bundle.getBoolean(key);
    }
}
