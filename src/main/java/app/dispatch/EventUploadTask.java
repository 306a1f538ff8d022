/*
 * Runs one upload attempt for a TransportContext through an Uploader and runs the completion
 * callback whether the attempt succeeds or throws. It first passes a type-1 ComponentDispatcher
 * over the event store to the guard's B, then checks connectivity. Without a connected network it
 * passes an OfflineCriticalSection to B; otherwise it calls the uploader directly with the attempt
 * number.
 */
package app.dispatch;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoScheduler;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.Uploader;
import com.google.android.datatransport.runtime.scheduling.persistence.EventStore;
import com.google.android.datatransport.runtime.scheduling.persistence.SQLiteEventStore;
import com.google.android.datatransport.runtime.synchronization.SynchronizationException;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;

import java.util.Objects;

public final class EventUploadTask implements Runnable {
    public final TransportContext transportContext;
    /**
     * After a SynchronizationException this value plus one is passed on, so attempt 2 becomes 3.
     */
    public final int attemptNumber;
    public final Runnable completionCallback;
    public final Uploader uploader;

    public EventUploadTask(Uploader uploader, TransportContext transportContext, int attemptNumber, Runnable completionCallback) {
        this.uploader = uploader;
        this.transportContext = transportContext;
        this.attemptNumber = attemptNumber;
        this.completionCallback = completionCallback;
    }

    @Override
    public final void run() {
        int i = this.attemptNumber;
        Uploader uploader = this.uploader;
        SynchronizationGuard synchronizationGuard = uploader.f;
        Runnable runnable = this.completionCallback;
        TransportContext transportContext = this.transportContext;
        // Only SynchronizationException is caught, and it leads to a call on uploader.d, cast to
        // JobInfoScheduler, with attemptNumber + 1 and false. Other exceptions propagate after the
        // finally block.
        try {
            EventStore eventStore = uploader.c;
            Objects.requireNonNull(eventStore);
            ComponentDispatcher eventCount = new ComponentDispatcher(eventStore, 1);
            // The guard is cast to SQLiteEventStore to reach B; a guard of another class throws
            // ClassCastException, which escapes the catch.
            SQLiteEventStore store = (SQLiteEventStore) synchronizationGuard;
            store.B(eventCount);
            NetworkInfo activeNetworkInfo = ((ConnectivityManager) uploader.a.getSystemService("connectivity")).getActiveNetworkInfo();
            // getActiveNetworkInfo returns null when there is no active network, so both null and
            // not-connected take the offline path.
            if (activeNetworkInfo == null || !activeNetworkInfo.isConnected()) {
                OfflineCriticalSection offlineSection = new OfflineCriticalSection(i, uploader, transportContext);
                store.B(offlineSection);
            } else {
                uploader.a(transportContext, i);
            }
        } catch (SynchronizationException unused) {
            ((JobInfoScheduler) uploader.d).a(transportContext, i + 1, false);
        } finally {
            runnable.run();
        }
    }
}
