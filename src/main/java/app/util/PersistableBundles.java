package app.util;

import android.os.PersistableBundle;

public final class PersistableBundles {
    public static void putBooleanValue(PersistableBundle persistableBundle, String str, boolean z) {
        // PersistableBundle.putBoolean is available from API level 22.
        persistableBundle.putBoolean(str, z);
    }
}
