/*
 * Serves two roles depending on which interface the caller uses. As a critical section, it stores
 * a transport event through the SQLiteEventStore's m and then passes the context to the
 * JobInfoScheduler's a. As a consumer, it forwards a period id and media load data to a listener's
 * l. The three fields are untyped and cast at use. For execute they hold a scheduler, a context
 * and an event; for accept they hold a dispatcher, a period id and load data.
 */
package app.media;

import androidx.media3.common.util.Consumer;
import androidx.media3.exoplayer.source.MediaLoadData;
import androidx.media3.exoplayer.source.MediaSource;
import androidx.media3.exoplayer.source.MediaSourceEventListener;

import com.google.android.datatransport.runtime.EventInternal;
import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.scheduling.DefaultScheduler;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoScheduler;
import com.google.android.datatransport.runtime.scheduling.persistence.SQLiteEventStore;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;

public final class SchedulingTask implements Consumer, SynchronizationGuard.CriticalSection {
    public final Object scheduler;
    public final Object context;
    public final Object event;

    public SchedulingTask(Object scheduler, Object context, Object event) {
        this.scheduler = scheduler;
        this.context = context;
        this.event = event;
    }

    @Override
    public Object execute() {
        DefaultScheduler scheduler = (DefaultScheduler) this.scheduler;
        TransportContext context = (TransportContext) this.context;
        EventInternal event = (EventInternal) this.event;
        ((SQLiteEventStore) scheduler.d).m(context, event);
        ((JobInfoScheduler) scheduler.a).a(context, 1, false);
        // The critical section produces no value, so null is returned.
        return null;
    }

    @Override
    public void accept(Object o) {
        // A task built with the argument types execute expects fails here with ClassCastException,
        // and the reverse is also true.
        MediaSourceEventListener.EventDispatcher dispatcher = (MediaSourceEventListener.EventDispatcher) this.scheduler;
        MediaSource.MediaPeriodId mediaPeriodId = (MediaSource.MediaPeriodId) this.context;
        MediaLoadData mediaLoadData = (MediaLoadData) this.event;
        ((MediaSourceEventListener) o).l(dispatcher.a, mediaPeriodId, mediaLoadData);
    }
}
