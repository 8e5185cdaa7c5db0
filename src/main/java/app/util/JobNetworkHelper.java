/*
 * Static pass-through that sets a required network on a JobInfo builder and returns the builder.
 */
package app.util;

import android.app.job.JobInfo;
import android.net.NetworkRequest;

public final class JobNetworkHelper {

    public static JobInfo.Builder setRequiredNetwork(JobInfo.Builder builder, NetworkRequest networkRequest) {
        return builder.setRequiredNetwork(networkRequest);
    }
}
