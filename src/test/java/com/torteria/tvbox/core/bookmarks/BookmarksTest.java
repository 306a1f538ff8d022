/*
 * Robolectric test, on a TV configuration with PacedAudioTrack as a shadow, of the catch-up
 * bookmark round trip. The previousProgrammesActions helper walks the guide with remote key
 * presses to the programme before the one on air and returns that programme's action list. The
 * test uses it twice: once to start a catch-up through Watch, and once, after leaving playback, to
 * find Continue watching. In between it advances the main looper and moves app.playStartNanos
 * back, so that stopping counts as more than 30 s of playback.
 */
package com.torteria.tvbox.core.bookmarks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.KeyEvent;

import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.RecyclerView;

import com.torteria.tvbox.Launcher;
import com.torteria.tvbox.Remote;
import com.torteria.tvbox.Session;
import com.torteria.tvbox.core.CoreApplication;
import com.torteria.tvbox.models.BookmarkDataModel;
import com.torteria.tvbox.models.PlayableItemDataModel;
import com.torteria.tvbox.player.PacedAudioTrack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

import mv.medianet.app.androidtv.R;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi", shadows = PacedAudioTrack.class)
public class BookmarksTest {
	/**
	 * The helper waits for the guide's event grid to have children, presses right, right, up, then
	 * waits for the details action list and presses right once more to move focus into it.
	 * Returning the RecyclerView lets callers read and click its menu items. Neither wait is
	 * asserted, so a slow guide shows up later as a failed check on the action texts.
	 */
	private static RecyclerView previousProgrammesActions(Activity activity) {
		Launcher.waitFor(() -> activity.findViewById(R.id.epgEventsGrid) != null
				&& ((RecyclerView) activity.findViewById(R.id.epgEventsGrid)).getChildCount() > 0, 10000);
		// channels -> dates -> events, up to the programme before the one on air
		Remote.press(activity, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_UP);
		RecyclerView actions = activity.findViewById(R.id.epgContentDetailsActions);
		Launcher.waitFor(() -> actions.getChildCount() > 0, 3000);
		Remote.press(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
		return actions;
	}

	@Test
	public void stoppingACatchUpAfterThirtySecondsBookmarksItAndTheGuideOffersToContinue() {
		Activity activity = Session.login("anna", "anna-pass", "Anna");
		CoreApplication app = CoreApplication.instance;
		NavController nav = Navigation.findNavController(activity, R.id.navFragment);
		assertTrue(Remote.click(activity.findViewById(R.id.headerItemGrid), R.id.menuItemText, "TV"));
		RecyclerView actions = previousProgrammesActions(activity);
		assertTrue(Remote.texts(actions, R.id.menuItemText).contains("Watch"));
		assertTrue(Remote.click(actions, R.id.menuItemText, "Watch"));
		assertEquals(R.id.playerFragment, nav.getCurrentDestination().getId());
		// The item is kept so that the bookmark and the resumed item can be checked against its
		// npvr fields after currentItem changes.
		PlayableItemDataModel played = app.currentItem;
		assertTrue(played.isNpvr());

		assertTrue(Launcher.waitFor(() -> app.player.exoPlayer != null && app.player.exoPlayer.isPlaying(), 20000));
		// a minute of the programme, played for more than the 30 s a TV bookmark needs, then back to the guide
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		app.playStartNanos -= 31_000_000_000L; // the app times TV playback by System.nanoTime, which the looper's clock doesn't move
		activity.onBackPressed();
		// The bookmark list is filled only after the back press, so the test polls it rather than
		// reading it once.
		assertTrue(Launcher.waitFor(() -> !app.bookmarks.getValue().isEmpty(), 5000));
		BookmarkDataModel bookmark = app.bookmarks.getValue().get(0);
		// The bookmark is keyed by the npvr item's channel id. Its position must fall strictly
		// between the programme's start and end times, so a position at either edge fails.
		assertEquals(played.npvr.channelId, bookmark.itemId);
		assertTrue(bookmark.position > played.npvr.startTime && bookmark.position < played.npvr.endTime);

		RecyclerView again = previousProgrammesActions(activity);
		// With a bookmark the menu offers both Watch from start and Continue watching. The test
		// checks the first and clicks the second; the same npvr id in currentItem shows that the
		// bookmarked programme resumed.
		assertTrue(Remote.texts(again, R.id.menuItemText).contains("Watch from start"));
		assertTrue(Remote.click(again, R.id.menuItemText, "Continue watching"));
		assertEquals(R.id.playerFragment, nav.getCurrentDestination().getId());
		assertEquals(played.npvr.id, app.currentItem.npvr.id);
	}
}
