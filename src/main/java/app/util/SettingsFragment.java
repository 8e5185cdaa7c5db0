/*
 * A PreferenceFragment whose screen is built from the preferences resource in onCreate.
 * loadFromIntent only copies the starting intent's extras into the fragment arguments; an intent
 * without extras leaves any earlier arguments untouched.
 */
package app.util;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceFragment;

import com.welbenix.android.presetupdater.R;

/**
 * Shows the app's preferences from {@code R.xml.preferences}.
 */
public final class SettingsFragment extends PreferenceFragment {

    /**
     * Keeps the extras of the intent that opened the settings as this fragment's arguments.
     * Must be called before the fragment is added.
     *
     * @param intent The starting intent
     */
    public void loadFromIntent(Intent intent) {
        if (intent.getExtras() != null) {
            setArguments(intent.getExtras());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }
}
