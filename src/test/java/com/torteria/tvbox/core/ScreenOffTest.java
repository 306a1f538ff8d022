/*
 * Robolectric tests that run one screen-off scenario under a TV qualifier set and under a phone
 * qualifier set. The shared screenOff helper logs in as Anna and starts channel 1. It waits until
 * the ExoPlayer exists and wants to play, then sends ACTION_SCREEN_OFF as a broadcast and checks
 * how the app reacts.
 */
package com.torteria.tvbox.core;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.media3.exoplayer.ExoPlayer;

import com.torteria.tvbox.Launcher;
import com.torteria.tvbox.Session;
import com.torteria.tvbox.core.mw.MwClientState;
import com.torteria.tvbox.models.PlayableItemDataModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The screen goes off while a channel plays: the player pauses, the profile is logged out, the client leaves hyperactive mode. */
@RunWith(RobolectricTestRunner.class)
public class ScreenOffTest {
	/**
	 * Same scenario on a 960x540 dp landscape television at xhdpi.
	 */
	@Test
	@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
	public void onTv() {
		screenOff();
	}

	/**
	 * Same scenario on a 411x891 dp portrait screen at xxhdpi, with no television qualifier.
	 */
	@Test
	@Config(qualifiers = "w411dp-h891dp-port-xxhdpi")
	public void onPhone() {
		screenOff();
	}

	private static void screenOff() {
		Session.login("anna", "anna-pass", "Anna");
		CoreApplication app = CoreApplication.instance;
		assertTrue(Launcher.waitFor(() -> app.findChannel(1) != null, 10000));
		app.startPlayback(new PlayableItemDataModel(app.findChannel(1)), Long.MAX_VALUE);
		assertTrue(Launcher.waitFor(() -> app.player.exoPlayer != null && app.player.exoPlayer.getPlayWhenReady(), 10000));
		// The player is kept in a local so that the pause check reads the same player instance
		// that was playing.
		ExoPlayer player = app.player.exoPlayer;

		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		// The logout is polled first, which gives the broadcast time to be handled; the pause is
		// then read once, with no wait of its own.
		assertTrue("the profile is logged out", Launcher.waitFor(() -> !app.profileManager.isLoggedIn(), 1000));
		assertFalse("the player pauses", player.getPlayWhenReady());
		// This only requires some state other than HYPERACTIVE, not any particular one.
		assertNotEquals(MwClientState.HYPERACTIVE, app.mwClient.state);
	}
}
