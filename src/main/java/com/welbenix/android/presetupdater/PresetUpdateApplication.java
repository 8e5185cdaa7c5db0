/*
 * Supplies the app's own WorkManager configuration through Configuration.Provider, logging at INFO
 * and above and limiting the JobScheduler job ids WorkManager may use to the range 0 to 1000.
 */
package com.welbenix.android.presetupdater;

import android.app.Application;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Configuration;

/**
 * Preset updater application class.
 */
public final class PresetUpdateApplication extends Application implements Configuration.Provider {

    // Override method
    @Override
    @NonNull
    public Configuration getWorkManagerConfiguration() {
        return new Configuration.Builder()
                .setMinimumLoggingLevel(Log.INFO)
                .setJobSchedulerJobIdRange(0, 1000)
                .build();
    }
}
