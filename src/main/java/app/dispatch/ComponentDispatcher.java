package app.dispatch;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import androidx.media3.common.Metadata;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.common.text.CueGroup;
import androidx.media3.common.util.ListenerSet;
import androidx.media3.common.util.ParsableByteArray;
import androidx.media3.common.util.Util;
import androidx.media3.container.ReorderingSeiMessageQueue;
import androidx.media3.exoplayer.DecoderCounters;
import androidx.media3.exoplayer.analytics.AnalyticsListener;
import androidx.media3.exoplayer.source.ProgressiveMediaExtractor;
import androidx.media3.extractor.BinarySearchSeeker;
import androidx.media3.extractor.CeaUtil;
import androidx.media3.extractor.FlacStreamMetadata;
import androidx.media3.extractor.text.CuesWithTiming;
import androidx.media3.extractor.ts.SeiReader;
import androidx.paging.PagingData;

import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.firebase.transport.ClientMetrics;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoScheduler;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.Uploader;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkInitializer;
import com.google.android.datatransport.runtime.scheduling.persistence.ClientHealthMetricsStore;
import com.google.android.datatransport.runtime.scheduling.persistence.EventStore;
import com.google.android.datatransport.runtime.scheduling.persistence.SQLiteEventStore;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.common.collect.ImmutableList;
import com.google.firebase.FirebaseApp;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;
import com.google.firebase.components.Qualified;
import com.google.firebase.crashlytics.internal.CrashlyticsNativeComponent;
import com.google.firebase.crashlytics.internal.CrashlyticsNativeComponentDeferredProxy;
import com.google.firebase.crashlytics.internal.Logger;
import com.google.firebase.crashlytics.internal.NativeSessionFileProvider;
import com.google.firebase.crashlytics.internal.common.Utils;
import com.google.firebase.heartbeatinfo.DefaultHeartBeatController;
import com.google.firebase.heartbeatinfo.HeartBeatConsumer;
import com.google.firebase.inject.Deferred;
import com.google.firebase.inject.Provider;
import com.google.firebase.platforminfo.UserAgentPublisher;
import com.google.gson.internal.ObjectConstructor;
import com.google.gson.internal.UnsafeAllocator;
import com.google.gson.internal.reflect.ReflectionHelper;
import com.torteria.tvbox.core.CoreApplication;
import com.torteria.tvbox.core.smartrows.CoreBaseSearchFragment;
import com.torteria.tvbox.core.smartrows.CoreSmartrowsFragment;
import com.torteria.tvbox.core.smartrows.SmartrowsAdapter;
import com.torteria.tvbox.launcher.vod.SeriesFragmentTv;
import com.torteria.tvbox.launcher.vod.SeriesMobileFragment;
import com.torteria.tvbox.launcher.vod.VodItemDetailsFragment;
import com.torteria.tvbox.launcher.vod.VodItemDetailsFragmentTv;
import com.torteria.tvbox.models.PlayableItemDataModel;
import com.torteria.tvbox.player.PlayerFragment;

import io.reactivex.rxjava3.functions.Consumer;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledFuture;

/**
 * One class implements many callback interfaces; type selects the behavior, and arg holds the one
 * object that behavior needs, cast as required.
 */
public final class ComponentDispatcher implements SynchronizationGuard.CriticalSection, ListenerSet.Event, Consumer, ProgressiveMediaExtractor.Factory, BinarySearchSeeker.SeekTimestampConverter, Deferred.DeferredHandler, Continuation, androidx.media3.common.util.Consumer, ObjectConstructor, ReorderingSeiMessageQueue.SeiConsumer, ComponentFactory, OnCompleteListener {
    public final Object arg;
    public final int type;

    public ComponentDispatcher(AnalyticsListener.EventTime eventTime, Object obj, int i) {
        this.type = i;
        this.arg = obj;
    }

    public ComponentDispatcher(Object obj, int i) {
        this.type = i;
        this.arg = obj;
    }

