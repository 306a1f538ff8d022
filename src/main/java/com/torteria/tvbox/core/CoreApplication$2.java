package com.torteria.tvbox.core;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.media3.common.Format;
import androidx.media3.common.Tracks;

import com.google.common.collect.ImmutableList;
import com.torteria.tvbox.TVBoxApplication;
import com.torteria.tvbox.core.dialogs.NotificationDialog;
import com.torteria.tvbox.core.dialogs.PlayerErrorDialog;
import com.torteria.tvbox.core.dialogs.PlayerGeoblockedDialog;
import com.torteria.tvbox.core.dialogs.PlayerNetworkLostDialog;
import com.torteria.tvbox.core.dialogs.PlayerSessionLimitDialog;
import com.torteria.tvbox.core.helper.CoreUtils;
import com.torteria.tvbox.core.stats.StatsMessages;
import com.torteria.tvbox.dialogs.PlayerSessionLimitLinkDialog;
import com.torteria.tvbox.main.AppConfig;
import com.torteria.tvbox.models.PlayableItemDataModel;
import com.torteria.tvbox.models.ProfileDataModel;
import com.torteria.tvbox.player.TVBoxPlayer;
import com.torteria.tvbox.player.TVBoxPlayerError;
import com.torteria.tvbox.player.models.TrackDataModel;

import java.util.ArrayList;

import mv.medianet.app.androidtv.R;

/**
 * Application-wide player listener. It reports errors to stats and shows the matching dialog or
 * snackbar, and it publishes track lists and the video format.
 */
class CoreApplication$2 implements TVBoxPlayer.EventListener {
    public final TVBoxApplication application;

    public CoreApplication$2(TVBoxApplication application) {
        this.application = application;
    }

    @Override
    public final void onPlayerReady() {
    }

    @Override
    public final void onError(boolean isFatal, boolean isDrm, boolean isGeoblocked, TVBoxPlayerError error, String errorText, boolean silent) {
        final int errorCode = error.code;
        final AppConfig config = application.config;
        if (application.stats != null) {
            final ProfileDataModel profile = application.profileManager.getCurrentProfile();
            final int profileId = profile.profileId, customerId = profile.customerId;
            // -1 marks the ids that do not apply to the current item. Only one of the three is
            // set.
            long channelId = -1, vodId = -1, npvrId = -1;
            boolean standBy = false;
            final PlayableItemDataModel item = application.currentItem;
            if (item != null) {
                if (item.isChannel()) {
                    channelId = application.getChannelOrDefault(application.currentItem).id;
                    // A playback position of Long.MAX_VALUE is recorded as the stand-by state.
                    standBy = application.playbackPosition == Long.MAX_VALUE;
                } else if (item.isVod())
                    vodId = item.vod.id;
                else if (item.isNpvr())
                    npvrId = item.npvr.id;
            }
            config.getClass();
            final int platformCode = BaseAppConfig.getPlatformCode();
            application.stats.report(new StatsMessages.PlayerErrorMessage(platformCode, "8.06.4", profileId, customerId, isFatal, errorCode, errorText, isGeoblocked, channelId, vodId, npvrId, standBy));
        }

        // Playback is stopped before any dialog is shown, so the dialog never appears over
        // still-running playback.
        if (isFatal)
            application.stopPlayback();

        final Context context = application.getCurrentActivity();

        if (isFatal) {
            if (context != null) {
                if (error == TVBoxPlayerError.BLOCKED) {
                    Activity activity = application.getCurrentActivity();
                    if (activity instanceof FragmentActivity) {
                        FragmentManager fragmentManager = ((FragmentActivity) activity).getSupportFragmentManager();
                        NotificationDialog notificationDialog = new PlayerGeoblockedDialog(errorText, silent);
                        // Each dialog is shown only if one of the same class is not already
                        // present, which avoids stacking on repeated errors.
                        if (notificationDialog.findFragment(fragmentManager, PlayerGeoblockedDialog.class) == null)
                            notificationDialog.showDialog(fragmentManager);
                    }
                } else if (error == TVBoxPlayerError.NO_LICENSE || error == TVBoxPlayerError.NO_LICENSE_RENEWAL) {
                    Activity activity = application.getCurrentActivity();
                    if (activity instanceof FragmentActivity) {
                        FragmentManager fragmentManager = ((FragmentActivity) activity).getSupportFragmentManager();
                        config.getClass();
                        NotificationDialog notificationDialog = new PlayerSessionLimitDialog(errorText, silent);
                        // The duplicate check looks up PlayerSessionLimitLinkDialog, not the class
                        // that gets shown.
                        if (notificationDialog.findFragment(fragmentManager, PlayerSessionLimitLinkDialog.class) == null)
                            notificationDialog.showDialog(fragmentManager);
                    }
                } else if (error == TVBoxPlayerError.HTTP_FAILED) {
                    Activity activity = application.getCurrentActivity();
                    if (activity instanceof FragmentActivity) {
                        FragmentManager fragmentManager = ((FragmentActivity) activity).getSupportFragmentManager();
                        NotificationDialog notificationDialog = new PlayerNetworkLostDialog();
                        if (notificationDialog.findFragment(fragmentManager, PlayerNetworkLostDialog.class) == null)
                            notificationDialog.showDialog(fragmentManager);
                    }
                } else if (TextUtils.isEmpty(errorText) || silent)
                    CoreUtils.showSnackbar(0, context.getString(R.string.notify_of_player_failed));
                else {
                    Activity activity = application.getCurrentActivity();
                    if (activity instanceof FragmentActivity) {
                        FragmentManager fragmentManager = ((FragmentActivity) activity).getSupportFragmentManager();
                        NotificationDialog notificationDialog = new PlayerErrorDialog(errorText, silent);
                        if (notificationDialog.findFragment(fragmentManager, PlayerErrorDialog.class) == null)
                            notificationDialog.showDialog(fragmentManager);
                    }
                }
            }
        } else if (isDrm && context != null) {
            if (!TextUtils.isEmpty(errorText))
                CoreUtils.showSnackbar(0, context.getString(R.string.notify_of_drm_failed_with_desc, errorText));
            else
                CoreUtils.showSnackbar(0, context.getString(R.string.notify_of_drm_failed));
        }
    }

