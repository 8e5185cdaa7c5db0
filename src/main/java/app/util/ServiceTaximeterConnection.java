/*
 * Receives the binding callbacks for the taximeter on behalf of one PresetUpdateService and
 * forwards them through that class's static accessors. Connecting stores the interface and the
 * bound flag before it starts the background task, so the task finds both set. Disconnecting logs
 * the loss, clears both and then releases the service.
 */
package app.util;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.welbenix.android.presetupdater.R;
import com.welbenix.android.presetupdater.service.PresetUpdateService;

/**
 * The update service's connection to the taximeter: once bound, the update run starts.
 */
public final class ServiceTaximeterConnection implements ServiceConnection {
    public final PresetUpdateService service;

    public ServiceTaximeterConnection(PresetUpdateService service) {
        this.service = service;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        // The stored interface is either the in-process object or a proxy, as ServiceBinderHelper
        // decides.
        PresetUpdateService.setTaximeterService(service, ServiceBinderHelper.asInterface(binder));
        PresetUpdateService.setServiceBound(service, true);
        PresetUpdateService.startBackgroundTask(service);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        Log.w("PresetUpdateService", "Taximeter service disconnected");
        PresetUpdateService.getLogger(service).logInfo(
                service.getString(R.string.lost_connection_msg));
        // Cleared first, so the release does not call the lost service.
        PresetUpdateService.setTaximeterService(service, null);
        PresetUpdateService.setServiceBound(service, false);
        PresetUpdateService.releaseTaximeterService(service);
    }
}
