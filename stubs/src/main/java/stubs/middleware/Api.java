/*
 * Stand-in for the middleware (the app's server): the endpoints of its REST API and the state they
 * keep in memory (sessions, device codes, profiles, bookmarks, recordings, reminders, wishlist,
 * archive flag, subscriptions, equipment, stats). Every reply is computed from the request, this
 * state and the catalogue; JSON field names are those of the app's RemoteAPI classes.
 */
package stubs.middleware;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.ByteBuffer;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

final class Api {
    static final int TOKEN_SECONDS = 3600;
    static final int DEVICE_CODE_SECONDS = 600;
    static final int DEVICE_POLL_SECONDS = 5;
    static final String DEVICE_GRANT = "urn:ietf:params:oauth:grant-type:device_code";

    /** A failed request: its status and JSON body. */
    static final class Fail extends RuntimeException {
        final int status;
        final JsonObject body = new JsonObject();

        Fail(int status, String error, String reason, String description) {
            super(error);
            this.status = status;
            body.addProperty("error", error);
            if (reason != null)
                body.addProperty("error_reason", reason);
            body.addProperty("error_description", description);
        }

        /** The products API's error shape (PuzzlewareProductApiErrorResp). */
        static Fail product(int status, String description) {
            Fail f = new Fail(status, "x", null, description);
            f.body.remove("error");
            f.body.addProperty("success", false);
            f.body.addProperty("error", status);
            return f;
        }
    }

    record Reply(int status, String type, String body, boolean cacheable) {}

    /** What a handler reads from a request: method, path segments after the base, query and form. */
    interface Req {
        String method();

        String[] seg();

        String param(String name);

        byte[] body();

        Session session();
    }

    static final class Profile {
        int id, age, avatar;
        String name, pin = "";
        boolean canBuy, needsPin, master;
        long created;
        final Map<String, JsonObject> bookmarks = new LinkedHashMap<>();
        final Map<Long, long[]> recordings = new LinkedHashMap<>();   // id -> {epg id, channel id}
        final Map<String, long[]> reminders = new LinkedHashMap<>();  // id -> {epg id, fired}
        final Map<Integer, JsonObject> wishlist = new LinkedHashMap<>();
    }

    static final class Customer {
        final JsonObject user;
        final int id;
        boolean archives;
        final List<Profile> profiles = new ArrayList<>();
        final Map<Long, Long> products = new LinkedHashMap<>();     // product id -> since (s)
        final Set<Integer> tvod = new LinkedHashSet<>();
        final Map<String, JsonObject> equipment = new LinkedHashMap<>();

        Customer(JsonObject user) {
            this.user = user;
            id = user.get("customer_id").getAsInt();
            archives = Catalog.flag(user, "archives_flag", false);
        }

        boolean demo() {
            return Catalog.flag(user, "is_demo", false);
        }
    }

    record Session(String access, String refresh, String clientId, Customer customer, long expires, String drmToken) {}

    static final class DeviceCode {
        String deviceCode, userCode, clientId;
        long expires;
        Customer approved;
        boolean denied;
    }

    final Catalog cat;
    final Events events;
    private final Set<String> clientIds;
    private final Map<Integer, Customer> customers = new LinkedHashMap<>();
    private final Map<String, Session> byAccess = new HashMap<>();
    private final Map<String, Session> byRefresh = new HashMap<>();
    private final Map<String, DeviceCode> byDeviceCode = new HashMap<>();
    private final Map<String, DeviceCode> byUserCode = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final long started = now();
    private int nextProfileId = 1000, nextWishId = 1;
    private long nextRecordingId = 1;
    int statsMessages;

    Api(Catalog cat, Events events, Set<String> clientIds) {
        this.cat = cat;
        this.events = events;
        this.clientIds = clientIds;
        for (JsonObject u : Catalog.objects(cat.data.getAsJsonArray("users"))) {
            Customer c = new Customer(u);
            for (JsonObject p : Catalog.objects(u.getAsJsonArray("profiles"))) {
                Profile pr = new Profile();
                pr.id = p.get("id").getAsInt();
                pr.name = p.get("name").getAsString();
                pr.age = Catalog.num(p, "age", 0);
                pr.avatar = Catalog.num(p, "avatar_id", Integer.MAX_VALUE);
                pr.pin = p.has("pin") ? p.get("pin").getAsString() : "";
                pr.needsPin = Catalog.flag(p, "needs_pin_to_login", false);
                pr.canBuy = Catalog.flag(p, "can_buy", false);
                pr.master = Catalog.flag(p, "master", false);
                pr.created = started - 86400L * 30;
                c.profiles.add(pr);
                nextProfileId = Math.max(nextProfileId, pr.id + 1);
            }
            if (u.has("products"))
                for (JsonElement p : u.getAsJsonArray("products"))
                    c.products.put(p.getAsLong(), started - 86400L * 3);
            customers.put(c.id, c);
        }
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private String token() {
        byte[] b = new byte[24];
        random.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b)
            s.append(String.format("%02x", x));
        return s.toString();
    }

    private static Reply json(int status, JsonElement body) {
        return new Reply(status, "application/json; charset=utf-8", body.toString(), false);
    }

    private static Reply cacheable(JsonElement body) {
        return new Reply(200, "application/json; charset=utf-8", body.toString(), true);
    }

    private static String need(Req r, String name) {
        String v = r.param(name);
        if (v == null || v.isEmpty())
            throw new Fail(400, "invalid_request", null, "missing parameter " + name);
        return v;
    }

    private static long number(Req r, String name) {
        String v = need(r, name);
        try {
            return Long.parseLong(v);
        } catch (NumberFormatException e) {
            throw new Fail(400, "invalid_request", null, "parameter " + name + " is not a number: " + v);
        }
    }

    private static long number(String v) {
        try {
            return Long.parseLong(v);
        } catch (NumberFormatException e) {
            throw new Fail(400, "invalid_request", null, "not a number: " + v);
        }
    }

    private static long number(Req r, String name, long def) {
        return r.param(name) == null || r.param(name).isEmpty() ? def : number(r, name);
    }

    private static boolean bool(Req r, String name, boolean def) {
        String v = r.param(name);
        return v == null || v.isEmpty() ? def : v.equals("true") || v.equals("1");
    }

    // ------------------------------------------------------------------ OAuth (NOAUTH base)

