/*
 * Runnable for the event-list fragment. Kind 0 scrolls the event list to the programme that covers
 * a reference time. Any other kind refreshes the preview tile and channel logo, then posts the
 * fragment's scrollUpdateRunnable again after one second. The scroll runs only while
 * pendingEpgUpdate is set and clears it on success, so later posts do nothing until it is set
 * again. The tile refresh builds TileData from the current EPG entry, or from the channel when
 * there is none, and shows either playback controls or a still image depending on whether the data
 * is playable.
 */
package app.tvguide;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.constraintlayout.widget.Group;

import com.torteria.tvbox.core.CoreApplication;
import com.torteria.tvbox.core.TilePlayerViewController;
import com.torteria.tvbox.core.guide.CoreEventListFragment;
import com.torteria.tvbox.core.helper.DateUtils;
import com.torteria.tvbox.core.helper.TileData;
import com.torteria.tvbox.core.helper.UiUtils;
import com.torteria.tvbox.models.ChannelDataModel;
import com.torteria.tvbox.models.EpgDataModel;
import com.torteria.tvbox.models.PlayableItemDataModel;
import com.squareup.picasso.Picasso;

import mv.medianet.app.androidtv.R;

public final class EventTileUpdater implements Runnable {
    public final CoreEventListFragment fragment;
    public final int kind;

