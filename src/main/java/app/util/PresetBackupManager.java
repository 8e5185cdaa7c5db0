/*
 * Copies selected entries of the default SharedPreferences into an encrypted XML backup file and
 * writes them back on restore. backup() filters the preference map and adds the device id,
 * encrypted with XxteaCipher. writeBackup() then moves any existing file aside as a temp file,
 * writes through a CipherOutputStream, and deletes the temp copy only after success. restore()
 * takes either caller-supplied Base64 data through decodeBackup() or the file through
 * readBackup(); readBackup() first promotes a leftover temp file and, when decryption fails,
 * retries the file as plain XML. Every file step takes a DocumentFile route when ScopedStorage
 * returns an external folder, and otherwise plain File calls. Failures are kept in lastError and
 * read through getError().
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaScannerConnection;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Base64;

import androidx.documentfile.provider.DocumentFile;

import com.welbenix.android.presetupdater.R;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Backs up and restores the app's SharedPreferences in an encrypted XML file.
 */
public final class PresetBackupManager {
    
    /**
     * Salt bytes for the password-based key derivation in writeBackup, readBackup and
     * decodeBackup. All three must use the same value, or files written by one cannot be read by
     * the others.
     */
    private final String salt;
    
    /**
     * Refers to the same File as the static backupFile. The rename, write and read steps go
     * through this reference.
     */
    private final File backupFileRef;
    /**
     * Holds the previous backup while a new one is written. Finding it on read means the last
     * write never reached its final delete, so readBackup puts it back in place.
     */
    private final File tempBackupFile;
    private Context appContext;
    private UpdateHelper updateHelper;
    private SharedPreferences prefs;
    /**
     * Public key string from UpdateHelper. Only the part from index 45 onward is used, as the key
     * that encrypts and decrypts the stored device id.
     */
    private String keyMaterial;
    /**
     * Message of the last failure. Null means none was recorded, and getError then substitutes the
     * unknown-error string.
     */
    private String lastError;
    
    
    public PresetBackupManager(final Context context) {
        // Only the application context is kept, so the manager does not hold on to an activity
        // passed in.
        appContext = context.getApplicationContext();
        // Static fields are initialised before any constructor runs, so backupFile is already set
        // here.
        backupFileRef = backupFile;
        tempBackupFile = getTempFile(backupFileRef);
        updateHelper = UpdateHelper.getInstance(context);
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        salt = "";
        keyMaterial = UpdateHelper.getInstance(context).getPublicKeyBase64();
    }
    
    /**
     * Static so that hasBackup can check for a backup without an instance. The directory lies
     * under the external storage root.
     */
    private static final File backupDir = new File(Environment.getExternalStorageDirectory(), ObfuscatedString.decode(""));
    private static final File backupFile = new File(backupDir, ScopedStorage.decodeString(""));
    
    /**
     * Restores from the backup file.
     */
    public boolean restoreDefault() {
        // A null argument makes restore read the backup file instead of decoding supplied data.
        return restore(null);
    }
    