    @Override
    public Object a() {
        int i = this.type;
        Object obj = this.arg;
        // type 0 reads the dropped-event counts into ClientMetrics, type 1 runs the store's a(),
        // type 2 calls the store's f, and any other type reschedules every context.
        switch (i) {
            case 0:
                ClientHealthMetricsStore tracer = (ClientHealthMetricsStore) obj;
                SQLiteEventStore store = (SQLiteEventStore) tracer;
                store.getClass();
                int i2 = ClientMetrics.e;
                final ClientMetrics.Builder builder = new ClientMetrics.Builder();
                final HashMap map = new HashMap();
                SQLiteDatabase sqLiteDatabase = store.b();
                // The query runs inside a transaction; endTransaction in the finally block rolls
                // it back if M throws before the transaction is marked successful.
                sqLiteDatabase.beginTransaction();
                ClientMetrics operation;
                try {
                    operation = (ClientMetrics) SQLiteEventStore.M(sqLiteDatabase.rawQuery("SELECT log_source, reason, events_dropped_count FROM log_event_dropped", new String[0]), new com.google.android.datatransport.runtime.scheduling.persistence.b(store, map, builder, 0));
                    sqLiteDatabase.setTransactionSuccessful();
                } finally {
                    sqLiteDatabase.endTransaction();
                }
                return operation;
            case 1:
                return ((SQLiteEventStore) ((EventStore) obj)).a();
            case 2:
                SQLiteEventStore store2 = (SQLiteEventStore) ((Uploader) obj).i;
                store2.getClass();
                store2.f(new com.google.android.datatransport.runtime.scheduling.persistence.f(store2, 0));
                return null;
            default:
                WorkInitializer initializer = (WorkInitializer) obj;
                Iterable<TransportContext> contexts = (Iterable) ((SQLiteEventStore) initializer.b).f(new com.google.android.datatransport.runtime.scheduling.persistence.a_2(0));
                for (TransportContext transportContext : contexts) {
                    ((JobInfoScheduler) initializer.c).a(transportContext, 1, false);
                }
                return null;
        }
    }

    @Override
    public void accept(Object obj) {
        int i = this.type;
        Object obj2 = this.arg;
        // Types 7 to 17 pass the paging data to the adapter named in each case, together with that
        // case's lifecycle or h0 value; unlisted types add cues to an ImmutableList.Builder.
        switch (i) {
            case 7:
                CoreBaseSearchFragment baseSearchFragment = (CoreBaseSearchFragment) obj2;
                PagingData data = (PagingData) obj;
                baseSearchFragment.adapter.u(baseSearchFragment.h0, data);
                break;
            case 8:
                CoreSmartrowsFragment smartrowsFragment = (CoreSmartrowsFragment) obj2;
                PagingData data2 = (PagingData) obj;
                smartrowsFragment.adapter.u(smartrowsFragment.h0, data2);
                break;
            case 9:
                SmartrowsAdapter.SmartrowsViewHolder smartrowsViewHolder = (SmartrowsAdapter.SmartrowsViewHolder) obj2;
                PagingData data3 = (PagingData) obj;
                smartrowsViewHolder.rowAdapter.u(smartrowsViewHolder.adapter.lifecycle, data3);
                break;
            case 14:
                SeriesFragmentTv seriesFragmentTv = (SeriesFragmentTv) obj2;
                PagingData data4 = (PagingData) obj;
                seriesFragmentTv.adapter.u(seriesFragmentTv.h0, data4);
                break;
            case 15:
                SeriesMobileFragment seriesMobileFragment = (SeriesMobileFragment) obj2;
                PagingData data5 = (PagingData) obj;
                seriesMobileFragment.adapter.u(seriesMobileFragment.h0, data5);
                break;
            case 16:
                VodItemDetailsFragment vodItemDetailsFragment = (VodItemDetailsFragment) obj2;
                PagingData data6 = (PagingData) obj;
                vodItemDetailsFragment.similarAdapter.u(vodItemDetailsFragment.h0, data6);
                break;
            case 17:
                VodItemDetailsFragmentTv vodItemDetailsFragmentTv = (VodItemDetailsFragmentTv) obj2;
                PagingData data7 = (PagingData) obj;
                vodItemDetailsFragmentTv.smartrowsAdapter.u(vodItemDetailsFragmentTv.h0, data7);
                break;
            case 18:
                PlayerFragment playerFragment = (PlayerFragment) obj2;
                PlayableItemDataModel item = (PlayableItemDataModel) obj;
                // The pending hide is cancelled before the item plays, and then a hide is
                // scheduled again with zero delay.
                playerFragment.handler.removeCallbacks(playerFragment.hideRunnable);
                playerFragment.hideOptions();
                playerFragment.playItem(item, CoreApplication.instance.getPlaybackPosition(), false, true);
                playerFragment.scheduleControlsHide(0L);
                break;
            default:
                ((ImmutableList.Builder) obj2).d((CuesWithTiming) obj);
                break;
        }
    }