    synchronized Reply oauth(String path, Req r, String base) {
        if (path.equals("device"))
            return devicePage(r, base);
        if (!path.equals("oauth2/token") && !path.equals("oauth2/device_authorize") && !path.equals("box4.0/maclogin"))
            throw new Fail(404, "not_found", null, "no such endpoint");
        if (!r.method().equals("POST"))
            throw new Fail(405, "invalid_request", null, "POST only");
        String clientId = r.param("client_id");
        if (clientId == null || clientId.isEmpty())
            throw new Fail(400, "invalid_client", "missing_client_id", "client_id is required");
        if (!clientIds.isEmpty() && !clientIds.contains(clientId))
            throw new Fail(401, "invalid_client", "invalid_client_id", "unknown client_id");
        switch (path) {
            case "oauth2/device_authorize": {
                DeviceCode d = new DeviceCode();
                d.deviceCode = token();
                String letters = "BCDFGHJKLMNPQRSTVWXZ";
                StringBuilder u;
                do {
                    u = new StringBuilder();
                    for (int i = 0; i < 8; i++)
                        u.append(i == 4 ? "-" : "").append(letters.charAt(random.nextInt(letters.length())));
                } while (byUserCode.containsKey(u.toString()));
                d.userCode = u.toString();
                d.clientId = clientId;
                d.expires = now() + DEVICE_CODE_SECONDS;
                byDeviceCode.put(d.deviceCode, d);
                byUserCode.put(d.userCode, d);
                JsonObject o = new JsonObject();
                o.addProperty("device_code", d.deviceCode);
                o.addProperty("user_code", d.userCode);
                o.addProperty("expires_in", DEVICE_CODE_SECONDS);
                o.addProperty("interval", DEVICE_POLL_SECONDS);
                o.addProperty("verification_uri", base + "device");
                o.addProperty("verification_uri_complete", base + "device?user_code=" + d.userCode);
                return json(200, o);
            }
            case "box4.0/maclogin": {
                String mac = need(r, "username"), password = need(r, "password");
                for (Customer c : customers.values())
                    if (c.user.has("mac") && c.user.get("mac").getAsString().equalsIgnoreCase(mac)
                            && c.user.get("device_password").getAsString().equals(password))
                        return json(200, issue(c, clientId));
                throw new Fail(400, "invalid_grant", "invalid_user_credentials", "unknown device or wrong device password");
            }
            default:
                break;
        }
        String grant = r.param("grant_type");
        if (grant == null || grant.isEmpty())
            throw new Fail(400, "invalid_request", "missing_grant_type", "grant_type is required");
        switch (grant) {
            case "password": {
                Customer c = login(r.param("username"), r.param("password"));
                if (c == null)
                    throw new Fail(400, "invalid_grant", "invalid_user_credentials", "wrong username or password");
                return json(200, issue(c, clientId));
            }
            case "refresh_token": {
                String refresh = r.param("refresh_token");
                if (refresh == null || refresh.isEmpty())
                    throw new Fail(400, "invalid_request", "missing_refresh_token", "refresh_token is required");
                Session s = byRefresh.get(refresh);
                if (s == null)
                    throw new Fail(400, "invalid_grant", "refresh_token_not_found", "unknown or used refresh token");
                if (!s.clientId().equals(clientId))
                    throw new Fail(400, "invalid_grant", "client_id_mismatch", "refresh token of another client");
                byRefresh.remove(refresh);
                return json(200, issue(s.customer(), clientId));
            }
            case DEVICE_GRANT: {
                String code = r.param("device_code");
                if (code == null || code.isEmpty())
                    throw new Fail(400, "invalid_request", "missing_device_code", "device_code is required");
                DeviceCode d = byDeviceCode.get(code);
                if (d == null || !d.clientId.equals(clientId))
                    throw new Fail(400, "invalid_grant", "invalid_device_code", "unknown device code");
                if (d.expires < now()) {
                    forget(d);
                    throw new Fail(400, "expired_token", "user_code_expired", "the device code expired");
                }
                if (d.denied) {
                    forget(d);
                    throw new Fail(400, "access_denied", null, "the user denied the device");
                }
                if (d.approved == null)
                    throw new Fail(400, "authorization_pending", null, "waiting for the user to approve " + d.userCode);
                forget(d);
                return json(200, issue(d.approved, clientId));
            }
            default:
                throw new Fail(400, "unsupported_grant_type", "invalid_grant_type", "unsupported grant_type " + grant);
        }
    }

    private void forget(DeviceCode d) {
        byDeviceCode.remove(d.deviceCode);
        byUserCode.remove(d.userCode);
    }

    private Customer login(String username, String password) {
        for (Customer c : customers.values())
            if (c.user.get("username").getAsString().equals(username) && c.user.get("password").getAsString().equals(password))
                return c;
        return null;
    }

    private JsonObject issue(Customer c, String clientId) {
        Session s = new Session(token(), token(), clientId, c, now() + TOKEN_SECONDS, token());
        byAccess.put(s.access(), s);
        byRefresh.put(s.refresh(), s);
        JsonObject o = new JsonObject();
        o.addProperty("access_token", s.access());
        o.addProperty("token_type", "Bearer");
        o.addProperty("expires_in", TOKEN_SECONDS);
        o.addProperty("refresh_token", s.refresh());
        o.addProperty("scope", "offline_access");
        return o;
    }

    /** The session of a bearer token; 401 when it is unknown or expired. */
    synchronized Session session(String authorization) {
        if (authorization == null || !authorization.regionMatches(true, 0, "Bearer ", 0, 7))
            throw new Fail(401, "invalid_token", "missing_token", "a Bearer token is required");
        Session s = byAccess.get(authorization.substring(7).trim());
        if (s == null)
            throw new Fail(401, "invalid_token", "access_token_invalid", "unknown access token");
        if (s.expires() < now())
            throw new Fail(401, "invalid_token", "access_token_expired", "the access token expired");
        return s;
    }

