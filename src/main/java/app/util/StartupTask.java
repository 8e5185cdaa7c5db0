/*
 * Fills the log view in two steps of an AsyncTask. doInBackground reads the tail of the appender's
 * file off the main thread through the activity's UpdateHelper. onPostExecute, back on the main
 * thread, merges that tail into the text the view already shows.
 */
package app.util;

import android.os.AsyncTask;
import android.widget.TextView;

import com.welbenix.android.presetupdater.R;
import com.welbenix.android.presetupdater.activity.MainActivity;
import com.welbenix.android.presetupdater.logging.RotatingFileAppender;

import java.io.File;

/**
 * Fills the main screen's log view with the newest lines of the log file, newest first, the
 * order in which LogUpdateReceiver adds new lines at the top.
 */
public final class StartupTask extends AsyncTask<Void, Void, String> {

    public final MainActivity activity;

    public StartupTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public String doInBackground(Void... params) {
        StringBuilder tail = new StringBuilder();
        // A null appender leaves the tail empty too.
        RotatingFileAppender appender = MainActivity.getLogAppender(activity);
        if (appender != null) {
            File file = appender.getFile();
            // A log file that is missing or a folder (hidden name) leaves the tail empty.
            if (file.isFile()) {
                // readLogTail appends the newest line first, each ended by '\n', and stops after
                // about 52428 characters.
                MainActivity.getUpdateHelper(activity).readLogTail(file.getPath(), tail);
            }
        }
        return tail.toString();
    }

    @Override
    public void onPostExecute(String tail) {
        super.onPostExecute(tail);
        // A finishing activity gets no UI updates.
        if (activity.isFinishing()) {
            return;
        }
        TextView logView = activity.findViewById(R.id.log_view);
        if (logView != null) {
            logView.setText(merge(logView.getText().toString(), tail));
        }
    }

    /**
     * Puts the lines received while the file was read above the tail. Received lines that were
     * written before the read are in the tail already: they are the end of the shown text that
     * the tail starts with, and are kept only once.
     *
     * @param shown Text of the log view, newest line first
     * @param tail  Newest lines of the file, newest first
     * @return text for the log view
     */
    static String merge(String shown, String tail) {
        int start = 0;
        // Tries line starts from the top down, so the longest overlap with the tail is the one
        // removed; the empty rest is never tested because the loop stops at the end of the text.
        while (start < shown.length() && !tail.startsWith(shown.substring(start))) {
            int next = shown.indexOf('\n', start);
            // A last line without '\n' jumps straight to the end.
            start = next < 0 ? shown.length() : next + 1;
        }
        // Example: shown "c\nb\n" and tail "b\na\n" give no match at 0 and a match at 2, so the
        // result is "c\nb\na\n". With no match at all, the whole shown text stays above the tail.
        return shown.substring(0, start) + tail;
    }
}
