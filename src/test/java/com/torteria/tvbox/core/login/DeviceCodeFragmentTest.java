package com.torteria.tvbox.core.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ImageView;
import android.widget.TextView;

import com.torteria.tvbox.Launcher;
import com.torteria.tvbox.Screen;
import com.torteria.tvbox.Session;
import com.torteria.tvbox.core.CoreApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import mv.medianet.app.androidtv.R;
import stubs.middleware.StandIn;

/** The TV shows a device code; the user's other device approves it on the page named; the TV logs in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class DeviceCodeFragmentTest {
	@Test
	public void anotherDeviceApprovesTheShownCode() throws IOException {
		Activity tv = Launcher.start();
		assertTrue(Screen.reach(tv, R.id.userPassFragment));
		tv.findViewById(R.id.loginScanQr).performClick();
		String code = showCode(tv);

		// The TV names the same page that approve posts to.
		assertEquals(StandIn.baseUrl() + "device", ((TextView) tv.findViewById(R.id.webAddressLabel)).getText().toString());
		assertNotNull(((ImageView) tv.findViewById(R.id.QRCode)).getDrawable());
		assertEquals(200, approve(code, "anna", "anna-pass"));
		assertTrue(Screen.reach(tv, R.id.profileLoginFragment));
		// 1001 is anna's customer id in StandIn's data.
		assertEquals(1001, CoreApplication.instance.mwClient.userData.customerId);
	}

	/** Waits for the device code screen's code and returns it. */
	public static String showCode(Activity tv) {
		// The wait needs more than one character, so a one-character text is never taken as the
		// code.
		assertTrue(Launcher.waitFor(() -> {
			TextView code = tv.findViewById(R.id.codeLabel);
			return code != null && code.getText().length() > 1;
		}, 10000));
		return ((TextView) tv.findViewById(R.id.codeLabel)).getText().toString();
	}

	/** What the user does on the other device: sends the approve form of the page the TV names; returns the HTTP status. */
	public static int approve(String code, String user, String password) throws IOException {
		// This is plain HTTP from outside the app, as the user's other device would send it.
		HttpURLConnection page = (HttpURLConnection) new URL(StandIn.baseUrl() + "device").openConnection();
		page.setRequestMethod("POST");
		page.setDoOutput(true);
		page.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		// Each value is form-encoded; for example, a space becomes "+".
		String form = "action=approve&user_code=" + URLEncoder.encode(code, "UTF-8") + "&username=" + URLEncoder.encode(user, "UTF-8")
				+ "&password=" + URLEncoder.encode(password, "UTF-8");
		// Closing the stream completes the body before getResponseCode waits for the reply.
		try (OutputStream out = page.getOutputStream()) {
			out.write(form.getBytes(StandardCharsets.UTF_8));
		}
		// Error statuses are returned, not thrown, so callers must assert 200.
		return page.getResponseCode();
	}
}
