/*
 * Drives the on-screen player controls: it finds the control views in the given root view, turns
 * remote keys and seek-bar drags into calls on the player fragment, and redraws the progress bar,
 * clock labels and channel logo from the current item and position. updateProgress is the main
 * refresh path; it picks the EPG entry and time, fills the seek bar and labels, moves the floating
 * labels over the thumb and chooses a Seekability that decides which transport buttons are shown.
 * Shared fields such as seekPosition, duration, seeking and seekability are written by setters and
 * listeners and read on the next refresh. A main-looper handler runs hideRunnable after the
 * configured delay, and key presses, drags and play/pause restart or cancel that timer.
 */
package com.torteria.tvbox.core.player;

import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.navigation.Navigation;

import app.fragment.callbacks.FragmentRunnable;
import app.player.callbacks.PlayerControlClickListener;
import app.player.callbacks.PlayerTouchListener;

import com.torteria.tvbox.core.CoreApplication;
import com.torteria.tvbox.core.helper.CoreUtils;
import com.torteria.tvbox.core.helper.DateUtils;
import com.torteria.tvbox.core.helper.PersonAdapter;
import com.torteria.tvbox.core.helper.PlayableItemInfoController;
import com.torteria.tvbox.core.helper.UiUtils;
import com.torteria.tvbox.core.stats.StatsMessages;
import com.torteria.tvbox.core.widgets.ChapterSeekBar;
import com.torteria.tvbox.models.ChannelDataModel;
import com.torteria.tvbox.models.EpgDataModel;
import com.torteria.tvbox.models.PlayableItemDataModel;
import com.torteria.tvbox.models.WebViewDataModel;
import com.torteria.tvbox.player.PlayerFragment;
import com.squareup.picasso.Picasso;

import java.util.Date;
import java.util.List;

import mv.medianet.app.androidtv.R;

/**
 * Subclasses must implement onEpgUpdated. Layouts may leave out many of the controls, so most view
 * fields are nullable and every use of them is null-checked, except seekBar.
 */
public abstract class BasePlayerUiInfoController {
	/**
	 * Read by setSeekability to choose the transport buttons. FULL shows all six; NO_SKIPS shows
	 * previous, pause and forward; RW_ONLY hides forward, double forward and live; NONE and
	 * INVALID hide all of them and leave pause INVISIBLE. INVALID is the starting value, so the
	 * constructor's call with NONE is not skipped by the equality check.
	 */
	public enum Seekability {
		NONE,
		RW_ONLY,
		NO_SKIPS,
		FULL,
		INVALID
	}

	public enum Motion {
		BACK,
		STILL,
		FORWARD,
		NONE,
	}

	/**
	 * Used for view lookups and, through its width, to centre the floating labels when the seek
	 * bar is hidden.
	 */
	public final View rootView;
	public final PlayerFragment playerFragment;
	/**
	 * Its root view takes focus when hideControls runs.
	 */
	public final PlayerFragment controlsFragment;
	public final ConstraintLayout bottomBarContainer;
	public View topBar = null;
	public @Nullable ImageView channelLogo = null;
	public @Nullable TextView startTimeView = null;
	public @Nullable TextView endTimeView = null;
	/**
	 * Used without null checks in resetProgressViews, updateProgress, setSpriteImageVisible and
	 * positionSpriteImage, so the layout must provide this view.
	 */
	public ChapterSeekBar seekBar = null;
	public PlayableItemInfoController playableItemInfoController;
	public View bottomBar = null;
	public View background = null;
	public @Nullable ImageView spriteImage = null;
	public @Nullable View spriteImageGradient = null;
	public @Nullable TextView progressTimeView = null;
	public @Nullable TextView seekSpeedView = null;
	public @Nullable ImageView extendButton = null;
	public @Nullable ImageView liveButton = null;
	public @Nullable ConstraintLayout favoriteButton = null;
	public @Nullable ImageView doublePreviousButton = null;
	public @Nullable ImageView previousButton = null;
	public @Nullable ImageView pauseButton = null;
	public @Nullable ImageView forwardButton = null;
	public @Nullable ImageView doubleForwardButton = null;
	public @Nullable ImageView trackMenuButton = null;
	public @Nullable ImageView webButton = null;
	public @Nullable ImageView mutedButton = null;
	public @Nullable ImageView unmutedButton = null;
	public View topGradient = null;
	public View bottomGradient = null;
	public View nextItemBar = null;
	public TextView nextItemPlayInView = null;
	public TextView nextItemTitleView = null;
	public TextView nextItemInfoView = null;
	public ImageView nextItemImage = null;
	public Button nextItemCancelButton = null;
	public Button nextItemPlayButton = null;
	public ImageView videoTracksButton = null;
	public @Nullable ConstraintLayout purchaseContainer = null;
	public @Nullable TextView webViewMessageView = null;
	public @Nullable Group eventsGridHideGroup = null;
	/**
	 * When null, updateProgress and updatePurchaseVisibility do nothing; toggleFavorite reads its
	 * id and needs it set.
	 */
	public PlayableItemDataModel playableItem = null;
	public boolean autoHideEnabled = true;
	/**
	 * Created on the main looper in the constructor; every auto-hide post and cancel goes through
	 * it.
	 */
	public Handler handler = null;
	/**
	 * The only runnable posted for auto-hide; each post is preceded by removeCallbacks, so at most
	 * one is pending.
	 */
	public final FragmentRunnable hideRunnable = new FragmentRunnable(this, 5);
	/**
	 * Long.MAX_VALUE means no known position. For timeshift items updateProgress adds it to the
	 * EPG start time, for live and npvr it is read as wall-clock time, and for other items it is
	 * the position within duration.
	 */
	public long seekPosition = Long.MAX_VALUE;
	/**
	 * End of the progress range and the end label for items that are not TV.
	 */
	public long duration = Long.MAX_VALUE;
	/**
	 * Last logo URL handed to the loader; compared in updateProgress so an unchanged URL is not
	 * loaded again.
	 */
	public String currentImageUrl = null;
	/**
	 * True only between the start and the end of a seek-bar drag; while set, updateProgress leaves
	 * the bar's progress alone.
	 */
	public boolean seeking = false;
	/**
	 * Last progress seen by the seek-bar listener; -1 after a drag ends.
	 */
	public int seekProgress = -1;
	public Seekability seekability = Seekability.INVALID;
	public boolean controlsShown = false;
	@Nullable public WebViewDataModel webViewModel = null;

