/*
 * The receiver keeps its service and reaches the service's receiver field, helper and start method
 * through static accessors on PresetUpdateService. It acts only while it is still the registered
 * receiver and a connection is up.
 */
package com.welbenix.android.presetupdater.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered by an update run that found no network; restarts the run once there is one.
 */
public final class ConnectivityReceiver extends BroadcastReceiver {
    public final PresetUpdateService service;

    public ConnectivityReceiver(PresetUpdateService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A receiver the service no longer holds was unregistered already.
        if (PresetUpdateService.getConnectivityReceiver(service) != this
                || !PresetUpdateService.getUpdateHelper(service).isConnected()) {
            return;
        }
        // The receiver is unregistered and the field cleared before the run starts, so a later
        // broadcast finds another receiver or null and returns. One connection change restarts the
        // run once.
        service.unregisterReceiver(this);
        PresetUpdateService.setConnectivityReceiver(service, null);
        PresetUpdateService.startBackgroundTask(service);
    }
}
