package app.media;

import androidx.media3.common.util.Consumer;
import androidx.media3.exoplayer.source.LoadEventInfo;
import androidx.media3.exoplayer.source.MediaLoadData;
import androidx.media3.exoplayer.source.MediaSourceEventListener;

import java.io.IOException;

public final class LoadErrorConsumer implements Consumer<MediaSourceEventListener> {
    public final MediaSourceEventListener.EventDispatcher dispatcher;
    public final LoadEventInfo loadInfo;
    public final MediaLoadData mediaLoadData;
    public final IOException error;
    public final boolean wasCanceled;

    public LoadErrorConsumer(
            MediaSourceEventListener.EventDispatcher dispatcher,
            LoadEventInfo loadInfo, MediaLoadData mediaLoadData, IOException error, boolean wasCanceled) {
        this.dispatcher = dispatcher;
        this.loadInfo = loadInfo;
        this.mediaLoadData = mediaLoadData;
        this.error = error;
        this.wasCanceled = wasCanceled;
    }

    @Override
    public final void accept(MediaSourceEventListener eventListener) {
        // The error and the wasCanceled flag pass through unchanged, so a listener sees both
        // outcomes through this one call, told apart only by the flag.
        eventListener.I(this.dispatcher.a, this.dispatcher.b, this.loadInfo, this.mediaLoadData, this.error, this.wasCanceled);
    }
}
