/*
 * Starts a backup when the button is pressed. Each click creates a fresh BackupTask, because an
 * AsyncTask instance can be executed only once.
 */
package app.util;

import android.content.DialogInterface;

import com.welbenix.android.presetupdater.activity.MainActivity;

/**
 * "Yes" of the overwrite warning: runs the backup.
 */
public final class BackupConfirmListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;

    public BackupConfirmListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        new BackupTask(activity, null).execute();
    }
}
