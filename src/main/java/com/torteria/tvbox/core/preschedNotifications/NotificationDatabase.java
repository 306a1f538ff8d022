/*
 * Room database holding the prescheduled notifications, exposed as one lazily built, process-wide
 * instance whose DAO the notification scheduling code queries.
 */
package com.torteria.tvbox.core.preschedNotifications;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.torteria.tvbox.core.CoreApplication;

public abstract class NotificationDatabase extends RoomDatabase
{
	public abstract NotificationDao notificationDao(); // used in NotificationManager

	public static volatile NotificationDatabase INSTANCE;

	public static NotificationDatabase getInstance() {
		// Double-checked locking: the volatile field and the second null test inside the lock keep
		// two threads from building two databases.
		if (INSTANCE == null) {
			synchronized (NotificationDatabase.class) {
				if (INSTANCE == null) {
					INSTANCE = Room.databaseBuilder(CoreApplication.instance.appContext, NotificationDatabase.class, "preschedNotifications")
							.build();
				}
			}
		}
		return INSTANCE;
	}
}