    /** The page behind verification_uri: GET shows a form, POST approves or denies the code for a user. */
    private Reply devicePage(Req r, String base) {
        String code = r.param("user_code") == null ? "" : r.param("user_code").trim().toUpperCase(Locale.ROOT);
        String message = "";
        int status = 200;
        if (r.method().equals("POST")) {
            DeviceCode d = byUserCode.get(code);
            Customer c = login(r.param("username"), r.param("password"));
            if (d == null || d.expires < now()) {
                status = 400;
                message = "Unknown or expired code.";
            } else if ("deny".equals(r.param("action"))) {
                d.denied = true;
                message = "The device was denied.";
            } else if (c == null) {
                status = 400;
                message = "Wrong username or password.";
            } else {
                d.approved = c;
                message = "The device is approved for " + esc(c.user.get("username").getAsString()) + ".";
            }
        }
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Approve a device</title></head><body>"
                + "<h1>Approve a device</h1><p>" + message + "</p>"
                + "<form method=\"post\" action=\"" + base + "device\">"
                + "<p>Code <input name=\"user_code\" value=\"" + esc(code) + "\"></p>"
                + "<p>Username <input name=\"username\"></p><p>Password <input name=\"password\" type=\"password\"></p>"
                + "<button name=\"action\" value=\"approve\">Approve</button> <button name=\"action\" value=\"deny\">Deny</button>"
                + "</form></body></html>";
        return new Reply(status, "text/html; charset=utf-8", html, false);
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ------------------------------------------------------------------ MW (authenticated base)

    private static boolean at(String[] s, String... p) {
        if (s.length != p.length)
            return false;
        for (int i = 0; i < p.length; i++)
            if (!p[i].equals("*") && !p[i].equals(s[i]))
                return false;
        return true;
    }

    synchronized Reply mw(Req r) {
        String[] s = r.seg();
        String m = r.method();
        Customer cu = r.session().customer();
        List<String> langs = Catalog.langs(r.param("lang"));
        if (at(s, "userinfo") && m.equals("GET"))
            return json(200, userInfo(r.session()));
        if (at(s, "userinfo") && m.equals("POST")) {
            String flag = need(r, "archives_flag");
            cu.archives = flag.equals("true") || flag.equals("1");
            return json(200, userInfo(r.session()));
        }
        if (at(s, "customer", "profiles") && m.equals("GET")) {
            JsonArray a = new JsonArray();
            for (Profile p : cu.profiles)
                a.add(profileJson(cu, p));
            JsonObject o = new JsonObject();
            o.add("customer_profiles", a);
            return json(200, o);
        }
        if (at(s, "customer", "avatars") && m.equals("GET")) {
            JsonArray a = new JsonArray();
            for (JsonElement id : cat.data.getAsJsonArray("avatars"))
                a.add(avatarJson(id.getAsInt()));
            JsonObject o = new JsonObject();
            o.add("avatars", a);
            return json(200, o);
        }
        if (at(s, "customer", "profile") && m.equals("POST"))
            return saveProfile(r, cu, null);
        if (at(s, "customer", "profile", "*") && (m.equals("PUT") || m.equals("DELETE"))) {
            Profile p = profile(cu, s[2]);
            if (m.equals("PUT"))
                return saveProfile(r, cu, p);
            if (p.master)
                throw new Fail(403, "forbidden", null, "the master profile can't be deleted");
            cu.profiles.remove(p);
            return json(200, profileJson(cu, p));
        }
        if (at(s, "genres", "lang", "*") && m.equals("GET")) {
            List<String> l = Catalog.langs(s[2]);
            JsonArray a = new JsonArray();
            for (JsonObject g : Catalog.objects(cat.data.getAsJsonArray("genres"))) {
                JsonObject o = new JsonObject();
                o.addProperty("id", g.get("id").getAsInt());
                o.addProperty("name", cat.text(g.get("name"), l));
                o.addProperty("color", g.get("color").getAsString());
                o.addProperty("logo", cat.img("genre-" + g.get("id").getAsInt()));
                a.add(o);
            }
            JsonObject o = new JsonObject();
            o.add("genres", a);
            return cacheable(o);
        }
        if (at(s, "channels") && m.equals("GET")) {
            boolean onlySubscribed = "1".equals(r.param("filter[subscribed]"));
            JsonArray a = new JsonArray();
            for (JsonObject c : cat.channels.values()) {
                boolean sub = entitled(cu, "chid", c.get("id").getAsInt());
                if (sub || !onlySubscribed)
                    a.add(cat.channelJson(c, sub));
            }
            JsonObject o = new JsonObject();
            o.add("channels", a);
            return json(200, o);
        }
        if (at(s, "channels", "*", "sprites", "from", "*", "to", "*") && m.equals("GET")) {
            JsonObject c = channel(number(s[1]));
            long from = number(s[4]), to = number(s[6]), now = now();
            long oldest = now - Catalog.num(c, "archive_lifetime", 0) * 3600L;
            List<Long> starts = new ArrayList<>();
            for (long t = Math.max(from, oldest) / 200 * 200; t < Math.min(to, now) && starts.size() < 100; t += 200)
                starts.add(t);
            return cacheable(sprites(starts, "sprite-ch" + c.get("id").getAsInt() + "-"));
        }
        if (at(s, "vodcontent", "id", "*", "sprites") && m.equals("GET")) {
            JsonObject v = vod(number(s[2]));
            List<Long> starts = new ArrayList<>();
            for (long t = 0; t < Catalog.num(v, "duration", 0); t += 200)
                starts.add(t);
            return cacheable(sprites(starts, "sprite-vod" + v.get("id").getAsInt() + "-"));
        }
        if (at(s, "epg") && m.equals("GET")) {
            JsonObject c = channel(number(r, "filter[channel_id]"));
            long from = number(r, "filter[start][gte]", now() - 86400), to = number(r, "filter[stop][lte]", now() + 86400);
            JsonArray a = new JsonArray();
            for (Catalog.Event e : cat.events(c.get("id").getAsInt(), from, to, Integer.MAX_VALUE))
                a.add(cat.eventJson(e, langs));
            JsonObject o = new JsonObject();
            o.add("epg", a);
            return cacheable(o);
        }
        if (at(s, "bookmarks", "profile", "*") && m.equals("GET")) {
            List<JsonObject> list = new ArrayList<>(profile(cu, s[2]).bookmarks.values());
            list.sort(Comparator.comparingLong((JsonObject b) -> b.get("timestamp").getAsLong()).reversed());
            JsonArray a = new JsonArray();
            list.forEach(a::add);
            JsonObject o = new JsonObject();
            o.add("bookmarks", a);
            return json(200, o);
        }
        if (at(s, "bookmarks") && m.equals("POST"))
            return setBookmark(r, cu);
        if (at(s, "smartrows", "*") && m.equals("GET")) {
            Profile p = profile(cu, need(r, "filter[profile_id]"));
            return json(200, page(rowItems(s[1], cu, p, langs), r, s[1], bool(r, "add_ellipsis", false), langs));
        }
        if (at(s, "search-v2") && m.equals("GET"))
            return search(r, cu, langs);
        if (at(s, "notifications") && m.equals("GET")) {
            profile(cu, need(r, "filter[profile_id]"));
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject n : Catalog.objects(cat.data.getAsJsonArray("notifications")))
                if (Catalog.num(n, "customer_id", cu.id) == cu.id) {
                    JsonObject o = new JsonObject();
                    o.addProperty("time", started - n.get("ago").getAsLong());
                    for (String k : new String[]{"type", "title", "msg", "icon"})
                        o.addProperty(k, cat.text(n.get(k), langs));
                    list.add(o);
                }
            list.sort(Comparator.comparingLong((JsonObject o) -> o.get("time").getAsLong()).reversed());
            JsonArray a = new JsonArray();
            list.forEach(a::add);
            return json(200, a);
        }
        if (at(s, "vod", "*", "play") && m.equals("GET")) {
            JsonObject v = vod(number(s[1]));
            if (!vodEntitled(cu, v))
                throw new Fail(403, "not_subscribed", null, "this title needs a subscription or a rental");
            JsonObject o = new JsonObject();
            o.addProperty("url", cat.base + "media/vod/" + v.get("id").getAsInt() + ".wav");
            return json(200, o);
        }
        if (at(s, "vod", "*", "next") && m.equals("GET")) {
            JsonObject v = vod(number(s[1]));
            List<JsonObject> eps = v.has("series") ? episodes(v.get("series").getAsString()) : List.of();
            int i = eps.indexOf(v);
            if (i < 0 || i + 1 >= eps.size())
                throw new Fail(404, "not_found", null, "no next item");
            return json(200, cat.vodJson(eps.get(i + 1), vodEntitled(cu, eps.get(i + 1)), langs));
        }
        if (at(s, "npvr") && m.equals("GET")) {
            Profile p = profile(cu, need(r, "filter[profile_id]"));
            JsonArray a = new JsonArray();
            for (Map.Entry<Long, long[]> e : p.recordings.entrySet())
                a.add(npvrJson(e.getKey(), e.getValue(), langs));
            JsonObject o = storage(cu);
            o.add("items", a);
            return json(200, o);
        }
        if (at(s, "npvr") && m.equals("POST"))
            return addRecording(r, cu, langs);
        if (at(s, "npvr", "*", "channel", "*") && m.equals("DELETE")) {
            long a = number(s[1]), b = number(s[3]);
            String pid = r.param("filter[profile_id]");
            for (Profile p : pid == null ? cu.profiles : List.of(profile(cu, pid)))
                for (Iterator<long[]> it = p.recordings.values().iterator(); it.hasNext(); ) {
                    long[] rec = it.next();
                    if ((rec[0] == a && rec[1] == b) || (rec[0] == b && rec[1] == a)) {
                        it.remove();
                        events.publish(cu.id, p.id, "npvr_changed", null);
                        return json(200, status("ok"));
                    }
                }
            throw new Fail(404, "not_found", null, "no such recording");
        }
        if (at(s, "reminders") && m.equals("GET")) {
            Profile p = profile(cu, need(r, "filter[profile_id]"));
            JsonArray a = new JsonArray();
            for (Map.Entry<String, long[]> e : p.reminders.entrySet())
                a.add(reminderJson(e.getKey(), e.getValue(), langs));
            return json(200, a);
        }
        if (at(s, "reminders") && m.equals("POST"))
            return addReminder(r, cu, langs);
        if (at(s, "reminders", "*") && m.equals("DELETE")) {
            for (Profile p : cu.profiles)
                if (p.reminders.remove(s[1]) != null) {
                    events.publish(cu.id, p.id, "reminder_changed", null);
                    return json(200, status("ok"));
                }
            throw new Fail(404, "not_found", null, "no such reminder");
        }
        if (at(s, "wishlist") && m.equals("GET")) {
            Profile p = profile(cu, need(r, "filter[profile_id]"));
            JsonArray a = new JsonArray();
            p.wishlist.values().forEach(a::add);
            JsonObject o = new JsonObject();
            o.add("items", a);
            o.addProperty("offset", 0);
            o.addProperty("limit", a.size());
            o.addProperty("count", a.size());
            return json(200, o);
        }
        if (at(s, "wishlist") && m.equals("POST"))
            return addWish(r, cu);
        if (at(s, "wishlist", "*") && m.equals("DELETE")) {
            Profile p = profile(cu, need(r, "filter[profile_id]"));
            if (p.wishlist.remove((int) number(s[1])) == null)
                throw new Fail(404, "not_found", null, "no such wishlist item");
            events.publish(cu.id, p.id, "wishlist_changed", null);
            return json(200, status("ok"));
        }
        if (s.length == 3 && s[0].equals("v2") && s[1].equals("torteria"))
            return products(r, cu, s[2], langs);
        if (at(s, "customer-equipment") && m.equals("POST")) {
            JsonObject e = new JsonObject();
            e.addProperty("equipment_type", number(r, "equipment_type", 0));
            e.addProperty("equipment_name", r.param("equipment_name"));
            e.addProperty("registered", now());
            cu.equipment.put(need(r, "equipment_token"), e);
            JsonObject o = status("ok");
            o.addProperty("equipment", cu.equipment.size());
            return json(200, o);
        }
        if (at(s, "stats") && m.equals("POST")) {
            int n = messagePackCount(r.body());
            statsMessages += n;
            JsonObject o = status("ok");
            o.addProperty("received", n);
            return json(200, o);
        }
        throw new Fail(404, "not_found", null, "no such endpoint: " + m + " " + String.join("/", s));
    }

