/*
 * Stand-in for the middleware (the app's server): a small HTTP server on 127.0.0.1 that answers the
 * REST API behind the app's RemoteAPI from data.json and state kept in memory, and serves the media
 * its URLs name. Layout on http://127.0.0.1:PORT/ : the authenticated API under api/ (Bearer token;
 * server events at GET api/events), OAuth at oauth2/token, oauth2/device_authorize and
 * box4.0/maclogin, the device-code approve page at device, the connectivity probe generate_204, the
 * register, help and demo pages the app links to, the web overlay of a programme at quiz (its button
 * calls the app's JSInterface.playVod), and media under media/.
 *
 * The port is the one of the app's resource array mw_urls (src/main/res/values/*.xml); nothing else
 * names it. Start from the project root:  mvn -q -o -pl stubs compile exec:java
 * (or java -cp stubs/target/classes:GSON_JAR stubs.middleware.StandIn [res/values dir or project dir]).
 * From tests in-process: StandIn.start() ... StandIn.stop(); purchases succeed only after the test's own
 * StandIn.allowPurchases(true) (reset by stop()), the billing stand-in answering unpaid otherwise;
 * StandIn.failStreams(status) has streams answered with an HTTP error, or cut off for -1 (reset by stop()).
 */
package stubs.middleware;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.DocumentBuilderFactory;

public final class StandIn {
    private static StandIn running;
    private static volatile boolean purchases;
    private static volatile int streamStatus;

    private final HttpServer server;
    private final ExecutorService pool;
    private final ScheduledExecutorService ticker;
    private final Events events = new Events();
    private final Media media = new Media();
    private final Api api;
    private final String base;

