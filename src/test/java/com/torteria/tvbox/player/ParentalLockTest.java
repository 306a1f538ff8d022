/*
 * Covers two ways the player is locked. A profile opened with a PIN on channel 5 meets the blocked
 * dialog, lock status BLOCKED, and a player both blocked and at volume 0. After confirming, CH- to
 * channel 6 plays unlocked at volume 1. A second profile plays channel 5 as a preview until its
 * access time is pushed back. Then the purchase dialog appears, and the lock remains after it is
 * closed.
 */
package com.torteria.tvbox.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.KeyEvent;

import com.torteria.tvbox.Launcher;
import com.torteria.tvbox.Screen;
import com.torteria.tvbox.core.CoreApplication;
import com.torteria.tvbox.core.cac.ContentAccessControl.LockStatus;
import com.torteria.tvbox.core.dialogs.ContentIsBlockedDialog;
import com.torteria.tvbox.core.dialogs.NeedsPurchaseLinkDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi", shadows = PacedAudioTrack.class)
public class ParentalLockTest {
	@Test
	public void aChannelRatedOverTheKidsAgeIsBlockedTheNextOnePlays() {
		Activity activity = TvSession.open(5, "Kids", "1234");
		CoreApplication app = CoreApplication.instance;
		assertTrue(Launcher.waitFor(() -> Screen.dialog(activity, ContentIsBlockedDialog.class) != null, 5000));
		assertEquals(LockStatus.BLOCKED, app.lockStatus.getValue());
		// Both halves are required: blocked for the picture and volume 0 for the sound.
		assertTrue("neither seen nor heard", app.player.blocked && app.player.exoPlayer.getVolume() == 0);

		Screen.dialog(activity, ContentIsBlockedDialog.class).confirmButton.performClick();
		TvSession.key(activity, KeyEvent.KEYCODE_CHANNEL_DOWN);
		assertTrue(TvSession.playing(6));
		assertEquals(LockStatus.UNLOCKED, app.lockStatus.getValue());
		assertTrue(!app.player.blocked && app.player.exoPlayer.getVolume() == 1);
	}

	@Test
	public void anUnsubscribedChannelPlaysAThirtySecondPreviewThenStaysLocked() {
		Activity activity = TvSession.open(5, "Anna");
		CoreApplication app = CoreApplication.instance;
		assertTrue(TvSession.playing(5));
		// The never-true wait is a 1500 ms pause; playback must still be unblocked after it.
		Launcher.waitFor(() -> false, 1500);
		assertFalse("the preview", app.player.blocked);

		// The preview runs on the wall clock: as if the viewer had watched for half a minute
		app.contentAccessControl.lastAccessTime -= 30000;
		assertTrue(Launcher.waitFor(() -> Screen.dialog(activity, NeedsPurchaseLinkDialog.class) != null, 5000));
		assertEquals(LockStatus.NEEDS_PURCHASE, app.lockStatus.getValue());
		Screen.dialog(activity, NeedsPurchaseLinkDialog.class).confirmButton.performClick();
		// The main looper runs 5 s ahead so delayed tasks queued by the dialog's close run before
		// the lock is checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertTrue("closing the dialog does not lift the lock", app.player.blocked && app.lockStatus.getValue() == LockStatus.NEEDS_PURCHASE);
	}
}
