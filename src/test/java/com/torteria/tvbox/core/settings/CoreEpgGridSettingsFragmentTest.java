/*
 * Checks that the guide layout chosen in settings decides which guide the header's TV item opens.
 * choose walks Settings, Guide layout, a layout, and closes the settings activity; openTv clicks
 * TV in the main activity and waits for the nav destination. The stored horizontalEpg and
 * mosaicEpg flags exclude each other: picking Mosaic clears Horizontal. Picking the current layout
 * again clears both, which leads back to the four-column guide.
 */
package com.torteria.tvbox.core.settings;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.RecyclerView;

import com.torteria.tvbox.Launcher;
import com.torteria.tvbox.Session;
import com.torteria.tvbox.core.CoreApplication;
import com.torteria.tvbox.core.helper.PCSettingsStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.function.Supplier;

import mv.medianet.app.androidtv.R;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class CoreEpgGridSettingsFragmentTest {
	@Test
	public void chosenLayoutIsTheGuideTheTopDrawerOpens() {
		Activity main = Session.login("anna", "anna-pass", "Anna");
		PCSettingsStorage stored = CoreApplication.instance.settings.storage;

		choose(main, "Horizontal guide");
		// A false default means only a stored true passes.
		assertTrue(stored.getBoolean("horizontalEpg", false));
		assertTrue(openTv(main, R.id.horiEpgFragment));

		choose(main, "Mosaic guide");
		assertTrue(stored.getBoolean("mosaicEpg", false));
		// A true default means only a stored false passes, so a missing key would fail.
		assertFalse(stored.getBoolean("horizontalEpg", true));
		assertTrue(openTv(main, R.id.mosaicChannelsFragment));

		// Choosing the chosen one again goes back to the column guide
		choose(main, "Mosaic guide");
		assertFalse(stored.getBoolean("mosaicEpg", true));
		assertFalse(stored.getBoolean("horizontalEpg", true));
		// With both flags off, TV opens the four-column guide.
		assertTrue(openTv(main, R.id.channelGuideFourColTv));
	}

	/** Settings, Guide layout, the layout, then back out of the settings. */
	private static void choose(Activity main, String layout) {
		Activity settings = Session.openSettings(main);
		Supplier<RecyclerView> menu = () -> settings.findViewById(R.id.settingsGrid);
		assertTrue(Session.click(menu.get(), "Guide layout"));
		// The three layouts must be listed in this order before one is clicked.
		assertTrue(Launcher.waitFor(() -> Session.texts(menu.get()).equals(List.of("Column guide", "Horizontal guide", "Mosaic guide")), 5000));
		assertTrue(Session.click(menu.get(), layout));
		// Fixed 200 ms pause: the condition never holds, so waitFor waits its full time and its
		// result is ignored.
		Launcher.waitFor(() -> false, 200);
		// Finishing the settings activity returns to main, so the next openTv clicks in the main
		// window.
		settings.finish();
		Launcher.waitFor(() -> false, 200);
	}

	/**
	 * Returns false rather than failing when the destination is not reached within 5 s; callers
	 * assert on the result.
	 */
	private static boolean openTv(Activity main, int guide) {
		NavController nav = Navigation.findNavController(main, R.id.navFragment);
		Session.click(main.findViewById(R.id.headerItemGrid), "TV");
		return Launcher.waitFor(() -> nav.getCurrentDestination().getId() == guide, 5000);
	}
}
