/*
 * Holds the permission names as one fixed sequence; both accessors return the same names in the
 * same order.
 */
package app.util;

import android.Manifest;

/**
 * The permissions the app asks for. The index in getPermissions() is the request code of each
 * permission request, so the order must not change.
 */
public final class PermissionList {

    private PermissionList() {
    }

    /**
     * INTERNET, RECEIVE_BOOT_COMPLETED, ACCESS_NETWORK_STATE and WRITE_EXTERNAL_STORAGE (index 3).
     */
    public static String[] getPermissions() {
        // A new array on each call, so a caller changing its copy cannot alter the list that
        // others receive.
        return new String[]{
                Manifest.permission.INTERNET,
                Manifest.permission.RECEIVE_BOOT_COMPLETED,
                Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };
    }

    /**
     * The same permissions: an update run needs each of them.
     */
    public static String[] getRequiredPermissions() {
        // Also a fresh array, so the two results never share storage.
        return getPermissions();
    }
}
