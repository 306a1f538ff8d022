/*
 * Abstract base for a screen that lists one channel's programme events, for currentChannelId, in a
 * RecyclerView beside a tile player with previous and next channel controls. onCreate makes the
 * adapter, main-thread handler and divider; onCreateView finds the views and builds the player and
 * slider controllers; onResume subscribes to application LiveData and wires listeners, and onPause
 * undoes both. showEpgForChannel turns the channel's EPG list into tiles through
 * EpgUtils.buildEpgTiles, submits them and posts a coalesced scroll update. Subclasses supply
 * handleLockedContent and onEventsUnavailable and may override the empty hooks.
 */
package com.torteria.tvbox.core.guide;

import player.input.TileTouchListener;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.media3.ui.AspectRatioFrameLayout;
import androidx.media3.ui.PlayerView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.slider.Slider;
import com.torteria.tvbox.core.CoreApplication;
import com.torteria.tvbox.core.TilePlayerViewController;
import com.torteria.tvbox.core.cac.ContentAccessControl;
import com.torteria.tvbox.core.dialogs.ContentNeedsPin;
import com.torteria.tvbox.core.dialogs.NeedsConfirmationDialog;
import com.torteria.tvbox.core.dialogs.NotificationDialog;
import com.torteria.tvbox.core.helper.CoreUtils;
import com.torteria.tvbox.core.models.EpgCacDataModel;
import com.torteria.tvbox.core.widgets.RecyclerItemDivider;
import com.torteria.tvbox.core.widgets.SliderController;
import com.torteria.tvbox.core.widgets.SwipeGestureListener;
import com.torteria.tvbox.models.ChannelDataModel;
import com.torteria.tvbox.models.EpgDataModel;
import com.torteria.tvbox.models.PlayableItemDataModel;
import com.squareup.picasso.Picasso;

import java.util.List;

import mv.medianet.app.androidtv.R;

import app.tvguide.EventListObserver;
import app.tvguide.EventTileUpdater;

public abstract class CoreEventListFragment extends Fragment implements EventListAdapter.OnEpgClickListener, NotificationDialog.ResultListener, View.OnClickListener, View.OnTouchListener, SwipeGestureListener.OnSwipeGestureListener {

    /**
     * Created in onCreate and set to null in onDestroy; it is attached to the RecyclerView in
     * onResume and detached in onPause rather than in the view callbacks.
     */
    public EventListAdapter eventAdapter = null;
    public RecyclerView eventsRecyclerView = null;
    public TextView loadingTitle;
    public LinearLayoutManager eventLayoutManager = null;
    public RecyclerItemDivider itemDivider = null;

    public PlayerView playerView = null;
    public ImageView currentChannelLogo = null;
    public ImageView prevChannelButton = null;
    public ImageView nextChannelButton = null;
    public Slider volumeSlider = null;
    public Slider brightnessSlider = null;
    public View playerRootView = null;
    /**
     * Set true each time tiles are rebuilt in showEpgForChannel and each time data is subscribed;
     * nothing in this class sets it back to false.
     */
    public boolean pendingEpgUpdate = true;

    /**
     * Reset to -1 whenever switchChannel moves to another channel.
     */
    public long selectedEventId = -1;
    public long scrollOffset = 0L;
    /**
     * Starts at -1; showEpgForChannel ignores any channel id other than this one.
     */
    public long currentChannelId = -1;

    public ContentAccessControl.LockStatus channelLockStatus = ContentAccessControl.LockStatus.UNKNOWN;

    /**
     * Cleared when subscribing with an unlocked player; if it is still false at unsubscribe time,
     * playback is stopped.
     */
    public boolean playerAttached = false;
    /**
     * When true, subscribeToData, unsubscribeFromData and switchChannel skip all player handling
     * and leave playback and player views as they are.
     */
    public boolean playerLocked = false;

    public Handler uiHandler = null;
    /**
     * The last dialog opened through showDialog, cleared by onDismissed; onConfirmed checks its
     * type.
     */
    public NotificationDialog activeDialog = null;

