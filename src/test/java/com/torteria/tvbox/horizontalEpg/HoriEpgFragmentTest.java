/*
 * Checks the horizontal guide layout, selected by storing true under horizontalEpg. Choosing TV in
 * the header must reach the horizontal guide, whose first channel row lists its programmes, and
 * the centre key must open the player on the first channel. A destination-changed listener records
 * every destination id in visited, so the test can assert a destination was passed through even
 * after navigation has moved on.
 */
package com.torteria.tvbox.horizontalEpg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.KeyEvent;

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

import java.util.ArrayList;
import java.util.List;

import mv.medianet.app.androidtv.R;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class HoriEpgFragmentTest {
	@Test
	public void horizontalGuideShowsEachChannelsProgrammesAndPlaysTheFocusedOne() {
		Activity activity = Session.login("anna", "anna-pass", "Anna");
		// Stored before TV is chosen, so the setting is already in place when that navigation
		// happens.
		CoreApplication.instance.settings.storage.putValue(true, "horizontalEpg");
		NavController nav = Navigation.findNavController(activity, R.id.navFragment);
		List<Integer> visited = new ArrayList<>();
		nav.addOnDestinationChangedListener((controller, destination, arguments) -> visited.add(destination.getId()));
		assertTrue(Remote.click(activity.findViewById(R.id.headerItemGrid), R.id.menuItemText, "TV"));
		assertTrue(Launcher.waitFor(() -> activity.findViewById(R.id.horiChannelsGrid) != null
				&& ((RecyclerView) activity.findViewById(R.id.horiChannelsGrid)).getChildCount() > 0, 10000));
		assertTrue(visited.contains(R.id.horiEpgFragment));
		// Each channel row holds its own nested RecyclerView of programmes; child 0 is the first
		// channel's row.
		RecyclerView firstRow = ((RecyclerView) activity.findViewById(R.id.horiChannelsGrid)).getChildAt(0).findViewById(R.id.epgGridChannelEvents);
		assertTrue(Remote.texts(firstRow, R.id.epgGridChannelEventTitle).contains("Evening News"));

		// No view is clicked: the key acts on whatever has focus, and the assertions expect the
		// player to open on the first channel.
		Remote.press(activity, KeyEvent.KEYCODE_DPAD_CENTER);
		assertTrue(visited.contains(R.id.playerFragment));
		assertEquals("Harbour News", CoreApplication.instance.currentItem.channel.name);
	}
}
