package com.torteria.tvbox.core;

import app.dispatch.TaskRunnable;

import app.tvbox.ui.ChannelFilterPredicate;

import app.notifications.NotificationCleanupTask;

import app.ui.ConfigTask;

import tasks.CoreTask;

import mv.medianet.app.androidtv.R;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.hardware.display.DisplayManager;
import android.media.AudioManager;
import android.media.MediaDrm;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.util.Pair;
import android.view.Display;
import android.view.Surface;
import android.view.View;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.media3.common.C;
import androidx.media3.common.Format;
import androidx.media3.common.Player;
import androidx.media3.common.Tracks;
import androidx.media3.exoplayer.source.TrackGroupArray;
import androidx.media3.exoplayer.trackselection.MappingTrackSelector;
import androidx.media3.ui.PlayerView;
import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKey;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkRequest;
import androidx.work.impl.WorkContinuationImpl;
import androidx.work.impl.WorkManagerImpl;

import com.facebook.soloader.SoLoader;
import com.google.android.gms.tasks.Task;
import com.google.common.collect.ImmutableList;
import com.google.firebase.FirebaseApp;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.torteria.tvbox.TVBoxApplication;
import com.torteria.tvbox.common.LangUtils;
import com.torteria.tvbox.core.bookmarks.BookmarkEpgMonitor;
import com.torteria.tvbox.core.bookmarks.Bookmarks;
import com.torteria.tvbox.core.cac.ContentAccessControl;
import com.torteria.tvbox.core.cac.SubscriptionOverride;
import com.torteria.tvbox.core.dialogs.NotificationDialog;
import com.torteria.tvbox.core.dialogs.NotificationsEnableDialog;
import com.torteria.tvbox.core.dialogs.PlayerErrorDialog;
import com.torteria.tvbox.core.dialogs.PlayerGeoblockedDialog;
import com.torteria.tvbox.core.dialogs.PlayerNetworkLostDialog;
import com.torteria.tvbox.core.dialogs.PlayerSessionLimitDialog;
import com.torteria.tvbox.core.helper.CoreUtils;
import com.torteria.tvbox.core.helper.DateUtils;
import com.torteria.tvbox.core.helper.NotificationUtils;
import com.torteria.tvbox.core.helper.OrientationHelper;
import com.torteria.tvbox.core.helper.PCSettings;
import com.torteria.tvbox.core.helper.UiUtils;
import com.torteria.tvbox.core.mw.MwClientState;
import com.torteria.tvbox.core.mw.MwUtils;
import com.torteria.tvbox.core.mw.PuzzlewareMW;
import com.torteria.tvbox.core.mw.RemoteAPI;
import com.torteria.tvbox.core.mw.SpriteLoader;
import com.torteria.tvbox.core.mw.requests.AddReminderRequest;
import com.torteria.tvbox.core.mw.requests.AddWishlistItemRequest;
import com.torteria.tvbox.core.mw.requests.DelNpvrRequest;
import com.torteria.tvbox.core.mw.requests.DelReminderRequest;
import com.torteria.tvbox.core.mw.requests.ProductGroupsRequest;
import com.torteria.tvbox.core.mw.requests.ProductItemsRequest;
import com.torteria.tvbox.core.mw.requests.SetBookmarkRequest;
import com.torteria.tvbox.core.mw.requests.SetNpvrRequest;
import com.torteria.tvbox.core.mw.requests.VodPlayParamsRequest;
import com.torteria.tvbox.core.net.FbAnalytics;
import com.torteria.tvbox.core.net.NetStateMon;
import com.torteria.tvbox.core.preschedNotifications.NotificationManager;
import com.torteria.tvbox.core.products.CoreProductBaseFragment;
import com.torteria.tvbox.core.profiles.ProfileManager;
import com.torteria.tvbox.core.stats.Stats;
import com.torteria.tvbox.core.stats.StatsMessages;
import com.torteria.tvbox.main.AppConfig;
import com.torteria.tvbox.main.smartrows.SmartrowsTileInject;
import com.torteria.tvbox.models.AvatarDataModel;
import com.torteria.tvbox.models.BookmarkDataModel;
import com.torteria.tvbox.models.ChannelDataModel;
import com.torteria.tvbox.models.DeviceAuthDataModel;
import com.torteria.tvbox.models.EpgDataModel;
import com.torteria.tvbox.models.GenreDataModel;
import com.torteria.tvbox.models.GroupDataModel;
import com.torteria.tvbox.models.ItemMetadataData;
import com.torteria.tvbox.models.NpvrDataModel;
import com.torteria.tvbox.models.PlayableItemDataModel;
import com.torteria.tvbox.models.ProfileDataModel;
import com.torteria.tvbox.models.ReminderDataModel;
import com.torteria.tvbox.models.TimeshiftDataModel;
import com.torteria.tvbox.models.TrailerDataModel;
import com.torteria.tvbox.models.VodItemDataModel;
import com.torteria.tvbox.models.WishlistItemDataModel;
import com.torteria.tvbox.dialogs.PlayerSessionLimitLinkDialog;
import com.torteria.tvbox.player.TVBoxPlayer;
import com.torteria.tvbox.player.TVBoxPlayerError;
import com.torteria.tvbox.player.models.TrackDataModel;
import com.torteria.tvbox.player.origin.StreamVx;
import com.squareup.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;

import io.reactivex.rxjava3.subjects.PublishSubject;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.ReentrantLock;

import okhttp3.OkHttpClient;

import retrofit2.Call;

/**
 * Acts as its own activity-lifecycle callback, network-state listener and profile listener.
 * Several field initializers cast this to TVBoxApplication, so constructing a subclass that is not
 * a TVBoxApplication throws ClassCastException before the constructor body runs.
 */
@SuppressLint("StaticFieldLeak")
public abstract class CoreApplication extends Application implements Application.ActivityLifecycleCallbacks, NetStateMon.OnStateChangedListener, ProfileManager.Listener {
	/**
	 * Set by the constructor and cleared at the end of onTerminate. getChannelsInGroup,
	 * NotificationAlarmReceiver and onCreate read it directly, so they need the application to
	 * exist already.
	 */
	public static TVBoxApplication instance = null;

	/**
	 * Null until onCreate; buildStreamUri, getDrmUserId and getTemplateGlow resolve resources
	 * through it, so they cannot be used earlier.
	 */
	public Context appContext = null;
	/**
	 * Main-looper handler created in onCreate. Most posting methods check it for null first, so
	 * before onCreate their scheduling steps are skipped.
	 */
	public Handler mainHandler = null;
	/**
	 * Single-thread pool created in onCreate, so work submitted to it runs one task at a time, in
	 * submission order.
	 */
	public ExecutorService executor = null;
	/**
	 * Middleware client. updateLanguages, setCredentials, initMwClient and the product and VOD
	 * request methods return early while it is null; the bookmark, recording and reminder methods
	 * use it without that check.
	 */
	public PuzzlewareMW mwClient = null;
	public TVBoxPlayer player = null;
	public StreamVx streamVx = null;
	public SpriteLoader spriteLoader = null;
	public final AppConfig config;
	/**
	 * Filled once by initDeviceId. Either the Widevine unique device ID in Base64 or a random
	 * UUID; it is added as the device_id query parameter when non-empty.
	 */
	public String deviceId = null;
	public Stats stats = null;

	/**
	 * Cleared when the process leaves the foreground in CoreActivityLifecycleObserver.onStop.
	 */
	public boolean isSessionActive = false;
	public ContentAccessControl contentAccessControl = null;
	public final BookmarkEpgMonitor bookmarkMonitor = new BookmarkEpgMonitor();
	/**
	 * A copy made by setPlayable, or null when nothing plays. getCurrentChannelId, saveBookmark,
	 * checkAccess and getCurrentEpg all branch on it.
	 */
	public PlayableItemDataModel currentItem = null;
	/**
	 * Long.MAX_VALUE marks playback at the live edge. Otherwise it is the start given to
	 * setPlayable: an absolute epoch-millisecond time for TV items and an offset for VOD.
	 * getPlaybackPosition and checkIdleTimeout read it back.
	 */
	public long playbackPosition = Long.MAX_VALUE;
	/**
	 * The TV channel remembered by rememberLastChannel. Its EPG priority is lowered on the next
	 * switch, and onChannelsLoaded clears it when the channel disappears from a new list.
	 */
	public ChannelDataModel currentChannel = null;
	/**
	 * System.nanoTime of the last setPlayable. saveBookmark stores TV positions only once more
	 * than 30 seconds have passed since this mark; zero disables TV saving.
	 */
	public long playStartNanos = 0L;
	/**
	 * EPG lists that were not loaded as current EPG, keyed by channel ID. Hashtable synchronizes
	 * each call and rejects null keys and values; entries are removed when their channel leaves
	 * the list or on logout.
	 */
	public final Hashtable<Long, List<EpgDataModel>> epgByChannel = new Hashtable<>();
	/**
	 * Stays null when encrypted preferences cannot be created; onCreate still builds PCSettings
	 * from it.
	 */
	public EncryptedSharedPreferences securePrefs = null;
	public PCSettings settings = null;
	public FbAnalytics analytics = null;
	/**
	 * Parallel lists built in onCreate with equal length. Entry i of mwNoAuthUrls is the no-auth
	 * counterpart of entry i of mwUrls, falling back to that same URL when the no-auth entry is
	 * empty.
	 */
	public ArrayList<String> mwNoAuthUrls = null, mwUrls = null;
	public ProfileManager profileManager = null;
	public ConnectivityManager connectivityManager = null;
	public OrientationHelper orientationHelper = null;
	public NetStateMon netMonitor = null;
	public NotificationManager notificationManager = null;
	public WeakReference<Activity> currentActivityRef;
	public SmartrowsTileInject smartrowsTileInject;

	/**
	 * Consumed by updateEpgVisibility: INVISIBLE asks for the lowest EPG priority, VISIBLE for
	 * priority 1, and FOCUSED loads the channel into the previous-channel cache.
	 */
	public enum EpgVisibility {
		INVISIBLE,
		VISIBLE,
		FOCUSED
	}

	// The platform this build runs for; the player screens branch on it
	public enum Platform {
		VIEWSSE_MEDIANET
	}

	/**
	 * Fixed for this build; the enum has a single constant.
	 */
	public final Platform platform = Platform.VIEWSSE_MEDIANET;

	/**
	 * Starts IDLE and is posted by PuzzlewareClientListener.onStateChanged. MwUtils.isLoggedIn on
	 * its value gates registerEquipment and profile loading.
	 */
	public final MutableLiveData<MwClientState> clientState = new MutableLiveData<>(MwClientState.IDLE);
	/**
	 * Full channel list as last loaded, sorted by LCN and carrying the playing flag.
	 * filteredChannels is derived from it by updateChannelsAndGenres.
	 */
	public final MutableLiveData<List<ChannelDataModel>> channels = new MutableLiveData<>(new ArrayList<>());
	public final MutableLiveData<List<NpvrDataModel>> npvrItems = new MutableLiveData<>(new ArrayList<>());
	// A cached EPG list for the current channel
	public Pair<Long, List<EpgDataModel>> currentEpgCache = new Pair<>(-1L, null);
	// A cached EPG list for the previously focused channel
	public Pair<Long, List<EpgDataModel>> previousEpgCache = new Pair<>(-1L, null);
	/**
	 * Bookmarks for the active profile. They are replaced wholesale by onBookmarks, appended to by
	 * onBookmarkSet, and emptied on profile change or logout.
	 */
	public final MutableLiveData<List<BookmarkDataModel>> bookmarks = new MutableLiveData<>(new ArrayList<>());

	public final MutableLiveData<List<GenreDataModel>> genres = new MutableLiveData<>(new ArrayList<>());
	/**
	 * Channels the active profile may see, recomputed from channels by updateChannelsAndGenres.
	 * getChannelsInGroup copies from this list.
	 */
	public final MutableLiveData<List<ChannelDataModel>> filteredChannels = new MutableLiveData<>(new ArrayList<>());
	/**
	 * Only genres that own at least one channel in filteredChannels.
	 */
	public final MutableLiveData<List<GenreDataModel>> filteredGenres = new MutableLiveData<>(new ArrayList<>());
	/**
	 * Track list for the current media, filled by onTracksChanged and reset to empty by
	 * setPlayable and stopPlayback so stale tracks of the previous item are not offered.
	 */
	public final MutableLiveData<List<TrackDataModel>> recentItems = new MutableLiveData<>(new ArrayList<>());

	/**
	 * Reset to UNKNOWN on every setPlayable and stopPlayback; checkAccess replaces it and toggles
	 * player.blocked whenever the computed status differs.
	 */
	public final MutableLiveData<ContentAccessControl.LockStatus> lockStatus = new MutableLiveData<>(ContentAccessControl.LockStatus.UNKNOWN);
	public final MutableLiveData<Boolean> demoFlag = new MutableLiveData<>(Boolean.FALSE);
	/**
	 * Has no initial value, so the first setMuted call always posts, because Objects.equals(null,
	 * value) is false.
	 */
	public final MutableLiveData<Boolean> muteState = new MutableLiveData<>();
	/**
	 * Seeded in onCreate with the orientation the OrientationHelper starts in.
	 */
	public final MutableLiveData orientationState = new MutableLiveData<>();
	/**
	 * Seeded in onCreate from the network monitor's current state.
	 */
	public final MutableLiveData networkState = new MutableLiveData<>();
	/**
	 * Receives the video Format each time the player reports a new one.
	 */
	public final MutableLiveData selectedItem = new MutableLiveData<>(null);
	public final PublishSubject eventSubject = PublishSubject.create();
	/**
	 * Device-authorization data from the middleware. An empty model is posted when the response is
	 * null or on logout.
	 */
	public final MutableLiveData<DeviceAuthDataModel> deviceAuth = new MutableLiveData<>();
	public final MutableLiveData<List<ReminderDataModel>> reminders = new MutableLiveData<>();
	public final MutableLiveData<List<WishlistItemDataModel>> wishlist = new MutableLiveData<>();
	/**
	 * Set to the channel ID of each EPG response, so observers learn which channel's EPG changed.
	 * Reset to 0 on logout.
	 */
	public final MutableLiveData<Long> lastChannelId = new MutableLiveData<>();
	/**
	 * Filled in onCreate with one entry per template type, including null for types without a
	 * glow.
	 */
	public HashMap<GroupDataModel.TemplateType, Drawable> templateGlowMap = new HashMap<>();
	// Guards the last update time and the rotation index
	public ReentrantLock lock = new ReentrantLock();
	public final PublishSubject bookmarkSubject = PublishSubject.create();
	/**
	 * Cleared to null by resetData for every profile change and logout.
	 */
	public final MutableLiveData syncState = new MutableLiveData<>();

	public AudioManager audioManager = null;
	/**
	 * Registered in CoreActivityLifecycleObserver.onStart and unregistered in onStop, so volume
	 * events are only seen in the foreground.
	 */
	public final VolumeChangeReceiver volumeReceiver = new VolumeChangeReceiver((TVBoxApplication) this);
	/**
	 * Emits the STREAM_MUSIC volume after each volume-change broadcast.
	 */
	public final PublishSubject<Integer> volumeSubject = PublishSubject.create();
	public final PublishSubject<Boolean> networkSubject = PublishSubject.create();
	public final PublishSubject<Boolean> alarmSubject = PublishSubject.create();

