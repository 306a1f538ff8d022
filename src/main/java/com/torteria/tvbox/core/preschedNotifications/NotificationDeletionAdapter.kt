/*
 * Supplies a delete adapter that removes one notification per entity, matched only on its time
 * primary key, so the other fields of the passed object are ignored.
 */
package com.torteria.tvbox.core.preschedNotifications

import androidx.room.EntityDeletionOrUpdateAdapter
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteStatement

import com.torteria.tvbox.models.NotificationItemDataModel

internal class NotificationDeletionAdapter(database: RoomDatabase) :
    EntityDeletionOrUpdateAdapter<NotificationItemDataModel>(database) {

    override fun createQuery(): String =
        "DELETE FROM `notifications` WHERE `time` = ?"

    override fun bind(statement: SupportSQLiteStatement, value: NotificationItemDataModel) {
        statement.bindLong(1, value.time)
    }
}
