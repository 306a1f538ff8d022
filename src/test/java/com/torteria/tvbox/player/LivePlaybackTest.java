/*
 * Opens channel 1 in the player through TvSession and zaps with the remote. CH- goes to 2, CH+
 * back to 1, and the last-channel key to 2 again. The test also checks the stored last channel,
 * the EPG strip, and the absence of touch sliders on a TV. PacedAudioTrack is installed as the
 * AudioTrack shadow.
 */
package com.torteria.tvbox.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;

import com.torteria.tvbox.core.CoreApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import mv.medianet.app.androidtv.R;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi", shadows = PacedAudioTrack.class)
public class LivePlaybackTest {
	@Test
	public void aLauncherChannelPlaysAndTheRemoteZaps() {
		Activity activity = TvSession.open(1, "Anna");
		assertTrue(TvSession.at(activity, R.id.playerFragment));
		assertTrue("channel 1 plays", TvSession.playing(1));
		assertNull("no touch sliders on a TV", activity.findViewById(R.id.playerVolumeSlider));

		TvSession.key(activity, KeyEvent.KEYCODE_CHANNEL_DOWN);
		assertTrue("CH- zaps to the next channel", TvSession.playing(2));
		// Read right after the zap, so the last channel must be stored when playback switches.
		assertEquals("the profile's last channel", 2, CoreApplication.instance.settings.getLastChannelId(11));
		assertEquals("the EPG strip of a channel with programmes", View.VISIBLE, activity.findViewById(R.id.bottomBarEventLineGrid).getVisibility());

		TvSession.key(activity, KeyEvent.KEYCODE_CHANNEL_UP);
		assertTrue("CH+ zaps back", TvSession.playing(1));

		// Before this key, 1 plays and 2 played just before it, so the key must go back to 2.
		TvSession.key(activity, KeyEvent.KEYCODE_LAST_CHANNEL);
		assertTrue("the last channel again", TvSession.playing(2));
		assertTrue(TvSession.at(activity, R.id.playerFragment));
	}
}
