/*
 * Runs one of two notification jobs, chosen by kind. Kind 0 empties the stored notification table
 * and then cancels the pending alarm broadcast aimed at the manager's receiver class. Any other
 * kind asks the manager to schedule its next alarm.
 */
package app.notifications;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.torteria.tvbox.core.CoreApplication;
import com.torteria.tvbox.core.preschedNotifications.NotificationDao_Impl;
import com.torteria.tvbox.core.preschedNotifications.NotificationDatabase;
import com.torteria.tvbox.core.preschedNotifications.NotificationManager;

public final class NotificationCleanupTask implements Runnable {

	public final int kind;
	public final NotificationManager manager;

	public NotificationCleanupTask(NotificationManager manager, int kind) {
		this.kind = kind;
		this.manager = manager;
	}

	@Override
	public void run() {
		// Only kind 0 clears; every other value, negatives included, falls through to
		// rescheduling.
		switch (kind) {
		case 0:
			((NotificationDao_Impl) NotificationDatabase.getInstance().notificationDao()).deleteAll();
			// If the alarm service is unavailable, cancelling is skipped, but the table has
			// already been emptied by then.
			AlarmManager alarmManager = (AlarmManager) CoreApplication.instance.appContext.getSystemService("alarm");
			if (alarmManager != null) {
				Context context = CoreApplication.instance.appContext;
				// AlarmManager.cancel removes only alarms whose PendingIntent matches this one, so
				// the receiver class and request code must agree with those used when the alarm
				// was set.
				Intent intent = new Intent(context, manager.alarmReceiverClass);
				intent.putExtra("notificationId", -1L);
				// FLAG_UPDATE_CURRENT | FLAG_IMMUTABLE
				alarmManager.cancel(PendingIntent.getBroadcast(context, 43690, intent, 201326592));
			}
			break;
		default:
			manager.scheduleNextAlarm();
		}
	}
}
