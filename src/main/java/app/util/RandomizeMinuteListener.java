/*
 * Writes the checkbox state under RANDOMIZE_MINUTE on every change, through apply. The stored flag
 * therefore follows the box whether or not the dialog is later confirmed.
 */
package app.util;

import android.widget.CompoundButton;

import com.welbenix.android.presetupdater.activity.MainActivity;

/**
 * Stores the restore dialog's "randomize minute" choice under RANDOMIZE_MINUTE.
 */
public final class RandomizeMinuteListener implements CompoundButton.OnCheckedChangeListener {
    public final MainActivity activity;

    public RandomizeMinuteListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        MainActivity.getPrefs(activity).edit().putBoolean("RANDOMIZE_MINUTE", isChecked).apply();
    }
}
