/*
 * Drives the player on a TV-sized screen with remote keys. It opens a live channel, moves focus
 * along the bottom bar to the track menu and opens it. It then checks that the dialog lists one
 * audio entry and one subtitle entry, shows the empty labels in place of the grids, closes by
 * itself and leaves playback running. Finally it opens the quality button beside the track menu
 * and checks that a new track fragment appears in the video-quality layout with no entries.
 */
package com.torteria.tvbox.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;


import com.torteria.tvbox.Screen;
import com.torteria.tvbox.Launcher;
import com.torteria.tvbox.Remote;
import com.torteria.tvbox.core.CoreApplication;
import com.torteria.tvbox.core.player.PlayerTrackFragment;
import com.torteria.tvbox.player.models.TrackDataModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import mv.medianet.app.androidtv.R;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi", shadows = PacedAudioTrack.class)
public class PlayerTrackFragmentTest {
	@Test
	public void theTrackAndQualityButtonsShowTheStreamsTracksWithNothingElseToChooseAndHideAgain() {
		Activity activity = TvSession.open(1, "Anna");
		// Keys are sent only after both waits succeed, because until the player takes the keys the
		// presses below could reach another view.
		assertTrue(TvSession.playing(1) && TvSession.playerTakesKeys(activity));
		PlayerFragment player = (PlayerFragment) Screen.fragment(activity);

		// OK shows the controls on play/pause; a live channel has no seek buttons, so the next one is the track menu
		Remote.press(activity, KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_DPAD_RIGHT);
		// Checking the focused view before pressing OK makes sure the next centre press opens the
		// track menu rather than another bottom-bar button.
		assertEquals(R.id.bottomBarButtonTrackMenu, activity.getWindow().getDecorView().findFocus().getId());
		Remote.press(activity, KeyEvent.KEYCODE_DPAD_CENTER);
		// The fragment is read from the player after the press, and the next line fails unless it
		// is set and added.
		PlayerTrackFragment dialog = player.trackFragment;
		assertTrue(dialog != null && dialog.isAdded());

		// The stand-in's stream has one audio track (without language) and no subtitles: one "off" entry
		assertEquals(1, dialog.soundAdapter.getItemCount());
		TrackDataModel audio = dialog.soundAdapter.getCurrentList().get(0);
		assertTrue(audio.type == TrackDataModel.Type.AUDIO && audio.selected);
		assertEquals(activity.getString(R.string.lang_und), audio.getLabel(activity));
		assertEquals(1, dialog.subsAdapter.getItemCount());
		// The null trackGroup marks the subtitles-off entry, and it is the selected one because
		// the stream has no subtitle track.
		assertTrue(dialog.subsAdapter.getCurrentList().get(0).trackGroup == null && dialog.subsAdapter.getCurrentList().get(0).selected);
		// Each list holds a single entry, so both sections show their empty label, and their grids
		// are INVISIBLE.
		assertEquals("one track each: nothing to choose", View.VISIBLE, dialog.soundEmptyLabel.getVisibility());
		assertEquals(View.INVISIBLE, dialog.soundGrid.getVisibility());
		assertEquals(View.VISIBLE, dialog.subsEmptyLabel.getVisibility());
		assertEquals(View.INVISIBLE, dialog.subsGrid.getVisibility());
		// Group 0 of the player's current tracks is the stream's audio, so this ties the entry
		// marked selected in the dialog to what actually plays.
		assertTrue("the player plays that audio track", CoreApplication.instance.player.exoPlayer.getCurrentTracks().getGroups().get(0).isSelected());

		// The 7000 ms limit leaves 2 s of slack over the dialog's 5 s self-hiding delay.
		assertTrue("the dialog hides by itself after 5 s", Launcher.waitFor(() -> !dialog.isAdded(), 7000));
		assertTrue("and playback goes on", TvSession.playing(1));

		// the quality button next to it: an audio stream has no video quality to choose
		Remote.press(activity, KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_CENTER);
		PlayerTrackFragment quality = player.trackFragment;
		// The fragment must be a new instance, not the closed dialog, and it must use the
		// video-quality layout.
		assertTrue(quality != dialog && quality.isAdded() && quality.layout == PlayerTrackFragment.AvailableLayouts.TV_VIDEO_QUALITY);
		// Zero entries, because an audio-only stream offers no video quality.
		assertEquals(0, quality.qualityAdapter.getItemCount());
		assertEquals(View.VISIBLE, quality.qualityEmptyLabel.getVisibility());
	}
}
