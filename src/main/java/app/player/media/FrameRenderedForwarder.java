/*
 * Adapts the platform MediaCodec frame-rendered callback to a Media3 adapter listener, passing on
 * the presentation time of each rendered frame.
 */
package app.player.media;

import android.media.MediaCodec;

import androidx.media3.exoplayer.mediacodec.MediaCodecAdapter;
import androidx.media3.exoplayer.mediacodec.SynchronousMediaCodecAdapter;

public final class FrameRenderedForwarder implements MediaCodec.OnFrameRenderedListener {
    public final MediaCodecAdapter.OnFrameRenderedListener listener;

    public FrameRenderedForwarder(SynchronousMediaCodecAdapter adapter, MediaCodecAdapter.OnFrameRenderedListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onFrameRendered(MediaCodec codec, long presentationTimeUs, long nanoTime) {
        // The codec and the system nanoTime are not forwarded; only the presentation time in
        // microseconds reaches the wrapped listener.
        this.listener.a(presentationTimeUs);
    }
}
