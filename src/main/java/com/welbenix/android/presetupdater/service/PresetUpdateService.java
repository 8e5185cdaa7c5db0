/*
 * Runs as a foreground service that checks whether preset updates may run and, if they may, binds
 * to a remote ITaximeterService. onCreate goes to the foreground, gets the shared UpdateHelper,
 * its logger and the default preferences, and raises a stored start counter. If the requirements
 * fail, it stops itself without logging. onStartCommand repeats that check with logging,
 * reschedules the alarm when an alarm started the service, records the active-mode flag and then
 * binds. The binder, the connection object and the background task are each given this service,
 * and the static accessors at the end let outside code read and set its private state.
 */
package com.welbenix.android.presetupdater.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.welbenix.android.presetupdater.R;
import com.welbenix.android.presetupdater.activity.MainActivity;
import com.welbenix.android.presetupdater.logging.RotatingFileAppender;
import com.welbenix.android.taximeter.ITaximeterService;

import java.security.Security;

import org.conscrypt.Conscrypt;

import app.util.PresetUpdateBinder;
import app.util.UpdateHelper;
import app.util.ServiceTaximeterConnection;
import app.util.ScopedStorage;
import app.util.XxteaStringCipher;
import app.util.StringCipher;
import app.util.PresetUpdateTask;
import app.util.PresetServiceStopper;
import app.util.StorageChecker;
import app.util.PermissionList;

public final class PresetUpdateService extends Service {

    /**
     * Volatile so that a value written in onStartCommand is seen by other threads without locking,
     * for example code running on the AsyncTask thread pool.
     */
    private volatile boolean activeMode;
    /**
     * True from a successful bindService until unbindService runs. The synchronized bind and
     * unbind methods read and change it, so the two cannot interleave.
     */
    private boolean connected;
    /**
     * Set only through setServiceBound. Unbinding calls disconnect only while this is true and
     * taximeterService is non-null.
     */
    private boolean serviceBound;

    private UpdateHelper updateHelper;
    private ConnectivityReceiver connectivityReceiver;
    private SharedPreferences preferences;
    private RotatingFileAppender logger;
    private StringCipher cipher;
    private PresetServiceStopper networkMonitor;
    private ITaximeterService taximeterService;
    private String presetName;
    private final IBinder binder = new PresetUpdateBinder(this);
    /**
     * The same instance must go to both bindService and unbindService, so it is created once and
     * kept.
     */
    private final ServiceConnection serviceConnection =
            new ServiceTaximeterConnection(this);