    private StandIn(int port, File values) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 50);
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        api = new Api(new Catalog(base), events, new HashSet<>(values == null ? List.of() : stringArray(values, "mw_client_ids")));
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "middleware-stand-in");
            t.setDaemon(true);
            return t;
        });
        ticker = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "middleware-stand-in-reminders");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(pool);
        server.createContext("/", this::handle);
        server.start();
        ticker.scheduleWithFixedDelay(api::tick, 1, 5, TimeUnit.SECONDS);
    }

    // ------------------------------------------------------------------ control (in-process)

    /** Starts on the port of the app's mw_urls array; returns the base URL. */
    public static synchronized String start() throws IOException {
        return start(port(valuesDir(null)));
    }

    /** Starts on the given port (0 picks a free one); returns the base URL. */
    public static synchronized String start(int port) throws IOException {
        stop();
        running = new StandIn(port, valuesDir(null));
        return running.base;
    }

    public static synchronized void stop() {
        purchases = false;
        streamStatus = 0;
        if (running != null) {
            running.events.close();
            running.ticker.shutdownNow();
            running.server.stop(0);
            running.pool.shutdownNow();
            running = null;
        }
    }

    public static synchronized String baseUrl() {
        return running == null ? null : running.base;
    }

    /** For a test's own use: lets the billing stand-in accept purchases (until stop()). */
    public static void allowPurchases(boolean allow) {
        purchases = allow;
    }

    /** For a test's own use: streams are answered with this HTTP status (e.g. 451, geoblocked) instead, or their connection is cut for -1, until stop(); 0 serves them again. */
    public static void failStreams(int status) {
        streamStatus = status;
    }

    static boolean purchasesAllowed() {
        return purchases;
    }

    /** Sends a server event (e.g. "notification" with payload {"title","body"}) to a customer's streams. */
    public static synchronized void push(int customerId, String msgType, String payload) {
        if (running != null)
            running.events.publish(customerId, null, msgType, payload);
    }

    /** The number of open server-event streams of a customer. */
    public static synchronized int eventListeners(int customerId) {
        return running == null ? 0 : running.events.listeners(customerId);
    }

    /** Stats messages received since start. */
    public static synchronized int statsMessages() {
        if (running == null)
            return 0;
        synchronized (running.api) {
            return running.api.statsMessages;
        }
    }

    public static void main(String[] args) throws Exception {
        File values = valuesDir(args.length > 0 ? args[0] : null);
        synchronized (StandIn.class) {
            stop();
            running = new StandIn(port(values), values);
        }
        Runtime.getRuntime().addShutdownHook(new Thread(StandIn::stop));
        String b = running.base;
        System.out.println("Middleware stand-in on " + b + " (API " + b + "api/, OAuth " + b + "oauth2/token, server events " + b + "api/events)");
        for (JsonObject u : Catalog.objects(running.api.cat.data.getAsJsonArray("users")))
            System.out.println("  user " + u.get("username").getAsString() + " / " + u.get("password").getAsString());
        Thread.currentThread().join();
    }

    // ------------------------------------------------------------------ the app's resource arrays

    /** The app's src/main/res/values: the argument (that folder or the project root), else found from the working dir. */
    static File valuesDir(String arg) {
        List<File> candidates = new ArrayList<>();
        if (arg != null) {
            candidates.add(new File(arg));
            candidates.add(new File(arg, "src/main/res/values"));
        }
        File dir = new File(System.getProperty("user.dir")).getAbsoluteFile();
        for (int i = 0; i < 3 && dir != null; i++, dir = dir.getParentFile())
            candidates.add(new File(dir, "src/main/res/values"));
        for (File f : candidates)
            if (!stringArray(f, "mw_urls").isEmpty())
                return f;
        return null;
    }

    static int port(File values) {
        if (values == null)
            throw new IllegalStateException("no src/main/res/values with an mw_urls array found; pass its folder as the argument");
        int port = URI.create(stringArray(values, "mw_urls").get(0).trim()).getPort();
        if (port < 0)
            throw new IllegalStateException("mw_urls names no port");
        return port;
    }

    /** The items of a string-array in a res/values folder, @string/ references resolved. */
    static List<String> stringArray(File values, String name) {
        List<String> items = new ArrayList<>();
        Map<String, String> strings = new HashMap<>();
        File[] files = values.listFiles((d, n) -> n.endsWith(".xml"));
        if (files == null)
            return items;
        try {
            for (File f : files) {
                var doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(f);
                NodeList s = doc.getElementsByTagName("string");
                for (int i = 0; i < s.getLength(); i++)
                    strings.put(((Element) s.item(i)).getAttribute("name"), s.item(i).getTextContent());
                NodeList arrays = doc.getElementsByTagName("string-array");
                for (int i = 0; i < arrays.getLength(); i++)
                    if (((Element) arrays.item(i)).getAttribute("name").equals(name)) {
                        NodeList it = ((Element) arrays.item(i)).getElementsByTagName("item");
                        for (int k = 0; k < it.getLength(); k++)
                            items.add(it.item(k).getTextContent().trim());
                    }
            }
        } catch (Exception e) {
            throw new IllegalStateException("can't read " + values + ": " + e, e);
        }
        items.replaceAll(v -> v.startsWith("@string/") ? strings.getOrDefault(v.substring(8), v) : v);
        return items;
    }

    // ------------------------------------------------------------------ HTTP

    private static Map<String, String> parse(String raw) {
        Map<String, String> out = new HashMap<>();
        if (raw != null)
            for (String pair : raw.split("&"))
                if (!pair.isEmpty()) {
                    int eq = pair.indexOf('=');
                    String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
                    out.putIfAbsent(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
        return out;
    }

    private record Request(String method, String[] seg, Map<String, String> query, Map<String, String> form, byte[] body,
                           Api.Session session) implements Api.Req {
        static Request of(HttpExchange ex, String path, Api.Session session) throws IOException {
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            Map<String, String> form = type != null && type.startsWith("application/x-www-form-urlencoded")
                    ? parse(new String(body, StandardCharsets.UTF_8)) : Map.of();
            String[] seg = path.split("/", -1);
            for (int i = 0; i < seg.length; i++)
                seg[i] = URLDecoder.decode(seg[i], StandardCharsets.UTF_8);
            return new Request(ex.getRequestMethod(), seg, parse(ex.getRequestURI().getRawQuery()), form, body, session);
        }

        @Override
        public String param(String name) {
            String v = form.get(name);
            return v != null ? v : query.get(name);
        }
    }

    private void handle(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getRawPath();
            if (path.startsWith("/api/")) {
                Api.Session session = api.session(ex.getRequestHeaders().getFirst("Authorization"));
                Request r = Request.of(ex, path.substring(5), session);
                if (path.equals("/api/events") && r.method().equals("GET")) {
                    String profile = r.param("filter[profile_id]");
                    events.serve(ex, session.customer().id, profile == null || profile.isEmpty() ? null : Integer.valueOf(profile));
                } else {
                    send(ex, api.mw(r));
                }
            } else if (path.startsWith("/media/")) {
                media(ex, path.substring(7));
            } else if (path.equals("/generate_204")) {
                ex.sendResponseHeaders(204, -1);
            } else if (path.equals("/register") || path.equals("/help") || path.equals("/demo")) {
                send(ex, new Api.Reply(200, "text/html; charset=utf-8", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>"
                        + path.substring(1) + "</title></head><body><h1>" + path.substring(1) + "</h1><p>This middleware stand-in has only the users of its data file;"
                        + " a device is approved at <a href=\"" + base + "device\">" + base + "device</a>.</p></body></html>", true));
            } else if (path.equals("/quiz")) {
                send(ex, new Api.Reply(200, "text/html; charset=utf-8", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>quiz</title></head>"
                        + "<body><h1>News Quiz</h1><p>The player's web overlay of a programme.</p>"
                        + "<button onclick=\"JSInterface.playVod('vod:303')\">Watch Night Train</button></body></html>", true));
            } else {
                send(ex, api.oauth(path.substring(1), Request.of(ex, path.substring(1), null), base));
            }
        } catch (Api.Fail f) {
            if (f.status == 401)
                ex.getResponseHeaders().set("WWW-Authenticate", "Bearer error=\"invalid_token\"");
            send(ex, new Api.Reply(f.status, "application/json; charset=utf-8", f.body.toString(), false));
        } catch (Exception e) {
            JsonObject o = new JsonObject();
            o.addProperty("error", "server_error");
            o.addProperty("error_description", String.valueOf(e));
            send(ex, new Api.Reply(500, "application/json; charset=utf-8", o.toString(), false));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, Api.Reply reply) {
        try {
            byte[] body = reply.body().getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", reply.type());
            ex.getResponseHeaders().set("Cache-Control", reply.cacheable() ? "private, max-age=60" : "no-store");
            ex.sendResponseHeaders(reply.status(), body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        } catch (IOException ignored) {
            // the client went away
        }
    }

    /** media/live/CH.wav (an hour; with ?from=S[&to=S], epoch seconds, the span from then to then or to an hour past now), media/vod/ID.wav, media/trailer/ID.wav and media/img/NAME.png */
    private void media(HttpExchange ex, String path) throws IOException {
        String[] p = path.split("/");
        String name = p.length == 2 ? p[1].replaceFirst("\\.(wav|png)$", "") : "";
        boolean found = false;
        if (p.length == 2 && p[1].endsWith(".wav") && name.matches("\\d+") && streamStatus < 0) {
            ex.close();
            return;
        } else if (p.length == 2 && p[1].endsWith(".wav") && name.matches("\\d+") && streamStatus != 0) {
            send(ex, new Api.Reply(streamStatus, "application/json; charset=utf-8", "{\"error\":\"stream_refused\"}", false));
            return;
        } else if (p.length == 2 && p[1].endsWith(".wav") && name.matches("\\d+")) {
            int id = Integer.parseInt(name);
            found = p[0].equals("live") ? api.cat.channels.containsKey(id) : (p[0].equals("vod") || p[0].equals("trailer")) && api.cat.vods.containsKey(id);
            Map<String, String> q = parse(ex.getRequestURI().getRawQuery());
            if (found && p[0].equals("live"))
                Media.sendSilence(ex, q.containsKey("to") ? Long.parseLong(q.get("to")) - Long.parseLong(q.get("from"))
                        : q.containsKey("from") ? System.currentTimeMillis() / 1000 - Long.parseLong(q.get("from")) + 3600 : 3600);
            else if (found)
                Media.send(ex, media.wav, "audio/wav");
        } else if (p.length == 2 && p[0].equals("img") && p[1].endsWith(".png") && name.matches("[\\w.-]+")) {
            found = true;
            Media.send(ex, media.png(name), "image/png");
        }
        if (!found)
            send(ex, new Api.Reply(404, "application/json; charset=utf-8", "{\"error\":\"not_found\"}", false));
    }
}