    public TilePlayerViewController tilePlayerController = null;
    public SliderController sliderController = null;
    public GestureDetector gestureDetector = null;
    public SwipeGestureListener swipeListener = null;

    /**
     * Registered in subscribeToData on lastChannelId, bookmarks, lockStatus and, with an unlocked
     * player only, orientationState, and removed in unsubscribeFromData; being final, the same
     * instances are removed as were added.
     */
    public final EventListObserver epgDataObserver = new EventListObserver(this, 0);
    public final EventListObserver playbackStateObserver = new EventListObserver(this, 1);
    public final EventListObserver channelEpgObserver = new EventListObserver(this, 2);
    public final EventListObserver playerObserver = new EventListObserver(this, 3);

    /**
     * eventListCallback is the commit callback of the submitList in showEpgForChannel;
     * scrollUpdateRunnable is what scheduleScrollUpdate posts and onPause cancels.
     */
    public final EventTileUpdater eventListCallback = new EventTileUpdater(this, 0);
    public final EventTileUpdater scrollUpdateRunnable = new EventTileUpdater(this, 1);

    /**
     * Added in subscribeToData and removed in unsubscribeFromData; every scroll is forwarded to
     * onEpgScrolled, which does nothing unless a subclass overrides it.
     */
    public final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            onEpgScrolled();
        }
    };

    public void onEpgScrolled() {
    }

    @Override
    public final void onStatusClick(EpgCacDataModel epg, EpgCacDataModel.ClickAction clickAction) {
        // Status and event clicks share one handler, so a given click action behaves the same from
        // either part of a tile.
        handleEpgClick(epg, clickAction);
    }

    @Override
    public final void onEventClick(EpgCacDataModel epg, EpgCacDataModel.ClickAction clickAction) {
        handleEpgClick(epg, clickAction);
    }

    @Override
    public final void onDismissed() {
        activeDialog = null;
    }

    @Override
    public final void onConfirmed() {
        // Only a confirmation of these two dialog types unlocks content temporarily; confirming
        // any other dialog has no effect here.
        if ((activeDialog instanceof NeedsConfirmationDialog) || (activeDialog instanceof ContentNeedsPin)) {
            CoreApplication.instance.contentAccessControl.unlockTemporarily();
        }
    }

    @Override
    public void onActionClick(EpgCacDataModel epg) {
        // do nothing by default
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Bound to the main looper so posted scroll updates run on the UI thread.
        uiHandler = new Handler(Looper.getMainLooper());

        eventAdapter = new EventListAdapter();
        // Set before onResume first attaches the adapter to the RecyclerView, since stable ids
        // cannot be changed while a view observes it.
        eventAdapter.setHasStableIds(false);
        itemDivider = new RecyclerItemDivider(ResourcesCompat.getDrawable(getResources(), R.drawable.divider_grid_epg_event_default, null), ResourcesCompat.getDrawable(getResources(), R.drawable.divider_grid_epg_event_smart, null));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.ref_layout_fragment_event_list, container, false);

        eventsRecyclerView = view.findViewById(R.id.epgEventsGrid);
        loadingTitle = view.findViewById(R.id.epgEventContentLoadingTitle);
        playerView = view.findViewById(R.id.video_view);
        currentChannelLogo = view.findViewById(R.id.epgContentCurrentChannelLogo);

        prevChannelButton = view.findViewById(R.id.epgContentPrevChannel);
        nextChannelButton = view.findViewById(R.id.epgContentNextChannel);
        volumeSlider = view.findViewById(R.id.tilePlayerVolumeSlider);
        brightnessSlider = view.findViewById(R.id.tileBrightnessSlider);
        playerRootView = view.findViewById(R.id.tilePlayerViewRoot);
        // The layout's RecyclerView must already exist here and carry a LinearLayoutManager;
        // otherwise this line throws.
        eventLayoutManager = (LinearLayoutManager) eventsRecyclerView.getLayoutManager();
        tilePlayerController = new TilePlayerViewController(view);
        // A slider controller is kept only if none exists; onDestroyView clears it, so a recreated view gets
        // a new one.
        if (sliderController == null) {
            sliderController = new SliderController(volumeSlider, brightnessSlider, getLifecycle());
        }

        // Swipe detection exists only outside TV mode; on TV gestureDetector stays null, so
        // onTouch returns false.
        if (!CoreUtils.isTvMode()) {
            swipeListener = new SwipeGestureListener(this, false);
            gestureDetector = new GestureDetector(getContext(), swipeListener);
        }

        return view;
    }

    @Override
    public void onDestroy() {
        eventAdapter = null;
        eventLayoutManager = null;

        super.onDestroy();
    }

    @Override
    public final void onDestroyView() {
        sliderController = null;

        super.onDestroyView();
    }

    public abstract void handleLockedContent();

    public final void switchChannel(View switchChannelView) {
        // Views other than the two channel buttons are ignored; onClick and both swipe handlers
        // all go through here.
        if ((switchChannelView == prevChannelButton) || (switchChannelView == nextChannelButton)) {
            final CoreApplication app = CoreApplication.instance;
            final ChannelDataModel currentChannel = app.findChannel(currentChannelId);
            if (currentChannel != null) {
                // The direction is mirrored for right-to-left layouts: in LTR the next button
                // gives forward true, while in RTL it gives false and the previous button gives
                // true.
                final boolean forward = CoreUtils.isRtl() ? switchChannelView != nextChannelButton :
                        switchChannelView == nextChannelButton;
                // The neighbour is looked up in the filtered channel list; a null result leaves
                // every field and the player unchanged.
                final ChannelDataModel nextChannel = app.getNeighbourChannel(app.filteredChannels.getValue(), currentChannel, forward);
                if (nextChannel != null) {
                    app.updateEpgVisibility(nextChannel, CoreApplication.EpgVisibility.FOCUSED);

                    // The id is updated before showEpgForChannel runs, because that method ignores
                    // any id other than the current one.
                    currentChannelId = nextChannel.id;
                    selectedEventId = -1;
                    if (currentChannelLogo != null) {
                        currentChannelLogo.setImageDrawable(null);
                    }

                    showEpgForChannel(currentChannelId);
                    // A locked player keeps its content while only the events change. Demo users
                    // skip the stop and resume but still get the player views attached, and an
                    // inaccessible channel is stopped without being resumed.
                    if (!playerLocked) {
                        if (!app.isDemoUser()) {
                            app.stopPlayback();
                            if (app.contentAccessControl.isChannelAccessible(nextChannel)) {
                                app.resumeBookmark(new PlayableItemDataModel(nextChannel), false);
                            }
                        }
                        app.setPlayerViews(playerView, null);
                    }
                    // showEpgForChannel has already posted a scroll update; scheduleScrollUpdate
                    // removes it before posting, so only one run stays pending.
                    scheduleScrollUpdate();
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        switchChannel(view);
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        // The tile player's gesture detector sees every event first; the swipe detector gets the
        // same event afterwards.
        if (tilePlayerController != null) {
            final GestureDetector gd = tilePlayerController.gestureDetector;
            if (gd != null) {
                gd.onTouchEvent(event);
            }
        }

        if (gestureDetector != null) {
            gestureDetector.onTouchEvent(event);
            // Returning true marks the event as handled, which happens only when a swipe detector
            // exists, so outside TV mode the view's own touch handling is skipped.
            return true;
        }

        return false;
    }

    @Override
    public final void onSwipeRight() {
        // A right swipe maps to the previous button and a left swipe to the next; switchChannel
        // then applies the right-to-left mirroring.
        switchChannel(prevChannelButton);
    }

    @Override
    public final void onSwipeLeft() {
        switchChannel(nextChannelButton);
    }

    public final EpgDataModel getCurrentEpg() {
        final CoreApplication app = CoreApplication.instance;
        if (app.findChannel(currentChannelId) != null) {
            final long now = System.currentTimeMillis();
            final long playingChannelId = app.getCurrentChannelId();
            final long timestamp;
            // Long.MAX_VALUE marks an unknown channel or position. Example: if channel 12 is
            // playing 30 minutes behind live and currentChannelId is 12, the event at that
            // playback position is returned; for any other channel the event airing now is
            // returned.
            if ((playingChannelId != Long.MAX_VALUE) && (playingChannelId == currentChannelId) &&
                    (app.playbackPosition != Long.MAX_VALUE)) {
                timestamp = app.getPlaybackPosition();
            } else {
                timestamp = now;
            }

            return app.getEpgAt(currentChannelId, timestamp);
        }

        return null;
    }

    public void handleEpgClick(EpgCacDataModel epg, EpgCacDataModel.ClickAction clickAction) {
        // A null event or ClickAction.NONE is ignored entirely.
        if ((epg != null) && (clickAction != EpgCacDataModel.ClickAction.NONE)) {
            final CoreApplication app = CoreApplication.instance;
            // Demo users may only open details; any other action goes to handleLockedContent and
            // returns before the tiles are rebuilt.
            if (app.isDemoUser() && (clickAction != EpgCacDataModel.ClickAction.GO_TO_DETAILS)) {
                handleLockedContent();
                return;
            }
            final PlayableItemDataModel epgInfo;
            // PLAY_LIVE plays the channel named by the event's channelId, while PLAY_FROM_START
            // and CONTINUE_BOOKMARK both resume the event itself and differ only in the boolean
            // passed, false and true.
            if (clickAction == EpgCacDataModel.ClickAction.PLAY_LIVE) {
                final ChannelDataModel clickedChannel = app.findChannel(epg.channelId);
                if (clickedChannel != null) {
                    app.resumeBookmark(new PlayableItemDataModel(clickedChannel), false);
                }
            } else if (clickAction == EpgCacDataModel.ClickAction.PLAY_FROM_START) {
                epgInfo = new PlayableItemDataModel(epg);
                app.resumeBookmark(epgInfo, false);
            } else if (clickAction == EpgCacDataModel.ClickAction.CONTINUE_BOOKMARK) {
                epgInfo = new PlayableItemDataModel(epg);
                app.resumeBookmark(epgInfo, true);
            } else if (clickAction == EpgCacDataModel.ClickAction.GO_TO_DETAILS) {
                onActionClick(epg);
            }

            // After a play action the tiles for currentChannelId are rebuilt with the clicked
            // event's id and -1 for the position, submitted without a commit callback and without
            // a scroll update.
            if (clickAction != EpgCacDataModel.ClickAction.GO_TO_DETAILS) {
                final List<EpgDataModel> updatedEvents = app.getEpgList(currentChannelId);
                final Pair eventsData = EpgUtils.buildEpgTiles(updatedEvents, getContext(),
                        app.isFullAccess(), -1L, epg.id);
                eventAdapter.submitList((List) eventsData.first);
            }
        }
    }

    public void onEventsLoaded(List<EpgDataModel> epgList) {}

    public final void showEpgForChannel(long channelId) {
        // Drops requests for any channel but the current one, such as a channel that was just
        // switched away from.
        if (currentChannelId != channelId) {
            return;
        }

        final CoreApplication app = CoreApplication.instance;
        final List<EpgDataModel> dataModels = app.getEpgList(currentChannelId);
        final EpgDataModel currentEpg = getCurrentEpg();
        // The loading title depends only on whether the list is null or empty; tiles are still
        // built and submitted in both cases.
        if ((dataModels == null) || dataModels.isEmpty()) {
            loadingTitle.setVisibility(View.VISIBLE);
        } else {
            loadingTitle.setVisibility(View.GONE);
        }

        final Pair eventsData;
        // Exactly one anchor is passed: the current event's id with -1 as position when an event
        // is found, or the playback position with -1 as id when none is.
        if (currentEpg != null) {
            eventsData = EpgUtils.buildEpgTiles(dataModels, getContext(), app.isFullAccess(),
                    -1L, currentEpg.id);
        } else {
            eventsData = EpgUtils.buildEpgTiles(dataModels, getContext(), app.isFullAccess(),
                    app.getPlaybackPosition(), -1L);
        }
        eventAdapter.submitList((List) eventsData.first, eventListCallback);

        pendingEpgUpdate = true;
        // The subclass hook runs after the new tiles are submitted and gets the raw list, which
        // may be null or empty.
        onEventsLoaded(dataModels);
        scheduleScrollUpdate();
    }

    public abstract void onEventsUnavailable();

    public void beforeSubscribe() {}

    public void subscribeToData() {
        // Item animation is turned off so list replacements redraw in place.
        if (eventsRecyclerView != null) {
            eventsRecyclerView.setItemAnimator(null);
            eventsRecyclerView.addOnScrollListener(scrollListener);
        }

        final CoreApplication app = CoreApplication.instance;
        final ChannelDataModel focusedChannel = app.findChannel(currentChannelId);

        final LiveData<Long> lastChannelData = app.lastChannelId;

        // All player setup is skipped while the player is locked.
        if (!playerLocked) {
            playerAttached = false;
            if ((focusedChannel != null)) {
                app.updateEpgVisibility(focusedChannel, CoreApplication.EpgVisibility.FOCUSED);
                // Playback starts only for a non-demo user, when nothing is already playable and
                // the channel is accessible, so content already loaded is not restarted.
                if (!app.isDemoUser() && !app.hasPlayable() && app.contentAccessControl.isChannelAccessible(focusedChannel)) {
                    app.resumeBookmark(new PlayableItemDataModel(focusedChannel), false);
                }

                if (playerView != null) {
                    playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);
                }
                app.setPlayerViews(playerView, null);
            }
            // Observed only with an unlocked player, matching the condition under which
            // unsubscribeFromData removes it.
            app.orientationState.observeForever(playerObserver);
        }
        pendingEpgUpdate = true;
        final Long lastChannelId = lastChannelData.getValue();
        // The events are shown up front only when lastChannelId is null or differs from
        // currentChannelId; for example, with both at 12 this call is skipped.
        if ((lastChannelId == null) || (lastChannelId != currentChannelId)) {
            showEpgForChannel(currentChannelId);
        }

        // These observers are registered only after the initial display above.
        app.bookmarks.observeForever(playbackStateObserver);
        lastChannelData.observeForever(epgDataObserver);
        app.lockStatus.observeForever(channelEpgObserver);
    }

    public void unsubscribeFromData() {
        final CoreApplication app = CoreApplication.instance;
        // Observers are removed in the reverse order of registration.
        app.lockStatus.removeObserver(channelEpgObserver);
        app.lastChannelId.removeObserver(epgDataObserver);
        app.bookmarks.removeObserver(playbackStateObserver);

        // A locked player is left alone; an unlocked one is stopped once unless it is attached.
        if (!playerLocked) {
            if (!playerAttached) {
                app.stopPlayback();
            }
            app.toggleView(playerView);
            app.orientationState.removeObserver(playerObserver);
        }

        if (eventsRecyclerView != null) {
            eventsRecyclerView.removeOnScrollListener(scrollListener);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The subclass hook runs before any subscription or player setup.
        beforeSubscribe();
        subscribeToData();

        if (tilePlayerController != null) {
            // The controller gets a reference back to this fragment only while it is resumed;
            // onPause clears it.
            tilePlayerController.eventListFragment = this;

            final ImageView vumUnmuteIcon = tilePlayerController.fullScreenButton;
            if (vumUnmuteIcon != null) {
                vumUnmuteIcon.setOnClickListener(tilePlayerController);
            }

            final View clickView = tilePlayerController.muteButton;
            if (clickView != null) {
                clickView.setOnClickListener(tilePlayerController);
            }
            final View unmuteClick = tilePlayerController.unmuteButton;
            if (unmuteClick != null) {
                unmuteClick.setOnClickListener(tilePlayerController);
            }

            CoreApplication.instance.muteState.observeForever(tilePlayerController.observer);

            if (vumUnmuteIcon != null) {
                // INVISIBLE rather than GONE keeps the button's space in the layout while nothing
                // is playable.
                vumUnmuteIcon.setVisibility(CoreApplication.instance.hasPlayable() ? View.VISIBLE : View.INVISIBLE);
            }

            final View seekBar = tilePlayerController.seekBar;
            if (seekBar != null) {
                seekBar.setOnTouchListener(new TileTouchListener(1));
            }
        }

        if (eventsRecyclerView != null) {
            // The adapter and its fragment reference exist only between onResume and onPause, so
            // the adapter never reaches a paused fragment.
            eventsRecyclerView.setAdapter(eventAdapter);
            if (itemDivider != null) {
                eventsRecyclerView.addItemDecoration(itemDivider);
            }
            eventAdapter.fragment = this;
        }

        if (prevChannelButton != null) {
            prevChannelButton.setOnClickListener(this);
        }
        if (nextChannelButton != null) {
            nextChannelButton.setOnClickListener(this);
        }
        if (playerRootView != null) {
            playerRootView.setOnTouchListener(this);
        }
    }

    @Override
    public void onPause() {
        // Data observers are dropped first, so no update arrives while the views below are being
        // unwired.
        unsubscribeFromData();

        // Cancels any pending scroll update so it cannot run on a paused screen.
        uiHandler.removeCallbacks(scrollUpdateRunnable);
        if (tilePlayerController != null) {
            tilePlayerController.eventListFragment = null;
            final View vumClick = tilePlayerController.fullScreenButton;
            if (vumClick != null) {
                vumClick.setOnClickListener(null);
            }

            final View clickView = tilePlayerController.muteButton;
            if (clickView != null) {
                clickView.setOnClickListener(null);
            }
            final View unmuteClick = tilePlayerController.unmuteButton;
            if (unmuteClick != null) {
                unmuteClick.setOnClickListener(null);
            }

            final View seekBar = tilePlayerController.seekBar;
            if (seekBar != null) {
                seekBar.setOnTouchListener(null);
            }
            final ImageView imageView = tilePlayerController.screenshot;
            if (imageView != null) {
                // Cancels any Picasso load still headed for the screenshot view, so it cannot land
                // after pause; the same is done for the channel logo below.
                Picasso.get().cancelRequest(imageView);
            }
            CoreApplication.instance.muteState.removeObserver(tilePlayerController.observer);
        }
        if (eventsRecyclerView != null) {
            eventsRecyclerView.setAdapter(null);
            if (itemDivider != null) {
                eventsRecyclerView.removeItemDecoration(itemDivider);
            }
            eventAdapter.fragment = null;
        }
        if (prevChannelButton != null) {
            prevChannelButton.setOnClickListener(null);
        }
        if (nextChannelButton != null) {
            nextChannelButton.setOnClickListener(null);
        }
        if (currentChannelLogo != null) {
            Picasso.get().cancelRequest(currentChannelLogo);
        }
        if (playerRootView != null) {
            playerRootView.setOnTouchListener(null);
        }
        super.onPause();
    }

    public final void scheduleScrollUpdate() {
        // Removing before posting coalesces calls: several calls before the handler runs produce a
        // single scroll update.
        uiHandler.removeCallbacks(scrollUpdateRunnable);
        uiHandler.post(scrollUpdateRunnable);
    }

    public final void showDialog(NotificationDialog dialog) {
        // The dialog is recorded and gets its result listener before it is shown, so onConfirmed
        // and onDismissed see it; the fragment must be attached to an activity at this point.
        activeDialog = dialog;
        dialog.resultListener = this;
        dialog.showDialog(getActivity().getSupportFragmentManager());
    }

}
