package com.torteria.tvbox.player;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;

import androidx.fragment.app.Fragment;
import androidx.test.platform.app.InstrumentationRegistry;

import com.torteria.tvbox.Launcher;
import com.torteria.tvbox.Screen;
import com.torteria.tvbox.Session;
import com.torteria.tvbox.StartupActivity;
import com.torteria.tvbox.core.CoreApplication;
import com.torteria.tvbox.core.dialogs.PinDialog;


import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import mv.medianet.app.androidtv.R;

/** A TV viewer's way into the player: a launcher's channel link opens the app, which logs in and plays the channel; the remote's keys. */
final class TvSession {
	private TvSession() {
	}

	/** Opens the launcher link to the channel, logs in as anna with the profile; returns the main activity on the player. */
	static Activity open(long channelId, String profile) {
		return open(channelId, profile, null);
	}

	/** The same, for a profile that asks for its PIN. */
	static Activity open(long channelId, String profile, String pin) {
		// A TV has no touch screen: its windows are out of touch mode, so the remote's keys reach the focused view
		InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
		// Each network callback registered so far is told the active network is available, as on a
		// device that is online.
		ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
		for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity).getNetworkCallbacks())
			callback.onAvailable(connectivity.getActiveNetwork());
		// The link is addressed to StartupActivity explicitly, so no intent resolution is needed.
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("streambox://streambox.example/channel?id=" + channelId))
				.setClass(RuntimeEnvironment.getApplication(), StartupActivity.class);
		Robolectric.buildActivity(StartupActivity.class, link).setup();
		Activity activity = Launcher.next();
		Screen.reach(activity, R.id.userPassFragment);
		Session.logIn(activity, "anna", "anna-pass");
		Screen.reach(activity, R.id.profileLoginFragment);
		Session.chooseProfile(activity, profile);
		// Null means the profile has no PIN. The dialog is awaited before its field is filled.
		if (pin != null) {
			Launcher.waitFor(() -> Screen.dialog(activity, PinDialog.class) != null, 5000);
			Screen.dialog(activity, PinDialog.class).inputEditText.setText(pin);
		}
		Screen.reach(activity, R.id.playerFragment);
		return activity;
	}

	/** Presses and releases keys of the remote, letting the app take up each (without time passing). */
	static void key(Activity activity, int... codes) {
		for (int code : codes) {
			// It sends both DOWN and UP, as a remote does, so handlers that act on either one
			// receive it.
			activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
			activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
			// This runs what the keys posted without moving the clock, so delayed tasks such as
			// hiding the info bar stay pending.
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Waits until the player plays the channel's stream from the stand-in. */
	static boolean playing(long channelId) {
		CoreApplication app = CoreApplication.instance;
		// The item, the stream's URL and actual playback must all match the channel before it
		// counts as playing.
		return Launcher.waitFor(() -> app.currentItem != null && app.currentItem.isChannel() && app.currentItem.getId() == channelId
				&& app.player.url.endsWith("/live/" + channelId + ".wav") && app.player.exoPlayer != null && app.player.exoPlayer.isPlaying(), 20000);
	}

	/** Waits until the player takes the remote's keys, as it does once its info bar hides after a zap. */
	static boolean playerTakesKeys(Activity activity) {
		return Launcher.waitFor(() -> {
			Fragment shown = Screen.fragment(activity);
			// The player takes the remote's keys only while its own view holds the focus.
			return shown instanceof PlayerFragment && shown.getView() != null && shown.getView().hasFocus();
		}, 10000);
	}

	static boolean at(Activity activity, int screen) {
		// This compares the navigation destination's id.
		return Screen.destination(activity) == screen;
	}
}
