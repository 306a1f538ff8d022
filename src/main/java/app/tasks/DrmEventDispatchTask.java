/*
 * Runnable that carries one deferred callback of two unrelated sorts, chosen by which constructor
 * built it. Kind 0 tells a DRM session listener that a session was acquired, using the window
 * index and media period id held by an EventDispatcher. Kind 1 passes an index and a payload on to
 * the b member of a DeviceProfileWriter. Both kinds keep their references in the shared Object
 * fields target and payload, and run() casts them back.
 */
package app.tasks;

import androidx.media3.exoplayer.drm.DrmSessionEventListener;
import androidx.profileinstaller.DeviceProfileWriter;

public final class DrmEventDispatchTask implements Runnable {
    // 0: DRM session acquired notification, 1: profile writer result
    public final int kind;
    public final Object target;
    public final Object payload;
    public final int index;

    /**
     * Fixes kind to 0. The int is passed unchanged to onDrmSessionAcquired as its third argument.
     */
    public DrmEventDispatchTask(DrmSessionEventListener.EventDispatcher dispatcher, DrmSessionEventListener listener, int i) {
        this.kind = 0;
        target = dispatcher;
        payload = listener;
        index = i;
    }

    /**
     * Fixes kind to 1. Note that this constructor takes the int before the payload, while the
     * other takes the listener before the int.
     */
    public DrmEventDispatchTask(DeviceProfileWriter writer, int i, Object profileData) {
        this.kind = 1;
        target = writer;
        index = i;
        payload = profileData;
    }

    @Override 
    public final void run() {
        switch (kind) {
            case 0: {
                // windowIndex and mediaPeriodId are read from the dispatcher when run() executes,
                // not when the task is built.
                final DrmSessionEventListener.EventDispatcher dispatcher = (DrmSessionEventListener.EventDispatcher) target;
                ((DrmSessionEventListener) payload).onDrmSessionAcquired(dispatcher.windowIndex, dispatcher.mediaPeriodId, this.index);
                return;
            }
            default: {
                final DeviceProfileWriter writer = (DeviceProfileWriter) target;
                final Object profileData = payload;
                writer.b.b(index, profileData);
                return;
            }
        }
    }
}
