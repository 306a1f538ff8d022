/*
 * Static forwarding helpers that apply job network settings to a JobInfo.Builder and read the
 * network from JobParameters.
 */
package app.job.compat;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.net.NetworkRequest;

public abstract class JobNetworkHelper {
    public static void setImportantWhileForeground(final JobInfo.Builder builder) {
        // The flag is always set to true; callers cannot clear it through this method.
        builder.setImportantWhileForeground(true);
    }

    public static void setRequiredNetwork(final JobInfo.Builder builder, final NetworkRequest networkRequest) {
        builder.setRequiredNetwork(networkRequest);
    }

    public static void readNetwork(final JobParameters jobParameters) {
        jobParameters.getNetwork();
    }
}
