/*
 * Routes each incoming event, keyed by its "msg_type" entry, to work inside the CoreApplication
 * singleton. Every call first reports the event type to stats for the current profile. Each
 * "*_changed" type re-queues one refresh task on the main handler. "reminder" and "notification"
 * decode a JSON payload with Gson and show it either in the app or as a system notification,
 * depending on whether app.started is set. The singleton and its current profile must exist before
 * any call.
 */
package com.torteria.tvbox.core.mw;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.torteria.tvbox.MainActivity;
import com.torteria.tvbox.MainActivityTv;
import com.torteria.tvbox.core.BaseAppConfig;
import com.torteria.tvbox.core.CoreApplication;
import com.torteria.tvbox.core.dialogs.NotificationDialog;
import com.torteria.tvbox.core.dialogs.NotificationsEnableDialog;
import com.torteria.tvbox.core.dialogs.ReminderNotificationDialog;
import com.torteria.tvbox.core.helper.CoreUtils;
import com.torteria.tvbox.core.helper.DateUtils;
import com.torteria.tvbox.core.helper.NotificationUtils;
import com.torteria.tvbox.core.stats.StatsMessages;
import com.torteria.tvbox.models.ChannelDataModel;
import com.torteria.tvbox.models.ProfileDataModel;

import java.util.Date;
import java.util.Map;
import java.util.UUID;

import mv.medianet.app.androidtv.R;

/**
 * Holds only a static method, so it is used without creating an instance.
 */
