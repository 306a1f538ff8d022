/*
 * Runnable for the player fragment whose kind, fixed at construction, selects one of four jobs.
 * Kind 0 is the progress tick: it updates position and duration for live or recorded content,
 * manages the "play next" bar near the end of a VOD, then posts fragment.hideRunnable one second
 * later. Kind 1 raises the seek speed step by step, up to a cap of 3. Kind 2 turns the digits
 * typed on the numpad into a channel zap. Any other kind closes the web view and navigates back.
 * All delayed work goes through fragment.handler and the runnables the fragment holds.
 */
package app.player.callbacks;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.navigation.Navigation;

import com.torteria.tvbox.common.LangUtils;
import com.torteria.tvbox.core.CoreApplication;
import com.torteria.tvbox.core.helper.TileData;
import com.torteria.tvbox.core.mw.PuzzlewareMW;
import com.torteria.tvbox.core.mw.RemoteAPI;
import com.torteria.tvbox.core.mw.requests.VodNextItemRequest;
import com.torteria.tvbox.core.player.BasePlayerFragment;
import com.torteria.tvbox.core.player.BasePlayerUiInfoController;
import com.torteria.tvbox.models.ChannelDataModel;
import com.torteria.tvbox.models.PlayableItemDataModel;
import com.torteria.tvbox.models.VodItemDataModel;
import com.squareup.picasso.Picasso;

import java.util.List;

import mv.medianet.app.androidtv.R;

import retrofit2.Call;

public final class PlayerTickRunnable implements Runnable {
    public final int kind;
    public final BasePlayerFragment fragment;

