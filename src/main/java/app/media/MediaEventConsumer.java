/*
 * Delivers one of two load callbacks to a MediaSourceEventListener, picked by kind. Each callback
 * gets the dispatcher's a and b values and the captured LoadEventInfo and MediaLoadData. The same
 * instance can be handed to several listeners in turn.
 */
package app.media;

import androidx.media3.common.util.Consumer;
import androidx.media3.exoplayer.source.LoadEventInfo;
import androidx.media3.exoplayer.source.MediaLoadData;
import androidx.media3.exoplayer.source.MediaSourceEventListener;

public final class MediaEventConsumer implements Consumer<MediaSourceEventListener> {
    public final MediaSourceEventListener.EventDispatcher dispatcher;
    public final LoadEventInfo loadInfo;
    public final MediaLoadData mediaLoadData;
    /**
     * Only 0 selects r; every other value, including negatives, selects M.
     */
    public final int kind;

    public MediaEventConsumer(
            MediaSourceEventListener.EventDispatcher dispatcher,
            LoadEventInfo loadInfo, MediaLoadData mediaLoadData, int kind) {
        this.kind = kind;
        this.dispatcher = dispatcher;
        this.loadInfo = loadInfo;
        this.mediaLoadData = mediaLoadData;
    }

    @Override
    public final void accept(MediaSourceEventListener eventListener) {
        switch (kind) {
            case 0:
                // Both branches pass identical arguments; only the listener method differs.
                eventListener.r(this.dispatcher.a, this.dispatcher.b, this.loadInfo, this.mediaLoadData);
                break;
            default:
                eventListener.M(this.dispatcher.a, this.dispatcher.b, this.loadInfo, this.mediaLoadData);
                break;
        }
    }
}
