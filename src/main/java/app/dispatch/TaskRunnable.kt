/*
 * When run, replaces the stored notifications with the supplied list and then has the notification
 * manager schedule its next alarm. The action code is kept, but every value takes the same branch.
 * Database failures are logged rather than thrown.
 */
package app.dispatch

import android.util.Log
import com.torteria.tvbox.core.preschedNotifications.NotificationDao_Impl
import com.torteria.tvbox.core.preschedNotifications.NotificationDatabase
import com.torteria.tvbox.core.preschedNotifications.NotificationManager
import com.torteria.tvbox.models.NotificationItemDataModel

/** Runs a small task, selected by [action], on [target] with [argument]. */
class TaskRunnable(private val action: Int, private val target: Any?, private val argument: Any?) : Runnable {
    override fun run() {
        when (action) {
            else -> {
                val notificationManagerInstance = target as NotificationManager
                @Suppress("UNCHECKED_CAST")
                val notifications = argument as java.util.ArrayList<NotificationItemDataModel>
                // A failed clear is only logged, so the insert below still runs and may add rows
                // beside ones that were not removed.
                try {
                    (NotificationDatabase.getInstance().notificationDao() as NotificationDao_Impl).deleteAll()
                } catch (e: Exception) {
                    Log.w("TVBoxCore", "Cannot clear notifications? $e")
                }
                try {
                    (NotificationDatabase.getInstance().notificationDao() as NotificationDao_Impl).insertAll(notifications)
                } catch (e: Exception) {
                    Log.w("TVBoxCore", "Cannot store notifications? $e")
                }
                // Runs whether or not either database step succeeded.
                notificationManagerInstance.scheduleNextAlarm()
            }
        }
    }

}
