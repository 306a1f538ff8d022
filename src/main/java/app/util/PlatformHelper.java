/*
 * Static wrappers that each forward to a single Android platform API: accessibility timeouts,
 * codec performance points, audio attributes and track builders, and TLS session tickets.
 */
package app.util;

import android.media.AudioAttributes;
import android.media.AudioTrack;
import android.media.MediaCodecInfo;
import android.net.ssl.SSLSockets;
import android.view.accessibility.AccessibilityManager;

import javax.net.ssl.SSLSocket;

public abstract class PlatformHelper {

    public static int getRecommendedTimeout(AccessibilityManager manager, int timeoutType) {
        // timeoutType fills the first parameter of getRecommendedTimeoutMillis, which is the
        // original timeout in milliseconds.
        return manager.getRecommendedTimeoutMillis(timeoutType, 3);
    }

    public static MediaCodecInfo.VideoCapabilities.PerformancePoint createDefaultPerformancePoint() {
        // Describes 1280 by 720 pixels at 60 frames per second, the same as
        // createPerformancePoint(1280, 720, 60).
        return new MediaCodecInfo.VideoCapabilities.PerformancePoint(1280, 720, 60);
    }

    public static MediaCodecInfo.VideoCapabilities.PerformancePoint createPerformancePoint(int width, int height, int fps) {
        return new MediaCodecInfo.VideoCapabilities.PerformancePoint(width, height, fps);
    }

    public static void noOp() {}

    public static void setCapturePolicyPlayback(AudioAttributes.Builder builder) {
        builder.setAllowedCapturePolicy(1);
    }

    public static void setOffloadPlayback(AudioTrack.Builder builder, boolean offload) {
        builder.setOffloadedPlayback(offload);
    }

    public static void enableSessionTickets(SSLSocket socket) {
        SSLSockets.setUseSessionTickets(socket, true);
    }
}
