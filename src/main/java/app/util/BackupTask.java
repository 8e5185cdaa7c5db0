/*
 * Runs a preset backup in the background behind a blocking progress dialog and reports the outcome
 * on the main screen. onPreExecute shows the dialog and creates the PresetBackupManager on the UI
 * thread before doInBackground uses it. handleBackupResult then dismisses the dialog and either
 * logs the result and shows a Snackbar, or shows a warning containing the manager's error text.
 */
package app.util;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.google.android.material.snackbar.Snackbar;
import com.welbenix.android.presetupdater.R;
import com.welbenix.android.presetupdater.activity.MainActivity;

public final class BackupTask extends AsyncTask<Void, Void, Boolean> {

    public final MainActivity activity;
    /**
     * Set in onPreExecute, which AsyncTask runs before doInBackground, so backup finds it set when
     * the task is started through execute.
     */
    private PresetBackupManager backupManager;
    private ProgressDialog progressDialog;

    /**
     * Private, so callers must go through the two-argument constructor.
     */
    private BackupTask(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * The marker argument is ignored; it only selects this public constructor.
     */
    public BackupTask(MainActivity activity, EmptyMarker marker) {
        this(activity);
    }

    @Override
    public Boolean doInBackground(Void... params) {
        return backup(params);
    }

    public Boolean backup(Void[] params) {
        return backupManager.backup();
    }

    @Override
    public void onPostExecute(Boolean result) {
        handleBackupResult(result);
    }

    @Override
    public void onPreExecute() {
        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage(activity.getString(R.string.processing));
        progressDialog.setIndeterminate(true);
        // Not cancelable, so the user cannot dismiss it while the backup runs.
        progressDialog.setCancelable(false);
        progressDialog.show();
        backupManager = new PresetBackupManager(activity);
    }

    /**
     * Runs on the UI thread with the value that backup returned.
     */
    public void handleBackupResult(Boolean result) {
        super.onPostExecute(result);

        // A finishing activity gets no UI updates, and the dialog is left as is.
        if (activity.isFinishing()) {
            return;
        }

        // Dismissing can throw once the dialog's window is gone; any exception is ignored so the
        // result still shows.
        try {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
        }

        // True means the backup succeeded: the message is added to the on-screen log and shown
        // briefly, anchored to the floating button's view.
        if (result) {
            MainActivity.getLogAppender(activity).append(activity.getString(R.string.backup_complete));
            Snackbar.make(activity.findViewById(R.id.fab),
                    R.string.backup_complete,
                    Snackbar.LENGTH_LONG)
                    .show();
        } else {
            // The manager's error text fills the format placeholder of the failure message.
            MainActivity.showWarningDialogFor(activity,
                    activity.getString(R.string.title_backup_failed),
                    String.format(activity.getString(R.string.message_backup_failed),
                            backupManager.getError()));
        }
    }
}
