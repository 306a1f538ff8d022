/*
 * Makes streams fail three ways in turn. For each, the matching dialog class must appear and
 * currentItem must be cleared. A PlayerErrorMessage carrying the current profile's customerId and
 * id must also be queued in app.stats.pendingEvents. The first failure comes from a zap, and the
 * other two from starting the first played item again with startPlayback.
 */
package com.torteria.tvbox.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.KeyEvent;

import com.torteria.tvbox.Launcher;
import com.torteria.tvbox.Screen;
import com.torteria.tvbox.core.CoreApplication;
import com.torteria.tvbox.core.dialogs.NotificationDialog;
import com.torteria.tvbox.core.dialogs.PlayerErrorDialog;
import com.torteria.tvbox.core.dialogs.PlayerGeoblockedDialog;
import com.torteria.tvbox.core.dialogs.PlayerNetworkLostDialog;
import com.torteria.tvbox.core.stats.StatsMessages;
import com.torteria.tvbox.models.PlayableItemDataModel;
import com.torteria.tvbox.models.ProfileDataModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.middleware.StandIn;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi", shadows = PacedAudioTrack.class)
public class PlaybackErrorTest {
	@Test
	public void aFailedStreamStopsPlaybackWithTheDialogOfItsCauseAndIsReported() {
		Activity activity = TvSession.open(1, "Anna");
		assertTrue(TvSession.playing(1));
		CoreApplication app = CoreApplication.instance;
		ProfileDataModel profile = app.profileManager.getCurrentProfile();

		// refused as geoblocked, connection cut, any other refusal
		int[] streamFailures = {451, -1, 500};
		// Indexed in step with streamFailures: 451 pairs with the geoblocked dialog, -1 with
		// network lost, 500 with the general error dialog, so both arrays must keep the same
		// length and order.
		Class<?>[] dialogs = {PlayerGeoblockedDialog.class, PlayerNetworkLostDialog.class, PlayerErrorDialog.class};
		PlayableItemDataModel played = app.currentItem;
		for (int i = 0; i < streamFailures.length; i++) {
			// asSubclass types the Class<?> entry as a NotificationDialog class for Screen.dialog,
			// throwing ClassCastException if an entry is not one.
			Class<? extends NotificationDialog> dialog = dialogs[i].asSubclass(NotificationDialog.class);
			StandIn.failStreams(streamFailures[i]);
			// Cleared before the attempt so the report found below belongs to this round only.
			app.stats.pendingEvents.clear();
			// a zap, then the channel played again
			if (i == 0)
				TvSession.key(activity, KeyEvent.KEYCODE_CHANNEL_DOWN);
			else
				app.startPlayback(played, 0);
			assertTrue(dialog.getSimpleName(), Launcher.waitFor(() -> Screen.dialog(activity, dialog) != null, 10000));
			assertTrue("playback stopped", app.currentItem == null);
			// queued for the next upload, with the customer's and the profile's ids
			StatsMessages.BaseMessage report = app.stats.pendingEvents.stream().filter(message -> message instanceof StatsMessages.PlayerErrorMessage).findFirst().orElse(null);
			assertTrue("reported", report != null);
			assertEquals(profile.customerId, report.customerId);
			assertEquals(profile.id, report.profileId);
			// Dismissed so the next round's lookup finds only its own dialog.
			Screen.dialog(activity, dialog).dismiss();
		}
	}
}