    public PlayerTickRunnable(BasePlayerFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                final PlayableItemDataModel playableItem = fragment.currentItem;
                // Long.MAX_VALUE is the "unknown" value for both position and duration when
                // nothing is playing.
                if (playableItem == null) {
                    fragment.uiInfoController.setSpriteImageVisible(false);
                    fragment.uiInfoController.setPosition(Long.MAX_VALUE);
                    fragment.uiInfoController.duration = Long.MAX_VALUE;
                    fragment.uiInfoController.hideSpriteImage();
                }
                else if (playableItem.isLive()) {
                    if (fragment.playbackPosition != Long.MAX_VALUE) { //Synchronize playback position
                        final CoreApplication application = CoreApplication.instance;
                        fragment.streamPosition = application.getPlaybackPosition();
                        fragment.uiInfoController.setSpriteImageVisible(false);
                        // A stream position of zero or below falls back to the fragment's own
                        // playbackPosition. For example, a stream position of 0 and a
                        // playbackPosition of 5000 shows 5000.
                        fragment.uiInfoController.setPosition((fragment.streamPosition <= 0 ? fragment.playbackPosition : fragment.streamPosition));
                        fragment.uiInfoController.hideSpriteImage();
                    }
                    else {
                        fragment.uiInfoController.setSpriteImageVisible(false);
                        fragment.uiInfoController.setPosition(Long.MAX_VALUE);
                        fragment.uiInfoController.hideSpriteImage();
                    }
                }
                else if (playableItem.isVod() || playableItem.isNpvr() || playableItem.isTrailer()) {
                    final CoreApplication application = CoreApplication.instance;
                    fragment.uiInfoController.setSpriteImageVisible(false);

                    // The player position is what gets used as the duration below; a negative
                    // value becomes the unknown duration Long.MAX_VALUE.
                    long playerPosition = application.getPlayerPosition();
                    long streamPosition;
                    if (playableItem.isNpvr()) { // Recorded stream doesn't start at zero, but at the recording start timestamp
                        // For example, a playback position of 1,000,500,000 with a startTime of
                        // 1,000,000,000 shows 500,000.
                        streamPosition = (application.getPlaybackPosition() - playableItem.npvr.startTime);
                    }
                    else {
                        streamPosition = application.getPlaybackPosition();
                    }
                    fragment.uiInfoController.setPosition(streamPosition);

                    if (playerPosition < 0) {
                        fragment.uiInfoController.duration = Long.MAX_VALUE;
                    }
                    else {
                        fragment.uiInfoController.duration = playerPosition;
                    }

                    fragment.uiInfoController.hideSpriteImage();

                    // Next-item handling runs only for VOD, only while no seek is pending, and
                    // only once both positions are positive. This keeps a stale or zero position
                    // from triggering the bar early.
                    if (playableItem.isVod() && !fragment.seekPending && streamPosition > 0 && playerPosition > 0) {
                        // For example, 3,600,000 minus 3,550,000 leaves 50,000, which is under the
                        // 60,000 threshold and enables the next-item logic.
                        long timeLeft = (playerPosition - streamPosition);

                        if (timeLeft < 60000L) { //Less than a minute left to play
                            if (fragment.vodItem == null) { //We need to query the server for available VODs
                                // A non-null vodNextCall blocks repeat requests on later ticks. If
                                // there is no middleware client, the call stays null, so the next
                                // tick tries again.
                                if (fragment.vodNextCall == null) {
                                    long channelDynamicId = playableItem.vod.id;
                                    Call call = null;
                                    PuzzlewareMW middleware = application.mwClient;
                                    if (middleware != null) {
                                        RemoteAPI.PuzzlewareService service = middleware.puzzlewareService;
                                        String language = LangUtils.buildLanguageList(middleware.language, middleware.audioLanguage, middleware.subtitleLanguage, true);
                                        VodNextItemRequest request = new VodNextItemRequest();
                                        request.language = null;
                                        request.service = service;
                                        // The fragment is the request listener, so the server's
                                        // answer is delivered to the fragment and not to this
                                        // runnable.
                                        request.listener = fragment;
                                        request.vodId = channelDynamicId;
                                        // A null language list is sent as an empty string so the
                                        // request field is never null.
                                        request.language = language == null ? "" : language;
                                        call = request.start();
                                    }
                                    fragment.vodNextCall = call;
                                }
                            }
                            else if (fragment.vodItem.id != Integer.MAX_VALUE && !TextUtils.isEmpty(fragment.vodItem.originalTitle)) { //A next item is known, so we show it
                                // Integer division truncates, so 50,999 becomes 50. A negative
                                // remainder, when the stream position passes the duration, is
                                // shown as 0.
                                long timeLeftSeconds = timeLeft / 1000;
                                BasePlayerUiInfoController infoController = fragment.uiInfoController;
                                VodItemDataModel nextItem = fragment.vodItem;
                                ImageView posterView = infoController.nextItemImage;
                                View rootView = infoController.rootView;
                                TextView titleView = infoController.nextItemPlayInView;
                                if (titleView != null) {
                                    titleView.setText(rootView.getContext()
                                            .getString(R.string.player_next_item_title,
                                            Long.valueOf(timeLeftSeconds >= 0L ? timeLeftSeconds : 0L)));
                                }
                                Context context = rootView.getContext();
                                TileData data = new TileData(nextItem, context);
                                String imageUrl = data.imageUrl;
                                int season = data.season;
                                int episode = data.episode;
                                // Zero, negatives and Integer.MAX_VALUE all count as absent. For
                                // example, season 2 with episode 0 uses the season-only text, and
                                // with neither present the subtitle stays null.
                                boolean hasSeason = season > 0 && season != Integer.MAX_VALUE;
                                boolean hasEpisode = episode > 0 && episode != Integer.MAX_VALUE;
                                String subtitle = null;
                                if (hasEpisode && hasSeason) {
                                    subtitle = rootView.getContext()
                                            .getString(R.string.item_info_season_and_episode, Integer.valueOf(season),
                                            Integer.valueOf(episode));
                                }
                                else if (hasEpisode) {
                                    subtitle = rootView.getContext()
                                            .getString(R.string.item_info_episode_only, Integer.valueOf(episode));
                                }
                                else if (hasSeason) {
                                    subtitle = rootView.getContext()
                                            .getString(R.string.item_info_season_only, Integer.valueOf(season));
                                }
                                // A poster is loaded only when there is a URL and a view to load
                                // it into; otherwise the old image stays.
                                if (!TextUtils.isEmpty(imageUrl) && posterView != null) {
                                    Picasso.get().load(imageUrl).into(posterView);
                                }
                                TextView nameView = infoController.nextItemTitleView;
                                if (nameView != null) {
                                    nameView.setText(data.title);
                                }
                                TextView subtitleView = infoController.nextItemInfoView;
                                if (subtitleView != null) {
                                    subtitleView.setText(subtitle);
                                }

                                // Show the "play next" bar if it isn't shown yet
                                BasePlayerUiInfoController barController = fragment.uiInfoController;
                                View cancelButton = barController.nextItemCancelButton;
                                View playButton = barController.nextItemPlayButton;
                                View nextItemBar = barController.nextItemBar;
                                // Setup runs only when the bar goes from hidden to visible.
                                // Without this check, focus would be re-requested and listeners
                                // re-attached every second while the bar is up.
                                if (nextItemBar != null && nextItemBar.getVisibility() != View.VISIBLE) {
                                    ImageView previewImage = barController.spriteImage;
                                    View previewContainer = barController.spriteImageGradient;
                                    // The preview gradient is hidden and any pending preview image
                                    // load is cancelled, so a late sprite does not appear over the
                                    // bar.
                                    if (previewContainer != null) {
                                        previewContainer.setVisibility(View.GONE);
                                    }
                                    if (previewImage != null) {
                                        Picasso.get().cancelRequest(previewImage);
                                    }
                                    barController.hideControls();
                                    nextItemBar.setVisibility(View.VISIBLE);
                                    if (playButton != null) {
                                        playButton.setOnClickListener(barController.nextAction);
                                        playButton.requestFocus();
                                    }
                                    if (cancelButton != null) {
                                        cancelButton.setOnClickListener(barController.webAction);
                                        // The cancel button takes focus only when there is no play
                                        // button.
                                        if (playButton == null) {
                                            cancelButton.requestFocus();
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                // Every kind 0 pass ends here, whatever content branch ran, including when nothing
                // is playing.
                fragment.uiInfoController.updateProgress();
                fragment.handler.postDelayed(fragment.hideRunnable, 1000);
                break;
            case 1:
                // Cancels any pending channelLockedRunnable before changing the seek speed.
                fragment.handler.removeCallbacks(fragment.channelLockedRunnable);
                // The multiplier goes 1, 2, 3 and then stops. At 3 nothing is posted, so a further
                // call only cancels the pending channelLockedRunnable.
                if (fragment.seekStepMultiplier < 3) {
                    fragment.seekStepMultiplier += 1;
                    fragment.uiInfoController.setSeekSpeed(fragment.seekStepMultiplier, fragment.seekUserInitiated);
                    fragment.handler.postDelayed(fragment.resumeRunnable, 2000);
                }

                break;
            case 2:
                // The progress task is cancelled before the numpad entry is handled.
                fragment.handler.removeCallbacks(fragment.progressRunnable);

                //Parse the input and try to zap to corresponding channel
                if (fragment.numpadInput != null) {
                    String value = fragment.numpadInput.getText().toString();

                    if (!TextUtils.isEmpty(value)) {
                        // The input is cleared and its container hidden before parsing, so even
                        // non-numeric entries are removed from the screen.
                        fragment.numpadInput.setText(null);
                        if (fragment.numpadInputContainer != null) {
                            fragment.numpadInputContainer.setVisibility(View.GONE);
                        }

                        int channelId;
                        try {
                            channelId = Integer.parseInt(value);
                        }
                        catch (NumberFormatException exception) {
                            // Text that is not a number, or that overflows an int such as
                            // "99999999999", leaves the switch without zapping.
                            break;
                        }

                        List channels = (List) CoreApplication.instance.filteredChannels.getValue();

                        if (channels != null && !channels.isEmpty()) {
                            // The first channel in the filtered list whose lcn equals the typed
                            // number wins, so duplicate numbers resolve by list order.
                            ChannelDataModel model = (ChannelDataModel) channels.stream().filter(new IdMatchPredicate(channelId, 0)).findFirst().orElse(null);

                            if (model != null) {
                                CoreApplication.instance.settings.getClass();
                                PlayableItemDataModel channelItem = new PlayableItemDataModel(model);

                                fragment.playModel(channelItem, false, true);
                            }
                        }
                    }
                }

                break;
            default:
                fragment.hideWebView();
                // The web view is hidden first, then the current destination is popped off the
                // navigation back stack.
                Navigation.findNavController(fragment.getView()).popBackStack();
                break;
        }
    }
}