    private JsonObject userInfo(Session se) {
        Customer cu = se.customer();
        JsonObject o = new JsonObject();
        o.addProperty("is_demo", cu.demo());
        o.addProperty("tenant_id", Catalog.num(cu.user, "tenant_id", 121));
        o.addProperty("firstname", cu.user.get("firstname").getAsString());
        o.addProperty("lastname", cu.user.get("lastname").getAsString());
        o.addProperty("drm_token", se.drmToken());
        o.addProperty("customer_id", cu.id);
        o.addProperty("agreement_id", cu.user.get("agreement_id").getAsString());
        o.addProperty("archives_flag", cu.archives);
        return o;
    }

    private static JsonObject status(String s) {
        JsonObject o = new JsonObject();
        o.addProperty("status", s);
        return o;
    }

    // --- profiles

    private JsonObject avatarJson(int id) {
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("url", cat.img("avatar-" + id));
        return o;
    }

    private boolean avatarExists(int id) {
        for (JsonElement a : cat.data.getAsJsonArray("avatars"))
            if (a.getAsInt() == id)
                return true;
        return false;
    }

    private JsonObject profileJson(Customer cu, Profile p) {
        JsonObject o = new JsonObject();
        o.addProperty("id", p.id);
        o.addProperty("name", p.name);
        o.addProperty("age", p.age);
        o.addProperty("creation_date", p.created);
        o.addProperty("pin", p.pin);
        o.addProperty("pin_with_default", p.pin);
        o.addProperty("needs_pin_to_login", p.needsPin);
        if (avatarExists(p.avatar))
            o.add("avatar", avatarJson(p.avatar));
        o.addProperty("customer_id", cu.id);
        o.addProperty("master_flag", p.master);
        o.addProperty("can_buy", p.canBuy);
        return o;
    }

    private static Profile profile(Customer cu, String id) {
        long n = number(id);
        for (Profile p : cu.profiles)
            if (p.id == n)
                return p;
        throw new Fail(404, "not_found", null, "no profile " + id + " for this customer");
    }

