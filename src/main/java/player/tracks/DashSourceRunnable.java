/*
 * Wraps one of two calls on a DashMediaSource as a Runnable so it can be posted or scheduled. Kind
 * 0 runs C() and every other kind runs A(false), on whichever thread executes run().
 */
package player.tracks;

import androidx.media3.exoplayer.dash.DashMediaSource;

public final class DashSourceRunnable implements Runnable {
    public final int kind;

    public final DashMediaSource source;

    public DashSourceRunnable(DashMediaSource dashMediaSource, int i) {
        this.kind = i;
        this.source = dashMediaSource;
    }

    @Override
    public final void run() {
        int i = this.kind;
        DashMediaSource dashMediaSource = this.source;
        switch (i) {
            case 0:
                int i2 = DashMediaSource.h0;
                dashMediaSource.C();
                break;
            default:
                int i3 = DashMediaSource.h0;
                dashMediaSource.A(false);
                break;
        }
    }
}
