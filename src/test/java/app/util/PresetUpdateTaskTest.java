/*
 * Runs PresetUpdateTask.updatePreset against a local HTTP server and a TaximeterServiceStandIn
 * handed to a real PresetUpdateService. Afterwards it checks the taximeter's tariff, the stored
 * preset name, the encrypted serial and the log. Log lines are caught from RotatingFileAppender's
 * local broadcasts, so each test idles the main looper after the task before reading them. setUp
 * resets the UpdateHelper singleton, serves one preset file on a free port and clears the lines
 * logged while the service was created.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.sun.net.httpserver.HttpServer;
import com.welbenix.android.presetupdater.R;
import com.welbenix.android.presetupdater.logging.RotatingFileAppender;
import com.welbenix.android.presetupdater.service.PresetUpdateService;
import com.welbenix.android.taximeter.TaximeterServiceStandIn;
import com.welbenix.android.taximeter.TaximeterStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PresetUpdateTaskTest {

    /**
     * The server's only body; the success test expects it verbatim as standIn.tariff.
     */
    private static final String PRESET = "tariff 1: 3.50 base, 2.10 per km";

    private Application app;
    private HttpServer server;
    private String baseUrl;
    private TaximeterServiceStandIn standIn;
    private PresetUpdateService service;
    private SharedPreferences preferences;
    /**
     * Filled on the main looper by the receiver registered in setUp.
     */
    private final List<String> log = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // UpdateHelper is a process-wide singleton; each test has a new application.
        ReflectionHelpers.setStaticField(UpdateHelper.class, "instance", null);
        app = RuntimeEnvironment.getApplication();
        // Port 0 lets the system pick a free port, and a backlog of 0 uses the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        // Only this path has a handler, so any other path, such as missing.txt, gets a 404 from
        // the server.
        server.createContext("/presets/city.txt", exchange -> {
            byte[] body = PRESET.getBytes(StandardCharsets.UTF_8);
            // The length is the UTF-8 byte count, not the character count, so the client reads the
            // whole body.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        // Built from the port actually bound, since port 0 picked it.
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();

        standIn = TaximeterStandIn.install(app);
        service = Robolectric.buildService(PresetUpdateService.class).create().get();
        // The service receives standIn through ServiceBinderHelper.asInterface; the error test
        // later replaces it with null to act as a lost connection.
        PresetUpdateService.setTaximeterService(service, ServiceBinderHelper.asInterface(standIn));
        preferences = PresetUpdateService.getPreferences(service);
        // The receiver drops the 20-character timestamp (10 for the date, a space, 8 for the time,
        // a space), so the log holds plain messages that can be compared with string resources.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Each line starts with "yyyy-MM-dd HH:mm:ss ".
                log.add(intent.getStringExtra(RotatingFileAppender.EXTRA_LINE).substring(20));
            }
        }, new IntentFilter(RotatingFileAppender.ACTION_LOG_UPDATE));
        // Delivers the lines logged while the service was created, then clears them, so each test
        // sees only its own lines.
        shadowOf(Looper.getMainLooper()).idle();
        log.clear();
    }

    @After
    public void tearDown() {
        // A delay of 0 closes the server at once, freeing the port.
        server.stop(0);
    }

    /** The downloaded preset goes to the taximeter and its serial is stored encrypted. */
    @Test
    public void updatePresetHandsPresetToTaximeterAndStoresSerial() throws Exception {
        // Nothing is installed before the first update, so the true value below comes from this
        // update.
        assertFalse(UpdateHelper.getInstance(app).isInstalled());
        setDownloadUrl(baseUrl + "/presets/city.txt");

        new PresetUpdateTask(service).updatePreset();
        // The log broadcasts of updatePreset are delivered only once the main looper idles.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(PRESET, standIn.tariff);
        assertEquals("city.txt", PresetUpdateService.getPresetName(service));
        String stored = preferences.getString("SERIAL_NUMBER", null);
        // The stored value differs from the serial, so it was not stored as plain text.
        assertFalse(standIn.serialNumber.equals(stored));
        // A cipher built from the application context decrypts it, so it was stored under the
        // device key.
        assertEquals(standIn.serialNumber, new XxteaStringCipher(app).decrypt(stored));
        assertTrue(UpdateHelper.getInstance(app).isInstalled());
        // The URL is logged in full, while the name in the next two lines is its last path
        // segment.
        assertEquals(List.of(
                app.getString(R.string.downloading_preset, baseUrl + "/presets/city.txt"),
                app.getString(R.string.preset_downloaded, "city.txt"),
                app.getString(R.string.preset_installed, "city.txt")), log);
    }

    /** A failed download or a lost taximeter leaves the taximeter and the serial untouched. */
    @Test
    public void updatePresetErrorPaths() {
        // Requests a path with no handler, so the download ends with a 404.
        setDownloadUrl(baseUrl + "/presets/missing.txt");
        new PresetUpdateTask(service).updatePreset();
        shadowOf(Looper.getMainLooper()).idle();
        // The failure is the exception's text, "java.io.IOException: HTTP 404", inside
        // download_failed; only the last line is checked because the downloading line comes first.
        assertEquals(app.getString(R.string.download_failed, "java.io.IOException: HTTP 404"),
                log.get(log.size() - 1));

        setDownloadUrl(baseUrl + "/presets/city.txt");
        // With no taximeter interface the task must stop before downloading, since the log then
        // holds only lost_connection_msg.
        PresetUpdateService.setTaximeterService(service, null);
        log.clear();
        new PresetUpdateTask(service).updatePreset();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(app.getString(R.string.lost_connection_msg)), log);

        // Neither failure reached the taximeter, set a preset name or marked anything installed.
        assertNull(standIn.tariff);
        assertNull(PresetUpdateService.getPresetName(service));
        assertFalse(UpdateHelper.getInstance(app).isInstalled());
    }

    private void setDownloadUrl(String url) {
        // The URL's key is hidden and "" at run time, so the URL is read from key "" (the service's
        // onCreate stores its start count there as a long, which this String replaces).
        preferences.edit().putString("", url).commit();
    }
}
