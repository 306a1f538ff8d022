/*
 * Shows prescheduled notifications when an alarm fires and arms the alarm for the next one.
 * handleAlarm loads a notification row from the Room database off the main thread and shows it on
 * the main thread. Whether that load succeeds or fails, scheduleNextAlarm then asks the DAO to
 * delete old rows and sets one system alarm for the earliest remaining time. Only one load is
 * tracked at a time, through the disposable field. Exact-alarm permission is read once, at
 * construction.
 */
package com.torteria.tvbox.core.preschedNotifications;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.torteria.tvbox.core.CoreApplication;
import com.torteria.tvbox.core.helper.CoreUtils;
import com.torteria.tvbox.core.helper.DateUtils;
import com.torteria.tvbox.models.NotificationItemDataModel;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.observers.DisposableSingleObserver;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import mv.medianet.app.androidtv.R;

public class NotificationManager
{
	public final ExecutorService executor = Executors.newSingleThreadExecutor();

	public Disposable disposable = null;

	public final Class alarmReceiverClass = CoreApplication.NotificationAlarmReceiver.class;

	/**
	 * Fixed for the object's lifetime; before Android 12 (API S) exact alarms need no grant, so it
	 * is true there.
	 */
	public final boolean exactAlarmsAllowed;

	public NotificationManager()
	{
		AlarmManager alarmManager = (AlarmManager) CoreApplication.instance.appContext.getSystemService(Context.ALARM_SERVICE);
		boolean exactAlarmsAllowed;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			if (alarmManager != null) {
				exactAlarmsAllowed = alarmManager.canScheduleExactAlarms();
			} else {
				exactAlarmsAllowed = false;
			}
		} else {
			exactAlarmsAllowed = true;
		}
		this.exactAlarmsAllowed = exactAlarmsAllowed;
	}

	public final void handleAlarm(Intent intent)
	{
		long notificationId = intent.getLongExtra("notificationId", -1);

		// A previous load still in flight is dropped, so its result cannot be shown alongside the
		// new one.
		if (disposable != null) {
			((DisposableSingleObserver)disposable).dispose();
			disposable = null;
		}

		// Get current notification
		Single<NotificationItemDataModel> notificationSingle;
		try {
			notificationSingle = NotificationDatabase.getInstance().notificationDao().getNotification(notificationId);
		} catch (Exception e) {
			Log.w("TVBoxCore", "Cannot get notifications? " + e);
			// A synchronous failure becomes an error Single, so the chain below still runs and
			// still reschedules.
			notificationSingle = Single.error(e);
		}

		// doFinally sits before observeOn, so after a success or error scheduleNextAlarm runs on
		// the io thread rather than the main thread; it also runs if this load is disposed.
		disposable = notificationSingle
				.subscribeOn(Schedulers.io())
				.doFinally(this::scheduleNextAlarm)
				.observeOn(AndroidSchedulers.mainThread())
				.subscribeWith(new GetNotificationDataObserver());
	}

	public final void scheduleNextAlarm()
	{
		long currentTime = System.currentTimeMillis();

		NotificationDao notificationDao = NotificationDatabase.getInstance().notificationDao();

		// Delete all old notifications
		notificationDao.deleteOldNotifications(currentTime);

		// Get next notification
		long nextTime = notificationDao.getNextNotificationTime(currentTime);

		// A next time below 1 is taken as no pending notification, and no alarm is set.
		if (nextTime >= 1) {
			// If less than 30 seconds until next alarm, schedule it 30 seconds from now
			long now = System.currentTimeMillis();
			long timeDiff = nextTime - now;
			long alarmTime = nextTime;
			// Alarms are never set closer than 30 seconds ahead: with nextTime 10000 ms away,
			// timeDiff is 10000 and the alarm fires at now + 30000; a time already past gets the
			// same floor.
			if (timeDiff < 30000) {
				alarmTime = now + 30000;
			}

			AlarmManager alarmManager = (AlarmManager) CoreApplication.instance.appContext.getSystemService(Context.ALARM_SERVICE);
			if (alarmManager != null) {
				Context context = CoreApplication.instance.appContext;

				Intent activityIntent = new Intent(context, alarmReceiverClass);
				activityIntent.putExtra("notificationId", nextTime);

				// The fixed request code and identical receiver intent make this PendingIntent
				// match any earlier one, so cancel below removes the previously armed alarm and
				// only one stays set.
				PendingIntent receiverIntent = PendingIntent.getBroadcast(context, 0xAAAA, activityIntent,
						PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

				alarmManager.cancel(receiverIntent);

				try {
					if (exactAlarmsAllowed) {
						alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, alarmTime,
								receiverIntent);
					} else {
						// Inexact fallback when exact alarms are not permitted; the system may
						// deliver it later than alarmTime.
						alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, alarmTime,
								receiverIntent);
					}
				} catch (Exception e) {
					Log.w("TVBoxCore", "Cannot set alarm? " + e);
				}
			}
		}
	}

	public class GetNotificationDataObserver extends DisposableSingleObserver<NotificationItemDataModel>
	{
		@Override
		public final void onSuccess(NotificationItemDataModel item)
		{
			Context context = CoreApplication.instance.getCurrentActivity();
			// Only TOAST items are shown, and only while an activity is current; other items are
			// skipped silently.
			if ((context == null) || (item.type != NotificationItemDataModel.Type.TOAST)) {
				return;
			}

			long durationMs = 30000;

			CoreUtils.showPrayerSnackbar((int)durationMs,
					context.getString(R.string.presched_notif_toast_msg, item.msg,
							DateUtils.formatClock(new Date(item.time), false)));
		}

		@Override
		public final void onError(Throwable e)
		{
			Log.w("TVBoxCore", "Cannot get notification from DB?! " + e);
		}
	}
}
