/*
 * Robolectric test, on a TV configuration, that server events and push messages reach a logged-in
 * user. After Anna logs in, it waits for customer 1001 to have an event listener, pushes a
 * notification through StandIn and searches the window's view tree with shows for its text. It
 * then creates FcmService and feeds it two reminder messages built by reminder, one for profile 12
 * and one for profile 11. Only the second should raise the reminder dialog.
 */
package com.torteria.tvbox.core.mw;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.torteria.tvbox.Launcher;
import com.torteria.tvbox.Screen;
import com.torteria.tvbox.Session;
import com.torteria.tvbox.core.CoreApplication;
import com.torteria.tvbox.core.FcmService;
import com.torteria.tvbox.core.dialogs.ReminderNotificationDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.middleware.StandIn;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class ExternalEventManagerTest {
	@Test
	public void serverEventsAndPushMessagesReachTheUser() {
		Activity main = Session.login("anna", "anna-pass", "Anna");
		// The notification is pushed only once customer 1001 has at least one listener.
		assertTrue(Launcher.waitFor(() -> StandIn.eventListeners(1001) > 0, 10000));

		// A server event: on a TV in front, a notification is a snackbar
		StandIn.push(1001, "notification", "{\"title\":\"Maintenance\",\"body\":\"Recordings pause tonight.\"}");
		// The snackbar must show the title and body joined by a single space as one text.
		assertTrue(Launcher.waitFor(() -> shows(main.getWindow().getDecorView(), "Maintenance Recordings pause tonight."), 10000));

		// A push message: a reminder for another profile is dropped, one for this profile shows its dialog
		FcmService push = Robolectric.buildService(FcmService.class).create().get();
		// The programme start is two minutes from now, in seconds. For example, a clock at
		// 5,000,000 ms gives 5000 + 120 = 5120, and the message's stop is 1800 s later.
		long start = System.currentTimeMillis() / 1000 + 120;
		push.onMessageReceived(reminder(12, start));
		// A 500 ms wait gives the profile-12 message time to act before the test checks that no
		// dialog appeared.
		Launcher.waitFor(() -> false, 500);
		assertNull(Screen.dialog(main, ReminderNotificationDialog.class));
		push.onMessageReceived(reminder(11, start));
		assertTrue(Launcher.waitFor(() -> Screen.dialog(main, ReminderNotificationDialog.class) != null, 5000));
	}

	/**
	 * Builds a reminder message whose payload JSON fixes channel 1, epg 77 and the title. Only the
	 * profile id and the start vary between calls.
	 */
	private static RemoteMessage reminder(int profileId, long start) {
		return new RemoteMessage.Builder("1001@fcm.googleapis.com").addData("msg_type", "reminder")
				.addData("payload", "{\"id\":\"r1\",\"channel_id\":1,\"epg_id\":77,\"profile_id\":" + profileId
						+ ",\"epg\":{\"start\":" + start + ",\"stop\":" + (start + 1800) + ",\"title\":[{\"title\":\"Evening News\",\"language\":\"eng\"}]}}")
				.build();
	}

	/**
	 * Depth-first search of the view tree for a TextView whose text equals the given string
	 * exactly. Any ViewGroup is searched child by child, and the search stops at the first match.
	 */
	private static boolean shows(View view, String text) {
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText()))
			return true;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				if (shows(((ViewGroup) view).getChildAt(i), text))
					return true;
		return false;
	}
}
