/*
 * Bridges a service binding to a worker. Once bound, it takes the service instance out of the
 * binder and calls its start-command handling with an intent marked as an alarm call, built from
 * the worker's application context. Disconnection is only logged.
 */
package app.util;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.welbenix.android.presetupdater.service.PresetUpdateService;

public final class PresetUpdateServiceConnection implements ServiceConnection {
    public final PresetUpdateWorker worker;

    public PresetUpdateServiceConnection(PresetUpdateWorker worker) {
        this.worker = worker;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        Log.d("PresetUpdateWorker", "onServiceConnected");
        // Assumes the binder is a PresetUpdateBinder; a binder of any other type throws
        // ClassCastException here.
        PresetUpdateService updateService = ((PresetUpdateBinder) binder).getService();

        Intent intent = new Intent(worker.getApplicationContext(), PresetUpdateService.class);
        // Both start flags and the start id passed below are zero.
        intent.putExtra("alarm_call", true);

        // Runs the update directly on the bound service instance
        updateService.onStartCommand(intent, 0, 0);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        Log.d("PresetUpdateWorker", "onServiceDisconnected");
    }
}
