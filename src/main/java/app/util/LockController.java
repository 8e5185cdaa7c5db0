/*
 * Locks and unlocks the taximeter service's settings behind a user password. lock checks that the
 * service is present, settings are enabled and storage status is 0. It then saves the encrypted
 * install id, calls lock and optionally lockAllSettings, and stores a random salt, the salted
 * password hash and an encrypted install-id hash in the activity's preferences. tryUnlock checks
 * the password hash, that the install id still matches, and that the stored hash decrypts
 * correctly with the same password. Only then does it unlock and remove stored entries. Results go
 * to the activity's log appender and to toasts.
 */
package app.util;

import android.os.RemoteException;
import android.util.Log;
import android.widget.Toast;

import com.welbenix.android.presetupdater.R;
import com.welbenix.android.presetupdater.activity.MainActivity;
import com.welbenix.android.taximeter.ITaximeterService;

public final class LockController {
    public final MainActivity activity;

    private LockController(MainActivity activity) {
        this.activity = activity;
    }

    public LockController(MainActivity activity, AccessMarker marker) {
        this(activity);
    }

    private void lock(boolean lockAll, String password) {
        ITaximeterService taximeterService = MainActivity.getTaximeterService(activity);
        // A failed precondition logs and toasts lock_failed, then returns before any service call
        // or preference write.
        if (taximeterService == null || !MainActivity.isSettingsEnabled(activity) || MainActivity.getStorageStatus() != 0) {
            MainActivity.getLogAppender(activity).appendLog(activity.getString(R.string.lock_failed));
            Toast.makeText(activity, R.string.lock_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            String installId = taximeterService.getInstallId();
            // Locking proceeds only when neither lock is already on. Otherwise ok stays false and
            // the failure branch below runs.
            boolean ok = !taximeterService.isLocked() && !taximeterService.isAllSettingsLocked();
            if (ok) {
                // The encrypted install id is written before lock() is tried, so it stays in
                // preferences if locking then fails. tryUnlock later compares it with the
                // service's id.
                MainActivity.getPrefs(activity).edit().putString(
                        ScopedStorage.decodeString(""),
                        MainActivity.getCipher(activity).encrypt(installId)).apply();
                ok = taximeterService.lock();
                // lockAllSettings runs only after lock succeeded, and its result then decides ok.
                if (ok && lockAll)
                    ok = taximeterService.lockAllSettings();
            }
            if (ok) {
                // The salt is stored in plain form and also feeds the cipher's key material, so
                // tryUnlock can rebuild the same cipher from preferences and the password.
                String salt = UpdateHelper.generateRandomToken();
                String installIdHash = UpdateHelper.hashString(installId);
                StringCipher cipher = new XxteaStringCipher(
                        activity.getPackageName(),
                        salt.getBytes(),
                        password);
                // Three entries are written: the salt, the install-id hash encrypted with the
                // password-keyed cipher, and the salted password hash encrypted with the activity
                // cipher. tryUnlock reads all three back.
                MainActivity.getPrefs(activity).edit()
                        .putString(ScopedStorage.decodeString(""), salt)
                        .putString(ScopedStorage.decodeString(""), cipher.encrypt(installIdHash))
                        .putString(ScopedStorage.decodeString(""), MainActivity.getCipher(activity).encrypt(
                                UpdateHelper.hashPassword(password, salt))).apply();
                MainActivity.refreshLockMenu(activity);

                if (lockAll) {
                    MainActivity.getLogAppender(activity).appendLog(activity.getString(R.string.locked_all_settings));
                } else {
                    MainActivity.getLogAppender(activity).appendLog(activity.getString(R.string.locked));
                }
                Toast.makeText(activity, R.string.locked, Toast.LENGTH_SHORT).show();
                // The dialog text inserts the install id into locked_msg with String.format.
                MainActivity.showWarningDialogFor(activity, activity.getString(R.string.locked_title),
                        String.format(activity.getString(R.string.locked_msg), installId));
            } else {
                MainActivity.getLogAppender(activity).appendLog(activity.getString(R.string.lock_failed));
                Toast.makeText(activity, R.string.lock_failed, Toast.LENGTH_SHORT).show();
            }
        } catch (RemoteException e) {
            // A RemoteException from any service call ends in the same lock_failed report after
            // the stack trace is logged.
            Log.e(ScopedStorage.decodeString(""), ScopedStorage.decodeString(""), e);
            MainActivity.getLogAppender(activity).appendLog(activity.getString(R.string.lock_failed));
            Toast.makeText(activity, R.string.lock_failed, Toast.LENGTH_SHORT).show();
        }
    }

    private void tryUnlock(String password) {
        try {
            // A missing salt or stored hash defaults to "", so the comparison still runs. A
            // TamperException from any step below ends at tamper_detected followed by the
            // unlock_failed toast.
            String salt = MainActivity.getPrefs(activity).getString(
                    ScopedStorage.decodeString(""), "");
            if (!UpdateHelper.hashPassword(password, salt).equals(
                    MainActivity.getCipher(activity).decrypt(
                            MainActivity.getPrefs(activity).getString(ScopedStorage.decodeString(""), "")))) {
                MainActivity.getLogAppender(activity).appendLog(activity.getString(R.string.incorrect_password));
                Toast.makeText(activity, R.string.incorrect_password, Toast.LENGTH_SHORT).show();
                return;
            }

            ITaximeterService taximeterService = MainActivity.getTaximeterService(activity);
            if (taximeterService != null) {
                try {
                    String installId = MainActivity.getCipher(activity).decrypt(MainActivity.getPrefs(activity)
                            .getString(ScopedStorage.decodeString(""), ""));
                    // If the install id differs from the one saved at lock time, the method
                    // reports reinstalled_since_lock and returns without calling lock or unlock on
                    // the service.
                    boolean ok = installId.equals(taximeterService.getInstallId());
                    if (!ok) {
                        MainActivity.getLogAppender(activity).appendLog(activity.getString(R.string.reinstalled_since_lock));
                        Toast.makeText(activity, R.string.reinstalled_since_lock, Toast.LENGTH_LONG).show();
                        return;
                    } else {
                        installId = UpdateHelper.hashString(installId);
                        // The cipher is built from the same package name, salt bytes and password
                        // as in lock, so decrypting the stored entry should give the hash of the
                        // current install id.
                        StringCipher cipher = new XxteaStringCipher(
                                activity.getPackageName(),
                                salt.getBytes(),
                                password);
                        String expectedInstallIdHash = "";
                        // A TamperException here is swallowed and leaves the empty string, which
                        // the check below treats as a signature failure.
                        try {
                            expectedInstallIdHash = cipher.decrypt(
                                    MainActivity.getPrefs(activity).getString(ScopedStorage.decodeString(""), ""));
                        } catch (TamperException ignored) {
                        }
                        if (expectedInstallIdHash == null || expectedInstallIdHash.length() == 0
                                || !expectedInstallIdHash.equals(installId)) {
                            MainActivity.getLogAppender(activity).appendLog(activity.getString(R.string.signature_failed));
                            Toast.makeText(activity, R.string.signature_failed, Toast.LENGTH_LONG).show();
                            return;
                        } else {
                            // ok is true on entry. unlockAllSettings runs only if all settings are
                            // locked, and unlock runs only if ok is still true and the service is
                            // locked. A service with neither lock therefore gives ok true.
                            ok = taximeterService.isAllSettingsLocked() ? taximeterService.unlockAllSettings() : ok;
                            ok = !ok || !taximeterService.isLocked() ? ok : taximeterService.unlock();
                            if (ok) {
                                MainActivity.getPrefs(activity).edit().remove(
                                        ScopedStorage.decodeString("")).remove(
                                        ScopedStorage.decodeString("")).remove(
                                        ScopedStorage.decodeString("")).remove(
                                        ScopedStorage.decodeString("")).apply();
                                MainActivity.refreshLockMenu(activity);
                                MainActivity.getLogAppender(activity).appendLog(activity.getString(R.string.unlocked));
                                Toast.makeText(activity, R.string.unlocked, Toast.LENGTH_SHORT).show();
                                return;
                            }
                        }
                    }
                } catch (RemoteException e) {
                    // A RemoteException is only logged, and control falls through to the
                    // unlock_failed toast.
                    Log.e(ScopedStorage.decodeString(""), ScopedStorage.decodeString(""), e);
                }
            }
        } catch (TamperException e) {
            MainActivity.getLogAppender(activity).appendLog(activity.getString(R.string.tamper_detected));
        }
        // This is reached when the service is null, a service unlock returns false, a
        // RemoteException occurs, or a tamper is detected.
        Toast.makeText(activity, R.string.unlock_failed, Toast.LENGTH_SHORT).show();
    }

    /**
     * Static entry points through which callers reach the private lock and tryUnlock methods.
     */
    public static void callTryUnlock(LockController controller, String password) {
        controller.tryUnlock(password);
    }

    public static void callLock(LockController controller, boolean lockAll, String password) {
        controller.lock(lockAll, password);
    }
}
