/*
 * Decides whether the app may post notifications for a given channel, prompts the user with an
 * enable dialog when notifications or the reminders channel are off, registers the reminders and
 * generic channels, and posts a notification together with a group summary. Every method reads its
 * context and settings from CoreApplication.instance. The EnableFor value is mapped to a channel
 * id, name and description in several places, and any value other than REMINDERS_CHANNEL or
 * GENERIC_NOTIFICATION_CHANNEL maps to an empty string. On API 26 and above,
 * getNotificationChannel returns null for a channel that was never registered, so
 * isNotificationEnabledFor reports false until createNotificationChannel has run for that channel.
 */
package com.torteria.tvbox.core.helper;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.fragment.app.FragmentActivity;

import compat.NotificationChannelHelper;

import com.torteria.tvbox.MainActivity;
import com.torteria.tvbox.core.CoreApplication;
import com.torteria.tvbox.core.dialogs.NotificationsEnableDialog;

import mv.medianet.app.androidtv.R;

public abstract class NotificationUtils {

    /**
     * Returns true only when every gate passes: not TV mode, allowed by config, enabled app-wide,
     * and on API 26+ a registered channel whose importance is not NONE.
     */
    public static boolean isNotificationEnabledFor(final NotificationsEnableDialog.EnableFor enableFor) {
        final Context context = CoreApplication.instance.appContext;
        final NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);

        // TV mode, the config not allowing notifications, or notifications blocked app-wide all give false
        // before any channel is checked.
        if (CoreUtils.isTvMode() || !CoreApplication.instance.config.isAllowApplicationNotificationsEnable() || !notificationManager.areNotificationsEnabled())
            return false;

        // Channels exist only from API 26, so on older devices the app-wide check is the whole
        // answer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            final NotificationChannel channel = notificationManager.getNotificationChannel(
                    enableFor == NotificationsEnableDialog.EnableFor.REMINDERS_CHANNEL ? "puzzleware.app.reminders" :
                            (enableFor == NotificationsEnableDialog.EnableFor.GENERIC_NOTIFICATION_CHANNEL ? "puzzleware.app.generic.notification" : ""));

            // A channel that was never created and one the user set to importance NONE both count
            // as disabled.
            if ((channel == null) || (channel.getImportance() == NotificationManager.IMPORTANCE_NONE))
                return false;
        }

        return true;
    }

    /**
     * Shows at most one dialog: the app-wide one if notifications are blocked, otherwise on API
     * 26+ the reminders-channel one if that channel is missing or muted. The generic channel is
     * not checked here. Nothing is shown when there is no current activity, and the cast requires
     * that activity to be a FragmentActivity.
     */
    public static void showNotificationPermissionDialog() {
        final Context context = CoreApplication.instance.appContext;
        final NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);

        if (!notificationManager.areNotificationsEnabled()) {
            FragmentActivity activity = (FragmentActivity)CoreApplication.instance.getCurrentActivity();

            if (activity != null) {
                new NotificationsEnableDialog(NotificationsEnableDialog.EnableFor.APP_WIDE, CoreUtils.isTvMode()).showDialog(activity.getSupportFragmentManager());
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                final NotificationChannel channel = notificationManager.getNotificationChannel("puzzleware.app.reminders");

                if ((channel == null) || (channel.getImportance() == NotificationManager.IMPORTANCE_NONE)) {

                    FragmentActivity activity = (FragmentActivity) CoreApplication.instance.getCurrentActivity();

                    if (activity != null) {
                        new NotificationsEnableDialog(NotificationsEnableDialog.EnableFor.REMINDERS_CHANNEL, CoreUtils.isTvMode())
                                .showDialog(activity.getSupportFragmentManager());
                    }
                }
            }
        }
    }

    /**
     * Does nothing below API 26. Strings are read from the activity when one is given, falling
     * back to the application context, but the channel is always registered through the
     * application context.
     */
    public static void createNotificationChannel(final NotificationsEnableDialog.EnableFor enableFor, final MainActivity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
            return;

        final Context context = (activity != null) ? activity : CoreApplication.instance.appContext;
        final String notification_channel_id = enableFor == NotificationsEnableDialog.EnableFor.REMINDERS_CHANNEL ? "puzzleware.app.reminders" :
                (enableFor == NotificationsEnableDialog.EnableFor.GENERIC_NOTIFICATION_CHANNEL ? "puzzleware.app.generic.notification" : "");

        // prepare() must run before newChannel builds the channel.
        NotificationChannelHelper.prepare();

        final NotificationChannel channel = NotificationChannelHelper.newChannel(
                notification_channel_id,

                enableFor == NotificationsEnableDialog.EnableFor.REMINDERS_CHANNEL ? context.getString(R.string.notification_channel_name_reminders) :
                    (enableFor == NotificationsEnableDialog.EnableFor.GENERIC_NOTIFICATION_CHANNEL ? context.getString(R.string.notification_channel_name_generic_notification) : "")
        );

        channel.setDescription(enableFor == NotificationsEnableDialog.EnableFor.REMINDERS_CHANNEL ? context.getString(R.string.notification_channel_description_reminders) :
                (enableFor == NotificationsEnableDialog.EnableFor.GENERIC_NOTIFICATION_CHANNEL ? context.getString(R.string.notification_channel_description_generic_notification) : ""));

        // Registering an id that already exists only updates its name and description, so settings
        // applied by configure take effect only the first time a channel is created.
        NotificationChannelHelper.configure(channel);

        Context appContext = CoreApplication.instance.appContext;

        NotificationManagerCompat.from(appContext).createNotificationChannel(channel);
    }

    /**
     * Posts a group summary under notification_group_id_hash, then the visible notification under
     * notification_id, both tagged with notification_group_id so the system bundles them. If the
     * two ids are equal, the second notify replaces the summary.
     */
    public static void showNotification(final int notification_id, final String title, final String text, final PendingIntent pendingIntent, final String notification_channel_id, final String notification_group_id, final int notification_group_id_hash) {
        final Context context = CoreApplication.instance.appContext;
        final NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);

        final Notification notification_group = new NotificationCompat.Builder(context, notification_channel_id)
                .setSmallIcon(R.drawable.ic_notification_top)
                .setGroup(notification_group_id)
                .setGroupSummary(true)
                .build();

        final NotificationCompat.Builder builder = new NotificationCompat.Builder(context, notification_channel_id)
                .setSmallIcon(R.drawable.ic_notification_top)
                .setContentTitle(title)
                .setContentText(text)
                .setGroup(notification_group_id)
                .setContentIntent(pendingIntent)
                .setPriority(NotificationCompat.PRIORITY_HIGH);

        // Repeats the channel already passed to the builder constructor, and only on API 26+.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId(notification_channel_id);
        }

        final Notification notification = builder.build();

        // Posting the summary again under the same id replaces the earlier one, so each group
        // keeps a single summary.
        notificationManager.notify(notification_group_id_hash, notification_group);
        notificationManager.notify(notification_id, notification);
    }
}
