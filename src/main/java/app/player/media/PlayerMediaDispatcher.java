/*
 * Serves many unrelated Media3, Firebase, Tink and Material callback roles from one class,
 * branching on the kind value inside each interface method. A caller builds an instance with the
 * kind for the one role it registers it for; other methods either fall to a default branch or
 * ignore kind entirely. Apply with kind 3 creates kind-4 instances internally, the only place the
 * class instantiates itself. Several branches read a static field of another class only to force
 * that class's initialization before the real work.
 */
package app.player.media;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.text.Editable;

import androidx.media3.common.TrackGroup;
import androidx.media3.common.util.Consumer;
import androidx.media3.common.util.TimestampAdjuster;
import androidx.media3.exoplayer.mediacodec.MediaCodecSelector;
import androidx.media3.exoplayer.mediacodec.MediaCodecUtil;
import androidx.media3.exoplayer.source.MediaPeriod;
import androidx.media3.exoplayer.source.TrackGroupArray;
import androidx.media3.exoplayer.source.chunk.ChunkSampleStream;
import androidx.media3.extractor.DefaultExtractorsFactory;
import androidx.media3.extractor.Extractor;
import androidx.media3.extractor.ExtractorsFactory;
import androidx.media3.extractor.amr.AmrExtractor;
import androidx.media3.extractor.flac.FlacExtractor;
import androidx.media3.extractor.flv.FlvExtractor;
import androidx.media3.extractor.metadata.id3.Id3Decoder;
import androidx.media3.extractor.mp4.Mp4Extractor;
import androidx.media3.extractor.mp4.Track;
import androidx.media3.extractor.text.SubtitleParser;
import androidx.media3.extractor.ts.DefaultTsPayloadReaderFactory;

import com.google.android.material.textfield.TextInputLayout;
import com.google.common.base.Function;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.crypto.tink.Key;
import com.google.crypto.tink.config.internal.TinkFipsUtil;
import com.google.crypto.tink.internal.PrimitiveConstructor;
import com.google.crypto.tink.mac.AesCmacKey;
import com.google.crypto.tink.mac.HmacKey;
import com.google.crypto.tink.mac.internal.ChunkedAesCmacImpl;
import com.google.crypto.tink.mac.internal.ChunkedHmacImpl;
import com.google.firebase.FirebaseCommonRegistrar;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;
import com.google.firebase.components.ComponentRegistrar;
import com.google.firebase.components.ComponentRegistrarProcessor;
import com.google.firebase.components.Lazy;
import com.google.firebase.concurrent.ExecutorsRegistrar;
import com.google.firebase.concurrent.UiExecutor;
import com.google.firebase.inject.Deferred;
import com.google.firebase.inject.Provider;
import com.google.firebase.platforminfo.LibraryVersionComponent;
import com.torteria.tvbox.player.cas.StreamVxTsExtractor;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.security.GeneralSecurityException;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledExecutorService;

/**
 * Implements several media, Firebase and Tink callback interfaces in one class;
 * the {@code kind} passed to the constructor selects the behaviour.
 */
