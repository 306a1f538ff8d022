/*
 * Robolectric tests of the login screen's three help buttons, under a TV and a phone qualifier
 * set. On the TV each button goes through open, which checks the destination screen and its QR
 * image, reads the address from a given label and goes back. Because each call returns to user and
 * password, the three calls can run in sequence. On the phone, browse instead reads the
 * ACTION_VIEW intent that the click started. Both tests expect the same three addresses under
 * StandIn.baseUrl().
 */
package com.torteria.tvbox.core.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.torteria.tvbox.Launcher;
import com.torteria.tvbox.Screen;
import com.torteria.tvbox.Session;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import mv.medianet.app.androidtv.R;
import stubs.middleware.StandIn;

/** The login screen's forgot-password, new-client and need-help buttons: QR screens on a TV, the browser on a phone. */
@RunWith(RobolectricTestRunner.class)
public class LoginHelpScreensTest {
	@Test
	@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
	public void tvShowsEachAddressWithItsQrCode() {
		Activity tv = Launcher.start();
		assertTrue(Screen.reach(tv, R.id.userPassFragment));
		// The forgot-password address carries a lang=en query and the other two do not. The
		// new-client screen shows its address in QRCodeDescription rather than webAddressLabel,
		// which is why open takes the label id.
		assertEquals(StandIn.baseUrl() + "register?lang=en", open(tv, R.id.loginForgotPassword, R.id.forgotPasswordFragment, R.id.webAddressLabel));
		assertEquals(StandIn.baseUrl() + "register", open(tv, R.id.loginNewClient, R.id.newClientFragment, R.id.QRCodeDescription));
		assertEquals(StandIn.baseUrl() + "help", open(tv, R.id.loginNeedHelp, R.id.needHelpFragment, R.id.webAddressLabel));
	}

	@Test
	@Config(qualifiers = "w411dp-h891dp-port-xxhdpi")
	public void phoneOpensEachAddressInTheBrowser() {
		Activity phone = Launcher.start();
		assertTrue(Screen.reach(phone, R.id.userPassFragment));
		assertEquals(StandIn.baseUrl() + "register?lang=en", browse(phone, R.id.loginForgotPassword));
		assertEquals(StandIn.baseUrl() + "register", browse(phone, R.id.loginNewClient));
		assertEquals(StandIn.baseUrl() + "help", browse(phone, R.id.loginNeedHelp));
		// The phone never leaves user and password, because the clicks start the browser instead
		// of navigating.
		assertEquals(R.id.userPassFragment, Screen.destination(phone));
	}

	/** Presses the button, checks the screen and its QR code, goes back; returns the address shown. */
	private static String open(Activity tv, int button, int screen, int label) {
		tv.findViewById(button).performClick();
		assertTrue(Screen.reach(tv, screen));
		// A drawable in the QRCode view is taken as proof that the code was rendered; its content
		// is not decoded.
		assertNotNull(((ImageView) tv.findViewById(R.id.QRCode)).getDrawable());
		String address = ((TextView) tv.findViewById(label)).getText().toString();
		// Going back and reaching userPassFragment again is what lets the next open call find its
		// button.
		tv.onBackPressed();
		assertTrue(Screen.reach(tv, R.id.userPassFragment));
		return address;
	}

	/** Presses the button; returns the address of the browser intent it sent. */
	private static String browse(Activity phone, int button) {
		phone.findViewById(button).performClick();
		// getNextStartedActivity takes the next intent recorded by the shadow application. Each of
		// the three browse calls therefore reads the intent from its own click, in order.
		Intent intent = shadowOf(phone.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		return intent.getDataString();
	}
}
