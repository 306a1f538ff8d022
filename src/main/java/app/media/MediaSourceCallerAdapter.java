/*
 * Forwards a child source's timeline refresh to its CompositeMediaSource. It calls the owner's A
 * with the extra object captured at construction, then the source and the timeline.
 */
package app.media;

import androidx.media3.common.Timeline;
import androidx.media3.exoplayer.source.BaseMediaSource;
import androidx.media3.exoplayer.source.CompositeMediaSource;
import androidx.media3.exoplayer.source.MediaSource;

public final class MediaSourceCallerAdapter implements MediaSource.MediaSourceCaller {
    public final CompositeMediaSource owner;
    /**
     * extra is handed back unchanged on every refresh, so the owner receives the same object for
     * each call from this caller.
     */
    public final Object extra;

    public MediaSourceCallerAdapter(CompositeMediaSource owner, Object extra) {
        this.owner = owner;
        this.extra = extra;
    }

    @Override
    public final void onSourceInfoRefreshed(BaseMediaSource source, Timeline timeline) {
        owner.A(extra, source, timeline);
    }
}
