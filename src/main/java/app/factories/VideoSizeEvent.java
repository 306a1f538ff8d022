/*
 * ListenerSet event carrying a VideoSize, and the constructor used fixes the kind. Built from a
 * VideoSize alone, it calls onVideoSizeChanged on a Player.Listener. Built with an EventTime, it
 * calls the AnalyticsListener's a method with the size, and the EventTime itself is not kept.
 */
package app.factories;

import androidx.media3.common.Player;
import androidx.media3.common.VideoSize;
import androidx.media3.common.util.ListenerSet;
import androidx.media3.exoplayer.analytics.AnalyticsListener;

public final class VideoSizeEvent implements ListenerSet.Event {
    public final int kind;
    public final VideoSize videoSize;

    public VideoSizeEvent(VideoSize videoSize) {
        this.kind = 0;
        this.videoSize = videoSize;
    }

    @Override // androidx.media3.common.util.ListenerSet.Event
    public final void invoke(Object obj) {
        // The listener passed in must match the kind, or the cast throws ClassCastException.
        switch (this.kind) {
            case 0:
                ((Player.Listener) obj).onVideoSizeChanged(this.videoSize);
                return;
            default:
                AnalyticsListener analyticsListener = (AnalyticsListener) obj;
                VideoSize videoSize = this.videoSize;
                analyticsListener.a(videoSize);
                int i = videoSize.a;
                return;
        }
    }

    public VideoSizeEvent(AnalyticsListener.EventTime eventTime, VideoSize videoSize) {
        this.kind = 1;
        this.videoSize = videoSize;
    }
}
