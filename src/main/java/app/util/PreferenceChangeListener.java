/*
 * Watches shared preferences and marks the activity's update helper as changed for any key
 * starting with PREF_UPDATE_.
 */
package app.util;

import android.content.SharedPreferences;

import com.welbenix.android.presetupdater.activity.MainActivity;

/**
 * Notifies {@link MainActivity} when an update preference changes.
 */
public final class PreferenceChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {

    public final MainActivity activity;

    public PreferenceChangeListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // All other keys are ignored; the flag is only ever set to true here, never cleared.
        if (key.startsWith("PREF_UPDATE_")) {
            MainActivity.getUpdateHelper(activity).setUpdatesChanged(true);
        }
    }
}
