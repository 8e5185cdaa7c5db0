/*
 * Ignores the dialog and the button index and starts a new RestoreTask for the held activity,
 * passing null as its second argument.
 */
package app.util;

import android.content.DialogInterface;

import com.welbenix.android.presetupdater.activity.MainActivity;

/**
 * "Yes" of the restore dialog: runs the restore.
 */
public final class RestoreConfirmListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;

    public RestoreConfirmListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        new RestoreTask(activity, null).execute();
    }
}
