/*
 * Binds MainActivity to the taximeter's remote service. On connect, it stores the service proxy in
 * the activity, then runs ordered checks: API version, API enabled, taximeter running, download
 * URL, and serial and lock state. A failed version or enabled check shows an error dialog, and no
 * later steps run. All shared state goes through MainActivity's static accessors. On disconnect,
 * it clears the proxy and shows a lost-connection dialog unless the activity reports it is paused.
 */
package app.util;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.welbenix.android.presetupdater.R;
import com.welbenix.android.presetupdater.activity.MainActivity;
import com.welbenix.android.taximeter.ITaximeterService;

public final class TaximeterServiceConnection implements ServiceConnection {
    /**
     * The activity whose service reference, preferences, log appender and dialogs both callbacks
     * read and update.
     */
    public final MainActivity activity;

    public TaximeterServiceConnection(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // The proxy is stored before anything else so the getter below, and other activity code,
        // see the new service; if it reads back null, nothing else runs.
        MainActivity.setTaximeterService(activity, ServiceBinderHelper.asInterface(service));

        ITaximeterService taximeterService = MainActivity.getTaximeterService(activity);
        if (taximeterService == null) {
            return;
        }
        try {
            String apiVersion = taximeterService.getApiVersion();
            Log.i("MainActivity", "Connected to API version: " + apiVersion);

            // A negative comparison against "1.1.2" takes the incorrect-version branch, which logs
            // the reported version, shows a dialog and makes no further service calls.
            boolean incorrectVersion = UpdateHelper.compareVersions(apiVersion, "1.1.2") < 0;
            if (incorrectVersion) {
                MainActivity.getLogAppender(activity).append(
                        String.format(activity.getString(R.string.api_version), apiVersion));
                MainActivity.showResErrorDialogFor(activity,
                        R.string.incorrect_version_title,
                        R.string.incorrect_version_msg);

            } else if (!taximeterService.isApiEnabled()) {
                // Reached only after the version check passes; a disabled API shows its own
                // dialog, and the start, URL and serial steps are skipped.
                MainActivity.showResErrorDialogFor(activity,
                        R.string.enable_api_title,
                        R.string.enable_api_msg);

            } else {
                if (!taximeterService.isRunning()) {
                    // startTaximeter is called only when the meter is not already running, and its
                    // result is recorded in the activity.
                    MainActivity.setStartedTaximeter(activity, taximeterService.startTaximeter(activity.getPackageName()));
                    // For version code 130 or higher, the loop waits at most about 30 seconds,
                    // blocking the thread this callback runs on.
                    if (MainActivity.getUpdateHelper(activity).getVersionCode("com.welbenix.android.taximeter") >= 130) {
                        // Wait up to 60 half-second intervals for the taximeter to come up
                        for (int retries = 0; !taximeterService.isRunning() && retries < 60; retries++) {
                            try {
                                Thread.sleep(500);
                            } catch (InterruptedException e) {
                                // The interrupt flag is restored, but the loop keeps polling until
                                // the meter runs or the retries run out.
                                Thread.currentThread().interrupt();
                            }
                        }
                    } else {
                        // Older versions get no wait, so the isRunning check below can still be
                        // false right after starting.
                        Toast.makeText(activity, R.string.starting_taximeter, Toast.LENGTH_SHORT).show();
                    }
                }
                if (taximeterService.isRunning()) {
                    // The service is asked for a URL only when none is stored and the update
                    // helper reports nothing installed; the empty default makes a missing
                    // preference count as unset.
                    if (MainActivity.getPrefs(activity).getString("PREF_DOWNLOAD_URL", "").length() == 0
                            && !MainActivity.getUpdateHelper(activity).isInstalled()) {
                        String downloadUrl = taximeterService.getDownloadUrl();
                        // A null or empty URL from the service leaves both the preference and the
                        // view unchanged.
                        if (!TextUtils.isEmpty(downloadUrl)) {
                            MainActivity.getPrefs(activity).edit().putString("PREF_DOWNLOAD_URL", downloadUrl).apply();
                            TextView downloadUrlText = activity.findViewById(R.id.download_url);
                            // The view shows what UpdateHelper derives from the saved preferences,
                            // not the raw service string.
                            downloadUrlText.setText(
                                    UpdateHelper.getDownloadUrl(activity, MainActivity.getPrefs(activity)));
                        }
                    }
                    TextView serialText = activity.findViewById(R.id.serial_number);
                    String serialNumber = taximeterService.getSerialNumber();
                    serialText.setText(serialNumber);
                    // The stored SERIAL_NUMBER is decoded with the activity's cipher and compared
                    // to the live serial; a mismatch while installed shows the reinstalled error.
                    if (MainActivity.getUpdateHelper(activity).isInstalled()
                            && !MainActivity.getCipher(activity)
                            .decode(MainActivity.getPrefs(activity).getString("SERIAL_NUMBER", ""))
                            .equals(taximeterService.getSerialNumber())) {
                        MainActivity.showResErrorDialogFor(activity,
                                R.string.reinstalled_title,
                                R.string.reinstalled_msg);
                    } else if ((taximeterService.isLocked() || taximeterService.isSealed())
                            && (!MainActivity.getUpdateHelper(activity).isInstalled()
                            || !MainActivity.getCipher(activity)
                            .decode(MainActivity.getPrefs(activity).getString("SERIAL_NUMBER", ""))
                            .equals(taximeterService.getSerialNumber()))) {
                        // The first branch already handled an installed mismatch, so this branch
                        // fires only for a locked or sealed meter when the update helper reports
                        // not installed.
                        MainActivity.showResErrorDialogFor(activity,
                                R.string.already_locked_title,
                                R.string.already_locked_msg);
                    }
                }
            }

        } catch (TamperException e) {
            // A TamperException from any call in the try block is written to the activity's log
            // appender instead of propagating.
            MainActivity.getLogAppender(activity).append(
                    activity.getString(R.string.tamper_detected_serial));

        } catch (RemoteException e) {
            // Remote failures are only logged; the stored service reference is kept.
            Log.e("MainActivity", "RemoteException", e);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        Log.w("MainActivity", "Taximeter Service DISconnected");
        // Clearing the proxy makes later getTaximeterService calls return null until the next
        // connect.
        MainActivity.setTaximeterService(activity, null);
        // The lost-connection dialog is shown only when isPausedFor reports false for the
        // activity.
        if (!MainActivity.isPausedFor(activity)) {
            MainActivity.showResErrorDialogFor(activity,
                    R.string.lost_connection_title,
                    R.string.lost_connection_msg);
        }
    }
}
