package messaging;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Binder;
import android.util.Log;

import com.google.android.gms.tasks.TaskCompletionSource;

/**
 * Hands the app's notifications to Google Play services as delegate, or takes them back; runs only
 * on API 29 and above. The task completes whatever happens.
 */
public final class ProxyNotificationTask implements Runnable {
    public final Context context;
    public final boolean enabled;
    public final TaskCompletionSource source;

    public ProxyNotificationTask(Context context, boolean enabled, TaskCompletionSource source) {
        this.context = context;
        this.enabled = enabled;
        this.source = source;
    }

    @Override
    public final void run() {
        try {
            // Only the app's own process may change its notification delegate.
            if (Binder.getCallingUid() != context.getApplicationInfo().uid) {
                Log.e("FirebaseMessaging", "error configuring notification delegate for package " + context.getPackageName());
                return;
            }

            // The flag is written before the delegate is changed, so it stays set even if that
            // change throws. The given context is used when there is no application context.
            Context applicationContext = context.getApplicationContext();
            (applicationContext == null ? context : applicationContext)
                    .getSharedPreferences("com.google.firebase.messaging", 0)
                    .edit().putBoolean("proxy_notification_initialized", true).apply();

            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            if (enabled) {
                notificationManager.setNotificationDelegate("com.google.android.gms");
            } else if ("com.google.android.gms".equals(notificationManager.getNotificationDelegate())) {
                notificationManager.setNotificationDelegate(null);
            }
        } finally {
            // This runs in finally, so the task completes even after the early return or an
            // exception. trySetResult does not throw if the task is already complete.
            source.trySetResult(null);
        }
    }
}
