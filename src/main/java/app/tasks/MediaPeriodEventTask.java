/*
 * Runnable that calls one of three DrmSessionEventListener methods, G, t or y, with the window
 * index and media period id of an EventDispatcher. The kind given at construction picks the
 * method. Both values are read from the dispatcher only when run() executes, so a task queued on
 * another thread sees the dispatcher's fields as they are at that moment.
 */
package app.tasks;

import androidx.media3.exoplayer.drm.DrmSessionEventListener;
import androidx.media3.exoplayer.source.MediaSource;

public final class MediaPeriodEventTask implements Runnable {
    // selects which listener callback run() invokes
    public final int kind;
    public final DrmSessionEventListener.EventDispatcher dispatcher;
    public final DrmSessionEventListener listener;

    public MediaPeriodEventTask(DrmSessionEventListener.EventDispatcher dispatcher, DrmSessionEventListener listener, int i) {
        this.kind = i;
        this.dispatcher = dispatcher;
        this.listener = listener;
    }

    @Override 
    public final void run() {
        int idx = kind;
        // Kind 0 calls G and kind 1 calls t. Any other value, for example 2 or -1, falls to y, so
        // an out-of-range kind still fires a callback rather than being ignored.
        switch (idx) {
            case 0: {
                int windowIndex = dispatcher.windowIndex;
                MediaSource.MediaPeriodId mediaPeriodId = dispatcher.mediaPeriodId;
                listener.G(windowIndex, mediaPeriodId);
                break;
            }
            case 1: {
                int windowIndex = dispatcher.windowIndex;
                MediaSource.MediaPeriodId mediaPeriodId = dispatcher.mediaPeriodId;
                listener.t(windowIndex, mediaPeriodId);
                break;
            }
            default: {
                int windowIndex = dispatcher.windowIndex;
                MediaSource.MediaPeriodId mediaPeriodId = dispatcher.mediaPeriodId;
                listener.y(windowIndex, mediaPeriodId);
                break;
            }
        }
    }
}
