/*
 * On a phone screen, walks the guide from the channel list to one channel's events, then to the
 * last listed event's details, and records that event. Each step waits for the next RecyclerView
 * to exist and have children before reading it. The title read from the event list is carried
 * through to check the details page and the first recording in npvrItems.
 */
package com.torteria.tvbox.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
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
@Config(qualifiers = "w411dp-h891dp-port-xxhdpi")
public class EventDetailsFragmentTest {
	@Test
	public void phoneGuideGoesFromChannelsToTheirEventsToAComingEventAndRecordsIt() {
		Activity activity = Session.login("anna", "anna-pass", "Anna");
		NavController nav = Navigation.findNavController(activity, R.id.navFragment);
		// The channel list is opened by clicking the view whose id is channelListFragment.
		activity.findViewById(R.id.channelListFragment).performClick();
		assertTrue(Launcher.waitFor(() -> activity.findViewById(R.id.channelListGrid) != null
				&& ((RecyclerView) activity.findViewById(R.id.channelListGrid)).getChildCount() > 0, 10000));
		RecyclerView channels = activity.findViewById(R.id.channelListGrid);
		assertTrue(Remote.click(channels, R.id.channelItemName, "Harbour News"));

		assertTrue(Launcher.waitFor(() -> activity.findViewById(R.id.epgEventsGrid) != null
				&& ((RecyclerView) activity.findViewById(R.id.epgEventsGrid)).getChildCount() > 0, 10000));
		// Picking a channel leads to the event list destination.
		assertEquals(R.id.eventListFragment, nav.getCurrentDestination().getId());
		// the list's own player plays the channel
		assertEquals("Harbour News", CoreApplication.instance.currentItem.channel.name);
		RecyclerView events = activity.findViewById(R.id.epgEventsGrid);
		// a coming programme opens its details (one on air would play in the list's player)
		int last = events.getChildCount() - 1;
		// The title is read at the same index before clicking, so it can be matched on the details
		// page.
		String title = Remote.texts(events, R.id.epgEventTitle).get(last);
		events.getChildAt(last).performClick();

		assertTrue(Launcher.waitFor(() -> nav.getCurrentDestination().getId() == R.id.eventDetailsFragment, 5000));
		RecyclerView actions = activity.findViewById(R.id.epgContentDetailsActions);
		assertTrue(Launcher.waitFor(() -> actions.getChildCount() > 0, 5000));
		assertEquals(title, ((TextView) activity.findViewById(R.id.eventDetailsTitle)).getText().toString());
		// Recording changes the action's label from Record to Delete.
		assertTrue(Remote.click(actions, R.id.menuItemText, "Record"));
		assertTrue(Launcher.waitFor(() -> Remote.texts(actions, R.id.menuItemText).contains("Delete"), 5000));
		// The new recording must be first in npvrItems, with the same title.
		assertEquals(title, CoreApplication.instance.npvrItems.getValue().get(0).metadata.getTitle());
	}
}
