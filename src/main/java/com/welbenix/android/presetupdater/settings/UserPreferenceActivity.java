/*
 * Hosts the settings screen. It picks a user-controlled rotation mode and closes at once when
 * UpdateHelper reports a saved value. Otherwise it shows an up arrow and puts a SettingsFragment,
 * configured from the launching intent, into the content area. A PreferenceChangeHandler listens
 * to the default shared preferences only between onResume and onPause.
 */
package com.welbenix.android.presetupdater.settings;

import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.welbenix.android.presetupdater.R;

import app.util.SettingsFragment;
import app.util.UpdateHelper;
import app.util.PreferenceChangeHandler;

public final class UserPreferenceActivity extends AppCompatActivity {

    /**
     * Kept in a field because SharedPreferences holds listeners only weakly, and because
     * unregistering needs the same instance.
     */
    private final SharedPreferences.OnSharedPreferenceChangeListener
            preferenceChangeListener = new PreferenceChangeHandler(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FULL_USER exists from API 18. Older releases fall back to FULL_SENSOR.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_USER);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
        }
        if (UpdateHelper.getInstance(this).hasSavedValue()) {
            // No fragment is added on this path.
            finish();
        } else {
            final ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back);
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
            final SettingsFragment preferenceFragment = new SettingsFragment();
            preferenceFragment.loadFromIntent(getIntent());
            // Uses the platform fragment manager, replacing whatever sits in the content area.
            getFragmentManager().beginTransaction().replace(
                    android.R.id.content, preferenceFragment).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow simply finishes, returning to whatever screen lies below instead of
        // navigating to a declared parent.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPause() {
        // Registration mirrors onResume, so preference changes are handled only while the activity
        // is in the foreground.
        PreferenceManager.getDefaultSharedPreferences(this).
                unregisterOnSharedPreferenceChangeListener(preferenceChangeListener);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        PreferenceManager.getDefaultSharedPreferences(this).
                registerOnSharedPreferenceChangeListener(preferenceChangeListener);
    }

}
