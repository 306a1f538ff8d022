/*
 * Supplies the insert adapter that writes a NotificationItemDataModel into notifications, binding
 * its fields in the table's column order and storing nulls as SQL NULL.
 */
package com.torteria.tvbox.core.preschedNotifications

import androidx.room.EntityInsertionAdapter
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteStatement

import com.torteria.tvbox.models.NotificationItemDataModel

internal class NotificationInsertionAdapter(database: RoomDatabase) :
    EntityInsertionAdapter<NotificationItemDataModel>(database) {

    /**
     * Replace on conflict means a second insert at an existing time overwrites the type, title,
     * message and icon of that row.
     */
    override fun createQuery(): String =
        "INSERT OR REPLACE INTO `notifications` (`type`,`time`,`title`,`message`,`icon`) " +
                "VALUES (?,?,?,?,?)"

    override fun bind(statement: SupportSQLiteStatement, value: NotificationItemDataModel) {
        // The enum is stored by these exact names, which NotificationQueryCallable maps back. A
        // new constant needs a branch in both places, or reading that row will throw.
        val type = when (value.type) {
            null -> null
            NotificationItemDataModel.Type.TOAST -> "TOAST"
            NotificationItemDataModel.Type.DIALOG -> "DIALOG"
            NotificationItemDataModel.Type.UNKNOWN -> "UNKNOWN"
        }
        if (type == null) statement.bindNull(1)
        else statement.bindString(1, type)

        statement.bindLong(2, value.time)

        if (value.title == null) statement.bindNull(3)
        else statement.bindString(3, value.title)

        if (value.msg == null) statement.bindNull(4)
        else statement.bindString(4, value.msg)

        if (value.icon == null) statement.bindNull(5)
        else statement.bindString(5, value.icon)
    }
}
