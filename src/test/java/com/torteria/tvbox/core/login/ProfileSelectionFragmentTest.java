/*
 * Robolectric test, on a TV configuration, of choosing a profile after a user and password login.
 * It picks the Kids profile and finds the PIN dialog through the fragment manager by its tag. It
 * then types a wrong PIN and the right one and checks that only the second logs the profile in.
 */
package com.torteria.tvbox.core.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

import com.torteria.tvbox.Launcher;
import com.torteria.tvbox.Screen;
import com.torteria.tvbox.Session;
import com.torteria.tvbox.core.CoreApplication;
import com.torteria.tvbox.core.dialogs.PinDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import mv.medianet.app.androidtv.R;

/** After login the user picks a profile; one that asks for its PIN opens only with the right PIN. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class ProfileSelectionFragmentTest {
	@Test
	public void kidsProfileOpensWithItsPinOnly() {
		Activity tv = Launcher.start();
		assertTrue(Screen.reach(tv, R.id.userPassFragment));
		Session.logIn(tv, "anna", "anna-pass");
		assertTrue(Screen.reach(tv, R.id.profileLoginFragment));
		Session.chooseProfile(tv, "Kids");
		// The dialog is added after the profile click, so it is polled for; the wait itself is not
		// asserted.
		Launcher.waitFor(() -> pinDialog(tv) != null, 5000);
		PinDialog pin = pinDialog(tv);

		// No button is pressed; setting the four digits as text is what leads the dialog to check
		// the PIN.
		pin.inputEditText.setText("1111");
		Launcher.waitFor(() -> false, 300);
		// After the wrong PIN the dialog stays open with the incorrect-PIN error, and no profile
		// is logged in.
		assertEquals(tv.getString(R.string.pin_dialog_error_message_pin_incorrect), pin.inputLayout.getError().toString());
		assertFalse(CoreApplication.instance.profileManager.isLoggedIn());

		pin.inputEditText.setText("1234");
		assertTrue(Screen.reach(tv, R.id.mainHomeFragment));
		assertEquals("Kids", CoreApplication.instance.profileManager.getActiveProfile().profileName);
	}

	/**
	 * This returns null until a fragment tagged PinDialog has been added, which is why the test
	 * polls it with waitFor first.
	 */
	private static PinDialog pinDialog(Activity activity) {
		return (PinDialog) ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag("PinDialog");
	}
}
