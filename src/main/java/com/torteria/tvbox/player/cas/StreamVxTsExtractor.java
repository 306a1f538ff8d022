/*
 * Parses an MPEG transport stream for Media3 and decrypts scrambled packet payloads with AES in
 * CBC mode before handing them on. read keeps a buffer of whole 188-byte packets, realigns on the
 * sync byte, checks each packet's continuity counter and routes its payload by PID to a reader in
 * payloadReaders. The reader on PID 0 parses the program association table and registers a program
 * map reader per program. The first program map to be parsed creates the elementary stream
 * readers, ends the track list and sets prepared. init must run before read so that those readers
 * write to the real output.
 */
package com.torteria.tvbox.player.cas;

import android.util.Log;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;

import androidx.media3.common.C;
import androidx.media3.common.util.ParsableBitArray;
import androidx.media3.common.util.ParsableByteArray;
import androidx.media3.common.util.TimestampAdjuster;
import androidx.media3.common.util.UnstableApi;
import androidx.media3.extractor.DefaultExtractorInput;
import androidx.media3.extractor.Extractor;
import androidx.media3.extractor.ExtractorInput;
import androidx.media3.extractor.ExtractorOutput;
import androidx.media3.extractor.PositionHolder;
import androidx.media3.extractor.SeekMap;
import androidx.media3.extractor.text.SubtitleParser;
import androidx.media3.extractor.text.SubtitleTranscodingExtractorOutput;
import androidx.media3.extractor.ts.DefaultTsPayloadReaderFactory;
import androidx.media3.extractor.ts.PesReader;
import androidx.media3.extractor.ts.SectionPayloadReader;
import androidx.media3.extractor.ts.SectionReader;
import androidx.media3.extractor.ts.TsPayloadReader;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

@UnstableApi
public final class StreamVxTsExtractor implements Extractor {

    private static final int TS_PACKET_SIZE = 188;
    private static final int TS_PAT_PID = 0;
    private static final int TS_MAX_PACKET_SIZE = 188;
    /**
     * 0x47, the byte each packet starts with; sniff and read realign on it.
     */
    private static final int TS_SYNC_BYTE = 71;
    /**
     * Room for 50 packets, 9400 bytes; read fills it in chunks and compacts it when less than one
     * packet of space is left behind the read position.
     */
    private static final int BUFFER_SIZE = TS_MAX_PACKET_SIZE * 50;
    /**
     * One past the largest 13-bit PID (8192), passed to each TrackIdGenerator as the step between
     * track IDs.
     */
    private static final int MAX_PID_PLUS_ONE = 0x2000;
    // Set when the output is used as it is, without subtitle transcoding.
    private static final int FLAG_EMIT_RAW_SUBTITLE_DATA = 1;

    // CAS related data
    public final byte[] cipherIv = new byte[] {
            (byte) 0x44, (byte) 0x56, (byte) 0x42, (byte) 0x54, (byte) 0x4d, (byte) 0x43, (byte) 0x50, (byte) 0x54,
            (byte) 0x41, (byte) 0x45, (byte) 0x53, (byte) 0x43, (byte) 0x49, (byte) 0x53, (byte) 0x53, (byte) 0x41
    };
    /**
     * Set up once in the constructor with the fixed cipherIv, and stays null when no key is given
     * or setup fails. doFinal returns a Cipher to its initialised state, so each packet is
     * decrypted from the same IV and does not depend on earlier packets.
     */
    public Cipher cipher = null;
    /**
     * Limits the debug log in read to the first scrambled packet this instance sees.
     */
    public boolean firstPacketLogged = false;

    public final DefaultTsPayloadReaderFactory payloadReaderFactory;
    public final int flags;
    public final SubtitleParser.Factory subtitleParserFactory;

    /**
     * Holds only non-null readers. PID 0 starts with the PAT reader, which adds one PMT reader per
     * program, and each PMT reader replaces itself with the elementary stream readers it creates.
     */
    public final SparseArray<TsPayloadReader> payloadReaders; // Indexed by pid
    public final ParsableByteArray tsBuffer;
    /**
     * PIDs claimed by a program map; until prepared is set, their packets are not passed to
     * readers.
     */
    public final SparseBooleanArray ignoredPids;
    public final List<TimestampAdjuster> timestampAdjusters;
    /**
     * Last continuity counter seen per PID. It is cleared on seek, so the next packet on each PID
     * counts as in sequence.
     */
    public final SparseIntArray continuityCounters;
    /**
     * PIDs a program map has already handled, keyed by track ID, which equals the PID here; later
     * program maps skip them so existing readers are not replaced.
     */
    public final SparseBooleanArray activePids;
    public final TsPayloadReader placeholderReader;

