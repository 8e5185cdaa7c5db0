// Installs the taximeter stand-in (TaximeterServiceStandIn) in Robolectric, for the tests and the
// start command: the taximeter app itself is not available here.
package com.welbenix.android.taximeter;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;

import org.robolectric.shadows.ShadowApplication;

/**
 * Makes the taximeter package look installed and binds its service to a stand-in binder.
 */
public final class TaximeterStandIn {
    public static final String PACKAGE_NAME = "com.welbenix.android.taximeter";
    public static final ComponentName SERVICE =
            new ComponentName(PACKAGE_NAME, PACKAGE_NAME + ".TaximeterService");
    public static final String VERSION_NAME = "1.4.0";
    /** At least 130, the version from which the app waits for a started taximeter to run. */
    public static final int VERSION_CODE = 140;

    private TaximeterStandIn() {
    }

    /**
     * Installs the taximeter package in the package manager and registers a new stand-in for the
     * bind intent the app sends (class name set, nothing else). Connections are delivered through
     * the main looper, as on a device; unbinding does not report a disconnect, as on a device.
     *
     * @return the stand-in, whose fields tests read and change.
     */
    @SuppressWarnings("deprecation")
    public static TaximeterServiceStandIn install(Application app) {
        PackageInfo info = new PackageInfo();
        info.packageName = PACKAGE_NAME;
        info.versionName = VERSION_NAME;
        info.versionCode = VERSION_CODE;
        shadowOf(app.getPackageManager()).installPackage(info);
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(SERVICE);

        TaximeterServiceStandIn binder = new TaximeterServiceStandIn();
        Intent intent = new Intent();
        intent.setClassName(SERVICE.getPackageName(), SERVICE.getClassName());
        ShadowApplication shadowApp = shadowOf(app);
        shadowApp.setComponentNameAndServiceForBindServiceForIntent(intent, SERVICE, binder);
        shadowApp.setUnbindServiceCallsOnServiceDisconnected(false);
        return binder;
    }
}
