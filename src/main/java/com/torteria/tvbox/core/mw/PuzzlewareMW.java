package com.torteria.tvbox.core.mw;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.torteria.tvbox.common.LangUtils;
import com.torteria.tvbox.core.CoreApplication;
import com.torteria.tvbox.core.helper.PCSettings;
import com.torteria.tvbox.core.mw.data.PrioritisableData;
import com.torteria.tvbox.core.mw.data.QueuedEpgLoad;
import com.torteria.tvbox.core.mw.requests.AddReminderRequest;
import com.torteria.tvbox.core.mw.requests.AddWishlistItemRequest;
import com.torteria.tvbox.core.mw.requests.BookmarksRequest;
import com.torteria.tvbox.core.mw.requests.CustomerAvatarsRequest;
import com.torteria.tvbox.core.mw.requests.CustomerProfilesRequest;
import com.torteria.tvbox.core.mw.requests.DelNpvrRequest;
import com.torteria.tvbox.core.mw.requests.DelReminderRequest;
import com.torteria.tvbox.core.mw.requests.DeviceAuthRequest;
import com.torteria.tvbox.core.mw.requests.EpgRequest;
import com.torteria.tvbox.core.mw.requests.GenresRequest;
import com.torteria.tvbox.core.mw.requests.LoginRequest;
import com.torteria.tvbox.core.mw.requests.NotificationsRequest;
import com.torteria.tvbox.core.mw.requests.NpvrRequest;
import com.torteria.tvbox.core.mw.requests.RemindersRequest;
import com.torteria.tvbox.core.mw.requests.SetBookmarkRequest;
import com.torteria.tvbox.core.mw.requests.SetCustomerProfileRequest;
import com.torteria.tvbox.core.mw.requests.SetNpvrRequest;
import com.torteria.tvbox.core.mw.requests.SetUserInfoRequest;
import com.torteria.tvbox.core.mw.requests.UserInfoRequest;
import com.torteria.tvbox.core.mw.requests.WishlistRequest;
import com.torteria.tvbox.core.net.FbAnalytics;
import com.torteria.tvbox.models.ChannelDataModel;
import com.torteria.tvbox.models.ProfileDataModel;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import okhttp3.Authenticator;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Route;

import okio.BufferedSource;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The middleware client. It logs in (username and password, or a device code the user confirms
 * elsewhere), keeps the session (the refresh token stays in the settings for resumeSession, and a
 * 401 gets a new access token), loads the customer's data and hands every result to
 * statusListeners on the main thread. Server-sent events go to ExternalEventManager.
 */
