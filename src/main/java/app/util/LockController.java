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
        ITaximeterService s = MainActivity.getTaximeterService(activity);
        if (s == null || !MainActivity.isSettingsEnabled(activity) || MainActivity.getRequestCode() != 0) {
            MainActivity.getLogAppender(activity).appendLog(activity.getString(R.string.lock_failed));
            Toast.makeText(activity, R.string.lock_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            String packageName = s.getInstallId();
            boolean ok = !s.isLocked() && !s.isAllSettingsLocked();
            if (ok) {
                MainActivity.getPrefs(activity).edit().putString(
                        ScopedStorage.decodeString(""),
                        MainActivity.getCipher(activity).encrypt(packageName)).apply();
                ok = s.lock();
                if (ok && lockAll)
                    ok = s.lockAllSettings();
            }
            if (ok) {
                String salt = UpdateHelper.generateRandomToken();
                String packageHash = UpdateHelper.hashString(packageName);
                StringCipher cipher = new XxteaStringCipher(
                        activity.getPackageName(),
                        salt.getBytes(),
                        password);
                MainActivity.getPrefs(activity).edit()
                        .putString(ScopedStorage.decodeString(""), salt)
                        .putString(ScopedStorage.decodeString(""), cipher.encrypt(packageHash))
                        .putString(ScopedStorage.decodeString(""), MainActivity.getCipher(activity).encrypt(
                                UpdateHelper.hashPassword(password, salt))).apply();
                MainActivity.refreshLockMenu(activity);

                if (lockAll) {
                    MainActivity.getLogAppender(activity).appendLog(activity.getString(R.string.locked_all_settings));
                } else {
                    MainActivity.getLogAppender(activity).appendLog(activity.getString(R.string.locked));
                }
                Toast.makeText(activity, R.string.locked, Toast.LENGTH_SHORT).show();
                MainActivity.showWarningDialogFor(activity, activity.getString(R.string.locked_title),
                        String.format(activity.getString(R.string.locked_msg), packageName));
            } else {
                MainActivity.getLogAppender(activity).appendLog(activity.getString(R.string.lock_failed));
                Toast.makeText(activity, R.string.lock_failed, Toast.LENGTH_SHORT).show();
            }
        } catch (RemoteException e) {
            Log.e(ScopedStorage.decodeString(""), ScopedStorage.decodeString(""), e);
            MainActivity.getLogAppender(activity).appendLog(activity.getString(R.string.lock_failed));
            Toast.makeText(activity, R.string.lock_failed, Toast.LENGTH_SHORT).show();
        }
    }

    private void tryUnlock(String password) {
        try {
            String saltWithHash = MainActivity.getPrefs(activity).getString(
                    ScopedStorage.decodeString(""), "");
            if (!UpdateHelper.hashPassword(password, saltWithHash).equals(
                    MainActivity.getCipher(activity).decrypt(
                            MainActivity.getPrefs(activity).getString(ScopedStorage.decodeString(""), "")))) {
                MainActivity.getLogAppender(activity).appendLog(activity.getString(R.string.incorrect_password));
                Toast.makeText(activity, R.string.incorrect_password, Toast.LENGTH_SHORT).show();
                return;
            }

            ITaximeterService s = MainActivity.getTaximeterService(activity);
            if (s != null) {
                try {
                    String packageName = MainActivity.getCipher(activity).decrypt(MainActivity.getPrefs(activity)
                            .getString(ScopedStorage.decodeString(""), ""));
                    boolean ok = packageName.equals(s.getInstallId());
                    if (!ok) {
                        MainActivity.getLogAppender(activity).appendLog(activity.getString(R.string.reinstalled_since_lock));
                        Toast.makeText(activity, R.string.reinstalled_since_lock, Toast.LENGTH_LONG).show();
                        return;
                    } else {
                        packageName = UpdateHelper.hashString(packageName);
                        StringCipher cipher = new XxteaStringCipher(
                                activity.getPackageName(),
                                saltWithHash.getBytes(),
                                password);
                        String expectedPackageHash = "";
                        try {
                            expectedPackageHash = cipher.decrypt(
                                    MainActivity.getPrefs(activity).getString(ScopedStorage.decodeString(""), ""));
                        } catch (TamperException ignored) {
                        }
                        if (expectedPackageHash == null || expectedPackageHash.length() == 0
                                || !expectedPackageHash.equals(packageName)) {
                            MainActivity.getLogAppender(activity).appendLog(activity.getString(R.string.signature_failed));
                            Toast.makeText(activity, R.string.signature_failed, Toast.LENGTH_LONG).show();
                            return;
                        } else {
                            ok = s.isAllSettingsLocked() ? s.unlockAllSettings() : ok;
                            ok = !ok || !s.isLocked() ? ok : s.unlock();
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
                    Log.e(ScopedStorage.decodeString(""), ScopedStorage.decodeString(""), e);
                }
            }
        } catch (TamperException e) {
            MainActivity.getLogAppender(activity).appendLog(activity.getString(R.string.tamper_detected));
        }
        Toast.makeText(activity, R.string.unlock_failed, Toast.LENGTH_SHORT).show();
    }

    public static void showMessage(LockController c, String password) {
        c.tryUnlock(password);
    }

    public static void showResult(LockController c, boolean lockAll, String password) {
        c.lock(lockAll, password);
    }
}
