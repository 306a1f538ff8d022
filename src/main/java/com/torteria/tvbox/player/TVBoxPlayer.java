package com.torteria.tvbox.player;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.media3.common.C;
import androidx.media3.common.Format;
import androidx.media3.common.MediaItem;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.common.Timeline;
import androidx.media3.common.Tracks;
import androidx.media3.common.util.Util;
import androidx.media3.datasource.DataSource;
import androidx.media3.datasource.DefaultDataSource;
import androidx.media3.datasource.DefaultHttpDataSource;
import androidx.media3.datasource.HttpDataSource;
import androidx.media3.exoplayer.DecoderReuseEvaluation;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.analytics.AnalyticsListener;
import androidx.media3.exoplayer.dash.DashMediaSource;
import androidx.media3.exoplayer.source.MediaSource;
import androidx.media3.exoplayer.source.ProgressiveMediaSource;
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector;
import androidx.media3.extractor.DefaultExtractorsFactory;
import androidx.media3.extractor.ExtractorsFactory;
import androidx.media3.ui.AspectRatioFrameLayout;
import androidx.media3.ui.PlayerView;

import com.torteria.tvbox.core.CoreApplication;
import com.torteria.tvbox.models.PlayableItemDataModel;
import com.torteria.tvbox.player.cas.StreamVxTsOnlyExtractorsFactory;
import com.torteria.tvbox.player.origin.StreamVx;

import java.util.ArrayList;
import java.util.UUID;

import app.dispatch.DelayedActionTask;

/**
 * The application's player. It wraps one ExoPlayer, built when the player is made active and
 * released when it is not, plays DASH (with DRM), StreamVX CAS TS and progressive streams, and
 * tells its listeners of what happens.
 */
public class TVBoxPlayer implements Player.Listener, AnalyticsListener, StreamVx.KeyListener
{
	/** Player events; each listener overrides the ones it uses. They come on the main thread. */
	public interface EventListener
	{
		/** Playback is ready to go on */
		default void onPlayerReady() {}

		/** The player has nothing to play */
		default void onPlayerIdle() {}

		/** Any change of the playback state */
		default void onPlayerStateChanged() {}

		default void onBufferingChanged(boolean buffering) {}

		default void onLoadingChanged(boolean isLoading) {}

		/** The stream stalls after playback had started, or plays on again */
		default void onBandwidthStateChanged(boolean isBadBandwidth) {}

		/** The stream ended, or a fatal error ended it */
		default void onPlaybackEnded() {}

		/** Playback goes on after a non-fatal error */
		default void onPlaybackRecovered() {}

		/** A fatal error is followed by onPlaybackEnded */
		default void onError(boolean isFatal, boolean isDrm, boolean isGeoblocked, TVBoxPlayerError error, String errorText, boolean silent) {}

		/** The stream holds video or audio that this device cannot play */
		default void onUnsupportedTrack() {}

		default void onTracksChanged(Tracks tracks) {}

		default void onVideoFormatChanged(Format format) {}

		/** The player was released, so a picture-in-picture window showing it has nothing left to show */
		default void onPictureInPictureExit() {}
	}

	/** Makes stream times of wall-clock times */
	public final class TimeHelper
	{
		/** A time at or past now is the live edge: now, less the live delay */
		public long computeOffset(long time, long now)
		{
			// Example: with now 1,000,000 and a 5,000 ms delay, time 1,200,000 gives 995,000, and
			// time 900,000 stays 900,000.
			return time >= now ? now - liveDelayMs : time;
		}
	}

	public final Context context;
	public final boolean leanback;
	public final StreamVx streamVx;
	public final CoreApplication.PlayerHttpClientBuilderProvider httpClientBuilderProvider;
	public final CoreApplication.PlayerSettingsProvider settingsProvider;
	public final CoreApplication.PlayerAuthProvider authProvider;

	/** The listeners; listeners is the same list */
	public final ArrayList<EventListener> eventListeners = new ArrayList<>();
	public final ArrayList<EventListener> listeners = eventListeners;
	public final Handler handler = new Handler(Looper.getMainLooper());
	/** Runs refreshState every second while the player is active */
	public final DelayedActionTask refreshTask = new DelayedActionTask(this, 13);
	public final TimeHelper timeHelper = new TimeHelper();

