/*
 * Holds two unrelated static helpers. One asks PackageManager whether this app and the taximeter
 * package share a signing certificate; the other stops the update service.
 */
package app.util;

import android.content.Context;

import com.welbenix.android.presetupdater.service.PresetUpdateService;

/**
 * Checks the app's signature and ends the update service.
 */
public final class IntegrityChecker {

    private IntegrityChecker() {
    }

    /**
     * Compares the app's signature with that of the taximeter app, which comes from the same maker.
     *
     * @param context Context
     * @return A PackageManager.checkSignatures result; SIGNATURE_MATCH only if both match.
     */
    public static int getStatus(Context context) {
        // If the taximeter package is not installed, the result is SIGNATURE_UNKNOWN_PACKAGE
        // rather than an exception.
        return context.getPackageManager().checkSignatures(
                context.getPackageName(), "com.welbenix.android.taximeter");
    }

    /**
     * Stops the service. A service still bound, e.g. by the update worker, ends when it is
     * unbound.
     *
     * @param service The update service
     */
    public static void getState(PresetUpdateService service) {
        service.stopSelf();
    }
}
