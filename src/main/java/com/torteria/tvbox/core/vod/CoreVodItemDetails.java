/*
 * Drives a video-on-demand details screen by turning menu clicks into playback, trailer and
 * wishlist actions. Playback goes one of three ways. It starts at once when the vod's
 * originalTitle is non-empty, otherwise it waits for a play-params request through onPlayParams,
 * or for the user to confirm a StartingPlaybackDialog through onConfirmed. The fragment keeps at
 * most one notification dialog and one in-flight request, and the wishlist and bookmark observers
 * are attached only between onStart and onStop. Subclasses supply hideLoading and showBusyMessage,
 * and may override isPlayParamsRequired, the playback hooks and layoutResId.
 */
package com.torteria.tvbox.core.vod;

import vod.details.VodDetailsObserver;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;

import com.torteria.tvbox.core.CoreApplication;
import com.torteria.tvbox.core.MenuItemAdapter;
import com.torteria.tvbox.core.dialogs.NotificationDialog;
import com.torteria.tvbox.core.dialogs.StartingPlaybackDialog;
import com.torteria.tvbox.core.dialogs.VodFailedDialog;
import com.torteria.tvbox.core.helper.CoreUtils;
import com.torteria.tvbox.core.mw.PuzzlewareMW;
import com.torteria.tvbox.core.mw.RemoteAPI;
import com.torteria.tvbox.core.mw.requests.DelWishlistItemRequest;
import com.torteria.tvbox.core.mw.requests.VodPlayParamsRequest;
import com.torteria.tvbox.models.MenuItemDataModel;
import com.torteria.tvbox.models.PlayableItemDataModel;
import com.torteria.tvbox.models.TrailerDataModel;
import com.torteria.tvbox.models.VodItemDataModel;

import mv.medianet.app.androidtv.R;

import retrofit2.Call;

public abstract class CoreVodItemDetails extends Fragment implements MenuItemAdapter.OnMenuClickListener, NotificationDialog.ResultListener, VodPlayParamsRequest.RequestFinished {

    /**
     * Saved by playItem so that onPlayParams, which arrives later, starts playback with the same
     * resume choice.
     */
    public boolean resumePlayback = false;

    /**
     * The in-flight play-params request, or null. While it is set, playItem sends no second
     * request; onPlayParams clears it and onStop cancels it.
     */
    public Call pendingCall = null;

    /**
     * The item the menu acts on; the trailer and wishlist branches dereference it, so it must be
     * set before those items can be clicked.
     */
    public PlayableItemDataModel playableItem = null;

    public NotificationDialog notificationDialog = null;

