/*
 * Stand-in for the middleware (the app's server): its server events. GET api/events streams
 * text/event-stream to a logged-in customer (optionally only one profile's events with
 * filter[profile_id]); each event is "event: <msg_type>", "id: <n>" and
 * "data: {"msg_type":"...","payload":"<JSON text>"}" (payload absent when there is none), with a
 * ": keepalive" comment every 15 s.
 */
package stubs.middleware;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

final class Events {
    private static final String CLOSE = "";

    private record Stream(int customer, Integer profile, BlockingQueue<String> queue) {}

    private final List<Stream> streams = new CopyOnWriteArrayList<>();
    private final AtomicLong ids = new AtomicLong();
    private volatile boolean closed;

    /** Sends an event to the customer's streams; profile null reaches all of them, else only that profile's and unfiltered ones. */
    void publish(int customer, Integer profile, String msgType, String payload) {
        JsonObject data = new JsonObject();
        data.addProperty("msg_type", msgType);
        if (payload != null)
            data.addProperty("payload", payload);
        String text = "event: " + msgType + "\nid: " + ids.incrementAndGet() + "\ndata: " + data + "\n\n";
        for (Stream s : streams)
            if (s.customer() == customer && (profile == null || s.profile() == null || s.profile().equals(profile)))
                s.queue().offer(text);
    }

    int listeners(int customer) {
        int n = 0;
        for (Stream s : streams)
            if (s.customer() == customer)
                n++;
        return n;
    }

    /** Holds the exchange open and writes events until the client goes or the server stops. */
    void serve(HttpExchange ex, int customer, Integer profile) throws IOException {
        Stream s = new Stream(customer, profile, new LinkedBlockingQueue<>());
        ex.getResponseHeaders().set("Content-Type", "text/event-stream; charset=utf-8");
        ex.getResponseHeaders().set("Cache-Control", "no-store");
        ex.sendResponseHeaders(200, 0);
        streams.add(s);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(": connected\n\n".getBytes(StandardCharsets.UTF_8));
            out.flush();
            while (!closed) {
                String text = s.queue().poll(15, TimeUnit.SECONDS);
                if (text == CLOSE)
                    break;
                out.write((text == null ? ": keepalive\n\n" : text).getBytes(StandardCharsets.UTF_8));
                out.flush();
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            streams.remove(s);
        }
    }

    void close() {
        closed = true;
        for (Stream s : streams)
            s.queue().offer(CLOSE);
    }
}
