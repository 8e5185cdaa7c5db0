/*
 * A static helper that stores a boolean in a PersistableBundle under the given key.
 */
package app.util;

import android.os.PersistableBundle;

public final class PersistableBundles {
    public static void putBooleanValue(PersistableBundle persistableBundle, String key, boolean value) {
        persistableBundle.putBoolean(key, value);
    }
}
