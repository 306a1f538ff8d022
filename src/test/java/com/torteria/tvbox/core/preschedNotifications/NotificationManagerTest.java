/*
 * Logs in and waits for the app to schedule an alarm for a notification due about ten minutes
 * later. It fires that alarm by sending its PendingIntent, then searches the main activity's view
 * tree for a TextView whose text begins with the expected message.
 */
package com.torteria.tvbox.core.preschedNotifications;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torteria.tvbox.Launcher;
import com.torteria.tvbox.Session;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class NotificationManagerTest {
	@Test
	public void comingNotificationIsStoredAlarmedAndShown() throws PendingIntent.CanceledException {
		// Taken before login, so the bounds below still hold however long login and scheduling
		// take.
		long loggedIn = System.currentTimeMillis();
		Activity main = Session.login("anna", "anna-pass", "Anna");

		// The middleware's toast due in ten minutes: the app keeps it and sets the alarm for it
		ShadowAlarmManager alarms = shadowOf(RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class));
		assertTrue(Launcher.waitFor(() -> alarms.peekNextScheduledAlarm() != null, 10000));
		long due = alarms.peekNextScheduledAlarm().getTriggerAtMs();
		// Ten minutes is 600,000 ms. The window from 500,000 to 700,000 ms allows 100 s either
		// way; a login at t with a due time of t+600,000 falls well inside.
		assertTrue(due > loggedIn + 500_000 && due < loggedIn + 700_000);

		// The alarm goes off: the toast shows for 30 s
		alarms.peekNextScheduledAlarm().operation.send();
		assertTrue(Launcher.waitFor(() -> shows(main.getWindow().getDecorView(), "The derby starts on Arena Sports. at "), 10000));
	}

	/**
	 * Depth-first search that checks a view before its children. It returns true at the first
	 * TextView whose text starts with start, and false when none matches.
	 */
	private static boolean shows(View view, String start) {
		if (view instanceof TextView && ((TextView) view).getText().toString().startsWith(start))
			return true;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				if (shows(((ViewGroup) view).getChildAt(i), start))
					return true;
		return false;
	}
}
