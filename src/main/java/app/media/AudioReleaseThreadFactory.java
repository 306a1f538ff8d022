/*
 * Wraps each runnable in a new thread named for audio track release, leaving priority and daemon
 * status as inherited from the creating thread.
 */
package app.media;

import androidx.media3.common.util.Util;

import java.util.concurrent.ThreadFactory;

public final class AudioReleaseThreadFactory implements ThreadFactory {
    @Override // java.util.concurrent.ThreadFactory
    public final Thread newThread(Runnable runnable) {
        int i = Util.SDK_INT;
        return new Thread(runnable, "ExoPlayer:AudioTrackReleaseThread");
    }
}