    static {
        // Conscrypt as the preferred security provider before Android 10
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            // Position 1 puts Conscrypt first in the provider lookup order. The static block runs
            // once, when the class is loaded, before any instance exists.
            Security.insertProviderAt(Conscrypt.newProvider(), 1);
        }
    }

    /**
     * Returns true only if the package is installed, the enable preference is on (it defaults to
     * true), every required permission is granted, the device is not an emulator and storage
     * access is available. A missing package returns at once. The enable and permission checks are
     * both evaluated and logged before they are combined, so one call can report both problems.
     * The emulator and storage failures are never logged, and silently=true suppresses all
     * messages.
     */
    private boolean checkRequirements(boolean silently) {
        if (!updateHelper.isPackageInstalled(
                ScopedStorage.decodeString(""))) {
            if (!silently) {
                logger.logInfo(getString(R.string.install_taximeter_msg));
            }
            return false;
        }
        final boolean isEnabled = preferences.getBoolean(
                ScopedStorage.decodeString(""), true);
        final boolean hasPermissions = hasRequiredPermissions();
        if (!isEnabled && !silently) {
            logger.logInfo(getString(R.string.updates_are_disabled));
        }
        if (!hasPermissions && !silently) {
            logger.logInfo(getString(R.string.required_permissions_msg));
        }
        return hasPermissions && isEnabled && !updateHelper.isEmulator() &&
                StorageChecker.hasStorageAccess(this);
    }

    @SuppressLint("StaticFieldLeak")
    private void runInBackground() {
        // Each call starts a new task. THREAD_POOL_EXECUTOR lets it run in parallel with other
        // AsyncTasks instead of waiting in the default serial queue.
        new PresetUpdateTask(this).executeOnExecutor(
                AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Does nothing while already connected, so repeated start commands do not bind twice.
     */
    private synchronized void bindTaximeterService() {
        if (!connected) {
            final Intent intent = new Intent();
            intent.setClassName(
                    ScopedStorage.decodeString(""),
                    ScopedStorage.decodeString(""));
            // BIND_AUTO_CREATE starts the target service if it is not running. A false result
            // means binding failed, so the failure is logged and this service stops.
            connected = bindService(intent, serviceConnection, BIND_AUTO_CREATE);
            if (!connected) {
                logger.logInfo(getString(R.string.lost_connection_msg));
                stopSelf();
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        try {
            // Notification id 1. A failure here is only logged, and setup continues without
            // foreground status.
            startForeground(1, buildNotification());
        } catch (Exception ex) {
            Log.w("PresetUpdateService",
                    ScopedStorage.decodeString(""), ex);
        }
        updateHelper = UpdateHelper.getInstance(this);
        logger = updateHelper.getLogAppender();
        logger.logInfo(getString(R.string.service_started));
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The counter starts at 0 when absent. The incremented value is written asynchronously by
        // apply().
        final long startCount = preferences.getLong(
                ScopedStorage.decodeString(""), 0);
        preferences.edit().putLong(
                ScopedStorage.decodeString(""), startCount + 1).apply();
        cipher = new XxteaStringCipher(this);
        networkMonitor = new PresetServiceStopper(this, null);
        // Silent check, so a start that fails its requirements is not logged from here.
        if (!checkRequirements(true)) {
            stopSelf();
        }
    }

    @Override
    public void onDestroy() {
        // Null when no receiver was ever set through setConnectivityReceiver, and then there is
        // nothing to unregister.
        if (connectivityReceiver != null) {
            unregisterReceiver(connectivityReceiver);
        }
        unbindTaximeterService();
        logger.logInfo(getString(R.string.service_terminated));
        stopForeground(true);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent is what the system passes when it restarts a START_STICKY service after
        // killing it, and activeMode then falls back to false.
        if (intent != null) {
            if (intent.getBooleanExtra("alarm_call", false)) {
                logger.logInfo(getString(R.string.service_started_by_alarm));
                // The stored long is overwritten with the next check time only when it is already
                // greater than zero.
                if (preferences.getLong(
                        ScopedStorage.decodeString(""), 0) > 0) {
                    preferences.edit().putLong(
                            ScopedStorage.decodeString(""),
                            updateHelper.getNextCheckTime()).apply();
                }
                // Debuggable builds cancel the alarm. Others reschedule it on API 19 and above,
                // and below 19 nothing is rescheduled.
                if (updateHelper.isDebuggable()) {
                    updateHelper.cancelAlarm();
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    updateHelper.scheduleAlarm(false, true);
                }
            }
            activeMode = intent.getBooleanExtra("active_mode", false);
        } else {
            activeMode = false;
        }
        if (checkRequirements(false)) {
            bindTaximeterService();
        } else {
            stopSelf();
        }
        // START_STICKY asks the system to recreate the service after it is killed, which leads to
        // the null-intent branch above.
        return START_STICKY;
    }

    private synchronized void unbindTaximeterService() {
        if (connected) {
            // A RemoteException from disconnect is only logged, so unbinding and clearing
            // connected still happen.
            if (serviceBound && (taximeterService != null)) {
                try {
                    taximeterService.disconnect();
                } catch (RemoteException ex) {
                    Log.e("PresetUpdateService",
                            ScopedStorage.decodeString(""), ex);
                }
            }
            unbindService(serviceConnection);
            connected = false;
        }
        // Sent on every call, even when nothing was bound.
        LocalBroadcastManager.getInstance(this).sendBroadcast(
                new Intent("JobServiceReceiver"));
    }

    /**
     * Returns false at the first permission not granted. An empty list yields true.
     */
    private boolean hasRequiredPermissions() {
        for (String permission : PermissionList.getRequiredPermissions()) {
            if (ContextCompat.checkSelfPermission(this, permission)
                    != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    private Notification buildNotification() {
        final Intent notificationIntent = new Intent(this, MainActivity.class);
        // CLEAR_TOP brings an existing MainActivity to the front instead of stacking a new one
        // above it.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Android 12 and above require a mutability flag on PendingIntents, so FLAG_IMMUTABLE is
        // used there and 0 below.
        final PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                notificationIntent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ?
                        PendingIntent.FLAG_IMMUTABLE : 0);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            final NotificationManager notificationManager =
                    (NotificationManager)getSystemService(
                            ScopedStorage.decodeString(""));
            assert notificationManager != null;
            // The channel is created only when it is missing, with low importance. Below Android
            // O, the builder is used without a channel and without the accent colour.
            if (notificationManager.getNotificationChannel(
                    "pus_ongoing") == null) {
                notificationManager.createNotificationChannel(
                        new NotificationChannel("pus_ongoing",
                                getString(R.string.ongoing_channel_name),
                                NotificationManager.IMPORTANCE_LOW));
            }
            return new NotificationCompat.Builder(
                    this, "pus_ongoing").setOngoing(true)
                    .setContentTitle(getString(R.string.main_activity_title))
                    .setContentText(getString(R.string.message_service_notification))
                    .setSmallIcon(R.drawable.ic_status)
                    .setColor(ContextCompat.getColor(this, R.color.colorAccent))
                    .setContentIntent(contentIntent).build();
        } else {
            return new NotificationCompat.Builder(this).setOngoing(true)
                    .setContentTitle(getString(R.string.main_activity_title))
                    .setContentText(getString(R.string.message_service_notification))
                    .setSmallIcon(R.drawable.ic_status)
                    .setContentIntent(contentIntent).build();
        }
    }

    // Accessors used by the helper classes outside this package
    public static void releaseTaximeterService(PresetUpdateService service) {
        // Delegates to the synchronized unbind, so the connected flag stays consistent with
        // bindTaximeterService.
        service.unbindTaximeterService();
    }

    public static SharedPreferences getPreferences(PresetUpdateService service) {
        return service.preferences;
    }

    public static RotatingFileAppender getLogger(PresetUpdateService service) {
        return service.logger;
    }

    public static ConnectivityReceiver getConnectivityReceiver(PresetUpdateService service) {
        return service.connectivityReceiver;
    }

    /**
     * The setters return their argument so a caller can assign and use the value in a single
     * expression.
     */
    public static ConnectivityReceiver setConnectivityReceiver(PresetUpdateService service,
            ConnectivityReceiver receiver) {
        service.connectivityReceiver = receiver;
        return receiver;
    }

    public static ITaximeterService getTaximeterService(PresetUpdateService service) {
        return service.taximeterService;
    }

    public static ITaximeterService setTaximeterService(PresetUpdateService service,
            ITaximeterService taximeterService) {
        service.taximeterService = taximeterService;
        return taximeterService;
    }

    public static String getPresetName(PresetUpdateService service) {
        return service.presetName;
    }

    public static String setPresetName(PresetUpdateService service, String presetName) {
        service.presetName = presetName;
        return presetName;
    }

    public static UpdateHelper getUpdateHelper(PresetUpdateService service) {
        return service.updateHelper;
    }

    public static StringCipher getCipher(PresetUpdateService service) {
        return service.cipher;
    }

    public static PresetServiceStopper getNetworkMonitor(PresetUpdateService service) {
        return service.networkMonitor;
    }

    public static void startBackgroundTask(PresetUpdateService service) {
        service.runInBackground();
    }

    public static boolean isActiveMode(PresetUpdateService service) {
        return service.activeMode;
    }

    public static boolean setServiceBound(PresetUpdateService service, boolean bound) {
        service.serviceBound = bound;
        return bound;
    }

}
