/*
 * Supplies Media3 with extractors for a stream. Only the TS type is handled, and every header and
 * URI case traced through createExtractors yields exactly one StreamVxTsExtractor. Each extractor
 * is built from the settings held when it is created, including aesKey, so the key must be set
 * before createExtractors runs; extractors made earlier keep their cipher.
 */
package com.torteria.tvbox.player.cas;

import android.net.Uri;

import androidx.media3.common.FileTypes;
import androidx.media3.common.util.TimestampAdjuster;
import androidx.media3.common.util.UnstableApi;
import androidx.media3.extractor.Extractor;
import androidx.media3.extractor.ExtractorsFactory;
import androidx.media3.extractor.text.DefaultSubtitleParserFactory;
import androidx.media3.extractor.text.SubtitleParser;
import androidx.media3.extractor.text.SubtitleTranscodingExtractor;
import androidx.media3.extractor.ts.DefaultTsPayloadReaderFactory;

import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/** Factory for {@link StreamVxTsExtractor} instances. */
@UnstableApi
public final class StreamVxTsOnlyExtractorsFactory implements ExtractorsFactory {

    /**
     * Only TS; createExtractors adds an extractor for each type here that headers or URI have not
     * already added.
     */
    public static final int[] SUPPORTED_TYPES = new int[] {
            FileTypes.TS
    };

    /**
     * Set through experimentalSetTextTrackTranscodingEnabled. true gives new extractors flag 0, so
     * subtitles are transcoded, and false gives flag 1, raw subtitle data.
     */
    public boolean constantBitrateSeeking;
    public SubtitleParser.Factory subtitleParserFactory;
    /**
     * Filled with an empty list on first use by addExtractor, so the payload reader factory gets
     * no closed caption formats.
     */
    public ImmutableList closedCaptionFactories;

    // CAS related
    public byte[] aesKey;

    public StreamVxTsOnlyExtractorsFactory() {
        subtitleParserFactory = new DefaultSubtitleParserFactory();
        // With no key by default, extractors get no cipher until aesKey is set.
        aesKey = null;
    }

    @Override
    public synchronized ExtractorsFactory setSubtitleParserFactory(
            SubtitleParser.Factory subtitleParserFactory) {
        this.subtitleParserFactory = subtitleParserFactory;
        return this;
    }

    @Override
    public synchronized ExtractorsFactory experimentalSetTextTrackTranscodingEnabled(boolean constantBitrateSeekingEnabled) {
        this.constantBitrateSeeking = constantBitrateSeekingEnabled;
        return this;
    }

    @Override
    public synchronized Extractor[] createExtractors() {
        // Without a URI or headers, only the fallback loop adds the TS extractor.
        return createExtractors(Uri.EMPTY, new HashMap<>());
    }

    @Override
    public synchronized Extractor[] createExtractors(Uri uri, Map requestHeaders) {
        ArrayList extractors = new ArrayList<>(/* initialCapacity= */ 1);

        // Example: headers indicating TS add it here, and the URI check and the loop then skip TS.
        // Headers naming another type add nothing, because addExtractor ignores that type, and the
        // loop then adds TS.
        int sniffedExtension = FileTypes.inferFileTypeFromResponseHeaders(requestHeaders);
        if (sniffedExtension != FileTypes.UNKNOWN) {
            addExtractor(sniffedExtension, extractors);
        }
        int uriExtension = FileTypes.inferFileTypeFromUri(uri);
        if (uriExtension != FileTypes.UNKNOWN && uriExtension != sniffedExtension) {
            addExtractor(uriExtension, extractors);
        }
        // Always add extractors for other content types
        for (int fileType : SUPPORTED_TYPES) {
            if (fileType != sniffedExtension && fileType != uriExtension) {
                addExtractor(fileType, extractors);
            }
        }

        Extractor[] extractorArray = new Extractor[extractors.size()];
        for (int i = 0; i < extractors.size(); i++) {
            Extractor extractor = (Extractor) extractors.get(i);
            // StreamVxTsExtractor handles subtitles through its own output flag; only other
            // extractors would get the transcoding wrapper.
            if (constantBitrateSeeking && !(extractor.getUnderlyingImplementation() instanceof StreamVxTsExtractor)) {
                extractor = new SubtitleTranscodingExtractor(extractor, subtitleParserFactory);
            }
            extractorArray[i] = extractor;
        }
        return extractorArray;
    }

    public void addExtractor(int fileType, ArrayList extractors) {
        Extractor extractor;
        switch (fileType) {
            case FileTypes.TS:
                if (closedCaptionFactories == null) {
                    closedCaptionFactories = ImmutableList.of();
                }
                // Each extractor gets its own timestamp adjuster, starting at 0.
                extractor =
                        new StreamVxTsExtractor(
                                (constantBitrateSeeking ? 0 : 1),
                                subtitleParserFactory,
                                new TimestampAdjuster(/* firstSampleTimestampUs= */ 0),
                                new DefaultTsPayloadReaderFactory(0, closedCaptionFactories),
                                aesKey);
                break;
            default:
                return;
        }
        extractors.add(extractor);
    }
}
