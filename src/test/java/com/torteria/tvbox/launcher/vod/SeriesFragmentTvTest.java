/*
 * Opens a series from Videos, puts it on the wishlist and takes it off, then opens an episode's
 * details. Wishlist state is checked in two places within one wait: onWishlist reads the app's
 * wishlist LiveData, and the button label switches between add and remove. NATIVE graphics mode
 * makes Robolectric render the views for real.
 */
package com.torteria.tvbox.launcher.vod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.torteria.tvbox.Launcher;
import com.torteria.tvbox.Screen;
import com.torteria.tvbox.Session;
import com.torteria.tvbox.core.CoreApplication;
import com.torteria.tvbox.models.WishlistItemDataModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

import mv.medianet.app.androidtv.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class SeriesFragmentTvTest {
	/**
	 * Matches on groupItem.id, skipping entries with no group item, and returns false while the
	 * wishlist value is null, so it can be polled before the first load without throwing.
	 */
	static boolean onWishlist(String groupId) {
		List<WishlistItemDataModel> items = CoreApplication.instance.wishlist.getValue();
		return items != null && items.stream().anyMatch(i -> i.groupItem != null && groupId.equals(i.groupItem.id));
	}

	@Test
	public void seriesShowsItsEpisodesOpensOneAndGoesOnTheWishlist() {
		Activity activity = Session.login("anna", "anna-pass", "Anna");
		Session.click(activity.findViewById(R.id.headerItemGrid), "Videos");
		Screen.tap(activity, "Harbour Lights");
		assertTrue(Screen.waitAt(activity, "seriesFragment"));
		assertEquals("Harbour Lights", ((TextView) activity.findViewById(R.id.vodSeriesGroupTitle)).getText().toString());

		Screen.tap(activity, "Add to wishlist");
		// Both conditions must hold in the same check: the stored list and the button label are
		// separate, and testing only one could pass before the other changed.
		assertTrue(Launcher.waitFor(() -> onWishlist("series-310") && Screen.find(activity.findViewById(R.id.navFragment), "Remove from wishlist") != null, 10000));
		Screen.tap(activity, "Remove from wishlist");
		assertTrue(Launcher.waitFor(() -> !onWishlist("series-310") && Screen.find(activity.findViewById(R.id.navFragment), "Add to wishlist") != null, 10000));

		Screen.tap(activity, "Harbour Lights: Arrival");
		assertTrue(Screen.waitAt(activity, "vodItemDetailsTv"));
		assertEquals("Harbour Lights: Arrival", ((TextView) activity.findViewById(R.id.itemInfoTitle)).getText().toString());
	}
}
