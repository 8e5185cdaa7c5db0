/*
 * Collects four root indicators: su binaries in PATH or known directories, installed root-related
 * packages, a default.prop whose ro.secure is not 1, and read-only paths mounted read-write. check
 * runs every probe and stores each result in a field, and isRooted ORs the stored fields. Until
 * check has run, all fields are false and isRooted reports false.
 */
package app.util;

import android.content.Context;

import com.welbenix.android.presetupdater.misc.Utils;

import java.io.File;
import java.util.HashMap;

/**
 * Detects signs of root access on the device.
 */
public final class RootDetector {

    /**
     * Results of the last check call; each call overwrites them rather than adding to them.
     */
    private boolean suInPath = false;
    private boolean rootPackageFound = false;
    private boolean insecureBoot = false;
    private boolean rwMountFound = false;
    private final Context appContext;

    public RootDetector(Context context) {
        this.appContext = context;
    }

    /**
     * Stops at the first installed package across the three lists, and returns false only when
     * none is installed.
     */
    private boolean hasRootPackage() {
        for (String pkgName : RootPaths.ROOT_APP_PACKAGES) {
            if (Utils.isPackageInstalled(appContext, pkgName)) {
                return true;
            }
        }
        for (String pkgName : RootPaths.DANGEROUS_APP_PACKAGES) {
            if (Utils.isPackageInstalled(appContext, pkgName)) {
                return true;
            }
        }
        for (String pkgName : RootPaths.ROOT_HIDING_PACKAGES) {
            if (Utils.isPackageInstalled(appContext, pkgName)) {
                return true;
            }
        }
        return false;
    }

    // A readable /default.prop whose ro.secure is not 1 means an insecure build.
    private boolean isInsecureBoot() {
        String secureLine;
        File defaultProp = new File("/default.prop");
        if (defaultProp.exists() && defaultProp.canRead()) {
            secureLine = Utils.findLineContaining(defaultProp, "ro.secure");
            if (secureLine != null) {
                // For ro.secure=0 the split gives [ro.secure, 0], so the method returns true;
                // ro.secure=1 returns false, and a line without = falls through to false.
                String[] split = secureLine.split("=");
                if (split.length > 1) {
                    return !split[1].trim().equals("1");
                }
            }
        }
        return false;
    }

    private boolean hasSuInPath() {
        // Scans every PATH entry first and then the fixed list, returning at the first directory
        // that holds a set-id su file.
        for (String directory : System.getenv("PATH").split(":")) {
            if (checkSuInDirectory(directory)) {
                return true;
            }
        }
        for (String directory : RootPaths.SU_PATHS) {
            if (checkSuInDirectory(directory)) {
                return true;
            }
        }
        return false;
    }

    private boolean hasSuBinaryFiles() {
        // This probe reports false when the native library is not loaded.
        if (!Utils.libraryLoaded) {
            return false;
        }
        // Two slots per directory: for directories /a and /b the array becomes /a/su,
        // /a/su-backup, /b/su, /b/su-backup, all passed to Utils.fileExists in one call.
        String[] suFiles = new String[RootPaths.SU_PATHS.length * 2];
        int i = 0;
        int index = 0;
        while (true) {
            String[] suPaths = RootPaths.SU_PATHS;
            if (i >= suPaths.length) {
                return Utils.fileExists(suFiles);
            }
            String directory = suPaths[i];
            int next = 1 + index;
            suFiles[index] = directory + "/su";
            index = next + 1;
            suFiles[next] = directory + "/su-backup";
            i++;
        }
    }

    // Looks for paths that should be read-only but are mounted read-write.
    private boolean hasRwMount() {
        for (String mountLine : Utils.execShell("mount")) {
            for (String checkPath : RootPaths.READ_ONLY_PATHS) {
                // A line matches when the path plus a space comes before the first " rw,". In
                // "/dev/blk /x ext4 rw,relatime", path /x sits at 9 and " rw," at 16, so the line
                // counts. With no " rw,", indexOf gives -1 and nothing matches.
                int startIdx = mountLine.indexOf(checkPath + " ");
                if (startIdx > -1 && startIdx < mountLine.indexOf(" rw,")) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean isRooted() {
        return this.suInPath || this.rootPackageFound || this.insecureBoot || this.rwMountFound;
    }

    public void check() {
        // The PATH probe short-circuits, so the file-existence probe runs only when the PATH scan
        // finds nothing.
        this.suInPath = hasSuInPath() || hasSuBinaryFiles();
        this.rootPackageFound = hasRootPackage();
        this.insecureBoot = isInsecureBoot();
        this.rwMountFound = hasRwMount();
    }

    private boolean checkSuInDirectory(String directory) {
        HashMap<String, Boolean> candidates = new HashMap<>();
        candidates.put(directory + "/su", false);
        candidates.put(directory + "/su-backup", true);
        // Either candidate that exists and has set-id permission is enough.
        for (String suPath : candidates.keySet()) {
            File suFile = new File(suPath);
            if (suFile.exists() && Utils.hasSetIdPermission(suFile.getAbsolutePath())) {
                return true;
            }
        }
        return false;
    }
}
