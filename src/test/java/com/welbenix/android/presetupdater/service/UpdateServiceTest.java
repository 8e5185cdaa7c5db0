/*
 * Robolectric tests of PresetUpdateService and AlarmReceiver. They cover the main screen's FAB
 * starting the service in active mode with the run ending without binding to the taximeter, a run
 * without a network waiting on a single ConnectivityReceiver, and alarms enqueueing
 * PresetUpdateWorker work through WorkManager. setUp clears the UpdateHelper and WorkManager
 * singletons so that nothing from an earlier test's application carries over. Two helpers read the
 * results: one counts registered connectivity receivers, the other collects the log lines that the
 * appender broadcasts locally.
 */
package com.welbenix.android.presetupdater.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import com.welbenix.android.presetupdater.R;
import com.welbenix.android.presetupdater.activity.MainActivity;
import com.welbenix.android.presetupdater.logging.RotatingFileAppender;
import com.welbenix.android.taximeter.TaximeterServiceStandIn;
import com.welbenix.android.taximeter.TaximeterStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import app.util.PresetUpdateWorker;
import app.util.ServiceTaximeterConnection;
import app.util.UpdateHelper;

@RunWith(RobolectricTestRunner.class)
public class UpdateServiceTest {

    private Application app;

    @Before
    public void setUp() {
        // UpdateHelper and WorkManager are process-wide singletons; each test has a new application.
        ReflectionHelpers.setStaticField(UpdateHelper.class, "instance", null);
        ReflectionHelpers.setStaticField(WorkManagerImpl.class, "sDefaultInstance", null);
        app = RuntimeEnvironment.getApplication();
    }

    /** The FAB starts the service in active mode; its package check (a hidden name) stops the run. */
    @Test
    public void fabStartStopsAtPackageCheck() {
        TaximeterServiceStandIn standIn = TaximeterStandIn.install(app);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        TextView logView = activity.findViewById(R.id.log_view);
        String installMsg = app.getString(R.string.install_taximeter_msg);
        // The install message must be absent before the FAB is clicked, so its appearance below
        // can only come from the service run.
        assertFalse(logView.getText().toString().contains(installMsg));

        // Services started during setup are cleared, so getNextStartedService returns the intent
        // from the FAB.
        shadowOf(activity).clearStartedServices();
        activity.findViewById(R.id.fab).performClick();
        Intent intent = shadowOf(activity).getNextStartedService();
        assertNotNull(intent);
        assertEquals(PresetUpdateService.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra("active_mode", false));

        // Robolectric does not run a started service by itself, so the intent is replayed into a
        // controller: create, then onStartCommand with flags 0 and start id 1.
        ServiceController<PresetUpdateService> controller =
                Robolectric.buildService(PresetUpdateService.class, intent).create().startCommand(0, 1);
        PresetUpdateService service = controller.get();
        // Idling runs the steps the service posted and delivers the log broadcasts to the view.
        shadowOf(Looper.getMainLooper()).idle();

        String log = logView.getText().toString();
        assertTrue(log.contains(app.getString(R.string.service_started)));
        assertTrue(log.contains(installMsg));
        assertTrue(PresetUpdateService.isActiveMode(service));
        assertTrue(shadowOf(service).isStoppedBySelf());
        for (ServiceConnection connection : shadowOf(app).getBoundServiceConnections()) {
            assertFalse(connection instanceof ServiceTaximeterConnection);
        }
        assertNull(standIn.tariff);

        controller.destroy();
        // Destroying the service logs service_terminated, and the line reaches the view only after
        // this idle.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(logView.getText().toString().contains(app.getString(R.string.service_terminated)));
    }

