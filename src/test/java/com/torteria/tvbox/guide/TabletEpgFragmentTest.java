/*
 * Checks the tablet guide on a landscape 1280×800 configuration. After login it opens the guide,
 * waits for the events grid, and checks that an event's action button leads to the details
 * destination with the same title. It then goes back, scrolls to an earlier programme and plays it
 * as an nPVR item. Last, it opens the player's guide panel, whose own grid must reach the details
 * screen the same way. The NavController found once at the start is read after each step.
 */
package com.torteria.tvbox.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.RecyclerView;

import com.torteria.tvbox.Launcher;
import com.torteria.tvbox.Remote;
import com.torteria.tvbox.Session;
import com.torteria.tvbox.core.CoreApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import mv.medianet.app.androidtv.R;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class TabletEpgFragmentTest {
	@Test
	public void tabletGuideOpensAnEventsDetailsAndThePlayerShowsTheGuideBesideIt() {
		Activity activity = Session.login("anna", "anna-pass", "Anna");
		NavController nav = Navigation.findNavController(activity, R.id.navFragment);
		activity.findViewById(R.id.tabletEpgFragment).performClick();
		// More than one child is required because row 1 is read below; with only row 0 the get(1)
		// calls would fail.
		assertTrue(Launcher.waitFor(() -> activity.findViewById(R.id.epgEventsGrid) != null
				&& ((RecyclerView) activity.findViewById(R.id.epgEventsGrid)).getChildCount() > 1, 10000));
		assertEquals("Harbour News", Remote.texts(activity.findViewById(R.id.epgChannelsGrid), R.id.channelItemName).get(0));
		RecyclerView events = activity.findViewById(R.id.epgEventsGrid);
		// The second row's title is kept so the details screen can be matched against the event
		// whose action is clicked.
		String title = Remote.texts(events, R.id.epgEventTitle).get(1);

		// an event's action opens its details
		events.getChildAt(1).findViewById(R.id.epgEventAction).performClick();
		assertTrue(Launcher.waitFor(() -> nav.getCurrentDestination().getId() == R.id.tabletEpgDetailsFragment, 5000));
		assertEquals(title, ((TextView) activity.findViewById(R.id.eventDetailsTitle)).getText().toString());

		// an earlier programme plays as catch-up; the player's guide button shows the channel's guide beside it
		activity.onBackPressed();
		// The grid is looked up again by id instead of reusing events, so the checks apply to
		// whatever view the returned screen shows.
		assertTrue(Launcher.waitFor(() -> activity.findViewById(R.id.epgEventsGrid) != null
				&& ((RecyclerView) activity.findViewById(R.id.epgEventsGrid)).getChildCount() > 1, 10000));
		RecyclerView guide = activity.findViewById(R.id.epgEventsGrid);
		// Scrolling up by a full grid height brings earlier programmes into view, so child 0 is an
		// already aired one. The never-true wait then serves as a 300 ms pause before the click.
		guide.scrollBy(0, -guide.getHeight());
		Launcher.waitFor(() -> false, 300);
		guide.getChildAt(0).performClick();
		assertTrue(Launcher.waitFor(() -> activity.findViewById(R.id.bottomBarButtonEpg) != null, 5000));
		assertTrue(CoreApplication.instance.currentItem.isNpvr());
		activity.findViewById(R.id.bottomBarButtonEpg).performClick();
		// Searching inside beside keeps the lookups to the player's guide panel rather than any
		// other view carrying the same ids.
		View beside = activity.findViewById(R.id.playerTabletEpgFragment);
		assertEquals(View.VISIBLE, beside.getVisibility());
		assertTrue(Launcher.waitFor(() -> beside.findViewById(R.id.epgEventsGrid) != null
				&& ((RecyclerView) beside.findViewById(R.id.epgEventsGrid)).getChildCount() > 1, 10000));
		RecyclerView besideEvents = beside.findViewById(R.id.epgEventsGrid);
		String next = Remote.texts(besideEvents, R.id.epgEventTitle).get(1);
		besideEvents.getChildAt(1).findViewById(R.id.epgEventAction).performClick();
		assertTrue(Launcher.waitFor(() -> nav.getCurrentDestination().getId() == R.id.tabletEpgDetailsFragment, 5000));
		assertEquals(next, ((TextView) activity.findViewById(R.id.eventDetailsTitle)).getText().toString());
	}
}
