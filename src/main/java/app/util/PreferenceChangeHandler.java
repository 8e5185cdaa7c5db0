/*
 * Watches shared-preference changes and marks the settings activity's UpdateHelper instance as
 * changed when an update key is touched.
 */
package app.util;

import android.content.SharedPreferences;

import com.welbenix.android.presetupdater.settings.UserPreferenceActivity;

/**
 * Passes update preference changes made in the settings screen on to the update schedule.
 */
public final class PreferenceChangeHandler implements SharedPreferences.OnSharedPreferenceChangeListener {

    public final UserPreferenceActivity activity;

    public PreferenceChangeHandler(UserPreferenceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only keys with the PREF_UPDATE_ prefix belong to the update schedule; the key is null
        // when the preferences are cleared.
        if (key != null && key.startsWith("PREF_UPDATE_")) {
            // A key such as PREF_DOWNLOAD_URL lacks the prefix and leaves the flag alone; a
            // matching key only sets the flag and never clears it.
            UpdateHelper.getInstance(activity).setUpdatesChanged(true);
        }
    }
}
