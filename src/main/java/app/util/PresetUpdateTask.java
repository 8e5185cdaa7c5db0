/*
 * Performs one preset update for PresetUpdateService. The worker thread checks connectivity,
 * downloads the preset over HTTP and passes it to the bound taximeter through its remote
 * interface, logging each step through the service's logger. The Boolean result steers the
 * UI-thread step: true releases the taximeter binding and hands over to the stopper, while false
 * registers a ConnectivityReceiver so a later network change can start another run. Shared state
 * (binding, preferences, cipher, receiver) lives on the service and is reached through its static
 * accessors.
 */
package app.util;

import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.RemoteException;
import android.text.TextUtils;

import com.welbenix.android.presetupdater.R;
import com.welbenix.android.presetupdater.service.ConnectivityReceiver;
import com.welbenix.android.presetupdater.service.PresetUpdateService;
import com.welbenix.android.taximeter.ITaximeterService;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * One update run of the service: downloads the preset from the download URL, hands it to the
 * bound taximeter and records the preset name and the taximeter's serial number. Without a
 * network it waits for one; otherwise it releases the taximeter and stops the service at the end.
 */
public final class PresetUpdateTask extends AsyncTask<Void, Void, Boolean> {

    /**
     * In milliseconds: 15 s to connect and 30 s between reads, so a stalled server fails the run
     * with an IOException instead of hanging the worker.
     */
    private static final int CONNECT_TIMEOUT = 15000;
    private static final int READ_TIMEOUT = 30000;

    public final PresetUpdateService service;

    public PresetUpdateTask(PresetUpdateService service) {
        this.service = service;
    }

    /**
     * @return False if there is no network and the run waits for one, true when it has ended.
     */
    @Override
    public Boolean doInBackground(Void... params) {
        // Checked before any download, so no request is made without a network.
        if (!PresetUpdateService.getUpdateHelper(service).isConnected()) {
            log(service.getString(R.string.waiting_for_network));
            return false;
        }
        // Every failure inside is logged and returned from, so reaching here means the run is
        // over, whatever its outcome.
        updatePreset();
        return true;
    }

    @Override
    public void onPostExecute(Boolean finished) {
        // A finished run, successful or not, always gives up the taximeter binding. On false, a
        // receiver is registered only if none is stored yet, so repeated runs without a network do
        // not register twice.
        if (finished) {
            PresetUpdateService.releaseTaximeterService(service);
            PresetServiceStopper.accessStopService(PresetUpdateService.getNetworkMonitor(service));
        } else if (PresetUpdateService.getConnectivityReceiver(service) == null) {
            // The receiver restarts the run once a network is there.
            service.registerReceiver(
                    PresetUpdateService.setConnectivityReceiver(service,
                            new ConnectivityReceiver(service)),
                    new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    /**
     * Downloads the preset and hands it to the taximeter; every outcome is logged.
     */
    void updatePreset() {
        final ITaximeterService taximeterService =
                PresetUpdateService.getTaximeterService(service);
        // Null when the taximeter binding was never made or has been lost; the run then ends with
        // only a log line.
        if (taximeterService == null) {
            log(service.getString(R.string.lost_connection_msg));
            return;
        }
        final SharedPreferences preferences = PresetUpdateService.getPreferences(service);
        String downloadUrl;
        try {
            downloadUrl = UpdateHelper.getDownloadUrl(service, preferences);
        } catch (ClassCastException e) {
            // Another value type is stored under the URL's key: no URL is set.
            downloadUrl = service.getString(R.string.default_download_url);
        }
        // Derived before the download, so every log line of the run names the same preset.
        final String presetName = getPresetName(downloadUrl);
        log(service.getString(R.string.downloading_preset, downloadUrl));
        final String preset;
        try {
            // A timeout, a non-200 status or a malformed URL all arrive as IOException and end the
            // run with the exception text in the log.
            preset = download(downloadUrl);
        } catch (IOException e) {
            log(service.getString(R.string.download_failed, e.toString()));
            return;
        }
        log(service.getString(R.string.preset_downloaded, presetName));
        try {
            // The preset crosses the binder as one String; a false answer means the taximeter
            // refused it, and nothing is stored.
            if (!taximeterService.applyTariff(preset)) {
                log(service.getString(R.string.preset_rejected, presetName));
                return;
            }
            // Stored only after acceptance, so a rejected or failed preset never replaces the
            // recorded name.
            PresetUpdateService.setPresetName(service, presetName);
            log(service.getString(R.string.preset_installed, presetName));
            // The serial is kept encrypted; the main screen compares it with the taximeter's.
            final String serialNumber = taximeterService.getSerialNumber();
            // A null or empty serial leaves the stored value unchanged.
            if (!TextUtils.isEmpty(serialNumber)) {
                preferences.edit().putString("SERIAL_NUMBER",
                        PresetUpdateService.getCipher(service).encrypt(serialNumber)).apply();
            }
        } catch (RemoteException e) {
            // Any remote failure, whether in applyTariff or in getSerialNumber, is logged with the
            // rejection message.
            log(service.getString(R.string.preset_rejected, presetName));
        }
    }

    /**
     * All messages go to the service's logger at info level.
     */
    private void log(String message) {
        PresetUpdateService.getLogger(service).logInfo(message);
    }

    /**
     * The preset's name is the last path segment of its URL.
     */
    private static String getPresetName(String downloadUrl) {
        // For a URL ending in /tariffs/city.xml this gives city.xml; a URL with no path has no
        // segment, and then the whole URL serves as the name.
        final String segment = Uri.parse(downloadUrl).getLastPathSegment();
        return TextUtils.isEmpty(segment) ? downloadUrl : segment;
    }

    /**
     * Reads the whole response body into memory and decodes it as UTF-8, so the preset is handled
     * as text held entirely in memory.
     */
    private static String download(String downloadUrl) throws IOException {
        final HttpURLConnection connection =
                (HttpURLConnection) new URL(downloadUrl).openConnection();
        connection.setConnectTimeout(CONNECT_TIMEOUT);
        connection.setReadTimeout(READ_TIMEOUT);
        try {
            // getResponseCode sends the request; any status other than 200, such as 404, fails as
            // "HTTP 404".
            final int responseCode = connection.getResponseCode();
            if (responseCode != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + responseCode);
            }
            final ByteArrayOutputStream output = new ByteArrayOutputStream();
            final InputStream input = connection.getInputStream();
            try {
                final byte[] buffer = new byte[8192];
                int count;
                // Copies in 8 KiB chunks until read returns -1 at the end of the stream.
                while ((count = input.read(buffer)) != -1) {
                    output.write(buffer, 0, count);
                }
            } finally {
                input.close();
            }
            return output.toString("UTF-8");
        } finally {
            // Runs on success and on failure, after the input stream has been closed, and releases
            // the connection.
            connection.disconnect();
        }
    }
}
