/*
 * Stand-in for the middleware (the app's server): the read-only catalogue of the stand-in server,
 * loaded from data.json (channels, generated EPG with a programme's web overlays, VOD, series, row
 * groups, products, users), and the JSON shapes of RemoteAPI's response classes built from it.
 */
package stubs.middleware;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;

final class Catalog {
    /** EPG ids are channel id * EPG_ID_SPAN + the programme's index counted from epg_anchor. */
    static final long EPG_ID_SPAN = 10_000_000L;

    final JsonObject data;
    final String base;
    final long anchor;
    final Map<Integer, JsonObject> channels = new LinkedHashMap<>();
    final Map<Integer, JsonObject> vods = new LinkedHashMap<>();
    final Map<String, JsonObject> series = new LinkedHashMap<>();
    final Map<String, JsonObject> groups = new LinkedHashMap<>();
    final Map<Long, JsonObject> products = new LinkedHashMap<>();
    private final Map<Integer, long[]> offsets = new HashMap<>();

    record Event(int channel, long index, long start, long stop, JsonObject programme) {
        long id() {
            return channel * EPG_ID_SPAN + index;
        }
    }

    Catalog(String base) throws IOException {
        this.base = base;
        try (InputStream in = Catalog.class.getResourceAsStream("data.json")) {
            if (in == null)
                throw new IOException("data.json missing from the classpath");
            data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        anchor = data.get("epg_anchor").getAsLong();
        List<JsonObject> list = objects(data.getAsJsonArray("channels"));
        list.sort(Comparator.comparingInt(c -> c.get("lcn").getAsInt()));
        for (JsonObject c : list) {
            int id = c.get("id").getAsInt();
            channels.put(id, c);
            JsonArray p = c.getAsJsonArray("programmes");
            long[] off = new long[p.size() + 1];
            for (int k = 0; k < p.size(); k++)
                off[k + 1] = off[k] + p.get(k).getAsJsonObject().get("minutes").getAsLong() * 60;
            offsets.put(id, off);
        }
        for (JsonObject v : objects(data.getAsJsonArray("vod")))
            vods.put(v.get("id").getAsInt(), v);
        for (JsonObject s : objects(data.getAsJsonArray("series")))
            series.put(s.get("id").getAsString(), s);
        for (Map.Entry<String, JsonElement> e : data.getAsJsonObject("groups").entrySet())
            groups.put(e.getKey(), e.getValue().getAsJsonObject());
        for (JsonObject g : objects(data.getAsJsonArray("product_groups")))
            for (JsonObject p : objects(g.getAsJsonArray("products"))) {
                p.addProperty("group", g.get("id").getAsLong());
                products.put(p.get("id").getAsLong(), p);
            }
    }

    static List<JsonObject> objects(JsonArray a) {
        List<JsonObject> out = new ArrayList<>();
        if (a != null)
            for (JsonElement e : a)
                out.add(e.getAsJsonObject());
        return out;
    }

    // --- text and URLs ---

    String sub(String s) {
        return s == null ? null : s.replace("{BASE}", base);
    }

    String img(String key) {
        return base + "media/img/" + key + ".png";
    }

    static List<String> langs(String lang) {
        List<String> out = new ArrayList<>();
        if (lang != null)
            for (String l : lang.split(","))
                if (!l.isBlank())
                    out.add(l.trim());
        if (out.isEmpty())
            out.add("en");
        return out;
    }

    private static String iso3(String code) {
        try {
            return new Locale(code).getISO3Language();
        } catch (MissingResourceException e) {
            return code;
        }
    }

    /** A plain string, or the first of the request's languages the {"en": ..} object has text for. */
    String text(JsonElement e, List<String> langs) {
        if (e == null || e.isJsonNull())
            return null;
        if (e.isJsonPrimitive())
            return sub(e.getAsString());
        JsonObject o = e.getAsJsonObject();
        for (String l : langs)
            for (Map.Entry<String, JsonElement> t : o.entrySet())
                if (iso3(t.getKey()).equals(iso3(l)))
                    return sub(t.getValue().getAsString());
        return o.entrySet().isEmpty() ? null : sub(o.entrySet().iterator().next().getValue().getAsString());
    }

    static int num(JsonObject o, String key, int def) {
        return o.has(key) ? o.get(key).getAsInt() : def;
    }

    static boolean flag(JsonObject o, String key, boolean def) {
        return o.has(key) ? o.get(key).getAsBoolean() : def;
    }

    // --- EPG generated from each channel's programme cycle ---

    Event event(int channel, long index) {
        JsonObject c = channels.get(channel);
        if (c == null || index < 0 || index >= EPG_ID_SPAN)
            return null;
        long[] off = offsets.get(channel);
        int n = off.length - 1;
        int k = (int) (index % n);
        long start = anchor + (index / n) * off[n] + off[k];
        return new Event(channel, index, start, anchor + (index / n) * off[n] + off[k + 1],
                c.getAsJsonArray("programmes").get(k).getAsJsonObject());
    }

    Event eventById(long id) {
        return event((int) (id / EPG_ID_SPAN), id % EPG_ID_SPAN);
    }

    Event eventAt(int channel, long time) {
        long[] off = offsets.get(channel);
        if (off == null)
            return null;
        int n = off.length - 1;
        long rel = Math.max(0, time - anchor);
        long cycle = rel / off[n];
        long rem = rel - cycle * off[n];
        int k = 0;
        while (k < n - 1 && off[k + 1] <= rem)
            k++;
        return event(channel, cycle * n + k);
    }

    /** Programmes overlapping [from, to), at most max of them. */
    List<Event> events(int channel, long from, long to, int max) {
        List<Event> out = new ArrayList<>();
        for (Event e = eventAt(channel, from); e != null && e.start() < to && out.size() < max; e = event(channel, e.index() + 1))
            if (e.stop() > from)
                out.add(e);
        return out;
    }

    // --- JSON shapes (field names of RemoteAPI's classes) ---

    private JsonArray persons(JsonArray names) {
        JsonArray out = new JsonArray();
        if (names != null)
            for (JsonElement n : names) {
                JsonObject p = new JsonObject();
                p.addProperty("id", Math.abs(n.getAsString().hashCode() % 100000));
                p.addProperty("name", n.getAsString());
                p.addProperty("picture", img("person-" + Math.abs(n.getAsString().hashCode() % 100000)));
                out.add(p);
            }
        return out;
    }

    private static JsonArray strings(String... values) {
        JsonArray a = new JsonArray();
        for (String v : values)
            a.add(v);
        return a;
    }

    /** PuzzlewareMetadataData from a data entry; imgKey names its generated pictures. */
    JsonObject metadata(JsonObject src, List<String> langs, String imgKey) {
        JsonObject m = new JsonObject();
        m.addProperty("title", text(src.get("title"), langs));
        m.addProperty("description", text(src.get("description"), langs));
        if (src.get("title") != null && src.get("title").isJsonObject())
            m.addProperty("original_title", text(src.get("title"), List.of("en")));
        for (String k : Arrays.asList("released", "age_rating", "episode_no", "season_no"))
            if (src.has(k))
                m.add(k, src.get(k));
        if (src.has("rating_star"))
            m.add("rating_star", src.get("rating_star"));
        if (src.has("imdb"))
            m.add("imdb", src.get("imdb"));
        for (String k : Arrays.asList("audio_tracks", "subtitles"))
            m.add(k, src.has(k) ? src.get(k) : new JsonArray());
        m.add("actors", persons(src.getAsJsonArray("actors")));
        m.add("directors", persons(src.getAsJsonArray("directors")));
        m.add("writers", persons(src.getAsJsonArray("writers")));
        m.add("posters", strings(img(imgKey + "-poster")));
        m.add("covers", strings(img(imgKey + "-cover")));
        m.add("screenshots", strings(img(imgKey + "-shot")));
        return m;
    }

    JsonObject channelJson(JsonObject c, boolean subscribed) {
        int id = c.get("id").getAsInt();
        String live = base + "media/live/" + id + ".wav";
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("lcn", c.get("lcn").getAsInt());
        o.addProperty("name", sub(c.get("name").getAsString()));
        o.addProperty("logo", img("channel-" + id));
        o.addProperty("age_rating", num(c, "age_rating", 0));
        o.addProperty("subscribed", subscribed);
        o.addProperty("subscribable", true);
        o.addProperty("channel_type", c.has("channel_type") ? c.get("channel_type").getAsString() : "tv");
        o.addProperty("addr", live);
        o.addProperty("timeshift_addr", live + "?from={{from}}&to={{to}}");
        o.addProperty("catchup_addr", live + "?from={{from}}");
        JsonArray genres = c.getAsJsonArray("genres");
        o.addProperty("genre_id", genres.get(0).getAsInt());
        o.add("genres", genres);
        o.addProperty("archive_lifetime", num(c, "archive_lifetime", 0));
        o.add("screenshots", strings(img("channel-" + id + "-shot")));
        o.add("posters", strings(img("channel-" + id + "-poster")));
        return o;
    }

    JsonObject eventJson(Event e, List<String> langs) {
        JsonObject o = new JsonObject();
        o.addProperty("id", e.id());
        o.addProperty("channel_id", e.channel());
        o.addProperty("start", e.start());
        o.addProperty("stop", e.stop());
        o.addProperty("recordable", num(channels.get(e.channel()), "archive_lifetime", 0) > 0 && flag(e.programme(), "recordable", true));
        o.add("metadata", metadata(e.programme(), langs, "epg-" + e.channel() + "-" + e.index() % (offsets.get(e.channel()).length - 1)));
        if (e.programme().has("tv_app")) {
            JsonArray apps = e.programme().getAsJsonArray("tv_app").deepCopy();
            for (JsonObject a : objects(apps))
                a.addProperty("url", sub(a.get("url").getAsString()));
            o.add("tv_app", apps);
        }
        return o;
    }

    JsonObject vodJson(JsonObject v, boolean subscribed, List<String> langs) {
        int id = v.get("id").getAsInt();
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("type", v.get("type").getAsString());
        o.addProperty("subscribed", subscribed);
        o.addProperty("provider_id", num(v, "provider_id", -1));
        o.addProperty("duration", num(v, "duration", 0));
        o.addProperty("logo", img("vod-" + id));
        o.add("trailers", strings(base + "media/trailer/" + id + ".wav"));
        o.add("prices", v.has("prices") ? v.get("prices") : new JsonArray());
        JsonObject m = metadata(v, langs, "vod-" + id);
        m.addProperty("episode_id", id);
        JsonObject s = v.has("series") ? series.get(v.get("series").getAsString()) : null;
        if (s != null) {
            m.addProperty("series_id", s.get("number").getAsInt());
            m.addProperty("season_id", s.get("number").getAsInt() * 100 + num(v, "season_no", 0));
        }
        o.add("metadata", m);
        return o;
    }

    /** PuzzlewareGroupData: type generic, series or more. */
    JsonObject groupJson(String id, JsonObject def, String type, List<String> langs) {
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.add("metadata", metadata(def, langs, "group-" + id));
        o.addProperty("template", def.has("template") ? def.get("template").getAsString() : "row");
        o.addProperty("row_template", def.has("row_template") ? def.get("row_template").getAsString() : "row");
        o.addProperty("logo", img("group-" + id));
        o.addProperty("type", type);
        return o;
    }

    static JsonObject item(String kind, JsonObject value) {
        JsonObject o = new JsonObject();
        o.add(kind, value);
        return o;
    }
}
