package com.torteria.tvbox.core.preschedNotifications;

import androidx.room.Dao;

import com.torteria.tvbox.models.NotificationItemDataModel;

import java.util.ArrayList;

import io.reactivex.rxjava3.core.Single;

/**
 * Room DAO of the prescheduled notifications table; rows are keyed by their time.
 */
@Dao
public interface NotificationDao {
	/**
	 * Stores every notification of the list in one call; each row is keyed by its time.
	 */
	void insertAll(ArrayList<NotificationItemDataModel> notifications);

	/**
	 * Removes every prescheduled notification from the table.
	 */
	void deleteAll();

	/**
	 * The notification stored under the given time
	 */
	Single<NotificationItemDataModel> getNotification(long time);

	/**
	 * Deletes the notifications due at or before the given time
	 */
	void deleteOldNotifications(long time);

	/**
	 * The time of the first notification after the given time, or 0 when there is none
	 */
	long getNextNotificationTime(long time);
}
