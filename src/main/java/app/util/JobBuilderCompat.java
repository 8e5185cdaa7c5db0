/*
 * Forwards a content-update delay in milliseconds to the given JobInfo.Builder and returns what
 * that builder returns, so calls can be chained.
 */
package app.util;

import android.app.job.JobInfo;

/**
 * Calls {@link JobInfo.Builder#setTriggerContentUpdateDelay(long)}.
 */
public final class JobBuilderCompat {
    public static JobInfo.Builder withContentUpdateDelay(final JobInfo.Builder builder, final long durationMs) {
        return builder.setTriggerContentUpdateDelay(durationMs);
    }

}
// end of class
