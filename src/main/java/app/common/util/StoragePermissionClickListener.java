/*
 * Runs MainActivity's working-folder check for its activity when a dialog button is pressed; the
 * dialog and the button index are not consulted.
 */
package app.common.util;

import android.content.DialogInterface;

import com.welbenix.android.presetupdater.activity.MainActivity;

public final class StoragePermissionClickListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;

    public StoragePermissionClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        MainActivity.checkWorkingFolderFor(activity);
    }
}
