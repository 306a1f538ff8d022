/*
 * Adapts one held object into a Guava Supplier, with kind choosing how get() treats it. Kinds 0 to
 * 4 return the object cast to a player component type. Kind 5 reads an AtomicBoolean's current
 * value. Any other kind treats the object as a Class and builds a new instance through its public
 * no-argument constructor on every call.
 */
package app.factories;

import androidx.media3.exoplayer.DefaultLoadControl;
import androidx.media3.exoplayer.DefaultRenderersFactory;
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory;
import androidx.media3.exoplayer.source.MediaSource;
import androidx.media3.exoplayer.trackselection.TrackSelector;
import androidx.media3.exoplayer.upstream.experimental.ExperimentalBandwidthMeter;

import com.google.common.base.Supplier;

import java.util.concurrent.atomic.AtomicBoolean;

public final class ComponentSupplier implements Supplier {
    public final int kind;
    public final Object component;

    public ComponentSupplier(Object obj, int i) {
        this.kind = i;
        this.component = obj;
    }

    @Override // com.google.common.base.Supplier
    public final Object get() {
        // Each branch casts, so a kind that does not match the stored object's type fails with
        // ClassCastException when get() runs, not at construction.
        switch (this.kind) {
            case 0:
                return (DefaultLoadControl) this.component;
            case 1:
                return (ExperimentalBandwidthMeter) this.component;
            case 2:
                return (TrackSelector) this.component;
            case 3:
                return (DefaultMediaSourceFactory) this.component;
            case 4:
                return (DefaultRenderersFactory) this.component;
            case 5:
                // The flag is read when get() is called, so later changes to the AtomicBoolean
                // show up on the next call.
                return ((AtomicBoolean) this.component).get();
            default:
                Class cls = (Class) this.component;
                int i = DefaultMediaSourceFactory.l;
                try {
                    // Any reflection failure is rethrown below as IllegalStateException: no public
                    // no-argument constructor, an abstract class, or a constructor that throws.
                    return (MediaSource.Factory) cls.getConstructor(null).newInstance(null);
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
        }
    }
}
