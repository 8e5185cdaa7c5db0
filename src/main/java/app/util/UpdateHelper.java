/*
 * Collects app-wide helpers behind a lazily created singleton that keeps only the application
 * context: package and signature lookups, network state, hashing, update scheduling and log
 * access. The scheduling methods read minute, hour and interval settings from the default shared
 * preferences. scheduleAlarm also reads a stored last alarm time and writes the time it computes
 * back. The connectivity manager, the Android id and the log appender are fetched on first use and
 * cached in fields. Most lookups turn failures into a fixed result such as "", -1, -99 or false
 * instead of throwing.
 */
package app.util;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import androidx.core.content.FileProvider;
import androidx.work.Constraints;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.OutOfQuotaPolicy;
import androidx.work.WorkManager;

import com.welbenix.android.presetupdater.R;
import com.welbenix.android.presetupdater.logging.RotatingFileAppender;
import com.welbenix.android.presetupdater.service.AlarmReceiver;
import com.welbenix.android.presetupdater.util.ReversedLinesFileReader;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.InvalidKeySpecException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

public final class UpdateHelper {
    /**
     * Always the application context, taken again in the constructor, so the static instance never
     * holds an activity.
     */
    private final Context context;

    /**
     * getAdjustedVersion matches these entries against strings made of the model, a colon and a
     * difference.
     */
    private static final List ignoredDeviceModels =
            Arrays.asList(new String[]{
                    ScopedStorage.decodeString(""), ScopedStorage.decodeString("")
            });

    private final SharedPreferences preferences;
    /**
     * Looked up in isNetworkAvailable on first use and kept; stays null if the system returns
     * none.
     */
    private ConnectivityManager connectivityManager;
    /**
     * The static instance holds only the application context, which is the reason the leak warning
     * is suppressed.
     */
    @SuppressLint("StaticFieldLeak")
    private static UpdateHelper instance;

    /**
     * Cache for getAndroidId; null until the first call.
     */
    private String androidId;
    private RotatingFileAppender logAppender;
    private boolean updatesChanged;

    /**
     * Erzeugt eine Instanz.
     *
     * @param context Context
     */
    private UpdateHelper(Context context) {
        this.context = context.getApplicationContext();
        preferences = PreferenceManager.getDefaultSharedPreferences(this.context);
    }

    /**
     * Start new WorkManager Worker for Update Check.
     *
     * @param context Context
     */
    public static void scheduleUpdateWork(Context context) {
        // The worker may run only on a connected network, of any type.
        Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build();
        // Asks for expedited execution; when the expedited quota is used up, the request runs as
        // ordinary work instead of being dropped.
        OneTimeWorkRequest workRequest =
                (new OneTimeWorkRequest.Builder(PresetUpdateWorker.class))
                        .addTag("")
                        .setConstraints(constraints)
                        .setExpedited(OutOfQuotaPolicy.RUN_AS_NON_EXPEDITED_WORK_REQUEST)
                        .build();
        // KEEP: while a request under the same unique name is pending or running, this new one is
        // discarded, so repeated calls do not stack runs.
        WorkManager.getInstance(context).enqueueUniqueWork(
                "",
                ExistingWorkPolicy.KEEP,
                workRequest);
        Log.i("",
                ScopedStorage.decodeString("") + workRequest);
    }

    /**
     * True, wenn WLAN oder Mobil-Datennetz zur Verfügung stehen.
     *
     * @return true, wenn WLAN oder Mobil-Datennetz zur Verfügung stehen.
     */
    public boolean isConnected() {
        // False lets mobile data count as well as Wi-Fi.
        return isNetworkAvailable(false);
    }

