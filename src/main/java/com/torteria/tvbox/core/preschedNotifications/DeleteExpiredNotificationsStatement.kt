/*
 * Supplies a reusable statement that deletes notifications timed at or before the bound value:
 * time 100 against a bound of 100 gives 0, so that row is deleted.
 */
package com.torteria.tvbox.core.preschedNotifications

import androidx.room.RoomDatabase
import androidx.room.SharedSQLiteStatement

internal class DeleteExpiredNotificationsStatement(database: RoomDatabase) : SharedSQLiteStatement(database) {

    override fun createQuery(): String = "DELETE FROM notifications WHERE ((time - ?) <= 0)"
}