    @Override
    public void onItemClick(MenuItemDataModel menuItemDataModel) {
        // Any open dialog is closed first so the chosen action never stacks on top of it.
        if (notificationDialog != null) {
            notificationDialog.dismiss();
        }
        int titleId = menuItemDataModel.titleId;
        // Both watch and continue-watching resume from the bookmark, while watch-from-start passes
        // false to begin at zero.
        if (titleId == R.string.action_watch || titleId == R.string.action_continue_watching) {
            playItem(true, playableItem, titleId);
        } else if (titleId == R.string.action_watch_from_start) {
            playItem(false, playableItem, titleId);
        } else if (titleId == R.string.action_watch_trailer) {
            TrailerDataModel trailer = new TrailerDataModel(playableItem.vod);
            // A trailer plays only when it has a URL, and it never resumes.
            if (!TextUtils.isEmpty(trailer.url)) {
                startPlayback(new PlayableItemDataModel(trailer), false);
            }
        } else if (titleId == R.string.action_add_to_wishlist) {
            // Non-VOD items have no provider id, so Integer.MAX_VALUE is passed in its place.
            CoreApplication.instance.addWishlistItem((int) playableItem.getId(), playableItem.isVod() ? playableItem.vod.providerId : Integer.MAX_VALUE, null);
        } else if (titleId == R.string.action_remove_from_wishlist && playableItem.isVod()) {
            // removes the item from the wishlist on the middleware
            CoreApplication application = CoreApplication.instance;
            VodItemDataModel vod = playableItem.vod;
            if (application.mwClient != null) {
                // Integer.MIN_VALUE means the vod has no wishlist entry, and then no delete
                // request is sent.
                int wishlistItemId = application.getWishlistVodId(vod);
                if (wishlistItemId != Integer.MIN_VALUE) {
                    PuzzlewareMW middleware = application.mwClient;
                    int userId = application.profileManager.getCurrentProfile().id;
                    RemoteAPI.PuzzlewareService service = middleware.puzzlewareService;
                    if (service != null) {
                        DelWishlistItemRequest request = new DelWishlistItemRequest();
                        request.service = service;
                        request.puzzleware = middleware;
                        // The request's typeId carries the current profile's id.
                        request.typeId = userId;
                        request.itemId = wishlistItemId;
                        request.enqueueDelWishlistItem();
                    }
                }
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (notificationDialog != null) {
            // The listener is detached before dismissing so the dialog keeps no link back to the
            // stopped fragment.
            notificationDialog.resultListener = null;
            notificationDialog.dismiss();
            notificationDialog = null;
        }
        if (pendingCall != null) {
            // Cancelling the request keeps its result from arriving after stop; onPlayParams also
            // ignores results unless the fragment is resumed.
            pendingCall.cancel();
            pendingCall = null;
        }
        // Both observers were added with observeForever in onStart, so each start must be paired
        // with these removals here.
        CoreApplication.instance.bookmarks.removeObserver(sessionObserver);
        CoreApplication.instance.wishlist.removeObserver(vodObserver);
    }

    @Override
    public void onStart() {
        super.onStart();
        CoreApplication.instance.wishlist.observeForever(vodObserver);
        CoreApplication.instance.bookmarks.observeForever(sessionObserver);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // Subclasses can change layoutResId before the view is created to inflate a different
        // layout.
        return inflater.inflate(layoutResId, container, false);
    }

    public final void showDialog(NotificationDialog dialog) {
        // The old dialog is replaced, so at most one is ever shown.
        if (notificationDialog != null) {
            notificationDialog.dismiss();
            notificationDialog = null;
        }
        notificationDialog = dialog;
        // Setting the listener routes onConfirmed and onDismissed back to this fragment.
        notificationDialog.resultListener = this;
        notificationDialog.showDialog(getChildFragmentManager());
    }

    @Override
    public final void onDismissed() {
        notificationDialog = null;
    }

    @Override
    public final void onConfirmed() {
        // Only a confirmed StartingPlaybackDialog starts playback; confirming any other dialog
        // just clears the field.
        if (notificationDialog instanceof StartingPlaybackDialog) {
            StartingPlaybackDialog d = (StartingPlaybackDialog) notificationDialog;
            String playUrl = d.playUrl;
            if (playUrl == null) playUrl = "";
            String playToken = d.playToken;
            if (playToken == null) playToken = "";
            // A missing URL, or no vodItem stored by playItem, shows a VodFailedDialog instead.
            // That dialog stays in notificationDialog with no result listener attached.
            if (TextUtils.isEmpty(playUrl) || vodItem == null) {
                notificationDialog = new VodFailedDialog("VodFailedDialog", CoreUtils.isTvMode());
                notificationDialog.showDialog(getChildFragmentManager());
                return;
            }
            VodItemDataModel playableVod = new VodItemDataModel(vodItem, playUrl, playToken);
            // The dialog's restartOnFail flag is passed on as the resume choice.
            startPlayback(new PlayableItemDataModel(playableVod),  ((StartingPlaybackDialog) notificationDialog).restartOnFail);
        }
        notificationDialog = null;
    }

    @Override
    public final void onPlayParams(String playUrl, String playToken) {
        pendingCall = null;
        // RESUMED is the highest lifecycle state, so this test passes only while resumed; in any
        // other state the play params are dropped.
        if (getLifecycle().getCurrentState().compareTo(Lifecycle.State.RESUMED) >= 0) {
            VodItemDataModel playableVod = new VodItemDataModel(vodItem, playUrl, playToken);
            startPlayback(new PlayableItemDataModel(playableVod), resumePlayback);
        }
    }

    /**
     * Empty hooks that subclasses may override.
     */
    public void onPlaybackEnded() {

    }

    public void onPlaybackStopped() {

    }

    /**
     * By default this returns false, so playItem shows a StartingPlaybackDialog rather than
     * requesting play params.
     */
    public boolean isPlayParamsRequired(int titleId) {
        return false;
    }

    public final void playItem(boolean resumePlayback, PlayableItemDataModel playableItem, int titleId) {
        // Nothing happens without a vod.
        if (playableItem == null || playableItem.vod == null) {
            return;
        }
        if (CoreApplication.instance.isDemoUser()) {
            showBusyMessage();
            return;
        }
        // A non-empty originalTitle starts playback straight away, with no dialog and no request.
        String playUrl = playableItem.vod.originalTitle;
        this.resumePlayback = resumePlayback;
        if (!TextUtils.isEmpty(playUrl)) {
            startPlayback(playableItem, resumePlayback);
        } else {
            // Stored so that onConfirmed and onPlayParams can build the playable vod later.
            vodItem = playableItem.vod;
            if (isPlayParamsRequired(titleId)) {
                // A repeat click while a request is in flight is ignored.
                if (pendingCall == null) {
                    pendingCall = CoreApplication.instance.getVodPlayParams(playableItem.getId(), this);
                }
            } else {
                NotificationDialog notificationDialog = new StartingPlaybackDialog(playableItem.getId(), resumePlayback, CoreUtils.isTvMode());
                showDialog(notificationDialog);
            }
        }
    }

    public final void startPlayback(PlayableItemDataModel playableItem,  boolean resumePlayback) {
        if (CoreApplication.instance.isDemoUser()) {
            showBusyMessage();
            return;
        }
        // resumeBookmark hands the item over with its resume flag, and the loading indicator is
        // then hidden.
        CoreApplication.instance.resumeBookmark(playableItem, resumePlayback);
        hideLoading();
    }

    /**
     * Attached in onStart, this one to the wishlist and sessionObserver to the bookmarks, and
     * detached in onStop.
     */
    public final VodDetailsObserver vodObserver = new VodDetailsObserver(this, 0);

    public final VodDetailsObserver sessionObserver = new VodDetailsObserver(this, 1);

    public VodItemDataModel vodItem = null;

    public int layoutResId = R.layout.ref_layout_fragment_vod_item_details;

    public abstract void hideLoading();

    /**
     * GONE is used rather than INVISIBLE, so a hidden view takes no layout space.
     */
    public final void setViewVisibility(View view, boolean visible) {
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public abstract void showBusyMessage();
}