	public ExoPlayer exoPlayer = null;
	public DefaultTrackSelector trackSelector = null;
	public PlayerView playerView = null;
	public View overlayView = null;
	/** The video surface of the player view */
	public View surfaceView = null;
	public boolean surfaceVisible = true;
	/** Where stream stats are shown while statsEnabled; the overlay view stands in when unset */
	public View statsView = null;
	public boolean statsEnabled = false;
	public boolean muted = false;
	/** Blocked content is neither shown nor heard */
	public boolean blocked = true;
	public boolean networkChanged = false;
	public boolean fillMode = false;
	public int defaultResizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT;
	public long pauseTime = Long.MAX_VALUE;
	/** A seek target reported as the position until playback has settled there */
	public long pendingSeekPosition = C.TIME_UNSET;
	public int seekCounter = 0;
	public long timeshiftDurationMs = 0L;
	/** How far playback is behind the live edge */
	public long liveDelayMs = 0L;

	// What is being played
	public String url = null;
	public String timeshiftUrl = null;
	public Uri drmUri = null;
	public Uri licenseUri = null;
	public String drmType = null;
	public long startPositionMs = C.TIME_UNSET;
	public boolean live = false;

	// Playback state as the listeners last heard of it
	public boolean buffering = false;
	public boolean wasReady = false;
	public boolean badBandwidth = false;
	public boolean recovering = false;

	public TVBoxPlayer(Context context, boolean leanback, StreamVx streamVx, CoreApplication.PlayerHttpClientBuilderProvider httpClientBuilderProvider, CoreApplication.PlayerSettingsProvider settingsProvider, CoreApplication.PlayerAuthProvider authProvider)
	{
		this.context = context;
		this.leanback = leanback;
		this.streamVx = streamVx;
		this.httpClientBuilderProvider = httpClientBuilderProvider;
		this.settingsProvider = settingsProvider;
		this.authProvider = authProvider;

		// StreamVX key requests go out on a client built once, here, from the provider.
		streamVx.httpClient = httpClientBuilderProvider.newClientBuilder().build();
	}

	/** Builds the ExoPlayer if there is none, or stops and releases it */
	public void setActive(boolean active)
	{
		if (active) {
			// Already active: building again would leave the first ExoPlayer unreleased.
			if (exoPlayer != null)
				return;

			trackSelector = new DefaultTrackSelector(context);
			exoPlayer = new ExoPlayer.Builder(context).setTrackSelector(trackSelector).build();
			exoPlayer.addListener(this);
			exoPlayer.addAnalyticsListener(this);

			if (playerView != null)
				playerView.setPlayer(exoPlayer);

			updateVisibility();
			// Starts the once-a-second refresh loop.
			handler.post(refreshTask);
			return;
		}

		// The refresh loop stops and any key request is cancelled, even when there is no player to
		// release.
		handler.removeCallbacks(refreshTask);
		streamVx.cancel();

		if (exoPlayer == null)
			return;

		// The view lets go of the player before the player is released.
		if (playerView != null)
			playerView.setPlayer(null);

		exoPlayer.release();
		exoPlayer = null;
		// With no selector, resize does nothing until the player is active again.
		trackSelector = null;
	}

	/** Releases the ExoPlayer; the next play builds a new one */
	public void release()
	{
		setActive(false);

		// Listeners are called from a copy, so a listener may add or remove listeners while it is
		// being told.
		for (EventListener listener : new ArrayList<>(eventListeners))
			listener.onPictureInPictureExit();
	}

