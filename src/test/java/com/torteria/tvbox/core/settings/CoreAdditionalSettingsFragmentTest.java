/*
 * Opens Settings, then Additional, and checks that the five options are listed in order. It clicks
 * each once and reads the stored preferences to see them all on, then clicks the first again to
 * see it turn off. The menu is looked up anew through a Supplier on each use, rather than held
 * across clicks.
 */
package com.torteria.tvbox.core.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import androidx.recyclerview.widget.RecyclerView;

import com.torteria.tvbox.Launcher;
import com.torteria.tvbox.Session;
import com.torteria.tvbox.core.CoreApplication;
import com.torteria.tvbox.core.helper.PCSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.function.Supplier;

import mv.medianet.app.androidtv.R;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class CoreAdditionalSettingsFragmentTest {
	@Test
	public void eachOptionFlipsItsStoredSetting() {
		Activity settings = Session.openSettings(Session.login("anna", "anna-pass", "Anna"));
		Supplier<RecyclerView> menu = () -> settings.findViewById(R.id.settingsGrid);
		assertTrue(Session.click(menu.get(), "Additional"));
		List<String> options = List.of("Start with last channel", "Warn about poor bandwidth", "Invert channel switching", "Show stream statistics", "Data saver");
		// equals also checks the order of the five entries.
		assertTrue(Launcher.waitFor(() -> Session.texts(menu.get()).equals(options), 5000));

		for (String option : options) {
			assertTrue(Session.click(menu.get(), option));
			// The condition is never true, so waitFor just waits its full 200 ms to let the click
			// take effect; its false result is ignored.
			Launcher.waitFor(() -> false, 200);
		}
		PCSettings stored = CoreApplication.instance.settings;
		// isEnabled is checked too. Three options are read through getters, and three straight
		// from storage by key with false as the default, so a missing key fails.
		assertTrue(stored.isEnabled());
		assertTrue(stored.storage.getBoolean("restoreLastChan", false));
		assertTrue(stored.isWarnBadBandwidth());
		assertTrue(stored.isInvertForChanZapping());
		assertTrue(stored.storage.getBoolean("showStreamStats", false));
		assertTrue(stored.storage.getBoolean("dataSaverMode", false));

		// A second click turns the option off again
		assertTrue(Session.click(menu.get(), "Start with last channel"));
		Launcher.waitFor(() -> false, 200);
		// The default is true here, so only a stored false passes, not a missing key.
		assertFalse(stored.storage.getBoolean("restoreLastChan", true));
		// Toggling leaves the list of options itself unchanged.
		assertEquals(options, Session.texts(menu.get()));
	}
}
