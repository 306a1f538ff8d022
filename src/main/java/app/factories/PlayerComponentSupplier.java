/*
 * Builds player components from a stored Context as a Guava Supplier, with kind choosing which
 * one. Kind 0 returns the audio manager, kind 1 a media source factory with default extractors,
 * and kind 2 a track selector using adaptive selection. Any other kind returns a bandwidth meter
 * kept in a static field of DefaultBandwidthMeter. Kinds 1 and 2 build a new object on each get(),
 * while the default kind hands back the stored meter once one exists.
 */
package app.factories;

import android.content.Context;

import androidx.media3.common.audio.AudioManagerCompat;
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory;
import androidx.media3.exoplayer.trackselection.AdaptiveTrackSelection;
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector;
import androidx.media3.exoplayer.upstream.DefaultBandwidthMeter;
import androidx.media3.extractor.DefaultExtractorsFactory;

import com.google.common.base.Supplier;
import com.google.common.collect.ImmutableList;

public final class PlayerComponentSupplier implements Supplier {
    public final int kind;
    public final Context context;

    public PlayerComponentSupplier(Context context, int i) {
        this.kind = i;
        this.context = context;
    }

    @Override // com.google.common.base.Supplier
    public final Object get() {
        switch (this.kind) {
            case 0:
                return AudioManagerCompat.getAudioManager(this.context);
            case 1:
                Context context2 = this.context;
                return new DefaultMediaSourceFactory(context2, new DefaultExtractorsFactory());
            case 2:
                Context context = this.context;
                return new DefaultTrackSelector(context, new AdaptiveTrackSelection.Factory());
            default:
                Context context3 = this.context;
                ImmutableList estimates = DefaultBandwidthMeter.p;
                DefaultBandwidthMeter bandwidthMeter;
                // Lazily creates the shared bandwidth meter instance
                synchronized (DefaultBandwidthMeter.class) {
                    // The check and the assignment both happen under the class lock, so concurrent
                    // calls on this path create at most one meter. Once it is set, later calls
                    // skip the builder, and the Context they carry goes unused.
                    if (DefaultBandwidthMeter.v == null) {
                        DefaultBandwidthMeter.Builder builder = new DefaultBandwidthMeter.Builder(context3);
                        DefaultBandwidthMeter.v = new DefaultBandwidthMeter(builder.a, builder.b, builder.c,
                                builder.d, builder.e);
                    }
                    bandwidthMeter = DefaultBandwidthMeter.v;
                }
                return bandwidthMeter;
        }
    }
}
