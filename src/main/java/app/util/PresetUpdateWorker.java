/*
 * Lets a WorkManager run last as long as one update run of PresetUpdateService. doWork listens for
 * the finish broadcast, binds the service and blocks the worker thread on a one-count latch that
 * the broadcast opens. Only a broadcast that arrives within the time limit gives success.
 * getForegroundInfoAsync supplies the ongoing notification from getForegroundInfo for when
 * WorkManager runs the work in the foreground.
 */
package app.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.work.ForegroundInfo;
import androidx.work.Worker;
import androidx.work.WorkerParameters;
import androidx.work.impl.utils.futures.SettableFuture;

import com.google.common.util.concurrent.ListenableFuture;
import com.welbenix.android.presetupdater.R;
import com.welbenix.android.presetupdater.service.PresetUpdateService;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Runs a scheduled update: binds the update service, which starts the run, and waits until the
 * service releases the taximeter ("JobServiceReceiver") or the time limit passes.
 */
public final class PresetUpdateWorker extends Worker {

    /**
     * Upper bound of the latch wait; a run still busy after five minutes is reported as failed and
     * its service is unbound.
     */
    private static final long RUN_TIME_LIMIT_MINUTES = 5;
    private static final int NOTIFICATION_ID = 2;

    /**
     * One count, so the first finish broadcast ends the wait; later broadcasts find the latch at
     * zero and change nothing.
     */
    private final CountDownLatch runFinished = new CountDownLatch(1);
    private final BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            runFinished.countDown();
        }
    };

    public PresetUpdateWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public Result doWork() {
        final Context context = getApplicationContext();
        final LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(context);
        // Registered before the bind, so a finish broadcast sent as soon as the service connects
        // cannot be missed.
        broadcastManager.registerReceiver(finishReceiver, new IntentFilter("JobServiceReceiver"));
        final PresetUpdateServiceConnection connection = new PresetUpdateServiceConnection(this);
        boolean finished = false;
        try {
            // BIND_AUTO_CREATE starts the service if it is not running. A bind that returns false
            // skips the wait, so finished stays false.
            if (context.bindService(new Intent(context, PresetUpdateService.class),
                    connection, Context.BIND_AUTO_CREATE)) {
                try {
                    // await returns false when the limit passes without a broadcast.
                    finished = runFinished.await(RUN_TIME_LIMIT_MINUTES, TimeUnit.MINUTES);
                } catch (InterruptedException e) {
                    // Keeps the interrupt flag set for the caller; the run then counts as not
                    // finished.
                    Thread.currentThread().interrupt();
                } finally {
                    // Reached only after a successful bind, whether the wait ended by broadcast,
                    // timeout or interrupt.
                    context.unbindService(connection);
                }
            }
        } finally {
            // Outer finally, so the receiver is removed even when bindService throws.
            broadcastManager.unregisterReceiver(finishReceiver);
        }
        Log.i("PresetUpdateWorker", finished ? "Update run finished" : "Update run not finished");
        // Failure rather than retry, so a timed-out run is not scheduled again by this request.
        return finished ? Result.success() : Result.failure();
    }

    /**
     * The notification shown while the work runs as expedited work in the foreground.
     */
    @NonNull
    public ForegroundInfo getForegroundInfo() {
        final Context context = getApplicationContext();
        // Notification channels exist from API 26; on older systems NotificationCompat ignores the
        // channel id given to the builder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            final NotificationManager notificationManager =
                    context.getSystemService(NotificationManager.class);
            // Created only when missing, so repeated calls leave an existing channel as it is.
            if (notificationManager != null
                    && notificationManager.getNotificationChannel("pus_ongoing") == null) {
                notificationManager.createNotificationChannel(
                        new NotificationChannel("pus_ongoing",
                                context.getString(R.string.ongoing_channel_name),
                                NotificationManager.IMPORTANCE_LOW));
            }
        }
        final Notification notification = new NotificationCompat.Builder(context, "pus_ongoing")
                .setOngoing(true)
                .setContentTitle(context.getString(R.string.main_activity_title))
                .setContentText(context.getString(R.string.message_service_notification))
                .setSmallIcon(R.drawable.ic_status)
                .build();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return new ForegroundInfo(NOTIFICATION_ID, notification,
                    ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC);
        }
        return new ForegroundInfo(NOTIFICATION_ID, notification);
    }

    @NonNull
    @Override
    public ListenableFuture<ForegroundInfo> getForegroundInfoAsync() {
        // Returned already completed, since the notification is built synchronously.
        final SettableFuture<ForegroundInfo> future = SettableFuture.create();
        future.set(getForegroundInfo());
        return future;
    }
}
