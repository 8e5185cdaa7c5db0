/*
 * Static wrapper that sets a maximum content-trigger delay, in milliseconds, on a JobInfo.Builder
 * and returns the builder.
 */
package app.util;

import android.app.job.JobInfo;

public final class JobInfoBuilderCompat {
    public static JobInfo.Builder setTriggerContentMaxDelay(JobInfo.Builder builder, long durationMs) {
        return builder.setTriggerContentMaxDelay(durationMs);
    }
}
