/*
 * Static wrapper that reports a JobWorkItem as completed on its JobParameters.
 */
package app.util;

import android.app.job.JobParameters;
import android.app.job.JobWorkItem;

public final class JobWorkHelper {
    public static void completeJobWork(JobParameters params , JobWorkItem work) {
        params.completeWork(work);
    }
}
