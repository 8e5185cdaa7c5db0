package app.util;

import android.os.PersistableBundle;

public final class PersistableBundleHelper2 {

    /**
     * Returns false when key is absent; bundle itself must be non-null.
     */
    public static boolean getBoolean(PersistableBundle bundle, String key) {
        return bundle.getBoolean(key);
    }
}
