/*
 * AsyncTask runs onPreExecute and onPostExecute on the main thread and doInBackground on a worker
 * thread, so the dialog is created before sendLogs starts and is read again only after it
 * finishes.
 */
package app.util;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import com.welbenix.android.presetupdater.R;
import com.welbenix.android.presetupdater.activity.MainActivity;

/**
 * Shows a progress dialog while the update helper sends logs, then shows a toast if sending failed.
 */
public final class LogSendTask extends AsyncTask<Void, Void, Boolean> {

    public final MainActivity activity;
    private ProgressDialog progressDialog;

    public LogSendTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public Boolean doInBackground(Void... args) {
        return MainActivity.getUpdateHelper(this
                .activity)
                .sendLogs();
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
        progressDialog = new ProgressDialog(this.activity);
        progressDialog.setMessage(this.activity.getString(R.string.zipping_logs));
        progressDialog.show();
    }

    @Override
    public void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        // When the activity is finishing, the method returns before it touches the dialog or shows
        // a toast.
        if (activity.isFinishing()) {
            return;
        }
        try {
            // Exceptions from dismiss are swallowed so that the failure toast can still appear.
            if (progressDialog != null)
                progressDialog.dismiss();
        } catch (Exception ignored) {
        }

        // result is the Boolean from sendLogs; false shows the toast and true shows nothing.
        if (!result) {
            Toast.makeText(this.activity, R.string.unable_to_send_logs, Toast.LENGTH_SHORT).show();
        }
    }
}
