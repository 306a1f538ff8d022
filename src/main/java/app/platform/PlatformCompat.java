/*
 * Static wrappers, each making one Android platform call. Between them they look up and create a
 * notification channel under one fixed id, clip a canvas outside a rectangle, start an audio focus
 * request builder for a given focus gain, and turn on unbuffered I/O detection in a StrictMode
 * thread policy builder.
 */
package app.platform;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.media.AudioFocusRequest;
import android.os.StrictMode;

public abstract class PlatformCompat {
    /**
     * Returns null if no channel with that id has been created yet.
     */
    public static NotificationChannel findAvailabilityChannel(NotificationManager manager) {
        return manager.getNotificationChannel("com.google.android.gms.availability");
    }

    public static void clipOutArea(Canvas canvas, RectF rectF) {
        canvas.clipOutRect(rectF);
    }

    /**
     * The caller's string becomes the channel's visible name, while the id and importance are
     * fixed.
     */
    public static NotificationChannel createAvailabilityChannel(String str) {
        return new NotificationChannel("com.google.android.gms.availability", str, 4);
    }

    public static AudioFocusRequest.Builder newAudioFocusRequestBuilder(int i) {
        return new AudioFocusRequest.Builder(i);
    }

    public static void enableUnbufferedIoDetection(StrictMode.ThreadPolicy.Builder builder) {
        builder.detectUnbufferedIo();
    }
}
