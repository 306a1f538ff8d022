/*
 * Robolectric tests of the user and password screen. On a TV they cover field checks and a real
 * login leading to the profile grid, and the demo login. Without qualifiers they cover the login
 * button's enabled state. The two TV tests share the qualifier string in TV; the button test has
 * no @Config and runs under Robolectric's default qualifiers.
 */
package com.torteria.tvbox.core.login;

import static com.torteria.tvbox.Session.logIn;
import static com.torteria.tvbox.Screen.reach;
import static com.torteria.tvbox.Screen.destination;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.Button;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import com.torteria.tvbox.Launcher;
import com.torteria.tvbox.Session;
import com.torteria.tvbox.core.CoreApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import mv.medianet.app.androidtv.R;

@RunWith(RobolectricTestRunner.class)
public class UserPassFragmentTest {
	/**
	 * Qualifier string for a 960x540 dp landscape television at xhdpi.
	 */
	private static final String TV = "w960dp-h540dp-land-television-xhdpi";

	/** Names and passwords under 4 characters are refused with a message; anna/anna-pass leads to anna's profiles. */
	@Test
	@Config(qualifiers = TV)
	public void logsInWithUserAndPassword() {
		Activity activity = Launcher.start();
		assertTrue(reach(activity, R.id.userPassFragment));
		TextInputLayout user = activity.findViewById(R.id.userInput), password = activity.findViewById(R.id.passInput);

		// The three-character name is one short of the minimum, so the user field shows its error.
		// The second try keeps a valid name and shortens the password to three characters instead.
		logIn(activity, "ann", "anna-pass");
		assertEquals(activity.getString(R.string.login_err_bad_username), String.valueOf(user.getError()));
		logIn(activity, "anna", "pas");
		assertEquals(activity.getString(R.string.login_err_bad_pass), String.valueOf(password.getError()));
		// A plain 500 ms wait. Still being on userPassFragment after it shows that neither refused
		// try was sent on.
		Launcher.waitFor(() -> false, 500);
		assertEquals(R.id.userPassFragment, destination(activity));

		logIn(activity, "anna", "anna-pass");
		assertTrue(reach(activity, R.id.profileLoginFragment));
		RecyclerView grid = activity.findViewById(R.id.profileGridView);
		// The test waits for exactly three profile cards before reading their texts, because the
		// grid fills after the screen appears.
		assertTrue(Launcher.waitFor(() -> grid.getChildCount() == 3, 5000));
		assertEquals(List.of("Anna", "Kids", "Tom"), Session.texts(grid));
		// The accepted user name is kept in settings storage under lastUsername.
		assertEquals("anna", CoreApplication.instance.settings.storage.getString("lastUsername", ""));
	}

	/** On a phone: "Log in" is enabled only while both fields have 4 characters or more. */
	@Test
	public void phoneEnablesLoginFromFourCharacters() {
		Activity activity = Launcher.start();
		assertTrue(reach(activity, R.id.userPassFragment));
		Button login = activity.findViewById(R.id.loginButton);
		((EditText) activity.findViewById(R.id.userInputEditText)).setText("ann");
		((EditText) activity.findViewById(R.id.passInputEditText)).setText("anna-pass");
		// With ann the name is one character short, so the button stays disabled despite the long
		// password; one more letter enables it.
		assertFalse(login.isEnabled());
		((EditText) activity.findViewById(R.id.userInputEditText)).setText("anna");
		assertTrue(login.isEnabled());
	}

	/** "Try the demo" logs in as the demo user, whose only profile opens the home screen. */
	@Test
	@Config(qualifiers = TV)
	public void logsInAsDemoUser() {
		Activity activity = Launcher.start();
		assertTrue(reach(activity, R.id.userPassFragment));
		activity.findViewById(R.id.loginDemoUser).performClick();
		assertTrue(reach(activity, R.id.mainHomeFragment));
		// The demo account is flagged in userData, and its profile is read with getCurrentProfile
		// rather than getActiveProfile.
		assertTrue(CoreApplication.instance.mwClient.userData.isDemo);
		assertEquals("Demo", CoreApplication.instance.profileManager.getCurrentProfile().profileName);
	}
}
