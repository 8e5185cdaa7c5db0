package com.welbenix.android.presetupdater.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Looper;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.welbenix.android.presetupdater.R;
import com.welbenix.android.presetupdater.activity.MainActivity;
import com.welbenix.android.taximeter.TaximeterStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import app.util.FileSet;
import app.util.UpdateHelper;

@RunWith(RobolectricTestRunner.class)
public class LoggingTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // UpdateHelper lives once per process; every test starts as a new process.
        ReflectionHelpers.setStaticField(UpdateHelper.class, "instance", null);
        // AsyncTask background work now runs synchronously on the calling thread, while result
        // callbacks are still posted to the main looper, which idle() drains.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        TaximeterStandIn.install(app);
    }

    /** A line logged through the app's appender shows at the top of the main screen's log view. */
    @Test
    public void loggedLineShowsInLogView() {
        MainActivity activity = start();
        UpdateHelper.getInstance(activity).getLogAppender().logInfo("Preset check started");
        // The appender's line reaches the view through posted work, so the looper must be drained
        // before the text is read.
        idle();
        String log = ((TextView) activity.findViewById(R.id.log_view)).getText().toString();
        // The newest line is expected first: a 19-character timestamp, a space, then the message.
        assertTrue(log, log.split("\n")[0].matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d Preset check started"));
    }

    /** At its size limit the file moves to name.1, name.1 to name.2, the oldest is dropped; the files zip. */
    @Test
    public void rotatesIntoBackups() throws Exception {
        RotatingFileAppender appender = new RotatingFileAppender(app, "test.log", 54, 2);
        for (int i = 1; i <= 7; i++) {
            appender.logInfo("line " + i);
        }
        File file = appender.getFile();
        assertEquals(Collections.singletonList("line 7"), messages(file));
        assertEquals(Arrays.asList("line 5", "line 6"), messages(new File(file.getPath() + ".1")));
        assertEquals(Arrays.asList("line 3", "line 4"), messages(new File(file.getPath() + ".2")));
        assertFalse(new File(file.getPath() + ".3").exists());

        // The zip is written to the cache dir, outside the files dir that the pattern scans, so
        // the zip cannot match its own pattern.
        File zip = new File(app.getCacheDir(), "logs.zip");
        new FileSet(app.getFilesDir().getPath(), "test.log*").filterNonEmptyFiles().writeZip(zip.getPath());
        List<String> names = new ArrayList<>();
        try (ZipFile zipFile = new ZipFile(zip)) {
            for (ZipEntry entry : Collections.list(zipFile.entries())) {
                names.add(entry.getName());
            }
        }
        // Entry order in the zip is not part of the check, so the names are sorted before they are
        // compared.
        Collections.sort(names);
        assertEquals(Arrays.asList("test.log", "test.log.1", "test.log.2"), names);
    }

    /** The log search keeps the characters beside "**", and a file given as root lists nothing. */
    @Test
    public void fileSearchPatterns() throws Exception {
        File dir = new File(app.getFilesDir(), "logs");
        // mkdir returns false if the folder already exists, so this also confirms that the test
        // starts with a fresh files dir.
        assertTrue(dir.mkdir());
        File log = new File(dir, "a.log");
        Files.write(log.toPath(), "x".getBytes());
        Files.write(new File(dir, "b.log").toPath(), "x".getBytes());
        // Only a.log must match "**a.log", so the characters after "**" still filter by name and
        // b.log is left out.
        List<File> found = new FileSet(dir.getPath(), "**a.log").getFiles();
        assertEquals(1, found.size());
        assertEquals("a.log", found.get(0).getName());
        // A FileSet rooted at a plain file rather than a directory is expected to have no entries,
        // even with "*".
        assertTrue(new FileSet(log.getPath(), "*").entries.isEmpty());
    }

    /** Send logs from the drawer: the hidden zip name and pattern end in the failure toast. */
    @Test
    public void sendLogsShowsFailureToast() {
        MainActivity activity = start();
        NavigationView navView = activity.findViewById(R.id.nav_view);
        activity.onNavigationItemSelected(navView.getMenu().findItem(R.id.nav_send_logs));
        // The progress dialog must be showing as soon as the item is selected, before any queued
        // work has run.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog);
        // Idling lets the send task post its result; the dialog must be closed by then, and only
        // afterwards is the toast text compared.
        idle();
        assertFalse(progress.isShowing());
        assertEquals(activity.getString(R.string.unable_to_send_logs), ShadowToast.getTextOfLatestToast());
    }

    private static List<String> messages(File file) throws Exception {
        List<String> messages = new ArrayList<>();
        for (String line : Files.readAllLines(file.toPath(), Charset.defaultCharset())) {
            assertTrue(line, line.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d .*"));
            messages.add(line.substring(20));
        }
        return messages;
    }

    /**
     * setup() runs create, start, postCreate, resume and visible; idle() then runs what the
     * activity posted during startup.
     */
    private static MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    /**
     * In Robolectric's paused looper mode, posted work waits until the main looper is idled; this
     * runs everything due now.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
