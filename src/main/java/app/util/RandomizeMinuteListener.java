package app.util;

import android.widget.CompoundButton;

import com.welbenix.android.presetupdater.activity.MainActivity;

/**
 * Stores the restore dialog's "randomize minute" choice.
 */
public final class RandomizeMinuteListener implements CompoundButton.OnCheckedChangeListener {
    public final MainActivity activity;

    public RandomizeMinuteListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // apply() is enough: the restore reads the in-memory preferences.
        MainActivity.getPrefs(activity).edit().putBoolean("RANDOMIZE_MINUTE", isChecked).apply();
    }
}
