/*
 * Performs one deferred action on a target object: the constructor stores the target and an
 * integer action type, and run switches on that type, casts the target to the class that case
 * expects and carries out a single UI, paging, stats, bookmark, PIN or orientation step. Several
 * cases reschedule work by posting a runnable held on the target back onto the target's handler.
 * This creates periodic loops: a stats flush every 300000 ms, an EPG bookmark check every 7500 ms
 * and an event details refresh every 1000 ms. Any action type without its own case goes to the
 * orientation check.
 */
package app.dispatch;

import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.leanback.widget.BaseGridView;
import androidx.lifecycle.MutableLiveData;
import androidx.paging.Pager;
import androidx.paging.rxjava3.PagingRx;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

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

import app.paging.ui.PagingSourceFactory;

import io.reactivex.rxjava3.internal.subscribers.LambdaSubscriber;

import java.util.ArrayList;

import mv.medianet.app.androidtv.R;

/**
 * Runs one of several posted actions on the target object, chosen by the action type.
 */
public final class DelayedActionTask implements Runnable {
    /**
     * Selects the case in run. Values other than 1, 2, 3, 4, 7, 9, 10, 13, 14, 25, 26, 27 and 28
     * reach the default orientation branch.
     */
    public final int actionType;
    /**
     * The object the chosen case casts and acts on. It is kept for as long as the task exists, so
     * the same task can run again when reposted.
     */
    public final Object target;

    /**
     * target must be of the type the chosen case casts to, or run throws ClassCastException. Any
     * other actionType is handled as an OrientationHelper.
     */
    public DelayedActionTask(Object target, int actionType) {
        this.actionType = actionType;
        this.target = target;
    }