    @Override
    public final void onUnsupportedTrack() {
        final Context context = application.getCurrentActivity();
        if (context != null)
            CoreUtils.showSnackbar(0, context.getString(R.string.notify_of_player_unsupported_track));
    }

    @Override
    public final void onBufferingChanged(boolean buffering) {
    }

    @Override
    public final void onPictureInPictureExit() {
        application.stopPlayback();
    }

    @Override
    public final void onTracksChanged(Tracks tracks) {
        // Track ids are offset by the item's mediaTrackId. For example, with a base of 100, group
        // 2 gets id 102 and the extra entry for 3 groups gets 103.
        long mediaTrackId = 0;
        final PlayableItemDataModel item = application.currentItem;
        if (item != null)
            mediaTrackId = item.mediaTrackId;

        ArrayList<TrackDataModel> trackItems = new ArrayList<>();
        boolean hasSelectedSubtitle = false;
        final ImmutableList<Tracks.Group> trackGroups = tracks.a;

        int i, j, length;
        Tracks.Group group;
        TrackDataModel track;
        for (i = 0; i < trackGroups.size(); i++) {
            group = trackGroups.get(i);
            track = new TrackDataModel(group.b, i + mediaTrackId);

            // Selection is not read for video tracks, so they always stay unselected.
            if (track.type != TrackDataModel.Type.VIDEO) {
                for (j = 0, length = group.e.length; j < length; j++) {
                    if (group.e[j]) {
                        track.selected = true;
                        break;
                    }
                }
            }

            trackItems.add(track);

            if (track.type == TrackDataModel.Type.SUBTITLES && track.selected)
                hasSelectedSubtitle = true;
        }

        // Extra entry for "no subtitles", selected when no subtitle track is
        if (trackGroups.size() > 0) {
            track = new TrackDataModel(null, trackGroups.size() + mediaTrackId);
            track.selected = !hasSelectedSubtitle;
            trackItems.add(track);
        }

        application.recentItems.j(trackItems);
    }

    @Override
    public final void onVideoFormatChanged(Format format) {
        application.selectedItem.j(format);
    }
}