	/**
	 * Click listeners, each built with this controller and its own integer code.
	 */
	public final PlayerControlClickListener selectAction = new PlayerControlClickListener(this, 14);
	public final PlayerControlClickListener backAction = new PlayerControlClickListener(this, 0);
	public final PlayerControlClickListener rewindAction = new PlayerControlClickListener(this, 1);
	public final PlayerControlClickListener forwardAction = new PlayerControlClickListener(this, 2);
	public final PlayerControlClickListener playAction = new PlayerControlClickListener(this, 3);
	public final PlayerControlClickListener muteAction = new PlayerControlClickListener(this, 4);
	public final PlayerControlClickListener trackAction = new PlayerControlClickListener(this, 5);
	public final PlayerControlClickListener subtitleAction = new PlayerControlClickListener(this, 6);
	public final PlayerControlClickListener webAction = new PlayerControlClickListener(this, 7);
	public final PlayerControlClickListener nextAction = new PlayerControlClickListener(this, 8);
	public final PlayerControlClickListener previousAction = new PlayerControlClickListener(this, 9);
	public final PlayerControlClickListener favoriteAction = new PlayerControlClickListener(this, 10);
	public final PlayerControlClickListener liveAction = new PlayerControlClickListener(this, 11);
	/**
	 * Returning true consumes the key; returning false lets it fall through to normal focus
	 * handling. Every event, down or up, restarts the auto-hide timer while auto-hide is enabled.
	 */
	public final View.OnKeyListener keyListener = new View.OnKeyListener() {
		@Override
		public boolean onKey(View view, int keyCode, KeyEvent event) {
			final boolean down = event.getAction() == KeyEvent.ACTION_DOWN;

			if (autoHideEnabled)
				scheduleAutoHide();

			switch (keyCode) {
				// Left unconsumed so focus can move between rows of controls.
				case KeyEvent.KEYCODE_DPAD_UP:
				case KeyEvent.KEYCODE_DPAD_DOWN:
					return false;

				case KeyEvent.KEYCODE_ENTER:
				case KeyEvent.KEYCODE_DPAD_CENTER:
				case KeyEvent.KEYCODE_NUMPAD_ENTER: {
					// Acts only on key down, but the key is consumed on both down and up, even
					// when none of the listed buttons has focus.
					if (down)
						if (extendButton != null && extendButton.isFocused()) {
							// In TV mode the extend button re-runs the fragment layout; elsewhere
							// it leaves the player screen.
							if (CoreUtils.isTvMode())
								playerFragment.setupLayout();
							else
								Navigation.findNavController(playerFragment.requireView()).popBackStack();
						} else if (liveButton != null && liveButton.isFocused()) {
							playerFragment.resetToLive();
						} else if (doublePreviousButton != null && doublePreviousButton.isFocused()) {
							playerFragment.skipToPreviousEpg();
						} else if (previousButton != null && previousButton.isFocused()) {
							playerFragment.seekBackwardStep();
						} else if (pauseButton != null && pauseButton.isFocused()) {
							playerFragment.togglePlayback();
						} else if (forwardButton != null && forwardButton.isFocused()) {
							playerFragment.seekForwardStep();
						} else if (doubleForwardButton != null && doubleForwardButton.isFocused()) {
							playerFragment.skipToNextEpg();
						} else if (trackMenuButton != null && trackMenuButton.isFocused()) {
							playerFragment.showAudioTrackDialog();
						} else if (webButton != null && webButton.isFocused()) {
							playerFragment.onWebViewClicked();
						} else if (favoriteButton != null && favoriteButton.isFocused()) {
							toggleFavorite();
						}

					return true;
				}

				case KeyEvent.KEYCODE_CHANNEL_UP: {
					// The up event of a channel key is passed on unconsumed.
					if (!down)
						return false;

					// Channel up calls changeChannel with false and channel down with true.
					playerFragment.changeChannel(false);

					break;
				}

				case KeyEvent.KEYCODE_CHANNEL_DOWN: {
					if (!down)
						return false;

					playerFragment.changeChannel(true);

					break;
				}

				case KeyEvent.KEYCODE_0:
				case KeyEvent.KEYCODE_1:
				case KeyEvent.KEYCODE_2:
				case KeyEvent.KEYCODE_3:
				case KeyEvent.KEYCODE_4:
				case KeyEvent.KEYCODE_5:
				case KeyEvent.KEYCODE_6:
				case KeyEvent.KEYCODE_7:
				case KeyEvent.KEYCODE_8:
				case KeyEvent.KEYCODE_9:
				case KeyEvent.KEYCODE_LAST_CHANNEL: {
					// Digits and last-channel are forwarded as raw key codes.
					if (down)
						playerFragment.handleNumpadKey(keyCode);

					break;
				}

				case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE: {
					if (down)
						playerFragment.togglePlayback();

					break;
				}

				case KeyEvent.KEYCODE_MEDIA_PLAY: {
					if (down)
						playerFragment.resumeIfPaused();

					break;
				}

				case KeyEvent.KEYCODE_MEDIA_PAUSE: {
					if (down)
						playerFragment.pauseIfPlaying();

					break;
				}

				case KeyEvent.KEYCODE_MEDIA_STOP: {
					if (down) {
						// Playback is stopped before the player screen is popped.
						CoreApplication.getInstance().stopPlayback();
						Navigation.findNavController(playerFragment.getView()).popBackStack();
					}

					break;
				}

				case KeyEvent.KEYCODE_DPAD_LEFT:
					// Left only seeks while the seek bar has focus
					if (seekBar == null || !seekBar.isFocused())
						return false;
				// Left arrow falls through to here only while the seek bar has focus. Rewind steps
				// are ignored when seekability is NONE.
				case KeyEvent.KEYCODE_MEDIA_REWIND: {
					if (down && seekability != Seekability.NONE)
						playerFragment.seekBackwardStep();

					break;
				}

				case KeyEvent.KEYCODE_DPAD_RIGHT:
					// Right only seeks while the seek bar has focus
					if (seekBar == null || !seekBar.isFocused())
						return false;
				// Right arrow falls through to here only while the seek bar has focus. Forward
				// steps are sent whatever the seekability.
				case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD: {
					if (down)
						playerFragment.seekForwardStep();

					break;
				}

				case KeyEvent.KEYCODE_MEDIA_PREVIOUS: {
					if (down)
						playerFragment.skipToPreviousEpg();

					break;
				}

				case KeyEvent.KEYCODE_MEDIA_NEXT: {
					if (down)
						playerFragment.skipToNextEpg();

					break;
				}

				case KeyEvent.KEYCODE_MEDIA_AUDIO_TRACK: {
					if (down)
						playerFragment.showAudioTrackDialog();

					break;
				}

				default: {
					return false;
				}
			}

			// Keys that reach the end through break are consumed, on both down and up.
			return true;
		}
	};
	public final PlayerControlClickListener cancelAction = new PlayerControlClickListener(this, 12);
	public final PlayerControlClickListener purchaseAction = new PlayerControlClickListener(this, 13);
	/**
	 * During a drag each progress change seeks with false and cancels the pending hide; on release
	 * one final seek with true uses the last progress, then drag state is cleared and the hide is
	 * rescheduled.
	 */
	public final SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// Changes made outside a drag, such as updateProgress calling setProgress, only record
			// the value and do not seek.
			if (seeking) {
				playerFragment.seekToPercent(progress, false);
				handler.removeCallbacks(hideRunnable);
			}