public class PuzzlewareMW implements AddReminderRequest.RequestFinished, AddWishlistItemRequest.RequestFinished,
		BookmarksRequest.RequestFinished, CustomerAvatarsRequest.RequestFinished, DelNpvrRequest.RequestFinished,
		DelReminderRequest.RequestFinished, NotificationsRequest.RequestFinished, NpvrRequest.RequestFinished,
		RemindersRequest.RequestFinished, SetBookmarkRequest.RequestFinished, SetNpvrRequest.RequestFinished,
		WishlistRequest.RequestFinished, SetUserInfoRequest.RequestFinished {

	/**
	 * Gets the client's state and data, always on the main thread.
	 */
	public interface MwStatusListener {
		void onStateChanged(MwClientState state);

		void onDeviceAuthChanged();

		void onProfilesChanged();

		// The customer's avatars
		void onAvatarsUpdated(List<RemoteAPI.PuzzlewareCustomerAvatarData> avatars);

		void onChannelsLoaded(List<RemoteAPI.PuzzlewareGenreData> genres, List<RemoteAPI.PuzzlewareChannelData> channels);

		void onEpg(long channelId, boolean asCurrentEpg, List<RemoteAPI.PuzzlewareEpgData> epg);

		void onBookmarks(List<RemoteAPI.PuzzlewareBookmarkData> bookmarks);

		void onBookmarkSet(RemoteAPI.PuzzlewareBookmarkData bookmark);

		void onNpvr(RemoteAPI.PuzzlewareNpvrResp npvr);

		void onNpvrAdded(RemoteAPI.PuzzlewareNpvrPostResp npvr);

		void onNpvrDeleted(long channelId, long eventId);

		void onReminders(List<RemoteAPI.PuzzlewareReminderData> reminders);

		void onReminderAdded(RemoteAPI.PuzzlewareReminderData reminder);

		void onReminderDeleted(String reminderId);

		void onWishlist(List<RemoteAPI.PuzzlewareWishlistItemData> items);

		void onWishlistItemAdded(RemoteAPI.PuzzlewareWishlistItemData item);

		// A wishlist item was deleted
		void onServerCode(int itemId);

		default void onWishlistItemDeleted(int itemId) {
			onServerCode(itemId);
		}

		void onNotifications(List<RemoteAPI.PuzzlewareNotificationItem> items);
	}

	private static final String TAG = "TVBoxCore";
	private static final String KEY_REFRESH_TOKEN = "mwRefreshToken";
	private static final String KEY_CLIENT_ID = "mwClientId";
	// A failed load is tried again after this many seconds
	private static final int RETRY_SEC = 30;
	// At most this many EPG loads run at once
	private static final int EPG_PARALLEL = 2;
	/**
	 * 24 × 3,600,000 = 86,400,000 ms.
	 */
	private static final long DAY_MS = 86400000L;
	private static final PrioritisableData.PrioritisableDataComparator EPG_ORDER = new PrioritisableData.PrioritisableDataComparator();

	public MwClientState state = MwClientState.IDLE;
	public RemoteAPI.PuzzlewareService puzzlewareService;
	public final ArrayList<MwStatusListener> statusListeners = new ArrayList<>();
	public RemoteAPI.PuzzlewareUserData userData;
	public List<RemoteAPI.PuzzlewareCustomerProfileData> customerProfiles;
	public RemoteAPI.PuzzlewareDeviceAuthResp deviceAuthResp;
	public MwLoginError loginError;
	// The genres: GenresRequest keeps them here until the channels arrive
	public List<RemoteAPI.PuzzlewareGenreData> channels;

	public String username;
	public String password;
	// A session that is not kept for resumeSession
	public boolean noOfflineAccess;
	public String language = "und";
	public String audioLanguage = "und";
	public String subtitleLanguage = "und";

	// The app's latest calls; each is cleared when its result arrives
	public Call setNpvrCall, addReminderCall, delNpvrCall, delReminderCall, setBookmarkCall;
	// The avatar requests of the avatar screen and of profile creation
	public Call avatarsCall, creationAvatarsCall;

	// Everything the client schedules runs on this main-thread handler
	public final Handler mainHandler = new Handler(Looper.getMainLooper());

	/**
	 * A load of one kind: 0 genres and channels, 1 bookmarks, 2 recordings, 3 reminders,
	 * 4 wishlist, 5 notifications.
	 */
	public class LoadTask implements Runnable {
		public final int kind;

		public LoadTask(int kind) {
			this.kind = kind;
		}

		@Override
		public void run() {
			load(kind);
		}
	}

	public final Runnable genresTask = new LoadTask(0);
	public final Runnable bookmarksTask = new LoadTask(1);
	public final Runnable recordingsTask = new LoadTask(2);
	public final Runnable remindersTask = new LoadTask(3);
	public final Runnable wishlistTask = new LoadTask(4);
	public final Runnable notificationsTask = new LoadTask(5);
	/**
	 * Indexed by kind, so the order must follow the LoadTask numbers. schedule() and
	 * setHyperactive() look tasks up by index.
	 */
	private final Runnable[] loadTasks = {genresTask, bookmarksTask, recordingsTask, remindersTask, wishlistTask, notificationsTask};

	public final SSEService sse = new SSEService();

	private final FbAnalytics analytics;
	private final PCSettings settings;
	private final OkHttpClient client;
	private final OkHttpClient authClient;
	private RemoteAPI.OauthService oauthService;
	private HttpUrl apiUrl;

	private volatile String clientId = "";
	private volatile String authorization;
	private volatile String refreshToken;
	// The token call in flight resumes a kept session
	private boolean refreshing;
	private String sessionId;
	private boolean hyperactive;
	private boolean channelsLoaded;
	private long deviceAuthExpiry;

	// Queued EPG loads by channel: the current channel's, and the background ones for the guide
	private final HashMap<Long, QueuedEpgLoad> currentEpgLoads = new HashMap<>();
	private final HashMap<Long, QueuedEpgLoad> epgLoads = new HashMap<>();
	/**
	 * Guide channels whose EPG arrived. updateEpgPriority does not queue them again until the
	 * channel list is reloaded.
	 */
	private final HashSet<Long> epgLoaded = new HashSet<>();
	/**
	 * EPG requests in flight, capped at EPG_PARALLEL.
	 */
	private int epgRunning;

	private final Runnable devicePollTask = () -> {
		// A poll does nothing once the login has ended or the code has been used.
		if (state == MwClientState.LOGGING_IN && deviceAuthResp != null)
			new LoginRequest(oauthService, this, true, deviceAuthResp, null, null, false, clientId).login();
	};

	public PuzzlewareMW(FbAnalytics analytics, PCSettings settings, File cacheDir) {
		this.analytics = analytics;
		this.settings = settings;
		client = MwUtils.newClientBuilder(cacheDir).build();
		// The API calls share the dispatcher and the cache; they carry the bearer token
		TokenAuthenticator auth = new TokenAuthenticator();
		authClient = client.newBuilder().addInterceptor(auth).authenticator(auth).build();
	}

	/**
	 * Builds the services on the first pair of base URLs: the API (with the token) and OAuth.
	 */
	public void reinitServices(ArrayList<String> mwUrls, ArrayList<String> mwNoAuthUrls) {
		// Results come to the main thread
		Retrofit api = new Retrofit.Builder().baseUrl(mwUrls.get(0)).client(authClient).callbackExecutor(mainHandler::post)
				.addConverterFactory(GsonConverterFactory.create())
				.addCallAdapterFactory(RxJava3CallAdapterFactory.create()).build();
		apiUrl = api.baseUrl();
		puzzlewareService = api.create(RemoteAPI.PuzzlewareService.class);
		// OAuth goes through the plain client, so token calls never carry the bearer header and a
		// 401 there never triggers the refresh in TokenAuthenticator.
		oauthService = new Retrofit.Builder().baseUrl(mwNoAuthUrls.get(0)).client(client).callbackExecutor(mainHandler::post)
				.addConverterFactory(GsonConverterFactory.create()).build().create(RemoteAPI.OauthService.class);
	}

	// Stops all work of this client; the kept session stays
	public void release() {
		cancelAll();
		statusListeners.clear();
	}

	// Logs out: the session is forgotten
	public void shutdown() {
		cancelAll();
		forgetSession();
		setState(MwClientState.IDLE);
	}

	// New credentials were set: whatever ran for the old ones stops
	public void initMwClient() {
		cancelAll();
		forgetSession();
	}

	/**
	 * Logs in with username and password, or with a device code when username is null. Empty
	 * credentials leave the client idle.
	 */
	public void login(String clientId) {
		// Old calls and polls stop first, so no result of an earlier attempt reaches this login.
		cancelAll();
		this.clientId = clientId;
		loginError = null;
		// A new id for each attempt; it goes with the userinfo request.
		sessionId = UUID.randomUUID().toString();
		// Null means device code and empty means no account. Only the empty case stays idle.
		if (username != null && username.isEmpty()) {
			setState(MwClientState.IDLE);
			return;
		}
		setState(MwClientState.LOGGING_IN);
		if (username == null)
			new DeviceAuthRequest(oauthService, this, clientId).enqueueDeviceAuth();
		else
			new LoginRequest(oauthService, this, false, null, username, password, false, clientId).login();
	}

	// Resumes the kept session with its refresh token; without one the client stays idle
	public void resumeSession(String clientId) {
		cancelAll();
		// An empty stored token means no kept session, since forgetSession writes "".
		String refresh = settings.storage.getString(KEY_REFRESH_TOKEN, "");
		if (refresh.isEmpty() || oauthService == null) {
			setState(MwClientState.IDLE);
			return;
		}
		loginError = null;
		sessionId = UUID.randomUUID().toString();
		setState(MwClientState.LOGGING_IN);
		// A refresh token kept for another client id is not used: the session is dropped and the
		// login fails with CLIENT_ID_CHANGED.
		if (!clientId.equals(settings.storage.getString(KEY_CLIENT_ID, ""))) {
			forgetSession();
			fail(new MwLoginError(MwLoginError.ErrType.LOGIN, MwLoginError.MainCode.CLIENT_ID_CHANGED));
			return;
		}
		this.clientId = clientId;
		refreshToken = refresh;
		// Makes onTokenResponse treat a refusal as a REFRESH error rather than as a device-code
		// step.
		refreshing = true;
		oauthService.refreshToken(clientId, "refresh_token", refresh, "offline_access")
				.enqueue(new LoginRequest(oauthService, this, false, null, null, null, false, clientId).new LoginCallback());
	}

	// In the foreground the server events are connected
	public void setHyperactive(boolean hyperactive) {
		// Stored even when not logged in, so onChannels picks the right active state when the
		// login finishes.
		this.hyperactive = hyperactive;
		if (!MwUtils.isActiveState(state) || (state == MwClientState.HYPERACTIVE) == hyperactive)
			return;
		// Going to the foreground reloads kinds 1 to 5, not the channels, before the events
		// connect. Going back only disconnects.
		if (hyperactive) {
			// What changed while no events came is loaded again
			for (int kind = 1; kind < loadTasks.length; kind++)
				schedule(kind, 0);
			sse.start();
		} else
			sse.stop();
		setState(hyperactive ? MwClientState.HYPERACTIVE : MwClientState.ACTIVE);
	}

	// force also reloads channels that were loaded already
	public void scheduleGenres(int delaySec, boolean force) {
		if (force || !channelsLoaded)
			schedule(0, delaySec);
	}

	public void scheduleBookmarks(int delaySec) {
		schedule(1, delaySec);
	}

	public void scheduleNpvr(int delaySec) {
		schedule(2, delaySec);
	}

	public void scheduleReminders(int delaySec) {
		schedule(3, delaySec);
	}

	public void scheduleWishlist(int delaySec) {
		schedule(4, delaySec);
	}

	public void scheduleNotifications(int delaySec) {
		schedule(5, delaySec);
	}

	// Loads the EPG of the playing channel first: its timeshift window back and a day ahead
	public void queueEpgLoad(long channelId, long timeshiftWindowMs) {
		long now = System.currentTimeMillis();
		// Example: a 2 h window at time T gives T − 7,200,000 to T + 86,400,000 ms. A second call
		// for the same channel replaces its queued load.
		QueuedEpgLoad load = new QueuedEpgLoad(now - timeshiftWindowMs, now + DAY_MS, true);
		load.priority = 0;
		currentEpgLoads.put(channelId, load);
		startEpgLoads();
	}

	/**
	 * Sets the priority of a channel's queued EPG load (lower loads first). A guide channel whose
	 * EPG is neither loaded nor queued gets a load of a week back and a week ahead.
	 */
	public void updateEpgPriority(int priority, long channelId, boolean live) {
		QueuedEpgLoad load = (live ? currentEpgLoads : epgLoads).get(channelId);
		// Guide loads are created only after the channel list is in, and only for channels not
		// loaded yet. A live channel's priority changes only if queueEpgLoad queued it.
		if (load == null && !live && channelsLoaded && !epgLoaded.contains(channelId)) {
			long now = System.currentTimeMillis();
			// A week each way: 7 × 86,400,000 = 604,800,000 ms around now.
			load = new QueuedEpgLoad(now - 7 * DAY_MS, now + 7 * DAY_MS, false);
			epgLoads.put(channelId, load);
		}
		if (load != null)
			load.priority = priority;
		startEpgLoads();
	}

	// Creates (id Integer.MAX_VALUE), saves or deletes a profile
	public void setCustomerProfile(RemoteAPI.PuzzlewareCustomerProfileData profile, boolean delete) {
		SetCustomerProfileRequest request = new SetCustomerProfileRequest();
		request.service = puzzlewareService;
		request.listener = this;
		request.profile = profile;
		request.delete = delete;
		request.start();
	}

	public void sendProfileData(RemoteAPI.PuzzlewareCustomerProfileData profile, boolean delete) {
		setCustomerProfile(profile, delete);
	}

	// ------------------------------------------------------------------ login steps

	public final void onDeviceAuth(boolean ok, RemoteAPI.PuzzlewareDeviceAuthResp resp) {
		// Results that arrive after the login ended or failed are ignored. The other login steps
		// check the same way.
		if (state != MwClientState.LOGGING_IN)
			return;
		if (!ok) {
			fail(new MwLoginError(MwLoginError.ErrType.LOGIN, MwLoginError.MainCode.NONE));
			return;
		}
		deviceAuthResp = resp;
		// Uses the elapsed-realtime clock, which wall-clock changes do not move. An expiresIn of
		// 600 gives 600,000 ms.
		deviceAuthExpiry = SystemClock.elapsedRealtime() + resp.expiresIn * 1000L;
		for (MwStatusListener l : statusListeners)
			l.onDeviceAuthChanged();
		// The first poll waits for the server's interval.
		mainHandler.postDelayed(devicePollTask, resp.interval * 1000L);
	}

	public final void onTokenResponse(boolean ok, RemoteAPI.PuzzlewareTokenResp token, RemoteAPI.PuzzlewareTokenErrResp error) {
		if (state != MwClientState.LOGGING_IN)
			return;
		String code = error == null ? null : error.error;
		RemoteAPI.PuzzlewareDeviceAuthResp auth = deviceAuthResp;
		if (ok) {
			setToken(token);
			// With deviceAuthResp cleared, any device poll still pending does nothing.
			deviceAuthResp = null;
			UserInfoRequest request = new UserInfoRequest();
			request.service = puzzlewareService;
			request.listener = this;
			request.username = CoreApplication.instance == null ? null : CoreApplication.instance.deviceId;
			request.token = sessionId;
			request.start();
		} else if (refreshing) {
			// The kept session cannot be resumed; one the server refused is forgotten
			if (error != null)
				forgetSession();
			// Without an error body the stored token stays for a later resume. The error code
			// picks the main code.
			fail(new MwLoginError(MwLoginError.ErrType.REFRESH, new MwLoginError(code, null).mainCode));
		} else if (auth != null && (SystemClock.elapsedRealtime() >= deviceAuthExpiry || "expired_token".equals(code))) {
			// The code ran out before the user confirmed it: a new one is shown
			new DeviceAuthRequest(oauthService, this, clientId).enqueueDeviceAuth();
		} else if (auth != null && (error == null || "authorization_pending".equals(code) || "slow_down".equals(code))) {
			// slow_down adds 5 s: with an interval of 5, the next poll comes after 10,000 ms
			// instead of 5,000 ms.
			mainHandler.postDelayed(devicePollTask, (auth.interval + ("slow_down".equals(code) ? 5 : 0)) * 1000L);
		} else
			fail(new MwLoginError(code, error == null ? null : error.errorReason));
	}

	public final void onUserInfo(boolean ok, RemoteAPI.PuzzlewareUserData data, MwLoginError error) {
		if (state != MwClientState.LOGGING_IN)
			return;
		if (!ok) {
			fail(error);
			return;
		}
		userData = data;
		loadProfiles();
	}

	private void loadProfiles() {
		CustomerProfilesRequest request = new CustomerProfilesRequest();
		request.service = puzzlewareService;
		request.puzzleware = this;
		request.enqueueCustomerProfiles();
	}

	public final void onCustomerProfiles(List<RemoteAPI.PuzzlewareCustomerProfileData> profiles, boolean ok) {
		// While logging in, a profile failure ends the login with a PROFILES error. Later, only
		// successful loads in an active state reach the listeners.
		if (state == MwClientState.LOGGING_IN) {
			if (!ok) {
				fail(new MwLoginError(MwLoginError.ErrType.PROFILES, MwLoginError.MainCode.NONE));
				return;
			}
			// The channel load runs at once, because load() allows kind 0 while LOGGING_IN.
			customerProfiles = profiles;
			// The client is ready once the channel list is in (onChannels)
			schedule(0, 0);
		} else if (ok && MwUtils.isActiveState(state)) {
			customerProfiles = profiles;
			for (MwStatusListener l : statusListeners)
				l.onProfilesChanged();
		}
	}

	/**
	 * A profile change is reported through the reloaded profile list, not by this callback.
	 */
	public final void onSetCustomerProfile(boolean ok, RemoteAPI.PuzzlewareCustomerProfileData profile, boolean delete) {
		// The profile list is loaded again
		if (ok)
			loadProfiles();
	}

	// SetUserInfoRequest: the user data with the changed archive flag
	@Override
	public final void onResult(boolean ok, RemoteAPI.PuzzlewareUserData data) {
		if (ok)
			userData = data;
	}

	// ------------------------------------------------------------------ data

	public final void onChannels(List<RemoteAPI.PuzzlewareChannelData> list, boolean ok) {
		if (!ok) {
			// Retries after 5 s. It is not forced, so it does not repeat a channel load that
			// succeeded meanwhile.
			scheduleGenres(5, false);
			return;
		}
		// Must be set before the loop below, because updateEpgPriority queues guide loads only
		// once the channels are loaded.
		channelsLoaded = true;
		for (MwStatusListener l : statusListeners)
			l.onChannelsLoaded(channels, list);
		if (state == MwClientState.LOGGING_IN) {
			// The state turns active before the per-profile loads, since load() skips them while
			// LOGGING_IN.
			setState(hyperactive ? MwClientState.HYPERACTIVE : MwClientState.ACTIVE);
			for (int kind = 1; kind < loadTasks.length; kind++)
				schedule(kind, 0);
			if (hyperactive)
				sse.start();
		}
		// Then the guide's EPG of every channel, in the background
		epgLoads.clear();
		// A new channel list drops the earlier guide loads and marks. Every channel is queued
		// again with Integer.MAX_VALUE, the last priority.
		epgLoaded.clear();
		if (list != null)
			for (RemoteAPI.PuzzlewareChannelData channel : list)
				updateEpgPriority(Integer.MAX_VALUE, channel.refID, false);
	}

	public final void onEpg(boolean ok, int channelId, boolean asCurrentEpg, List<RemoteAPI.PuzzlewareEpgData> epg) {
		// Clamped at 0, so a result counted before cancelAll reset the counter cannot drive it
		// negative.
		epgRunning = Math.max(0, epgRunning - 1);
		// Only guide loads mark a channel done, since a live load covers a narrower window.
		if (ok && !asCurrentEpg)
			epgLoaded.add((long) channelId);
		// The channel's model tells how many events it holds
		ChannelDataModel channel = ok && CoreApplication.instance != null ? CoreApplication.instance.findChannel(channelId) : null;
		// epgCount is set only on success, and a null list counts as 0.
		if (channel != null)
			channel.epgCount = epg == null ? 0 : epg.size();
		for (MwStatusListener l : statusListeners)
			l.onEpg(channelId, asCurrentEpg, epg);
		// Each finished load frees a slot for the next queued one.
		startEpgLoads();
	}

	public final void onBookmarks(List<RemoteAPI.PuzzlewareBookmarkData> bookmarks, boolean ok) {
		if (!ok) {
			// Failed list loads retry after RETRY_SEC (30 s). The listeners hear only successes.
			schedule(1, RETRY_SEC);
			return;
		}
		for (MwStatusListener l : statusListeners)
			l.onBookmarks(bookmarks);
	}

	public final void handleNpvr(boolean ok, RemoteAPI.PuzzlewareNpvrResp npvr) {
		if (!ok) {
			schedule(2, RETRY_SEC);
			return;
		}
		for (MwStatusListener l : statusListeners)
			l.onNpvr(npvr);
	}

	public final void handleReminders(List<RemoteAPI.PuzzlewareReminderData> reminders, boolean ok) {
		if (!ok) {
			schedule(3, RETRY_SEC);
			return;
		}
		for (MwStatusListener l : statusListeners)
			l.onReminders(reminders);
	}

	public final void onWishlist(List<RemoteAPI.PuzzlewareWishlistItemData> items, boolean ok) {
		if (!ok) {
			schedule(4, RETRY_SEC);
			return;
		}
		for (MwStatusListener l : statusListeners)
			l.onWishlist(items);
	}

	// CustomerAvatarsRequest: the avatars
	public final void onCustomerAvatars(List<RemoteAPI.PuzzlewareCustomerAvatarData> avatars) {
		// A result clears both avatar calls.
		avatarsCall = null;
		creationAvatarsCall = null;
		for (MwStatusListener l : statusListeners)
			l.onAvatarsUpdated(avatars);
	}

	public final void onSetBookmark(boolean ok, RemoteAPI.PuzzlewareBookmarkData bookmark) {
		setBookmarkCall = null;
		if (ok)
			for (MwStatusListener l : statusListeners)
				l.onBookmarkSet(bookmark);
	}

	public final void onAddReminder(boolean ok, RemoteAPI.PuzzlewareReminderData reminder) {
		addReminderCall = null;
		if (ok)
			for (MwStatusListener l : statusListeners)
				l.onReminderAdded(reminder);
	}

	public final void onDelReminder(String reminderId, boolean ok) {
		delReminderCall = null;
		if (ok)
			for (MwStatusListener l : statusListeners)
				l.onReminderDeleted(reminderId);
	}

	public final void onAddNpvr(boolean ok, RemoteAPI.PuzzlewareNpvrPostResp npvr) {
		setNpvrCall = null;
		if (ok)
			for (MwStatusListener l : statusListeners)
				l.onNpvrAdded(npvr);
	}

	public final void onDelNpvr(long eventId, long channelId, boolean ok) {
		delNpvrCall = null;
		if (ok)
			for (MwStatusListener l : statusListeners)
				l.onNpvrDeleted(channelId, eventId);
	}

	// ------------------------------------------------------------------ inner workings

	private void setState(MwClientState newState) {
		// Listeners are told on every call, even when the state did not change.
		state = newState;
		for (MwStatusListener l : statusListeners)
			l.onStateChanged(newState);
	}

	private void fail(MwLoginError error) {
		// Everything is stopped before FAILED is reported, so nothing scheduled keeps running.
		cancelAll();
		loginError = error;
		setState(MwClientState.FAILED);
	}

	private void setToken(RemoteAPI.PuzzlewareTokenResp token) {
		// An empty token type falls back to "Bearer", so the header reads "Bearer <access token>".
		authorization = (token.tokenType == null || token.tokenType.isEmpty() ? "Bearer" : token.tokenType) + " " + token.accessToken;
		// A token response without a refresh token keeps the previous one.
		if (token.refreshToken != null)
			refreshToken = token.refreshToken;
		// clientId is stored with the token so resumeSession can refuse the token under another
		// client id. noOfflineAccess sessions are never written.
		if (!noOfflineAccess && refreshToken != null) {
			settings.storage.putValue(refreshToken, KEY_REFRESH_TOKEN);
			settings.storage.putValue(clientId, KEY_CLIENT_ID);
		}
	}

	private void forgetSession() {
		authorization = null;
		refreshToken = null;
		userData = null;
		customerProfiles = null;
		channels = null;
		// The stored client id stays. The empty refresh token alone is enough to make
		// resumeSession stay idle.
		settings.storage.putValue("", KEY_REFRESH_TOKEN);
	}

	// Cancels every call and everything scheduled
	private void cancelAll() {
		// Removes every runnable and message on the handler: load tasks, device polls, the
		// server-event restart and posted dispatches.
		mainHandler.removeCallbacksAndMessages(null);
		sse.stop();
		// authClient is built from client and shares its dispatcher, so this also cancels the API
		// calls.
		client.dispatcher().cancelAll();
		setNpvrCall = addReminderCall = delNpvrCall = delReminderCall = setBookmarkCall = avatarsCall = creationAvatarsCall = null;
		currentEpgLoads.clear();
		epgLoads.clear();
		epgLoaded.clear();
		epgRunning = 0;
		channelsLoaded = false;
		deviceAuthResp = null;
		refreshing = false;
	}

	// Cancels the GETs in flight whose path below the API base starts with the given one
	private void cancelCalls(String path) {
		// Example: base path "/api/" and "bookmarks/" give the prefix "/api/bookmarks/". Only GETs
		// are cancelled, so writes already sent go on.
		String prefix = apiUrl.encodedPath() + path;
		ArrayList<okhttp3.Call> calls = new ArrayList<>(client.dispatcher().queuedCalls());
		calls.addAll(client.dispatcher().runningCalls());
		for (okhttp3.Call c : calls)
			if (c.request().method().equals("GET") && c.request().url().encodedPath().startsWith(prefix))
				c.cancel();
	}

	// A load without delay starts at once
	private void schedule(int kind, int delaySec) {
		// At most one pending task per kind: a new schedule replaces the older one.
		mainHandler.removeCallbacks(loadTasks[kind]);
		// A delay of zero runs synchronously on the caller's thread.
		if (delaySec == 0)
			load(kind);
		else
			mainHandler.postDelayed(loadTasks[kind], delaySec * 1000L);
	}

	// Starts a load of the given kind (see LoadTask), cancelling the one of that kind in flight
	private void load(int kind) {
		RemoteAPI.PuzzlewareService service = puzzlewareService;
		CoreApplication app = CoreApplication.instance;
		ProfileDataModel profile = app == null || app.profileManager == null ? null : app.profileManager.getCurrentProfile();
		// No profile, or one with id Integer.MAX_VALUE, gives -1, which blocks every kind but 0.
		int profileId = profile == null || profile.id == Integer.MAX_VALUE ? -1 : profile.id;
		// All but the channels belong to a profile; the channels are loaded while logging in too
		if (!MwUtils.isActiveState(state) && (kind != 0 || state != MwClientState.LOGGING_IN) || service == null || (kind != 0 && profileId < 0))
			return;
		String lang = LangUtils.buildLanguageList(language, audioLanguage, subtitleLanguage, true);
		switch (kind) {
			case 0: {
				// The load of the same kind in flight is cancelled, so only the newest result
				// arrives.
				cancelCalls("genres/");
				cancelCalls("channels");
				GenresRequest request = new GenresRequest();
				request.service = service;
				request.mw = this;
				request.category = lang;
				request.load();
				break;
			}
			case 1: {
				cancelCalls("bookmarks/");
				BookmarksRequest request = new BookmarksRequest();
				request.service = service;
				request.finishedListener = this;
				request.page = profileId;
				request.enqueueBookmarks();
				break;
			}
			case 2: {
				cancelCalls("npvr");
				NpvrRequest request = new NpvrRequest();
				request.service = service;
				request.listener = this;
				request.recordingId = profileId;
				request.channel = lang;
				request.load();
				break;
			}
			case 3: {
				cancelCalls("reminders");
				RemindersRequest request = new RemindersRequest();
				request.service = service;
				request.listener = this;
				request.channelId = profileId;
				request.language = lang;
				request.load();
				break;
			}
			case 4: {
				cancelCalls("wishlist");
				WishlistRequest request = new WishlistRequest();
				request.service = service;
				request.listener = this;
				request.profileId = profileId;
				request.start();
				break;
			}
			default: {
				cancelCalls("notifications");
				NotificationsRequest request = new NotificationsRequest();
				request.service = service;
				request.listener = this;
				request.limit = profileId;
				request.type = lang;
				request.load();
				break;
			}
		}
	}

	// Starts the queued EPG loads with the lowest priority values, the current channel's first
	private void startEpgLoads() {
		// Runs until two loads are in flight or the queues are empty. It does nothing while not
		// logged in.
		while (epgRunning < EPG_PARALLEL && MwUtils.isActiveState(state) && puzzlewareService != null) {
			HashMap<Long, QueuedEpgLoad> queue = null;
			Long channelId = null;
			for (HashMap<Long, QueuedEpgLoad> q : Arrays.asList(currentEpgLoads, epgLoads))
				for (Map.Entry<Long, QueuedEpgLoad> e : q.entrySet())
					if (channelId == null || EPG_ORDER.compare(e.getValue(), queue.get(channelId)) < 0) {
						// Only a strictly smaller entry replaces the pick, and currentEpgLoads is
						// scanned first, so on a tie the current channel wins.
						queue = q;
						channelId = e.getKey();
					}
			if (channelId == null)
				return;
			// The load leaves the queue before its request starts; nothing here queues a failed
			// load again.
			QueuedEpgLoad load = queue.remove(channelId);
			epgRunning++;
			EpgRequest request = new EpgRequest();
			request.service = puzzlewareService;
			request.mw = this;
			request.channelId = channelId.intValue();
			request.notifyOnly = load.isLive;
			// Times go out in whole seconds: the milliseconds divided by 1000, truncated.
			request.startTime = (int) (load.startTime / 1000L);
			request.endTime = (int) (load.endTime / 1000L);
			request.filter = LangUtils.buildLanguageList(language, audioLanguage, subtitleLanguage, true);
			request.load();
		}
	}

	// An event's data (a JSON object with msg_type and payload) goes to ExternalEventManager
	private void dispatchEvent(String json) {
		final Map<String, String> message;
		try {
			// Runs on the server-event thread. Only the dispatch is posted to the main thread.
			message = new Gson().fromJson(json, new TypeToken<Map<String, String>>() {}.getType());
		} catch (JsonSyntaxException e) {
			Log.w(TAG, "Bad server event! (" + e.getMessage() + ")");
			return;
		}
		// A JSON null or a message without msg_type is dropped.
		if (message != null && message.get("msg_type") != null)
			mainHandler.post(() -> ExternalEventManager.dispatchMessage(message, analytics.context));
	}

	/**
	 * Puts the bearer token on every API call. A 401 gets a new access token with the refresh token,
	 * once for all the calls that failed with the same token.
	 */
	public class TokenAuthenticator implements Interceptor, Authenticator {
		@Override
		public okhttp3.Response intercept(Chain chain) throws IOException {
			Request request = chain.request();
			// Without a token the request goes out unchanged.
			String auth = authorization;
			return chain.proceed(auth == null ? request : request.newBuilder().header("Authorization", auth).build());
		}

		@Override
		public synchronized Request authenticate(Route route, okhttp3.Response response) throws IOException {
			String sent = response.request().header("Authorization");
			String refresh = refreshToken;
			// Gives up when the request carried no token, when it is already a retry
			// (priorResponse set), or when there is no refresh token or OAuth service.
			if (sent == null || response.priorResponse() != null || refresh == null || oauthService == null)
				return null;
			// The method is synchronized. Of several calls failing with the same token, the first
			// refreshes here; the others find the newer token and only retry.
			if (sent.equals(authorization)) {
				retrofit2.Response<RemoteAPI.PuzzlewareTokenResp> refreshed =
						oauthService.refreshToken(clientId, "refresh_token", refresh, "offline_access").execute();
				RemoteAPI.PuzzlewareTokenResp token = refreshed.body();
				// A refused refresh fails the session on the main thread, where the state is kept,
				// and only while logged in.
				if (!MwUtils.isSuccessCode(refreshed.code()) || token == null || token.accessToken == null) {
					// The server refused the session
					mainHandler.post(() -> {
						if (MwUtils.isActiveState(state)) {
							forgetSession();
							fail(new MwLoginError(MwLoginError.ErrType.REFRESH, MwLoginError.MainCode.INVALID_GRANT));
						}
					});
					return null;
				}
				// Runs on the network thread. The new token is also stored for resumeSession.
				setToken(token);
			}
			String auth = authorization;
			return auth == null ? null : response.request().newBuilder().header("Authorization", auth).build();
		}
	}

	/**
	 * The server events: GET events on the API base, read on a thread of its own. A stream that
	 * ends is opened again after 10 s until stop().
	 */
	public class SSEService implements Runnable {
		public volatile okhttp3.Call call;
		public final SseServiceRunnable restart = new SseServiceRunnable(this);

		public void start() {
			// One stream at a time, and only with an API base and a token.
			if (call != null || apiUrl == null || authorization == null)
				return;
			call = authClient.newCall(new Request.Builder().url(apiUrl.resolve("events"))
					.header("Accept", "text/event-stream").build());
			// The call blocks while the stream is open, hence its own thread.
			new Thread(this, "PuzzlewareSSE").start();
		}

		public void stop() {
			mainHandler.removeCallbacks(restart);
			okhttp3.Call c = call;
			call = null;
			if (c != null)
				c.cancel();
		}

		@Override
		public void run() {
			// Keeps the call it started with, because stop() may null the field meanwhile.
			final okhttp3.Call c = call;
			if (c == null)
				return;
			try (okhttp3.Response response = c.execute()) {
				BufferedSource source = response.body().source();
				StringBuilder data = new StringBuilder();
				String line;
				while (response.isSuccessful() && (line = source.readUtf8Line()) != null) {
					// "data:" lines of one event are joined with "\n" and a blank line ends the
					// event, so "data: {...}" yields "{...}".
					if (line.startsWith("data:"))
						data.append(data.length() == 0 ? "" : "\n").append(line.substring(5).trim());
					else if (line.isEmpty() && data.length() > 0) {
						dispatchEvent(data.toString());
						data.setLength(0);
					}
				}
			} catch (IOException e) {
				// A cancel by stop() is not logged.
				if (!c.isCanceled())
					Log.w(TAG, "Server events lost! (" + e.getMessage() + ")");
			}
			mainHandler.post(() -> {
				// Reopens only if this call is still current; after stop() or a newer start
				// nothing is reopened.
				if (call == c)
					mainHandler.postDelayed(restart, 10000L);
			});
		}
	}
}
