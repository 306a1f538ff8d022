/*
 * Captures a dispatcher together with one load's LoadEventInfo, MediaLoadData and window index.
 * When handed a MediaSourceEventListener, it calls the listener's E method with the dispatcher's a
 * and b values, followed by those captured arguments.
 */
package app.media;

import androidx.media3.common.util.Consumer;
import androidx.media3.exoplayer.source.LoadEventInfo;
import androidx.media3.exoplayer.source.MediaLoadData;
import androidx.media3.exoplayer.source.MediaSourceEventListener;

public final class LoadCompletedConsumer implements Consumer<MediaSourceEventListener> {
    public final MediaSourceEventListener.EventDispatcher dispatcher;
    public final LoadEventInfo loadInfo;
    public final MediaLoadData mediaLoadData;
    public final int windowIndex;

    public LoadCompletedConsumer(
            MediaSourceEventListener.EventDispatcher dispatcher,
            LoadEventInfo loadInfo, MediaLoadData mediaLoadData, int windowIndex) {
        this.dispatcher = dispatcher;
        this.loadInfo = loadInfo;
        this.mediaLoadData = mediaLoadData;
        this.windowIndex = windowIndex;
    }

    @Override
    public final void accept(MediaSourceEventListener eventListener) {
        // dispatcher.a and dispatcher.b are read when accept runs, not at construction. Each
        // listener the instance is given gets the same captured load objects.
        eventListener.E(this.dispatcher.a, this.dispatcher.b, this.loadInfo, this.mediaLoadData, this.windowIndex);
    }
}