    private Reply saveProfile(Req r, Customer cu, Profile old) {
        String name = need(r, "name").trim();
        int age = (int) number(r, "age", 0), avatar = (int) number(r, "avatar_id", Integer.MAX_VALUE);
        String pin = r.param("pin") == null ? "" : r.param("pin");
        boolean needsPin = bool(r, "needs_pin_to_login", false);
        if (name.isEmpty() || age < 0 || age > 150)
            throw new Fail(400, "invalid_request", null, "a name and an age of 0 to 150 are required");
        if (avatar != Integer.MAX_VALUE && !avatarExists(avatar))
            throw new Fail(400, "invalid_request", null, "unknown avatar " + avatar);
        if (!pin.isEmpty() && !pin.matches("\\d{4}"))
            throw new Fail(400, "invalid_request", null, "a PIN is four digits");
        if (needsPin && pin.isEmpty())
            throw new Fail(400, "invalid_request", null, "needs_pin_to_login needs a PIN");
        for (Profile q : cu.profiles)
            if (q != old && q.name.equalsIgnoreCase(name))
                throw new Fail(409, "conflict", null, "a profile named " + name + " exists");
        Profile p = old;
        if (p == null) {
            if (cu.profiles.size() >= cat.data.get("max_profiles").getAsInt())
                throw new Fail(403, "forbidden", null, "no more profiles allowed");
            p = new Profile();
            p.id = nextProfileId++;
            p.created = now();
            cu.profiles.add(p);
        }
        p.name = name;
        p.age = age;
        p.avatar = avatar;
        p.canBuy = bool(r, "can_buy", false);
        p.pin = pin;
        p.needsPin = needsPin;
        return json(old == null ? 201 : 200, profileJson(cu, p));
    }

    // --- catalogue lookups and entitlements

    private JsonObject channel(long id) {
        JsonObject c = cat.channels.get((int) id);
        if (c == null)
            throw new Fail(404, "not_found", null, "no channel " + id);
        return c;
    }

    private JsonObject vod(long id) {
        JsonObject v = cat.vods.get((int) id);
        if (v == null)
            throw new Fail(404, "not_found", null, "no VOD item " + id);
        return v;
    }

    private Catalog.Event event(long epgId, long channelId) {
        Catalog.Event e = cat.eventById(epgId);
        if (e == null || e.channel() != channelId)
            throw new Fail(404, "not_found", null, "no programme " + epgId + " on channel " + channelId);
        return e;
    }

    private static boolean grants(JsonObject product, String kind, long value) {
        JsonArray a = product.getAsJsonObject("grants").getAsJsonArray(kind);
        if (a != null)
            for (JsonElement e : a)
                if (e.getAsLong() == value)
                    return true;
        return false;
    }

    private boolean owns(Customer cu, String kind, long value) {
        for (JsonObject p : cat.products.values())
            if (grants(p, kind, value) && cu.products.containsKey(p.get("id").getAsLong()))
                return true;
        return false;
    }

    /** Free when no product sells it; otherwise the customer needs a product that grants it. */
    private boolean entitled(Customer cu, String kind, long value) {
        return owns(cu, kind, value) || cat.products.values().stream().noneMatch(p -> grants(p, kind, value));
    }

    /** A rental (tvod) needs its own purchase or a product that grants it. */
    private boolean vodEntitled(Customer cu, JsonObject v) {
        int id = v.get("id").getAsInt();
        if (v.get("type").getAsString().equals("tvod"))
            return cu.tvod.contains(id) || owns(cu, "tvodid", id);
        return entitled(cu, "vodprovid", Catalog.num(v, "provider_id", -1));
    }

    private List<JsonObject> episodes(String seriesId) {
        List<JsonObject> eps = new ArrayList<>();
        for (JsonObject v : cat.vods.values())
            if (v.has("series") && v.get("series").getAsString().equals(seriesId))
                eps.add(v);
        eps.sort(Comparator.comparingInt((JsonObject v) -> Catalog.num(v, "season_no", 0)).thenComparingInt(v -> Catalog.num(v, "episode_no", 0)));
        return eps;
    }

    private JsonObject sprites(List<Long> starts, String key) {
        JsonObject o = new JsonObject();
        o.addProperty("step", 10);
        o.addProperty("tile_width", 5);
        o.addProperty("tile_height", 4);
        o.addProperty("scale_width", 80);
        o.addProperty("scale_height", 45);
        JsonArray a = new JsonArray();
        for (long t : starts) {
            JsonObject sp = new JsonObject();
            sp.addProperty("start", t);
            sp.addProperty("sprite", cat.img(key + t));
            a.add(sp);
        }
        o.add("sprites", a);
        return o;
    }

    // --- bookmarks

    private Reply setBookmark(Req r, Customer cu) {
        Profile p = profile(cu, need(r, "profile_id"));
        long id = number(r, "id"), pos = number(r, "bookmark");
        String type = need(r, "type").toLowerCase(Locale.ROOT);
        String key;
        if (type.equals("vod")) {
            JsonObject v = vod(id);
            if (pos < 0 || pos > Catalog.num(v, "duration", 0))
                throw new Fail(400, "invalid_request", null, "bookmark outside the title");
            key = "vod:" + id;
        } else if (type.equals("tv")) {
            channel(id);
            Catalog.Event e = cat.eventAt((int) id, pos);
            if (pos < cat.anchor || pos > now() || e == null)
                throw new Fail(400, "invalid_request", null, "a tv bookmark is a past time in epoch seconds");
            key = "tv:" + id + ":" + e.id();
        } else {
            throw new Fail(400, "invalid_request", null, "type is tv or vod");
        }
        JsonObject b = new JsonObject();
        b.addProperty("id", id);
        b.addProperty("type", type);
        b.addProperty("bookmark", pos);
        b.addProperty("timestamp", now());
        boolean added = p.bookmarks.put(key, b) == null;
        events.publish(cu.id, p.id, "bookmark_changed", null);
        return json(added ? 201 : 200, b);
    }

    // --- smart rows and search

