/*
 * Checks what a launch through Launcher.start sets up. On a TV configuration it checks the
 * application's services, its listener registrations, network callbacks and broadcast receivers,
 * the process lifecycle state, and the TV activity on its login screen. With Robolectric's default
 * configuration it checks that the phone activity reaches its login screen. Both tests inspect the
 * application singleton CoreApplication.instance after the start.
 */
package com.torteria.tvbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.squareup.picasso.Picasso;
import com.torteria.tvbox.core.CoreApplication;
import com.torteria.tvbox.core.net.NetStateMon;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import mv.medianet.app.androidtv.R;

@RunWith(RobolectricTestRunner.class)
public class StartupActivityTest {
	/** A TV start builds the services, registers the callbacks and receivers, and opens the TV activity on its login screen. */
	@Test
	@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
	public void tvStartBuildsServicesAndOpensTvActivity() {
		Activity activity = Launcher.start();
		assertTrue(activity instanceof MainActivityTv);
		// CoreApplication.instance is assigned without a cast, so its declared type gives access
		// to the TV application's fields.
		TVBoxApplication app = CoreApplication.instance;
		for (Object service : new Object[] {app.mwClient, app.player, app.streamVx, app.stats, app.spriteLoader, app.smartrowsTileInject,
				app.analytics, app.profileManager, app.contentAccessControl, app.notificationManager, app.orientationHelper, app.netMonitor, Picasso.get()})
			assertNotNull(service);
		assertTrue(app.settings.isEnabled());
		// The default of 0 is returned when the key is missing, so the assertion fails if the
		// first-install version was never stored.
		assertEquals(8000604, app.settings.storage.getInt("firstInstalledVersion", 0));
		assertTrue(app.mwClient.statusListeners.contains(app.mwListener));
		assertTrue(app.player.eventListeners.contains(app.playerEventListener));
		// The activity itself must also be registered as a player event listener.
		assertTrue(app.player.eventListeners.contains(activity));
		assertTrue(app.profileManager.listeners.contains(app));

		// Copied into a list so that contains can check each expected callback.
		List<ConnectivityManager.NetworkCallback> callbacks = new ArrayList<>(shadowOf(app.connectivityManager).getNetworkCallbacks());
		assertTrue(callbacks.contains(app.defaultNetworkCallback));
		assertTrue(callbacks.contains(app.netMonitor.networkCallback));
		Set<String> actions = new java.util.HashSet<>();
		// The actions of every registered receiver are pooled, so the check holds no matter which
		// receiver registers which action.
		for (ShadowApplication.Wrapper receiver : shadowOf(app).getRegisteredReceivers())
			receiver.getIntentFilter().actionsIterator().forEachRemaining(actions::add);
		assertTrue(actions.containsAll(List.of(Intent.ACTION_LOCALE_CHANGED, Intent.ACTION_SCREEN_OFF, "android.media.VOLUME_CHANGED_ACTION")));

		// A process lifecycle at or past STARTED means the app counts as in the foreground.
		assertTrue(ProcessLifecycleOwner.get().getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED));
		assertTrue(Screen.reach(activity, R.id.userPassFragment));
		// The first element of the monitor's state pair is the connection state, which must be
		// CONNECTED.
		assertEquals(NetStateMon.State.CONNECTED, app.netMonitor.getStateInfo().first);
	}

	/** On a phone the launcher start opens the phone activity on its login screen. */
	@Test
	public void phoneStartOpensPhoneActivity() {
		// With no qualifiers, Robolectric's default non-TV configuration applies, so the launcher
		// must choose the phone activity.
		Activity activity = Launcher.start();
		assertTrue(activity instanceof MainActivity);
		assertTrue(Screen.reach(activity, R.id.userPassFragment));
	}
}