    @Override
    public void b(long j, ParsableByteArray bytes) {
        CeaUtil.a(j, bytes, ((SeiReader) this.arg).b);
    }

    @Override
    public void c(Object obj) {
        // Types 4, 5 and 6 are sent to Player.Listener; 10, 11 and every other type are sent to
        // AnalyticsListener. An unexpected type fails with ClassCastException.
        switch (this.type) {
            case 4:
                ((Player.Listener) obj).b((CueGroup) this.arg);
                break;
            case 5:
                ((Player.Listener) obj).c((Metadata) this.arg);
                break;
            case 6:
                ((Player.Listener) obj).f((List) this.arg);
                break;
            case 10:
                ((AnalyticsListener) obj).g((PlaybackException) this.arg);
                break;
            case 11:
                ((AnalyticsListener) obj).e((DecoderCounters) this.arg);
                break;
            default:
                ((AnalyticsListener) obj).l((Exception) this.arg);
                break;
        }
    }

    @Override
    public long d(long timeUs) {
        FlacStreamMetadata metadata = (FlacStreamMetadata) this.arg;
        // Converts a time to a sample index by multiplying by e and dividing by one million,
        // limited to between 0 and j-1; for example, with e = 44100, 500000 us gives 22050.
        return Util.i((metadata.e * timeUs) / 1000000, 0L, metadata.j - 1);
    }

    @Override
    public Object e(ComponentContainer container) {
        Qualified executorKey = (Qualified) this.arg;
        // The executor is looked up by the qualified key held in arg; the heartbeat consumers and
        // the user agent are passed in lazily as a set and a provider.
        return new DefaultHeartBeatController((Context) container.get(Context.class), ((FirebaseApp) container.get(FirebaseApp.class)).d(), container.c(Qualified.a(HeartBeatConsumer.class)), container.b(UserAgentPublisher.class), (Executor) container.e(executorKey));
    }

    @Override
    public void f(Task task) {
        ((ScheduledFuture) this.arg).cancel(false);
    }

    @Override
    public Object g(Task task) {
        CountDownLatch latch = (CountDownLatch) this.arg;
        ExecutorService executorService = Utils.a;
        // Releases one waiter; the task's result is ignored and null is always returned.
        latch.countDown();
        return null;
    }

    @Override
    public Object h() {
        int i = this.type;
        Object obj = this.arg;
        switch (i) {
            // type 25 calls a no-argument constructor; any other type allocates without running a
            // constructor.
            case 25:
                final Constructor constructor = (Constructor) obj;
                try {
                    return constructor.newInstance(null);
                } catch (InstantiationException e2) {
                    throw new RuntimeException("Failed to invoke constructor '" + ReflectionHelper.b(constructor) + "' with no args", e2);
                } catch (InvocationTargetException e3) {
                    // The cause is unwrapped, so the caller sees the exception the constructor
                    // itself threw.
                    throw new RuntimeException("Failed to invoke constructor '" + ReflectionHelper.b(constructor) + "' with no args", e3.getCause());
                } catch (IllegalAccessException e4) {
                    ReflectionHelper.RecordHelper recordHelper = ReflectionHelper.a;
                    throw new RuntimeException("Unexpected IllegalAccessException occurred (Gson 2.13.1). Certain ReflectionAccessFilter features require Java >= 9 to work correctly. If you are not using ReflectionAccessFilter, report this to the Gson maintainers.", e4);
                }
            default:
                final Class cls = (Class) obj;
                try {
                    return UnsafeAllocator.a.a(cls);
                } catch (Exception e5) {
                    throw new RuntimeException("Unable to create instance of " + cls + ". Registering an InstanceCreator or a TypeAdapter for this type, or adding a no-args constructor may fix this problem.", e5);
                }
        }
    }

    @Override
    public void m(Provider component) {
        CrashlyticsNativeComponentDeferredProxy proxy = (CrashlyticsNativeComponentDeferredProxy) this.arg;
        NativeSessionFileProvider nativeSessionFileProvider = CrashlyticsNativeComponentDeferredProxy.c;
        Logger.a.b("Crashlytics native component now available.", null);
        // Runs once the deferred native component is available and stores it in the proxy's
        // reference, which replaces any earlier value.
        proxy.b.set((CrashlyticsNativeComponent) component.get());
    }
}
