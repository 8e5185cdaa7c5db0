package app.util;

import android.app.job.JobInfo;

/**
 * Calls {@link JobInfo.Builder#setTriggerContentUpdateDelay(long)}.
 */
public final class JobBuilderCompat {
    public static JobInfo.Builder withContentUpdateDelay(final JobInfo.Builder builder, final long value) {
        return builder.setTriggerContentUpdateDelay(value);
    }

}
// end of class