    private List<JsonObject> rowItems(String groupId, Customer cu, Profile p, List<String> langs) {
        List<JsonObject> out = new ArrayList<>();
        if (groupId.startsWith("similar_items.")) {
            JsonObject v = vod(number(groupId.substring("similar_items.".length())));
            for (JsonObject o : cat.vods.values())
                if (o != v && !o.has("series") && shares(o.getAsJsonArray("genres"), v.getAsJsonArray("genres")))
                    out.add(Catalog.item("vod", cat.vodJson(o, vodEntitled(cu, o), langs)));
            return out;
        }
        if (cat.series.containsKey(groupId)) {
            for (JsonObject v : episodes(groupId))
                out.add(Catalog.item("vod", cat.vodJson(v, vodEntitled(cu, v), langs)));
            return out;
        }
        JsonObject def = cat.groups.get(groupId);
        if (def == null)
            throw new Fail(404, "not_found", null, "no group " + groupId);
        long now = now();
        switch (def.get("source").getAsString()) {
            case "groups":
                for (JsonElement g : def.getAsJsonArray("groups"))
                    if (!rowItems(g.getAsString(), cu, p, langs).isEmpty())
                        out.add(Catalog.item("group", cat.groupJson(g.getAsString(), cat.groups.get(g.getAsString()), "generic", langs)));
                break;
            case "channels":
                for (JsonObject c : cat.channels.values())
                    out.add(Catalog.item("live", cat.channelJson(c, entitled(cu, "chid", c.get("id").getAsInt()))));
                break;
            case "now":
                for (int ch : cat.channels.keySet())
                    out.add(Catalog.item("catchup", cat.eventJson(cat.eventAt(ch, now), langs)));
                break;
            case "catchup": {
                List<Catalog.Event> past = new ArrayList<>();
                for (JsonObject c : cat.channels.values())
                    if (Catalog.num(c, "archive_lifetime", 0) > 0)
                        for (Catalog.Event e : cat.events(c.get("id").getAsInt(), now - def.get("hours").getAsLong() * 3600, now, 100))
                            if (e.stop() <= now)
                                past.add(e);
                past.sort(Comparator.comparingLong(Catalog.Event::stop).reversed());
                for (Catalog.Event e : past)
                    out.add(Catalog.item("catchup", cat.eventJson(e, langs)));
                break;
            }
            case "vod":
                for (JsonObject v : cat.vods.values())
                    if (!v.has("series"))
                        out.add(Catalog.item("vod", cat.vodJson(v, vodEntitled(cu, v), langs)));
                break;
            case "series":
                for (Map.Entry<String, JsonObject> e : cat.series.entrySet())
                    out.add(Catalog.item("group", cat.groupJson(e.getKey(), e.getValue(), "series", langs)));
                break;
            case "continue": {
                List<JsonObject> marks = new ArrayList<>();
                for (JsonObject b : p.bookmarks.values())
                    if (b.get("type").getAsString().equals("vod"))
                        marks.add(b);
                marks.sort(Comparator.comparingLong((JsonObject b) -> b.get("timestamp").getAsLong()).reversed());
                for (JsonObject b : marks) {
                    JsonObject v = cat.vods.get(b.get("id").getAsInt());
                    if (b.get("bookmark").getAsLong() < Catalog.num(v, "duration", 0) - 30)
                        out.add(Catalog.item("vod", cat.vodJson(v, vodEntitled(cu, v), langs)));
                }
                break;
            }
            case "wishlist":
                for (JsonObject w : p.wishlist.values())
                    out.add(w.has("vod") ? refItem("vod:" + w.getAsJsonObject("vod").get("id").getAsInt(), cu, langs)
                            : refItem("group:" + w.getAsJsonObject("group").get("id").getAsString(), cu, langs));
                break;
            case "recordings":
                for (Map.Entry<Long, long[]> e : p.recordings.entrySet())
                    out.add(Catalog.item("npvr", npvrJson(e.getKey(), e.getValue(), langs)));
                break;
            case "items":
                for (JsonElement ref : def.getAsJsonArray("items"))
                    out.add(refItem(ref.getAsString(), cu, langs));
                break;
            default:
                throw new IllegalStateException("unknown row source in data.json: " + def.get("source"));
        }
        return out;
    }

    private static boolean shares(JsonArray a, JsonArray b) {
        for (JsonElement x : a)
            if (b.contains(x))
                return true;
        return false;
    }

    /** An item named in data.json as live:ID, vod:ID or group:ID. */
    private JsonObject refItem(String ref, Customer cu, List<String> langs) {
        String kind = ref.substring(0, ref.indexOf(':')), id = ref.substring(ref.indexOf(':') + 1);
        switch (kind) {
            case "live":
                return Catalog.item("live", cat.channelJson(channel(number(id)), entitled(cu, "chid", number(id))));
            case "vod":
                return Catalog.item("vod", cat.vodJson(vod(number(id)), vodEntitled(cu, vod(number(id))), langs));
            default:
                return cat.series.containsKey(id) ? Catalog.item("group", cat.groupJson(id, cat.series.get(id), "series", langs))
                        : Catalog.item("group", cat.groupJson(id, cat.groups.get(id), "generic", langs));
        }
    }

    /** One page: items [offset, offset + limit); with add_ellipsis a cut row ends in a "more" group. */
    private JsonObject page(List<JsonObject> all, Req r, String groupId, boolean ellipsis, List<String> langs) {
        int offset = (int) Math.max(0, number(r, "page[offset]", 0));
        int limit = (int) Math.min(100, Math.max(1, number(r, "page[limit]", 20)));
        int from = Math.min(offset, all.size()), to = Math.min(all.size(), from + limit);
        List<JsonObject> items = new ArrayList<>(all.subList(from, to));
        if (ellipsis && to < all.size() && groupId != null && items.size() > 1) {
            items.remove(items.size() - 1);
            to--;
            JsonObject def = cat.groups.containsKey(groupId) ? cat.groups.get(groupId) : cat.series.containsKey(groupId) ? cat.series.get(groupId) : new JsonObject();
            JsonObject more = cat.groupJson(groupId, def, "more", langs);
            items.add(Catalog.item("group", more));
        }
        JsonArray a = new JsonArray();
        items.forEach(a::add);
        JsonObject o = new JsonObject();
        o.addProperty("total", all.size());
        o.addProperty("next_offset", to);
        o.add("items", a);
        return o;
    }

    private Reply search(Req r, Customer cu, List<String> langs) {
        profile(cu, need(r, "filter[profile_id]"));
        String q = r.param("filter[query]") == null ? "" : r.param("filter[query]").trim().toLowerCase(Locale.ROOT);
        List<JsonObject> all = new ArrayList<>();
        Set<String> titles = new LinkedHashSet<>();
        if (!q.isEmpty()) {
            for (JsonObject c : cat.channels.values())
                if (c.get("name").getAsString().toLowerCase(Locale.ROOT).contains(q)) {
                    all.add(Catalog.item("live", cat.channelJson(c, entitled(cu, "chid", c.get("id").getAsInt()))));
                    titles.add(c.get("name").getAsString());
                }
            for (Map.Entry<String, JsonObject> e : cat.series.entrySet())
                if (matches(e.getValue(), q, langs, titles))
                    all.add(Catalog.item("group", cat.groupJson(e.getKey(), e.getValue(), "series", langs)));
            for (JsonObject v : cat.vods.values())
                if (matches(v, q, langs, titles) || credits(v, q))
                    all.add(Catalog.item("vod", cat.vodJson(v, vodEntitled(cu, v), langs)));
            long now = now();
            for (JsonObject c : cat.channels.values()) {
                int ch = c.get("id").getAsInt();
                for (Catalog.Event e : cat.events(ch, now - Catalog.num(c, "archive_lifetime", 0) * 3600L, now + 86400, 500))
                    if (matches(e.programme(), q, langs, titles))
                        all.add(Catalog.item("catchup", cat.eventJson(e, langs)));
            }
        }
        JsonObject o = page(all, r, null, false, langs);
        JsonArray suggestions = new JsonArray();
        titles.stream().limit(Math.max(0, number(r, "filter[suggestions]", 0))).forEach(suggestions::add);
        o.add("suggestions", suggestions);
        return json(200, o);
    }

