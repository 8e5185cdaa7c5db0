/*
 * Sets a JobInfo.Builder's important-while-foreground flag and returns that same builder for
 * further chained calls.
 */
package app.util;

import android.app.job.JobInfo;

public final class JobInfoBuilderHelper {

    public static JobInfo.Builder setImportantWhileForeground(JobInfo.Builder builder, boolean isImportantWhileForeground) {
       return builder.setImportantWhileForeground(isImportantWhileForeground);
    }
}
