/*
 * Opens settings for two logins and compares the menu entries and header fields. The full account
 * gets seven entries including Profiles, with customer name and id shown. The demo login gets six
 * entries without Profiles, and its customer fields are INVISIBLE. The menu size is polled first,
 * and the full list is compared only once the count matches.
 */
package com.torteria.tvbox.launcher.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.navigation.Navigation;
import androidx.recyclerview.widget.RecyclerView;

import com.torteria.tvbox.Launcher;
import com.torteria.tvbox.Session;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import mv.medianet.app.androidtv.R;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class TopSettingsFragmentTest {
	@Test
	public void menuAndHeaderFollowTheLoginState() {
		Activity settings = Session.openSettings(Session.login("anna", "anna-pass", "Anna"));
		// Waiting on the exact count avoids comparing a partly filled list.
		assertTrue(Launcher.waitFor(() -> Session.texts(menu(settings)).size() == 7, 5000));
		assertEquals(List.of("Profiles", "Additional", "Languages", "Guide layout", "About", "Log out of profile", "Log out of account"),
				Session.texts(menu(settings)));
		assertEquals("Anna", text(settings, R.id.topSettingsProfileName).getText().toString());
		assertEquals("Anna Berg", text(settings, R.id.topSettingsCustomerName).getText().toString());
		assertEquals("AG-1001", text(settings, R.id.topSettingsCustomerId).getText().toString());
		assertEquals(View.VISIBLE, text(settings, R.id.topSettingsCustomerId).getVisibility());

		// Anna's profile has no PIN: Profiles opens the profile screens at once
		assertTrue(Session.click(menu(settings), "Profiles"));
		// The settings activity's own navFragment is checked, so Profiles must navigate inside
		// settings rather than in the main activity.
		assertTrue(Launcher.waitFor(() -> Navigation.findNavController(settings, R.id.navFragment).getCurrentDestination().getId() == R.id.profilesFragment, 5000));
	}

	@Test
	public void demoUserGetsNoProfilesNorCustomerDetails() {
		Activity settings = Session.openSettings(Session.login("demo_user", "DEMO_PASSWORD", null));
		assertTrue(Launcher.waitFor(() -> Session.texts(menu(settings)).size() == 6, 5000));
		assertEquals(List.of("Additional", "Languages", "Guide layout", "About", "Log out of profile", "Log out of account"),
				Session.texts(menu(settings)));
		// INVISIBLE rather than GONE, so the fields keep their space in the header.
		assertEquals(View.INVISIBLE, text(settings, R.id.topSettingsCustomerName).getVisibility());
		assertEquals(View.INVISIBLE, text(settings, R.id.topSettingsCustomerId).getVisibility());
	}

	static RecyclerView menu(Activity settings) {
		return settings.findViewById(R.id.settingsGrid);
	}

	private static TextView text(Activity activity, int id) {
		return activity.findViewById(id);
	}
}
