/*
 * Opens Settings, About, and checks its three entries. It reads the privacy text and the version,
 * then opens Licences and reads three licence texts. The helper open clicks an item, reads a
 * TextView by id and presses back, so after each read the list it started from is on screen for
 * the next click.
 */
package com.torteria.tvbox.core.settings.about;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torteria.tvbox.Launcher;
import com.torteria.tvbox.Session;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.function.Supplier;

import mv.medianet.app.androidtv.R;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class CoreLicencesFragmentTest {
	@Test
	public void aboutShowsPrivacyLicencesAndVersion() {
		Activity settings = Session.openSettings(Session.login("anna", "anna-pass", "Anna"));
		Supplier<RecyclerView> menu = () -> settings.findViewById(R.id.settingsGrid);
		assertTrue(Session.click(menu.get(), "About"));
		// The three entries must appear in this order.
		assertTrue(Launcher.waitFor(() -> Session.texts(menu.get()).equals(List.of("Privacy", "Licences", "Software version")), 5000));

		String privacy = open(settings, "Privacy", R.id.settingBodyText);
		assertFalse(privacy.isEmpty());
		// The privacy text must contain no '<', so no markup tag may reach the screen.
		assertFalse(privacy.contains("<"));
		// The version shown must match exactly.
		assertEquals("8.06.4", open(settings, "Software version", R.id.aboutVersionNumber));

		assertTrue(Session.click(menu.get(), "Licences"));
		// The licence list is awaited by its item count, 14, since its titles are not compared as
		// a whole.
		assertTrue(Launcher.waitFor(() -> menu.get().getAdapter() != null && menu.get().getAdapter().getItemCount() == 14, 5000));
		// Each licence body is checked only by its opening words.
		assertTrue(open(settings, "Android Jetpack", R.id.settingBodyText).startsWith("Apache License, Version 2.0"));
		assertTrue(open(settings, "Firebase", R.id.settingBodyText).startsWith("Firebase Android SDK"));
		assertTrue(open(settings, "Flipper", R.id.settingBodyText).startsWith("MIT License"));
	}

	/** Opens the item, reads the text the screen shows, and goes back. */
	private static String open(Activity settings, String item, int text) {
		assertTrue(Session.click(settings.findViewById(R.id.settingsGrid), item));
		// Fixed 300 ms pause: the condition never holds, so waitFor waits its full time and its
		// result is ignored.
		Launcher.waitFor(() -> false, 300);
		String shown = ((TextView) settings.findViewById(text)).getText().toString();
		// The text is read before going back; back then shows the list again for the next open.
		settings.onBackPressed();
		Launcher.waitFor(() -> false, 300);
		return shown;
	}
}
