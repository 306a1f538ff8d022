/*
 * Runs both logouts on one TV activity. Each time, settings is opened from the header and an entry
 * is chosen by its string resource. The app's state is then read from CoreApplication. The profile
 * logout must finish settings and reach the profile login, from which the same profile is chosen
 * again. The account logout must reach the username and password destination with the client IDLE.
 */
package com.torteria.tvbox.launcher.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.torteria.tvbox.Launcher;
import com.torteria.tvbox.Screen;
import com.torteria.tvbox.Session;
import com.torteria.tvbox.core.CoreApplication;
import com.torteria.tvbox.core.mw.MwClientState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import mv.medianet.app.androidtv.R;

/** From the TV's settings, log out of the profile (back to the profile choice), then out of the account. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class LogoutTest {
	@Test
	public void logOutOfProfileThenOfAccount() {
		Activity tv = Session.homeAs("Anna");

		Activity settings = openSettings(tv);
		Screen.click(settings, settings.getString(R.string.choose_logout_profile));
		assertTrue(settings.isFinishing());
		assertTrue(Screen.reach(tv, R.id.profileLoginFragment));
		assertFalse(CoreApplication.instance.profileManager.isLoggedIn());

		Session.chooseProfile(tv, "Anna");
		assertTrue(Screen.reach(tv, R.id.mainHomeFragment));
		settings = openSettings(tv);
		Screen.click(settings, settings.getString(R.string.choose_logout_system));
		assertTrue(Screen.reach(tv, R.id.userPassFragment));
		assertEquals(MwClientState.IDLE, CoreApplication.instance.clientState.getValue());
		assertFalse(CoreApplication.instance.profileManager.isLoggedIn());
	}

	/** The settings icon of the TV's top menu opens the settings. */
	private static Activity openSettings(Activity tv) {
		tv.findViewById(R.id.headerSettings).performClick();
		// Launcher.next is read straight after the click so it is the activity that click started;
		// the never-true wait is only a 300 ms pause before it is used.
		Activity settings = Launcher.next();
		Launcher.waitFor(() -> false, 300);
		return settings;
	}
}