    /**
     * Erkennt auf Basis grober Heuristiken, ob ein Emulator vorliegt.
     *
     * @return true, wenn Emulator.
     */
    public boolean isEmulator() {
        // Each property read sits in its own try, so a reflection failure makes only that one test
        // false.
        boolean result = false;
        try {
            result = invokeSystemProperty(ScopedStorage.decodeString("")).contains(ScopedStorage.decodeString(""));
        } catch (Exception e) {
            // Ignore
        }
        boolean result2 = false;
        try {
            result2 = invokeSystemProperty(ScopedStorage.decodeString("")).equals(ScopedStorage.decodeString(""));
        } catch (Exception e) {
            // Ignore
        }
        boolean result3 = false;
        try {
            result3 = invokeSystemProperty(ScopedStorage.decodeString("")).equals(ScopedStorage.decodeString(""));
        } catch (Exception e) {
            // Ignore
        }
        // && binds tighter than ||, so the brand and device prefixes must both match, while every
        // other test is enough on its own. The last test puts the constant first, so a null
        // Build.PRODUCT gives false instead of an exception.
        return result || result2 || result3 ||
                Build.FINGERPRINT.startsWith(ScopedStorage.decodeString("")) || Build.FINGERPRINT.startsWith(ScopedStorage.decodeString("")) ||
                Build.MODEL.contains(ScopedStorage.decodeString("")) ||
                Build.MODEL.contains(ScopedStorage.decodeString("")) ||
                Build.MODEL.contains(ScopedStorage.decodeString("")) ||
                Build.MANUFACTURER.contains(ScopedStorage.decodeString("")) ||
                Build.BRAND.startsWith(ScopedStorage.decodeString("")) && Build.DEVICE.startsWith(ScopedStorage.decodeString("")) ||
                ScopedStorage.decodeString("").equals(Build.PRODUCT);
    }

    /**
     * Liest den Public Key aus dem Signaturzertifikat der eigenen App.
     *
     * @return PublicKey Base64 oder "".
     */
    @SuppressLint("PackageManagerGetSignatures")
    public String getPublicKeyBase64() {
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] signatures = packageInfo.signatures;

            // Only the first signer's certificate is used; any failure, including an empty
            // signature array, returns "".
            byte[] cert = signatures[0].toByteArray();
            InputStream input = new ByteArrayInputStream(cert);

            CertificateFactory cf = CertificateFactory.getInstance(ScopedStorage.decodeString(""));
            X509Certificate c = (X509Certificate) cf.generateCertificate(input);
            PublicKey publicKey = c.getPublicKey();
            byte[] publicKeyBytes = publicKey.getEncoded();
            // Flag 0 is Base64.DEFAULT, which wraps the text with line breaks and ends it with a
            // newline; compare results in that same form.
            return Base64.encodeToString(publicKeyBytes, 0);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Exportiert die Log-Dateien in eine ZIP-Datei und bietet sie zum Versand per E-Mail an.
     *
     * @return true, wenn ZIP-Datei erzeugt wurde.
     */
    public synchronized boolean sendLogs() {
        // Synchronized because every call writes the same target file. Returns false without
        // external cache storage or on an I/O error. True means the chooser was started, not that
        // a mail was sent.
        boolean status = false;
        File cacheDir = context.getExternalCacheDir();
        if (cacheDir != null) {
            String targetFileName = cacheDir.getAbsolutePath()
                    + '/' + "";
            String logDir = context.getFilesDir().getAbsolutePath();
            FileSet fileSet = new FileSet(logDir, "");
            try {
                // Empty files are left out of the archive.
                fileSet.filterNonEmptyFiles().writeZip(targetFileName);
                File file = new File(targetFileName);
                if (file.exists()) {
                    sendEmailWithAttachment(context.getString(R.string.support_email_address),
                            context.getString(R.string.send_logs_subject), context.getString(R.string.send_logs_text), file);
                    status = true;
                }
            } catch (IOException e) {
                // do nothing
            }
        }
        return status;
    }

    /**
     * Whether a value is configured.
     *
     * @return True if a non-empty value is stored.
     */
    public boolean hasSavedValue() {
        String url = preferences.getString(ScopedStorage.decodeString(""),
                "");
        // A missing entry reads as "", so the result is false.
        return url.length() > 0;
    }

    /**
     * Whether a preset was installed on this device.
     *
     * @return True if the serial number of the taximeter it went to is stored.
     */
    public boolean isInstalled() {
        return preferences.getString("SERIAL_NUMBER", "").length() > 0;
    }

    /**
     * Marks the update settings as changed. A change replaces the stored alarm time with the
     * configured one.
     *
     * @param changed True if an update setting changed.
     */
    public void setUpdatesChanged(boolean changed) {
        updatesChanged = changed;
        // Only true reschedules, with the configured hour and a log entry; false just clears the
        // flag.
        if (updatesChanged)
            rescheduleAlarm(true);
    }

