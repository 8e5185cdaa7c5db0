/*
 * Robolectric tests of the settings screen. They cover opening UserPreferenceActivity from the
 * drawer, the preference types it shows, which changes reschedule the update alarm, and the screen
 * closing at once while the app is locked. UpdateHelper is instrumented and shadowed, so each
 * rescheduleAlarm call is recorded in a shared list and then still runs for real through a @Direct
 * reflector. Each test resets the UpdateHelper singleton and empties that list first.
 */
package com.welbenix.android.presetupdater.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.widget.ListView;

import com.google.android.material.navigation.NavigationView;
import com.welbenix.android.presetupdater.R;
import com.welbenix.android.presetupdater.activity.MainActivity;
import com.welbenix.android.taximeter.TaximeterStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.util.SettingsFragment;
import app.util.UpdateHelper;

/**
 * UpdateHelper is not an Android class, so app.util must be instrumented for Robolectric to apply
 * the shadow to it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "app.util", shadows = SettingsTest.ShadowUpdateHelper.class)
public class SettingsTest {

    /** Records the reschedules of the update alarm and runs the real one. */
    @Implements(value = UpdateHelper.class, isInAndroidSdk = false)
    public static class ShadowUpdateHelper {
        static final List<Boolean> reschedules = new ArrayList<>();
        /**
         * Robolectric injects the UpdateHelper instance that this shadow belongs to.
         */
        @RealObject
        private UpdateHelper realHelper;

        @Implementation
        protected void rescheduleAlarm(boolean forenoon) {
            reschedules.add(forenoon);
            // Calling realHelper.rescheduleAlarm would land in this shadow again; the @Direct
            // reflector calls the original method, so the alarm is still rescheduled.
            reflector(UpdateHelperReflector.class, realHelper).rescheduleAlarm(forenoon);
        }
    }

    @ForType(UpdateHelper.class)
    interface UpdateHelperReflector {
        @Direct
        void rescheduleAlarm(boolean forenoon);
    }

    @Before
    public void freshHelper() {
        ReflectionHelpers.setStaticField(UpdateHelper.class, "instance", null);
        ShadowUpdateHelper.reschedules.clear();
    }

    /** Opened from the drawer, settings show the update preferences; only PREF_UPDATE_ changes made while shown reschedule. */
    @Test
    public void settingsShowPreferencesAndChangesReachSchedule() {
        TaximeterStandIn.install(RuntimeEnvironment.getApplication());
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        NavigationView nav = main.get().findViewById(R.id.nav_view);
        // The drawer only starts an intent, and Robolectric does not launch it, so the intent is
        // checked here and then used to build the settings activity.
        main.get().onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_settings));
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(UserPreferenceActivity.class.getName(), intent.getComponent().getClassName());
        // MainActivity is paused, as it would be with the settings screen in front of it.
        main.pause();

        ActivityController<UserPreferenceActivity> controller =
                Robolectric.buildActivity(UserPreferenceActivity.class, intent).setup();
        UserPreferenceActivity settings = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        // The screen must not be finishing, since no lock is set in this test.
        assertFalse(settings.isFinishing());
        // The settings fragment is added to android.R.id.content through the platform fragment
        // manager.
        SettingsFragment fragment = (SettingsFragment)
                settings.getFragmentManager().findFragmentById(android.R.id.content);
        Preference enabled = fragment.findPreference("PREF_UPDATE_ENABLED");
        assertTrue(enabled instanceof CheckBoxPreference);
        assertTrue(fragment.findPreference("PREF_UPDATE_INTERVAL") instanceof CustomListPreference);
        assertTrue(fragment.findPreference("PREF_UPDATE_HOUR") instanceof NumberPickerPreference);
        assertTrue(fragment.findPreference("PREF_UPDATE_MINUTE_BEGIN") instanceof NumberPickerPreference);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(settings);
        // Reschedules made during setup are discarded, so only the click below is counted.
        ShadowUpdateHelper.reschedules.clear();
        ListView list = settings.findViewById(android.R.id.list);
        int position = 0;
        // Finds the row whose adapter item is the enabled checkbox. getChildAt indexes laid-out
        // rows, so the click relies on that row being on screen without scrolling.
        while (list.getAdapter().getItem(position) != enabled) {
            position++;
        }
        list.performItemClick(list.getChildAt(position), position, list.getAdapter().getItemId(position));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(prefs.getBoolean("PREF_UPDATE_ENABLED", true));
        // The click must turn the preference off and cause exactly one reschedule, with forenoon
        // set to true.
        assertEquals(Collections.singletonList(true), ShadowUpdateHelper.reschedules);

        // RUN_COUNT is written while the screen is shown but lacks the PREF_UPDATE_ prefix, and
        // PREF_UPDATE_INTERVAL is written after the pause, so neither may add a reschedule beyond
        // the click's one.
        prefs.edit().putInt("RUN_COUNT", 7).apply();
        controller.pause();
        prefs.edit().putString("PREF_UPDATE_INTERVAL", "3600000").apply();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ShadowUpdateHelper.reschedules.size());
    }

    /** While the app is locked the settings screen closes at once, without preferences. */
    @Test
    public void settingsCloseWhileLocked() {
        // The preference that marks the app as locked is stored before the activity is built, so
        // the lock is already set in onCreate.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putString("", "locked").apply();
        UserPreferenceActivity settings =
                Robolectric.buildActivity(UserPreferenceActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(settings.isFinishing());
        // No fragment in content shows that the screen finished before adding its preferences.
        assertNull(settings.getFragmentManager().findFragmentById(android.R.id.content));
    }
}