	/**
	 * Plays a stream
	 *
	 * @param url          The stream URL
	 * @param timeshiftUrl The channel's timeshift URL template, for live streams
	 * @param drmUri       The DRM address with the user, device and item parameters: the licence server, or the StreamVX key service
	 * @param licenseUri   The licence server, when it is not the DRM address
	 * @param languages    Preferred audio languages, the first one first
	 * @param subtitleLang Preferred subtitle language; "---" turns subtitles off
	 * @param start        Where to start, in ms of the stream; Long.MAX_VALUE (or a negative value) is the default position (the live edge)
	 * @param live         Whether this is a live stream
	 * @param drmType      The DRM scheme ("widevine", "playready", "clearkey"); Widevine when unknown
	 */
	public void play(String url, String timeshiftUrl, Uri drmUri, Uri licenseUri, String[] languages, String subtitleLang, long start, boolean live, String drmType)
	{
		// setActive(true) makes sure exoPlayer and trackSelector are set for the rest of this
		// method.
		setActive(true);
		// Cancels the last stream's key request, so its key cannot prepare this stream.
		streamVx.cancel();
		exoPlayer.stop();

		this.url = url;
		this.timeshiftUrl = timeshiftUrl;
		this.drmUri = drmUri;
		this.licenseUri = licenseUri;
		this.drmType = drmType;
		this.live = live;
		// Example: start -1 or Long.MAX_VALUE gives C.TIME_UNSET, the default position; start
		// 30000 starts 30 s in.
		startPositionMs = start >= 0 && start != Long.MAX_VALUE ? start : C.TIME_UNSET;
		pendingSeekPosition = C.TIME_UNSET;
		seekCounter = 0;
		pauseTime = Long.MAX_VALUE;
		liveDelayMs = 0L;
		wasReady = false;
		recovering = false;

		// The timeshift a live stream has is its channel's, until the stream tells its own
		final PlayableItemDataModel item = settingsProvider.app.currentItem;
		// currentItem is read as it is now, so it has to be set before play is called. Items that
		// are not timeshiftable get no timeshift.
		timeshiftDurationMs = item != null && item.isTimeshiftable() ? settingsProvider.app.getChannelOrDefault(item).timeshiftWindow : 0L;

		// Every stream starts from the language preferences; track choices made on the last one go
		final boolean subtitlesOff = "---".equals(subtitleLang);
		// Starting from the defaults also clears the viewport size set by resize, until resize
		// runs again.
		final DefaultTrackSelector.Parameters.Builder parameters = DefaultTrackSelector.Parameters.getDefaults(context).buildUpon()
				.setPreferredAudioLanguages(languages)
				.setPreferredTextLanguage(subtitlesOff || TextUtils.isEmpty(subtitleLang) ? null : subtitleLang);

		// Text renderers are turned off for "---" and on again otherwise, since the last stream
		// may have left them off.
		for (int i = 0; i < exoPlayer.getRendererCount(); i++) {
			if (exoPlayer.getRendererType(i) == C.TRACK_TYPE_TEXT)
				parameters.setRendererDisabled(i, subtitlesOff);
		}

		trackSelector.setParameters(parameters);

		// An empty URL fails after the preferences are set, so the player stays active but
		// unprepared.
		if (TextUtils.isEmpty(url)) {
			fail(TVBoxPlayerError.CANNOT_START, false, false, null);
			return;
		}

		// A StreamVX stream waits for its key
		if (streamVx.isSupported(url))
			streamVx.requestKey(drmUri, this);
		else
			prepare(buildMediaSource(null));
	}

	/** The media source of the current stream; key decrypts a StreamVX stream */
	public MediaSource buildMediaSource(byte[] key)
	{
		final Uri uri = Uri.parse(url);
		final MediaItem.Builder item = new MediaItem.Builder().setUri(uri);
		// Redirects between http and https are followed.
		final DataSource.Factory dataSourceFactory = new DefaultDataSource.Factory(context, new DefaultHttpDataSource.Factory().setAllowCrossProtocolRedirects(true));

		// DASH is checked first, so a DASH URL is built as DASH even when StreamVX supports it,
		// and key goes unused.
		if (Util.inferContentType(uri) == C.CONTENT_TYPE_DASH) {
			// A separate licence server wins over the DRM address. With neither, the stream plays
			// without a DRM configuration.
			final Uri license = licenseUri != null ? licenseUri : drmUri;

			if (license != null) {
				// Util.getDrmUuid gives null for a name it does not know, and that falls back to
				// Widevine.
				final UUID scheme = TextUtils.isEmpty(drmType) ? null : Util.getDrmUuid(drmType);
				item.setDrmConfiguration(new MediaItem.DrmConfiguration.Builder(scheme != null ? scheme : C.WIDEVINE_UUID).setLicenseUri(license).build());
			}

			return new DashMediaSource.Factory(dataSourceFactory).setLoadErrorHandlingPolicy(new TVBoxLoadErrorHandlingPolicy()).createMediaSource(item.build());
		}

		final ExtractorsFactory extractorsFactory;

		// StreamVX streams are read by the TS-only extractor, which decrypts with the received
		// key.
		if (streamVx.isSupported(url)) {
			final StreamVxTsOnlyExtractorsFactory tsFactory = new StreamVxTsOnlyExtractorsFactory();
			tsFactory.aesKey = key;
			extractorsFactory = tsFactory;
		} else
			extractorsFactory = new DefaultExtractorsFactory();

		return new ProgressiveMediaSource.Factory(dataSourceFactory, extractorsFactory).setLoadErrorHandlingPolicy(new TVBoxLoadErrorHandlingPolicy()).createMediaSource(item.build());
	}