public abstract class ExternalEventManager {
    /**
     * This method processes Server Sent Event (SSE)
     */
    public static void dispatchMessage(Map<String, String> data, Context context) {
        final CoreApplication app = CoreApplication.instance;
        final String message = data.get("msg_type");
        // The profile is read without a null check, so a missing current profile makes the stats
        // call below throw NullPointerException before any dispatch.
        final ProfileDataModel profile = app.profileManager.getCurrentProfile();
        // Stats go out before the type is checked, so unknown or missing types are still reported
        // and then match no branch below.
        app.stats.send(new StatsMessages.ServerSentEventMessage(
                BaseAppConfig.getPlatformCode(),
                "8.06.4",
                profile.customerId,
                profile.id,
                message
        ));
        // Comparing from the literal side means a missing "msg_type" gives false here rather than
        // throwing.
        if ("bookmark_changed".equals(message)) {
            //Bookmark
            synchronized (app) {
                // Removing before posting replaces a refresh that is already queued. Several
                // bookmark events arriving before the main thread runs therefore lead to one run.
                // The lock on app keeps each remove/post pair from interleaving with another
                // thread doing the same.
                app.mainHandler.removeCallbacks(app.channelRefreshTask);
                app.mainHandler.post(app.channelRefreshTask);
            }
        } else if ("reminder_changed".equals(message)) {
            //Reminder
            app.scheduleRefresh();
        } else if ("npvr_changed".equals(message)) {
            //Recordings
            synchronized (app) {
                app.mainHandler.removeCallbacks(app.profileRefreshTask);
                app.mainHandler.post(app.profileRefreshTask);
            }
        } else if ("subscriptions_changed".equals(message)) {
            //Subscriptions
            synchronized (app) {
                app.mainHandler.removeCallbacks(app.playbackTickTask);
                app.mainHandler.post(app.playbackTickTask);
            }
            // The timestamp is taken when the event is received, right after queuing the task, not
            // when the task has finished.
            app.setLastUpdateTime(System.currentTimeMillis());
        } else if ("wishlist_changed".equals(message)) {
            //Wishlist
            synchronized (app) {
                app.mainHandler.removeCallbacks(app.netRetryTask);
                app.mainHandler.post(app.netRetryTask);
            }
            app.setLastUpdateTime(System.currentTimeMillis());
        } else if ("notifications_changed".equals(message)) {
            //Notifications
            synchronized (app) {
                app.mainHandler.removeCallbacks(app.stateTask);
                app.mainHandler.post(app.stateTask);
            }
        } else if ("reminder".equals(message)) {
            //Reminder Notification
            app.scheduleRefresh();
            // scheduleRefresh has already run at this point, so even a reminder that is dropped
            // below still triggers it. Passing null as the default makes this equal to get, and a
            // missing or empty payload is logged and dropped.
            final String payload = data.getOrDefault("payload", null);
            if (TextUtils.isEmpty(payload)) {
                Log.w("TVBoxCore", "processReminder: malformed reminder");
                return;
            }
            final RemoteAPI.PuzzlewareFcmReminderPayload puzzlewareFcmReminderPayload;
            try {
                // Only JsonSyntaxException is caught. Any other runtime failure from parsing
                // propagates to the caller.
                puzzlewareFcmReminderPayload = new Gson().fromJson(payload, RemoteAPI.PuzzlewareFcmReminderPayload.class);
            } catch (JsonSyntaxException e) {
                Log.w("TVBoxCore", "processReminder: malformed payload " + e.getMessage());
                return;
            }
            //Filter out messages not right for this profile
            if (puzzlewareFcmReminderPayload.profileId != app.settings.storage.getInt("lastProfile", -1)) {
                Log.w("TVBoxCore", "processReminder: reminder for wrong profile");
                return;
            }
            if ((puzzlewareFcmReminderPayload.epg != null) && (puzzlewareFcmReminderPayload.epg.titles != null) && !puzzlewareFcmReminderPayload.epg.titles.isEmpty()) {
                // Only the first title is used, even when several are sent.
                final RemoteAPI.PuzzlewareFcmReminderEpgTitleData puzzlewareFcmReminderEpgTitleData = puzzlewareFcmReminderPayload.epg.titles.get(0);
                // epg.start is in seconds. With start = 1000 (1,000,000 ms) and now = 1,059,999 ms
                // the difference is 59,999, so the reminder is shown. At now = 1,060,000 ms it is
                // dropped silently. A start in the future gives a negative difference and is
                // always shown.
                if (System.currentTimeMillis() - (puzzlewareFcmReminderPayload.epg.start * 1000L) >= 60000L) { //less than a minute late is good enough
                    return;
                }
                final long when = puzzlewareFcmReminderPayload.epg.start * 1000L;
                final String at = DateUtils.formatClock(new Date(when), false);
                final ChannelDataModel channel = app.findChannel(puzzlewareFcmReminderPayload.channelId);
                final String channelName = (channel != null) ? channel.name : null;
                //Preferred context (it's possible that we don't have a current activity at all)
                final Context ctx = CoreApplication.instance.getCurrentActivity();
                final Context altctx = (ctx != null) ? ctx : context;
                final String reminderText;
                // A channel name is only available when the channel was found locally. Without
                // one, the short string drops the channel argument.
                if (!TextUtils.isEmpty(channelName))
                    reminderText = altctx.getString(R.string.fcm_reminder_notification_message, puzzlewareFcmReminderEpgTitleData.title, at, channelName);
                else
                    reminderText = altctx.getString(R.string.fcm_reminder_notification_message_short, puzzlewareFcmReminderEpgTitleData.title, at);
                final String reminderTitle = altctx.getString(R.string.fcm_reminder_notification_title);
                // When the app is not started, a reminder is shown only as a system notification,
                // and only outside TV mode with the reminders channel enabled. Otherwise nothing
                // is shown.
                if (!app.started) {
                    //CoreApplication is not in foreground so we need notification manager for this
                    if (!CoreUtils.isTvMode() && NotificationUtils.isNotificationEnabledFor(NotificationsEnableDialog.EnableFor.REMINDERS_CHANNEL)) {
                        //The notification opens the app, deep-linking to the channel when one is known
                        final int notificationId = (int) puzzlewareFcmReminderPayload.epgId;
                        final long channelId = puzzlewareFcmReminderPayload.channelId;
                        final Context appContext = CoreApplication.instance.appContext;
                        final Intent intent = new Intent(appContext, CoreUtils.isTvMode() ? MainActivityTv.class : MainActivity.class);
                        // The intent starts from the application context, which needs NEW_TASK.
                        // CLEAR_TASK makes the app open in a fresh task.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        // A channelId of zero or below gives a plain launch intent with no action
                        // or data.
                        if (channelId > 0) {
                            intent.setAction(Intent.ACTION_VIEW);
                            // Any failure while building the URI is swallowed, and the intent then
                            // launches without a deep link.
                            try {
                                intent.setData(new Uri.Builder()
                                        .scheme("streambox")
                                        .authority("streambox.example")
                                        .appendPath("channel")
                                        .appendQueryParameter("id", Long.toString(channelId))
                                        .build());
                            } catch (Exception ignored) {
                            }
                        }
                        NotificationUtils.showNotification(
                                notificationId,
                                reminderTitle,
                                reminderText,
                                PendingIntent.getActivity(
                                        appContext,
                                        0,
                                        intent,
                                        (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) ? 0 : PendingIntent.FLAG_IMMUTABLE
                                ),
                                "puzzleware.app.reminders",
                                "puzzleware.app.reminders.group",
                                666666
                        );
                    }
                } else {
                    //Quick watch available?
                    if (channel != null && ctx instanceof FragmentActivity) {
                        final Uri deepLink = new Uri.Builder()
                                .scheme("streambox")
                                .authority("streambox.example")
                                .appendPath("channel")
                                .appendQueryParameter("id", Long.toString(channel.id))
                                .build();
                        final FragmentActivity activity = (FragmentActivity) ctx;
                        final FragmentManager fragmentManager = activity.getSupportFragmentManager();
                        NotificationDialog nd = new ReminderNotificationDialog(
                                CoreUtils.isTvMode(),
                                reminderText,
                                CoreUtils.isTvMode() ? MainActivityTv.class : MainActivity.class,
                                deepLink
                        );
                        // An already shown reminder dialog is dismissed first, so a new reminder
                        // replaces it instead of stacking on top.
                        final NotificationDialog oldNd = (NotificationDialog) nd.findFragment(fragmentManager, ReminderNotificationDialog.class);
                        if (oldNd != null)
                            oldNd.dismiss();
                        nd.showDialog(fragmentManager);
                    }
                }
            } else {
                // Reached when the payload has no EPG data or no titles.
                Log.w("TVBoxCore", "processReminder: no actual reminders sent");
            }
        } else if ("notification".equals(message)) {
            //Notification
            final String payload = data.getOrDefault("payload", null);
            // Validation mirrors the reminder branch: a missing or empty payload or a JSON syntax
            // error is logged and dropped.
            if (TextUtils.isEmpty(payload)) {
                Log.w("TVBoxCore", "processNotification: malformed notification");
                return;
            }
            final RemoteAPI.PuzzlewareGenericNotificationPayload puzzlewareGenericNotificationPayload;
            try {
                puzzlewareGenericNotificationPayload = new Gson().fromJson(payload, RemoteAPI.PuzzlewareGenericNotificationPayload.class);
            } catch (JsonSyntaxException e) {
                Log.w("TVBoxCore", "processNotification: malformed payload " + e.getMessage());
                return;
            }
            // A notification is dropped only when both the title and the body are empty. One of
            // the two is enough to continue.
            if ((TextUtils.isEmpty(puzzlewareGenericNotificationPayload.title)) && (TextUtils.isEmpty(puzzlewareGenericNotificationPayload.body)))
                return;
            // In TV mode with the app started, title and body are joined with a space and shown as
            // a snackbar.
            if (CoreUtils.isTvMode() && app.started) {
                CoreUtils.showSnackbar(
                        -1,
                        puzzlewareGenericNotificationPayload.title + " " + puzzlewareGenericNotificationPayload.body
                );
            } else {
                // Outcomes that reach this check: non-TV and started returns, so nothing is shown
                // in the foreground. Not started shows a system notification, but only if the
                // generic channel is enabled.
                if (app.started || !NotificationUtils.isNotificationEnabledFor(NotificationsEnableDialog.EnableFor.GENERIC_NOTIFICATION_CHANNEL))
                    return;
                NotificationUtils.showNotification(
                        UUID.randomUUID().hashCode(),
                        puzzlewareGenericNotificationPayload.title,
                        puzzlewareGenericNotificationPayload.body,
                        PendingIntent.getActivity(
                                app.appContext,
                                0,
                                new Intent(app.appContext, CoreUtils.isTvMode() ? MainActivityTv.class : MainActivity.class),
                                (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) ? 0 : PendingIntent.FLAG_IMMUTABLE
                        ),
                        "puzzleware.app.generic.notification",
                        "puzzleware.app.generic.notification.group",
                        777777
                );
            }
        }
    }
}
