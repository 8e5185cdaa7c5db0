package app.util;

import android.os.PersistableBundle;

public final class PersistableBundleHelper {
    /**
     * PersistableBundle.putBooleanArray exists only from API 22, so callers must check first.
     */
    public static void putBooleanArray(final PersistableBundle persistableBundle, final String s, final boolean[] array) {
        persistableBundle.putBooleanArray(s, array);
    }
}
