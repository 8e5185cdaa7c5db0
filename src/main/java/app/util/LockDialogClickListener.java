package app.util;

import android.content.DialogInterface;

import com.welbenix.android.presetupdater.activity.MainActivity;

public final class LockDialogClickListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;

    public LockDialogClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        MainActivity.checkWorkingFolderFor(activity);
    }
}