	public void prepare(MediaSource source)
	{
		// C.TIME_UNSET starts at the default position, which is the live edge of a live stream.
		exoPlayer.setMediaSource(source, startPositionMs);
		exoPlayer.prepare();
		// Playback starts by itself once enough is buffered.
		exoPlayer.setPlayWhenReady(true);
	}

	@Override
	public void onKeyReceived(byte[] key)
	{
		// The player may have been deactivated while the key was on its way; the key is then
		// dropped.
		if (exoPlayer != null)
			prepare(buildMediaSource(key));
	}

	@Override
	public void onKeyFailed(TVBoxPlayerError error, String description)
	{
		// A failed key request counts as a fatal DRM error.
		fail(error, true, false, description);
	}

	/** Tells the listeners of a fatal error, and that playback ended */
	public void fail(TVBoxPlayerError error, boolean isDrm, boolean isGeoblocked, String errorText)
	{
		// Every listener hears of the error before any listener hears that playback ended.
		for (EventListener listener : new ArrayList<>(eventListeners))
			listener.onError(true, isDrm, isGeoblocked, error, errorText, false);

		for (EventListener listener : new ArrayList<>(eventListeners))
			listener.onPlaybackEnded();
	}

	/**
	 * Attaches the player to a view, and detaches it from the last one
	 *
	 * @param playerView  The view to show the video in, or null
	 * @param overlayView The view over it, where stream stats are shown
	 */
	public void setViews(PlayerView playerView, View overlayView)
	{
		// Only a different earlier view is detached; a view passed again keeps the player.
		if (this.playerView != null && this.playerView != playerView)
			this.playerView.setPlayer(null);

		this.playerView = playerView;
		this.overlayView = overlayView;
		surfaceView = playerView != null ? playerView.getVideoSurfaceView() : null;
		surfaceVisible = true;

		if (playerView != null) {
			// Records the view's own mode, never zoom, so leaving fill mode has a mode to go back
			// to.
			if (playerView.getResizeMode() != AspectRatioFrameLayout.RESIZE_MODE_ZOOM)
				defaultResizeMode = playerView.getResizeMode();

			// The fill (zoom) mode chosen on the last view stays
			if (fillMode)
				playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_ZOOM);

			// exoPlayer may be null here; the view then shows nothing until setActive attaches a
			// player.
			playerView.setPlayer(exoPlayer);
		}

