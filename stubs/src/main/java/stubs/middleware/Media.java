/*
 * Stand-in for the middleware (the app's server): the media its URLs point at, made here at start
 * and served on the same port. Streams are silent WAVs (PCM 16-bit mono 8 kHz) that a progressive
 * player plays: VOD and trailers a short one, a live channel an hour, its archive and timeshift
 * (from/to in the query) the span asked for; logos, posters, avatars and sprite sheets are plain
 * PNGs coloured from their name.
 */
package stubs.middleware;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

final class Media {
    static final int WAV_SECONDS = 10;
    private static final int RATE = 8000;

    final byte[] wav = wav(WAV_SECONDS);
    private final Map<String, byte[]> pngs = new ConcurrentHashMap<>();

    private static byte[] wav(int seconds) {
        return wav(seconds, 44 + RATE * 2 * seconds);
    }

    /** The first bytes of a silent WAV of the given length: its header, then zeros. */
    private static byte[] wav(long seconds, int size) {
        long data = RATE * 2L * seconds;
        ByteBuffer b = ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt((int) (36 + data)).put("WAVE".getBytes(StandardCharsets.US_ASCII));
        b.put("fmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(RATE).putInt(RATE * 2).putShort((short) 2).putShort((short) 16);
        b.put("data".getBytes(StandardCharsets.US_ASCII)).putInt((int) data);
        return b.array();
    }

    /** A PNG of the given size: a vertical gradient of a colour taken from the name. */
    byte[] png(String name) {
        return pngs.computeIfAbsent(name, n -> {
            int w = n.startsWith("sprite-") ? 400 : n.startsWith("avatar-") ? 96 : 320;
            int h = n.startsWith("sprite-") ? 180 : n.startsWith("avatar-") ? 96 : 180;
            int rgb = n.hashCode() & 0xFFFFFF;
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            for (int y = 0; y < h; y++) {
                raw.write(0);
                for (int x = 0; x < w; x++)
                    for (int shift = 16; shift >= 0; shift -= 8)
                        raw.write(((rgb >> shift) & 0xFF) * (2 * h - y) / (2 * h));
            }
            Deflater d = new Deflater();
            d.setInput(raw.toByteArray());
            d.finish();
            ByteArrayOutputStream z = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            while (!d.finished())
                z.write(buf, 0, d.deflate(buf));
            d.end();
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
                chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put((byte) 8).put((byte) 2).put((byte) 0).put((byte) 0).put((byte) 0).array());
                chunk(out, "IDAT", z.toByteArray());
                chunk(out, "IEND", new byte[0]);
                return out.toByteArray();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        d.writeInt(data.length);
        d.write(t);
        d.write(data);
        d.writeInt((int) crc.getValue());
    }

    /** Sends a silent WAV of the given length, made as it is sent. */
    static void sendSilence(HttpExchange ex, long seconds) throws IOException {
        send(ex, wav(seconds, 44), 44 + RATE * 2L * seconds, "audio/wav");
    }

    static void send(HttpExchange ex, byte[] body, String type) throws IOException {
        send(ex, body, body.length, type);
    }

    /** Sends the body (its head, then zeros up to its length), honouring a single "Range: bytes=a-b" as progressive players ask on seeks. */
    static void send(HttpExchange ex, byte[] head, long length, String type) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        long from = 0, to = length - 1;
        int status = 200;
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=") && !range.contains(",")) {
            String[] r = range.substring(6).split("-", -1);
            try {
                if (r[0].isEmpty()) {
                    from = Math.max(0, length - Long.parseLong(r[1]));
                } else {
                    from = Long.parseLong(r[0]);
                    if (!r[1].isEmpty())
                        to = Math.min(to, Long.parseLong(r[1]));
                }
            } catch (NumberFormatException e) {
                from = length;
            }
            if (from > to || from >= length) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + length);
                ex.sendResponseHeaders(416, -1);
                return;
            }
            status = 206;
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + length);
        }
        boolean onlyHead = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(status, onlyHead ? -1 : to - from + 1);
        if (!onlyHead)
            try (OutputStream out = ex.getResponseBody()) {
                byte[] zeros = new byte[8192];
                for (long at = from; at <= to; ) {
                    int n = (int) Math.min(to + 1 - at, at < head.length ? head.length - at : zeros.length);
                    out.write(at < head.length ? head : zeros, at < head.length ? (int) at : 0, n);
                    at += n;
                }
            }
    }
}
