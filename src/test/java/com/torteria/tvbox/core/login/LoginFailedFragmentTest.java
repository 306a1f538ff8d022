/*
 * Robolectric test, on a TV configuration, of a rejected user name and password. The attempt
 * reaches the login-failed screen, which shows its error code, message and forgot button, and its
 * OK button returns to the user and password screen. It drives the screens through the statically
 * imported Session.logIn and Screen.reach helpers.
 */
package com.torteria.tvbox.core.login;

import static com.torteria.tvbox.Session.logIn;
import static com.torteria.tvbox.Screen.reach;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.torteria.tvbox.Launcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import mv.medianet.app.androidtv.R;

@RunWith(RobolectricTestRunner.class)
public class LoginFailedFragmentTest {
	/** A wrong password shows the bad user/password text with its code and the "forgot" button; OK goes back. */
	@Test
	@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
	public void wrongPasswordShowsItsCode() {
		Activity activity = Launcher.start();
		assertTrue(reach(activity, R.id.userPassFragment));
		logIn(activity, "anna", "wrong-pass");
		assertTrue(reach(activity, R.id.loginFailedFragment));
		// This is a plain 300 ms wait, because the condition is never true. It gives the error
		// texts time to be filled in before they are read.
		Launcher.waitFor(() -> false, 300);

		// The code is checked as displayed text, in its 0x-prefixed eight-hex-digit form, not as a
		// number.
		assertEquals("0x0000031e", ((TextView) activity.findViewById(R.id.loginFailedErrorCodeText)).getText().toString());
		assertEquals("Wrong user name or password. Please try again.", ((TextView) activity.findViewById(R.id.loginFailedErrorText)).getText().toString());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.loginFailedForgotButton).getVisibility());

		// Clicking OK is followed by reach rather than a direct destination check, so the
		// navigation back may complete asynchronously.
		activity.findViewById(R.id.loginFailedOkButton).performClick();
		assertTrue(reach(activity, R.id.userPassFragment));
	}
}
