/*
 * Implements the notification DAO over Room. The constructor builds one insertion adapter and two
 * shared delete statements against the same database, and each write method borrows a statement,
 * runs it in its own transaction, then returns it. getNextNotificationTime reads directly through
 * a cursor. getNotification only prepares its query and hands execution to
 * NotificationQueryCallable, which reads through __db.
 */
package com.torteria.tvbox.core.preschedNotifications

import androidx.room.EntityInsertionAdapter
import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery
import androidx.room.SharedSQLiteStatement
import androidx.sqlite.db.SupportSQLiteStatement

import com.torteria.tvbox.models.NotificationItemDataModel

import io.reactivex.rxjava3.core.Single

public class NotificationDao_Impl(
  __db: NotificationDatabase,
) : NotificationDao {
  public val __db: RoomDatabase

  /**
   * Writes with INSERT OR REPLACE, so a notification whose time already exists overwrites that
   * row.
   */
  public val __insertionAdapterOfNotificationItemDataModel: EntityInsertionAdapter<NotificationItemDataModel>

  public val __preparedStmtOfDeleteAll: SharedSQLiteStatement

  public val __preparedStmtOfDeleteExpired: SharedSQLiteStatement
  init {
    this.__db = __db
    this.__insertionAdapterOfNotificationItemDataModel = NotificationInsertionAdapter(__db)
    // the deletion adapter is built but not kept
    NotificationDeletionAdapter(__db)
    this.__preparedStmtOfDeleteAll = DeleteAllNotificationsStatement(__db)
    this.__preparedStmtOfDeleteExpired = DeleteExpiredNotificationsStatement(__db)
  }

  /**
   * The whole list is inserted by one adapter call inside try/finally, so endTransaction() is
   * still reached when the insert throws part-way.
   */
  public override fun insertAll(notifications: ArrayList<NotificationItemDataModel>) {
    __db.assertNotSuspendingTransaction()
    __db.beginTransaction()
    try {
      __insertionAdapterOfNotificationItemDataModel.insert(notifications)
      __db.setTransactionSuccessful()
    } finally {
      __db.endTransaction()
    }
  }

  public override fun deleteAll() {
    __db.assertNotSuspendingTransaction()
    // acquire() hands out the shared compiled statement; releasing it in the outer finally returns
    // it even when beginTransaction or the delete throws.
    val _stmt: SupportSQLiteStatement = __preparedStmtOfDeleteAll.acquire()
    try {
      __db.beginTransaction()
      try {
        _stmt.executeUpdateDelete()
        __db.setTransactionSuccessful()
      } finally {
        __db.endTransaction()
      }
    } finally {
      __preparedStmtOfDeleteAll.release(_stmt)
    }
  }

  public override fun getNotification(time: Long): Single<NotificationItemDataModel> {
    // Time is the primary key, so at most one row matches. The query is built now but runs only on
    // subscription, inside the callable; a missing row ends the Single with an error, not null.
    val _statement = RoomSQLiteQuery.acquire("SELECT * FROM notifications WHERE time = ?", 1)
    _statement.bindLong(1, time)
    return Single.fromCallable(NotificationQueryCallable(this, _statement))
  }

  public override fun deleteOldNotifications(time: Long) {
    __db.assertNotSuspendingTransaction()
    val _stmt: SupportSQLiteStatement = __preparedStmtOfDeleteExpired.acquire()
    // The bound is inclusive: with stored times 50 and 100, a call with 100 deletes both.
    _stmt.bindLong(1, time)
    try {
      __db.beginTransaction()
      try {
        _stmt.executeUpdateDelete()
        __db.setTransactionSuccessful()
      } finally {
        __db.endTransaction()
      }
    } finally {
      __preparedStmtOfDeleteExpired.release(_stmt)
    }
  }

  public override fun getNextNotificationTime(time: Long): Long {
    val _statement = RoomSQLiteQuery.acquire("SELECT time FROM notifications WHERE time > ? ORDER BY time LIMIT 1", 1)
    _statement.bindLong(1, time)
    __db.assertNotSuspendingTransaction()
    val _cursor = __db.query(_statement)
    try {
      // Only strictly later times count, smallest first: with stored 100 and 200, passing 100
      // gives 200, and passing 200 gives 0, the value used for none.
      return if (_cursor.moveToFirst()) _cursor.getLong(0) else 0
    } finally {
      _cursor.close()
      _statement.release()
    }
  }
}
