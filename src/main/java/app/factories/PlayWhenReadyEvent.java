/*
 * A ListenerSet dispatches this event and it passes the captured playWhenReady flag to each
 * Player.Listener through its d method.
 */
package app.factories;

import androidx.media3.common.Player;
import androidx.media3.common.util.ListenerSet;

public final class PlayWhenReadyEvent implements ListenerSet.Event {
    public final boolean playWhenReady;

    public PlayWhenReadyEvent(boolean z) {
        this.playWhenReady = z;
    }

    @Override // androidx.media3.common.util.ListenerSet.Event
    public final void invoke(Object obj) {
        ((Player.Listener) obj).d(this.playWhenReady);
    }
}
