/*
 * Looks up a scheduled job by id; JobScheduler returns null when no such job is pending.
 */
package app.util;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;

public final class JobSchedulerHelper {

    public static JobInfo getPendingJob(JobScheduler jobScheduler, int jobId) {
        return jobScheduler.getPendingJob(jobId);
    }
}