		updateVisibility();
	}

	/** Shows the video surface unless hidden or blocked, and mutes while muted or blocked */
	public void updateVisibility()
	{
		if (surfaceView != null)
			surfaceView.setVisibility(surfaceVisible && !blocked ? View.VISIBLE : View.INVISIBLE);

		if (exoPlayer != null)
			exoPlayer.setVolume(muted || blocked ? 0.0f : 1.0f);
	}

	/** Fits the video quality to a view of this size; after a network change it is chosen again for the new connection */
	public void resize(int width, int height)
	{
		// Cleared even when the size is ignored. Zero or negative sizes leave the video selection
		// as it was.
		networkChanged = false;

		if (trackSelector != null && width > 0 && height > 0)
			trackSelector.setParameters(trackSelector.buildUponParameters().setViewportSize(width, height, true));
	}

	/**
	 * Gets the playback position
	 *
	 * @return Live: the wall-clock time being shown, or Long.MAX_VALUE when the stream does not tell it. Otherwise the position in the stream, in ms. Zero without a player.
	 */
	public long getPosition()
	{
		if (exoPlayer == null)
			return 0L;

		// While a seek settles, its target is reported instead of the player's own position.
		if (pendingSeekPosition != C.TIME_UNSET)
			return pendingSeekPosition;

		if (live) {
			final long offset = exoPlayer.getCurrentLiveOffset();
			// Example: now 1,000,000 with a live offset of 8,000 ms gives 992,000.
			return offset == C.TIME_UNSET ? Long.MAX_VALUE : System.currentTimeMillis() - offset;
		}

		return exoPlayer.getCurrentPosition();
	}

	/**
	 * Gets the live edge: how far the stream reaches
	 *
	 * @return Live: now. A running programme: its time so far. Otherwise the stream's duration (a recording's programme length until the stream tells it). Zero without a player.
	 */
	public long getLiveEdge()
	{
		if (exoPlayer == null)
			return 0L;

		if (live)
			return System.currentTimeMillis();

		final PlayableItemDataModel item = settingsProvider.app.currentItem;

		if (item != null && item.isTimeshift())
			return System.currentTimeMillis() - item.timeshift.startTime;

		final long duration = exoPlayer.getDuration();

		if (duration != C.TIME_UNSET)
			return duration;

		return item != null && item.isNpvr() ? item.npvr.endTime - item.npvr.startTime : 0L;
	}

	/** Brings the access check, the live delay, the timeshift, the seek tracking and the stream stats up to date */
	public void refreshState()
	{
		// Removing first keeps a direct call from starting a second loop next to the posted one.
		handler.removeCallbacks(refreshTask);

		if (exoPlayer == null)
			return;

		// Reposted before the work below, so the loop goes on every second while a player exists
		// and ends once exoPlayer is null.
		handler.postDelayed(refreshTask, 1000L);
		// The lock of what plays can change as it plays: the next programme's rating, the end of an unsubscribed preview, a PIN unlock running out
		settingsProvider.app.checkAccess();

		if (exoPlayer.isCurrentMediaItemLive()) {
			final long offset = exoPlayer.getCurrentLiveOffset();
			final Timeline.Window window = exoPlayer.getCurrentTimeline().getWindow(exoPlayer.getCurrentMediaItemIndex(), new Timeline.Window());

			// An unknown offset counts as no delay.
			liveDelayMs = offset == C.TIME_UNSET ? 0L : offset;

			// The live window's duration, when the stream has one, replaces the channel's
			// timeshift window.
			if (window.durationUs != C.TIME_UNSET)
				timeshiftDurationMs = window.getDurationMs();
		}

		// A seek target stands until playback has been ready there for two refreshes
		if (pendingSeekPosition != C.TIME_UNSET && exoPlayer.getPlaybackState() == Player.STATE_READY && ++seekCounter >= 2)
			pendingSeekPosition = C.TIME_UNSET;

		final View stats = statsView != null ? statsView : overlayView;

		if (statsEnabled && stats instanceof ViewGroup) {
			final ViewGroup group = (ViewGroup) stats;

			// The stats text view is added on first use and then reused. A first child that is not
			// a TextView is left alone, and no stats are shown.
			if (group.getChildCount() == 0)
				group.addView(new TextView(group.getContext()));

			if (group.getChildAt(0) instanceof TextView) {
				// Example: 1920x1080 at 5,000,000 bps, with 12,500 ms buffered and a 3,000 ms
				// delay, reads "1920x1080, 5000 kbps" and then "Buffer 12 s, delay 3 s".
				final Format video = exoPlayer.getVideoFormat();
				((TextView) group.getChildAt(0)).setText((video != null ? video.width + "x" + video.height + ", " + video.bitrate / 1000 + " kbps\n" : "")
						+ "Buffer " + exoPlayer.getTotalBufferedDuration() / 1000L + " s, delay " + liveDelayMs / 1000L + " s");
			}
		}
	}

	@Override
	public void onPlaybackStateChanged(int state)
	{
		final boolean isBuffering = state == Player.STATE_BUFFERING;
		// Buffering again once playback was ready means the stream does not come in fast enough
		final boolean isBadBandwidth = isBuffering && wasReady;

		// buffering and badBandwidth still hold the last state here, so the change events fire
		// only on a real change. They are updated after every listener has been told.
		for (EventListener listener : new ArrayList<>(eventListeners)) {
			listener.onPlayerStateChanged();

			if (isBuffering != buffering)
				listener.onBufferingChanged(isBuffering);

			if (isBadBandwidth != badBandwidth)
				listener.onBandwidthStateChanged(isBadBandwidth);

			if (state == Player.STATE_IDLE)
				listener.onPlayerIdle();
			else if (state == Player.STATE_READY) {
				listener.onPlayerReady();

				// Only the first READY after a behind-live-window error counts as a recovery.
				if (recovering)
					listener.onPlaybackRecovered();
			} else if (state == Player.STATE_ENDED)
				listener.onPlaybackEnded();
		}

		buffering = isBuffering;
		badBandwidth = isBadBandwidth;

		// wasReady is set only after the listeners are told, so buffering before the first READY
		// never counts as bad bandwidth.
		if (state == Player.STATE_READY) {
			wasReady = true;
			recovering = false;
		}
	}

	@Override
	public void onIsLoadingChanged(boolean isLoading)
	{
		for (EventListener listener : new ArrayList<>(eventListeners))
			listener.onLoadingChanged(isLoading);
	}

	@Override
	public void onTracksChanged(Tracks tracks)
	{
		// A type counts as unsupported only when the stream has it and no track of it can be
		// played. A stream with no video at all is not unsupported.
		final boolean unsupported = (tracks.containsType(C.TRACK_TYPE_VIDEO) && !tracks.isTypeSupported(C.TRACK_TYPE_VIDEO))
				|| (tracks.containsType(C.TRACK_TYPE_AUDIO) && !tracks.isTypeSupported(C.TRACK_TYPE_AUDIO));

		for (EventListener listener : new ArrayList<>(eventListeners)) {
			listener.onTracksChanged(tracks);

			if (unsupported)
				listener.onUnsupportedTrack();
		}
	}

	@Override
	public void onVideoInputFormatChanged(AnalyticsListener.EventTime eventTime, Format format, DecoderReuseEvaluation decoderReuseEvaluation)
	{
		for (EventListener listener : new ArrayList<>(eventListeners))
			listener.onVideoFormatChanged(format);
	}

	@Override
	public void onPlayerError(PlaybackException error)
	{
		Log.e("TVBoxPlayer", "Playback error: " + error.getErrorCodeName(), error);

		// A live stream that fell behind its window goes on from the live edge
		if (error.errorCode == PlaybackException.ERROR_CODE_BEHIND_LIVE_WINDOW) {
			// Reported as silent and non-fatal. The seek and prepare go back to the live edge, and
			// fail is never called.
			recovering = true;

			for (EventListener listener : new ArrayList<>(eventListeners))
				listener.onError(false, false, false, TVBoxPlayerError.BEHIND_LIVE_WIN, error.getMessage(), true);

			if (exoPlayer != null) {
				exoPlayer.seekToDefaultPosition();
				exoPlayer.prepare();
			}

			return;
		}

		// 0 when the cause is not an HTTP status error.
		final int httpCode = error.getCause() instanceof HttpDataSource.InvalidResponseCodeException ? ((HttpDataSource.InvalidResponseCodeException) error.getCause()).responseCode : 0;
		final TVBoxPlayerError playerError;

		// Media3 groups error codes by thousands: 2xxx input and output, 3xxx parsing, 4xxx
		// decoding, 6xxx DRM. Codes in other ranges are unspecified.
		switch (error.errorCode / 1000) {
			case 2: // Input and output
				// HTTP 403 and 451 mean blocked and are reported as geoblocked. Any other I/O
				// error on a StreamVX URL counts as a UDP failure.
				if (httpCode == 403 || httpCode == 451)
					playerError = TVBoxPlayerError.BLOCKED;
				else if (streamVx.isSupported(url))
					playerError = TVBoxPlayerError.UDP_FAILED;
				else if (error.errorCode == PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_FAILED || error.errorCode == PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_TIMEOUT)
					playerError = TVBoxPlayerError.HTTP_FAILED;
				else
					playerError = TVBoxPlayerError.SOURCE_FAILURE;
				break;
			case 3: // Parsing
				playerError = TVBoxPlayerError.BAD_SERVER_RESPONSE;
				break;
			case 4: // Decoding
				playerError = TVBoxPlayerError.CANNOT_START;
				break;
			case 6: // DRM
				playerError = error.errorCode == PlaybackException.ERROR_CODE_DRM_LICENSE_ACQUISITION_FAILED ? TVBoxPlayerError.NO_LICENSE
						: error.errorCode == PlaybackException.ERROR_CODE_DRM_LICENSE_EXPIRED ? TVBoxPlayerError.NO_LICENSE_RENEWAL : TVBoxPlayerError.NO_LICENSE_SERVER_ERROR;
				break;
			default:
				playerError = TVBoxPlayerError.UNSPECIFIED;
				break;
		}

		// isDrm holds only for 6xxx codes.
		fail(playerError, error.errorCode / 1000 == 6, playerError == TVBoxPlayerError.BLOCKED, error.getMessage());
	}
}
