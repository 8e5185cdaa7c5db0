/*
 * Static helpers answer yes-or-no questions about the device: whether a package is installed,
 * whether a path exists, what a file contains and whether a file carries a set-id bit. Each
 * failure (an unreadable file, a command that cannot start, a stat error) is turned into an empty
 * or negative answer instead of an exception. hasSetIdPermission relies on execShell on devices
 * before Android 5.
 */
package com.welbenix.android.presetupdater.misc;

import android.content.Context;
import android.os.Build;
import android.system.ErrnoException;
import android.system.Os;
import android.system.OsConstants;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import app.util.UpdateHelper;

/**
 * Package, file and shell checks used by the root detection.
 */
public final class Utils {

    /**
     * True when a native file checker is loaded. The app ships none, so the native check in
     * RootDetector stays off and the Java checks do the work.
     */
    public static final boolean libraryLoaded = false;

    private Utils() {
    }

    /**
     * Whether an app with this package is installed.
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        // The package lookup is passed to UpdateHelper unchanged.
        return UpdateHelper.getInstance(context).isPackageInstalled(packageName);
    }

    /**
     * Returns the first line of the file that contains text, or null when there is none or the
     * file cannot be read.
     */
    public static String findLineContaining(File file, String text) {
        // FileReader reads with the platform default charset. A file that cannot be opened is
        // caught below and gives null, the same result as no matching line.
        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.contains(text)) {
                    return line;
                }
            }
        } catch (IOException e) {
            // Unreadable counts as not found.
        }
        return null;
    }

    /**
     * Whether any of the paths exists.
     */
    public static boolean fileExists(String[] paths) {
        // An empty array gives false. The loop stops at the first path that exists.
        for (String path : paths) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Runs a command (words separated by single spaces) and returns its output lines, error
     * output included. A command that cannot run gives no lines.
     */
    public static String[] execShell(String command) {
        List<String> lines = new ArrayList<>();
        Process process = null;
        try {
            // Splitting on single spaces means a path containing a space becomes two arguments,
            // and a double space adds an empty argument. Error output is merged into the lines
            // read below.
            process = new ProcessBuilder(command.split(" ")).redirectErrorStream(true).start();
            // Closing standard input right away means a command that reads input sees its end at
            // once.
            process.getOutputStream().close();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    lines.add(line);
                }
            }
        } catch (IOException e) {
            // Missing or refused command: no output.
        } finally {
            if (process != null) {
                // destroy runs on every path once the process has started, including after an
                // IOException while reading.
                process.destroy();
            }
        }
        return lines.toArray(new String[0]);
    }

    /**
     * Whether the file has the set-user-id or set-group-id bit, as an su binary that grants root
     * has. False when the file cannot be examined.
     */
    public static boolean hasSetIdPermission(String path) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                // st_mode holds the permission bits. Any nonzero result of the mask means
                // set-user-id, set-group-id or both.
                int mode = Os.stat(path).st_mode;
                return (mode & (OsConstants.S_ISUID | OsConstants.S_ISGID)) != 0;
            } catch (ErrnoException e) {
                return false;
            }
        }
        // Before Android 5 the SDK has no stat call, so the mode string of "ls -l" is read: an s
        // or S in the owner or group execute place marks a set-id bit.
        String[] lines = execShell("ls -l " + path);
        // The mode string needs at least seven characters to reach index 6.
        if (lines.length == 0 || lines[0].length() < 7) {
            return false;
        }
        // In a mode string such as -rwsr-x---, index 0 is the file type, 1 to 3 are the owner's
        // rwx and 4 to 6 the group's. Index 3 is the owner execute place and index 6 the group
        // one, so that example returns true.
        char owner = lines[0].charAt(3);
        char group = lines[0].charAt(6);
        return owner == 's' || owner == 'S' || group == 's' || group == 'S';
    }
}