    /**
     * Asks the media scanner to index the files of the backup directory.
     */
    private void scanBackupDir() {
        // Scanning happens only on API 29 and below; on newer levels this method does nothing.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
            File[] list = backupDir.listFiles();
            // listFiles returns null for a missing or unreadable directory. Both that case and an
            // empty listing skip the scan call.
            if (list != null && list.length > 0) {
                String[] paths = new String[list.length];
                for (int i = 0; i < list.length; i++) {
                    paths[i] = list[i].getAbsolutePath();
                }
                MediaScannerConnection.scanFile(appContext, paths, null, null);
            }
        }
    }
    
    private void clearError() {
        lastError = null;
    }
    
    private void recordError(Exception e) {
        // Concatenating with an empty string turns a null message into the text "null". lastError
        // is therefore non-null after any recorded exception, and getError will not replace it.
        lastError = e.getMessage() + "";
    }
    
    /**
     * Backup function for preferences.
     *
     * @return true for success
     */
    public boolean backup() {
        clearError();
        // The TreeMap copy lets entries be removed without touching the stored preferences, and
        // its keys iterate in sorted order.
        Map<String, Object> source = new TreeMap<>(prefs.getAll());
        
        // Looping over a separate key set avoids a ConcurrentModificationException while entries
        // are removed from source inside the loop.
        Set<String> keys = new HashSet<>(source.keySet());
        for (String name : keys) {
            // Only keys starting with the required prefix stay; every other preference is left out
            // of the backup.
            if (!name.startsWith(ObfuscatedString.decode(""))) {
                source.remove(name);
                continue;
            }
            if (!name.contains(ScopedStorage.decodeString(""))) {
                name.contains(ObfuscatedString.decode(""));
            }
        }
        
        // Stores the device id in encrypted form so that restore can decrypt sensitive values
        // written on this device. An encoding failure only records the error, and the backup
        // continues without this entry.
        try {
            source.put(ScopedStorage.decodeString(""), Base64.encodeToString(XxteaCipher.encrypt(updateHelper.getAndroidId()
                .getBytes(ObfuscatedString.decode("")),
                keyMaterial.substring(45)
                    .getBytes(ScopedStorage.decodeString(""))), Base64.DEFAULT));
        }
        catch (final UnsupportedEncodingException e) {
            recordError(e);
        }
        // This check runs after the id was added, so the map is empty only when no key matched and
        // the id step also failed.
        if (source.isEmpty()) {
            setErrorResource(R.string.empty_map);
            return false;
        }
        boolean writeOk = writeBackup(source);
        // The directory is scanned only after a successful write.
        if (writeOk) {
            scanBackupDir();
        }
        return writeOk;
    }
    
    /**
     * Returns null when the file still cannot be opened after the parent was created. writeBackup
     * treats null as a failure.
     */
    private FileOutputStream openOutputStream(File backupFile) {
        FileOutputStream stream = null;
        try {
            stream = new FileOutputStream(backupFile);
        }
        catch (FileNotFoundException notFoundErr) {
            // Maybe dir didn't exist, try creating.
            File prefsDir;
            prefsDir = backupFile.getParentFile();
            // mkdir creates only the last path level, so a missing grandparent directory still
            // leads to a null result.
            if (prefsDir.mkdir()) { // Directory created
                // Try creating the stream again
                try {
                    stream = new FileOutputStream(backupFile);
                }                catch (FileNotFoundException ignore) {
                }
            }
        }
        return stream;
    }
    
    public String getError() {
        // Returns the recorded message, or the localized unknown-error text when nothing was
        // recorded.
        String err = lastError;
        if (err == null) {
            err = appContext.getResources()
                .getString(R.string.unknown_error);
        }
        return err;
    }
    
    private void setErrorResource(int resId) {
        lastError = appContext.getResources()
            .getString(resId);
    }
    
    /**
     * Decodes the Base64 input, decrypts it with a single doFinal call and parses the result as
     * XML. Any failure records the error and yields an empty map, never null, so restore can call
     * isEmpty directly.
     */
    private Map<String, ?> decodeBackup(String encoded) {
        Map<String, ?> settings = null;
        try {
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(ScopedStorage.decodeString(""));
            // Uses 1024 iterations and a 256-bit key length. These must match writeBackup and
            // readBackup, or the bytes will not decrypt.
            KeySpec keySpec = new PBEKeySpec("".toCharArray(), salt
                .getBytes(), 1024, 256);
            Key secretKey = keyFactory.generateSecret(keySpec);
            //Use the encryption key to create a cipher
            SecretKeySpec secretKeySpec = new SecretKeySpec(secretKey.getEncoded(), ObfuscatedString.decode(""));
            final Cipher cipher = Cipher.getInstance(ScopedStorage.decodeString(""));
            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec);
            final byte[] encrypted = Base64.decode(encoded, Base64.DEFAULT);
            byte[] decrypted = cipher.doFinal(encrypted);
            final InputStream input = new ByteArrayInputStream(decrypted);
            // A 16 KiB buffer, that is 16 * 1024 bytes.
            InputStream bufferedInput = new BufferedInputStream(input, 16 * 1024);
            try {
                settings = PrefsXmlCodec.read(bufferedInput);
            }            finally {
                // Closing happens in finally, so the stream is released even when parsing throws.
                // Close errors are ignored because the data is already in memory.
                try {
                    bufferedInput.close();
                }                catch (Exception ignored) {
                }
            }
        }
        catch (RuntimeException | BadPaddingException | IllegalBlockSizeException | InvalidKeyException | NoSuchPaddingException | InvalidKeySpecException | NoSuchAlgorithmException | XmlPullParserException | IOException e) {
            recordError(e);
        }
        Map<String, ?> result;
        if (settings != null) {
            result = settings;
        }
        else {
            result = new HashMap<>();
        }
        return result;
    }
    
    /**
     * Checks whether the backup file exists.
     *
     * @return true if the backup file exists
     */
    public static boolean hasBackup(Context context) {
        // When ScopedStorage returns an external folder, the file is looked up through
        // findOrCreateFile. Otherwise the plain File is checked with exists().
        return ScopedStorage.getExternalFolder(context) != null
            ? ScopedStorage.findOrCreateFile(context, backupFile, false) != null
            : backupFile.exists();
    }
    
    private static File getTempFile(File backupFile) {
        // The temp path is the backup path with a suffix appended, so both files share one
        // directory.
        return new File(backupFile.getPath() + ScopedStorage.decodeString(""));
    }
    
    /**
     * Returns null for a null document or when the URI cannot be opened for writing.
     */
    private FileOutputStream openDocumentOutput(DocumentFile backup) {
        FileOutputStream stream = null;
        try {
            if (backup != null) {
                stream = ScopedStorage.openOutputStream(appContext, backup.getUri(), ScopedStorage.decodeString(""));
            }
        }
        catch (FileNotFoundException ignored) {
        }
        return stream;
    }
    
    private boolean writeBackup(Map<String, Object> outputMap) {
        // Locks on the shared static File, so two managers in one process cannot interleave the
        // move, write and delete steps.
        synchronized (backupFile) {
            DocumentFile parent = ScopedStorage.getExternalFolder(appContext);
            // Move the current backup aside as temp file
            if (parent != null) {
                DocumentFile file = ScopedStorage.findOrCreateFile(appContext, backupFileRef, false);
                if (file != null) {
                    DocumentFile temp = ScopedStorage.findOrCreateFile(appContext, tempBackupFile, false);
                    if (temp == null) {
                        // A failed rename aborts before anything is written, so the existing
                        // backup stays untouched.
                        if (!file.renameTo(tempBackupFile.getName())) {
                            setErrorResource(R.string.unable_to_rename_backup);
                            return false;
                        }
                    }
                    else {
                        file.delete();
                    }
                }
            }
            else {
                if (backupFileRef.exists()) {
                    if (!tempBackupFile.exists()) {
                        if (!backupFileRef.renameTo(tempBackupFile)) {
                            setErrorResource(R.string.unable_to_rename_backup);
                            return false;
                        }
                    }
                    else {
                        backupFileRef.delete();
                    }
                }
            }
            FileOutputStream output = null;
            try {
                if (parent != null) {
                    // The document is fetched by path here because the old one was renamed or
                    // deleted above.
                    DocumentFile backup = ScopedStorage.getDocumentFile(appContext, backupFileRef);
                    output = openDocumentOutput(backup);
                }
                else {
                    output = openOutputStream(backupFileRef);
                }
                
                // Returning here leaves the temp copy in place, so readBackup can still restore
                // the previous backup.
                if (output == null) {
                    setErrorResource(R.string.unable_to_create_backup);
                    return false;
                }
                // The key derivation must mirror readBackup and decodeBackup exactly.
                SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(ObfuscatedString.decode(""));
                KeySpec keySpec = new PBEKeySpec("".toCharArray(), salt
                    .getBytes(), 1024, 256);
                Key secretKey = keyFactory.generateSecret(keySpec);
                SecretKeySpec secretKeySpec = new SecretKeySpec(secretKey.getEncoded(), ScopedStorage.decodeString(""));
                //Create the cipher to encrypt the data
                Cipher cipher = Cipher.getInstance(ObfuscatedString.decode(""));
                cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec);
                // Encrypt and write backup
                OutputStream stream = new CipherOutputStream(output, cipher);
                // PrefsXmlCodec writes the map as XML into the cipher stream. The final cipher
                // block is produced only when the stream is closed below.
                PrefsXmlCodec.write(outputMap, stream);
                //noinspection ResultOfMethodCallIgnored
                syncStream(stream);
                // Closing the CipherOutputStream also closes the underlying output.
                stream.close();
                // Remove last backup to allow future rename operations
                if (parent != null) {
                    DocumentFile temp = ScopedStorage.findOrCreateFile(appContext, tempBackupFile, false);
                    if (temp != null) {
                        temp.delete();
                    }
                }
                else { //regular
                    tempBackupFile.delete();
                }
                return true;
            }            catch (XmlPullParserException | InvalidKeySpecException | NoSuchPaddingException | NoSuchAlgorithmException | InvalidKeyException | IOException e) {
                // On failure the output is closed and the partial backup deleted. This leaves the
                // temp copy as the only backup, which readBackup will promote.
                recordError(e);
                if (output != null) {
                    try {
                        output.close();
                    }
                    catch (IOException ignored) {
                    }
                }
                if (parent != null) {
                    DocumentFile file = ScopedStorage.findOrCreateFile(appContext, backupFileRef, false);
                    if (file != null) {
                        file.delete();
                    }
                }
                else {
                    if (backupFileRef.exists()) {
                        backupFileRef.delete();
                    }
                }
                return false;
            }
            
        }
    }
    
    /**
     * Syncs the file descriptor only when the stream is a FileOutputStream. Any other stream,
     * including null, counts as success. Returns false only when the sync throws.
     */
    private static boolean syncStream(final OutputStream stream) {
        try {
            if (stream != null && stream instanceof FileOutputStream) {
                ((FileOutputStream) stream).getFD()
                    .sync();
            }
            return true;
        }        catch (final IOException ignored) {
        }
        return false;
    }
    
    /**
     * Restores from a backup file.
     *
     * @param outsideData encoded backup data to restore instead of the backup file; null or empty to read the backup file
     * @return true for success
     */
    public boolean restore(String outsideData) {
        clearError();
        // A saved value in UpdateHelper blocks every restore. Because lastError was just cleared,
        // getError then reports the unknown-error text.
        if (updateHelper.hasSavedValue()) {
            return false;
        }
        Map<String, ?> inputMap;
        // Non-empty supplied data takes precedence over the backup file.
        if (outsideData != null && outsideData.length() > 0) {
            inputMap = decodeBackup(outsideData);
        }
        else {
            inputMap = readBackup();
        }
        // Both readers return an empty map on failure, so this one check covers a missing,
        // unreadable or undecryptable backup.
        if (inputMap.isEmpty()) {
            return false;
        }
        // Sensitive values are decrypted with the id stored in the backup and encrypted again for this device
        StringCipher encoder = null, decoder = null;
        boolean encodeSensitive = false;
        // The id entry marks a backup that carries encrypted sensitive values. Without it, keys
        // containing either marker are skipped entirely.
        final Object encryptedDeviceId = inputMap.get(ObfuscatedString.decode(""));
        if (encryptedDeviceId != null && encryptedDeviceId instanceof String) {
            String storedDeviceId = "";
            // A failed decryption of the stored id is ignored, and the decoder is built from the
            // initial empty string.
            try {
                byte[] storedDecoded = XxteaCipher.decrypt(Base64.decode(encryptedDeviceId.toString(), Base64.DEFAULT), keyMaterial.substring(45)
                    .getBytes(ScopedStorage.decodeString("")));
                storedDeviceId = new String(storedDecoded);
            }            catch (RuntimeException | UnsupportedEncodingException ignored) {
            }
            encodeSensitive = true;
            decoder = new XxteaStringCipher(appContext, storedDeviceId);
            encoder = new XxteaStringCipher(appContext);
        }
        final SharedPreferences.Editor editor = prefs.edit();
        for (String key : inputMap.keySet()) {
            if (key.startsWith(ObfuscatedString.decode(""))) {
                Object value;
                String stringValue;
                // Prefixed keys containing either marker are treated as sensitive and are only
                // re-encrypted. All other prefixed keys are copied by type.
                if (key.contains(ScopedStorage.decodeString("")) ||
                    key.contains(ObfuscatedString.decode(""))) {
                    if (encodeSensitive) {
                        if (key.contains(ScopedStorage.decodeString("")) ||
                            key.contains(ObfuscatedString.decode(""))) {
                            value = inputMap.get(key);
                            if (value != null) {
                                if (value instanceof String) {
                                    stringValue = value.toString();
                                    try {
                                        // An empty string is not written, so the device keeps its
                                        // current value for that key.
                                        if (stringValue.length() > 0) {
                                            String encoded = encoder.encrypt(decoder.decrypt(stringValue));
                                            editor.putString(key, encoded);
                                        }
                                    }                                    catch (TamperException ignored) {
                                    }
                                }
                            }
                        }
                    }
                }
                else {
                    value = inputMap.get(key);
                    if (value == null) {
                        continue;
                    }
                    // Each supported type goes to its matching put call. Null values and values of
                    // any other type write nothing.
                    if (value instanceof String) {
                        editor.putString(key, (String) (value));
                    }
                    else if (value instanceof Integer) {
                        editor.putInt(key, (Integer) value);
                    }
                    else if (value instanceof Long) {
                        editor.putLong(key, (Long) value);
                    }
                    else if (value instanceof Float) {
                        editor.putFloat(key, (Float) value);
                    }
                    else if (value instanceof Boolean) {
                        editor.putBoolean(key, (Boolean) value);
                    }
                    else if (value instanceof Set) {
                        // String sets are not restored
                    }
                    else if (value instanceof CharSequence) {
                        // This branch only catches a CharSequence that is not a String, since
                        // Strings were already handled above.
                        editor.putString(key, value.toString());
                    }
                }
            }
        }
        // Random offset between 0 and 59
        if (prefs.getBoolean(ScopedStorage.decodeString(""), true)) {
            editor.putInt(ObfuscatedString.decode(""), (new Random()).nextInt(60));
        }
        // apply commits all queued edits together and writes them to disk asynchronously, so the
        // method returns before the write finishes.
        editor.apply();
        return true;
    }
    
    private Map<String, ?> readBackup() {
        FileInputStream input;
        DocumentFile parent = ScopedStorage.getExternalFolder(appContext);
        // Recover the temp file left by an interrupted write
        if (parent != null) {
            // Any current backup is deleted first so the temp file can take its name. Neither the
            // delete nor the rename result is checked.
            DocumentFile temp = ScopedStorage.findOrCreateFile(appContext, tempBackupFile, false);
            if (temp != null) {
                DocumentFile file = ScopedStorage.findOrCreateFile(appContext, backupFileRef, false);
                if (file != null) {
                    //noinspection ResultOfMethodCallIgnored
                    file.delete();
                }
                //noinspection ResultOfMethodCallIgnored
                temp.renameTo(backupFileRef.getName());
            }
            // The variable now holds the backup file itself. The errors set here remain if reading
            // below also fails.
            temp = ScopedStorage.findOrCreateFile(appContext, backupFileRef, false);
            if (temp == null) {
                setErrorResource(R.string.missing_backup_file);
            }
            else if (!temp.canRead()) {
                setErrorResource(R.string.read_permission);
            }
        }
        else {
            // Plain-file version of the same recovery: the current file is deleted, then the temp
            // file is renamed into its place.
            if (tempBackupFile.exists()) {
                backupFileRef.delete();
                tempBackupFile.renameTo(backupFileRef);
            }
            if (backupFileRef.exists()) {
                if (!backupFileRef.canRead()) {
                    setErrorResource(R.string.read_permission);
                }
            }
            else {
                setErrorResource(R.string.missing_backup_file);
            }
        }
        // In the document route, reading is tried even after the checks above failed. In the file
        // route, it is tried only when the file is readable.
        if (parent != null || backupFileRef.canRead()) {
            Map<String, ?> settings;
            try {
                SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(ObfuscatedString.decode(""));
                KeySpec keySpec = new PBEKeySpec("".toCharArray(), salt
                    .getBytes(), 1024, 256);
                Key secretKey = keyFactory.generateSecret(keySpec);
                //Use the encryption key to create a cipher
                SecretKeySpec secretKeySpec = new SecretKeySpec(secretKey.getEncoded(), ScopedStorage.decodeString(""));
                final Cipher cipher = Cipher.getInstance(ObfuscatedString.decode(""));
                cipher.init(Cipher.DECRYPT_MODE, secretKeySpec);
                if (parent != null) {
                    DocumentFile backup = ScopedStorage.findOrCreateFile(appContext, backupFileRef, false);
                    if (backup != null) {
                        input = ScopedStorage.openInputStream(appContext, backup.getUri());
                    }
                    else {
                        input = null;
                    }
                }
                else {
                    input = new FileInputStream(backupFileRef);
                }
                // A null input means the document lookup failed, which is reported as a missing
                // backup.
                if (input != null) {
                    final InputStream decryptedInput = new CipherInputStream(input, cipher);
                    InputStream bufferedInput = new BufferedInputStream(decryptedInput, 16 * 1024);
                    try {
                        settings = PrefsXmlCodec.read(bufferedInput);
                    }                    finally {
                        try {
                            bufferedInput.close();
                        }  catch (Exception ignored) {
                        }
                    }
                    // A null parse result becomes an empty map, so callers never receive null.
                    if (settings != null) {
                        return settings;
                    }
                    return new HashMap<>();
                }
                else {
                    setErrorResource(R.string.missing_backup_file);
                    return new HashMap<>();
                }
            }            catch (RuntimeException | InvalidKeySpecException | NoSuchPaddingException | NoSuchAlgorithmException | InvalidKeyException | XmlPullParserException | IOException err) {
                // The error is recorded, and control falls through to the plain-XML attempt below.
                recordError(err);
            }
            // Decryption failed, try reading the file unencrypted
            try {
                // The file is reopened from the start, because the first stream was closed in its
                // finally block.
                if (parent != null) {
                    DocumentFile backup = ScopedStorage.findOrCreateFile(appContext, backupFileRef, false);
                    if (backup != null) {
                        input = ScopedStorage.openInputStream(appContext, backup.getUri());
                    }
                    else {
                        input = null;
                    }
                }
                else {
                    input = new FileInputStream(backupFileRef);
                }
                if (input != null) {
                    InputStream bufferedInput = new BufferedInputStream(input, 16 * 1024);
                    try {
                        settings = PrefsXmlCodec.read(bufferedInput);
                    }                    finally {
                        try {
                            bufferedInput.close();
                        }                        catch (Exception ignored) {
                        }
                    }
                    if (settings != null) {
                        input.close();
                        return settings;
                    }
                }
                else {
                    setErrorResource(R.string.missing_backup_file);
                    return new HashMap<>();
                }
            }
            catch (XmlPullParserException | IOException ignored) {
            }
        }
        // Reached when nothing could be read. The empty map makes restore return false.
        return new HashMap<>();
    }
    
}
// end of class