    /**
     * Counts PAT entries that received a new PMT reader; the first parsed program map sets it back
     * to zero.
     */
    public int pmtPendingCount;
    public ExtractorOutput extractorOutput;
    /**
     * Set once a program map has been parsed; it makes read send the seek map and lets packets on
     * ignoredPids through.
     */
    public boolean prepared;
    public boolean seekMapSent;
    /**
     * Set when preparation finishes during a read of an input with known length, so that the next
     * read rewinds to the start.
     */
    public boolean seekPending;
    /**
     * Grows by the bytes passed over while a sync byte has no complete packet after it, and drops
     * to zero once a complete packet is found or on seek.
     */
    public int bytesSkipped;

    /**
     * key is the raw AES key; with a null key no cipher is made. The single timestampAdjuster is
     * shared by every reader the program maps create, and the buffer starts with limit zero so the
     * first read fills it.
     */
    public StreamVxTsExtractor(
            int flags,
            SubtitleParser.Factory subtitleParserFactory,
            TimestampAdjuster timestampAdjuster,
            DefaultTsPayloadReaderFactory payloadReaderFactory,
            byte[] key) {
        this.payloadReaderFactory = payloadReaderFactory;
        this.flags = flags;
        this.subtitleParserFactory = subtitleParserFactory;
        timestampAdjusters = Collections.singletonList(timestampAdjuster);
        tsBuffer = new ParsableByteArray(new byte[BUFFER_SIZE], 0);
        ignoredPids = new SparseBooleanArray();
        payloadReaders = new SparseArray<>();
        continuityCounters = new SparseIntArray();
        activePids = new SparseBooleanArray();
        extractorOutput = ExtractorOutput.PLACEHOLDER;
        placeholderReader = null;
        resetPayloadReaders();

        // A key length AES does not accept makes init throw; the error is logged and cipher is
        // left null.
        if (key != null) {
            try {
                cipher = Cipher.getInstance("AES/CBC/NoPadding");
                cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(cipherIv));
            } catch (Exception ex) {
                cipher = null;
                Log.e("TVBoxPlayer", "Cannot init extractor: " + ex);
            }
        }
    }

    /**
     * Leaves only the PAT reader on PID 0, so parsing always starts again from the program
     * association table.
     */
    private void resetPayloadReaders() {
        activePids.clear();
        payloadReaders.clear();
        SparseArray<TsPayloadReader> initialPayloadReaders = new SparseArray<>();
        int initialPayloadReadersSize = initialPayloadReaders.size();
        for (int i = 0; i < initialPayloadReadersSize; i++) {
            payloadReaders.put(initialPayloadReaders.keyAt(i), initialPayloadReaders.valueAt(i));
        }
        payloadReaders.put(TS_PAT_PID, new SectionReader(new PatReader()));
    }

    /**
     * Parses PAT packets.
     */
    public class PatReader implements SectionPayloadReader {

        /**
         * Holds one 4-byte program entry: a 16-bit program number, 3 reserved bits and a 13-bit
         * PID.
         */
        public final ParsableBitArray patScratch;

        public PatReader() {
            patScratch = new ParsableBitArray(new byte[4], 4);
        }

        @Override
        public void init(
                TimestampAdjuster timestampAdjuster,
                ExtractorOutput extractorOutput,
                TsPayloadReader.TrackIdGenerator idGenerator) {
            // Do nothing.
        }

        @Override
        public void consume(ParsableByteArray sectionData) {
            SparseArray<TsPayloadReader> payloadReaders = StreamVxTsExtractor.this.payloadReaders;
            // Only table ID 0, the program association table, is parsed, and only when the next
            // byte has the syntax indicator bit set.
            if (sectionData.readUnsignedByte() != 0) {
                return;
            }
            int tableId = sectionData.readUnsignedByte();
            if ((tableId & 0x80) == 0) {
                return;
            }
            // Skips the low length byte, the transport stream ID, the version byte and the two
            // section number bytes.
            sectionData.skipBytes(6);
            // Each remaining 4 bytes count as one program entry; for instance, 12 bytes left give
            // three entries.
            int programCount = sectionData.bytesLeft() / 4;
            for (int i = 0; i < programCount; i++) {
                sectionData.readBytes(patScratch, 4);
                int programNumber = patScratch.readBits(16);
                patScratch.skipBits(3);
                // Program number 0 points to network information rather than a program map, so its
                // PID is skipped.
                if (programNumber == 0) {
                    patScratch.skipBits(13);
                } else {
                    // Example: entry bytes 00 01 E1 00 give program 1 and PID 0x100. That PID gets
                    // a program map reader unless a reader already sits on it.
                    int pid = patScratch.readBits(13);
                    if (payloadReaders.get(pid) == null) {
                        payloadReaders.put(pid, new SectionReader(new PmtReader(pid)));
                        StreamVxTsExtractor.this.pmtPendingCount++;
                    }
                }
            }
            // The PAT reader removes itself after the first table, so later tables, including
            // changed versions, are not parsed.
            payloadReaders.remove(TS_PAT_PID);
        }
    }

    /**
     * Parses PMT packets.
     */
    public class PmtReader implements SectionPayloadReader {

        /**
         * Receives 2- or 5-byte fields from the section before they are split into bit fields.
         */
        public final ParsableBitArray pmtScratch;
        public final SparseArray<TsPayloadReader> trackIdToReaderScratch; // Indexed by TS track ID.
        public final SparseIntArray trackIdToPidScratch; // Indexed by TS track ID.
        /**
         * PID this program map arrived on; the reader removes itself from payloadReaders under
         * this key once parsed.
         */
        public final int pid;

        public PmtReader(int pid) {
            pmtScratch = new ParsableBitArray(new byte[5], 5);
            trackIdToReaderScratch = new SparseArray<>();
            trackIdToPidScratch = new SparseIntArray();
            this.pid = pid;
        }

        @Override
        public void init(
                TimestampAdjuster timestampAdjuster,
                ExtractorOutput extractorOutput,
                TsPayloadReader.TrackIdGenerator idGenerator) {
            // Do nothing.
        }

        @Override
        public void consume(ParsableByteArray sectionData) {
            TimestampAdjuster timestampAdjuster;
            SparseArray<TsPayloadReader> payloadReaders = StreamVxTsExtractor.this.payloadReaders;
            SparseBooleanArray activePids = StreamVxTsExtractor.this.activePids;

            // Only table ID 2, the program map table, is parsed, and only when the syntax
            // indicator bit is set.
            if (sectionData.readUnsignedByte() != 0x02) {
                return;
            }
            timestampAdjuster = timestampAdjusters.get(0);
            int header = sectionData.readUnsignedByte();
            if ((header & 0x80) == 0) {
                return;
            }
            // Skips the low length byte, reads the program number, then skips the version byte and
            // both section number bytes.
            sectionData.skipBytes(1);
            int programNumber = sectionData.readUnsignedShort();
            sectionData.skipBytes(3);
            sectionData.readBytes(pmtScratch, 2);
            pmtScratch.skipBits(3);
            // The 13-bit PCR PID is read and discarded.
            pmtScratch.readBits(13);
            sectionData.readBytes(pmtScratch, 2);
            pmtScratch.skipBits(4);
            // Program-level descriptors are skipped by their 12-bit length.
            int programInfoLength = pmtScratch.readBits(12);
            sectionData.skipBytes(programInfoLength);

            trackIdToReaderScratch.clear();
            trackIdToPidScratch.clear();

            // Each stream entry is 5 bytes plus its descriptor bytes; the loop subtracts both, so
            // it ends when the section is used up.
            int sectionDataLength = sectionData.bytesLeft();
            while (sectionDataLength > 0) {
                sectionData.readBytes(pmtScratch, 5);
                int streamType = pmtScratch.readBits(8);
                pmtScratch.skipBits(3);
                // Example: entry bytes 1B E1 01 F0 00 give stream type 0x1B, PID 0x101 and no
                // descriptor bytes.
                int elementaryPid = pmtScratch.readBits(13);
                pmtScratch.skipBits(4);
                int esInfoLength = pmtScratch.readBits(12);
                int streamType2 = streamType;
                // Type derived from the descriptors; it stays -1 when none matches.
                int streamType3 = -1;
                String language = null;
                int accessibilityChannel = 0;
                List<TsPayloadReader.DvbSubtitleInfo> dvbSubtitleInfos = null;
                int position = sectionData.getPosition();
                int endPosition = position + esInfoLength;
                // Walks the descriptors in this entry's info block; a descriptor that runs past
                // the block stops the walk.
                while (sectionData.getPosition() < endPosition) {
                    int descriptorTag = sectionData.readUnsignedByte();
                    int descriptorLength = sectionData.readUnsignedByte();
                    int positionOfNextDescriptor = sectionData.getPosition() + descriptorLength;
                    if (positionOfNextDescriptor > endPosition) {
                        break;
                    }
                    // A registration descriptor maps its four-character format identifier to a
                    // stream type.
                    if (descriptorTag == 0x05) {
                        long formatIdentifier = sectionData.readUnsignedInt();
                        if (formatIdentifier == 0x41432D33L) { // AC-3
                            streamType3 = 129;
                        } else if (formatIdentifier == 0x45414333L) { // EAC3
                            streamType3 = 135;
                        } else if (formatIdentifier == 0x41432D34L) { // AC-4
                            streamType3 = 172;
                        } else if (formatIdentifier == 0x48455643L) { // HEVC
                            streamType3 = 36;
                        }
                    } else if (descriptorTag == 0x6A) { // AC-3 descriptor
                        streamType3 = 129;
                    } else if (descriptorTag == 0x7A) { // Enhanced AC-3 descriptor
                        streamType3 = 135;
                    } else if (descriptorTag != 0x7F) {
                        if (descriptorTag == 0x7B) {
                            streamType3 = 138;
                        } else if (descriptorTag == 0x0A) { // ISO 639 language descriptor
                            language = sectionData.readString(3, StandardCharsets.UTF_8).trim();
                            accessibilityChannel = sectionData.readUnsignedByte();
                        } else if (descriptorTag == 0x59) { // Subtitles (EN 300 468)
                            dvbSubtitleInfos = new ArrayList<>();
                            // Each subtitle entry is 8 bytes: a 3-byte language, a type byte and 4
                            // bytes of initialisation data.
                            while (sectionData.getPosition() < positionOfNextDescriptor) {
                                String lang = sectionData.readString(3, StandardCharsets.UTF_8).trim();
                                int subtitlingType = sectionData.readUnsignedByte();
                                byte[] initializationData = new byte[4];
                                sectionData.readBytes(initializationData, 0, initializationData.length);
                                dvbSubtitleInfos.add(
                                        new TsPayloadReader.DvbSubtitleInfo(
                                                lang, subtitlingType, initializationData));
                            }
                            streamType3 = 89;
                        } else if (descriptorTag == 0x6F) {
                            streamType3 = 257;
                        }
                    } else { // DVB_EXTENDED_DESCRIPTOR_TAG
                        int descriptorTagExtension = sectionData.readUnsignedByte();
                        if (descriptorTagExtension == 0x15) { // AC-4 descriptor
                            streamType3 = 172;
                        } else if (descriptorTagExtension == 0x0E) {
                            streamType3 = 136;
                        } else if (descriptorTagExtension == 0x21) { // DTS Descriptor
                            streamType3 = 139;
                        }
                    }
                    // Skips whatever the branch above did not read, so the next descriptor is read
                    // from its own start whatever the tag.
                    int remainingLength = positionOfNextDescriptor - sectionData.getPosition();
                    sectionData.skipBytes(remainingLength);
                }
                // Moves to the next stream entry even when the descriptor walk stopped early.
                sectionData.setPosition(endPosition);
                // The EsInfo gets a copy of this entry's raw descriptor bytes alongside the parsed
                // fields.
                TsPayloadReader.EsInfo esInfo =
                        new TsPayloadReader.EsInfo(
                                        streamType3,
                                        language,
                                        accessibilityChannel,
                                        dvbSubtitleInfos,
                                        Arrays.copyOfRange(sectionData.getData(), position, endPosition));
                if (streamType2 == 0x06 || streamType2 == 0x05) {
                    // Private streams take the stream type found in the descriptors.
                    streamType2 = streamType3;
                }
                // The length is reduced before the skip below, so skipped entries still count
                // toward ending the loop.
                sectionDataLength -= esInfoLength + 5;

                int trackId = elementaryPid;
                // A PID an earlier program map already handled keeps its reader.
                if (activePids.get(elementaryPid)) {
                    continue;
                }
                // The factory may return null for a stream type it does not handle. Such a PID is
                // still marked below but gets no reader.
                TsPayloadReader reader = payloadReaderFactory.createPayloadReader(streamType2, esInfo);

                trackIdToPidScratch.put(trackId, elementaryPid);
                trackIdToReaderScratch.put(trackId, reader);
            }

            int trackIdToPidScratchSize = trackIdToPidScratch.size();
            for (int i = 0; i < trackIdToPidScratchSize; i++) {
                int trackId = trackIdToPidScratch.keyAt(i);
                int streamPid = trackIdToPidScratch.valueAt(i);
                // Marks the PID as handled and as ignored until preparation ends; with a null
                // reader nothing else happens for it.
                activePids.put(trackId, true);
                ignoredPids.put(streamPid, true);
                TsPayloadReader reader = trackIdToReaderScratch.valueAt(i);
                if (reader != null) {
                    if (reader != placeholderReader) {
                        // Each reader is set up against the current extractorOutput, so init must
                        // already have replaced the placeholder. Its track IDs come from the
                        // program number and the PID.
                        reader.init(
                                timestampAdjuster,
                                extractorOutput,
                                new TsPayloadReader.TrackIdGenerator(programNumber, trackId, MAX_PID_PLUS_ONE));
                    }
                    payloadReaders.put(streamPid, reader);
                }
            }
            // The first program map parsed drops its own reader, closes the track list and marks
            // the extractor prepared.
            payloadReaders.remove(pid);
            pmtPendingCount = 0;
            extractorOutput.endTracks();
            prepared = true;
        }
    }

    /**
     * Peeks five packets' worth of bytes (940) into the buffer and looks for an offset under 188
     * where five bytes 188 apart are all the sync byte. On a match, the input is advanced past
     * that offset; for instance, sync bytes at 3, 191, 379, 567 and 755 skip 3 bytes. The input
     * must be a DefaultExtractorInput, and an input shorter than 940 bytes throws instead of
     * returning false.
     */
    @Override
    public boolean sniff(ExtractorInput input) throws IOException {
        byte[] buffer = tsBuffer.getData();
        DefaultExtractorInput defaultInput = (DefaultExtractorInput) input;
        defaultInput.peekFully(buffer, 0, 5 * TS_PACKET_SIZE, false);
        for (int startPosCandidate = 0; startPosCandidate < TS_PACKET_SIZE; startPosCandidate++) {
            boolean patternFound = true;
            for (int i = 0; i < 5; i++) {
                if (buffer[startPosCandidate + i * TS_PACKET_SIZE] != TS_SYNC_BYTE) {
                    patternFound = false;
                    break;
                }
            }
            if (patternFound) {
                defaultInput.skipFully(startPosCandidate);
                return true;
            }
        }
        return false;
    }

    /**
     * With FLAG_EMIT_RAW_SUBTITLE_DATA set the output is used directly; otherwise subtitle tracks
     * pass through a transcoding wrapper built from subtitleParserFactory.
     */
    @Override
    public void init(ExtractorOutput output) {
        extractorOutput =
                (flags & FLAG_EMIT_RAW_SUBTITLE_DATA) != 0
                        ? output
                        : new SubtitleTranscodingExtractorOutput(output, subtitleParserFactory);
    }

    @Override
    public void release() {
    }

    /**
     * An adjuster is reset to timeUs when it has no offset yet, or when its first sample timestamp
     * is known, non-zero and differs from timeUs. Buffered bytes, continuity counters and each
     * reader's partial data are then dropped, while the registered readers and prepared stay as
     * they are.
     */
    @Override
    public void seek(long position, long timeUs) {
        for (int i = 0; i < timestampAdjusters.size(); i++) {
            TimestampAdjuster timestampAdjuster = timestampAdjusters.get(i);
            boolean shouldAdjust = timestampAdjuster.getTimestampOffsetUs() == C.TIME_UNSET;
            if (!shouldAdjust) {
                long adjusterTimestampUs = timestampAdjuster.getFirstSampleTimestampUs();
                shouldAdjust =
                        adjusterTimestampUs != C.TIME_UNSET
                                && adjusterTimestampUs != 0
                                && adjusterTimestampUs != timeUs;
            }
            if (shouldAdjust) {
                timestampAdjuster.reset(timeUs);
            }
        }
        tsBuffer.reset(0);
        continuityCounters.clear();
        for (int i = 0; i < payloadReaders.size(); i++) {
            payloadReaders.valueAt(i).seek();
        }
        bytesSkipped = 0;
    }

    @Override
    public int read(ExtractorInput input, PositionHolder seekPosition) throws IOException {
        long inputLength = input.getLength();
        if (prepared) {
            if (!seekMapSent) {
                seekMapSent = true;
                // After preparation, the stream is reported once as unseekable with unknown
                // duration.
                extractorOutput.seekMap(new SeekMap.Unseekable(C.TIME_UNSET));
            }
            if (seekPending) {
                // We're pending a seek. Force the input to be reloaded.
                seekPending = false;
                // Clears buffered state and, unless the input is already at offset 0, asks the
                // caller to restart from the beginning so packets dropped during preparation are
                // read again.
                seek(0L, 0L);
                if (input.getPosition() != 0) {
                    seekPosition.position = 0;
                    return RESULT_SEEK;
                }
            }
        }

        ParsableByteArray tsBuffer = this.tsBuffer;
        byte[] buffer = tsBuffer.getData();

        // Move the remaining bytes to the start when a whole packet no longer fits behind them.
        if (BUFFER_SIZE - tsBuffer.getPosition() < TS_MAX_PACKET_SIZE) {
            // Example: position 9300 and limit 9400 leave 100 bytes of room, under one packet, so
            // the 100 unread bytes move to offset 0 and the limit becomes 100.
            int bytesInBuffer = tsBuffer.bytesLeft();
            if (bytesInBuffer > 0) {
                System.arraycopy(buffer, tsBuffer.getPosition(), buffer, 0, bytesInBuffer);
            }
            tsBuffer.reset(buffer, bytesInBuffer);
        }

        SparseArray<TsPayloadReader> payloadReaders = StreamVxTsExtractor.this.payloadReaders;
        int bytesRead;
        // Reads until at least one full packet is buffered, because a single input.read may return
        // fewer bytes than asked.
        while (true) {
            if (tsBuffer.bytesLeft() >= TS_MAX_PACKET_SIZE) {
                break;
            }
            int outputOffset = tsBuffer.limit();
            bytesRead = input.read(buffer, outputOffset, BUFFER_SIZE - outputOffset);
            if (bytesRead == RESULT_END_OF_INPUT) {
                // Notify all contained elementary stream readers that the stream has ended, allowing
                // them to flush any buffered state.
                for (int i = 0; i < payloadReaders.size(); i++) {
                    TsPayloadReader payloadReader = payloadReaders.valueAt(i);
                    if (payloadReader instanceof PesReader) {
                        ParsableByteArray payload = new ParsableByteArray();
                        PesReader pesReader = (PesReader) payloadReader;
                        pesReader.consume(payload, 1);
                    }
                }
                return RESULT_END_OF_INPUT;
            }
            outputOffset += bytesRead;
            tsBuffer.setLimit(outputOffset);
        }

        int searchStartPosition = tsBuffer.getPosition();
        int endOfPacket = tsBuffer.limit();
        int syncBytePosition = searchStartPosition;
        // Scans forward for the sync byte and drops any bytes before it.
        while (syncBytePosition < endOfPacket && buffer[syncBytePosition] != TS_SYNC_BYTE) {
            syncBytePosition++;
        }
        tsBuffer.setPosition(syncBytePosition);
        int nextSyncBytePosition = syncBytePosition + TS_MAX_PACKET_SIZE;
        // If too few bytes follow the sync byte for a whole packet, the next call reads more, and
        // compaction keeps the bytes from the sync byte on.
        if (nextSyncBytePosition > endOfPacket) {
            bytesSkipped += syncBytePosition - searchStartPosition;
        } else bytesSkipped = 0;
        endOfPacket = tsBuffer.limit();

        if (nextSyncBytePosition > endOfPacket) return RESULT_CONTINUE;

        // The header is big-endian, with the sync byte in the top 8 bits. Example: 0x47410035 has
        // no error bit, has the start indicator (flags 1), PID 0x100, scrambling bits 0, an
        // adaptation field, a payload and continuity count 5.
        int header = tsBuffer.readInt(); // Read 4 bytes

        // Packets with the transport error bit set are dropped.
        if ((header & 0x800000) != 0) {
            tsBuffer.setPosition(nextSyncBytePosition);
            return RESULT_CONTINUE;
        }

        boolean payloadUnitStartIndicator = (header & 0x400000) != 0;
        int flags = payloadUnitStartIndicator ? 1 : 0;
        int pid = (header & 0x1FFF00) >> 8;

        // The two scrambling control bits; any non-zero value sends the payload through the
        // cipher.
        int scramblingControlValue = header & 0xC0; // non-zero when the packet is scrambled

        boolean adaptationFieldExists = (header & 0x20) != 0;
        // A packet without the payload bit, or with no reader for its PID, is skipped.
        TsPayloadReader payloadReader = (header & 0x10) != 0 ? payloadReaders.get(pid) : null;
        if (payloadReader == null) {
            tsBuffer.setPosition(nextSyncBytePosition);
            return RESULT_CONTINUE;
        }

        int continuityCount = header & 15;
        // When no count is stored, the default makes the first packet on a PID count as in
        // sequence. Example: a stored 15 followed by 0 passes, since (15 + 1) & 15 is 0. A repeat
        // is dropped, and any other jump resets the reader's partial data.
        int previousContinuityCount = continuityCounters.get(pid, continuityCount - 1);
        continuityCounters.put(pid, continuityCount);
        if (previousContinuityCount == continuityCount) {
            // Duplicate packet.
            tsBuffer.setPosition(nextSyncBytePosition);
            return RESULT_CONTINUE;
        } else if (continuityCount != ((previousContinuityCount + 1) & 15)) {
            payloadReader.seek();
        }

        if (adaptationFieldExists) {
            // The length byte counts the flags byte read next, hence the skip of one less.
            int adaptationFieldSize = tsBuffer.readUnsignedByte();
            // Random access indicator.
            flags |= (tsBuffer.readUnsignedByte() & 0x40) != 0 ? 2 : 0;
            tsBuffer.skipBytes(adaptationFieldSize - 1);
        }

        // Decrypt the whole 16-byte blocks of a scrambled payload in place.
        if (scramblingControlValue != 0) {
            if (!firstPacketLogged) {
                Log.d("TVBoxPlayer", "First TS packet..." + scramblingControlValue);
                firstPacketLogged = true;
            }
            // Only the payload after the header and adaptation field is decrypted. Example: with
            // no adaptation field, 184 bytes remain, so 11 blocks (176 bytes) are decrypted in
            // place and the last 8 bytes are left as they are.
            int startPosition = tsBuffer.getPosition();
            int length = nextSyncBytePosition - startPosition;
            if (length >= 16) {
                int rem = length / 16;
                try {
                    cipher.doFinal(buffer, startPosition, rem * 16,
                            buffer, startPosition);
                } catch (Exception ignore) {
                    // The packet is passed on as it is.
                }
            }
        }

        boolean wasPrepared = prepared;
        // Before preparation, packets on PIDs claimed by a program map are not fed to readers. The
        // limit is narrowed to the packet end so the reader cannot read into the next packet, then
        // restored.
        if (wasPrepared || !ignoredPids.get(pid, false)) {
            tsBuffer.setLimit(nextSyncBytePosition);
            payloadReader.consume(tsBuffer, flags);
            tsBuffer.setLimit(endOfPacket);
        }
        // Only the read that completes preparation on an input of known length schedules the
        // rewind.
        if (!wasPrepared && prepared && inputLength != C.LENGTH_UNSET) {
            seekPending = true;
        }
        tsBuffer.setPosition(nextSyncBytePosition);
        return RESULT_CONTINUE;
    }
}