			seekProgress = progress;
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			seeking = true;
			seekProgress = seekBar.getProgress();
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			if (seeking) {
				playerFragment.seekToPercent(seekProgress, true);
			}

			seeking = false;
			seekProgress = -1;
			scheduleAutoHide();
		}
	};

	/**
	 * Views are looked up first because resetProgressViews and setSeekability read them, and the
	 * info controller must exist before resetProgressViews calls clearContent on it.
	 */
	public BasePlayerUiInfoController(@NonNull final View rootView, final PlayerFragment playerFragment, final PlayerFragment controlsFragment) {
		this.rootView = rootView;
		this.playerFragment = playerFragment;
		this.controlsFragment = controlsFragment;

		// findViewById yields null for views this layout lacks, which is what the nullable fields
		// allow for.
		bottomBarContainer = rootView.findViewById(R.id.playerBottomBarInnerContainer);
		topBar = rootView.findViewById(R.id.playerTopBar);
		channelLogo = rootView.findViewById(R.id.topBarChannelLogo);
		startTimeView = rootView.findViewById(R.id.bottomBarStartTime);
		endTimeView = rootView.findViewById(R.id.bottomBarEndTime);
		seekBar = rootView.findViewById(R.id.bottomBarSeekBar);
		bottomBar = rootView.findViewById(R.id.playerBottomBar);
		extendButton = rootView.findViewById(R.id.bottomBarButtonExtend);
		liveButton = rootView.findViewById(R.id.bottomBarButtonLive);
		favoriteButton = rootView.findViewById(R.id.bottomBarButtonFavorite);
		final ImageView favoriteButtonIcon = rootView.findViewById(R.id.bottomBarButtonFavoriteIcon);
		doublePreviousButton = rootView.findViewById(R.id.bottomBarButtonDoublePrevious);
		previousButton = rootView.findViewById(R.id.bottomBarButtonPrevious);
		pauseButton = rootView.findViewById(R.id.bottomBarButtonPause);
		forwardButton = rootView.findViewById(R.id.bottomBarButtonForward);
		doubleForwardButton = rootView.findViewById(R.id.bottomBarButtonDoubleForward);
		trackMenuButton = rootView.findViewById(R.id.bottomBarButtonTrackMenu);
		mutedButton = rootView.findViewById(R.id.bottomBarButtonMuted);
		unmutedButton = rootView.findViewById(R.id.bottomBarButtonUnmuted);
		topGradient = rootView.findViewById(R.id.playerTopGradient);
		bottomGradient = rootView.findViewById(R.id.playerBottomGradient);
		videoTracksButton = rootView.findViewById(R.id.bottomBarButtonVideoTracks);
		webButton = rootView.findViewById(R.id.bottomBarButtonWeb);
		seekSpeedView = rootView.findViewById(R.id.bottomBarSeekSpeed);
		spriteImage = rootView.findViewById(R.id.playerSpriteImage);
		spriteImageGradient = rootView.findViewById(R.id.playerSpriteImageGradient);
		progressTimeView = rootView.findViewById(R.id.bottomBarProgressTime);
		nextItemBar = rootView.findViewById(R.id.playerNextItemBar);
		nextItemPlayInView = rootView.findViewById(R.id.nextItemPlayIn);
		nextItemTitleView = rootView.findViewById(R.id.nextItemTitle);
		nextItemInfoView = rootView.findViewById(R.id.nextItemInfoLine);
		nextItemImage = rootView.findViewById(R.id.nextItemImage);
		nextItemCancelButton = rootView.findViewById(R.id.nextItemCancel);
		nextItemPlayButton = rootView.findViewById(R.id.nextItemPlay);
		background = rootView.findViewById(R.id.playerBackground);
		purchaseContainer = rootView.findViewById(R.id.playerPurchaseContainer);
		eventsGridHideGroup = rootView.findViewById(R.id.bottomBarEventsGridHide);
		webViewMessageView = rootView.findViewById(R.id.playerWebViewInteractivityMessage);

		final TextView titleTextView = rootView.findViewById(R.id.playerPurchaseTitle);
		if (titleTextView != null) {
			// The purchase title is formatted with the configured tooltip time, cast to whole
			// seconds.
			titleTextView.setText(rootView.getResources().getString(R.string.player_purchase_title, (int) CoreApplication.getInstance().getConfig().getTooltipShowTimeSeconds()));
		}

		handler = new Handler(Looper.getMainLooper());

		//region Load Cast and Crew
		final int personImageSize = rootView.getResources().getDimensionPixelOffset(R.dimen.bottom_bar_action_info_cast_crew_person_image_size);
		playableItemInfoController = new PlayableItemInfoController(rootView, true);
		final PersonAdapter personAdapter = playableItemInfoController.castAdapter;
		// The adapter's image size is overridden only if the adapter exists and the dimension is
		// positive.
		if (personAdapter != null && personImageSize > 0)
			personAdapter.maxImageSize = personImageSize;
		//endregion

		if (channelLogo != null)
			channelLogo.setImageDrawable(null);

		// Starts with blank labels and an empty bar; because seekability begins as INVALID,
		// applying NONE really hides the transport buttons.
		resetProgressViews();
		setSeekability(Seekability.NONE);

		if (seekBar != null) {
			seekBar.setOnTouchListener(new PlayerTouchListener(this));
		}
	}

	/**
	 * Called on each updateProgress: with the chosen EPG entry for TV items (possibly null) and
	 * with null for other items.
	 */
	public abstract void onEpgUpdated(final EpgDataModel epg);

	/**
	 * Blanks the info panel, both time labels and both seek-bar progresses.
	 */
	public final void resetProgressViews() {
		playableItemInfoController.clearContent();

		final TextView startTimeView = this.startTimeView;
		if (startTimeView != null)
			startTimeView.setText(null);

		final TextView endTimeView = this.endTimeView;
		if (endTimeView != null)
			endTimeView.setText(null);

		final ChapterSeekBar seekBar = this.seekBar;
		seekBar.setProgress(0);
		seekBar.setSecondaryProgress(0);
	}

	public final void hideSpriteImage() {
		final ImageView spriteImage = this.spriteImage;
		// Does nothing when the sprite is already INVISIBLE, so repeated calls do not reset the
		// bitmap or gradient again.
		if (spriteImage != null && spriteImage.getVisibility() != View.INVISIBLE) {
			spriteImage.setImageBitmap(null);
			spriteImage.setVisibility(View.INVISIBLE);
			final View spriteImageGradient = this.spriteImageGradient;
			if (spriteImageGradient != null)
				spriteImageGradient.setVisibility(View.GONE);
		}
	}

	/**
	 * Hides the bars and gradients, cancels the logo load and pending hide, and detaches click and
	 * key listeners from every button so hidden controls stop reacting. Focus then moves to the
	 * controls fragment's root view.
	 */
	public final void hideControls() {
		hidePlayerViews();

		final View topBar = this.topBar;
		if (topBar != null)
			topBar.setVisibility(View.GONE);

		if (channelLogo != null) {
			// Cancels any pending image load into the logo view.
			Picasso.get().cancelRequest(channelLogo);
		}

		final Handler handler = this.handler;
		handler.removeCallbacks(hideRunnable);

		final ImageView extendButton = this.extendButton;
		if (extendButton != null)
			extendButton.setOnClickListener(null);

		final ImageView liveButton = this.liveButton;
		if (liveButton != null)
			liveButton.setOnClickListener(null);

		final ImageView doublePreviousButton = this.doublePreviousButton;
		if (doublePreviousButton != null)
			doublePreviousButton.setOnClickListener(null);

		final ImageView previousButton = this.previousButton;
		if (previousButton != null)
			previousButton.setOnClickListener(null);

		final ImageView pauseButton = this.pauseButton;
		if (pauseButton != null)
			pauseButton.setOnClickListener(null);

		final ImageView forwardButton = this.forwardButton;
		if (forwardButton != null)
			forwardButton.setOnClickListener(null);

		final ImageView doubleForwardButton = this.doubleForwardButton;
		if (doubleForwardButton != null)
			doubleForwardButton.setOnClickListener(null);

		final ImageView trackMenuButton = this.trackMenuButton;
		if (trackMenuButton != null)
			trackMenuButton.setOnClickListener(null);

		final ImageView videoTracksButton = this.videoTracksButton;
		if (videoTracksButton != null)
			videoTracksButton.setOnClickListener(null);

		final ImageView webButton = this.webButton;
		if (webButton != null)
			webButton.setOnClickListener(null);

		final ConstraintLayout favoriteButton = this.favoriteButton;
		if (favoriteButton != null)
			favoriteButton.setOnClickListener(null);

		//region Keys
		if (extendButton != null)
			extendButton.setOnKeyListener(null);

		if (liveButton != null)
			liveButton.setOnKeyListener(null);

		if (doublePreviousButton != null)
			doublePreviousButton.setOnKeyListener(null);

		if (previousButton != null)
			previousButton.setOnKeyListener(null);

		if (pauseButton != null)
			pauseButton.setOnKeyListener(null);

		if (forwardButton != null)
			forwardButton.setOnKeyListener(null);

		if (doubleForwardButton != null)
			doubleForwardButton.setOnKeyListener(null);

		if (trackMenuButton != null)
			trackMenuButton.setOnKeyListener(null);

		// The seek bar keeps a list of key listeners; only this controller's listener is taken
		// out.
		if (seekBar != null && seekBar.controlKeyListeners != null && !seekBar.controlKeyListeners.isEmpty())
			seekBar.controlKeyListeners.remove(keyListener);

		if (webButton != null)
			webButton.setOnKeyListener(null);

		if (favoriteButton != null)
			favoriteButton.setOnKeyListener(null);
		//endregion

		if (topGradient != null)
			topGradient.setVisibility(View.GONE);

		if (bottomGradient != null)
			bottomGradient.setVisibility(View.GONE);

		// Outside TV mode the seek-bar change listener is removed as well; in TV mode it stays
		// attached.
		if (!CoreUtils.isTvMode()) {
			final ChapterSeekBar seekBar = this.seekBar;
			seekBar.setOnSeekBarChangeListener(null);
		}

		controlsShown = false;

		controlsFragment.rootView.requestFocus();
	}

	/**
	 * Hides the sprite preview, its gradient, the bottom bar and the background, but not the top
	 * bar, which hideControls handles.
	 */
	public final void hidePlayerViews() {
		if (spriteImage != null) {
			spriteImage.setVisibility(View.INVISIBLE);
			spriteImage.setImageBitmap(null);
		}

		final View spriteImageGradient = this.spriteImageGradient;
		if (spriteImageGradient != null)
			spriteImageGradient.setVisibility(View.GONE);

		final View bottomBar = this.bottomBar;
		if (bottomBar != null)
			bottomBar.setVisibility(View.GONE);

		final View background = this.background;
		if (background != null)
			background.setVisibility(View.GONE);
	}

	/**
	 * A view missing from the layout counts as not visible, as in the two checks below.
	 */
	public final boolean isBottomBarVisible() {
		final View bottomBar = this.bottomBar;
		if (bottomBar == null)
			return false;

		return bottomBar.getVisibility() == View.VISIBLE;
	}

	public final boolean isNextItemBarVisible() {
		final View nextItemBar = this.nextItemBar;
		if (nextItemBar == null)
			return false;

		return nextItemBar.getVisibility() == View.VISIBLE;
	}

	public final boolean isTopBarVisible() {
		final View topBar = this.topBar;
		if (topBar == null)
			return false;

		return topBar.getVisibility() == View.VISIBLE;
	}

	/**
	 * Membership is tested by the item's id: a null or empty list, or an id not in it, adds the
	 * item; an id already there removes it. The favourite button is then only shown or hidden by
	 * full-feature mode.
	 */
	public final void toggleFavorite() {
		CoreApplication app = CoreApplication.getInstance();
		List<Long> favoritesList = app.getSettings().getFavorites();

		if (favoritesList == null || favoritesList.isEmpty()) {
			app.getSettings().addFavorite(playableItem.getId());
		} else {
			if (favoritesList.contains(playableItem.getId()))
				app.getSettings().removeFavorite(playableItem.getId());
			else
				app.getSettings().addFavorite(playableItem.getId());
		}

		ConstraintLayout favoriteButton = this.favoriteButton;
		if (favoriteButton == null)
			return;

		favoriteButton.setVisibility(CoreApplication.getInstance().getConfig().isFullFeatureMode() ? View.VISIBLE : View.GONE);
	}

	/**
	 * Always cancels the pending hide first, so each call restarts the full delay; with auto-hide
	 * disabled it only cancels.
	 */
	public final void scheduleAutoHide() {
		final Handler handler = this.handler;
		handler.removeCallbacks(hideRunnable);

		if (autoHideEnabled) {
			handler.postDelayed(hideRunnable, CoreApplication.getInstance().getConfig().getPlayerControlsAutoHideDelay());
		}
	}

	/**
	 * Returns at once with no item. TV items take their range from an EPG entry and show clock
	 * times; other items use 0 to duration and show elapsed times. Both paths end by setting
	 * seekability and the info panel's status flag.
	 */
	public final void updateProgress() {
		final PlayableItemDataModel playableItem = this.playableItem;
		if (playableItem == null)
			return;

		final TextView progressTimeView = this.progressTimeView;
		final TextView endTimeView = this.endTimeView;
		final TextView startTimeView = this.startTimeView;
		final ImageView logo = this.channelLogo;
		final ChapterSeekBar seekBar = this.seekBar;

		if (playableItem.isTv()) {
			final ChannelDataModel channelOrDefault = CoreApplication.getInstance().getChannelOrDefault(this.playableItem);
			final EpgDataModel epg;
			final long time;
			if (this.playableItem.isTimeshift()) {
				// Timeshift treats seekPosition as an offset from the programme start: start 20:00
				// with seekPosition 600000 gives 20:10.
				epg = this.playableItem.timeshift;
				time = epg.startTime + this.seekPosition;
			} else if (this.playableItem.isNpvr()) {
				epg = this.playableItem.npvr;
				// For a recording the EPG is the recording itself and time is the position, or now
				// when no position is known.
				time = this.seekPosition == Long.MAX_VALUE ? System.currentTimeMillis() : this.seekPosition;
			} else {
				time = this.seekPosition == Long.MAX_VALUE ? System.currentTimeMillis() : this.seekPosition;
				// For live, the programme is looked up on the channel at the chosen time, so
				// seeking back can land in an earlier programme.
				epg = CoreApplication.getInstance().getEpgOfChannel(channelOrDefault, time);
			}

			if (epg == null) {
				// With no programme the bar and labels are blanked, but the clock label, logo and
				// seekability are still updated below.
				resetProgressViews();
			} else {
				seekBar.setVisibility(View.VISIBLE);

				final int progress = DateUtils.getProgressPercent(epg.startTime, epg.endTime, time);
				// A drag in progress keeps the user's thumb position.
				if (!this.seeking)
					seekBar.setProgress(progress);

				// With no known position the secondary bar stays empty; otherwise it marks where
				// now falls inside the programme.
				final int secondaryProgress = this.seekPosition == Long.MAX_VALUE ? 0 : DateUtils.getProgressPercent(epg.startTime, epg.endTime, System.currentTimeMillis());
				seekBar.setSecondaryProgress(secondaryProgress);

				if (startTimeView != null)
					startTimeView.setText(DateUtils.formatClock(new Date(epg.startTime), false));

				if (endTimeView != null)
					endTimeView.setText(DateUtils.formatClock(new Date(epg.endTime), false));

				// Run after setProgress so the labels follow the thumb for the new value.
				positionSpriteImage();
				positionProgressTime();
				positionSeekSpeed();
			}

			if (progressTimeView != null)
				progressTimeView.setText(DateUtils.formatClock(new Date(time), !CoreUtils.isAmazonFireTv()));

			final String logoUrl = channelOrDefault.logoUrl;
			// A first load needs a non-empty URL; after that any different value, null or empty
			// included, is stored and, when the logo view exists, loaded. Example: currentImageUrl
			// null and logoUrl "" loads nothing.
			if ((currentImageUrl == null && !TextUtils.isEmpty(logoUrl)) || (currentImageUrl != null && !currentImageUrl.equals(logoUrl))) {
				currentImageUrl = logoUrl;

				if (logo != null) {
					logo.setVisibility(View.VISIBLE);
					UiUtils.loadChannelLogo(currentImageUrl, logo);
				}
			}

			onEpgUpdated(epg);

			if (this.playableItem.isNpvr()) {
				// A recording is fully seekable only when its archive is available; otherwise no
				// seeking.
				final EpgDataModel model = CoreApplication.getInstance().getEpgFor(this.playableItem);
				if (CoreApplication.getInstance().contentAccessControl.isEpgArchiveAvailable(model))
					setSeekability(Seekability.FULL);
				else
					setSeekability(Seekability.NONE);
			} else {
				final EpgDataModel model = CoreApplication.getInstance().getEpgFor(this.playableItem);
				// Live and timeshift can seek only with a positive timeshift window and either no
				// EPG entry for the item or an available archive.
				if ((channelOrDefault.timeshiftWindow > 0) && (model == null || CoreApplication.getInstance().contentAccessControl.isEpgArchiveAvailable(model))) {
					if (this.seekPosition != Long.MAX_VALUE) {
						long seekable = System.currentTimeMillis();
						// Positions at least 30 s behind now give FULL, nearer ones RW_ONLY.
						// Example: now 20:00:00, position 19:59:15 is 45 s back and gives FULL;
						// 19:59:50 is 10 s back and gives RW_ONLY.
						seekable -= 30 * 1000L;

						final boolean atStart = this.seekPosition <= seekable;

						setSeekability(atStart ? Seekability.FULL : Seekability.RW_ONLY);
					} else {
						// No known position counts as playing at the live edge, so only rewinding
						// is offered.
						setSeekability(Seekability.RW_ONLY);
					}
				} else {
					setSeekability(Seekability.NONE);
				}
			}

			playableItemInfoController.statusVisible = true;

			updatePurchaseVisibility();
		} else {
			// For items that are not TV there is no EPG, no logo and no status line, and skips are
			// never offered.
			onEpgUpdated(null);

			seekBar.setVisibility(View.VISIBLE);

			if (!this.seeking)
				seekBar.setProgress(DateUtils.getProgressPercent(0, this.duration, this.seekPosition));

			seekBar.setSecondaryProgress(0);

			if (startTimeView != null)
				startTimeView.setText(DateUtils.formatTime(false, 0));

			if (endTimeView != null)
				endTimeView.setText(DateUtils.formatTime(false, this.duration));

			if (progressTimeView != null) {
				// The elapsed label is blank while no position is known.
				if (this.seekPosition != Long.MAX_VALUE)
					progressTimeView.setText(DateUtils.formatTime(!CoreUtils.isAmazonFireTv(), this.seekPosition));
				else
					progressTimeView.setText(null);
			}

			positionSpriteImage();
			positionProgressTime();
			positionSeekSpeed();

			if (logo != null)
				logo.setVisibility(View.GONE);

			setSeekability(Seekability.NO_SKIPS);

			playableItemInfoController.statusVisible = false;
		}
	}

	/**
	 * Unlike scheduleAutoHide it first stores the flag, so false both disables later posts and
	 * cancels the pending one.
	 */
	public final void setAutoHide(boolean autoHide) {
		autoHideEnabled = autoHide;

		final Handler handler = this.handler;
		handler.removeCallbacks(hideRunnable);

		if (autoHideEnabled) {
			handler.postDelayed(hideRunnable, CoreApplication.getInstance().getConfig().getPlayerControlsAutoHideDelay());
		}
	}

	/**
	 * Does nothing when the value is unchanged. Before hiding a focused transport button it moves
	 * focus to one that stays visible, unless the seek bar holds focus. The new value is stored
	 * last so the checks read the old one.
	 */
	public final void setSeekability(final Seekability value) {
		if (seekability == value)
			return;

		final ChapterSeekBar seekBar = this.seekBar;
		final boolean seekBarFocused = seekBar != null && seekBar.isFocused();
		final ImageView liveButton = this.liveButton;
		final ImageView previousButton = this.previousButton;
		final ImageView doublePreviousButton = this.doublePreviousButton;
		final ImageView doubleForwardButton = this.doubleForwardButton;
		final ImageView forwardButton = this.forwardButton;
		final ImageView pauseButton = this.pauseButton;

		if (value == Seekability.FULL) {
			if (doublePreviousButton != null)
				doublePreviousButton.setVisibility(View.VISIBLE);

			if (previousButton != null)
				previousButton.setVisibility(View.VISIBLE);

			if (pauseButton != null)
				pauseButton.setVisibility(View.VISIBLE);

			if (forwardButton != null)
				forwardButton.setVisibility(View.VISIBLE);

			if (doubleForwardButton != null)
				doubleForwardButton.setVisibility(View.VISIBLE);

			if (liveButton != null)
				liveButton.setVisibility(View.VISIBLE);
		} else if (value == Seekability.NO_SKIPS) {
			if (doublePreviousButton != null)
				doublePreviousButton.setVisibility(View.GONE);

			if (previousButton != null)
				previousButton.setVisibility(View.VISIBLE);

			if (pauseButton != null)
				pauseButton.setVisibility(View.VISIBLE);

			if (forwardButton != null)
				forwardButton.setVisibility(View.VISIBLE);

			if (doubleForwardButton != null)
				doubleForwardButton.setVisibility(View.GONE);

			if (liveButton != null)
				liveButton.setVisibility(View.GONE);
		} else if (value == Seekability.RW_ONLY) {
			// Going from FULL to RW_ONLY while forward or double forward has focus hands focus to
			// pause.
			if (seekability == Seekability.FULL && ((forwardButton != null && forwardButton.isFocused()) || (doubleForwardButton != null && doubleForwardButton.isFocused())) && !seekBarFocused) {
				if (pauseButton != null)
					pauseButton.requestFocus();
			}

			if (doublePreviousButton != null)
				doublePreviousButton.setVisibility(View.VISIBLE);

			if (previousButton != null)
				previousButton.setVisibility(View.VISIBLE);

			if (pauseButton != null)
				pauseButton.setVisibility(View.VISIBLE);

			// Below API 26, if the bottom bar is GONE, focus is cleared from pause and the bar.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O && bottomBar != null && bottomBar.getVisibility() == View.GONE) {
				if (pauseButton != null)
					pauseButton.clearFocus();

				bottomBar.clearFocus();
			}

			if (forwardButton != null)
				forwardButton.setVisibility(View.GONE);

			if (doubleForwardButton != null)
				doubleForwardButton.setVisibility(View.GONE);

			if (liveButton != null)
				liveButton.setVisibility(View.GONE);
		} else {
			// Leaving FULL or RW_ONLY while a transport button has focus sends focus to the track
			// menu button. Pause becomes INVISIBLE rather than GONE, so it keeps its space in the
			// layout.
			if (seekability == Seekability.FULL || seekability == Seekability.RW_ONLY) {
				if (((doublePreviousButton != null && doublePreviousButton.isFocused()) || (previousButton != null && previousButton.isFocused()) || (pauseButton != null && pauseButton.isFocused()) || (forwardButton != null && forwardButton.isFocused()) || (doubleForwardButton != null && doubleForwardButton.isFocused())) && !seekBarFocused) {
					final ImageView trackMenuButton = this.trackMenuButton;
					if (trackMenuButton != null)
						trackMenuButton.requestFocus();
				}
			}

			if (doublePreviousButton != null)
				doublePreviousButton.setVisibility(View.GONE);

			if (previousButton != null)
				previousButton.setVisibility(View.GONE);

			if (pauseButton != null)
				pauseButton.setVisibility(View.INVISIBLE);

			if (forwardButton != null)
				forwardButton.setVisibility(View.GONE);

			if (doubleForwardButton != null)
				doubleForwardButton.setVisibility(View.GONE);

			if (liveButton != null)
				liveButton.setVisibility(View.GONE);
		}

		seekability = value;
	}

	/**
	 * Centres the label over the thumb and clamps it inside the seek bar. Example: bar left 100,
	 * right 900, thumb left 20, label width 80 gives 100 + 20 - 40 = 80, raised to 100. A hidden
	 * seek bar centres the label in the root width.
	 */
	public final void positionProgressTime() {
		if (progressTimeView == null || seekBar == null)
			return;

		final ChapterSeekBar seekBar = this.seekBar;
		final int rootWidth = rootView.getWidth();
		int offset2;
		if (seekBar.getVisibility() != View.VISIBLE) {
			offset2 = rootWidth / 2 - progressTimeView.getWidth() / 2;
		} else {
			final Rect rect = seekBar.getThumb().getBounds();
			final int width = progressTimeView.getWidth();
			offset2 = seekBar.getLeft() + rect.left - width / 2;

			if (offset2 < seekBar.getLeft())
				offset2 = seekBar.getLeft();

			if (offset2 + width > seekBar.getRight())
				offset2 = seekBar.getRight() - width;
		}

		progressTimeView.setX(offset2);
	}

	/**
	 * Shows exactly one of the two mute icons.
	 */
	public final void setMuted(final boolean muted) {
		if (unmutedButton != null)
			unmutedButton.setVisibility(muted ? View.GONE : View.VISIBLE);

		if (mutedButton != null)
			mutedButton.setVisibility(muted ? View.VISIBLE : View.GONE);
	}

	/**
	 * Paused shows the play icon and cancels the pending hide so controls stay up; playing shows
	 * the pause icon and calls scheduleAutoHide. The flag ends up enabled exactly when not paused.
	 */
	public final void setPaused(final boolean paused) {
		if (paused) {
			if (pauseButton != null)
				pauseButton.setImageResource(R.drawable.player_button_play);

			handler.removeCallbacks(hideRunnable);
		} else {
			if (pauseButton != null)
				pauseButton.setImageResource(R.drawable.player_button_pause);

			scheduleAutoHide();
		}

		autoHideEnabled = !paused;
	}

	/**
	 * Shown only for a known channel the user is not subscribed to; an unknown id hides it.
	 */
	public final void updatePurchaseVisibility() {
		ConstraintLayout purchaseContainer = this.purchaseContainer;
		if (purchaseContainer == null || playableItem == null)
			return;

		final ChannelDataModel channel = CoreApplication.getInstance().findChannel(playableItem.getId());
		if (channel != null && !channel.subscribed) {
			// The report is sent only when the container turns visible, not on every refresh that
			// keeps it shown.
			if (purchaseContainer.getVisibility() != View.VISIBLE)
				CoreApplication.getInstance().reportUnsubscribed(playableItem, StatsMessages.UnsubscribedMessage.Type.QR_SHOWN);

			purchaseContainer.setVisibility(View.VISIBLE);
		} else {
			purchaseContainer.setVisibility(View.GONE);
		}
	}

	/**
	 * Any negative position becomes the Long.MAX_VALUE sentinel for no known position.
	 */
	public final void setPosition(final long position) {
		if (position < 0) {
			seekPosition = Long.MAX_VALUE;
		} else {
			this.seekPosition = position;
		}
	}

	/**
	 * Speeds 2 and 3 pick their own forward and backward icons; any other value uses the plain
	 * ones.
	 */
	public final void setSeekSpeed(int value, final boolean positive) {
		int forwardResId = R.drawable.player_button_forwards;
		int backwardResId = R.drawable.player_button_backwards;
		if (value == 2) {
			forwardResId = R.drawable.player_button_forwards_20;
			backwardResId = R.drawable.player_button_backwards_20;
		} else if (value == 3) {
			forwardResId = R.drawable.player_button_forwards_30;
			backwardResId = R.drawable.player_button_backwards_30;
		}

		if (forwardButton != null)
			forwardButton.setImageResource(forwardResId);

		if (previousButton != null)
			previousButton.setImageResource(backwardResId);

		if (seekSpeedView != null) {
			// The cast applies to the configured milliseconds before dividing. Example: 10000
			// gives 10 s, so value 3 with positive false shows "-30s"; values of 1 or less clear
			// the label.
			final int skipSeconds = (int) CoreApplication.getInstance().getConfig().getBasicSeekForwardTime() / 1000;
			if (value > 1) {
				seekSpeedView.setText((positive ? "+" : "-") + (value * skipSeconds) + "s");
			} else
				seekSpeedView.setText(null);
		}
	}

	/**
	 * Same placement and clamping as positionProgressTime, applied to the speed label.
	 */
	public final void positionSeekSpeed() {
		if (seekSpeedView == null || seekBar == null)
			return;

		final ChapterSeekBar seekBar = this.seekBar;
		final int rootWidth = rootView.getWidth();
		int offset2;
		if (seekBar.getVisibility() != View.VISIBLE) {
			offset2 = rootWidth / 2 - seekSpeedView.getWidth() / 2;
		} else {
			final Rect rect = seekBar.getThumb().getBounds();
			final int width = seekSpeedView.getWidth();
			offset2 = seekBar.getLeft() + rect.left - width / 2;

			if (offset2 < seekBar.getLeft())
				offset2 = seekBar.getLeft();

			if (offset2 + width > seekBar.getRight())
				offset2 = seekBar.getRight() - width;
		}

		seekSpeedView.setX(offset2);
	}

	/**
	 * Also sets the seek bar's activated state. Hiding hides the gradient too, but showing does
	 * not bring the gradient back.
	 */
	public final void setSpriteImageVisible(final boolean visible) {
		final ChapterSeekBar seekBar = this.seekBar;
		final ImageView spriteImage = this.spriteImage;

		if (!visible) {
			if (spriteImage != null)
				spriteImage.setVisibility(View.INVISIBLE);

			seekBar.setActivated(false);
			final View spriteImageGradient = this.spriteImageGradient;
			if (spriteImageGradient != null)
				spriteImageGradient.setVisibility(View.GONE);
		} else {
			if (spriteImage != null)
				spriteImage.setVisibility(View.VISIBLE);

			seekBar.setActivated(true);
		}
	}

	/**
	 * Same placement and clamping as positionProgressTime, applied to the sprite image; the
	 * gradient is moved to the same x.
	 */
	public final void positionSpriteImage() {
		if (spriteImage == null)
			return;

		final ImageView spriteImage = this.spriteImage;
		final ChapterSeekBar seekBar = this.seekBar;
		final int rootWidth = rootView.getWidth();
		int offset2;
		if (seekBar.getVisibility() != View.VISIBLE) {
			offset2 = rootWidth / 2 - spriteImage.getWidth() / 2;
		} else {
			final Rect rect = seekBar.getThumb().getBounds();
			final int width = spriteImage.getWidth();
			offset2 = seekBar.getLeft() + rect.left - width / 2;

			if (offset2 < seekBar.getLeft())
				offset2 = seekBar.getLeft();

			if (offset2 + width > seekBar.getRight())
				offset2 = seekBar.getRight() - width;
		}

		spriteImage.setX(offset2);
		final View spriteImageGradient = this.spriteImageGradient;
		if (spriteImageGradient != null)
			spriteImageGradient.setX(offset2);
	}
}