    /** Without a network the run registers a ConnectivityReceiver, which the hidden connectivity service name keeps waiting. */
    @Test
    public void runWithoutNetworkWaitsForConnectivity() {
        TaximeterStandIn.install(app);
        // The collector is registered before the service exists, so no line of the run is missed.
        List<String> log = collectLog();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Only create() runs here, not onStartCommand; the test starts the background task
        // directly instead.
        PresetUpdateService service = Robolectric.buildService(PresetUpdateService.class).create().get();

        PresetUpdateService.startBackgroundTask(service);
        shadowOf(Looper.getMainLooper()).idle();
        ConnectivityReceiver receiver = PresetUpdateService.getConnectivityReceiver(service);
        assertNotNull(receiver);
        assertTrue(log.contains(app.getString(R.string.waiting_for_network)));
        // The first run must log waiting_for_network and leave exactly one receiver for
        // CONNECTIVITY_ACTION.
        assertEquals(1, connectivityReceivers());

        // A second start must reuse the same receiver instead of registering another one; the
        // count staying at 1 shows this.
        PresetUpdateService.startBackgroundTask(service);
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(receiver, PresetUpdateService.getConnectivityReceiver(service));
        assertEquals(1, connectivityReceivers());

        // Clearing the list isolates the broadcast's effect: after CONNECTIVITY_ACTION the same
        // receiver stays registered and the run logs nothing, so it is still waiting.
        log.clear();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(receiver, PresetUpdateService.getConnectivityReceiver(service));
        assertEquals(1, connectivityReceivers());
        assertTrue(log.isEmpty());
    }

    /**
     * The alarm enqueues the update work; WorkManager takes the hidden unique name "" for none, so
     * every alarm adds a run. After boot the hidden alarm service name leaves the alarm unset.
     */
    @Test
    public void alarmEnqueuesUpdateWork() throws Exception {
        ConnectivityManager connectivity =
                (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With the active network cleared, the work enqueued below is checked to be in the
        // ENQUEUED state.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        AlarmReceiver receiver = new AlarmReceiver();
        WorkManager workManager = WorkManager.getInstance(app);
        // WorkRequest builders add the worker's class name as a tag, so this tag finds every
        // request for that worker, however it was enqueued.
        String workerTag = PresetUpdateWorker.class.getName();

        // Boot completion must enqueue no work and must leave no alarm scheduled in the shadow
        // AlarmManager.
        receiver.onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertTrue(workManager.getWorkInfosByTag(workerTag).get().isEmpty());
        AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        assertNull(shadowOf(alarmManager).getNextScheduledAlarm());

        receiver.onReceive(app, new Intent(app, AlarmReceiver.class).putExtra("", true));
        // get() waits for WorkManager's query to finish, so the count reflects every enqueue made
        // so far.
        List<WorkInfo> infos = workManager.getWorkInfosByTag(workerTag).get();
        assertEquals(1, infos.size());
        assertEquals(WorkInfo.State.ENQUEUED, infos.get(0).getState());
        // The run is not registered as unique work, so the second alarm below adds a second
        // request instead of replacing the first.
        assertTrue(workManager.getWorkInfosForUniqueWork("").get().isEmpty());

        receiver.onReceive(app, new Intent(app, AlarmReceiver.class).putExtra("", true));
        assertEquals(2, workManager.getWorkInfosByTag(workerTag).get().size());
    }

    /**
     * A registered receiver is counted only if it is a ConnectivityReceiver and its filter
     * includes CONNECTIVITY_ACTION.
     */
    private int connectivityReceivers() {
        int count = 0;
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            if (wrapper.getBroadcastReceiver() instanceof ConnectivityReceiver
                    && wrapper.getIntentFilter().hasAction(ConnectivityManager.CONNECTIVITY_ACTION)) {
                count++;
            }
        }
        return count;
    }

    /**
     * Collects, in arrival order, the message part of each line that RotatingFileAppender
     * broadcasts. LocalBroadcastManager delivers through a main-thread handler, so the list grows
     * only as the main looper is idled.
     */
    private List<String> collectLog() {
        List<String> lines = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Each line starts with "yyyy-MM-dd HH:mm:ss ".
                lines.add(intent.getStringExtra(RotatingFileAppender.EXTRA_LINE).substring(20));
            }
        }, new IntentFilter(RotatingFileAppender.ACTION_LOG_UPDATE));
        return lines;
    }
}
