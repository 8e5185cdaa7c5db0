/*
 * Runs a default restore off the UI thread while a non-cancelable progress dialog is shown, then
 * reports the outcome in the activity. onPreExecute creates the dialog and the PresetBackupManager
 * on the UI thread. doInBackground then calls restoreDefault on that manager. onPostExecute
 * dismisses the dialog and either refreshes the download URL, log and snackbar, or shows a warning
 * carrying the manager's error.
 */
package app.util;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.TextView;

import com.google.android.material.snackbar.Snackbar;
import com.welbenix.android.presetupdater.R;
import com.welbenix.android.presetupdater.activity.MainActivity;

public final class RestoreTask extends AsyncTask<Void, Void, Boolean> {

    public final MainActivity activity;
    private PresetBackupManager restorer;
    private ProgressDialog progressDialog;

    private RestoreTask(MainActivity activity) {
        this.activity = activity;
    }

    public RestoreTask(MainActivity activity, RestoreTaskAccess access) {
        this(activity);
    }

    @Override
    public Boolean doInBackground(Void... params) {
        return restore(params);
    }

    public Boolean restore(Void[] params) {
        // Relies on onPreExecute having created restorer; AsyncTask runs onPreExecute before
        // doInBackground, so this must not be called directly.
        return restorer.restoreDefault();
    }

    @Override
    public void onPostExecute(Boolean result) {
        handleRestoreResult(result);
    }

    @Override
    public void onPreExecute() {
        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage(activity.getString(R.string.processing));
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.show();
        // The manager is kept in a field so the failure branch can read its error after the
        // background step.
        restorer = new PresetBackupManager(activity);
    }

    public void handleRestoreResult(Boolean result) {
        super.onPostExecute(result);

        // Returns early while the activity is finishing, so no dialog dismissal, view update or
        // warning is attempted on a closing screen.
        if (activity.isFinishing()) {
            return;
        }

        // Any exception from dismissing the dialog is ignored, so the result is still reported.
        try {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
        }

        if (result) {
            // On success, recomputes the download URL from the activity's preferences and shows it
            // in the download_url view.
            String downloadUrl = UpdateHelper.getDownloadUrl(activity, MainActivity.getPrefs(activity));
            ((TextView) activity.findViewById(R.id.download_url)).setText(downloadUrl);

            MainActivity.getLogAppender(activity).append(activity.getString(R.string.restore_complete));
            Snackbar.make(activity.findViewById(R.id.fab),
                    R.string.restore_complete,
                    Snackbar.LENGTH_LONG)
                    .show();
        } else {
            // On failure, the manager's error text is formatted into the failure message.
            MainActivity.showWarningDialogFor(activity,
                    activity.getString(R.string.title_restore_failed),
                    String.format(activity.getString(R.string.message_restore_failed),
                            restorer.getError()));
        }
    }
}
