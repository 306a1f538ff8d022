/*
 * Builds the app's services at startup. onCreate runs the base setup and resetData(true), then
 * creates a fresh MW client. It tears down whatever depended on the previous client before giving
 * the new client its languages, service URLs and status listener, then builds a new sprite loader,
 * stats and player on top of it. The activity callbacks hold a weak reference to the phone or TV
 * main activity while it exists.
 */
package com.torteria.tvbox;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.torteria.tvbox.core.CoreApplication;
import com.torteria.tvbox.core.helper.CoreUtils;
import com.torteria.tvbox.core.mw.PuzzlewareMW;
import com.torteria.tvbox.core.mw.PuzzlewareStatsSender;
import com.torteria.tvbox.core.mw.SpriteLoader;
import com.torteria.tvbox.core.net.FbAnalytics;
import com.torteria.tvbox.core.stats.Stats;
import com.torteria.tvbox.main.AppConfig;
import com.torteria.tvbox.main.smartrows.SmartrowsTileInject;
import com.torteria.tvbox.player.TVBoxPlayer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Objects;

public class TVBoxApplication extends CoreApplication {
	public static final int DEFAULT_STATE = 0;

	public TVBoxApplication() {
		super(new AppConfig());
	}

	public static CoreApplication getCoreInstance() {
		return instance;
	}

	@Override
	public final void onCreate() {
		super.onCreate();
		resetData(true);
		TVBoxApplication a = this;
		Context c = a.appContext;
		a.analytics = new FbAnalytics(c);
		// The new client is created before anything old is released, so the swap below never
		// leaves the field pointing at a released client.
		PuzzlewareMW mwClient = new PuzzlewareMW(a.analytics, a.settings, c.getCacheDir());
		// Reset all objects which depend on MW client or Context
		// First MW client dependencies
		if (a.spriteLoader != null) {
			// Sprite loader and stats were built from the old client, so they are reset before
			// that client is released.
			a.spriteLoader.reset();
			a.spriteLoader = null;
		}
		if (a.stats != null) {
			a.stats.reset();
			a.stats = null;
		}
		// MW client dependencies end, now release MW client itself
		if (a.mwClient != null) {
			a.mwClient.release();
		}
		a.mwClient = mwClient;
		a.updateLanguages();
		a.mwClient.reinitServices(mwUrls, mwNoAuthUrls);
		ArrayList listeners = mwClient.statusListeners;
		if (listeners != null) {
			CoreApplication.PuzzlewareClientListener l = mwListener;
			// The contains check stops the shared listener from being added twice to the same
			// list.
			if (!listeners.contains(l)) {
				listeners.add(l);
			}
		}
		a.spriteLoader = new SpriteLoader().init(a.mwClient, c);
		a.stats = new Stats(new PuzzlewareStatsSender().init(a.mwClient));
		a.player = new TVBoxPlayer(c, CoreUtils.isTvMode(), a.streamVx, new PlayerHttpClientBuilderProvider(), new PlayerSettingsProvider(a), new PlayerAuthProvider(a));
		TVBoxPlayer.EventListener pl = a.playerEventListener;
		if (pl != null) {
			ArrayList playerListeners = a.player.eventListeners;
			if (!playerListeners.contains(pl)) {
				playerListeners.add(pl);
			}
		}
		// Seeds muteState from the new player's muted flag.
		a.muteState.setValue(a.player.muted);
		a.smartrowsTileInject = new SmartrowsTileInject();
	}

	@Override
	public final void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		Class<?> clazz = activity.getClass();
		// Canonical names must match exactly, so subclasses of either activity are not tracked;
		// the weak reference lets the activity be collected.
		if (Objects.equals(clazz.getCanonicalName(), MainActivity.class.getCanonicalName()) || Objects.equals(clazz.getCanonicalName(), MainActivityTv.class.getCanonicalName())) {
			currentActivityRef = new WeakReference<>(activity);
		}
	}

	@Override
	public final void onActivityDestroyed(Activity activity) {
		Class<?> clazz = activity.getClass();
		// Either main activity being destroyed clears the reference, whichever one it currently
		// holds.
		if (Objects.equals(clazz.getCanonicalName(), MainActivity.class.getCanonicalName()) || Objects.equals(clazz.getCanonicalName(), MainActivityTv.class.getCanonicalName())) {
			currentActivityRef = null;
		}
	}
}
