/*
 * Robolectric tests, on a phone configuration, of reminders for guide programmes. The first goes
 * from the channel list to Harbour News and its last laid-out event. It shows that Add reminder
 * with notifications disabled only opens NotificationsEnableDialog. It then sets a reminder with
 * notifications enabled, replays it as a server event through StandIn to get the reminder dialog,
 * and removes it. The second starts on the vodFragment screen, confirms a pushed reminder for
 * channel 2, and checks that the player opens on that channel in the same activity.
 */
package com.torteria.tvbox.core.mw;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;

import androidx.recyclerview.widget.RecyclerView;

import com.torteria.tvbox.Launcher;
import com.torteria.tvbox.Remote;
import com.torteria.tvbox.Screen;
import com.torteria.tvbox.Session;
import com.torteria.tvbox.core.CoreApplication;
import com.torteria.tvbox.core.dialogs.NotificationsEnableDialog;
import com.torteria.tvbox.core.dialogs.ReminderNotificationDialog;
import com.torteria.tvbox.models.ReminderDataModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import mv.medianet.app.androidtv.R;
import stubs.middleware.StandIn;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-port-xxhdpi")
public class ReminderTest {
	@Test
	public void reminderNeedsNotificationsIsSetDeliveredInTheForegroundAndRemoved() {
		Activity activity = Session.login("anna", "anna-pass", "Anna");
		activity.findViewById(R.id.channelListFragment).performClick();
		assertTrue(Launcher.waitFor(() -> activity.findViewById(R.id.channelListGrid) != null
				&& ((RecyclerView) activity.findViewById(R.id.channelListGrid)).getChildCount() > 0, 10000));
		assertTrue(Remote.click(activity.findViewById(R.id.channelListGrid), R.id.channelItemName, "Harbour News"));
		assertTrue(Launcher.waitFor(() -> activity.findViewById(R.id.epgEventsGrid) != null
				&& ((RecyclerView) activity.findViewById(R.id.epgEventsGrid)).getChildCount() > 0, 10000));
		RecyclerView events = activity.findViewById(R.id.epgEventsGrid);
		// Clicks the last event child the grid has laid out, which opens its details with the
		// actions list.
		events.getChildAt(events.getChildCount() - 1).performClick();
		assertTrue(Launcher.waitFor(() -> activity.findViewById(R.id.epgContentDetailsActions) != null
				&& Remote.texts(activity.findViewById(R.id.epgContentDetailsActions), R.id.menuItemText).contains("Add reminder"), 5000));
		RecyclerView actions = activity.findViewById(R.id.epgContentDetailsActions);

		// notifications off: the app asks to turn them on and sets no reminder
		NotificationManager notifications = activity.getSystemService(NotificationManager.class);
		// The shadow NotificationManager supplies the setting the app reads, so flipping it here
		// drives both branches of Add reminder.
		shadowOf(notifications).setNotificationsEnabled(false);
		assertTrue(Remote.click(actions, R.id.menuItemText, "Add reminder"));
		assertTrue(Launcher.waitFor(() -> Screen.dialog(activity, NotificationsEnableDialog.class) != null, 3000));
		assertTrue(CoreApplication.instance.reminders.getValue().isEmpty());

		shadowOf(notifications).setNotificationsEnabled(true);
		assertTrue(Remote.click(actions, R.id.menuItemText, "Add reminder"));
		// The action label turning into Remove reminder shows that the reminder was stored; only
		// then is the first entry read.
		assertTrue(Launcher.waitFor(() -> Remote.texts(actions, R.id.menuItemText).contains("Remove reminder"), 5000));
		ReminderDataModel reminder = CoreApplication.instance.reminders.getValue().get(0);

		// the server's reminder, while the app is in the foreground, shows the reminder dialog
		assertTrue(Launcher.waitFor(() -> StandIn.eventListeners(1001) > 0, 5000));
		// The event is built from the stored reminder. The epg times are divided by 1000 because
		// the payload carries seconds; for example, a startTime of 5,000,000 ms is sent as 5000.
		// The reminder's title is used as its id.
		StandIn.push(1001, "reminder", "{\"id\":\"" + reminder.title + "\",\"channel_id\":" + reminder.epg.channelId
				+ ",\"epg_id\":" + reminder.epg.id + ",\"profile_id\":11,\"epg\":{\"start\":" + reminder.epg.startTime / 1000
				+ ",\"stop\":" + reminder.epg.endTime / 1000 + ",\"title\":[{\"title\":\"" + reminder.epg.metadata.getTitle() + "\",\"language\":\"eng\"}]}}");
		assertTrue(Launcher.waitFor(() -> Screen.dialog(activity, ReminderNotificationDialog.class) != null, 5000));

		assertTrue(Remote.click(actions, R.id.menuItemText, "Remove reminder"));
		// Removal is checked twice: the app's reminder list must empty, and the action must turn
		// back into Add reminder.
		assertTrue(Launcher.waitFor(() -> CoreApplication.instance.reminders.getValue().isEmpty(), 5000));
		assertTrue(Launcher.waitFor(() -> Remote.texts(actions, R.id.menuItemText).contains("Add reminder"), 5000));
	}

	@Test
	public void aRemindersWatchTakesTheRunningAppToItsChannel() {
		Activity activity = Session.homeAs("Anna");
		activity.findViewById(R.id.vodFragment).performClick();
		assertTrue(Screen.reach(activity, R.id.vodFragment));
		assertTrue(Launcher.waitFor(() -> StandIn.eventListeners(1001) > 0, 5000));
		// Unlike the first test's payload, this one has no stop field, and its start is one minute
		// ahead, in seconds.
		StandIn.push(1001, "reminder", "{\"id\":\"r\",\"channel_id\":2,\"epg_id\":1,\"profile_id\":11,\"epg\":{\"start\":"
				+ (System.currentTimeMillis() / 1000 + 60) + ",\"title\":[{\"title\":\"Match\",\"language\":\"eng\"}]}}");
		assertTrue(Launcher.waitFor(() -> Screen.dialog(activity, ReminderNotificationDialog.class) != null, 5000));
		Screen.dialog(activity, ReminderNotificationDialog.class).confirmButton.performClick();
		// assertSame requires Launcher.next() to give back this very activity, so confirming the
		// dialog is checked to keep working in the running activity.
		assertSame(activity, Launcher.next());
		assertTrue(Screen.reach(activity, R.id.playerFragment));
		// An id of 2 on the current item matches channel_id 2 of the pushed reminder.
		assertTrue(Launcher.waitFor(() -> CoreApplication.instance.currentItem != null && CoreApplication.instance.currentItem.getId() == 2, 5000));
	}
}