    public EventTileUpdater(final CoreEventListFragment fragment, final int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                // Skips when no update is pending, the adapter is missing or empty, or the channel
                // id is negative or Long.MAX_VALUE.
                if (!fragment.pendingEpgUpdate) {
                } else if (fragment.eventAdapter == null) {
                } else if (fragment.eventAdapter.getCurrentList().isEmpty()) {
                } else if (fragment.currentChannelId < 0 || fragment.currentChannelId == Long.MAX_VALUE) {
                } else {
                    // A non-negative selectedEventId is used as the time; otherwise the playing
                    // channel uses the playback position and any other channel uses the wall
                    // clock.
                    long time = fragment.selectedEventId;
                    if (time < 0) {
                        if (fragment.currentChannelId != CoreApplication.instance.getCurrentChannelId()) {
                            time = System.currentTimeMillis();
                        } else {
                            time = CoreApplication.instance.getPlaybackPosition();
                        }
                    }
                    // Example: a time of 10:30 against events 10:00–11:00 and 11:00–12:00 picks
                    // index 0, the first entry in range.
                    for (int i = 0; i < fragment.eventAdapter.getItemCount(); ++i) {
                        final EpgDataModel epg = fragment.eventAdapter.getItemAt(i);
                        if (epg != null && DateUtils.isInRange(time, epg.startTime, epg.endTime)) {
                            // The offset is two event-row heights from the top edge, so earlier
                            // entries stay visible above the chosen one.
                            fragment.eventLayoutManager.scrollToPositionWithOffset(i, 2 * fragment.getResources().getDimensionPixelOffset(R.dimen.epg_event_item_root_height));
                            fragment.pendingEpgUpdate = false;
                            // With no covering event the flag stays set, so a later run tries
                            // again.
                            return;
                        }
                    }
                }
                break;
            default:
                final CoreApplication application = CoreApplication.instance;
                final CoreEventListFragment fragment = this.fragment;
            // findChannel may return null for an unknown id; with no EPG entry either, the tile
            // data is null and the tile is reset.
            ChannelDataModel channel = application.findChannel(fragment.currentChannelId);
            final EpgDataModel currentEpg = fragment.getCurrentEpg();
            TileData tileData;
            if (currentEpg == null) {
                // Without an EPG entry the player controller is reset before falling back to
                // channel data.
                if (fragment.tilePlayerController != null) fragment.tilePlayerController.reset();
                if (channel == null) {
                    tileData = null;
                } else {
                    final PlayableItemDataModel item = new PlayableItemDataModel(channel);
                    tileData = new TileData(item, true, fragment.getContext());
                }
            } else {
                final PlayableItemDataModel item = new PlayableItemDataModel(currentEpg);
                tileData = new TileData(item, true, fragment.getContext());
                final long epgId = currentEpg.getId();
                // scrollOffset holds the id of the entry last shown; the check only skips a
                // redundant write.
                if (fragment.scrollOffset != epgId) {
                    fragment.scrollOffset = epgId;
                }
            }
            if (fragment.tilePlayerController != null) {
                final Group playerControlsGroup = fragment.tilePlayerController.controlsGroup;
                SeekBar scrollbar = fragment.tilePlayerController.seekBar;
                final ImageView playPauseButton = fragment.tilePlayerController.fullScreenButton;
                final ImageView thumbnailImage = fragment.tilePlayerController.screenshot;
                if (thumbnailImage != null) {
                    // Any pending image load into the thumbnail is cancelled, so an older, slower
                    // request cannot overwrite the new tile.
                    Picasso.get().cancelRequest(thumbnailImage);
                }
                if (tileData == null) {
                    fragment.tilePlayerController.reset();
                } else {
                    if (fragment.tilePlayerController.titleText != null)
                        fragment.tilePlayerController.titleText.setText(tileData.title);
                    if (scrollbar != null) {
                        // A negative progress leaves the bar untouched; buffered progress is
                        // clamped at zero, so -1 becomes 0.
                        if (tileData.progress >= 0) {
                            final int buffered = Math.max(tileData.secondaryProgress, 0);
                            scrollbar.setProgress(tileData.progress);
                            scrollbar.setSecondaryProgress(buffered);
                        }
                    }
                    if (tileData.playable) {
                        // INVISIBLE rather than GONE keeps each view's space, so the tile layout
                        // does not shift between modes.
                        if (thumbnailImage != null) thumbnailImage.setVisibility(View.INVISIBLE);
                        if (playPauseButton != null) playPauseButton.setVisibility(View.VISIBLE);
                        if (playerControlsGroup == null) {
                            // Mute is applied only when there is no controls group; the flag is
                            // unboxed, so a null LiveData value throws, and the player gets its
                            // inverse.
                            final boolean muteState = (Boolean) CoreApplication.instance.muteState.getValue();
                            fragment.tilePlayerController.setMuted(!muteState);
                        }
                        if (scrollbar != null) scrollbar.setVisibility(View.VISIBLE);
                    } else {
                        if (thumbnailImage != null) thumbnailImage.setVisibility(View.VISIBLE);
                        if (playPauseButton != null) playPauseButton.setVisibility(View.INVISIBLE);
                        if (playerControlsGroup == null) {
                            // Without a controls group the mute and unmute buttons are hidden one
                            // by one.
                            if (fragment.tilePlayerController.muteButton != null)
                                fragment.tilePlayerController.muteButton.setVisibility(View.INVISIBLE);
                            if (fragment.tilePlayerController.unmuteButton != null)
                                fragment.tilePlayerController.unmuteButton.setVisibility(View.INVISIBLE);
                        }
                        if (scrollbar != null) scrollbar.setVisibility(View.INVISIBLE);
                        // An image is loaded only for a non-empty URL and an existing thumbnail
                        // view.
                        if (!TextUtils.isEmpty(tileData.imageUrl) && thumbnailImage != null) {
                            UiUtils.loadChannelLogo(tileData.imageUrl, thumbnailImage);
                        }
                    }
                }
            }
            if (channel != null) {
                if (fragment.currentChannelLogo != null) {
                    // The channel logo is loaded only when the view has no drawable yet, so
                    // repeated refreshes don't reload it.
                    if (fragment.currentChannelLogo.getDrawable() == null) {
                        UiUtils.loadChannelLogo(channel.logoUrl, fragment.currentChannelLogo);
                    }
                }
            }
            // Posted on every refresh, whether or not any tile data existed.
            fragment.uiHandler.postDelayed(fragment.scrollUpdateRunnable, 1000);
                break;
        }
    }
}
