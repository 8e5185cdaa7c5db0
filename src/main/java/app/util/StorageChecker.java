/*
 * Two layered static checks. hasStorageAccess first requires isAvailable, which first requires
 * ScopedStorage's persisted grant for the stored folder URI before any version test. From API 30
 * the grant alone decides. Up to API 29, isAvailable also needs mounted shared storage and
 * hasStorageAccess also needs the write permission.
 */
package app.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;

import androidx.core.content.ContextCompat;

/**
 * Tells whether the working folder, where presets and backups are kept, can be used.
 */
public final class StorageChecker {

    private StorageChecker() {
    }

    /**
     * From Android 11 on: a working folder is chosen and its read/write grant is still held. Up to
     * Android 10 the folder grant is not needed (ScopedStorage passes it there), and the shared
     * storage must be mounted.
     */
    public static boolean isAvailable(Context context) {
        if (!ScopedStorage.hasPersistedAccess(context, ScopedStorage.getExternalFolderUri(context))) {
            return false;
        }
        // Short-circuit: from API 30 the storage state is never read.
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.Q
                || Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * isAvailable, and up to Android 10 also the storage permission, without which the shared
     * storage cannot be written there.
     */
    public static boolean hasStorageAccess(Context context) {
        if (!isAvailable(context)) {
            return false;
        }
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.Q
                || ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }
}
