/*
 * Disables the main screen's settings when the error dialog is acknowledged, using the activity
 * passed in at construction.
 */
package app.util;

import android.content.DialogInterface;

import com.welbenix.android.presetupdater.activity.MainActivity;

/**
 * The OK button of the non-cancelable error dialog. After an error the settings stay disabled
 * for the rest of this activity's life, so locking is refused (see LockController).
 */
public final class ErrorDialogListener implements DialogInterface.OnClickListener {

    public final MainActivity activity;

    public ErrorDialogListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The button index is ignored; any click disables the settings.
        MainActivity.setSettingsEnabled(activity, false);
    }
}
