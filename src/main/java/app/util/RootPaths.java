/*
 * Holds constant data only: three arrays of application package names and two of absolute
 * directory paths, grouped by what they indicate. A private constructor keeps the class from being
 * instantiated. Package entries are full application ids and path entries absolute paths, so new
 * entries should take the same form as their neighbours. Each array is one shared instance, so an
 * element changed through one reference is seen by every reader.
 */
package app.util;

/**
 * The paths and packages that RootDetector checks.
 */
public final class RootPaths {

    /**
     * Not instantiable; only the static arrays are used.
     */
    private RootPaths() {
    }

    /**
     * Superuser and one-click root apps.
     */
    public static final String[] ROOT_APP_PACKAGES = {
            "com.noshufou.android.su",
            "com.noshufou.android.su.elite",
            "com.koushikdutta.superuser",
            "com.thirdparty.superuser",
            "com.yellowes.su",
            "com.smedialink.oneclickroot",
            "com.zhiqupk.root.global"
    };

    /**
     * Apps that need root to change the system or other apps.
     */
    public static final String[] DANGEROUS_APP_PACKAGES = {
            "com.koushikdutta.rommanager",
            "com.koushikdutta.rommanager.license",
            "com.ramdroid.appquarantine",
            "com.ramdroid.appquarantinepro"
    };

    /**
     * Apps that hide root from other apps.
     */
    public static final String[] ROOT_HIDING_PACKAGES = {
            "com.amphoras.hidemyroot",
            "com.amphoras.hidemyrootadfree",
            "com.formyjoy.hidemyroot",
            "com.formyjoy.hidemyrootadfree",
            "com.zachspong.temprootremovejb"
    };

    /**
     * Directories, without a trailing slash, where an su binary is looked for.
     */
    public static final String[] SU_PATHS = {
            "/system/bin",
            "/system/xbin",
            "/sbin",
            "/system/sd/xbin",
            "/system/bin/failsafe",
            "/su/bin",
            "/data/local",
            "/data/local/bin",
            "/data/local/xbin"
    };

    /**
     * Mount points that are read-only on an unmodified system.
     */
    public static final String[] READ_ONLY_PATHS = {
            "/system",
            "/system/bin",
            "/system/sbin",
            "/system/xbin",
            "/vendor/bin",
            "/sbin",
            "/etc"
    };
}
