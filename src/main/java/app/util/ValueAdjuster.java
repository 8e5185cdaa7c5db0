/*
 * Checks two signs of a modified system build: the test-keys tag in Build.TAGS and a Superuser.apk
 * under /system/app. Each found sign sets its own bit, and the bits are added to the value.
 */
package app.util;

import android.os.Build;

import java.io.File;

/**
 * Adds to a value the signs of a modified system build found on this device, so that an unchanged
 * value means that none was found. Each sign has its own flag; the sum of the flags found is the
 * deviation that callers show with the device model (see UpdateHelper.getAdjustedVersion, which
 * accepts a listed model with its deviation).
 */
public final class ValueAdjuster {

    /**
     * The build is signed with the public test keys rather than the vendor's release keys.
     */
    private static final int TEST_KEYS = 1;

    /**
     * A superuser app has been copied into the system partition.
     */
    private static final int SYSTEM_SU_APP = 2;

    private ValueAdjuster() {
    }

    /**
     * Returns value plus the flags of the signs found. Only signs whose flag is below limit are
     * checked, so a limit of 8 checks all of them and a limit of 1 none.
     */
    public static int adjust(int value, int limit) {
        int deviation = 0;
        if (TEST_KEYS < limit && Build.TAGS != null && Build.TAGS.contains("test-keys")) {
            deviation |= TEST_KEYS;
        }
        if (SYSTEM_SU_APP < limit && new File("/system/app/Superuser.apk").exists()) {
            deviation |= SYSTEM_SU_APP;
        }
        // The flags are separate bits, so OR-ing them gives their sum. With both signs present,
        // adjust(10, 3) returns 13, while adjust(10, 2) skips the file check and returns 11.
        return value + deviation;
    }
}
