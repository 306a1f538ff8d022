package app.dispatch;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.os.BaseBundle;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Surface;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.ComponentActivity;
import androidx.activity.ComponentDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.leanback.widget.BaseGridView;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.media3.exoplayer.analytics.DefaultAnalyticsCollector;
import androidx.media3.exoplayer.smoothstreaming.SsMediaSource;
import androidx.media3.exoplayer.video.spherical.SphericalGLSurfaceView;
import androidx.media3.ui.DefaultTimeBar;
import androidx.media3.ui.PlayerControlView;
import androidx.media3.ui.PlayerView;
import androidx.paging.Pager;
import androidx.paging.rxjava3.PagingRx;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkInitializer;
import com.google.android.datatransport.runtime.scheduling.persistence.SQLiteEventStore;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;
import com.google.android.material.carousel.CarouselLayoutManager;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.messaging.FirebaseMessaging;
import com.torteria.tvbox.core.CoreApplication;
import com.torteria.tvbox.core.bookmarks.BookmarkEpgMonitor;
import com.torteria.tvbox.core.cac.ContentAccessControl;
import com.torteria.tvbox.core.dialogs.PinDialog;
import com.torteria.tvbox.core.helper.ChannelListAdapter;
import com.torteria.tvbox.core.helper.CoreUtils;
import com.torteria.tvbox.core.helper.OrientationHelper;
import com.torteria.tvbox.core.helper.PlayableItemInfoController;
import com.torteria.tvbox.core.helper.TileData;
import com.torteria.tvbox.core.helper.UiUtils;
import com.torteria.tvbox.core.profiles.tv.CoreMainProfileFragment;
import com.torteria.tvbox.core.settings.CoreBaseSettingsFragment;
import com.torteria.tvbox.core.settings.language.BaseLanguageFragment;
import com.torteria.tvbox.core.smartrows.CoreBaseSearchFragment;
import com.torteria.tvbox.core.smartrows.CoreSmartrowsUtils;
import com.torteria.tvbox.core.stats.Stats;
import com.torteria.tvbox.guide.EventDetailsFragment;
import com.torteria.tvbox.launcher.ralvomex.RalvoMex;
import com.torteria.tvbox.models.AvatarDataModel;
import com.torteria.tvbox.models.BookmarkDataModel;
import com.torteria.tvbox.models.EpgDataModel;
import com.torteria.tvbox.models.PlayableItemDataModel;
import com.torteria.tvbox.player.TVBoxPlayer;
import com.torteria.tvbox.profile.shared.ProfileAvatarFragment;

import messaging.ProxyNotificationTask;
import app.paging.ui.PagingSourceFactory;
import app.util.ListenerDispatcher;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

import mv.medianet.app.androidtv.R;

/**
 * Runs one of several posted actions on the target object, chosen by the action type.
 */
public final class DelayedActionTask implements Runnable {
    public final int actionType;
    public final Object target;

    /**
     * target must be of the type the chosen case casts to, or run throws ClassCastException. Any
     * actionType outside 0–28 is handled as an OrientationHelper.
     */
    public DelayedActionTask(Object target, int actionType) {
        this.actionType = actionType;
        this.target = target;
    }

