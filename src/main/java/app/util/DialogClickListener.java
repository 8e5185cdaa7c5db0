/*
 * Starts the working-folder picker when the dialog's button is pressed; the dialog and the button
 * index are ignored.
 */
package app.util;

import android.content.DialogInterface;

import com.welbenix.android.presetupdater.activity.MainActivity;

/**
 * The "Select" button of the working-folder dialog: opens the folder picker.
 */
public final class DialogClickListener implements DialogInterface.OnClickListener {

    /**
     * Handed to the static helper, which needs the activity to launch the picker.
     */
    public final MainActivity activity;

    public DialogClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The picker's result arrives in MainActivity.onActivityResult as request code 1.
        MainActivity.startFolderSelection(activity);
    }
}
