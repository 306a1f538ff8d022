/*
 * Drives the TV's four-column guide with remote keys. The first test checks the genre and channel
 * columns, moves right twice and down once to reach the next programme, and focuses its actions.
 * It records and deletes that programme, then uses Show similar to open a search for its title.
 * The second test steps down five channels to one of five-minute programmes. It checks that the
 * programme running now is selected and that the channels not chosen have a colour filter on their
 * logos. Both tests reach the guide from the header's TV item and wait for the events column to
 * fill.
 */
package com.torteria.tvbox.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.KeyEvent;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.torteria.tvbox.Launcher;
import com.torteria.tvbox.Remote;
import com.torteria.tvbox.Screen;
import com.torteria.tvbox.Session;
import com.torteria.tvbox.core.CoreApplication;
import com.torteria.tvbox.core.guide.CoreEpgFragment;
import com.torteria.tvbox.models.EpgDataModel;
import com.torteria.tvbox.smartrows.NoInputSearchFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import mv.medianet.app.androidtv.R;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class FourColumnsEpgFragmentTvTest {
	@Test
	public void tvGuideListsGenresChannelsAndEventsAndRecordsThenDeletesTheNextProgrammeThenShowsSimilar() {
		Activity activity = Session.login("anna", "anna-pass", "Anna");
		assertTrue(Remote.click(activity.findViewById(R.id.headerItemGrid), R.id.menuItemText, "TV"));
		// Waits up to 5 s for the events column to be added; this wait's result is not asserted.
		Launcher.waitFor(() -> activity.findViewById(R.id.epgEventsGrid) != null, 5000);
		RecyclerView events = activity.findViewById(R.id.epgEventsGrid), actions = activity.findViewById(R.id.epgContentDetailsActions);
		assertTrue(Launcher.waitFor(() -> events.getChildCount() > 0, 10000));
		// At least one genre must be News, and the first channel must be Harbour News.
		assertTrue(Remote.texts(activity.findViewById(R.id.epgGenresGrid), R.id.epgGenreTitle).contains("News"));
		assertEquals("Harbour News", Remote.texts(activity.findViewById(R.id.epgChannelsGrid), R.id.channelItemName).get(0));

		// channels -> dates -> events, down to the next programme, then into its actions
		Remote.press(activity, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_DOWN);
		// Waits up to 3 s for the actions column to offer Record; not asserted, since the focus
		// check below catches a miss.
		Launcher.waitFor(() -> Remote.texts(actions, R.id.menuItemText).contains("Record"), 3000);
		Remote.press(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
		// One more right must move focus into the actions column.
		assertTrue(actions.hasFocus());
		assertTrue(Remote.click(actions, R.id.menuItemText, "Record"));
		assertTrue(Launcher.waitFor(() -> Remote.texts(actions, R.id.menuItemText).contains("Delete"), 5000));
		// One recording after Record and none after Delete, so the pair leaves the recordings as
		// they were.
		assertEquals(1, CoreApplication.instance.npvrItems.getValue().size());
		assertTrue(Remote.click(actions, R.id.menuItemText, "Delete"));
		assertTrue(Launcher.waitFor(() -> Remote.texts(actions, R.id.menuItemText).contains("Record"), 5000));
		assertTrue(CoreApplication.instance.npvrItems.getValue().isEmpty());

		// "Show similar" searches for the programme's title, without an input
		String title = ((FourColumnsEpgFragmentTv) Screen.fragment(activity)).getSelectedEvent().metadata.getTitle();
		assertTrue(Remote.click(actions, R.id.menuItemText, "Show similar"));
		assertTrue(Launcher.waitFor(() -> Screen.fragment(activity) instanceof NoInputSearchFragment, 5000));
		// searchQuery must equal the title exactly.
		assertEquals(title, ((NoInputSearchFragment) Screen.fragment(activity)).searchQuery);
	}

	@Test
	public void aChannelOfFiveMinuteProgrammesShowsTheOneRunningNow() {
		Activity activity = Session.login("anna", "anna-pass", "Anna");
		assertTrue(Remote.click(activity.findViewById(R.id.headerItemGrid), R.id.menuItemText, "TV"));
		Launcher.waitFor(() -> activity.findViewById(R.id.epgEventsGrid) != null, 5000);
		RecyclerView events = activity.findViewById(R.id.epgEventsGrid);
		assertTrue(Launcher.waitFor(() -> events.getChildCount() > 0, 10000));
		CoreEpgFragment guide = (CoreEpgFragment) Screen.fragment(activity);

		// down the channels to the last one, a quiz of five minutes around the clock: its guide reaches a week back
		Remote.press(activity, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN);
		assertEquals("Quiz Live", guide.getSelectedChannel().name);
		RecyclerView channels = activity.findViewById(R.id.epgChannelsGrid);
		// Row 0 is not selected now, so its logo must carry a colour filter.
		assertNotNull("the channels not chosen show their logos dimmed", ((ImageView) channels.getChildAt(0).findViewById(R.id.channelItemLogo)).getColorFilter());
		// Polled for up to 10 s, until the selected event belongs to channel 6 and covers the
		// current time.
		assertTrue("the programme running now is selected", Launcher.waitFor(() -> {
			EpgDataModel selected = guide.getSelectedEvent();
			long now = System.currentTimeMillis();
			// Running now means start <= now < end; with start 1,000 and end 301,000, now 300,999
			// matches but 301,000 does not.
			return selected != null && selected.channelId == 6 && selected.startTime <= now && now < selected.endTime;
		}, 10000));
	}
}
