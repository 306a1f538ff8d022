/*
 * Supplies Room a reusable statement that deletes every row of the notifications table
 * unconditionally.
 */
package com.torteria.tvbox.core.preschedNotifications

import androidx.room.RoomDatabase
import androidx.room.SharedSQLiteStatement

internal class DeleteAllNotificationsStatement(database: RoomDatabase) : SharedSQLiteStatement(database) {

    override fun createQuery(): String = "DELETE FROM notifications"
}
