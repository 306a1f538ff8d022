/*
 * Checks timeshift on a live channel driven by media keys. Rewind shows a frame from the sprite
 * sheet and switches to the running programme in timeshift. Next goes back to live, and two
 * presses of previous play the programme before from the archive. At each step the test checks the
 * current item and the URL the player opened, whose from and to values are programme bounds in
 * seconds. One helper advances the main looper in small steps while real time passes, and the
 * other waits for a matching item that is playing.
 */
package com.torteria.tvbox.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ImageView;

import com.torteria.tvbox.Launcher;
import com.torteria.tvbox.core.CoreApplication;
import com.torteria.tvbox.models.EpgDataModel;
import com.torteria.tvbox.models.PlayableItemDataModel;

import org.junit.Test;

import java.time.Duration;
import java.util.function.BooleanSupplier;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import mv.medianet.app.androidtv.R;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi", shadows = PacedAudioTrack.class)
public class TimeshiftTest {
	@Test
	public void rewindShowsThumbnailsAndTimeshiftsPreviousPlaysTheArchiveNextGoesLive() {
		Activity activity = TvSession.open(1, "Anna");
		assertTrue(TvSession.playing(1) && TvSession.playerTakesKeys(activity));
		CoreApplication app = CoreApplication.instance;
		// 30 s back from a programme's first 30 s is the programme before, which plays from the archive
		Launcher.waitFor(() -> System.currentTimeMillis() - app.getEpgOfChannel(app.getChannelOrDefault(app.currentItem), System.currentTimeMillis()).startTime > 40000, 45000);
		// This is read after the wait, so the running programme began more than 40 s ago and a 30
		// s rewind stays inside it. If the wait gives up after 45 s, the assertions below expose
		// it.
		EpgDataModel running = app.getEpgOfChannel(app.getChannelOrDefault(app.currentItem), System.currentTimeMillis());
		ImageView thumbnail = activity.findViewById(R.id.playerSpriteImage);
		// The drawable is kept from before the seek so the check below can tell that a new frame
		// was set.
		Drawable before = thumbnail.getDrawable();

		// The key helper idles the looper without letting time pass, which is why the thumbnail
		// check polls with meanwhile.
		TvSession.key(activity, KeyEvent.KEYCODE_MEDIA_REWIND);
		assertTrue("the seek shows a frame of the channel's sprite sheet", meanwhile(() -> thumbnail.isShown()
				&& thumbnail.getDrawable() != before && ((BitmapDrawable) thumbnail.getDrawable()).getBitmap() != null));
		assertTrue("30 s back: the running programme in timeshift", playing(item -> item.isTimeshift() && item.timeshift.id == running.id));
		// The from value is the programme start in seconds; for example, a start of 3600000 ms
		// gives from=3600.
		assertEquals(app.getChannelOrDefault(app.currentItem).streamUrl + "?from=" + running.startTime / 1000, app.player.url);
		// The position counts from the programme start. The programme started more than 40 s ago
		// and the rewind went back 30 s, so the position should be about now minus 30 s minus
		// start, which leaves 10 s of slack below it.
		assertTrue(app.player.exoPlayer.getCurrentPosition() >= System.currentTimeMillis() - 40000 - running.startTime);

		TvSession.key(activity, KeyEvent.KEYCODE_MEDIA_NEXT);
		// Being live means the channel item is current and the URL is the live stream path.
		assertTrue("next: live again", playing(item -> item.isChannel() && app.player.url.endsWith("/live/1.wav")));

		// Two presses are needed to reach the previous programme; the check below requires the
		// archived item to end exactly where the running one starts.
		TvSession.key(activity, KeyEvent.KEYCODE_MEDIA_PREVIOUS, KeyEvent.KEYCODE_MEDIA_PREVIOUS);
		assertTrue("previous twice: the programme before, from the archive", playing(item -> item.isNpvr() && item.npvr.endTime == running.startTime));
		// An archive URL is bounded at both ends: from is its own start and to is the running
		// programme's start, both in seconds.
		assertEquals(app.getChannelOrDefault(app.currentItem).streamUrl + "?from=" + app.currentItem.npvr.startTime / 1000 + "&to=" + running.startTime / 1000, app.player.url);
	}

	/** Waits with the app's clock running at about real speed, in which network replies take a moment. */
	private static boolean meanwhile(BooleanSupplier condition) {
		// The loop runs at most 100 rounds of 10 ms looper time and 20 ms real sleep, about 2 s of
		// real time, before it gives up.
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// The interrupt flag is restored rather than lost, and polling carries on.
				Thread.currentThread().interrupt();
			}
		}
		// The condition is evaluated once more so that one met in the last round still counts.
		return condition.getAsBoolean();
	}

	private static boolean playing(java.util.function.Predicate<PlayableItemDataModel> item) {
		CoreApplication app = CoreApplication.instance;
		// The null check on exoPlayer must come before isPlaying; the wait gives up after 5000 ms.
		return Launcher.waitFor(() -> app.currentItem != null && item.test(app.currentItem) && app.player.exoPlayer != null && app.player.exoPlayer.isPlaying(), 5000);
	}
}