    /** A person search: the query is in the name of one of the VOD's actors or directors. */
    private static boolean credits(JsonObject v, String q) {
        for (String role : new String[] {"actors", "directors"})
            if (v.has(role))
                for (JsonElement person : v.getAsJsonArray(role))
                    if (person.getAsString().toLowerCase(Locale.ROOT).contains(q))
                        return true;
        return false;
    }

    private boolean matches(JsonObject src, String q, List<String> langs, Set<String> titles) {
        String t = cat.text(src.get("title"), langs);
        if (t != null && t.toLowerCase(Locale.ROOT).contains(q)) {
            titles.add(t);
            return true;
        }
        return false;
    }

    // --- recordings and reminders

    private JsonObject npvrJson(long id, long[] rec, List<String> langs) {
        Catalog.Event e = cat.eventById(rec[0]);
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("epg_id", rec[0]);
        o.addProperty("channel_id", rec[1]);
        o.addProperty("start", e.start());
        o.addProperty("stop", e.stop());
        o.add("metadata", cat.eventJson(e, langs).get("metadata"));
        return o;
    }

    private JsonObject storage(Customer cu) {
        long used = 0;
        for (Profile p : cu.profiles)
            for (long[] rec : p.recordings.values()) {
                Catalog.Event e = cat.eventById(rec[0]);
                used += (e.stop() - e.start()) / 60;
            }
        JsonObject o = new JsonObject();
        o.addProperty("available_storage", cat.data.get("npvr_storage_minutes").getAsLong() - used);
        o.addProperty("used_storage", used);
        return o;
    }

    private Reply addRecording(Req r, Customer cu, List<String> langs) {
        Profile p = profile(cu, need(r, "filter[profile_id]"));
        long channelId = number(r, "channel_id");
        Catalog.Event e = event(number(r, "epg_id"), channelId);
        if (!cat.eventJson(e, langs).get("recordable").getAsBoolean())
            throw new Fail(403, "forbidden", null, "this programme can't be recorded");
        if (!entitled(cu, "chid", channelId))
            throw new Fail(403, "not_subscribed", null, "the channel needs a subscription");
        for (Map.Entry<Long, long[]> x : p.recordings.entrySet())
            if (x.getValue()[0] == e.id()) {
                JsonObject o = storage(cu);
                o.add("npvr", npvrJson(x.getKey(), x.getValue(), langs));
                return json(200, o);
            }
        if (storage(cu).get("available_storage").getAsLong() < (e.stop() - e.start()) / 60)
            throw new Fail(403, "storage_full", null, "not enough recording storage");
        long id = nextRecordingId++;
        long[] rec = {e.id(), channelId};
        p.recordings.put(id, rec);
        events.publish(cu.id, p.id, "npvr_changed", null);
        JsonObject o = storage(cu);
        o.add("npvr", npvrJson(id, rec, langs));
        return json(201, o);
    }

    private JsonObject reminderJson(String id, long[] rem, List<String> langs) {
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.add("epg", cat.eventJson(cat.eventById(rem[0]), langs));
        return o;
    }

    private Reply addReminder(Req r, Customer cu, List<String> langs) {
        Profile p = profile(cu, need(r, "profile_id"));
        Catalog.Event e = event(number(r, "epg_id"), number(r, "channel_id"));
        if (e.start() <= now())
            throw new Fail(400, "invalid_request", null, "the programme has already started");
        for (Map.Entry<String, long[]> x : p.reminders.entrySet())
            if (x.getValue()[0] == e.id())
                return json(200, reminderJson(x.getKey(), x.getValue(), langs));
        String id = UUID.randomUUID().toString();
        p.reminders.put(id, new long[]{e.id(), 0});
        events.publish(cu.id, p.id, "reminder_changed", null);
        return json(201, reminderJson(id, p.reminders.get(id), langs));
    }

    /** Run every few seconds: fires "reminder" within a minute of a programme's start, drops ended ones. */
    synchronized void tick() {
        long now = now();
        for (Customer cu : customers.values())
            for (Profile p : cu.profiles) {
                boolean changed = false;
                for (Iterator<Map.Entry<String, long[]>> it = p.reminders.entrySet().iterator(); it.hasNext(); ) {
                    Map.Entry<String, long[]> x = it.next();
                    Catalog.Event e = cat.eventById(x.getValue()[0]);
                    if (e.stop() <= now) {
                        it.remove();
                        changed = true;
                    } else if (x.getValue()[1] == 0 && e.start() - now <= 60) {
                        x.getValue()[1] = 1;
                        JsonObject title = new JsonObject();
                        title.addProperty("title", cat.text(e.programme().get("title"), List.of("en")));
                        title.addProperty("language", "eng");
                        JsonArray titles = new JsonArray();
                        titles.add(title);
                        JsonObject epg = new JsonObject();
                        epg.addProperty("start", e.start());
                        epg.addProperty("stop", e.stop());
                        epg.add("title", titles);
                        JsonObject payload = new JsonObject();
                        payload.addProperty("id", x.getKey());
                        payload.addProperty("channel_id", e.channel());
                        payload.addProperty("epg_id", e.id());
                        payload.addProperty("profile_id", p.id);
                        payload.add("epg", epg);
                        events.publish(cu.id, p.id, "reminder", payload.toString());
                    }
                }
                if (changed)
                    events.publish(cu.id, p.id, "reminder_changed", null);
            }
    }

    // --- wishlist

    private Reply addWish(Req r, Customer cu) {
        Profile p = profile(cu, need(r, "profile_id"));
        JsonObject item = new JsonObject();
        String vodId = r.param("vod_id"), groupId = r.param("group_id");
        if (vodId != null && !vodId.isEmpty()) {
            JsonObject v = vod(number(vodId));
            long provider = number(r, "provider_id", Catalog.num(v, "provider_id", -1));
            if (provider != Catalog.num(v, "provider_id", -1))
                throw new Fail(400, "invalid_request", null, "provider_id doesn't match the VOD item");
            JsonObject o = new JsonObject();
            o.addProperty("id", v.get("id").getAsInt());
            o.addProperty("provider_id", provider);
            o.addProperty("drama_id", v.has("series") ? cat.series.get(v.get("series").getAsString()).get("number").getAsInt() : 0);
            item.add("vod", o);
        } else if (groupId != null && !groupId.isEmpty()) {
            if (!cat.series.containsKey(groupId) && !cat.groups.containsKey(groupId))
                throw new Fail(404, "not_found", null, "no group " + groupId);
            JsonObject o = new JsonObject();
            o.addProperty("id", groupId);
            item.add("group", o);
        } else {
            throw new Fail(400, "invalid_request", null, "vod_id or group_id is required");
        }
        for (JsonObject w : p.wishlist.values())
            if (w.has("vod") ? w.get("vod").equals(item.get("vod")) : w.get("group").equals(item.get("group")))
                return json(200, w);
        int id = nextWishId++;
        JsonObject w = new JsonObject();
        w.addProperty("id", id);
        item.entrySet().forEach(e -> w.add(e.getKey(), e.getValue()));
        p.wishlist.put(id, w);
        events.publish(cu.id, p.id, "wishlist_changed", null);
        return json(201, w);
    }

