/*
 * Checks the mosaic guide layout, turned on by storing true under mosaicEpg. Choosing TV reaches
 * the mosaic channels destination. Focusing a tile makes the shared player render into that tile's
 * player view. The centre key then moves to the full player on the same channel. A listener
 * collects every destination id so earlier screens can still be asserted.
 */
package com.torteria.tvbox.mosaic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;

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
public class MosaicChannelsFragmentTest {
	@Test
	public void focusedTilePreviewsItsChannelAndCenterPlaysItFullScreen() {
		Activity activity = Session.login("anna", "anna-pass", "Anna");
		CoreApplication.instance.settings.storage.putValue(true, "mosaicEpg");
		List<Integer> visited = new ArrayList<>();
		Navigation.findNavController(activity, R.id.navFragment).addOnDestinationChangedListener((c, destination, a) -> visited.add(destination.getId()));
		assertTrue(Remote.click(activity.findViewById(R.id.headerItemGrid), R.id.menuItemText, "TV"));
		assertTrue(Launcher.waitFor(() -> activity.findViewById(R.id.mosaicChannelsGrid) != null
				&& ((RecyclerView) activity.findViewById(R.id.mosaicChannelsGrid)).getChildCount() > 0, 10000));
		assertTrue(visited.contains(R.id.mosaicChannelsFragment));

		View tile = ((RecyclerView) activity.findViewById(R.id.mosaicChannelsGrid)).getChildAt(0);
		// Focus alone, with no click, must start the preview, so currentItem is polled until it is
		// set.
		tile.requestFocus();
		assertTrue(Launcher.waitFor(() -> CoreApplication.instance.currentItem != null, 5000));
		assertEquals("Harbour News", CoreApplication.instance.currentItem.channel.name);
		// assertSame checks identity: the player's view must be the very view inside the focused
		// tile.
		assertSame(tile.findViewById(R.id.mosaicChannelPlayer), CoreApplication.instance.player.playerView);

		Remote.press(activity, KeyEvent.KEYCODE_DPAD_CENTER);
		assertTrue(visited.contains(R.id.playerFragment));
		// The channel is the same after the switch, so going full screen keeps the item the
		// preview started.
		assertEquals("Harbour News", CoreApplication.instance.currentItem.channel.name);
	}
}
