/*
 * Manages one user-chosen external folder under Android's Storage Access Framework, whose tree URI
 * lives in default shared preferences under EXTERNAL_FOLDER_URI. setExternalFolderUri takes a
 * persistable read/write grant and stores the URI; getExternalFolder reads it back, checks the
 * grant through hasPersistedAccess, and yields a DocumentFile tree that findOrCreateFile and
 * getDocumentFile search by file name. The stream helpers open content URIs through the
 * application context's ContentResolver and return null when no descriptor comes back. It also
 * holds a string routine whose key comes from whichever method calls it.
 */
package app.util;

import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.UriPermission;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.documentfile.provider.DocumentFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Iterator;

public final class ScopedStorage {
    @Nullable
    public static DocumentFile findOrCreateFile(Context context, File file, boolean createIfNotFound) {
        // Returns null when no folder is stored, access is refused, or the name is absent and
        // creation is off.
        return ScopedStorage.findOrCreateInFolder(ScopedStorage.getExternalFolder(context), file, createIfNotFound);
    }

    @Nullable
    public static DocumentFile findOrCreateInFolder(DocumentFile folder, File file, boolean createIfNotFound) {
        DocumentFile found = null;
        if (folder != null) {
            // Only the file's name is matched, so any parent directories in the File path are
            // ignored.
            found = folder.findFile(file.getName());
            // New files get a generic binary MIME type; a null from createFile is passed on to the
            // caller.
            if (found == null && createIfNotFound)
                found = folder.createFile("application/octet-stream", file.getName());
        }
        return found;
    }

    @TargetApi(19)
    @Nullable
    public static FileOutputStream openOutputStream(@NonNull Context context, @NonNull Uri uri, @NonNull String mode) throws FileNotFoundException {
        ContentResolver resolver = context.getApplicationContext().getContentResolver();
        // A null descriptor makes the method return null rather than throw.
        AssetFileDescriptor assetDescriptor = resolver.openAssetFileDescriptor(uri, mode, null);
        if (assetDescriptor != null) {
            try {
                return assetDescriptor.createOutputStream();
            }
            catch (IOException e) {
                // The descriptor is closed before rethrowing so its handle is not left open when
                // no stream could be made; a failing close is ignored so callers see the
                // FileNotFoundException.
                try {
                    assetDescriptor.close();
                }
                catch (IOException ignored) {
                }
                throw new FileNotFoundException("Unable to create stream");
            }
        }
        return null;
    }

    @Nullable
    public static Uri getExternalFolderUri(Context context) {
        // An empty default means a missing key and an empty stored value both count as no folder
        // configured.
        String value = PreferenceManager.getDefaultSharedPreferences(context).getString("EXTERNAL_FOLDER_URI", "");
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        return Uri.parse(value);
    }

    public static boolean hasPersistedAccess(Context context, Uri uri) {
        // On Android 10 and lower no grant is checked and access is always reported.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
            return true;
        }
        if (uri != null) {
            Iterator<UriPermission> it = context.getContentResolver().getPersistedUriPermissions().iterator();
            while (it.hasNext()) {
                UriPermission permission = it.next();
                // A grant counts only if it matches this exact URI and carries both read and
                // write.
                if (permission.getUri().equals(uri) && permission.isReadPermission() && permission.isWritePermission()) {
                    DocumentFile documentFile = DocumentFile.fromTreeUri(context, uri);
                    if (documentFile != null && documentFile.isDirectory()) {
                        return true;
                    }
                    // A granted URI that no longer resolves to a directory clears the stored
                    // folder as a side effect, so later lookups find no folder.
                    setExternalFolderUri(context, null);
                    return false;
                }
            }
            // No matching grant gives false without changing the stored preference.
            return false;
        }
        return false;
    }

    @Nullable
    public static DocumentFile getDocumentFile(Context context, File file) {
        // Same lookup as findOrCreateFile with creation always turned on.
        return ScopedStorage.findOrCreateInFolder(ScopedStorage.getExternalFolder(context), file, true);
    }

    @Nullable
    public static DocumentFile getExternalFolder(Context context) {
        Uri folderUri = ScopedStorage.getExternalFolderUri(context);
        if (folderUri != null) {
            if (ScopedStorage.hasPersistedAccess(context, folderUri)) {
                // fromTreeUri may still return null, which is passed through.
                return DocumentFile.fromTreeUri(context, folderUri);
            }
            // The stored URI is kept here unless hasPersistedAccess already cleared it.
            Log.e("ScopedStorage", "Insufficient permissions to access: " + folderUri);
            return null;
        }
        return null;
    }

    @RequiresApi(api = 19)
    public static void setExternalFolderUri(Context context, Uri uri) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // A null or empty URI removes the stored value instead of saving it.
        if (uri != null && !TextUtils.isEmpty(uri.toString())) {
            // The call throws SecurityException if no persistable grant was offered for this URI.
            context.getContentResolver().takePersistableUriPermission(uri,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            // The URI is saved only after the grant call returns, so a refused grant leaves the
            // previous value in place; apply writes asynchronously.
            prefs.edit().putString("EXTERNAL_FOLDER_URI", uri.toString()).apply();
        }
        else {
            prefs.edit().remove("EXTERNAL_FOLDER_URI").apply();
        }
    }

    @Nullable
    public static FileInputStream openInputStream(@NonNull Context context, @NonNull Uri uri) throws FileNotFoundException {
        // Opens the URI read-only.
        return ScopedStorage.openInputStreamWithMode(context, uri, "r");
    }

    @TargetApi(19)
    @Nullable
    public static FileInputStream openInputStreamWithMode(@NonNull Context context, @NonNull Uri uri, @NonNull String mode) throws FileNotFoundException {
        ContentResolver resolver = context.getApplicationContext().getContentResolver();
        // Mirrors openOutputStream: a null descriptor yields null, and a stream failure closes the
        // descriptor and throws FileNotFoundException.
        AssetFileDescriptor assetDescriptor = resolver.openAssetFileDescriptor(uri, mode, null);
        if (assetDescriptor != null) {
            try {
                return assetDescriptor.createInputStream();
            }
            catch (IOException e) {
                try {
                    assetDescriptor.close();
                }
                catch (IOException ignored) {
                }
                throw new FileNotFoundException("Unable to create stream");
            }
        }
        return null;
    }

    // XOR-decodes a string with a key built from the calling method's name and class name.
    public static String decodeString(Object str) {
        // Index 1 of a fresh stack trace is the method that called decodeString, so the same input
        // gives different output when called from a different method or class.
        StackTraceElement caller = new LinkageError().getStackTrace()[1];
        String key = new StringBuffer(caller.getMethodName()).append(caller.getClassName()).toString();
        // The key index starts at the last key character, walks backward once per pair of
        // characters, and wraps back to the last one after passing 0.
        int position = key.length() - 1;
        // The argument must be a String or the cast throws ClassCastException.
        int length = ((String)str).length();
        char[] buffer = new char[length];
        int idx = length - 1;
        while (true) {
            if (idx < 0) {
                break;
            }
            int j = idx;
            idx--;
            // Characters are handled from the end in pairs sharing one key character, each side
            // with its own constant; with an odd length the first character is handled here and
            // the loop stops.
            buffer[j] = (char)(((String)str).charAt(j) ^ key.charAt(position) ^ 19);
            if (idx <0) {
                break;
            }
            buffer[idx] = (char)(((String)str).charAt(idx) ^ key.charAt(position) ^ 112);
            idx--;
            position--;
            if (position < 0) {
                position = key.length() - 1;
            }
        }
        return new String(buffer);
    }
}