    /**
     * Calculates a signature hash for a package.
     *
     * @param packageName Package name
     * @return Signature Hash
     */
    public String getPackageSignatureHash(String packageName) {
        // Returns the hash of the first signature that parses as a certificate and skips those
        // that fail. An unknown package or no usable signature gives "".
        PackageManager packageManager = context.getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            for (Signature signature : packageInfo.signatures) {
                byte[] bytes = signature.toByteArray();
                InputStream input = new ByteArrayInputStream(bytes);
                try {
                    CertificateFactory cf = CertificateFactory.getInstance(ScopedStorage.decodeString(""));
                    X509Certificate c = (X509Certificate) cf.generateCertificate(input);
                    return getCertificateHash(c);
                } catch (CertificateException | NoSuchAlgorithmException e) {
                    // next signature!
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // ignore
        }
        return "";
    }

    /**
     * Holt den Versionscode einer Anwendung aus den PackageInfo.
     *
     * @param packageName Package
     * @return Versionscode
     */
    @SuppressWarnings("deprecation")
    public int getVersionCode(String packageName) {
        // Returns -1 when the package is not installed.
        PackageManager packageManager = context.getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_META_DATA);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // ignore
            return -1;
        }
    }

    /**
     * Erzeugt ein zufälliges Token.
     *
     * @return Token aus Zeichen und Ziffern.
     */
    public static String generateRandomToken() {
        // Takes 64 random bits as a non-negative BigInteger in base 32 (digits 0-9 and a-v). That
        // is at most 13 characters, since 2^64 needs 12.8 base-32 digits, and fewer when the
        // leading digits are zero.
        return new BigInteger(64, new SecureRandom()).toString(32);
    }

    /**
     * Vergleicht zwei Versionen.
     *
     * @param version1 Version 1
     * @param version2 Version 2
     * @return -1, 0 oder 1; -99 bei ungültiger Version.
     */
    public static Integer compareVersions(String version1, String version2) {
        // A null version throws NullPointerException, which is not caught. A part at the first
        // difference that cannot be parsed as an int, including one past int range, gives -99.
        try {
            String[] token1 = version1.split(ScopedStorage.decodeString(""));
            String[] token2 = version2.split(ScopedStorage.decodeString(""));

            // Skips the leading parts that are equal as text; parts matched this way are never
            // parsed.
            int idx = 0;
            for (; idx < token1.length && idx < token2.length; idx++)
                if (!token1[idx].equals(token2[idx]))
                    break;
            if (idx < token1.length && idx < token2.length) {
                // Only the first differing part decides: ["1","2","10"] against ["1","2","9"]
                // gives 1. Parts that differ only in form, such as "01" and "1", give 0 whatever
                // follows.
                int diff = Integer.valueOf(token1[idx]).compareTo(Integer.valueOf(token2[idx]));
                return Integer.signum(diff);
            } else {
                // When all shared parts are equal, the longer version counts as newer, so
                // ["1","2","0"] against ["1","2"] gives 1.
                int diff = token1.length - token2.length;
                return Integer.signum(diff);
            }
        } catch (NumberFormatException e) {
            return -99;
        }
    }

    /**
     * Liefert die gecachte ID aus den sicheren Systemeinstellungen.
     *
     * @return ID
     */
    @SuppressLint("HardwareIds")
    public String getAndroidId() {
        if (androidId == null) {
            androidId = Settings.Secure.getString(context.getContentResolver(), ScopedStorage.decodeString(""));
            // A missing setting gives "", so callers can use the id.
            if (androidId == null)
                androidId = "";
        }
        return androidId;
    }

    /**
     * Erkennt, ob die Anwendung debugbar ist oder die Integritätsprüfung fehlschlägt.
     *
     * @return true, wenn Debug-Build oder Prüfstatus ungleich 0.
     */
    public boolean isDebuggable() {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0
                || IntegrityChecker.getStatus(context) != PackageManager.SIGNATURE_MATCH;
    }

    /**
     * Prüft, ob eine App mit diesem Package installiert ist.
     *
     * @param packageName Package
     * @return true, wenn App installiert ist.
     */
    @SuppressWarnings("deprecation")
    public boolean isPackageInstalled(String packageName) {
        PackageManager packageManager = context.getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_META_DATA);
            return packageInfo != null;
        } catch (PackageManager.NameNotFoundException e) {
            // ignore
        }
        return false;
    }

    /**
     * Finds a method taking one String by reflection and invokes it with the Class object as
     * receiver, casting the result to String. Checked reflection failures go to the caller, and
     * isEmulator catches every Exception around each call.
     */
    private static String invokeSystemProperty(String key)
            throws ClassNotFoundException, IllegalAccessException,
            NoSuchMethodException, InvocationTargetException {
        Class<?> clazz = Class.forName(ScopedStorage.decodeString(""));
        Method method = clazz.getMethod(ScopedStorage.decodeString(""), String.class);
        Object result = method.invoke(clazz, key);
        return (String) result;
    }

    /**
     * Converts a string to a hex-encoded hash.
     *
     * @param string Text
     * @return Hash as hex string.
     */
    public static String hashString(String string) {
        // Returns a lower-case hex digest of the string's bytes. If the encoding is unsupported,
        // the digest sees no input and the hash of empty data comes back. If the algorithm is
        // missing, a fixed fallback string is returned instead.
        try {
            MessageDigest digest = MessageDigest.getInstance(ScopedStorage.decodeString(""));
            digest.reset();
            try {
                digest.update(string.getBytes(ScopedStorage.decodeString("")));
            } catch (UnsupportedEncodingException e) {
                Log.e("", ScopedStorage.decodeString(""), e);
            }
            byte[] resultBytes = digest.digest();
            return toHex(resultBytes);
        } catch (NoSuchAlgorithmException e) {
            Log.e("", ScopedStorage.decodeString(""), e);
        }
        return ScopedStorage.decodeString("");
    }

    /**
     * Whether a network connection is available.
     *
     * @param ignoreMobil If true, mobile data network will not be accepted.
     * @return True, if Internet connection is available.
     */
    public boolean isNetworkAvailable(boolean ignoreMobil) {
        // The manager is fetched once and cached; without one, no network is reported.
        if (connectivityManager == null)
            connectivityManager = (ConnectivityManager) context.getSystemService(ScopedStorage.decodeString(""));
        if (connectivityManager == null)
            return false;

        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // A connecting network counts too; the short-circuit keeps networkInfo non-null for the
        // type check below.
        boolean status = networkInfo != null && networkInfo.isConnectedOrConnecting();
        // Wi-Fi only: mobile and every other transport type give false.
        if (ignoreMobil)
            return status && networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
        else
            return status;
    }

    private void sendEmailWithAttachment(String email, String subject, String text, File file) {
        Intent intent = new Intent(ScopedStorage.decodeString(""));
        intent.setType(ScopedStorage.decodeString(""));
        intent.putExtra(ScopedStorage.decodeString(""), new String[]{email});
        intent.putExtra(ScopedStorage.decodeString(""), subject);
        intent.putExtra(ScopedStorage.decodeString(""), text);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri uri = FileProvider.getUriForFile(context, ScopedStorage.decodeString(""), file);
            intent.putExtra(ScopedStorage.decodeString(""), uri);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            Uri uri = Uri.fromFile(file);
            intent.putExtra(ScopedStorage.decodeString(""), uri);
        }
        Intent chooserIntent = Intent.createChooser(intent, context.getString(R.string.send_logs_with));
        // Needed because the chooser is started from the application context, not from an
        // activity.
        chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooserIntent);
    }

    public boolean isInstalledFromStore(String packageName) {
        PackageManager packageManager = context.getPackageManager();
        try {
            // Throws IllegalArgumentException for an unknown package; a null installer gives false
            // because the constant is compared first.
            String installer = packageManager.getInstallerPackageName(packageName);
            return ScopedStorage.decodeString("").equals(installer);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    /**
     * Holt die Ziel-SDK-Version einer Anwendung aus den ApplicationInfo.
     *
     * @param context Context
     * @param packageName Ziel-Package
     * @return Ziel-SDK-Version oder -1
     */
    @SuppressWarnings("deprecation")
    public static int getTargetSdkVersion(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        try {
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            return applicationInfo.targetSdkVersion;
        } catch (PackageManager.NameNotFoundException e) {
            // ignore
            return -1;
        }
    }

    /**
     * Returns Download URL.
     *
     * @return Download URL.
     */
    public static String getDownloadUrl(Context context, SharedPreferences preferences) {
        String defaultUrl = context.getString(R.string.default_download_url);
        String url = preferences.getString(ScopedStorage.decodeString(""), defaultUrl);
        // A stored value equal to the legacy URL is replaced by the default for this call only;
        // the preference itself is not rewritten.
        if (url.equals(context.getString(R.string.legacy_download_url)))
            url = defaultUrl;
        return url;
    }

    /**
     * Setzt Alarm für den nächsten Update-Check.
     *
     * @param forenoon If true, the stored alarm time is ignored and the configured hour is used.
     * @param silent   If true, no log entry is written.
     */
    @SuppressLint("MissingPermission")
    public void scheduleAlarm(boolean forenoon, boolean silent) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(ScopedStorage.decodeString(""), Locale.US);
        AlarmManager am = (AlarmManager) context.getSystemService(ScopedStorage.decodeString(""));
        // Without an AlarmManager nothing is cancelled, set, stored or logged.
        if (am == null)
            return;
        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.putExtra("", true);
        // Lets the receiver run at foreground priority.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            intent.addFlags(Intent.FLAG_RECEIVER_FOREGROUND);
        // From API 31 a PendingIntent must state its mutability, and immutable is used there.
        int immutable = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) ? PendingIntent.FLAG_IMMUTABLE : 0;
        // Request code 2032 and the AlarmReceiver component must match cancelAlarm, since extras
        // are not part of the PendingIntent match.
        PendingIntent sender = PendingIntent.getBroadcast(context, 2032, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | immutable);
        // Removes the previous alarm, so each call leaves at most one pending.
        am.cancel(sender);

        // set defaults without last execution
        Calendar cal = Calendar.getInstance();
        // Starts from now with the configured minute; the hour is set below, depending on the
        // case.
        cal.set(Calendar.MINUTE, preferences.getInt(ScopedStorage.decodeString(""), 0));
        cal.set(Calendar.SECOND, 0);

        Calendar now = Calendar.getInstance();
        // The interval is milliseconds kept as a string and compared with
        // AlarmManager.INTERVAL_HOUR; an unparsable value reads as 0.
        int checkInterval = parseIntOrZero(
                preferences.getString(ScopedStorage.decodeString(""), ScopedStorage.decodeString("")));
        long lastRun = preferences.getLong(ScopedStorage.decodeString(""), 0L);
        boolean lastSet = false;
        // Three starting points: the stored alarm time unless forenoon is set; otherwise today at
        // the configured hour; or, for an hourly interval without forenoon, the current hour at
        // the configured minute.
        if (!forenoon && lastRun > 0L) {
            cal.setTimeInMillis(lastRun);
            lastSet = true;
        } else if (forenoon || checkInterval != AlarmManager.INTERVAL_HOUR) {
            cal.set(Calendar.HOUR_OF_DAY, preferences.getInt(ScopedStorage.decodeString(""), 4));
        }

        // Example, hourly: a stored 12:40 with now at 12:30 is kept. A stored 14:40 is more than
        // one interval ahead and is reset below.
        if (lastSet && !cal.before(now) && cal.getTimeInMillis() - now.getTimeInMillis() <= checkInterval) {
            // stored alarm is still ahead within one interval
            lastSet = false;
        } else {
            long diff = cal.getTimeInMillis() - now.getTimeInMillis();
            // Only a start more than one interval ahead is reset; a start in the past is moved
            // forward by the loop below.
            if (diff > checkInterval) {
                String dateString = simpleDateFormat.format(lastRun);
                Log.w("",
                        ScopedStorage.decodeString("") + dateString);

                // reset to the configured time of today
                cal = (Calendar) now.clone();
                cal.set(Calendar.MINUTE, preferences.getInt(ScopedStorage.decodeString(""), 0));
                cal.set(Calendar.SECOND, 0);
                if (forenoon || checkInterval != AlarmManager.INTERVAL_HOUR)
                    cal.set(Calendar.HOUR_OF_DAY, preferences.getInt(ScopedStorage.decodeString(""), 4));
                lastSet = false;
            }
            // Steps in whole intervals to the first time strictly after now. Example, daily at
            // 4:00 with now at 10:00: 4:00 today becomes 4:00 tomorrow.
            while (!cal.after(now))
                cal.add(Calendar.MILLISECOND, checkInterval);    // = + checkInterval
        }

        // Still set only when the stored time lay in the past. Example, hourly: a stored 10:00
        // with now at 12:30 steps to 13:00 and logs a missed alarm because 2.5 h have passed. It
        // then goes back one interval to 12:00, a past time, so the alarm fires at once.
        if (lastSet) {
            String dateString = simpleDateFormat.format(lastRun);
            Log.w("",
                    ScopedStorage.decodeString("") + dateString);
            if (now.getTimeInMillis() - lastRun >= checkInterval)
                getLogAppender().logInfo(String.format(context.getString(R.string.missed_alarm), dateString));
            cal.add(Calendar.MILLISECOND, -checkInterval);
        }

        // set alarm for the next update check
        boolean inexact;
        // An app targeting API 31 or higher, running on API 31 or higher without the exact-alarm
        // grant, falls back to an inexact alarm that may fire later; the log entry then uses the
        // inexact message.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                && getTargetSdkVersion(context, context.getPackageName()) >= Build.VERSION_CODES.S
                && !am.canScheduleExactAlarms()) {
            //noinspection InlinedApi
            am.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), sender);
            inexact = true;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), sender);
            inexact = false;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            am.setExact(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), sender);
            inexact = false;
        } else {
            // Before API 19 a repeating alarm is used, so the system repeats it by the interval
            // without a new call.
            am.setRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), checkInterval, sender);
            inexact = false;
        }

        // store alarm time and create log entry
        preferences.edit().putLong(ScopedStorage.decodeString(""), cal.getTimeInMillis()).apply();
        // silent only skips this entry; the missed-alarm entry and the warnings above are written
        // regardless.
        if (!silent)
            getLogAppender().logInfo(String.format(context.getString(inexact
                    ? R.string.next_update_check_inexact : R.string.next_update_check), simpleDateFormat.format(cal.getTime())));
    }

    /**
     * Surrounding spaces are ignored: " 42 " gives 42, and "4x" gives the default. A null string
     * throws NullPointerException, which is not caught.
     */
    public static int parseIntOrDefault(String intString, int defaultValue) {
        try {
            return Integer.parseInt(intString.trim());
        } catch (NumberFormatException e) {
            // ignore
        }
        return defaultValue;
    }

    public static int parseIntOrZero(String intString) {
        return parseIntOrDefault(intString, 0);
    }

    /**
     * Löscht den nächsten Alarm.
     */
    public void cancelAlarm() {
        // Builds the same intent and request code as scheduleAlarm so the cancel matches the
        // pending alarm; without an AlarmManager it does nothing.
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(ScopedStorage.decodeString(""));
        if (alarmManager != null) {
            Intent intent = new Intent(context, AlarmReceiver.class);
            intent.putExtra("", true);
            int immutable = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) ? PendingIntent.FLAG_IMMUTABLE : 0;
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 2032, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | immutable);
            alarmManager.cancel(pendingIntent);
        }
    }

    /**
     * Liefert den Datei-Logger für eine fortlaufende Log-Datei und erzeugt ihn bei Bedarf.
     *
     * @return Datei-Logger
     */
    public synchronized RotatingFileAppender getLogAppender() {
        // Created once under the lock; 512 << 10 is 524288. If creation throws, null is returned
        // and the next call tries again.
        if (logAppender == null) {
            try {
                logAppender = new RotatingFileAppender(context, "", 512 << 10, 2);
            } catch (IOException e) {
                Log.e("", ScopedStorage.decodeString(""), e);
            }
        }
        return logAppender;
    }

    /**
     * Löscht den nächsten Alarm und erzeugt einen neuen.
     *
     * @param forenoon If true, the stored alarm time is ignored and the configured hour is used.
     */
    public void rescheduleAlarm(boolean forenoon) {
        // Not silent, so the new time is logged; scheduleAlarm cancels the old alarm itself.
        scheduleAlarm(forenoon, false);
    }

    /**
     * Two lower-case hex digits per byte, high nibble first. The masks drop the sign extension, so
     * byte -1 gives "ff" and 10 gives "0a".
     */
    private static String toHex(byte[] input) {
        StringBuilder sb = new StringBuilder(input.length << 1);
        for (byte b : input) {
            sb.append(Character.forDigit((b & 0xf0) >> 4, 16));
            sb.append(Character.forDigit((b & 0x0f), 16));
        }
        return sb.toString();
    }

    /**
     * Liefert den Wert von ValueAdjuster, außer das Gerätemodell steht mit genau
     * dieser Abweichung in der Ausnahmeliste; dann bleibt der Ausgangswert.
     *
     * @param value  Ausgangswert
     * @param amount Zweiter Parameter für ValueAdjuster
     * @return angepasster Wert oder Ausgangswert
     */
    public static int getAdjustedVersion(int value, int amount) {
        int adjusted = ValueAdjuster.adjust(value, amount);
        // Example: model X, value 10 and adjusted 12 look up "X:2"; an unchanged value skips the
        // lookup.
        if (adjusted != value && ignoredDeviceModels.contains("" + Build.MODEL + ':' + (adjusted - value))) {
            return value;
        }
        return adjusted;
    }

    /**
     * Hash over the certificate's DER encoding, as lower-case hex.
     */
    private static String getCertificateHash(X509Certificate certificate) throws NoSuchAlgorithmException, CertificateEncodingException {
        MessageDigest md = MessageDigest.getInstance(ScopedStorage.decodeString(""));
        md.update(certificate.getEncoded());
        return toHex(md.digest());
    }

    /**
     * Liefert den gesicherten Hash für ein Passwort zurück.
     *
     * @param password Passwort
     * @param salt     Salt
     * @return Hash
     */
    public static String hashPassword(String password, String salt) {
        // TextUtils.isEmpty covers null too, so a null or empty password gives "".
        if (TextUtils.isEmpty(password))
            return "";
        char[] passwordChars = password.toCharArray();
        // String.getBytes uses the platform default charset; a null salt throws
        // NullPointerException.
        byte[] saltBytes = salt.getBytes();

        // 1000 iterations and a key length of 20 << 3 = 160 bits, so the result is 20 bytes, or 40
        // hex characters.
        PBEKeySpec spec = new PBEKeySpec(passwordChars, saltBytes, 1000, 20 << 3);
        try {
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(ScopedStorage.decodeString(""));
            byte[] hashedPassword = keyFactory.generateSecret(spec).getEncoded();
            return toHex(hashedPassword);
        } catch (NoSuchAlgorithmException | InvalidKeySpecException e) {
            // The same "" as for an empty password, so callers cannot tell the two apart.
            return "";
        }
    }

    /**
     * Berechnet den nächsten Update Zeitpunkt.
     *
     * @return Zeitpunkt der nächsten geplanten Prüfung in Millisekunden.
     */
    public long getNextCheckTime() {
        // Only estimates from the settings: the stored alarm time is not read, and nothing is
        // scheduled or stored.
        Calendar nextCheck = Calendar.getInstance();
        nextCheck.set(Calendar.MINUTE, preferences.getInt(ScopedStorage.decodeString(""), 0));
        nextCheck.set(Calendar.SECOND, 0);
        int checkInterval = parseIntOrZero(
                preferences.getString(ScopedStorage.decodeString(""), ScopedStorage.decodeString("")));
        // Hourly gives the configured minute of the next hour, e.g. minute 15 at 10:40 gives
        // 11:15; otherwise the configured hour today.
        if (checkInterval == AlarmManager.INTERVAL_HOUR) {
            nextCheck.add(Calendar.HOUR, 1);
        } else
            nextCheck.set(Calendar.HOUR_OF_DAY, preferences.getInt(ScopedStorage.decodeString(""), 4));
        Calendar now = Calendar.getInstance();
        // Advances in whole intervals while still before now; e.g. daily at 4:00 with now at 10:00
        // gives 4:00 tomorrow.
        while (nextCheck.before(now)) {
            nextCheck.add(Calendar.MILLISECOND, checkInterval);
        }
        return nextCheck.getTimeInMillis();
    }

    public static synchronized UpdateHelper getInstance(Context context) {
        // The first caller's context decides; later arguments are ignored.
        if (instance == null) {
            instance = new UpdateHelper(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Lesen der letzten Zeilen einer Log-Datei.
     *
     * @param logFile Log-Datei
     * @param output  Ausgabe-Puffer
     */
    public void readLogTail(String logFile, StringBuilder output) {
        ReversedLinesFileReader reader = null;
        // An I/O error ends reading silently and keeps the lines read so far.
        try {
            File file = new File(logFile);
            reader = new ReversedLinesFileReader(file, CharsetResolver.resolve(ScopedStorage.decodeString("")));
            String line;
            // Reads from the end of the file, so lines come newest first.
            while ((line = reader.readLine()) != null) {
                // Checked before each append, so the result may pass 52428 characters by one line.
                // Text already in output counts towards the limit.
                if (output.length() >= 52428)
                    break;
                output.append(line);
                output.append('\n');
            }
        } catch (IOException e) {
            // ignore
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
    }
}
