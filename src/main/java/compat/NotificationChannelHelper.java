package compat;

import android.app.NotificationChannel;
import android.app.NotificationManager;

/**
 * Notification channel calls, which need API level 26 or later.
 */
public abstract class NotificationChannelHelper {
    /**
     * Stands for the API 26 class check that comes before a channel is built; at run time there is
     * nothing left to do.
     */
    public static void prepare() {
    }

    /**
     * High importance, matching the high priority the app's notifications are posted with.
     */
    public static NotificationChannel newChannel(String id, CharSequence name) {
        // This needs API 26; callers must check the level before calling.
        return new NotificationChannel(id, name, NotificationManager.IMPORTANCE_HIGH);
    }

    public static void configure(NotificationChannel channel) {
        // Once the channel is created, only the user can change these settings.
        channel.enableLights(true);
        channel.enableVibration(true);
    }
}