    // --- products (the purchase part stands in for a billing service and answers unpaid by default)

    private Reply products(Req r, Customer cu, String what, List<String> langs) {
        String m = r.method();
        if (what.equals("product_items") && m.equals("GET")) {
            long id = number(r, "id");
            List<JsonObject> sources = new ArrayList<>();
            for (JsonObject p : cat.products.values())
                if (p.get("id").getAsLong() == id || p.get("group").getAsLong() == id)
                    sources.add(p);
            if (sources.isEmpty())
                throw Fail.product(404, "no product " + id);
            JsonArray a = new JsonArray();
            for (JsonObject p : sources) {
                for (JsonObject c : cat.channels.values())
                    if (grants(p, "chid", c.get("id").getAsInt()))
                        a.add(productItem(c.get("id").getAsLong(), c.get("name").getAsString(), "channel-" + c.get("id").getAsInt(), null));
                for (JsonObject v : cat.vods.values())
                    if (grants(p, "vodprovid", Catalog.num(v, "provider_id", -1)) || grants(p, "tvodid", v.get("id").getAsInt()))
                        a.add(productItem(v.get("id").getAsLong(), cat.text(v.get("title"), langs), "vod-" + v.get("id").getAsInt(), cat.text(v.get("description"), langs)));
            }
            return cacheable(a);
        }
        if (number(r, "customer_id") != cu.id)
            throw Fail.product(403, "customer_id is not the logged-in customer");
        if (what.equals("product_groups") && m.equals("GET")) {
            String[] filters = {"filter[chid]", "chid", "filter[vodprovid]", "vodprovid", "filter[tvodid]", "tvodid"};
            JsonArray a = new JsonArray();
            for (JsonObject g : Catalog.objects(cat.data.getAsJsonArray("product_groups"))) {
                JsonArray list = new JsonArray();
                for (JsonElement pe : g.getAsJsonArray("products")) {
                    JsonObject p = pe.getAsJsonObject();
                    boolean match = true;
                    for (int i = 0; i < filters.length; i += 2)
                        if (r.param(filters[i]) != null && !r.param(filters[i]).isEmpty())
                            match &= grants(p, filters[i + 1], number(r, filters[i]));
                    if (match)
                        list.add(productJson(cu, p, langs));
                }
                if (!list.isEmpty()) {
                    JsonObject o = new JsonObject();
                    o.addProperty("id", g.get("id").getAsLong());
                    o.addProperty("title", cat.text(g.get("title"), langs));
                    o.add("products", list);
                    a.add(o);
                }
            }
            return json(200, a);
        }
        boolean tvod = what.equals("subscribe_tvod");
        if (!(what.equals("subscribe") && (m.equals("POST") || m.equals("DELETE"))) && !(tvod && m.equals("POST")))
            throw Fail.product(404, "no such endpoint");
        long id = number(r, "id");
        JsonObject none = grantsJson(null);
        JsonObject reply = new JsonObject();
        if (m.equals("DELETE")) {
            JsonObject p = cat.products.get(id);
            if (p == null || cu.products.remove(id) == null)
                throw Fail.product(404, "product " + id + " is not subscribed");
            reply.add("subscribed", none);
            reply.add("unsubscribed", grantsJson(p));
        } else {
            JsonObject p = tvod ? null : cat.products.get(id);
            if (tvod ? !cat.vods.containsKey((int) id) || !cat.vods.get((int) id).get("type").getAsString().equals("tvod") : p == null)
                throw Fail.product(404, "nothing to buy with id " + id);
            if (tvod ? cu.tvod.contains((int) id) : cu.products.containsKey(id))
                throw Fail.product(409, "already subscribed");
            if (!tvod) {
                long option = number(r, "purchase_option");
                boolean known = false;
                for (JsonObject o : Catalog.objects(p.getAsJsonArray("options")))
                    known |= o.get("id").getAsLong() == option;
                if (!known)
                    throw Fail.product(400, "unknown purchase option " + option);
            }
            if (cu.demo())
                throw Fail.product(403, "the demo account can't buy");
            if (!StandIn.purchasesAllowed())
                throw Fail.product(402, "payment declined: the billing stand-in answers unpaid");
            if (tvod) {
                cu.tvod.add((int) id);
                JsonObject g = grantsJson(null);
                g.getAsJsonArray("tvodid").add(id);
                reply.add("subscribed", g);
            } else {
                cu.products.put(id, now());
                reply.add("subscribed", grantsJson(p));
            }
            reply.add("unsubscribed", none);
        }
        events.publish(cu.id, null, "subscriptions_changed", null);
        return json(200, reply);
    }

    private JsonObject productItem(long id, String title, String img, String description) {
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("title", title);
        o.addProperty("description", description);
        o.addProperty("screenshot", cat.img(img + "-shot"));
        o.addProperty("poster", cat.img(img + "-poster"));
        o.addProperty("cover", cat.img(img + "-cover"));
        return o;
    }

    private JsonObject productJson(Customer cu, JsonObject p, List<String> langs) {
        long id = p.get("id").getAsLong();
        Long since = cu.products.get(id);
        JsonObject o = productItem(id, cat.text(p.get("title"), langs), "product-" + id, cat.text(p.get("description"), langs));
        o.addProperty("subscribed", since != null);
        o.addProperty("price", p.get("price").getAsString());
        JsonArray options = new JsonArray();
        for (JsonObject po : Catalog.objects(p.getAsJsonArray("options"))) {
            JsonObject x = new JsonObject();
            x.addProperty("id", po.get("id").getAsLong());
            x.addProperty("price", po.get("price").getAsString());
            options.add(x);
        }
        o.add("purchase_options", options);
        // A running subscription renews until it is cancelled: it has no end date (valid_until 0), so the
        // app offers to unsubscribe; an end date would show as "purchased until" with no button.
        o.addProperty("valid_until", 0);
        return o;
    }

    private static JsonObject grantsJson(JsonObject product) {
        JsonObject o = new JsonObject();
        for (String k : new String[]{"chid", "vodprovid", "tvodid"}) {
            JsonArray a = product == null ? null : product.getAsJsonObject("grants").getAsJsonArray(k);
            o.add(k, a == null ? new JsonArray() : a.deepCopy());
        }
        return o;
    }

    /** The number of messages in a MessagePack array (the stats body). */
    private static int messagePackCount(byte[] b) {
        if (b.length == 0)
            return 0;
        int t = b[0] & 0xFF;
        if (t >= 0x90 && t <= 0x9F)
            return t & 0x0F;
        if (t == 0xDC && b.length >= 3)
            return ((b[1] & 0xFF) << 8) | (b[2] & 0xFF);
        if (t == 0xDD && b.length >= 5)
            return ByteBuffer.wrap(b, 1, 4).getInt();
        return 1;
    }
}