    @Override
    public final void run() {
        // Every case ends in a return, so no case falls through into the next one.
        switch (actionType) {
            case 1:
                {
                    // Makes the profile menu grid inert. Clearing focusability in both normal and
                    // touch mode, together with clickability, stops both D-pad focus and touches
                    // from reaching it. A null grid is skipped.
                    CoreMainProfileFragment fragment = (CoreMainProfileFragment) target;
                    View profileView = fragment.getMenuGrid();
                    if (profileView != null) {
                        profileView.setFocusable(false);
                        profileView.setFocusableInTouchMode(false);
                        profileView.setClickable(false);
                    }
                    return;
                }
            case 2:
                {
                    // Focus is requested only when the settings grid exists.
                    View initialFocusView = ((CoreBaseSettingsFragment) target).gridView;
                    if (initialFocusView != null) {
                        initialFocusView.requestFocus();
                    }
                    return;
                }
            case 3:
                {
                    BaseLanguageFragment fragment = (BaseLanguageFragment) target;
                    // Focus moves to the language list only when the list exists and
                    // CoreUtils.isTvMode reports TV mode. Otherwise focus is left where it is.
                    if (fragment.recyclerView != null && CoreUtils.isTvMode()) {
                        fragment.recyclerView.requestFocus();
                    }
                    return;
                }
            case 4:
                {
                    CoreBaseSearchFragment fragment = (CoreBaseSearchFragment) target;
                    // A null or empty query starts no search. A non-empty one replaces
                    // subscription with a new paging subscription.
                    if (!TextUtils.isEmpty(fragment.searchQuery)) {
                        // The Pager takes its pages from a PagingSourceFactory built from the
                        // fragment and 0, using the shared defaultPagingConfig. The resulting
                        // flowable is subscribed with a type 7 ComponentDispatcher on the
                        // fragment, and the result is stored in subscription.
                        fragment.subscription = (LambdaSubscriber) PagingRx.getFlowable(new Pager<>(CoreSmartrowsUtils.defaultPagingConfig,
                                        new PagingSourceFactory(fragment, 0)))
                                .subscribe(new ComponentDispatcher(fragment, 7));
                    }
                    return;
                }
            case 7:
                {
                    Stats stats = (Stats) target;
                    ArrayList pendingEvents = stats.pendingEvents;
                    // Events are uploaded only when at least one is queued. The list is cleared
                    // right after sendStats, so the next flush does not send the same events
                    // again.
                    if (pendingEvents.size() >= 1) {
                        stats.uploader.sendStats(pendingEvents);
                        pendingEvents.clear();
                    }
                    // flushRunnable is reposted after 300000 ms (5 minutes) whether or not
                    // anything was sent. Flushing therefore repeats until that runnable is removed
                    // from the handler.
                    stats.handler.postDelayed(stats.flushRunnable, 300000L);
                    return;
                }
            case 9:
                {
                    EventDetailsFragment fragment = (EventDetailsFragment) target;
                    DelayedActionTask refreshTask = fragment.refreshRunnable;
                    // With no EPG item, the logo falls back to the missing-logo drawable, the
                    // title is cleared and the info panel is emptied. No refresh is posted on this
                    // path, so the refresh loop stops here.
                    if (fragment.epgItem == null) {
                        ImageView channelLogo = fragment.screenshotView;
                        if (channelLogo != null) {
                            channelLogo.setImageResource(R.drawable.ic_missing_channel_logo);
                        }
                        TextView channelName = fragment.titleView;
                        if (channelName != null) {
                            channelName.setText(null);
                        }
                        PlayableItemInfoController infoController = fragment.infoController;
                        if (infoController != null) {
                            infoController.clearContent();
                        }
                    } else {
                        // TileData, built from the EPG item, supplies the logoUrl and title used
                        // below. A null or empty logoUrl shows the missing-logo drawable instead
                        // of loading an image.
                        TileData data = new TileData(new PlayableItemDataModel(fragment.epgItem), true,
                                fragment.getContext());
                        if (fragment.screenshotView != null) {
                            String logoUrl = data.logoUrl;
                            if (TextUtils.isEmpty(logoUrl)) {
                                fragment.screenshotView.setImageResource(R.drawable.ic_missing_channel_logo);
                            } else {
                                UiUtils.loadChannelLogo(logoUrl, fragment.screenshotView);
                            }
                        }
                        TextView channelName = fragment.titleView;
                        if (channelName != null) {
                            channelName.setText(data.title);
                        }
                        PlayableItemInfoController infoController = fragment.infoController;
                        if (infoController != null) {
                            // The panel is bound to a fresh PlayableItemDataModel of the same EPG
                            // item with FULL status.
                            infoController.bind(new PlayableItemDataModel(fragment.epgItem),
                                    PlayableItemInfoController.UiStatus.FULL, Long.MAX_VALUE);
                        }
                        fragment.updateActions();
                        // Removing the callback before posting keeps at most one pending
                        // refreshRunnable on the handler, so repeated runs do not stack duplicate
                        // refreshes.
                        fragment.handler.removeCallbacks(refreshTask);
                        fragment.handler.postDelayed(refreshTask, 1000L);
                    }
                    return;
                }
            case 10:
                ((RalvoMex) target).updateNetworkIcon();
                return;
            case 13:
                ((TVBoxPlayer) target).refreshState();
                return;
            case 14:
                {
                    ProfileAvatarFragment fragment = (ProfileAvatarFragment) target;
                    // An empty list leaves the selection untouched. Otherwise the list is scanned
                    // for the avatar id stored in profileData.
                    if (!fragment.adapter.getCurrentList().isEmpty()) {
                        int selectedAvatarId = fragment.profileData.avatar.id;
                        for (int index = 0; index < fragment.adapter.getCurrentList().size(); index++) {
                            ListAdapter adapter = fragment.adapter;
                            AvatarDataModel model;
                            try {
                                // If the element is not an AvatarDataModel or the lookup throws, a
                                // new AvatarDataModel takes its place. That substitute is compared
                                // by id like any other element.
                                model = (AvatarDataModel) adapter.getCurrentList().get(index);
                            } catch (Exception e) {
                                model = new AvatarDataModel();
                            }
                            // Only the first index whose id matches is selected. If nothing
                            // matches, the loop ends without moving the grid.
                            if (model.id == selectedAvatarId) {
                                RecyclerView avatarList = fragment.gridView;
                                // Leanback grids take their selection through setSelectedPosition.
                                // Any other RecyclerView goes through scrollToPosition.
                                if (avatarList instanceof BaseGridView) {
                                    ((BaseGridView) avatarList).setSelectedPosition(index);
                                    return;
                                }
                                avatarList.scrollToPosition(index);
                                return;
                            }
                        }
                        return;
                    }
                    return;
                }
            case 25:
                {
                    BookmarkEpgMonitor monitor = (BookmarkEpgMonitor) target;
                    EpgDataModel currentEpg = CoreApplication.instance.getCurrentEpg();
                    BookmarkDataModel.Type type = BookmarkDataModel.Type.TVRADIO;
                    // When no programme is current, the last one seen is bookmarked at once.
                    // Otherwise a bookmark is saved only once lastRefreshNanos is positive and more than
                    // 30,000,000,000 ns (30 s) have passed since it, and only when the programme
                    // id has changed.
                    if (currentEpg == null) {
                        EpgDataModel lastEpg = monitor.currentEpg;
                        if (lastEpg != null) {
                            // The bookmark position is 1000 less than the programme's endTime; for
                            // example, an endTime of 5000 gives a position of 4000. The channel id
                            // is narrowed to int by the cast.
                            long position = lastEpg.endTime - 1000L;
                            CoreApplication.instance.setBookmark((int) lastEpg.channelId, type, position);
                        }
                    } else if (monitor.lastRefreshNanos > 0L && System.nanoTime() - monitor.lastRefreshNanos > 30000000000L) {
                        EpgDataModel lastEpg = monitor.currentEpg;
                        if (lastEpg != null && lastEpg.id != currentEpg.id) {
                            long position = lastEpg.endTime - 1000L;
                            CoreApplication.instance.setBookmark((int) lastEpg.channelId, type, position);
                        }
                    }
                    // The current programme is stored even when it is null, so the next run
                    // compares against the latest value. After a null is stored, a following run
                    // with no current programme finds lastEpg null and saves nothing.
                    monitor.currentEpg = currentEpg;
                    // The check reposts itself every 7500 ms whichever branch ran. The loop ends
                    // only when refreshTask is removed from the handler.
                    monitor.handler.postDelayed(monitor.refreshTask, 7500L);
                    return;
                }
            case 26:
                ((ContentAccessControl) target).setPinUnlocked(false);
                return;
            case 27:
                UiUtils.showKeyboard(((PinDialog) target).inputEditText);
                return;
            case 28:
                ((ChannelListAdapter.ChannelViewHolder) target).updateEpg();
                return;
            default:
                {
                    OrientationHelper helper = (OrientationHelper) target;
                    // The orientation check runs only when the system setting
                    // accelerometer_rotation reads 1. If the setting is missing, the default of 0
                    // skips the check.
                    if (Settings.System.getInt(CoreApplication.instance.appContext.getContentResolver(),
                            "accelerometer_rotation", 0) == 1) {
                        int currentOrientation = helper.orientationState;
                        // startOrientation is updated even when application is null, so that change
                        // is not retried.
                        if (currentOrientation != helper.startOrientation) {
                            helper.startOrientation = currentOrientation;
                            CoreApplication application = helper.application;
                            if (application != null) {
                                MutableLiveData orientationLiveData = application.orientationState;
                                // The LiveData is updated only when it already holds a non-null
                                // value that differs from the new orientation. A null value is
                                // never replaced here, and an equal value is not posted again to
                                // observers.
                                if (orientationLiveData.getValue() != null
                                        && ((Integer) orientationLiveData.getValue()).intValue() != currentOrientation) {
                                    orientationLiveData.setValue(currentOrientation);
                                }
                            }
                        }
                    }
                    return;
                }
        }
    }
}
