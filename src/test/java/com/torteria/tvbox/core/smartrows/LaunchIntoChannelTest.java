/*
 * Tests what the app does right after login, depending on how it was started. A channel link with
 * the expected host plays that channel, also when login goes through the device code flow. Without
 * a link, a stored restore flag plus a last channel plays that channel. A link to another host is
 * dropped and also stops the restore, leaving Home with nothing playing. open delivers the link to
 * StartupActivity after firing the network callbacks, login goes through the user name and profile
 * steps, and playing polls the app's current item.
 */
package com.torteria.tvbox.core.smartrows;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;

import com.torteria.tvbox.Launcher;
import com.torteria.tvbox.Screen;
import com.torteria.tvbox.Session;
import com.torteria.tvbox.StartupActivity;
import com.torteria.tvbox.core.CoreApplication;
import com.torteria.tvbox.core.login.DeviceCodeFragmentTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.IOException;

import mv.medianet.app.androidtv.R;

/** The Home screen's launch step: a channel link, else the profile's last channel if the user asked for it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class LaunchIntoChannelTest {
	/**
	 * The id under which Anna's last channel is stored: the suffix of the lastViewedChannel_ key,
	 * and the argument to getLastChannelId.
	 */
	private static final int ANNA = 11;

	@Test
	public void aChannelLinkOpensTheAppOnThatChannel() {
		Activity activity = login(open("streambox://streambox.example/channel?id=2"));
		assertTrue(Screen.reach(activity, R.id.playerFragment));
		assertTrue(playing(2));
		// Playing from the link also records channel 2 as Anna's last channel.
		assertEquals(2, CoreApplication.instance.settings.getLastChannelId(ANNA));
	}

	@Test
	public void aChannelLinkPlaysWhenTheAppChoosesTheOnlyProfile() throws IOException {
		Activity activity = open("streambox://streambox.example/channel?id=2");
		assertTrue(Screen.reach(activity, R.id.userPassFragment));
		// The QR button leads to a device code, which the DeviceCodeFragmentTest helpers read from
		// the screen and approve as ben.
		activity.findViewById(R.id.loginScanQr).performClick();
		// ben's only profile has no PIN
		assertEquals(200, DeviceCodeFragmentTest.approve(DeviceCodeFragmentTest.showCode(activity), "ben", "ben-pass"));
		// No profile step comes between the approval and the player.
		assertTrue(Screen.reach(activity, R.id.playerFragment));
		assertTrue(playing(2));
	}

	@Test
	public void withoutALinkHomeRestoresTheLastChannelWhenSet() {
		// Seeded before launch, so the app reads these settings as if from an earlier session.
		restoreLastChannel(3);
		Activity activity = login(Launcher.start());
		assertTrue(Screen.reach(activity, R.id.playerFragment));
		assertTrue(playing(3));
	}

	@Test
	public void aLinkOfAnotherHostIsDroppedAndNothingIsRestored() {
		restoreLastChannel(3);
		// The link's host differs, so the link is dropped, and the restore flag set above must not
		// apply either.
		Activity activity = login(open("streambox://elsewhere.example/channel?id=2"));
		assertTrue(Screen.reach(activity, R.id.mainHomeFragment));
		// Waits a full second with a never-true condition, so any late navigation or playback
		// would show up before the checks.
		Launcher.waitFor(() -> false, 1000);
		assertEquals(R.id.mainHomeFragment, Screen.destination(activity));
		// A null current item means nothing started playing.
		assertNull(CoreApplication.instance.currentItem);
	}

	/** Logs in as anna and picks Anna. */
	private static Activity login(Activity activity) {
		assertTrue(Screen.reach(activity, R.id.userPassFragment));
		Session.logIn(activity, "anna", "anna-pass");
		assertTrue(Screen.reach(activity, R.id.profileLoginFragment));
		Session.chooseProfile(activity, "Anna");
		return activity;
	}

	/** What the user set in an earlier session: restore the last channel, which was this one. */
	private static void restoreLastChannel(long channelId) {
		// putValue takes the value first, then the key.
		CoreApplication.instance.settings.storage.putValue(true, "restoreLastChan");
		// The key is lastViewedChannel_ plus the profile id, e.g. lastViewedChannel_11 for Anna.
		CoreApplication.instance.settings.storage.putValue(channelId, "lastViewedChannel_" + ANNA);
	}

	/** A launcher opens the link: the network is up, the link goes to StartupActivity; returns the activity it starts. */
	private static Activity open(String link) {
		ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
		// Fires onAvailable on every registered network callback before the activity starts.
		for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity).getNetworkCallbacks())
			callback.onAvailable(connectivity.getActiveNetwork());
		// setClass makes the VIEW intent explicit for StartupActivity; setup then drives it
		// through create, start and resume.
		Robolectric.buildActivity(StartupActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link))
				.setClass(RuntimeEnvironment.getApplication(), StartupActivity.class)).setup();
		// StartupActivity hands over to another activity, and Launcher.next returns that one.
		return Launcher.next();
	}

	private static boolean playing(long channelId) {
		CoreApplication app = CoreApplication.instance;
		// The current item must be a channel with this id; polled for up to 5 s.
		return Launcher.waitFor(() -> app.currentItem != null && app.currentItem.isChannel() && app.currentItem.getId() == channelId, 5000);
	}
}
