/*
 * Checks storage availability and root status off the UI thread, then shows a rooted-device error
 * dialog on the UI thread when the result calls for one. checkRootAccess records the storage
 * status on MainActivity, runs the RootDetector and returns an integer result. That result passes
 * through onPostExecute into showRootedWarning. The same detector instance is read again there, so
 * check must have run before isRooted is asked.
 */
package app.common.util;

import android.os.AsyncTask;
import android.os.Build;

import com.welbenix.android.presetupdater.R;
import com.welbenix.android.presetupdater.activity.MainActivity;

import app.util.RootDetector;
import app.util.StorageChecker;
import app.util.UpdateHelper;

public final class MaintenanceTask extends AsyncTask<Void, Void, Integer> {
    public final MainActivity activity;
    /**
     * Created once per task and shared by the worker step and the UI step, which both read
     * isRooted.
     */
    public final RootDetector rootDetector;

    public MaintenanceTask(final MainActivity activity) {
        this.activity = activity;
        this.rootDetector = new RootDetector(this.activity);
    }

    /**
     * Sets storage status 1 when storage is unavailable and 0 otherwise. Returns 0 on a rooted
     * device.
     */
    public Integer checkRootAccess(final Void... params) {
        int storageStatus = 0;
        if (!StorageChecker.isAvailable(this.activity)) {
            storageStatus = 1;
        }
        MainActivity.setStorageStatus(storageStatus);
        // check fills the detector's state, and both the return below and the later dialog test
        // read it.
        this.rootDetector.check();
        if (this.rootDetector.isRooted()) {
            // A rooted device returns 0, so the dialog suffix later reads ":-3".
            return 0;
        }
        return UpdateHelper.getAdjustedVersion(3, 8);
    }

    @Override
    public Integer doInBackground(final Void... params) {
        // AsyncTask runs this on a worker thread. onPostExecute then receives the result on the UI
        // thread.
        return this.checkRootAccess(params);
    }

    @Override
    public void onPostExecute(final Integer result) {
        this.showRootedWarning(result);
    }

    public void showRootedWarning(final Integer result) {
        // The dialog is skipped once the activity is finishing. The suffix shows the result minus
        // 3, so a result of 5 appends ":2".
        if (!this.activity.isFinishing() && (this.rootDetector.isRooted() || result != 3)) {
            // Reached for a rooted device or for any result other than 3; only an unrooted device
            // with result 3 gets no dialog.
            final MainActivity activity = this.activity;
            MainActivity.showErrorDialogFor(activity, activity.getString(R.string.rooted_device_title), this.activity.getString(R.string.rooted_device_msg) + " [" + Build.MODEL + ":" + (result - 3) + "]");
        }
    }
}
