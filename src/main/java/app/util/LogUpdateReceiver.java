/*
 * Prepends each broadcast log line to the log view of the activity the receiver was built with.
 */
package app.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.welbenix.android.presetupdater.R;
import com.welbenix.android.presetupdater.activity.MainActivity;
import com.welbenix.android.presetupdater.logging.RotatingFileAppender;

/**
 * Receives the "log_update" local broadcasts of RotatingFileAppender and puts each line at the top
 * of the main screen's log view, which shows the newest line first.
 */
public final class LogUpdateReceiver extends BroadcastReceiver {

    public final MainActivity activity;

    public LogUpdateReceiver(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String line = intent.getStringExtra(RotatingFileAppender.EXTRA_LINE);
        // Intents without the line extra are ignored.
        if (line == null) {
            return;
        }
        TextView logView = activity.findViewById(R.id.log_view);
        // When the activity has no such view, the line is dropped. Otherwise, with "b\na\n" shown,
        // line "c" gives "c\nb\na\n".
        if (logView != null) {
            // Every line ends with a line break, as in the text StartupTask fills in.
            logView.setText(line + '\n' + logView.getText());
        }
    }
}