public final class PlayerMediaDispatcher
        implements MediaCodecSelector, Function, ExtractorsFactory, Consumer, TextInputLayout.LengthCounter,
        DefaultExtractorsFactory.ExtensionLoader.ConstructorSupplier, PrimitiveConstructor.PrimitiveConstructionFunction,
        LibraryVersionComponent.VersionExtractor<Context>, ComponentRegistrarProcessor, Deferred.DeferredHandler,
        Id3Decoder.FramePredicate, ComponentFactory {

    /**
     * Fixed at construction; every switch reads it, so an instance behaves correctly only for the
     * kind its caller expects.
     */
    public final int kind;

    public PlayerMediaDispatcher(int kind) {
        this.kind = kind;
    }

    // Accepts COMM and MLLT frames ("COM" and "MLL" in ID3 version 2), compared as ASCII codes.
    @Override
    public boolean evaluate(int majorVersion, int id0, int id1, int id2, int id3) {
        // Kind 21 rejects every frame. In the default branch a majorVersion of 2 ignores id3, so
        // the three-character ID 67, 79, 77 matches whatever the fourth value is.
        switch (this.kind) {
            case 21:
                return false;
            default:
                return (id0 == 67 && id1 == 79 && id2 == 77 && (id3 == 77 || majorVersion == 2))
                        || (id0 == 77 && id1 == 76 && id2 == 76 && (id3 == 84 || majorVersion == 2));
        }
    }

    @Override
    public void handle(Provider provider) {
        // Kind 20 leaves the provider untouched and never calls get().
        switch (kind) {
            case 20:
                return;
            default:
                Object obj = provider.get();
                throw new ClassCastException();
        }
    }

    private final void ignoreProvider(Provider provider) {
    }

    /**
     * Shuts down the given executor for every kind; per the ExecutorService contract queued tasks
     * still run but new submissions are rejected, and a non-executor argument fails the cast.
     */
    @Override
    public void accept(Object executorService) {
        ((ExecutorService) executorService).shutdown();
    }

    @Override
    public int countLength(Editable text) {
        // A null text counts as zero characters instead of throwing.
        return text != null ? text.length() : 0;
    }

    @Override
    public Object apply(Object item) {
        switch (kind) {
            case 1:
                // ImmutableList.of rejects null, so a null field here throws NullPointerException.
                return ImmutableList.of(((ChunkSampleStream) item).r);
            case 2:
                // Returns the simple class name of the object c() yields, not of the extractor
                // itself.
                return ((Extractor) item).c().getClass().getSimpleName();
            case 3:
                // Lists.transform only builds a lazy view applying a kind-4 instance to each track
                // group; copyOf evaluates it at once into an immutable snapshot.
                return ImmutableList.copyOf(Lists.transform(((MediaPeriod) item).getTrackGroups().b,
                        new PlayerMediaDispatcher(4)));
            case 4:
            {
                TrackGroup group = (TrackGroup) item;
                // Reading the static field makes sure the class is initialized.
                TrackGroupArray classInit = TrackGroupArray.d;
                return group.c;
            }
            default:
            {
                // Other kinds hand the track back unchanged; as in kind 4, the field read only
                // forces class initialization.
                Track track = (Track) item;
                int classInit = Mp4Extractor.G;
                return track;
            }
        }
    }

    /* ---- Reflective constructor lookups ---- */
    @Override
    public Constructor getConstructor() throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        // Both branches read the same static field first to force class initialization;
        // ClassNotFoundException propagates when a named class is not on the classpath.
        int kind = this.kind;
        Constructor constructor = null;
        switch (kind) {
            case 8:
            {
                int[] classInit = DefaultExtractorsFactory.v;
                // Boolean.TRUE.equals treats a null or non-Boolean result of the reflective
                // availability check as unavailable, and then null is returned instead of the
                // int-argument constructor.
                return Boolean.TRUE.equals(Class.forName("androidx.media3.decoder.flac.FlacLibrary")
                        .getMethod("isAvailable", null).invoke(null, null))
                        ? Class.forName("androidx.media3.decoder.flac.FlacExtractor").asSubclass(Extractor.class)
                        .getConstructor(int.class) : constructor;
            }
            default:
            {
                int[] classInit = DefaultExtractorsFactory.v;
                return Class.forName("androidx.media3.decoder.midi.MidiExtractor").asSubclass(Extractor.class)
                        .getConstructor(null);
            }
        }
    }

    @Override
    public List processRegistrar(ComponentRegistrar registrar) {
        return registrar.getComponents();
    }

    @Override
    public Object create(ComponentContainer container) {
        // Kinds 22 to 24 each resolve a different lazy holder and cast its value; a value of
        // another type fails the cast.
        switch (kind) {
            case 22:
                return (ScheduledExecutorService) ExecutorsRegistrar.a.get();
            case 23:
                return (ScheduledExecutorService) ExecutorsRegistrar.c.get();
            case 24:
                return (ScheduledExecutorService) ExecutorsRegistrar.b.get();
            default:
            {
                // Other kinds touch the holder only for class initialization and return the shared
                // UI executor instance.
                Lazy classInit = ExecutorsRegistrar.a;
                return UiExecutor.INSTANCE;
            }
        }
    }

    @Override
    public Extractor[] createExtractors() {
        // Each call returns a fresh one-element array, so no extractor instance is shared between
        // calls.
        switch (kind) {
            case 5:
                // The transport-stream extractor is built with the constant 1, a new
                // TimestampAdjuster(0), a default payload reader factory and subtitle parsing
                // disabled.
                return new Extractor[]{new StreamVxTsExtractor( 1, SubtitleParser.Factory.UNSUPPORTED, new TimestampAdjuster(0), new DefaultTsPayloadReaderFactory(), null)};
            case 10:
                return new Extractor[]{new AmrExtractor()};
            case 13:
                return new Extractor[]{new FlacExtractor()};
            case 18:
                return new Extractor[]{new FlvExtractor()};
            default:
                // Any unlisted kind falls back to the MP4 extractor with flag value 16 and
                // subtitle parsing disabled.
                return new Extractor[]{new Mp4Extractor(SubtitleParser.Factory.UNSUPPORTED, 16)};
        }
    }

    @Override
    public String extract(Context context) {
        // Each kind reports one value as a string; every branch returns an empty result rather
        // than null when the value is missing.
        switch (kind) {
            case 14:
            {
                ApplicationInfo applicationInfo = context.getApplicationInfo();
                // Example: a targetSdkVersion of 34 yields the string "34".
                return applicationInfo != null ? String.valueOf(applicationInfo.targetSdkVersion) : "";
            }
            case 15:
            {
                ApplicationInfo applicationInfo = context.getApplicationInfo();
                return applicationInfo != null ? String.valueOf(applicationInfo.minSdkVersion) : "";
            }
            case 16:
            {
                int sdkInt = Build.VERSION.SDK_INT;
                // Checks run in order and the first match wins, so a device reporting both
                // television and watch features yields tv; the embedded check runs only from API
                // 26 on, because the && short-circuits.
                return context.getPackageManager().hasSystemFeature("android.hardware.type.television") ? "tv"
                        : context.getPackageManager().hasSystemFeature("android.hardware.type.watch") ? "watch"
                        : context.getPackageManager().hasSystemFeature("android.hardware.type.automotive") ? "auto"
                        : sdkInt >= 26 && context.getPackageManager().hasSystemFeature("android.hardware.type.embedded")
                        ? "embedded" : "";
            }
            default:
            {
                // A null installer name yields an empty result; otherwise the name goes through
                // FirebaseCommonRegistrar.a.
                String installerPackageName = context.getPackageManager()
                        .getInstallerPackageName(context.getPackageName());
                return installerPackageName != null ? FirebaseCommonRegistrar.a(installerPackageName) : "";
            }
        }
    }

    @Override
    public Object constructPrimitive(Key key) throws GeneralSecurityException {
        // Any kind other than 11 treats the key as an HMAC key, so a key of the wrong type fails
        // the cast before any check.
        switch (kind) {
            case 11:
            {
                AesCmacKey cmacKey = (AesCmacKey) key;
                ChunkedAesCmacImpl impl = new ChunkedAesCmacImpl();
                // The implementation is created before this check but returned only when AES-CMAC
                // is allowed; in FIPS-only mode the call throws.
                if (!TinkFipsUtil.AlgorithmFipsCompatibility.ALGORITHM_NOT_FIPS.isCompatible()) {
                    throw new GeneralSecurityException("Can not use AES-CMAC in FIPS-mode.");
                }
                return impl;
            }
            default:
            {
                HmacKey hmacKey = (HmacKey) key;
                ChunkedHmacImpl impl = new ChunkedHmacImpl();
                // HMAC is permitted only when the BoringCrypto requirement check passes; otherwise
                // GeneralSecurityException is thrown.
                if (!TinkFipsUtil.AlgorithmFipsCompatibility.ALGORITHM_REQUIRES_BORINGCRYPTO.isCompatible()) {
                    throw new GeneralSecurityException("Can not use HMAC in FIPS-mode, as BoringCrypto module is not available.");
                }
                return impl;
            }
        }
    }

    @Override
    public List getDecoderInfos(String mimeType, boolean requiresSecureDecoder, boolean requiresTunnelingDecoder)
            throws MediaCodecUtil.DecoderQueryException {
        // Delegates to the static codec lookup for every kind; DecoderQueryException propagates
        // unchanged.
        return MediaCodecUtil.getDecoderInfos(mimeType, requiresSecureDecoder, requiresTunnelingDecoder);
    }

}
