/*
 * Runs the prepared single-row notifications query when called and turns the first row into a
 * NotificationItemDataModel, mapping the stored type text back to the enum. It reads through the
 * DAO's database and is what getNotification wraps in a Single, so each subscription invokes
 * call().
 */
package com.torteria.tvbox.core.preschedNotifications

import androidx.room.RoomSQLiteQuery
import androidx.room.rxjava3.EmptyResultSetException
import androidx.room.util.getColumnIndexOrThrow

import com.torteria.tvbox.models.NotificationItemDataModel

import java.util.concurrent.Callable

internal class NotificationQueryCallable(
    val dao: NotificationDao_Impl,
    val query: RoomSQLiteQuery
) : Callable<NotificationItemDataModel> {

    override fun call(): NotificationItemDataModel {
        val db = dao.__db
        val cursor = db.query(query)
        try {
            // Indexes are looked up by column name, so a missing column throws before any row is
            // read.
            val typeIndex = getColumnIndexOrThrow(cursor, "type")
            val timeIndex = getColumnIndexOrThrow(cursor, "time")
            val titleIndex = getColumnIndexOrThrow(cursor, "title")
            val messageIndex = getColumnIndexOrThrow(cursor, "message")
            val iconIndex = getColumnIndexOrThrow(cursor, "icon")
            return if (cursor.moveToFirst())
                NotificationItemDataModel(
                    if (cursor.isNull(typeIndex)) null
                    else when (val type = cursor.getString(typeIndex)) {
                        "TOAST" -> NotificationItemDataModel.Type.TOAST
                        "DIALOG" -> NotificationItemDataModel.Type.DIALOG
                        "UNKNOWN" -> NotificationItemDataModel.Type.UNKNOWN
                        else -> throw IllegalArgumentException("Can't convert value to enum, unknown value: $type")
                    },
                    cursor.getLong(timeIndex),
                    if (cursor.isNull(titleIndex)) null
                    else cursor.getString(titleIndex),
                    if (cursor.isNull(messageIndex)) null
                    else cursor.getString(messageIndex),
                    if (cursor.isNull(iconIndex)) null
                    else cursor.getString(iconIndex)
                ) else
                throw EmptyResultSetException("Query returned empty result set: ${query.sql}")
        } finally {
            cursor.close()
        }
    }

    /**
     * The query goes back to Room's pool only when this object is collected, which keeps it usable
     * for repeated call() invocations.
     */
    fun finalize() {
        query.release()
    }
}