    @Override
    public final void run() {
        // This default applies when the manifest meta-data lacks the delegation key or the package
        // lookup throws. Only case 24 reads it.
        boolean delegationEnabled = true;

        switch (actionType) {
            case 0:
                {
                    WorkInitializer initializer = (WorkInitializer) target;
                    SynchronizationGuard guard = initializer.d;
                    ActionCallback criticalSection = new ActionCallback(initializer, 3);
                    ((SQLiteEventStore) guard).runCriticalSection(criticalSection);
                    return;
                }
            case 1:
                {
                    CoreMainProfileFragment fragment = (CoreMainProfileFragment) target;
                    View profileView = fragment.profileView;
                    // The profile view is made unreachable by focus, touch-mode focus and click.
                    // Nothing happens while it is null.
                    if (profileView != null) {
                        profileView.setFocusable(false);
                        fragment.profileView.setFocusableInTouchMode(false);
                        fragment.profileView.setClickable(false);
                    }
                    return;
                }
            case 2:
                {
                    View initialFocusView = ((CoreBaseSettingsFragment) target).initialFocusView;
                    if (initialFocusView != null) {
                        initialFocusView.requestFocus();
                    }
                    return;
                }
            case 3:
                {
                    BaseLanguageFragment fragment = (BaseLanguageFragment) target;
                    // Default focus is requested only on TV devices, where there is no touch input
                    // to pick a field.
                    if (fragment.defaultFocusView != null && CoreUtils.isTvDevice()) {
                        fragment.defaultFocusView.requestFocus();
                    }
                    return;
                }
            case 4:
                {
                    CoreBaseSearchFragment fragment = (CoreBaseSearchFragment) target;
                    // A null or empty query starts no search. A non-empty one replaces
                    // searchDisposable with a new paging subscription.
                    if (!TextUtils.isEmpty(fragment.searchQuery)) {
                        fragment.searchDisposable = PagingRx.a(new Pager<>(CoreSmartrowsUtils.PAGING_CONFIG,
                                        new PagingSourceFactory(fragment, 0)))
                                .b(new ActionCallback(fragment, 7));
                    }
                    return;
                }
            case 5:
                ((Button) target).requestLayout();
                return;
            case 6:
                {
                    DefaultAnalyticsCollector collector = (DefaultAnalyticsCollector) target;
                    collector.V(collector.O(), 1028, new ListenerDispatcher(27));
                    collector.w.d();
                    return;
                }
            case 7:
                {
                    Stats stats = (Stats) target;
                    ArrayList pendingEvents = stats.pendingEvents;
                    // Events are uploaded only when some exist. They are cleared afterwards so the
                    // same batch is not sent twice.
                    if (pendingEvents.size() >= 1) {
                        stats.uploader.upload(pendingEvents);
                        pendingEvents.clear();
                    }
                    // The flush reposts every 300,000 ms (5 minutes), whether or not anything was
                    // uploaded.
                    stats.handler.postDelayed(stats.flushRunnable, 300000L);
                    return;
                }
            case 8:
                ((CarouselLayoutManager) target).N0();
                return;
            case 9:
                {
                    EventDetailsFragment fragment = (EventDetailsFragment) target;
                    DelayedActionTask refreshTask = fragment.refreshTask;
                    // With no event the views are reset and no refresh is posted, so the
                    // one-second refresh cycle stops here.
                    if (fragment.event == null) {
                        ImageView channelLogo = fragment.channelLogo;
                        if (channelLogo != null) {
                            channelLogo.setImageResource(R.drawable.ic_missing_channel_logo);
                        }
                        TextView channelName = fragment.channelName;
                        if (channelName != null) {
                            channelName.setText(null);
                        }
                        PlayableItemInfoController infoController = fragment.infoController;
                        if (infoController != null) {
                            infoController.clear();
                        }
                    } else {
                        TileData data = new TileData(new PlayableItemDataModel(fragment.event), true,
                                fragment.getTileContext());
                        if (fragment.channelLogo != null) {
                            String logoUrl = data.logoUrl;
                            // A missing logo URL shows the placeholder instead of loading an empty
                            // address.
                            if (TextUtils.isEmpty(logoUrl)) {
                                fragment.channelLogo.setImageResource(R.drawable.ic_missing_channel_logo);
                            } else {
                                UiUtils.loadImage(logoUrl, fragment.channelLogo);
                            }
                        }
                        TextView channelName = fragment.channelName;
                        if (channelName != null) {
                            channelName.setText(data.title);
                        }
                        PlayableItemInfoController infoController = fragment.infoController;
                        if (infoController != null) {
                            infoController.update(new PlayableItemDataModel(fragment.event),
                                    PlayableItemInfoController.UiStatus.FULL, Long.MAX_VALUE);
                        }
                        fragment.refreshDetails();
                        // Removing the pending task first keeps at most one refresh queued however
                        // often this runs.
                        fragment.handler.removeCallbacks(refreshTask);
                        fragment.handler.postDelayed(refreshTask, 1000L);
                    }
                    return;
                }
            case 10:
                ((RalvoMex) target).refresh();
                return;
            case 11:
                {
                    View view = (View) target;
                    ((InputMethodManager) ContextCompat.getSystemService(view.getContext(), InputMethodManager.class))
                            .showSoftInput(view, 1);
                    return;
                }
            case 12:
                ((SsMediaSource) target).y();
                return;
            case 13:
                ((TVBoxPlayer) target).refreshState();
                return;
            case 14:
                {
                    ProfileAvatarFragment fragment = (ProfileAvatarFragment) target;
                    // With no avatars loaded nothing is selected.
                    if (!fragment.avatarAdapter.d.f.isEmpty()) {
                        int selectedAvatarId = fragment.profileModel.avatar.id;
                        for (int index = 0; index < fragment.avatarAdapter.d.f.size(); index++) {
                            ListAdapter adapter = fragment.avatarAdapter;
                            AvatarDataModel model;
                            try {
                                model = (AvatarDataModel) adapter.r(index);
                            } catch (Exception e) {
                                model = new AvatarDataModel();
                            }
                            // The first avatar whose id matches wins and ends the search. With no
                            // match the selection is left unchanged.
                            if (model.id == selectedAvatarId) {
                                RecyclerView avatarList = fragment.avatarList;
                                // Leanback grids take their selection through setSelectedPosition.
                                // Any other RecyclerView goes through l0.
                                if (avatarList instanceof BaseGridView) {
                                    ((BaseGridView) avatarList).setSelectedPosition(index);
                                    return;
                                }
                                avatarList.l0(index);
                                return;
                            }
                        }
                        return;
                    }
                    return;
                }
            case 15:
                ((TextInputLayout) target).u.requestLayout();
                return;
            case 16:
                {
                    SphericalGLSurfaceView view = (SphericalGLSurfaceView) target;
                    Surface surface = view.y;
                    // Listeners are told before release, while the surface is still valid.
                    if (surface != null) {
                        for (SphericalGLSurfaceView.VideoSurfaceListener listener
                                : (CopyOnWriteArrayList<SphericalGLSurfaceView.VideoSurfaceListener>) view.r) {
                            listener.o();
                        }
                    }
                    SurfaceTexture surfaceTexture = view.x;
                    if (surfaceTexture != null) {
                        surfaceTexture.release();
                    }
                    if (surface != null) {
                        surface.release();
                    }
                    // Clearing both fields makes a second run neither notify listeners nor release
                    // anything again.
                    view.x = null;
                    view.y = null;
                    return;
                }
            case 17:
                ((ComponentActivity) target).invalidateOptionsMenu();
                return;
            case 18:
                ComponentDialog.a((ComponentDialog) target);
                return;
            case 19:
                {
                    ProcessLifecycleOwner owner = (ProcessLifecycleOwner) target;
                    LifecycleRegistry registry = owner.w;
                    // t is set before the stop check, so a pass that dispatches ON_PAUSE can also
                    // dispatch ON_STOP in the same run. ON_STOP never goes out unless t was set in
                    // this or an earlier pass.
                    if (owner.s == 0) {
                        owner.t = true;
                        registry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE);
                    }
                    if (owner.r == 0 && owner.t) {
                        registry.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
                        owner.u = true;
                    }
                    return;
                }
            case 20:
                ((Toolbar) target).o();
                return;
            case 21:
                ((DefaultTimeBar) target).d(false);
                return;
            case 22:
                ((PlayerControlView) target).o();
                return;
            case 23:
                ((PlayerView) target).invalidate();
                return;
            case 24:
                {
                    Context context = ((FirebaseMessaging) target).b;
                    Context applicationContext = context.getApplicationContext();
                    // This falls back to the given context when getApplicationContext returns
                    // null. The branch does nothing once proxy_notification_initialized is true.
                    if (!(applicationContext == null ? context : applicationContext)
                            .getSharedPreferences("com.google.firebase.messaging", 0)
                            .getBoolean("proxy_notification_initialized", false)) {
                        try {
                            Context appContext = context.getApplicationContext();
                            PackageManager packageManager = appContext.getPackageManager();
                            if (packageManager != null) {
                                ApplicationInfo applicationInfo = packageManager.getApplicationInfo(
                                        appContext.getPackageName(), 128);
                                if (applicationInfo != null) {
                                    BaseBundle metaData = applicationInfo.metaData;
                                    if (metaData != null
                                            && metaData.containsKey("firebase_messaging_notification_delegation_enabled")) {
                                        delegationEnabled = applicationInfo.metaData
                                                .getBoolean("firebase_messaging_notification_delegation_enabled");
                                    }
                                }
                            }
                        } catch (PackageManager.NameNotFoundException e) {}
                        // The proxy task runs only on API 29 and above. Older releases get an
                        // already completed task instead.
                        if (Build.VERSION.SDK_INT >= 29) {
                            TaskCompletionSource source = new TaskCompletionSource<>();
                            new ProxyNotificationTask(context, delegationEnabled, source).run();
                        } else {
                            Tasks.e(null);
                        }
                    }
                    return;
                }
            case 25:
                {
                    BookmarkEpgMonitor monitor = (BookmarkEpgMonitor) target;
                    EpgDataModel currentEpg = CoreApplication.instance.getCurrentEpg();
                    BookmarkDataModel.Type type = BookmarkDataModel.Type.TVRADIO;
                    // When no programme is current, the last one seen is bookmarked at once.
                    // Otherwise a bookmark is saved only once startNanos is positive and more than
                    // 30,000,000,000 ns (30 s) have passed since it, and only when the programme
                    // id has changed.
                    if (currentEpg == null) {
                        EpgDataModel lastEpg = monitor.lastEpg;
                        if (lastEpg != null) {
                            // The bookmark sits 1000 before the programme's end, so an endTime of
                            // 3,600,000 stores 3,599,000.
                            long position = lastEpg.endTime - 1000L;
                            CoreApplication.instance.saveBookmark((int) lastEpg.channelId, type, position);
                        }
                    } else if (monitor.startNanos > 0L && System.nanoTime() - monitor.startNanos > 30000000000L) {
                        EpgDataModel lastEpg = monitor.lastEpg;
                        if (lastEpg != null && lastEpg.id != currentEpg.id) {
                            long position = lastEpg.endTime - 1000L;
                            CoreApplication.instance.saveBookmark((int) lastEpg.channelId, type, position);
                        }
                    }
                    // This runs on every pass, even when currentEpg is null, so the next pass
                    // compares against this one.
                    monitor.lastEpg = currentEpg;
                    // The check reposts itself every 7500 ms whichever branch ran. The loop ends
                    // only when checkRunnable is removed from the handler.
                    monitor.handler.postDelayed(monitor.checkRunnable, 7500L);
                    return;
                }
            case 26:
                ((ContentAccessControl) target).updateAccess(false);
                return;
            case 27:
                UiUtils.requestInputFocus(((PinDialog) target).pinView);
                return;
            case 28:
                ((ChannelListAdapter.ChannelViewHolder) target).update();
                return;
            default:
                {
                    OrientationHelper helper = (OrientationHelper) target;
                    // Only acts when system auto-rotation is on (value 1). A missing setting reads
                    // as 0 and is ignored.
                    if (Settings.System.getInt(CoreApplication.instance.context.getContentResolver(),
                            "accelerometer_rotation", 0) == 1) {
                        int currentOrientation = helper.currentOrientation;
                        // lastOrientation is updated even when application is null, so that change
                        // is not retried.
                        if (currentOrientation != helper.lastOrientation) {
                            helper.lastOrientation = currentOrientation;
                            CoreApplication application = helper.application;
                            if (application != null) {
                                MutableLiveData orientationLiveData = application.orientationLiveData;
                                // The LiveData is changed only if it already holds a value that
                                // differs. A null value is never replaced here.
                                if (orientationLiveData.getValue() != null
                                        && ((Integer) orientationLiveData.getValue()).intValue() != currentOrientation) {
                                    orientationLiveData.j(currentOrientation);
                                }
                            }
                        }
                    }
                    return;
                }
        }
    }
}
