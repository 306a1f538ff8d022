/*
 * Drives channel switching with remote keys through TvSession. Digits open the channel list with a
 * number entry, DEL edits it, and the centre key plays the selected channel. Up from the player
 * opens the list on the playing channel, and CH- moves the selection. A number with no channel
 * leaves the playing one selected, and Back returns to the player unchanged. PacedAudioTrack is
 * installed as the AudioTrack shadow.
 */
package com.torteria.tvbox.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.KeyEvent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import mv.medianet.app.androidtv.R;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi", shadows = PacedAudioTrack.class)
public class ChannelListFragmentTest {
	@Test
	public void digitsOrUpOpenTheChannelListWhichPlaysTheChosenChannel() {
		Activity activity = TvSession.open(1, "Anna");
		TvSession.playing(1);

		// Each key is sent as its own event in order, and the entry shows them joined as 10.
		TvSession.key(activity, KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_0);
		assertTrue(TvSession.at(activity, R.id.channelSwitchListFragment));
		assertEquals("10", text(activity, R.id.channelNumpadInput));
		assertEquals("Cinema Plus", text(activity, R.id.channelSelectedName));
		// Two DEL presses clear both digits before 2 is typed, so the entry becomes 2 rather than
		// 102.
		TvSession.key(activity, KeyEvent.KEYCODE_DEL, KeyEvent.KEYCODE_DEL, KeyEvent.KEYCODE_2);
		assertEquals("Arena Sports", text(activity, R.id.channelSelectedName));
		TvSession.key(activity, KeyEvent.KEYCODE_DPAD_CENTER);
		assertTrue("the list plays the chosen channel", TvSession.playing(2));
		assertTrue(TvSession.at(activity, R.id.playerFragment));

		// Checked before each new key sequence so the keys reach the player and not a screen still
		// closing.
		assertTrue(TvSession.playerTakesKeys(activity));
		TvSession.key(activity, KeyEvent.KEYCODE_DPAD_UP);
		assertTrue(TvSession.at(activity, R.id.channelSwitchListFragment));
		assertEquals("the list opens on the channel playing", "Arena Sports", text(activity, R.id.channelSelectedName));
		// Inside the list, CH- moves the selection one step from channel 2, and the centre key
		// plays it, so channel 3 plays.
		TvSession.key(activity, KeyEvent.KEYCODE_CHANNEL_DOWN, KeyEvent.KEYCODE_DPAD_CENTER);
		assertTrue(TvSession.playing(3));

		assertTrue(TvSession.playerTakesKeys(activity));
		TvSession.key(activity, KeyEvent.KEYCODE_7);
		assertEquals("no channel 7: the list stays on the channel playing", "Little Owls", text(activity, R.id.channelSelectedName));
		TvSession.key(activity, KeyEvent.KEYCODE_BACK);
		assertTrue(TvSession.at(activity, R.id.playerFragment) && TvSession.playing(3));
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
