/*
 * Reacts to network type changes by resetting one of two bandwidth meters, picked by kind: 0
 * treats meter as a DefaultBandwidthMeter, and any other value treats it as an
 * ExperimentalBandwidthMeter. Both paths hold the meter's monitor for the whole update. They
 * record the new type, stop early for offline, unknown and other types, and store the value j
 * returns for the new type. They then empty a SlidingPercentile so values gathered on the previous
 * type are not carried over. The default path also passes its pending values to meter.c.b before
 * restarting its elapsed-time window.
 */
package app.bandwidth;

import androidx.media3.common.C;
import androidx.media3.common.util.NetworkTypeObserver;
import androidx.media3.common.util.SystemClock;
import androidx.media3.common.util.Util;
import androidx.media3.exoplayer.upstream.DefaultBandwidthMeter;
import androidx.media3.exoplayer.upstream.SlidingPercentile;
import androidx.media3.exoplayer.upstream.experimental.ExperimentalBandwidthMeter;
import androidx.media3.exoplayer.upstream.experimental.PercentileTimeToFirstByteEstimator;

import com.google.common.collect.ImmutableList;

public final class BandwidthListener implements NetworkTypeObserver.Listener {
    public final int kind;
    public final Object meter;

    public BandwidthListener(Object meter, int kind) {
        this.kind = kind;
        this.meter = meter;
    }

    @Override
    public final void onNetworkTypeChanged(int networkType) {
        switch (kind) {
            case 0:
                DefaultBandwidthMeter meter = (DefaultBandwidthMeter)this.meter;
                int c;
                int i;
                ImmutableList m = DefaultBandwidthMeter.p;

                // Locking the meter itself keeps this update from interleaving with other code
                // synchronized on the same meter.
                synchronized (meter) {
                    c = meter.n;
                    // Once a type has been recorded (n non-zero), later changes are ignored unless
                    // e is set, so the first change is always handled.
                    if ((c != 0) && !meter.e) {
                        return;
                    }
                    // A repeated type is skipped unless o is still null, so the first handled call
                    // fills o even if the type matches.
                    if ((c != networkType) || meter.o == null) {
                        meter.n = networkType;

                        // Offline, unknown and other network types keep the previous estimate
                        if (networkType == C.NETWORK_TYPE_OFFLINE || networkType == C.NETWORK_TYPE_UNKNOWN || networkType == C.NETWORK_TYPE_OTHER)
                            return;
                        // o is filled once, from Util.u(meter.a), and kept for later changes.
                        if (meter.o == null)
                            meter.o = Util.u(meter.a);
                        meter.l = meter.j(networkType);
                        long j = ((SystemClock)meter.d).elapsedRealtime();
                        long timeMs = j - meter.h;
                        // Elapsed time is passed on only when g is positive; for example h = 1000
                        // and a current time of 4500 give i = 3500, otherwise i = 0.
                        if (meter.g > 0)
                            i = (int)timeMs;
                        else
                            i = 0;
                        long k = meter.i;
                        long l = meter.l;
                        // meter.c.b is called only when there is something to pass: non-zero
                        // elapsed time, a non-zero i, or an l that differs from m, which remembers
                        // the last l passed.
                        if (i != 0 || k != 0 || l != meter.m) {
                            meter.m = l;
                            meter.c.b(k, l, i);
                        }

                        // The window restarts now: h takes the current time, and i, k and j drop
                        // to 0 so the next interval counts from zero.
                        meter.h = j;
                        meter.i = 0L;
                        meter.k = 0L;
                        meter.j = 0L;
                        // Clearing the list and setting d to -1 and e and f to 0 empties the
                        // SlidingPercentile, so values from the old type do not shape new results.
                        SlidingPercentile slidingPercentile = meter.f;
                        slidingPercentile.b.clear();
                        slidingPercentile.d = -1;
                        slidingPercentile.e = 0;
                        slidingPercentile.f = 0;
                        return;
                    }
                }
                break;
            default:
                ExperimentalBandwidthMeter meter1 = (ExperimentalBandwidthMeter)this.meter;
                ImmutableList m1 = ExperimentalBandwidthMeter.i;

                // The gating rules match the default path, with f as the recorded type, c as the
                // flag and h as the value that is filled once.
                synchronized (meter1) {
                    c = meter1.f;
                    if ((c != 0) && !meter1.c) {
                        return;
                    }
                    if ((c != networkType) || meter1.h == null) {
                        meter1.f = networkType;

                        // Offline, unknown and other network types keep the previous estimate
                        if (networkType == C.NETWORK_TYPE_OFFLINE || networkType == C.NETWORK_TYPE_UNKNOWN || networkType == C.NETWORK_TYPE_OTHER)
                            return;
                        if (meter1.h == null)
                            meter1.h = Util.u(meter1.a);
                        // g keeps the value for the new type, and the same value is passed to
                        // meter1.e.g.
                        long l = meter1.g = meter1.j(networkType);
                        meter1.e.g(l);
                        // The meter's d must be a PercentileTimeToFirstByteEstimator. Its
                        // SlidingPercentile is emptied and its e flag is set after the reset.
                        PercentileTimeToFirstByteEstimator estimator = (PercentileTimeToFirstByteEstimator)meter1.d;
                        SlidingPercentile slidingPercentile = estimator.b;
                        slidingPercentile.b.clear();
                        slidingPercentile.d = -1;
                        slidingPercentile.e = 0;
                        slidingPercentile.f = 0;
                        estimator.e = true;
                        return;
                    }
                }
                break;
        }
    }
}