	/**
	 * Follows the system default network. Registered in onCreate and unregistered in onTerminate.
	 */
	public final ConnectivityManager.NetworkCallback defaultNetworkCallback = new ConnectivityManager.NetworkCallback() {
		public final TVBoxApplication application = (TVBoxApplication) CoreApplication.this;

		@Override
		public final void onAvailable(Network network) {
			Log.d("TVBoxCore", "New network: "+(network == null ? "???" : network.toString()));

			if (network == null)
				return;

			// Binding the whole process makes later sockets of the process use this network,
			// including the middleware and player connections.
			application.connectivityManager.bindProcessToNetwork(network);

			PuzzlewareMW mwClient = application.mwClient;
			if (mwClient != null) {
				Log.d("TVBoxCore", "Device network changed, refresh");

				// Delay 0 makes the genre reload start at once, so channel data is fetched again
				// over the new network.
				mwClient.scheduleGenres(0, true);
			}

			TVBoxPlayer player = application.player;
			if (player != null) {
				// Flags the change for the player; the resize with the view's current size
				// re-applies the layout on the new network.
				player.networkChanged = true;
				if (player.playerView != null)
					player.resize(player.playerView.getWidth(), player.playerView.getHeight());
			}
		}

		@Override
		public final void onLost(Network network) {
			Log.d("TVBoxCore", "Lost network: "+(network == null ? "???" : network.toString()));
		}
	};
	/**
	 * Completion listener for the FCM token fetch started in onStateChanged.
	 */
	public final ConfigTask authTask = new ConfigTask((TVBoxApplication) this, 3);
	/**
	 * Bridges player events to statistics, dialogs and LiveData. Each handler runs with the
	 * application captured here.
	 */
	public final TVBoxPlayer.EventListener playerEventListener = new TVBoxPlayer.EventListener() {
		public final TVBoxApplication application = (TVBoxApplication) CoreApplication.this;

		@Override
		public final void onPlayerReady() {
		}

		@Override
		public final void onError(boolean isFatal, boolean isDrm, boolean isGeoblocked, TVBoxPlayerError error, String errorText, boolean silent) {
			final int errorCode = error.code;
			// The statistics report is only built when a Stats object exists. The profile is read
			// from profileManager, and the IDs that do not apply to the item stay -1.
			if (application.stats != null) {
				final ProfileDataModel profile = application.profileManager.getCurrentProfile();
				final int profileId = profile.id, customerId = profile.customerId;
				long channelId = -1, vodId = -1, npvrId = -1;
				boolean standBy = false;
				final PlayableItemDataModel item = application.currentItem;
				if (item != null) {
					if (item.isChannel()) {
						channelId = application.getChannelOrDefault(application.currentItem).id;
						// standBy is true only for a channel playing at the live edge, as marked
						// by playbackPosition == Long.MAX_VALUE.
						standBy = application.playbackPosition == Long.MAX_VALUE;
					} else if (item.isVod())
						vodId = item.vod.id;
					else if (item.isNpvr())
						npvrId = item.npvr.id;
				}
				final int platformCode = BaseAppConfig.getPlatformCode();
				application.stats.send(new StatsMessages.PlayerErrorMessage(platformCode, "8.06.4", customerId, profileId, isFatal, errorCode, errorText, isGeoblocked, channelId, vodId, npvrId, standBy));
			}

			// A fatal error stops playback first, which saves the bookmark and deactivates the
			// player before any dialog appears.
			if (isFatal)
				application.stopPlayback();

			// May be null when no activity is current; in that case no dialog or snackbar is shown
			// for the error.
			final Context context = application.getCurrentActivity();

			if (isFatal) {
				if (context != null) {
					// Each dialog branch needs a FragmentActivity and shows the dialog only if
					// findFragment returns null for that dialog class, so a repeated error does
					// not stack copies of the same dialog.
					if (error == TVBoxPlayerError.BLOCKED) {
						Activity activity = application.getCurrentActivity();
						if (activity instanceof FragmentActivity) {
							FragmentManager fragmentManager = ((FragmentActivity) activity).getSupportFragmentManager();
							NotificationDialog notificationDialog = new PlayerGeoblockedDialog(errorText, silent);
							if (notificationDialog.findFragment(fragmentManager, PlayerGeoblockedDialog.class) == null)
								notificationDialog.showDialog(fragmentManager);
						}
					} else if (error == TVBoxPlayerError.NO_LICENSE || error == TVBoxPlayerError.NO_LICENSE_RENEWAL) {
						Activity activity = application.getCurrentActivity();
						if (activity instanceof FragmentActivity) {
							FragmentManager fragmentManager = ((FragmentActivity) activity).getSupportFragmentManager();
							NotificationDialog notificationDialog = new PlayerSessionLimitDialog(errorText, silent);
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
			// Leaving picture-in-picture ends playback entirely instead of returning to the full
			// player.
			application.stopPlayback();
		}

		@Override
		public final void onTracksChanged(Tracks tracks) {
			// Track IDs are offset by the item's mediaTrackId so that they differ between items;
			// with no current item the offset is 0.
			long mediaTrackId = 0;
			final PlayableItemDataModel item = application.currentItem;
			if (item != null)
				mediaTrackId = item.mediaTrackId;

			ArrayList<TrackDataModel> trackItems = new ArrayList<>();
			boolean hasSelectedSubtitle = false;
			final ImmutableList<Tracks.Group> trackGroups = tracks.getGroups();

			int i, j, length;
			Tracks.Group group;
			TrackDataModel track;
			for (i = 0; i < trackGroups.size(); i++) {
				group = trackGroups.get(i);
				// Each group becomes one entry whose ID is its index plus the offset. With
				// mediaTrackId 100 and three groups the IDs are 100, 101 and 102, and the extra
				// no-subtitles entry gets 103.
				track = new TrackDataModel(group.getMediaTrackGroup(), i + mediaTrackId);

				// Video entries are never marked selected here; audio and subtitle entries are
				// marked when any track of their group is selected.
				if (track.type != TrackDataModel.Type.VIDEO) {
					for (j = 0, length = group.length; j < length; j++) {
						if (group.isTrackSelected(j)) {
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

			// Posts a new list object every time, so observers are notified even if the tracks
			// look unchanged.
			application.recentItems.setValue(trackItems);
		}

		@Override
		public final void onVideoFormatChanged(Format format) {
			// Forwards the format as is; observers of selectedItem must expect a Format value
			// here.
			application.selectedItem.setValue(format);
		}
	};

	// Runnables and such
	public long lastUpdateTime = -1L;
	/**
	 * Random value from 0 to 4 set in onCreate. CoreActivityLifecycleObserver.onStart advances it
	 * modulo 5 while holding lock.
	 */
	public int rotationIndex = -1;
	/**
	 * True between the process lifecycle onStart and onStop.
	 */
	public boolean started = false;

	/**
	 * Posted 60 seconds after the process stops. It is removed when the process starts again, on
	 * screen off, and on every middleware state change.
	 */
	public final CoreTask idleTimeoutTask = new CoreTask((TVBoxApplication) this, 2);
	/**
	 * Added to ProcessLifecycleOwner in onCreate and removed in onTerminate.
	 */
	public final CoreActivityLifecycleObserver lifecycleObserver = new CoreActivityLifecycleObserver((TVBoxApplication) this);
	public final PuzzlewareClientListener mwListener = new PuzzlewareClientListener((TVBoxApplication) this);

	public final CoreTask epgRefreshTask = new CoreTask((TVBoxApplication) this, 3);
	public final CoreTask playbackTickTask = new CoreTask((TVBoxApplication) this, 4);
	public final CoreTask channelRefreshTask = new CoreTask((TVBoxApplication) this, 5);
	public final CoreTask profileRefreshTask = new CoreTask((TVBoxApplication) this, 6);
	public final CoreTask mwClientIdsTask = new CoreTask((TVBoxApplication) this, 7);
	public final CoreTask netRetryTask = new CoreTask((TVBoxApplication) this, 8);
	public final CoreTask stateTask = new CoreTask((TVBoxApplication) this, 9);
	/**
	 * Posted one minute ahead by scheduleIdleCheck and removed by stopPlayback.
	 */
	public final CoreTask idleCheckTask = new CoreTask((TVBoxApplication) this, 0);
	public final CoreTask pollTask = new CoreTask((TVBoxApplication) this, 1);

	/**
	 * Publishes the static instance before onCreate runs, so anything created from here on can
	 * reach the application through it.
	 */
	public CoreApplication(final AppConfig config) {
		instance = (TVBoxApplication) this;
		this.config = config;

		streamVx = new StreamVx();
	}

	/**
	 * Null before construction and after onTerminate.
	 */
	public static TVBoxApplication getInstance() {
		return instance;
	}

	public final AppConfig getConfig() {
		return config;
	}

	/**
	 * Null until onCreate has built the settings.
	 */
	public final PCSettings getSettings() {
		return settings;
	}

	/**
	 * Drops the data of the previous profile. A profile logged in to is stored as the last one, the
	 * channels are filtered for its age and the middleware client loads its own data.
	 */
	@Override
	public final void onActiveProfileChanged(final ProfileDataModel profile) {
		// resetData(false) clears only the profile-level lists (bookmarks, recordings, reminders,
		// wishlist and sync state). Channels and genres stay loaded for the next profile.
		resetData(false);

		if (profile == null) {
			return;
		}

		// The new profile's ID is stored under the key lastProfile; a null profile returns before
		// this, leaving the previous value.
		settings.storage.putValue(profile.id, "lastProfile");
		// Re-filters channels and genres with the new profile's age limit.
		updateChannelsAndGenres();

		final PuzzlewareMW mw = mwClient;

		if (mw != null) {
			// A delay of 0 requests each profile-specific list at once; the results arrive through
			// PuzzlewareClientListener.
			mw.scheduleBookmarks(0);
			mw.scheduleNpvr(0);
			mw.scheduleReminders(0);
			mw.scheduleWishlist(0);
			mw.scheduleNotifications(0);
		}
	}

	/**
	 * Makes a list of current profiles, and optionally a list of current avatars, and updates the appropriate LiveData sources
	 *
	 * @param application   The application instance whose LiveData entries we're updating
	 * @param needAvatars   Whether to update profile avatars as well
	 */
	public static void loadProfiles(final TVBoxApplication application, final boolean needAvatars) {
		final List<AvatarDataModel> avatarList = new ArrayList<>();
		final List<ProfileDataModel> rootList = new ArrayList<>();
		// Reads the middleware client's customer profiles; the client must be set, or this
		// dereference fails.
		final List<RemoteAPI.PuzzlewareCustomerProfileData> profileList = application.mwClient.customerProfiles;

		// A null or empty list leaves both result lists empty, and those empty lists are then
		// posted.
		if (profileList != null && profileList.size() > 0) {
			boolean hasMaster = false;

			for (RemoteAPI.PuzzlewareCustomerProfileData p : profileList) {
				if (p.masterFlag) {
					hasMaster = true;
				}

				ProfileDataModel dataModel = p.toModel();
				rootList.add(dataModel);

				if (needAvatars) {
					AvatarDataModel avatar = dataModel.avatar;

					// Avatars with ID Integer.MAX_VALUE are left out of the avatar list, but their
					// profile is still added. dataModel.avatar must be non-null here.
					if (avatar.id == Integer.MAX_VALUE) {
						continue;
					}

					// Linear search that keeps the first avatar seen for each ID. For example,
					// three profiles sharing avatar 7 yield a single entry.
					boolean duplicate = false;

					for (AvatarDataModel d : avatarList) {
						if (d.id == avatar.id) {
							duplicate = true;
							break;
						}
					}

					if (!duplicate) {
						avatarList.add(new AvatarDataModel(avatar));
					}
				}
			}

			if (!hasMaster) {
				Log.w("TVBoxCore", "No master profile?!");

				// Without a master profile from the server, the first one is marked as master
				RemoteAPI.PuzzlewareCustomerProfileData masterProfile = profileList.get(0);
				// Rebuilds the first profile with the master flag set to true and copies its
				// remaining fields. Index 0 of rootList matches because both lists are filled in
				// the same order.
				ProfileDataModel master = new ProfileDataModel(masterProfile.id, true, masterProfile.avatar == null ? null : new AvatarDataModel(masterProfile.avatar.toModel()), masterProfile.age, masterProfile.name, masterProfile.pin, masterProfile.canBuy, masterProfile.creationDate, masterProfile.customerId, masterProfile.needsPinToLogin);
				rootList.set(0, master);
			}
		}

		final ProfileManager manager = application.profileManager;
		manager.profiles.setValue(rootList);

		// Replace the current profile with its fresh copy
		if (manager.activeProfile != null) {
			// Matching is by ID only. If the active profile is no longer in the list,
			// activeProfile keeps its old object.
			for (ProfileDataModel p : rootList) {
				if (manager.activeProfile.id == p.id) {
					manager.activeProfile = p;
					break;
				}
			}
		}

		// Avatars are posted only on request; onProfilesChanged passes false and keeps the current
		// avatar list.
		if (needAvatars) {
			application.profileManager.avatars.setValue(avatarList);
		}
	}

	/**
	 * Gets all the subscribed channels in a group given by its ID
	 * <p>
	 * The group ID 0xFFFF matches all channels
	 *
	 * @param groupId          The group ID, either a custom group or a genre ID
	 * @param currentChannelId The channel ID of the currently playing channel
	 * @return List of subscribed channels
	 */
	public static ArrayList<ChannelDataModel> getChannelsInGroup(final long groupId, final long currentChannelId) {
		final CoreApplication application = instance;
		final ArrayList<ChannelDataModel> channelList = new ArrayList<>();
		// Reads the filtered list through the static instance, so channels the profile may not see
		// are never returned.
		final List<ChannelDataModel> sourceList = application.filteredChannels.getValue();

		if (sourceList != null && !sourceList.isEmpty()) {
			application.settings.load();

			for (ChannelDataModel c : sourceList) {
				// A channel belongs to the group if the ID appears in its groupIds, equals its
				// genre ID, or is 0xFFFF. For example, group 12 takes both custom-group members
				// and genre-12 channels.
				boolean isInGroup = c.groupIds.contains(groupId);

				if (!isInGroup) {
					isInGroup = c.genreId == groupId || groupId == 0xFFFF;
				}

				if (!isInGroup) {
					continue;
				}

				// Each result is a new object with playing set from currentChannelId, so changing
				// it does not touch the shared channel objects.
				ChannelDataModel copy = new ChannelDataModel(c);
				copy.playing = currentChannelId == copy.id;
				ChannelDataModel newCopy = new ChannelDataModel(copy);
				channelList.add(newCopy);
			}
		}

		return channelList;
	}

	public final long getPlaybackPosition() {
		// At the live edge the wall clock stands in for the position.
		if (playbackPosition == Long.MAX_VALUE) {
			return System.currentTimeMillis();
		}

		long position = player.getPosition();

		// A position of 0 falls back to the stored start, except for archive items, which count
		// from 0.
		if (position == 0 && hasPlayable()) {
			position = currentItem.isNpvr() ? 0 : playbackPosition;
		}

		// Archive and timeshift positions come from the player relative to the event start and are
		// shifted to epoch time. For example, a timeshift event starting at T and played for
		// 120000 ms gives T + 120000.
		if (hasPlayable()) {
			if (currentItem.isNpvr()) {
				position += currentItem.npvr.startTime; // Turn relative archive position to absolute position
			} else if (currentItem.isTimeshift()) {
				position += currentItem.timeshift.startTime; // Turn relative timeshift position to absolute position
			} else if (currentItem.isLive() && position < playbackPosition) {
				return playbackPosition;
			}
		}

		return position;
	}

	public final Uri buildStreamUri(final String url, final long channelId, final int vodId, final int vodProvider, VodItemDataModel.Type vodType) {
		String actualUrl = url;

		// Without a URL, the first non-empty entry of the drm_urls resource array is used; if
		// every entry is empty, the method returns null.
		if (TextUtils.isEmpty(url)) {
			// If we have no URL, take it from the config
			TypedArray urls = null;

			try {
				urls = appContext.getResources().obtainTypedArray(R.array.drm_urls);

				for (int i = 0; i < urls.length(); ++i) {
					actualUrl = urls.getString(i);

					if (!TextUtils.isEmpty(actualUrl)) {
						break;
					}
				}
			} finally {
				if (urls != null) {
					// Recycling in finally returns the TypedArray even if reading an entry throws.
					urls.recycle();
				}
			}
		}

		if (!TextUtils.isEmpty(actualUrl)) {
			try {
				Uri uri = Uri.parse(actualUrl);
				Uri.Builder builder = uri.buildUpon();
				// user_id and device_type are always added. device_id is added only when known,
				// and each ID parameter only when it is 0 or more, so callers pass -1 to omit one.
				builder.appendQueryParameter("user_id", getDrmUserId());
				builder.appendQueryParameter("device_type", String.valueOf(BaseAppConfig.getPlatformCode()));

				String localDeviceId = deviceId;

				if (!TextUtils.isEmpty(localDeviceId)) {
					builder.appendQueryParameter("device_id", localDeviceId);
				}

				// For example, channel 42 with no VOD data gives the base URL plus user_id,
				// device_type, device_id and ch_id=42.
				if (channelId >= 0) {
					builder.appendQueryParameter("ch_id", String.valueOf(channelId));
				}

				if (vodId >= 0) {
					builder.appendQueryParameter("vod_id", String.valueOf(vodId));
				}

				if (vodProvider >= 0) {
					builder.appendQueryParameter("vod_provider_id", String.valueOf(vodProvider));
				}

				// S_VOD and T_VOD map to svod and tvod. NONE adds nothing, and any other type is
				// only logged.
				if (vodType == VodItemDataModel.Type.S_VOD) {
					builder.appendQueryParameter("vod_type", "svod");
				} else if (vodType == VodItemDataModel.Type.T_VOD) {
					builder.appendQueryParameter("vod_type", "tvod");
				} else if (vodType != VodItemDataModel.Type.NONE) {
					Log.w("TVBoxCore", "Which vod type is this?!");
				}

				return builder.build();
			} catch (Exception e) {
				return null;
			}
		}

		return null;
	}

	/**
	 * Gets the current player "live edge" time
	 *
	 * @return The live edge time, or zero without a player
	 */
	public final long getPlayerPosition() {
		// getLiveEdge is used rather than the current position.
		return player != null ? player.getLiveEdge() : 0;
	}

	public final EpgDataModel getEpgFor(final PlayableItemDataModel item) {
		// Items that are events return their own EPG data. A channel item looks up the event
		// airing now through the EPG caches and may return null while no EPG is loaded.
		if (item.isEpg()) {
			return item.epg;
		} else if (item.isNpvr()) {
			return item.npvr;
		} else if (item.isTimeshift()) {
			return item.timeshift;
		} else if (item.isChannel()) { // Complex channel, must use current time
			return getEpgOfChannel(item.channel, System.currentTimeMillis());
		}

		return null;
	}

	public final int getWishlistGroupId(final String groupId) {
		// Returns the stableId of the first wishlist entry whose group ID equals groupId, or
		// Integer.MIN_VALUE when there is none or the wishlist is not loaded yet. A null groupId
		// never matches.
		final List<WishlistItemDataModel> itemList = wishlist.getValue();

		if (itemList != null) {
			for (WishlistItemDataModel item : itemList) {
				if (item.groupItem != null && (item.groupItem != null ? item.groupItem.id : "").equals(groupId)) {
					return item.stableId;
				}
			}
		}

		return Integer.MIN_VALUE;
	}

	public final int getWishlistVodId(final VodItemDataModel vod) {
		// An entry matches only when both the VOD ID and the provider ID are equal; entries
		// without a VOD item are skipped. Returns Integer.MIN_VALUE when nothing matches.
		final List<WishlistItemDataModel> itemList = wishlist.getValue();

		if (itemList != null) {
			for (WishlistItemDataModel item : itemList) {
				if (item.vodItem == null) {
					continue;
				}

				if ((item.vodItem != null ? item.vodItem.id : Integer.MAX_VALUE) != vod.id) {
					continue;
				}

				if ((item.vodItem != null ? item.vodItem.providerId : Integer.MAX_VALUE) != vod.providerId) {
					continue;
				}

				return item.stableId;
			}
		}

		return Integer.MIN_VALUE;
	}

	public final ItemMetadataData getMetadata(final PlayableItemDataModel item) {
		// VOD, group and trailer items carry their own metadata. Other items use their EPG
		// metadata, or a fresh empty object, so the result is never null.
		if (item.isVod()) {
			return item.vod.metadata;
		} else if (item.isGroup()) {
			return item.group.metadata;
		} else if (item.isTrailer()) {
			return item.trailer.metadata;
		}

		final EpgDataModel epg = getEpgFor(item);
		return epg != null ? epg.metadata : new ItemMetadataData();
	}

	public final boolean isDemoUser() {
		// False while there is no client or no user data.
		PuzzlewareMW mw = mwClient;
		RemoteAPI.PuzzlewareUserData userData = (mw == null) ? null : mw.userData;
		return userData != null && userData.isDemo;
	}

	public final ReminderDataModel findReminder(final long channelId, final long eventId) {
		// Returns null when reminders are not loaded yet. Both the event ID and the channel ID
		// must match.
		final List<ReminderDataModel> itemList = reminders.getValue();

		if (itemList == null) {
			return null;
		}

		for (ReminderDataModel item : itemList) {
			if (item.epg.id == eventId && item.epg.channelId == channelId) {
				return item;
			}
		}

		return null;
	}

	public final Drawable getTemplateGlow(final GroupDataModel.TemplateType type) {
		// Only the 16:9 and 2:3 tile sizes have a glow drawable; every other type gets null.
		if (type == GroupDataModel.TemplateType.NONE || type == GroupDataModel.TemplateType.SCREEN_WIDE || type == GroupDataModel.TemplateType.ROW) {
			return null;
		}

		if (type == GroupDataModel.TemplateType.MEDIUM_16_9 || type == GroupDataModel.TemplateType.BIG_16_9) {
			return AppCompatResources.getDrawable(appContext, R.drawable.tile_glow_16_9);
		} else if (type == GroupDataModel.TemplateType.MEDIUM_2_3 || type == GroupDataModel.TemplateType.BIG_2_3) {
			return AppCompatResources.getDrawable(appContext, R.drawable.tile_glow_2_3);
		}

		return null;
	}

	/**
	 * Obtains the DRM "user id"
	 *
	 * @return The DRM user ID
	 */
	public final String getDrmUserId() {
		// The customer ID is -1 when there is no client or no user data, and is then sent as 0.
		final PuzzlewareMW mw = mwClient;
		RemoteAPI.PuzzlewareUserData data = (mw != null) ? mw.userData : null;
		final long customerId = (data == null) ? -1L : data.customerId;
		String drmUserIdFormat = null;
		TypedArray drmFormats = null;

		try {
			// The first non-empty entry of drm_user_id_format is the format string, and %d is the
			// default. For example, customer 1234 with %d gives "1234". The format must accept a
			// single long argument, or String.format throws.
			drmFormats = appContext.getResources().obtainTypedArray(R.array.drm_user_id_format);

			for (int i = 0; i < drmFormats.length(); ++i) {
				drmUserIdFormat = drmFormats.getString(i);

				if (!TextUtils.isEmpty(drmUserIdFormat)) {
					break;
				}
			}
		} finally {
			if (drmFormats != null) {
				drmFormats.recycle();
			}
		}

		if (TextUtils.isEmpty(drmUserIdFormat)) {
			drmUserIdFormat = "%d";
		}

		return String.format(drmUserIdFormat, customerId < 0 ? 0L : customerId);
	}

	public final boolean isFullAccess() {
		// Full access is simply not being a demo user.
		return !isDemoUser();
	}

	public final boolean isPlayerPlaying() {
		// Checks playWhenReady, so it is true even while the player is buffering.
		return player != null && player.exoPlayer != null && player.exoPlayer.getPlayWhenReady();
	}

	public final boolean hasPlayable() {
		return currentItem != null;
	}

	public final boolean isQualityManuallySelected() {
		if (player == null || player.trackSelector == null || player.exoPlayer == null) {
			return false;
		}

		MappingTrackSelector.MappedTrackInfo trackInfo = player.trackSelector.getCurrentMappedTrackInfo();

		if (trackInfo == null) {
			return false;
		}

		// Only the first video renderer that has track groups decides the result; renderers of
		// other types and empty ones are skipped.
		for (int i = 0; i < trackInfo.getRendererCount(); ++i) {
			TrackGroupArray groups = trackInfo.getTrackGroups(i);

			// Renderer type 2 is Media3's video track type (C.TRACK_TYPE_VIDEO).
			if (player.exoPlayer.getRendererType(i) != 2 || groups.length == 0) {
				continue; // Check the next group
			}

			// A manual choice shows up as a track-selection override for the renderer's first
			// track group.
			return player.trackSelector.getParameters().overrides.get(groups.get(0)) != null;
		}

		return false;
	}

	/**
	 * Sets the mute state - does nothing when the state is not changed
	 *
	 * @param isMuted {@code true} to mute the player, {@code false} otherwise
	 */
	public final void setMuted(final boolean isMuted) {
		// Muting sets the player volume to 0 and unmuting to 1, rather than restoring an earlier
		// level.
		if (player != null && player.muted != isMuted) {
			player.muted = isMuted;

			if (player.exoPlayer != null) {
				player.exoPlayer.setVolume(isMuted ? 0.0f : 1.0f);
			}
		}

		// The LiveData is posted only on an actual change, even when there is no player.
		if (!Objects.equals(muteState.getValue(), isMuted)) {
			muteState.setValue(isMuted);
		}
	}

	public final void syncPlaybackPosition() {
		if (player != null) {
			long position = player.getPosition();
			// A player position of Long.MAX_VALUE is stored as the current wall-clock time, so the
			// pause point becomes an absolute moment.
			playbackPosition = (position == Long.MAX_VALUE) ? System.currentTimeMillis() : position;
			// Records when the pause happened, then pauses without releasing the player.
			player.pauseTime = System.currentTimeMillis();
			final Player exoPlayer = player.exoPlayer;

			if (exoPlayer != null) {
				exoPlayer.setPlayWhenReady(false);
			}
		}
	}

	public final void startPlayback(final PlayableItemDataModel source, long start) {
		// A null item is ignored. TV items are turned into a live, timeshift or archive item and a
		// stream URL; VOD and trailers play directly. Each path first saves the bookmark of the
		// old item and skips restarting identical playback.
		if (source == null) {
			return;
		}

		PlayableItemDataModel item = source;
		final long itemKey = source.key;

		if (source.isTv()) {
			// Always get a current channel copy, so we have fresh metadata.
			ChannelDataModel channel = getChannelOrDefault(source);
			final long timeshiftWindow = channel.timeshiftWindow;
			final long currentTime = System.currentTimeMillis();

			if (start != Long.MAX_VALUE) {
				// Starts that cannot be seeked become live. With a 2-hour window (7200000 ms), a
				// start 3 hours ago, a future start, a negative start, or one 10 seconds ago all
				// play live; a start 10 minutes ago is kept.
				if (start < 0 || currentTime - start >= timeshiftWindow || start > currentTime) {
					// Outside the channel timeshift window, play live
					start = Long.MAX_VALUE;
				} else if (start > currentTime - 30 * 1000L) {
					// Too close to the live edge, play live
					start = Long.MAX_VALUE;
				}
			}

			// Non-zero when the playback starts somewhere in the past
			int startType = (start < Long.MAX_VALUE) ? -1 : ((start == Long.MAX_VALUE) ? 0 : 1);

			// A live start on a timeshiftable item is replaced by a plain channel item, so an
			// earlier timeshift or event item does not linger.
			if (startType == 0 && source.isTimeshiftable()) {
				item = new PlayableItemDataModel(getChannelOrDefault(source));
			}

			// Seeking into the past needs the event at the start time, taken from the item itself
			// or from the channel's EPG. An event beginning before the timeshift window is
			// rejected, and without one the method returns without playing.
			if (item.isLive() && startType != 0) {
				EpgDataModel epgData;

				if (item.isEpg()) {
					epgData = item.epg;
				} else if (item.isTimeshift()) {
					epgData = item.timeshift;
				} else {
					epgData = getEpgOfChannel(channel, start);
				}

				if (epgData != null && epgData.startTime < currentTime - timeshiftWindow) {
					epgData = null;
				}

				if (epgData == null) {
					Log.e("TVBoxCore", "Cannot seek without EPG!");
					return;
				}

				// An event still airing is played as timeshift; one that has already ended is
				// played from the archive as a recording item.
				if (currentTime < epgData.endTime) {
					item = new PlayableItemDataModel(new TimeshiftDataModel(epgData));
				} else {
					item = new PlayableItemDataModel(new NpvrDataModel(epgData));
				}

				// Re-resolves the channel for the new item, because its URLs can differ from the
				// ones used so far.
				channel = getChannelOrDefault(item); // Stream URL may have changed
			}

			final String timeshiftUrl = channel.timeshiftUrl;
			String activeUrl = channel.streamUrl;
			final long channelId = channel.id;

			if (item.isNpvr()) {
				// Mangle the archive URL, if possible
				final EpgDataModel archiveData = item.npvr;

				// Archive playback prefers the timeshift URL and falls back to the channel stream
				// URL.
				if (!TextUtils.isEmpty(timeshiftUrl)) {
					activeUrl = timeshiftUrl;
				}

				final long startSec = archiveData.startTime / 1000L;
				final long durationSec = (archiveData.endTime - archiveData.startTime) / 1000L;

				if (TextUtils.isEmpty(activeUrl)) {
					activeUrl = null;
				} else if (System.currentTimeMillis() - startSec <= 30 || durationSec < 30) {
					activeUrl = null;
				} else {
					// Both placeholders are required. {{from}} and {{to}} become the event start
					// and end formatted by StreamVx.formatTime; if either is missing, activeUrl
					// becomes null.
					if (activeUrl.contains("{{from}}") && activeUrl.contains("{{to}}")) {
						String from = StreamVx.formatTime(startSec * 1000L);
						String to = StreamVx.formatTime((startSec + durationSec) * 1000L);
						activeUrl = activeUrl.replace("{{from}}", from).replace("{{to}}", to);
					} else {
						activeUrl = null;
					}

					if (TextUtils.isEmpty(activeUrl)) {
						Log.e("TVBoxPlayer", "Do not know how to mangle!");
						activeUrl = null;
					}
				}
			} else if (item.isTimeshift()) {
				// Mangle the timeshift URL, if possible
				final EpgDataModel timeshiftData = item.timeshift;
				// Timeshift prefers the catch-up URL, then the timeshift URL, then the plain
				// stream URL.
				String trickplayUrl = channel.catchupUrl;

				if (TextUtils.isEmpty(trickplayUrl)) {
					trickplayUrl = timeshiftUrl;
				}

				if (!TextUtils.isEmpty(trickplayUrl)) {
					activeUrl = trickplayUrl;
				}

				final long startSec = timeshiftData.startTime / 1000L;

				if (TextUtils.isEmpty(activeUrl)) {
					activeUrl = null;
				} else if (System.currentTimeMillis() - startSec <= 30) {
					activeUrl = null;
				} else {
					// A URL without {{from}} leaves mangledUrl null; parsing it then fails, and
					// the catch below sets activeUrl to null.
					String mangledUrl = activeUrl.contains("{{from}}") ? activeUrl.replace("{{from}}", StreamVx.formatTime(startSec * 1000L)) : null;

					try {
						// Drop the end time parameter
						Uri uri = Uri.parse(mangledUrl);
						Set<String> queryParameterNames = uri.getQueryParameterNames();
						Uri.Builder builder = uri.buildUpon().clearQuery();

						// Rebuilds the query without any timeEnd parameter, matched
						// case-insensitively, so the stream runs on from the start time. The other
						// parameters keep their order.
						for (String name : queryParameterNames) {
							if ("timeEnd".equalsIgnoreCase(name)) {
								continue;
							}

							builder.appendQueryParameter(name, uri.getQueryParameter(name));
						}

						activeUrl = builder.build().toString();
					} catch (Exception e) {
						Log.e("TVBoxPlayer", "Cannot parse URL?! (" + e.getMessage() + ")");
						activeUrl = null;
					}

					if (TextUtils.isEmpty(activeUrl)) {
						Log.e("TVBoxPlayer", "Do not know how to mangle!");
						activeUrl = null;
					}
				}
			}

			// Don't restart the same playback
			final String drmUrl = channel.drmUrl;
			// The restart is skipped only if the start matches playbackPosition and the playing
			// channel's stream, timeshift and DRM URLs all equal the new ones. For two live
			// requests both starts are Long.MAX_VALUE.
			ChannelDataModel playingNow = findChannel(getCurrentChannelId());
			boolean isDuplicate = playingNow != null && playingNow.streamUrl.equals(activeUrl) && playingNow.timeshiftUrl.equals(timeshiftUrl) && playingNow.drmUrl.equals(drmUrl);

			if (playbackPosition == start && isDuplicate) {
				Log.d("TVBoxCore", "Not restarting the same playback");
				// Even when the switch is skipped, a paused player is resumed or restarted through
				// the idle check.
				checkIdleTimeout();
			} else {
				// Both calls must run before setPlayable replaces currentItem, because they act on
				// the outgoing item.
				rememberLastChannel();
				saveBookmark();
				// For example, with the current cache on channel 7 and the previous cache on 9,
				// switching to 9 copies the previous pair into the current slot without a reload.
				// A channel in neither slot gets an empty slot and an EPG load.
				long currentEpgChannel = currentEpgCache.first;

				if (currentEpgChannel != channelId) {
					long previousEpgChannel = previousEpgCache.first;

					if (previousEpgChannel == channelId) {
						// Reuse the EPG list of the previous channel
						currentEpgCache = new Pair<>(previousEpgCache.first, previousEpgCache.second);
					} else {
						currentEpgCache = new Pair<>(channelId, null);
						mwClient.queueEpgLoad(channelId, channel.timeshiftWindow);
					}
				}

				if (item.isLive()) {
					// A live item keeps its position only when it starts more than 30 seconds in
					// the past. Otherwise an event item is turned back into its channel and the
					// start is set to live.
					final boolean keepPosition = startType != 0 && start >= 0 && start <= System.currentTimeMillis() - 30 * 1000L;

					if (!keepPosition) {
						if (item.isEpg()) {
							item = new PlayableItemDataModel(getChannelOrDefault(item));
						}

						start = Long.MAX_VALUE;
					}
				}

				// setPlayable receives the absolute start, before the subtraction below makes it
				// relative.
				setPlayable(item, start);

				if (!isDemoUser()) {
					final int profileId = profileManager.getCurrentProfile().id;
					final long lastChannel = getCurrentChannelId();

					// Store the new channel ID into last used channel per profile
					if (profileId != Integer.MAX_VALUE && lastChannel != Long.MAX_VALUE && lastChannel != settings.getLastChannelId(profileId)) {
						if (profileId >= 0 && profileId != Integer.MAX_VALUE) {
							settings.storage.putValue(lastChannel, "lastViewedChannel_" + profileId);
						}
					}
				}

				player.setActive(true);
				final String channelLanguage = settings.getChannelLanguage(true, channelId);
				final String uiLanguage = LangUtils.getLocaleIso3Language(null);
				final String audioLanguage = settings.getDefaultLanguage(true);
				final String subtitleLanguage = settings.getDefaultLanguage(false);
				// A LinkedHashSet keeps insertion order and drops repeats, so the channel's own
				// language comes first, followed by the UI-derived priority list.
				final Set<String> languageSet = new LinkedHashSet<>();

				if (!TextUtils.isEmpty(channelLanguage)) {
					languageSet.add(channelLanguage);
				}

				languageSet.addAll(LangUtils.buildLanguagePriority(uiLanguage, audioLanguage, subtitleLanguage, false));

				// Archive and timeshift positions are relative to the event start
				if (item.isNpvr()) {
					// For example, an event starting at T0 with a requested start of T0 + 300000
					// gives the player an offset of 300000.
					start -= item.npvr.startTime;
				} else if (item.isTimeshift()) {
					start -= item.timeshift.startTime;
				}

				final String drmStreamingLicenseUrl = channel.licenseUrl;
				// The DRM URI comes from the channel's DRM URL or the configured default. A
				// license URI is built only when the channel has a license URL, and the player
				// receives the channel's DRM type.
				player.play(activeUrl, timeshiftUrl, buildStreamUri(drmUrl, channelId, -1, -1, VodItemDataModel.Type.NONE), !TextUtils.isEmpty(drmStreamingLicenseUrl) ? buildStreamUri(drmStreamingLicenseUrl, channelId, -1, -1, VodItemDataModel.Type.NONE) : null,
						languageSet.toArray(new String[0]), settings.getChannelLanguage(false, channelId), start, item.isLive(), channel.drmType);

				// Restarts the one-minute idle check for the new playback.
				scheduleIdleCheck();
			}
		} else if (source.isVod()) {
			VodItemDataModel vod = source.vod;

			if (vod == null) {
				return;
			}

			rememberLastChannel();
			saveBookmark();

			// The same VOD is detected by item key plus equal originalTitle and description.
			// Unlike the TV path, the bookmark has already been saved at this point.
			if (currentItem != null && itemKey == currentItem.key && vod.originalTitle.equals(currentItem.vod.originalTitle) && vod.description.equals(currentItem.vod.description)) {
				Log.d("TVBoxCore", "Not restarting the same playback");
				return;
			}

			setPlayable(source, start);
			// The VOD's originalTitle field is what gets passed to the player as the stream URI.
			final String uri = vod.originalTitle;
			final int vodId = vod.id;
			player.setActive(true);
			final Set languageSet = LangUtils.buildLanguagePriority(LangUtils.getLocaleIso3Language(null), settings.getDefaultLanguage(true), settings.getDefaultLanguage(false), false);
			final Uri drmUri = buildStreamUri(null, -1L, vodId, vod.providerId, vod.type);
			final String[] languages = (String[]) languageSet.toArray(new String[0]);
			// The subtitle language is taken from the per-item setting vodItemSubtLanguage_ plus
			// the VOD ID, defaulting to an empty string.
			player.play(uri, null, drmUri, null, languages, settings.storage.getString("vodItemSubtLanguage_" + (long) vodId, ""), start, false, null);

			scheduleIdleCheck();
		} else if (source.isTrailer()) {
			TrailerDataModel trailer = source.trailer;

			if (trailer == null) {
				return;
			}

			rememberLastChannel();
			saveBookmark();

			// A trailer counts as the same playback when the key and the URL both match.
			if (currentItem != null && itemKey == currentItem.key && trailer.url.equals(currentItem.trailer.url)) {
				Log.d("TVBoxCore", "Not restarting the same playback");
				return;
			}

			// setPlayable runs before the empty-URL check, so a trailer with no URL still
			// becomes the current item but is not played.
			setPlayable(source, 0L);
			final String uri = trailer.url;

			if (TextUtils.isEmpty(uri)) {
				return;
			}

			player.setActive(true);
			final Set languageSet = LangUtils.buildLanguagePriority(LangUtils.getLocaleIso3Language(null), settings.getDefaultLanguage(true), settings.getDefaultLanguage(false), false);
			// Trailers always start at 0, take the configured DRM URI, and get no preferred
			// subtitle language.
			player.play(uri, null, buildStreamUri(null, -1L, -1, -1, VodItemDataModel.Type.NONE), null, (String[]) languageSet.toArray(new String[0]), null, 0L, false, null);

			scheduleIdleCheck();
		} else {
			// Any other item type is only logged; nothing plays.
			Log.w("TVBoxCore", "Which type is this?!");
		}
	}

	public final void resumeBookmark(final PlayableItemDataModel item, final boolean allowBookmark) {
		if (item == null) {
			return;
		}

		long start;
		BookmarkDataModel bookmark = null;

		// Event and archive items resume from the latest TV bookmark on their channel for that
		// event when allowed; otherwise they start at the event start.
		if (item.isEpg() || item.isNpvr()) {
			if (allowBookmark) {
				EpgDataModel epgData = getEpgFor(item);
				BookmarkDataModel candidate = Bookmarks.findLatestEpgBookmark(Bookmarks.filterBookmarks(bookmarks.getValue(), BookmarkDataModel.Type.TVRADIO, epgData.channelId), epgData);

				if (!Bookmarks.isBookmarkInEpg(candidate, epgData)) {
					bookmark = candidate;
				}
			}

			start = bookmark != null ? bookmark.position : getEpgFor(item).startTime;
		} else if (item.isVod()) {
			if (allowBookmark) {
				BookmarkDataModel candidate = Bookmarks.findLatestVodBookmark(bookmarks.getValue(), item.vod);

				// A VOD resumes from its latest bookmark unless that bookmark is outdated for this
				// VOD; otherwise it starts at 0.
				if (!Bookmarks.isBookmarkOutdated(candidate, item.vod)) {
					bookmark = candidate;
				}
			}

			start = (bookmark == null) ? 0 : bookmark.position;
		} else if (item.isTrailer()) {
			// No saving position for trailers
			start = 0;
		} else {
			// Everything else, such as a channel item, starts live.
			start = Long.MAX_VALUE;
		}

		startPlayback(item, start);
	}

	/**
	 * Initializes the Widevine device ID, falling back to a random UUID
	 */
	public final void initDeviceId() {
		// Runs only while no ID is known, so the first successful value is kept for the life of
		// the process.
		if (deviceId == null) {
			try {
				// Reads the Widevine device-unique property and encodes it as Base64 on one line.
				// Any exception, for example on a device without Widevine, falls back to a random
				// UUID.
				MediaDrm mediaDrm = new MediaDrm(C.WIDEVINE_UUID);
				byte[] id = mediaDrm.getPropertyByteArray(MediaDrm.PROPERTY_DEVICE_UNIQUE_ID);

				if (id.length < 1) {
					deviceId = null;
				}

				deviceId = Base64.encodeToString(id, Base64.NO_WRAP);
			} catch (Exception ex) {
				deviceId = null;

				try {
					deviceId = UUID.randomUUID().toString();
				} catch (Exception ignored) {
				}
			}
		}
	}

	public final void registerEquipment(final String token) {
		// Registration happens only while logged in and only while the customer is not yet marked
		// as stored in settings.
		if (!MwUtils.isLoggedIn(clientState.getValue())) {
			return;
		}

		PuzzlewareMW mw = mwClient;
		RemoteAPI.PuzzlewareUserData userData = (mw == null) ? null : mw.userData;
		final long customerId = (userData == null) ? -1L : userData.customerId;

		if (settings.isCustomerStored(customerId)) {
			return;
		}

		try {
			// The work waits for a connected network and receives the token and customer ID as
			// input data.
			Constraints.Builder constraintsBuilder = new Constraints.Builder();
			constraintsBuilder.setRequiredNetworkType(NetworkType.CONNECTED);
			Constraints constraints = constraintsBuilder.build();
			Data.Builder dataBuilder = new Data.Builder();
			dataBuilder.putString("token", token);
			dataBuilder.putLong("customerId", customerId);
			Data data = dataBuilder.build();
			WorkRequest.Builder requestBuilder = new OneTimeWorkRequest.Builder(FcmRegistrator.class);
			WorkRequest.Builder dataRequestBuilder = requestBuilder.setConstraints(constraints);
			dataRequestBuilder.setInputData(data);
			OneTimeWorkRequest request = (OneTimeWorkRequest) dataRequestBuilder.build();
			WorkManagerImpl workManager = WorkManagerImpl.getInstance(instance.appContext);
			// The unique work name with REPLACE means a newer token replaces a registration that
			// is still pending.
			new WorkContinuationImpl(workManager, "TVBoxCore.registerEquipment", ExistingWorkPolicy.REPLACE, Collections.singletonList(request)).enqueue();
		} catch (Exception ex) {
			Log.e("TVBoxCore", "Cannot create equipment work?! (" + ex.getMessage() + ")");
		}
	}

	public final void loadSprite(final long channelId, final long endTime, final boolean createNow) {
		// The sprite offset comes from the player's time helper, given the end time and the
		// current clock; the player must be set.
		spriteLoader.requestSprites(channelId, player.timeHelper.computeOffset(endTime, System.currentTimeMillis()), true, createNow);
	}

	/**
	 * Schedules an idle check a minute from now
	 */
	public final void scheduleIdleCheck() {
		if (mainHandler == null) {
			return;
		}

		// Removing before posting keeps at most one pending check, and each call pushes the
		// deadline back to one minute from now.
		mainHandler.removeCallbacks(idleCheckTask);
		mainHandler.postDelayed(idleCheckTask, 60000L);
	}

	public final synchronized void scheduleRefresh() {
		// Posts the task to run as soon as possible and drops any pending copy, so repeated calls
		// collapse into one run.
		mainHandler.removeCallbacks(mwClientIdsTask);
		mainHandler.post(mwClientIdsTask);
	}

	/**
	 * Sets the current playable item and playback position
	 *
	 * @param item     The playable item
	 * @param position The playback position, or {@link Long#MAX_VALUE} for live
	 */
	public final void setPlayable(final PlayableItemDataModel item, final long position) {
		// Stores a copy, so later changes to the caller's item do not affect the current item.
		currentItem = new PlayableItemDataModel(item);
		markCurrentChannel();
		// Restarts the 30-second clock that saveBookmark checks for TV items.
		playStartNanos = System.nanoTime();
		playbackPosition = position;

		if (recentItems != null) {
			recentItems.setValue(new ArrayList<>());
		}

		// Starts EPG polling in the bookmark monitor for the new item.
		bookmarkMonitor.scheduleEpgPoll();

		if (lockStatus != null) {
			lockStatus.setValue(ContentAccessControl.LockStatus.UNKNOWN);
		}

		if (player != null) {
			// The player is blocked and the lock status reset before the access check, so nothing
			// of the new item is shown until checkAccess unlocks it.
			player.blocked = true;
			player.updateVisibility();
		}

		contentAccessControl.lastAccessTime = System.currentTimeMillis();
		final long key = currentItem.key;

		if (contentAccessControl.currentItemKey != key) {
			contentAccessControl.currentItemKey = key;
		}

		// Can unblock the player at once when the new item is accessible.
		checkAccess();

		if (mainHandler == null) {
			return;
		}

		mainHandler.removeCallbacks(epgRefreshTask);
		// The EPG refresh runs one second after the newest setPlayable, because any pending run is
		// removed first.
		mainHandler.postDelayed(epgRefreshTask, 1000L);
	}

	/**
	 * Updates EPG visibility/priority for a given channel.
	 *
	 * @param c          The channel to be updated
	 * @param visibility The EPG visibility for that channel
	 */
	public final void updateEpgVisibility(final ChannelDataModel c, final EpgVisibility visibility) {
		if (mwClient == null || c == null) {
			return;
		}

		final long channelId = c.id;

		if (visibility == EpgVisibility.INVISIBLE) {
			// The priority changes only for channels without an entry in epgByChannel.
			// Integer.MAX_VALUE is the value used to lower a channel's priority, and 1 is used for
			// visible ones.
			if (!epgByChannel.containsKey(channelId)) {
				mwClient.updateEpgPriority(Integer.MAX_VALUE, channelId, false);
			}
		} else if (visibility == EpgVisibility.VISIBLE) {
			if (!epgByChannel.containsKey(channelId)) {
				mwClient.updateEpgPriority(1, channelId, false);
			}
		} else {
			// A focused channel goes into the previous-channel cache. Like startPlayback, it
			// reuses the current cache when that already holds the channel and queues a load
			// otherwise.
			long previousChannel = previousEpgCache.first;

			if (previousChannel != channelId) {
				long currentChannelId = currentEpgCache.first;

				if (currentChannelId == channelId) {
					// Reuse the EPG list of the current channel
					previousEpgCache = new Pair<>(currentEpgCache.first, currentEpgCache.second);
				} else {
					previousEpgCache = new Pair<>(channelId, null);
					mwClient.queueEpgLoad(channelId, c.timeshiftWindow);
				}
			}
		}
	}

	/**
	 * Updates the MW client languages from the UI locale and the two language settings
	 * <p>
	 * Reloads bookmarks and genres when any of the languages changed
	 */
	public final void updateLanguages() {
		final PuzzlewareMW mw = mwClient;

		if (mw == null) {
			return;
		}

		String newLanguage = LangUtils.getLocaleIso3Language(getCurrentActivity());
		String newAudioLanguage = settings.getDefaultLanguage(true);
		String newSubtitleLanguage = settings.getDefaultLanguage(false);

		String oldLanguage = mw.language;
		String oldAudioLanguage = mw.audioLanguage;
		String oldSubtitleLanguage = mw.subtitleLanguage;

		// Empty values become und, the ISO 639 code for an undetermined language, so the equality
		// checks below never see empty strings.
		if (TextUtils.isEmpty(newLanguage)) {
			newLanguage = "und";
		}
		if (TextUtils.isEmpty(newAudioLanguage)) {
			newAudioLanguage = "und";
		}
		if (TextUtils.isEmpty(newSubtitleLanguage)) {
			newSubtitleLanguage = "und";
		}

		mw.language = newLanguage;
		mw.audioLanguage = newAudioLanguage;
		mw.subtitleLanguage = newSubtitleLanguage;

		// A change to any of the three languages reloads bookmarks and genres at once, then
		// removes any pending run of the client's bookmarks task.
		if (!newLanguage.equals(oldLanguage) || !mw.audioLanguage.equals(oldAudioLanguage) || !mw.subtitleLanguage.equals(oldSubtitleLanguage)) {
			mw.scheduleBookmarks(0);
			mw.scheduleGenres(0, true);
			mw.mainHandler.removeCallbacks(mw.bookmarksTask);
		}
	}

	public final void reportLmsFailed(final int type) {
		final ProfileDataModel profile = profileManager.getCurrentProfile();
		// A profile ID of Integer.MAX_VALUE is reported as -1; stats and a current profile must
		// exist.
		final int profileId = (profile.id == Integer.MAX_VALUE) ? -1 : profile.id;
		stats.send(new StatsMessages.LmsFailedMessage(BaseAppConfig.getPlatformCode(), "8.06.4", profile.customerId, profileId, type));
	}

	/**
	 * Sets new credentials on the current client and brings it up using the new credentials
	 *
	 * @param username        The client username
	 * @param password        The client password
	 * @param noOfflineAccess The offline access flag of the client
	 */
	public final void setCredentials(final String username, final String password, final boolean noOfflineAccess) {
		final PuzzlewareMW mw = mwClient;

		if (mw == null) {
			return;
		}

		// Replaces the credentials on the client, then reinitializes the client so that it logs in
		// with them.
		mw.username = username;
		mw.password = password;
		mw.noOfflineAccess = noOfflineAccess;
		mw.initMwClient();
	}

	public final void reportUnsubscribed(final PlayableItemDataModel item, final StatsMessages.UnsubscribedMessage.Type type) {
		if (item == null) {
			return;
		}

		// Sends the item and the kind of refusal with the current customer and profile IDs.
		final ProfileDataModel profile = profileManager.getCurrentProfile();
		stats.send(new StatsMessages.UnsubscribedMessage(BaseAppConfig.getPlatformCode(), "8.06.4", profile.customerId, profile.id, type, item));
	}

	public final void setPlayerViews(final PlayerView playerView, final View overlayView) {
		// Has no effect while there is no player.
		if (player != null) {
			player.setViews(playerView, overlayView);
		}
	}

	/**
	 * Gets the next/previous channel in the list relative to the reference one, wrapping around
	 *
	 * @param channelList The list of channels to be used
	 * @param reference   The reference channel
	 * @param up          Whether to get the next one rather than the previous one
	 * @return The next/previous channel in the list, relative to {@code reference}
	 */
	public final ChannelDataModel getNeighbourChannel(final List<ChannelDataModel> channelList, final ChannelDataModel reference, final boolean up) {
		if (channelList == null || channelList.isEmpty() || reference == null) {
			return null;
		}

		// The channel is found by ID and its neighbour is taken with wrap-around. In [A, B, C],
		// moving up from C gives A and moving down from A gives C; a reference not in the list
		// gives null.
		for (int pos = 0, size = channelList.size(); pos < size; ++pos) {
			final ChannelDataModel c = channelList.get(pos);

			if (c.id != reference.id) {
				continue;
			}

			if (up) {
				if (pos + 1 >= size) {
					return channelList.get(0);
				} else {
					return channelList.get(pos + 1);
				}
			} else {
				if (pos <= 0) {
					return channelList.get(size - 1);
				} else {
					return channelList.get(pos - 1);
				}
			}
		}

		return null;
	}

	/**
	 * Logs the MW client in using the configured client ID
	 */
	public final void initMwClient() {
		if (mwClient == null) {
			return;
		}

		// The device ID is ensured first, so it is known before the client logs in.
		initDeviceId();
		final PuzzlewareMW mw = mwClient;
		// Index 1 of mw_client_ids is used in TV mode and index 0 otherwise; a missing entry is
		// sent as an empty string.
		final int arrayIndex = CoreUtils.isTvMode() ? 1 : 0;
		TypedArray mwClientIds = getResources().obtainTypedArray(R.array.mw_client_ids);
		final String mwClientId = mwClientIds.getString(arrayIndex);
		mwClientIds.recycle();
		mw.login(mwClientId != null ? mwClientId : "");
	}

	/**
	 * Finds a given channel by its ID
	 *
	 * @param channelId The ID of the channel being looked for
	 * @return Either the found channel or null
	 */
	public final ChannelDataModel findChannel(final long channelId) {
		// Searches the unfiltered list and returns the shared object, not a copy. Negative IDs and
		// Long.MAX_VALUE (no channel) return null at once.
		if (channelId < 0 || channelId == Long.MAX_VALUE || channels == null || channels.getValue() == null) {
			return null;
		}

		for (final ChannelDataModel c : channels.getValue()) {
			if (c.id == channelId) {
				return c;
			}
		}

		return null;
	}

	public final void shutdownNotifications() {
		// Cleanup runs on the notification manager's own executor, then the middleware client is
		// shut down.
		if (notificationManager != null) {
			notificationManager.executor.execute(new NotificationCleanupTask(notificationManager, 0));
		}

		if (mwClient != null) {
			mwClient.shutdown();
		}
	}

	public final void checkAccess() {
		if (currentItem == null || contentAccessControl == null) {
			return;
		}

		// A position below 1 is passed as Long.MAX_VALUE, meaning now, when computing the lock
		// status.
		long position = player.getPosition();
		final ContentAccessControl.LockStatus status = contentAccessControl.computeLockStatus(currentItem, position < 1 ? Long.MAX_VALUE : position, true);

		// Only a change of status updates the LiveData and the player's visibility; only UNLOCKED
		// unblocks the player.
		if (status != lockStatus.getValue()) {
			lockStatus.setValue(status);

			if (status == ContentAccessControl.LockStatus.UNLOCKED) {
				player.blocked = false;
			} else {
				player.blocked = true;
			}

			player.updateVisibility();
		}
	}

	/**
	 * Stops playback and resets everything needed
	 */
	public final void stopPlayback() {
		// The bookmark monitor's pending refresh and its event state are cleared first.
		bookmarkMonitor.handler.removeCallbacks(bookmarkMonitor.refreshTask);
		bookmarkMonitor.currentEpg = null;
		bookmarkMonitor.lastRefreshNanos = 0L;
		// The bookmark must be saved before currentItem is cleared, since saveBookmark needs the
		// item to know what to save.
		saveBookmark();
		currentItem = null;
		// With currentItem null, this clears the playing flag on every channel.
		markCurrentChannel();

		if (lockStatus != null) {
			lockStatus.setValue(ContentAccessControl.LockStatus.UNKNOWN);
		}

		if (player != null) {
			player.blocked = true;
			player.updateVisibility();
		}

		// A last-access time of 0 marks that no content is in use.
		contentAccessControl.lastAccessTime = 0L;

		if (recentItems != null) {
			recentItems.setValue(new ArrayList<>());
		}

		if (mainHandler != null) {
			mainHandler.removeCallbacks(epgRefreshTask);
		}

		if (mainHandler != null) {
			mainHandler.removeCallbacks(idleCheckTask);
		}

		if (player != null) {
			player.setActive(false);
		}
	}

	public final void resetData(final boolean viaLogout) {
		// Logout also drops account-wide data: device auth, profiles, avatars, genres, channels
		// and EPG caches. Every call clears the profile-level lists. Each LiveData is posted only
		// when not already empty, which avoids needless observer updates.
		if (viaLogout) {
			final DeviceAuthDataModel auth = deviceAuth.getValue();

			// Device auth is reset when missing or when it already holds both a code and a web
			// address.
			if (auth == null || (!TextUtils.isEmpty(auth.code) && !TextUtils.isEmpty(auth.webAddress))) {
				deviceAuth.setValue(new DeviceAuthDataModel());
			}

			ProfileManager m = this.profileManager;
			MutableLiveData<Boolean> busy = m.stateData;
			MutableLiveData<List<AvatarDataModel>> avatars = m.avatars;
			MutableLiveData<List<ProfileDataModel>> profiles = m.profiles;

			if (profiles.getValue() == null || !profiles.getValue().isEmpty()) {
				profiles.setValue(new ArrayList<>());
			}

			if (avatars.getValue() == null || !avatars.getValue().isEmpty()) {
				avatars.setValue(new ArrayList<>());
			}

			if (busy.getValue() == null || !busy.getValue().equals(Boolean.FALSE)) {
				busy.setValue(Boolean.FALSE);
			}

			if (genres.getValue() == null || !genres.getValue().isEmpty()) {
				genres.setValue(new ArrayList<>());
			}

			if (filteredGenres.getValue() == null || !filteredGenres.getValue().isEmpty()) {
				filteredGenres.setValue(new ArrayList<>());
			}

			if (channels.getValue() == null || !channels.getValue().isEmpty()) {
				channels.setValue(new ArrayList<>());
			}

			if (filteredChannels.getValue() == null || !filteredChannels.getValue().isEmpty()) {
				filteredChannels.setValue(new ArrayList<>());
			}

			if (lastChannelId.getValue() == null || !lastChannelId.getValue().equals(0L)) {
				lastChannelId.setValue(0L);
			}

			// The slot ID -1 marks an empty EPG cache, since no real channel uses it.
			currentEpgCache = new Pair<>(-1L, null);
			previousEpgCache = new Pair<>(-1L, null);
			epgByChannel.clear();
		}

		if (bookmarks.getValue() == null || !bookmarks.getValue().isEmpty()) {
			bookmarks.setValue(new ArrayList<>());
		}

		if (npvrItems.getValue() == null || !npvrItems.getValue().isEmpty()) {
			npvrItems.setValue(new ArrayList<>());
		}

		if (reminders.getValue() == null || !reminders.getValue().isEmpty()) {
			reminders.setValue(new ArrayList<>());
		}

		if (wishlist.getValue() == null || !wishlist.getValue().isEmpty()) {
			wishlist.setValue(new ArrayList<>());
		}

		if (syncState.getValue() != null) {
			syncState.setValue(null);
		}
	}

	public final void checkIdleTimeout() {
		// Acts only on a paused player that has a current item.
		if (player == null || currentItem == null) {
			return;
		}

		final Player exoPlayer = player.exoPlayer;

		if (exoPlayer == null || exoPlayer.getPlayWhenReady()) {
			return;
		}

		long position = player.getPosition();
		// Records the pause point first, using the wall clock when the player reports no position.
		playbackPosition = (position < 1) ? System.currentTimeMillis() : position;

		// Live items are restarted through startPlayback at the recomputed position, which takes
		// the current stream URL; other items simply resume.
		if (currentItem.isLive()) {
			// Restart live playback, which refreshes the stream URL
			position = getPlaybackPosition();

			if (position != 0) {
				startPlayback(currentItem, position);
			}
		} else {
			// Long.MAX_VALUE in pauseTime marks the player as no longer paused.
			player.pauseTime = Long.MAX_VALUE;
			final Player resumedPlayer = player.exoPlayer;

			if (resumedPlayer != null && !resumedPlayer.getPlayWhenReady()) {
				player.exoPlayer.setPlayWhenReady(true);
			}
		}
	}

	//////////////
	// Wishlist //
	//////////////
	public final void addWishlistItem(final Integer vodItemId, final Integer vodProviderId, final String groupId) {
		final PuzzlewareMW mw = mwClient;

		if (mw == null) {
			return;
		}

		final int profileId = profileManager.getCurrentProfile().id;

		// A request is sent only with a service, a profile ID of 0 or more, and at least one of a
		// VOD ID, a provider ID or a group ID.
		if (mw.puzzlewareService != null && profileId >= 0 && (vodItemId != null || vodProviderId != null || !TextUtils.isEmpty(groupId))) {
			final AddWishlistItemRequest request = new AddWishlistItemRequest();
			request.service = mw.puzzlewareService;
			request.finishedListener = mw;
			request.type = profileId;
			request.itemId = vodItemId;
			request.channelId = vodProviderId;
			request.title = groupId;
			request.enqueueAddWishlistItem();
		}
	}

	/**
	 * Detaches the given view from the player if it is the current player view
	 *
	 * @param view The view to detach, should be the player view
	 */
	public final void toggleView(final PlayerView view) {
		if (player == null) {
			return;
		}

		// Only the player view is detached, and only when it is the given view; the overlay view
		// stays attached.
		PlayerView newPlayerView = player.playerView;
		View newOverlayView = player.overlayView;

		if (view != null && view == player.playerView) {
			newPlayerView = null;
		}

		player.setViews(newPlayerView, newOverlayView);
	}

	/**
	 * Attempts to set an NPVR
	 * <p>
	 * If conditions for setting an NPVR are not met, this will do nothing.
	 *
	 * @param channelId The channel ID to set NPVR for
	 * @param eventId   The event ID to set NPVR into
	 */
	public final void setNpvr(final long channelId, final long eventId) {
		final ProfileDataModel profile = profileManager.getCurrentProfile();
		final PuzzlewareMW mw = mwClient;
		final int profileId = profile.id;
		// Any earlier set-recording call still in flight is cancelled, so only the newest request
		// can finish.
		final Call previous = mw.setNpvrCall;

		if (previous != null) {
			previous.cancel();
			mw.setNpvrCall = null;
		}

		final RemoteAPI.PuzzlewareService service = mw.puzzlewareService;

		// Requires a service and non-negative profile, channel and event IDs; otherwise nothing is
		// sent after the cancellation.
		if (service != null && profileId >= 0 && channelId >= 0 && eventId >= 0) {
			final String language = LangUtils.buildLanguageList(mw.language, mw.audioLanguage, mw.subtitleLanguage, true);
			final SetNpvrRequest request = new SetNpvrRequest();
			request.service = service;
			request.listener = mw;
			request.channelId = profileId;
			request.startTime = channelId;
			request.endTime = eventId;
			request.recordingType = language;
			mw.setNpvrCall = request.start();
		}
	}

	/**
	 * Attempts to save the current playback position
	 * <p>
	 * TV positions are only saved after 30 seconds of playback.
	 */
	public final void saveBookmark() {
		if (currentItem == null) {
			return;
		}

		// VOD positions are saved at once, whatever the elapsed time.
		if (currentItem.isVod()) {
			long vodId = currentItem.vod.id;
			long position = player.getPosition();
			setBookmark(vodId, BookmarkDataModel.Type.VOD, position);
		} else if (currentItem.isTv() && playStartNanos > 0 && System.nanoTime() - playStartNanos > 30000000000L) {
			if (currentItem.isLive()) {
				long channelId = getChannelOrDefault(currentItem).id;
				long position = player.getPosition();
				setBookmark(channelId, BookmarkDataModel.Type.TVRADIO, position);
			} else if (currentItem.isNpvr()) {
				EpgDataModel eventData = getEpgFor(currentItem);

				if (eventData == null) {
					return;
				}

				long channelId = getChannelOrDefault(currentItem).id;
				long start = eventData.startTime;
				// Archive positions are relative, so the event start is added. For example, 600000
				// ms into an event starting at T stores T + 600000.
				setBookmark(channelId, BookmarkDataModel.Type.TVRADIO, player.getPosition() + start);
			}
		}
	}

	/**
	 * Adds a reminder for an event given by channel and event ID
	 *
	 * @param channelId The channel ID
	 * @param eventId   The event ID
	 */
	public final void addReminder(final long channelId, final long eventId) {
		final ProfileDataModel profile = profileManager.getCurrentProfile();
		final PuzzlewareMW mw = mwClient;
		final int profileId = profile.id;
		final Call previous = mw.addReminderCall;

		// An earlier add-reminder call still in flight is cancelled before the new one.
		if (previous != null) {
			previous.cancel();
			mw.addReminderCall = null;
		}

		final RemoteAPI.PuzzlewareService service = mw.puzzlewareService;

		if (service != null && profileId >= 0 && channelId >= 0 && eventId >= 0) {
			final String language = LangUtils.buildLanguageList(mw.language, mw.audioLanguage, mw.subtitleLanguage, true);
			final AddReminderRequest request = new AddReminderRequest();
			request.service = service;
			request.finishedListener = mw;
			request.type = profileId;
			request.channelId = channelId;
			request.eventId = eventId;
			request.title = language;
			mw.addReminderCall = request.enqueueAddReminder();
		}
	}

	public final void updateChannelsAndGenres() {
		if (channels.getValue() == null) {
			return;
		}

		final ArrayList<ChannelDataModel> newChannels = new ArrayList<>();
		final List<ChannelDataModel> currentChannels = channels.getValue();
		// Channels and genres must be loaded and a current profile present; a null channel list
		// returns before anything is posted.
		final int age = profileManager.getCurrentProfile().age;

		for (ChannelDataModel c : currentChannels) {
			// Skip inaccessible channels that are not always visible, and channels above a minor's age
			if (!contentAccessControl.isChannelAccessible(c) && !c.alwaysVisible || age < 18 && age > 0 && age < c.ageRating) {
				continue;
			}

			newChannels.add(c);
		}

		final ArrayList<GenreDataModel> newGenres = new ArrayList<>();
		final List<GenreDataModel> currentGenres = genres.getValue();

		// Without loaded genres, neither filtered list is posted.
		if (currentGenres == null) {
			return;
		}

		// Keep only genres that have at least one visible channel
		for (GenreDataModel g : currentGenres) {
			long genreId = g.id;

			for (ChannelDataModel c : newChannels) {
				if (genreId == c.genreId) {
					newGenres.add(g);
					break;
				}
			}
		}

		// Both filtered lists are replaced as new objects, and only here.
		filteredChannels.setValue(newChannels);
		filteredGenres.setValue(newGenres);
	}

	/**
	 * Deletes an NPVR item given by channel and event ID
	 *
	 * @param channelId The channel ID
	 * @param eventId   The event ID
	 */
	public final void deleteNpvr(final long channelId, final long eventId) {
		final ProfileDataModel profile = profileManager.getCurrentProfile();
		final PuzzlewareMW mw = mwClient;
		final int profileId = profile.id;
		final Call previous = mw.delNpvrCall;

		// Any delete-recording call still in flight is cancelled first; unlike setNpvr, the
		// channel ID is not range-checked.
		if (previous != null) {
			previous.cancel();
			mw.delNpvrCall = null;
		}

		final RemoteAPI.PuzzlewareService service = mw.puzzlewareService;

		if (service != null && profileId >= 0 && eventId >= 0) {
			final DelNpvrRequest request = new DelNpvrRequest();
			request.service = service;
			request.finishedListener = mw;
			request.type = profileId;
			request.channelId = channelId;
			request.eventId = eventId;
			mw.delNpvrCall = request.enqueueDelNpvr();
		}
	}

	/**
	 * Updates the "playing" flag of the channels to match the current playable item
	 */
	public final void markCurrentChannel() {
		List<ChannelDataModel> currentList = channels.getValue();

		if (currentList == null) {
			return;
		}

		final long channelId = getCurrentChannelId();
		final ArrayList<ChannelDataModel> newList = new ArrayList<>();

		// Only entries whose flag changes are copied; the rest keep their objects, so observers
		// can tell changed entries by identity.
		for (ChannelDataModel c : currentList) {
			if (c.playing) {
				if (c.id != channelId) {
					c = new ChannelDataModel(c);
					c.playing = false;
				}
			} else if (c.id == channelId) {
				c = new ChannelDataModel(c);
				c.playing = true;
			}

			newList.add(c);
		}

		// Posts the new list, then re-filters so filteredChannels carries the same flags.
		channels.setValue(newList);
		updateChannelsAndGenres();
	}

	/**
	 * Attempts to delete a reminder
	 * <p>
	 * If the required conditions are not met, this will do nothing.
	 *
	 * @param reminderTitle The title of the reminder to be deleted
	 */
	public final void deleteReminder(final String reminderTitle) {
		// Reminders are identified by title here; an empty title, or no logged-in profile, sends
		// nothing.
		if (!profileManager.isLoggedIn() || TextUtils.isEmpty(reminderTitle)) {
			return;
		}

		final PuzzlewareMW mw = mwClient;
		final Call previous = mw.delReminderCall;

		if (previous != null) {
			previous.cancel();
			mw.delReminderCall = null;
		}

		if (mw.puzzlewareService != null) {
			final DelReminderRequest request = new DelReminderRequest();
			request.service = mw.puzzlewareService;
			request.finishedListener = mw;
			request.reminderId = reminderTitle;
			mw.delReminderCall = request.enqueueDelReminder();
		}
	}

	/**
	 * Lowers the EPG priority of the last channel and remembers the current one
	 */
	public final void rememberLastChannel() {
		// Lowers the EPG priority of the channel that is being left; the final true is passed
		// through to the client.
		if (currentChannel != null) {
			PuzzlewareMW m = mwClient;

			if (m != null) {
				m.updateEpgPriority(Integer.MAX_VALUE, currentChannel.id, true);
			}
		}

		// Only TV items update the remembered channel; VOD and trailers leave it unchanged.
		if (currentItem != null && currentItem.isTv()) {
			currentChannel = getChannelOrDefault(currentItem);
		}
	}

	public final Call getProductGroups(final ProductGroupsRequest.RequestFinished target, final Long fromDate, final Long toDate, final Long offset, final Integer pageSize) {
		final PuzzlewareMW mw = mwClient;

		if (mw == null) {
			return null;
		}

		final RemoteAPI.PuzzlewareService service = mw.puzzlewareService;
		// Reads userData directly, so the client must already be logged in.
		final long customerId = mw.userData.customerId;
		final String language = LangUtils.buildLanguageList(mw.language, mw.audioLanguage, mw.subtitleLanguage, true);
		final ProductGroupsRequest request = new ProductGroupsRequest();
		request.service = service;
		request.fragment = (CoreProductBaseFragment) target;
		request.customerId = customerId;
		// A null language list is sent as an empty string.
		request.language = language == null ? "" : language;
		request.fromDate = fromDate;
		request.toDate = toDate;
		request.offset = offset;
		request.pageSize = pageSize;
		return request.load();
	}

	public final void setLastUpdateTime(final long updateTime) {
		// Writes under the same lock that guards rotationIndex, so both are read consistently.
		lock.lock();
		try {
			lastUpdateTime = updateTime;
		} finally {
			lock.unlock();
		}
	}

	public final Call getProductItems(final ProductItemsRequest.RequestFinished target, final long productGroupId) {
		final PuzzlewareMW mw = mwClient;

		if (mw == null) {
			return null;
		}

		final RemoteAPI.PuzzlewareService service = mw.puzzlewareService;
		// Language list built the same way as for product groups; null becomes an empty string.
		final String language = LangUtils.buildLanguageList(mw.language, mw.audioLanguage, mw.subtitleLanguage, true);
		final ProductItemsRequest request = new ProductItemsRequest();
		request.service = service;
		request.listener = target;
		request.productGroupId = productGroupId;
		request.language = language == null ? "" : language;
		return request.load();
	}

	public final void setBookmark(final long id, final BookmarkDataModel.Type typeEnum, final long position) {
		final ProfileDataModel profile = profileManager.getCurrentProfile();
		final String type;

		// TV and VOD bookmarks are sent as tv and vod; any other type is ignored.
		if (typeEnum == BookmarkDataModel.Type.TVRADIO) {
			type = "tv";
		} else if (typeEnum == BookmarkDataModel.Type.VOD) {
			type = "vod";
		} else {
			return;
		}

		final PuzzlewareMW mw = mwClient;
		final int profileId = profile.id;
		final int itemId = (int) id;
		// Milliseconds are truncated to whole seconds, so 95500 becomes 95. The ID is cast to int.
		// A negative ID or position skips the request, but only after the earlier call was
		// cancelled.
		final int seconds = (int) (position / 1000L);
		final Call previous = mw.setBookmarkCall;

		if (previous != null) {
			previous.cancel();
			mw.setBookmarkCall = null;
		}

		if (mw.puzzlewareService != null && profileId >= 0 && itemId >= 0 && seconds >= 0 && !TextUtils.isEmpty(type)) {
			final SetBookmarkRequest request = new SetBookmarkRequest();
			request.service = mw.puzzlewareService;
			request.listener = mw;
			request.contentId = profileId;
			request.position = itemId;
			request.sessionId = type;
			request.mode = seconds;
			mw.setBookmarkCall = request.start();
		}
	}

	/**
	 * Builds the application state in dependency order: Firebase, lifecycle hooks, handler and
	 * executor, the network callback, the middleware URL lists, encrypted settings, profiles and
	 * access control, receivers, orientation, network monitoring, tile glows, Picasso and audio.
	 * Missing or inconsistent middleware URL resources throw and stop startup. Firebase failures
	 * are only logged.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		final String packageName = getPackageName();
		Log.i("TVBoxCore", "Starting " + packageName + ", version: 8.06.4-release");
		try {
			FirebaseApp.initializeApp(this);
			FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);
		} catch (Exception ex) {
			Log.w("TVBoxCore", "Cannot initialize firebase: " + ex);
		}
		registerActivityLifecycleCallbacks(this);
		ProcessLifecycleOwner.get().getLifecycle().addObserver(lifecycleObserver);
		appContext = getApplicationContext();
		mainHandler = new Handler(Looper.getMainLooper());
		// One worker thread, so tasks given to executor run strictly one after another.
		executor = Executors.newFixedThreadPool(1);
		connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);

		if (connectivityManager != null) {
			connectivityManager.registerDefaultNetworkCallback(defaultNetworkCallback);
		}

		mwNoAuthUrls = new ArrayList<>();
		mwUrls = new ArrayList<>();
		{
			TypedArray mwUrlArray;

			try {
				mwUrlArray = getResources().obtainTypedArray(R.array.mw_urls);
			} catch (Exception ex) {
				// Both middleware URL arrays are required resources; a missing or empty list stops
				// startup.
				throw new IllegalArgumentException("MW URLs are not present");
			}

			for (int i = 0; i < mwUrlArray.length(); ++i) {
				String s = mwUrlArray.getString(i);

				if (!TextUtils.isEmpty(s)) {
					mwUrls.add(s);
				}
			}
			mwUrlArray.recycle();
			if (mwUrls.isEmpty()) {
				throw new IllegalArgumentException("MW URLs must be configured!");
			}
		}
		{
			TypedArray mwNoAuthUrlArray;
			try {
				mwNoAuthUrlArray = getResources().obtainTypedArray(R.array.mw_noauth_urls);
			} catch (Exception ex) {
				throw new IllegalArgumentException("MW URLs are not present (no auth)");
			}
			// For example, mw_urls [A, B] with mw_noauth_urls ["", C] gives no-auth URLs [A, C];
			// arrays of different lengths throw.
			if (mwNoAuthUrlArray.length() != mwUrls.size()) {
				throw new IllegalArgumentException("MW URLs must come in pairs!");
			}
			for (int i = 0; i < mwNoAuthUrlArray.length(); ++i) {
				String s = mwNoAuthUrlArray.getString(i);
				// An empty no-auth URL falls back to the matching MW URL
				if (!TextUtils.isEmpty(s)) {
					mwNoAuthUrls.add(s);
				} else {
					mwNoAuthUrls.add(mwUrls.get(i));
				}
			}
			mwNoAuthUrlArray.recycle();
		}

		try {
			// An AES-256-GCM master key protects the preferences, with keys encrypted by
			// AES-256-SIV and values by AES-256-GCM. If creation fails, securePrefs stays null.
			MasterKey.Builder keyBuilder = new MasterKey.Builder(this);
			MasterKey.KeyScheme scheme = MasterKey.KeyScheme.AES256_GCM;

			keyBuilder.setKeyScheme(scheme);
			MasterKey masterKey = keyBuilder.build();
			securePrefs = (EncryptedSharedPreferences) EncryptedSharedPreferences.create(appContext, "secure_prefs", masterKey,
					EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV, EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM);
		} catch (Exception ex) {
			Log.e("TVBoxCore", "No  SharedPreferences? (" + ex.getMessage() + ")");
		}

		settings = new PCSettings(securePrefs);
		// Remember the version code we had installed the first time.
		if (settings.storage.getInt("firstInstalledVersion", 0) <= 0) {
			// Written only when no positive value is stored, so it keeps the code from the first
			// run.
			settings.storage.putValue(8000604, "firstInstalledVersion");
		}
		// Store the latest version code we had installed.
		if (settings.storage.getInt("latestInstalledVersion", 0) != 8000604) {
			settings.storage.putValue(8000604, "latestInstalledVersion");
		}

		profileManager = new ProfileManager();
		final ArrayList profileListeners = profileManager.listeners;
		// The contains check keeps the application from being registered as a profile listener
		// twice.
		if (!profileListeners.contains(this)) {
			profileListeners.add(this);
		}
		contentAccessControl = new ContentAccessControl(profileManager);

		notificationManager = new NotificationManager();
		lastUpdateTime = System.currentTimeMillis();
		lock.lock();
		// Picks the starting rotation in 0 to 4 under the lock.
		rotationIndex = new Random().nextInt(5);
		lock.unlock();

		// A not-exported receiver only accepts broadcasts from the system or this app.
		ContextCompat.registerReceiver(appContext, new LocaleChangedReceiver(), new IntentFilter(Intent.ACTION_LOCALE_CHANGED), ContextCompat.RECEIVER_NOT_EXPORTED);

		try {
			// SoLoader must load before native code is used; an IOException aborts startup.
			SoLoader.init(this, 0);
		} catch (IOException ex) {
			throw new RuntimeException(ex);
		}

		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		// Screen-off receiver. It pauses playback, cancels the pending idle timeout, clears the
		// current profile and takes the middleware client out of hyperactive mode.
		BroadcastReceiver screenOffReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Also removes the pending idle timeout and clears the active profile, so a
				// profile must be chosen again after the screen comes back on.
				if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
					final TVBoxPlayer tvBoxPlayer = CoreApplication.this.player;
					final Player exoPlayer = tvBoxPlayer != null ? tvBoxPlayer.exoPlayer : null;
					if (exoPlayer != null) {
						exoPlayer.setPlayWhenReady(false);
					}

					final CoreApplication application = CoreApplication.this;
					Handler mainHandler = application.mainHandler;
					if (mainHandler != null)
						mainHandler.removeCallbacks(application.idleTimeoutTask);

					application.profileManager.setActiveProfile(null);
					application.mwClient.setHyperactive(false);

					FirebaseCrashlytics.getInstance().log("Screen off");
				}
			}
		};
		ContextCompat.registerReceiver(this, screenOffReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);

		int rotation;
		try {
			DisplayManager dm = (DisplayManager) getSystemService(Context.DISPLAY_SERVICE);
			Display display = dm.getDisplay(Display.DEFAULT_DISPLAY);
			// Falls back to ROTATION_0 when the display cannot be read.
			rotation = display.getRotation();
		} catch (Exception ex) {
			Log.w("TVBoxCore", "Cannot get display rotation?! (" + ex + ")");
			rotation = Surface.ROTATION_0;
		}

		// Max with 1 avoids division by zero. At 0 or 180 degrees a ratio above 1 means the
		// natural orientation is landscape; at 90 or 270 the axes are swapped, so a ratio of at
		// most 1 means the same.
		final float screenRatio = UiUtils.getScreenDimension(appContext, false) / Math.max(UiUtils.getScreenDimension(appContext, true), 1.0f);
		final boolean naturalLandscape = (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) ? screenRatio > 1.0f : screenRatio <= 1.0f;

		orientationHelper = new OrientationHelper(appContext, mainHandler, naturalLandscape);
		orientationHelper.application = this;
		orientationState.setValue(orientationHelper.startOrientation);
		orientationHelper.enable();

		TypedArray netStateMonUrls = instance.appContext.getResources().obtainTypedArray(R.array.netstatemon_urls);
		// Only the first entry of netstatemon_urls is used, and an empty one is passed on as an
		// empty string.
		String netStateMonUrl = netStateMonUrls.getString(0);
		netStateMonUrls.recycle();
		netMonitor = new NetStateMon(appContext, TextUtils.isEmpty(netStateMonUrl) ? "" : netStateMonUrl);
		final List netListeners = netMonitor.listeners;
		if (!netListeners.contains(this)) {
			netListeners.add(this);
		}
		networkState.setValue(netMonitor.getStateInfo());

		if (templateGlowMap == null) {
			templateGlowMap = new HashMap<>();
		}

		// Glows are resolved once here; types without a glow are stored with a null value.
		templateGlowMap.put(GroupDataModel.TemplateType.NONE, getTemplateGlow(GroupDataModel.TemplateType.NONE));
		templateGlowMap.put(GroupDataModel.TemplateType.ROW, getTemplateGlow(GroupDataModel.TemplateType.ROW));
		templateGlowMap.put(GroupDataModel.TemplateType.SCREEN_WIDE, getTemplateGlow(GroupDataModel.TemplateType.SCREEN_WIDE));
		templateGlowMap.put(GroupDataModel.TemplateType.MEDIUM_16_9, getTemplateGlow(GroupDataModel.TemplateType.MEDIUM_16_9));
		templateGlowMap.put(GroupDataModel.TemplateType.BIG_16_9, getTemplateGlow(GroupDataModel.TemplateType.BIG_16_9));
		templateGlowMap.put(GroupDataModel.TemplateType.MEDIUM_2_3, getTemplateGlow(GroupDataModel.TemplateType.MEDIUM_2_3));
		templateGlowMap.put(GroupDataModel.TemplateType.BIG_2_3, getTemplateGlow(GroupDataModel.TemplateType.BIG_2_3));

		// Picasso loads images through an OkHttp client using the app cache directory
		Picasso.Builder picassoBuilder = new Picasso.Builder(appContext);
		final OkHttpClient.Builder builder = MwUtils.newClientBuilder(appContext.getCacheDir());
		OkHttpClient client = new OkHttpClient(builder);
		OkHttp3Downloader downloader = new OkHttp3Downloader(client);

		picassoBuilder.downloader(downloader);
		Picasso picasso = picassoBuilder.build();

		// Picasso accepts only one singleton per process and throws if one was already set.
		Picasso.setSingletonInstance(picasso);

		audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
	}

	/**
	 * Releases in dependency order and clears the static instance last. The platform calls
	 * onTerminate only in emulated processes, so this cleanup does not run on real devices.
	 */
	@Override
	public final void onTerminate() {
		// The client is shut down first: going idle releases the player, so it must still be set
		if (mwClient != null) {
			mwClient.shutdown();
			mwClient = null;
		}

		if (player != null) {
			player.setActive(false);
			player = null;
		}

		streamVx = null;
		ProcessLifecycleOwner.get().getLifecycle().removeObserver(lifecycleObserver);

		if (profileManager != null) {
			final ArrayList profileListeners = profileManager.listeners;
			if (profileListeners.contains(this)) {
				profileListeners.remove(this);
			}
			profileManager = null;
		}

		if (connectivityManager != null) {
			connectivityManager.unregisterNetworkCallback(defaultNetworkCallback);
		}

		if (orientationHelper != null) {
			orientationHelper.application = null;
			orientationHelper.handler.removeCallbacks(orientationHelper.delayedRunnable);
			orientationHelper = null;
		}

		// The lock is dropped, so lock-holding code must not run after this point.
		lock = null;
		super.onTerminate();
		instance = null;
	}

	/**
	 * Gets VOD play parameters for a given item ID
	 *
	 * @param itemId   The item ID
	 * @param fragment The fragment to send data to
	 * @return A call handle, or null without an MW client
	 */
	public final Call getVodPlayParams(final long itemId, final VodPlayParamsRequest.RequestFinished fragment) {
		final PuzzlewareMW mw = mwClient;

		if (mw == null) {
			return null;
		}

		final RemoteAPI.PuzzlewareService service = mw.puzzlewareService;
		// Unlike the product requests, the language list is built with false as the last argument;
		// null becomes an empty string.
		final String language = LangUtils.buildLanguageList(mw.language, mw.audioLanguage, mw.subtitleLanguage, false);
		final VodPlayParamsRequest request = new VodPlayParamsRequest();
		request.service = service;
		request.target = (Fragment) fragment;
		request.assetId = itemId;
		request.profileId = language == null ? "" : language;
		return request.start();
	}

	/**
	 * Gets an EPG list for a given channel ID, with TV bookmarks applied
	 *
	 * @param channelId The channel ID
	 * @return The EPG event list, or null if EPG is not available
	 * @see Bookmarks#applyBookmarks(List, List)
	 */
	public final List<EpgDataModel> getEpgList(final long channelId) {
		List<EpgDataModel> source;

		// Lookup order is the current-channel cache, then the previous-channel cache, then
		// epgByChannel; a cache slot counts only once its list has arrived.
		if (currentEpgCache.first == channelId && currentEpgCache.second != null) {
			source = currentEpgCache.second;
		} else if (previousEpgCache.first == channelId && previousEpgCache.second != null) {
			source = previousEpgCache.second;
		} else {
			source = epgByChannel.get(channelId);
		}

		ArrayList<BookmarkDataModel> bookmarkList = bookmarks.getValue() == null ? new ArrayList<>() : Bookmarks.filterBookmarks(bookmarks.getValue(), BookmarkDataModel.Type.TVRADIO, channelId);
		// Bookmarks for the channel are attached to the events. The result is an unmodifiable
		// view, so callers cannot change it.
		List<EpgDataModel> eventList = Bookmarks.attachEpgBookmarks(source, bookmarkList);
		return eventList == null ? null : Collections.unmodifiableList(eventList);
	}

	/**
	 * Gets the EPG event for a given channel ID and time
	 *
	 * @param channelId The ID of the channel to get EPG for
	 * @param time      The epoch timestamp for which to fetch EPG, or {@link Long#MAX_VALUE} for now
	 * @return The {@link EpgDataModel} item, or null if not found
	 */
	public final EpgDataModel getEpgAt(final long channelId, final long time) {
		List<EpgDataModel> eventList;

		if (currentEpgCache.first == channelId && currentEpgCache.second != null) {
			eventList = currentEpgCache.second;
		} else if (previousEpgCache.first == channelId && previousEpgCache.second != null) {
			eventList = previousEpgCache.second;
		} else {
			eventList = epgByChannel.get(channelId);
		}

		if (eventList != null) {
			// Long.MAX_VALUE stands for the current time.
			final long eventTime = (time == Long.MAX_VALUE) ? System.currentTimeMillis() : time;

			for (final EpgDataModel e : eventList) {
				// Intervals are half-open: for an event from 20:00 to 21:00, 21:00 already matches
				// the next event. A copy is returned so callers cannot change the cached event.
				if (eventTime >= e.startTime && eventTime < e.endTime) {
					return new EpgDataModel(e);
				}
			}
		}

		return null;
	}

	/**
	 * Gets the EPG event for a given channel model item. See {@link #getEpgAt(long, long)}.
	 *
	 * @param channel The channel to get EPG for
	 * @param time    The epoch timestamp for which to fetch EPG
	 * @return The {@link EpgDataModel} item, or null if not found
	 */
	public final EpgDataModel getEpgOfChannel(final ChannelDataModel channel, final long time) {
		return channel == null ? null : getEpgAt(channel.id, time);
	}

	/**
	 * Gets the EPG event of the current playback
	 *
	 * @return The current EPG event, or null
	 */
	public final EpgDataModel getCurrentEpg() {
		if (currentItem == null) {
			return null;
		}

		if (currentItem.isLive()) {
			// Uses the clock at the live edge and the player position otherwise.
			final long time = (playbackPosition == Long.MAX_VALUE) ? System.currentTimeMillis() : player.getPosition();
			final EpgDataModel epgItem = getEpgOfChannel(getChannelOrDefault(currentItem), time);

			// Without a matching EPG entry, an event item falls back to its own data, but only
			// while the time lies inside that event.
			if (epgItem == null && currentItem.isEpg()) {
				final EpgDataModel itemEpg = getEpgFor(currentItem);

				if (itemEpg != null && time >= itemEpg.startTime && time < itemEpg.endTime) {
					return itemEpg;
				}

				return null;
			}

			return epgItem;
		} else if (currentItem.isNpvr()) {
			// Recording and timeshift items return a copy of their own event data.
			return new EpgDataModel(Objects.requireNonNull(currentItem.npvr));
		} else if (currentItem.isTimeshift()) {
			return new EpgDataModel(Objects.requireNonNull(currentItem.timeshift));
		}

		return null;
	}

	/**
	 * Gets the current {@link Activity} if any
	 *
	 * @return The current {@link Activity}
	 */
	public final Activity getCurrentActivity() {
		final WeakReference<Activity> reference = currentActivityRef;
		// The weak reference does not keep a destroyed activity alive; null means no activity is
		// current.
		return reference == null ? null : reference.get();
	}

	/**
	 * Gets the channel of a playable item
	 *
	 * @param item The item for which the channel shall be returned
	 * @return The channel, or an empty channel if none is found
	 */
	public final ChannelDataModel getChannelOrDefault(final PlayableItemDataModel item) {
		final ChannelDataModel c = getChannelOfItem(item);
		// Never returns null: a missing channel becomes a new empty ChannelDataModel, so callers
		// can read fields without checks.
		return c == null ? new ChannelDataModel() : c;
	}

	/**
	 * Gets the channel of a playable item
	 *
	 * @param item The item for which the channel shall be returned
	 * @return The channel, or null if there is none
	 */
	public final ChannelDataModel getChannelOfItem(final PlayableItemDataModel item) {
		if (item.isChannel()) {
			// Channel items prefer the fresh object from the loaded list and fall back to their
			// own copy; event items only come from the list.
			ChannelDataModel channel = item.channel;
			final ChannelDataModel found = findChannel(channel.id);

			if (found == null) {
				return channel;
			} else {
				return found;
			}
		} else if (item.isEpg()) {
			return findChannel(item.epg.channelId);
		} else if (item.isTimeshift()) {
			return findChannel(item.timeshift.channelId);
		} else if (item.isNpvr()) {
			return findChannel(item.npvr.channelId);
		}

		return null;
	}

	/**
	 * Gets the current channel ID
	 *
	 * @return The current channel, or {@link Long#MAX_VALUE} if not playing
	 */
	public final long getCurrentChannelId() {
		// Long.MAX_VALUE means nothing plays, which findChannel treats as no channel.
		return (currentItem != null) ? currentItem.getChannelId() : Long.MAX_VALUE;
	}

	public final String getNetworkType() {
		ConnectivityManager cm = (ConnectivityManager)
				appContext.getSystemService(CONNECTIVITY_SERVICE);
		NetworkCapabilities capabilities = null;
		if (cm != null) {
			Network network = cm.getActiveNetwork();
			if (network != null) {
				capabilities = cm.getNetworkCapabilities(network);
			}
		}
		String type = "unknown";
		// Checks cellular before ethernet before Wi-Fi, so a network with several transports
		// reports the first of these; no active network gives unknown.
		if (capabilities != null) {
			if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR))
				type = "cellular";
			else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET))
				type = "ethernet";
			else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI))
				type = "wifi";
		}
		return type;
	}

	@Override
	public final void onActivityStarted(final Activity activity) {
	}

	@Override
	public final void onActivityResumed(final Activity activity) {
	}

	@Override
	public final void onActivityPaused(final Activity activity) {
	}

	@Override
	public final void onActivityStopped(final Activity activity) {
	}

	@Override
	public final void onActivitySaveInstanceState(final Activity activity, final Bundle outState) {
	}

	/**
	 * Holds only the application reference it is given.
	 */
	public class PlayerAuthProvider {
		public final TVBoxApplication app;

		public PlayerAuthProvider(final TVBoxApplication app) {
			this.app = app;
		}
	}

	/**
	 * Holds only the application reference it is given.
	 */
	public class PlayerSettingsProvider {
		public final TVBoxApplication app;

		public PlayerSettingsProvider(final TVBoxApplication app) {
			this.app = app;
		}
	}

	public class PlayerHttpClientBuilderProvider {
		/** A client builder for the player's own requests (the CAS keys), set up as the middleware's, with no cache */
		public final OkHttpClient.Builder newClientBuilder() {
			return MwUtils.newClientBuilder(null);
		}
	}

	public class LocaleChangedReceiver extends BroadcastReceiver {
		@Override
		public final void onReceive(final Context context, final Intent intent) {
			// Pushes the new locale into the middleware languages, rebuilds date formats and
			// recreates the two notification channels.
			if (Intent.ACTION_LOCALE_CHANGED.equals(intent.getAction())) {
				final CoreApplication application = CoreApplication.this;
				application.updateLanguages();
				DateUtils.initFormats(true);
				NotificationUtils.createNotificationChannel(NotificationsEnableDialog.EnableFor.REMINDERS_CHANNEL, null);
				NotificationUtils.createNotificationChannel(NotificationsEnableDialog.EnableFor.GENERIC_NOTIFICATION_CHANNEL, null);
			}
		}
	}

	/**
	 * Static so the system can instantiate it; it reaches the notification manager through the
	 * static instance, which must exist.
	 */
	public static class NotificationAlarmReceiver extends BroadcastReceiver {
		@Override
		public final void onReceive(final Context context, final Intent intent) {
			CoreApplication.instance.notificationManager.handleAlarm(intent);
		}
	}

	/**
	 * Receives middleware callbacks and updates the application's LiveData. Full responses replace
	 * lists wholesale, while single adds and deletes edit the current list in place.
	 */
	public class PuzzlewareClientListener implements PuzzlewareMW.MwStatusListener {
		public final TVBoxApplication app;

		public PuzzlewareClientListener(final TVBoxApplication app) {
			this.app = app;
		}

		@Override
		public final void onNpvr(final RemoteAPI.PuzzlewareNpvrResp npvrResp) {
			// A null response or item list posts an empty list, clearing recordings.
			final List<NpvrDataModel> npvr = new ArrayList<>();
			if (npvrResp != null) {
				List<RemoteAPI.PuzzlewareNpvrData> items = npvrResp.items;
				if (items != null) {
					for (RemoteAPI.PuzzlewareNpvrData item : items) {
						npvr.add(item.toModel());
					}
				}
			}
			app.npvrItems.setValue(npvr);
		}

		@Override
		public final void onNotifications(final List<RemoteAPI.PuzzlewareNotificationItem> items) {
			// Conversion happens here; the notification manager's executor handles the result.
			final ArrayList converted = new ArrayList<>();
			if (items != null) {
				for (RemoteAPI.PuzzlewareNotificationItem item : items) {
					converted.add(item.toModel());
				}
			}

			final NotificationManager manager = app.notificationManager;
			manager.executor.execute(new TaskRunnable(21, manager, converted));
		}

		@Override
		public final void onAvatarsUpdated(final List<RemoteAPI.PuzzlewareCustomerAvatarData> avatars) {
			// Replaces the avatar list; null input posts an empty one.
			final List<AvatarDataModel> models = new ArrayList<>();

			if (avatars != null) {
				for (RemoteAPI.PuzzlewareCustomerAvatarData p : avatars) {
					models.add(p.toModel());
				}
			}

			app.profileManager.avatars.setValue(models);
		}

		@Override
		public final void onProfilesChanged() {
			// Profile changes refresh profiles only, keeping the avatar list.
			loadProfiles(app, false);
		}

		@Override
		public final void onBookmarks(final List<RemoteAPI.PuzzlewareBookmarkData> items) {
			// Replaces all bookmarks; null input posts an empty list.
			final List<BookmarkDataModel> models = new ArrayList<>();

			if (items != null) {
				for (RemoteAPI.PuzzlewareBookmarkData b : items) {
					models.add(b.toModel());
				}
			}

			app.bookmarks.setValue(models);
		}

		@Override
		public final void onBookmarkSet(final RemoteAPI.PuzzlewareBookmarkData bookmark) {
			MutableLiveData<List<BookmarkDataModel>> bookmarkLiveData = app.bookmarks;
			// Appends to the current list object and posts that same object; if no list is loaded,
			// null is posted again and the bookmark is not kept.
			List<BookmarkDataModel> list = bookmarkLiveData.getValue();

			if (list != null) {
				list.add(bookmark.toModel());
			}

			bookmarkLiveData.setValue(list);
		}

		@Override
		public final void onNpvrDeleted(final long channelId, final long eventId) {
			final MutableLiveData<List<NpvrDataModel>> livedata = app.npvrItems;
			List<NpvrDataModel> npvrList = livedata.getValue();

			if (npvrList == null) {
				npvrList = new ArrayList<>();
			}

			// Removes the first recording matching both the event ID and the channel ID, then
			// posts a copy; without a match, nothing is posted.
			for (int pos = 0; pos < npvrList.size(); ++pos) {
				final NpvrDataModel model = npvrList.get(pos);

				if (model.id != eventId || model.channelId != channelId) {
					continue;
				}

				npvrList.remove(pos);

				final ArrayList<NpvrDataModel> newList = new ArrayList<>(npvrList.size());
				newList.addAll(npvrList);
				livedata.setValue(newList);
				break;
			}
		}

		@Override
		public final void onNpvrAdded(final RemoteAPI.PuzzlewareNpvrPostResp npvrResp) {
			final MutableLiveData<List<NpvrDataModel>> livedata = app.npvrItems;
			List<NpvrDataModel> npvrList = livedata.getValue();

			if (npvrList == null) {
				npvrList = new ArrayList<>();
			}

			// The response must carry a recording; a recording whose ID is already present is
			// ignored.
			NpvrDataModel model = npvrResp.npvr.toModel();

			// Prevent adding duplicates
			for (NpvrDataModel item : npvrList) {
				if (item.id == model.id) {
					return;
				}
			}

			// Appends to the current list and reposts it; a missing list starts as a new one.
			npvrList.add(model);
			livedata.setValue(npvrList);
		}

		@Override
		public final void onReminders(final List<RemoteAPI.PuzzlewareReminderData> items) {
			// Replaces all reminders; null input posts an empty list.
			final List<ReminderDataModel> models = new ArrayList<>();

			if (items != null) {
				for (RemoteAPI.PuzzlewareReminderData r : items) {
					models.add(r.toModel());
				}
			}

			app.reminders.setValue(models);
		}

		@Override
		public final void onReminderAdded(final RemoteAPI.PuzzlewareReminderData reminder) {
			final MutableLiveData<List<ReminderDataModel>> livedata = app.reminders;
			List<ReminderDataModel> itemList = livedata.getValue();

			if (itemList == null) {
				itemList = new ArrayList<>();
			}

			ReminderDataModel model = reminder.toModel();

			// Prevent adding duplicates
			for (ReminderDataModel item : itemList) {
				// Reminders are treated as duplicates by equal title.
				if (item.title.equals(model.title)) {
					return;
				}
			}

			itemList.add(model);
			livedata.setValue(itemList);
		}

		@Override
		public final void onReminderDeleted(final String reminderTitle) {
			final MutableLiveData<List<ReminderDataModel>> livedata = app.reminders;

			// An empty title is ignored. Otherwise the first reminder with that title is removed
			// and a copy of the list is posted.
			if (TextUtils.isEmpty(reminderTitle)) {
				return;
			}

			List<ReminderDataModel> itemList = livedata.getValue();

			if (itemList == null) {
				itemList = new ArrayList<>();
			}

			for (int pos = 0; pos < itemList.size(); ++pos) {
				final ReminderDataModel model = itemList.get(pos);

				if (!model.title.equals(reminderTitle)) {
					continue;
				}

				itemList.remove(pos);

				final ArrayList<ReminderDataModel> newList = new ArrayList<>(itemList.size());
				newList.addAll(itemList);
				livedata.setValue(newList);
				break;
			}
		}

		@Override
		public final void onWishlist(final List<RemoteAPI.PuzzlewareWishlistItemData> itemList) {
			// Replaces the wishlist; null input posts an empty list.
			final List<WishlistItemDataModel> newList = new ArrayList<>();

			if (itemList != null) {
				for (RemoteAPI.PuzzlewareWishlistItemData item : itemList) {
					newList.add(item.toModel());
				}
			}

			app.wishlist.setValue(newList);
		}

		@Override
		public final void onWishlistItemAdded(final RemoteAPI.PuzzlewareWishlistItemData wishlistItem) {
			final MutableLiveData<List<WishlistItemDataModel>> livedata = app.wishlist;
			List<WishlistItemDataModel> itemList = livedata.getValue();

			if (itemList == null) {
				itemList = new ArrayList<>();
			}

			WishlistItemDataModel model = wishlistItem.toModel();

			// Prevent adding duplicates
			for (WishlistItemDataModel item : itemList) {
				// Wishlist entries are treated as duplicates by equal stableId.
				if (item.stableId == model.stableId) {
					return;
				}
			}

			itemList.add(model);
			livedata.setValue(itemList);
		}

		@Override
		public final void onServerCode(final int serverCode) {
			final MutableLiveData<List<WishlistItemDataModel>> livedata = app.wishlist;
			List<WishlistItemDataModel> itemList = livedata.getValue();

			if (itemList == null) {
				itemList = new ArrayList<>();
			}

			// Removes the first wishlist entry whose stableId equals serverCode and posts a copy;
			// without a match, nothing changes.
			for (int pos = 0; pos < itemList.size(); ++pos) {
				final WishlistItemDataModel model = itemList.get(pos);

				if (model.stableId != serverCode) {
					continue;
				}

				itemList.remove(pos);

				final ArrayList<WishlistItemDataModel> newList = new ArrayList<>(itemList.size());
				newList.addAll(itemList);
				livedata.setValue(newList);
				break;
			}
		}

		@Override
		public final void onStateChanged(final MwClientState newState) {
			// Posts the state before the checks below, which read it back from the LiveData.
			app.clientState.setValue(newState);

			// Remove any posted idle timeout task
			final Handler handler = app.mainHandler;

			if (handler != null) {
				handler.removeCallbacks(app.idleTimeoutTask);
			}

			// When logged in, profiles and avatars are loaded. Outside TV mode, a customer not yet
			// stored fetches an FCM token if a FirebaseApp exists, and the token goes to authTask.
			if (MwUtils.isLoggedIn(app.clientState.getValue())) {
				loadProfiles(app, true);

				if (!CoreUtils.isTvMode()) {
					final PCSettings appSettings = app.settings;
					final PuzzlewareMW mw = app.mwClient;
					final RemoteAPI.PuzzlewareUserData userData = (mw != null) ? mw.userData : null;

					if (!appSettings.isCustomerStored(userData == null ? -1L : userData.customerId)) {
						final ArrayList apps;

						apps = new ArrayList<>(FirebaseApp.getApps(app.appContext));

						if (!apps.isEmpty()) {
							// Fetch the FCM token; the result goes to the auth task
							FirebaseMessaging messaging;

							messaging = FirebaseMessaging.getInstance();

							final Task token = messaging.getToken();
							token.addOnCompleteListener(app.authTask);
						}
					}
				}

				return;
			}

			// Reaching IDLE clears all account data, the active profile and the player; other
			// non-logged-in states change nothing here.
			if (newState == MwClientState.IDLE) {
				app.resetData(true);
				app.profileManager.setActiveProfile(null);
				app.player.release();
			}
		}

		@Override
		public final void onDeviceAuthChanged() {
			// A null response posts an empty model instead of null.
			RemoteAPI.PuzzlewareDeviceAuthResp deviceAuthResp = app.mwClient.deviceAuthResp;

			if (deviceAuthResp == null) {
				app.deviceAuth.setValue(new DeviceAuthDataModel());
				return;
			}

			app.deviceAuth.setValue(deviceAuthResp.toModel());
		}

		@Override
		public final void onChannelsLoaded(final List<RemoteAPI.PuzzlewareGenreData> genres_raw, final List<RemoteAPI.PuzzlewareChannelData> channels_raw) {
			final CoreApplication instance = app;
			final MutableLiveData<List<ChannelDataModel>> channels = instance.channels;
			Log.w("TVBoxCore", "Channel list loaded...");

			final ArrayList<GenreDataModel> genreList = new ArrayList<>();

			// Genres are posted before the channels are processed.
			if (genres_raw != null) {
				for (RemoteAPI.PuzzlewareGenreData g : genres_raw) {
					genreList.add(g.toModel());
				}
			}

			instance.genres.setValue(genreList);

			final ArrayList<ChannelDataModel> channelList = new ArrayList<>();
			boolean currentChannelPresent = false;
			ChannelDataModel newCurrentChannel = null;
			ChannelDataModel playingChannel = null;

			if (channels_raw != null) {
				for (RemoteAPI.PuzzlewareChannelData c : channels_raw) {
					final ChannelDataModel model = c.toModel();
					channelList.add(model);

					// While converting, notes whether the remembered channel and the playing
					// channel are still in the list.
					if (instance.currentChannel != null && instance.currentChannel.id == model.id) {
						currentChannelPresent = true;
					}

					if (instance.currentItem != null && instance.currentItem.getChannelId() == model.id) {
						playingChannel = model;
					}
				}
			}

			// Clear the cached EPG of channels that are gone
			final List<ChannelDataModel> oldChannels = channels.getValue();

			// Compares old and new lists by ID. For each channel that vanished, any EPG cache slot
			// and table entry holding its EPG is dropped.
			if (oldChannels != null) {
				final ArrayList<ChannelDataModel> invalidChannels = new ArrayList<>();

				for (final ChannelDataModel oldChannel : oldChannels) {
					boolean missing = true;

					for (final ChannelDataModel newChannel : channelList) {
						if (oldChannel.id == newChannel.id) {
							missing = false;
							break;
						}
					}

					if (missing) {
						invalidChannels.add(oldChannel);
					}
				}

				for (final ChannelDataModel invalidChannel : invalidChannels) {
					final long channelId = invalidChannel.id;
					final long epgCacheChannelId = instance.currentEpgCache.first;

					if (epgCacheChannelId == channelId) {
						instance.currentEpgCache = new Pair<>(-1L, null);
					}

					final long previousEpgCacheChannelId = instance.previousEpgCache.first;

					if (previousEpgCacheChannelId == channelId) {
						instance.previousEpgCache = new Pair<>(-1L, null);
					}

					instance.epgByChannel.remove(channelId);
				}
			}

			if (!currentChannelPresent) {
				instance.currentChannel = null;
			}

			// Live playback stops when its channel is gone or no longer subscribed.
			if (instance.currentItem != null && instance.currentItem.isLive() && (playingChannel == null || !playingChannel.subscribed)) {
				final Player exoPlayer = instance.player.exoPlayer;

				if (exoPlayer != null) {
					exoPlayer.stop();
				}
			} else {
				newCurrentChannel = playingChannel;
			}

			if (instance.currentItem != null && instance.currentItem.isLive() && newCurrentChannel != null) {
				// findChannel still reads the old list here, because the new one is posted only at
				// the end. That lets a changed stream URL be detected.
				ChannelDataModel oldMetadata = instance.findChannel(newCurrentChannel.id);

				if (oldMetadata != null && !oldMetadata.streamUrl.equals(newCurrentChannel.streamUrl)) {
					// The stream URL changed, restart the playback
					CoreUtils.showSnackbarById(R.string.notify_of_stream_restart_on_new_network);

					// Event items restart at the player position, falling back to the stored
					// start; other live items restart at the live edge. Demo users are not
					// restarted.
					if (instance.currentItem.isEpg()) {
						long when = instance.player.getPosition();

						if (when < 1) {
							when = instance.playbackPosition;
						}

						if (!instance.isDemoUser()) {
							instance.startPlayback(new PlayableItemDataModel(newCurrentChannel), when);
						}
					} else if (!instance.isDemoUser()) {
						instance.startPlayback(new PlayableItemDataModel(newCurrentChannel), Long.MAX_VALUE);
					}
				}

				// Marks the new object for the playing channel before the list is posted.
				newCurrentChannel.playing = true;
			}

			// Sorted by LCN before posting.
			Collections.sort(channelList, new ChannelDataModel.LcnComparator());

			// Refresh the channel subscription overrides for content access
			final SubscriptionOverride.ContentType type = SubscriptionOverride.ContentType.CHANNEL;
			// Channel overrides are dropped and rebuilt from each channel's subscribed flag, so
			// access checks follow the new subscriptions.
			instance.contentAccessControl.overrides.values().removeIf(new ChannelFilterPredicate(type, 1));

			for (final ChannelDataModel c : channelList) {
				final ContentAccessControl control = instance.contentAccessControl;

				if (c == null) {
					continue;
				}

				final SubscriptionOverride override = new SubscriptionOverride(type, c.id, c.subscribed);
				control.overrides.put(override.computeKey(), override);
			}

			// Posts the new list, then derives the filtered lists from it.
			channels.setValue(channelList);
			instance.updateChannelsAndGenres();
		}

		@Override
		public final void onEpg(final long channelId, final boolean asCurrentEpg, final List<RemoteAPI.PuzzlewareEpgData> epgList) {
			PlayableItemDataModel ci = app.currentItem;

			// EPG for the live channel that is playing also restarts the bookmark monitor's EPG
			// poll.
			if (ci != null && ci.isLive() && app.currentItem.getChannelId() == channelId) {
				app.bookmarkMonitor.scheduleEpgPoll();
			}

			ArrayList<EpgDataModel> eventList = new ArrayList<>();

			if (epgList != null && !epgList.isEmpty()) {
				for (final RemoteAPI.PuzzlewareEpgData data : epgList) {
					eventList.add(data.toModel());
				}
			}

			// Current-EPG results fill only cache slots still assigned to that channel, so a slot
			// that moved on in the meantime is not overwritten. Other results go into the table.
			if (asCurrentEpg) {
				if (app.currentEpgCache.first == channelId) {
					app.currentEpgCache = new Pair<>(channelId, eventList);
				}

				if (app.previousEpgCache.first == channelId) {
					app.previousEpgCache = new Pair<>(channelId, eventList);
				}
			} else {
				app.epgByChannel.put(channelId, eventList);
			}

			// Announces which channel's EPG was updated.
			app.lastChannelId.setValue(channelId);
		}
	}

	public class VolumeChangeReceiver extends BroadcastReceiver {
		public final TVBoxApplication app;

		public VolumeChangeReceiver(final TVBoxApplication app) {
			this.app = app;
		}

		@Override
		public final void onReceive(final Context context, final Intent intent) {
			// Reports the STREAM_MUSIC volume as an integer step each time this action arrives.
			if ("android.media.VOLUME_CHANGED_ACTION".equals(intent.getAction())) {
				final TVBoxApplication appSafety = app;
				final AudioManager audioManagerSafety = appSafety.audioManager;
				if (audioManagerSafety != null) {
					appSafety.volumeSubject.onNext(audioManagerSafety.getStreamVolume(AudioManager.STREAM_MUSIC));
				}
			}
		}
	}

	/**
	 * Reacts to the whole process entering and leaving the foreground rather than to single
	 * activities.
	 */
	public class CoreActivityLifecycleObserver implements DefaultLifecycleObserver {
		public final TVBoxApplication app;

		public CoreActivityLifecycleObserver(final TVBoxApplication app) {
			this.app = app;
		}

		@Override
		public final void onStart(final LifecycleOwner owner) {
			final Handler handler = app.mainHandler;

			if (handler != null) {
				handler.removeCallbacks(app.idleTimeoutTask);
			}

			app.lock.lock();
			app.rotationIndex = (app.rotationIndex + 1) % 5;
			app.lock.unlock();

			final NetStateMon monitor = app.netMonitor;
			// The network state is reset and probing restarted; the network callback and the probe
			// only run when a probe URL is set.
			monitor.setState(NetStateMon.State.UNKNOWN, null);
			monitor.cancelProbe();
			monitor.handler.removeCallbacks(monitor.checkRunnable);

			if (!TextUtils.isEmpty(monitor.probeUrl)) {
				if (monitor.connectivityManager != null) {
					monitor.connectivityManager.registerDefaultNetworkCallback(monitor.networkCallback);
				}

				monitor.handler.post(monitor.checkRunnable);
			}

			app.started = true;
			// Switches the middleware client into hyperactive mode and registers the volume
			// receiver until onStop.
			app.mwClient.setHyperactive(true);
			ContextCompat.registerReceiver(app.appContext, app.volumeReceiver, new IntentFilter("android.media.VOLUME_CHANGED_ACTION"), ContextCompat.RECEIVER_NOT_EXPORTED);
		}

		@Override
		public final void onStop(final LifecycleOwner owner) {
			// Schedules the idle timeout 60 seconds after the app leaves the foreground, replacing
			// any pending one.
			final CoreTask idleTimeoutTask = app.idleTimeoutTask;
			final Handler handler = app.mainHandler;
			if (handler != null) {
				handler.removeCallbacks(idleTimeoutTask);
				app.mainHandler.postDelayed(idleTimeoutTask, 60000L);
			}

			app.isSessionActive = false;
			final NetStateMon monitor = app.netMonitor;
			// Resets the network state and stops probing; the callback is unregistered only when
			// onStart would have registered it.
			monitor.setState(NetStateMon.State.UNKNOWN, null);
			monitor.cancelProbe();
			monitor.handler.removeCallbacks(monitor.checkRunnable);

			if (!TextUtils.isEmpty(monitor.probeUrl) && monitor.connectivityManager != null) {
				monitor.connectivityManager.unregisterNetworkCallback(monitor.networkCallback);
			}

			app.started = false;
			// Unregisters the receiver that onStart registered, so each start must be followed by
			// a stop.
			app.appContext.unregisterReceiver(app.volumeReceiver);
		}
	}
}
