package com.torteria.tvbox.core.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.torteria.tvbox.Launcher;
import com.torteria.tvbox.Screen;
import com.torteria.tvbox.Session;
import com.torteria.tvbox.core.CoreApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.IOException;

import mv.medianet.app.androidtv.R;

/**
 * The user ben has the archive off. He logs in on the TV by its code (his only profile, without PIN, is
 * chosen for him); at the next start the TV resumes his session and asks to turn the archive on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class ArchiveActivationFragmentTest {
	@Test
	public void resumedSessionTurnsTheArchiveOn() throws IOException {
		Activity tv = Launcher.start();
		assertTrue(Screen.reach(tv, R.id.userPassFragment));
		tv.findViewById(R.id.loginScanQr).performClick();
		// This reuses DeviceCodeFragmentTest's helpers; 200 is the HTTP status of the approve
		// form.
		assertEquals(200, DeviceCodeFragmentTest.approve(DeviceCodeFragmentTest.showCode(tv), "ben", "ben-pass"));
		assertTrue(Screen.reach(tv, R.id.mainHomeFragment));
		assertEquals("Ben", CoreApplication.instance.profileManager.getActiveProfile().profileName);
		assertFalse(CoreApplication.instance.mwClient.userData.archivesFlag);

		// Only the activity ends; the application and its stored session stay for the next start.
		tv.finish();
		Activity next = Launcher.start();
		// There is no login screen in between: the session is resumed, and with the archive off
		// activation is asked first.
		assertTrue(Screen.reach(next, R.id.archiveActivationFragment));
		next.findViewById(R.id.archiveActivationConfirm).performClick();
		assertTrue(Screen.reach(next, R.id.mainHomeFragment));
		assertTrue(CoreApplication.instance.mwClient.userData.archivesFlag);
	}
}
