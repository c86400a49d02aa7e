package backend;

import backend.BackendServer.Reply;
import backend.BackendServer.Req;
import backend.Track.P;
import backend.Track.Run;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the tracking backend API server (not the real one): the session, device, settings
 * and renewal endpoints of the app's ApiService, its geocoder providers and legal pages, answered
 * from the seed data held in memory. Changes last for the run. Reports are in {@link Reports}.
 */
class Api {
    private static final DateTimeFormatter DT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final Pattern DATE = Pattern.compile("(\\d{4})-(\\d{1,2})-(\\d{1,2})(?:[ T](\\d{1,2}):(\\d{1,2})(?::(\\d{1,2}))?)?");
    private static final String LOCATIONIQ_KEY = "stand-in-locationiq-key";
    private static final int PAGE_SIZE = 10;

    final JsonObject seed;
    final ZoneId zone = ZoneId.systemDefault();
    final LocalDate today = LocalDate.now();
    final long startedAt = System.currentTimeMillis();
    private final SecureRandom random = new SecureRandom();
    private final Map<Integer, JsonObject> users = new LinkedHashMap<>();
    final Map<Integer, JsonObject> devices = new LinkedHashMap<>();
    final Map<Integer, Track> tracks = new HashMap<>();
    private final List<JsonObject> pois = new ArrayList<>(), shares = new ArrayList<>(), services = new ArrayList<>(),
            alerts = new ArrayList<>(), geofences = new ArrayList<>(), notifications = new ArrayList<>();
    private final Map<String, Integer> tokens = new HashMap<>(), revoked = new HashMap<>(), jwts = new HashMap<>();
    private final Map<String, JsonObject> orders = new LinkedHashMap<>();
    private final Map<String, List<String>> log = new HashMap<>();
    private final Map<Integer, Integer> mute = new HashMap<>();
    private final Reports reports = new Reports(this);
    private int nextId = 100;

    Api(JsonObject seed) {
        this.seed = seed;
        for (JsonElement e : seed.getAsJsonArray("users")) {
            users.put(i(e.getAsJsonObject(), "id"), e.getAsJsonObject());
        }
        for (JsonElement e : seed.getAsJsonArray("devices")) {
            JsonObject d = e.getAsJsonObject();
            put(d, "expiration_date", today.plusDays(i(d, "expires_in_days")).toString());
            put(d, "blocked", 0);
            devices.put(i(d, "id"), d);
            tracks.put(i(d, "id"), Track.build(d.getAsJsonArray("track"), i(seed, "days"), today, zone, i(d, "id") * 100000));
        }
        for (JsonElement e : seed.getAsJsonArray("alerts")) {
            alerts.add(put(e.getAsJsonObject(), "id", nextId++));
        }
        seed.getAsJsonArray("pois").forEach(e -> pois.add(e.getAsJsonObject()));
        seed.getAsJsonArray("geofences").forEach(e -> geofences.add(e.getAsJsonObject()));
        for (JsonElement e : seed.getAsJsonArray("services")) {
            JsonObject s = e.getAsJsonObject();
            if (s.has("last_service_at_days")) {
                put(s, "last_service_at", today.plusDays(i(s, "last_service_at_days")).toString());
                s.remove("last_service_at_days");
            }
            services.add(s);
        }
        for (JsonElement e : seed.getAsJsonArray("shares")) {
            JsonObject s = e.getAsJsonObject();
            put(s, "start_at", fmt(startedAt + s.get("start_days").getAsLong() * 86400000L));
            put(s, "expiry_at", fmt(startedAt + s.get("expiry_days").getAsLong() * 86400000L));
            put(s, "token", randomText(16));
            shares.add(s);
        }
        JsonArray rows = seed.getAsJsonArray("notifications");
        for (int k = rows.size() - 1; k >= 0; k--) {
            JsonArray row = rows.get(k).getAsJsonArray();
            JsonObject d = devices.get(row.get(0).getAsInt()), live = d.getAsJsonObject("live");
            notifications.add(obj("id", String.valueOf(rows.size() - k), "device_id", i(d, "id"), "device_name", s(d, "name"),
                    "type", row.get(1).getAsString(), "timestamp", fmt(startedAt - row.get(2).getAsLong() * 60000L),
                    "description", row.get(3).getAsString(), "lat", s(live, "lat"), "lng", s(live, "lng"),
                    "address", address(dbl(s(live, "lat"), 0), dbl(s(live, "lng"), 0)), "acknowledged", 0));
        }
    }

    synchronized void markPaid(String orderReferenceNo) {
        JsonObject order = orders.get(orderReferenceNo);
        if (order == null) {
            throw new IllegalArgumentException("no order " + orderReferenceNo);
        }
        put(order, "paid", true);
    }

    synchronized List<String> recorded(String kind) {
        return new ArrayList<>(log.getOrDefault(kind, List.of()));
    }

    private void record(String kind, String value) {
        log.computeIfAbsent(kind, k -> new ArrayList<>()).add(value);
    }

    // ---------------------------------------------------------------- routing

    synchronized Reply handle(Req r) {
        String p = r.path;
        if (p.equals("legal/terms") || p.equals("legal/privacy")) {
            return p.endsWith("terms") ? Reply.html(200, "Terms and conditions", "<p>Stand-in terms of use of the fleet tracking app.</p>")
                    : Reply.html(200, "Privacy policy", "<p>Stand-in privacy policy: positions are kept to show them to you.</p>");
        }
        if (p.startsWith("images/icons/")) {
            return iconImage(p.substring(13));
        }
        if (p.startsWith("share/")) {
            return sharePage(p.substring(6));
        }
        if (p.startsWith("geocode/")) {
            return geocoder(r, p.substring(8));
        }
        String a = p.startsWith("api/") ? p.substring(4) : null;
        if (a == null) {
            return Reply.json(404, msg(0, "Not found"));
        }
        if (r.verb.equals("POST") && a.equals("authenticate")) {
            return authenticate(r);
        }
        if (r.verb.equals("POST") && a.equals("password/forgot")) {
            return forgotPassword(r);
        }
        String token = bearer(r);
        Integer uid = tokens.get(token);
        if (uid == null) {
            return revoked.containsKey(token)
                    ? json(put(put(msg(0, "Your session has expired, please log in again"), "error", "token_revoked"), "code", 101))
                    : Reply.json(401, obj("message", "Unauthenticated."));
        }
        JsonObject user = users.get(uid);
        switch (r.verb + " " + a) {
            case "GET home/stats": return homeStats(uid);
            case "GET devices": return ok("devices", vehicles(uid, r.getInt("with_address", 0) == 1));
            case "GET track": return track(r, uid);
            case "POST fcm": return registerFcm(r, uid);
            case "POST fcm/ack": return ackNotification(r, uid);
            case "POST logout": tokens.remove(token); return json(msg(1, "Logged out successfully"));
            case "POST geofence": return saveGeofence(r, uid);
            case "GET icons": return ok("icons", seed.getAsJsonArray("icons").deepCopy());
            case "GET pois": return poiList(r, uid);
            case "POST pois": return savePoi(r, uid, null);
            case "GET share": return shareList(r, uid);
            case "POST share": return saveShare(r, uid, null);
            case "GET support": return ok("support", seed.getAsJsonObject("support").deepCopy());
            case "GET recharge/plans": return plans(user);
            case "POST recharge/initiate": return initiate(r, uid, user);
            case "POST recharge/devices": return confirm(r, uid);
            case "GET history": return reports.history(r, uid);
            case "GET device/stats": return reports.deviceStats(r, uid);
            case "GET device/analytics": return reports.analytics(r, uid);
            case "GET fms/fuel_fillings": return reports.fuelFillings(r, uid);
            case "GET device/services": return serviceList(r, uid);
            case "POST device/services": return saveService(r, uid, null);
            case "POST password/change": return changePassword(r, uid, user, token);
            case "POST sos/ack": record("sos", r.get("command") + ":" + r.get("event_id")); return json(msg(1, "Emergency acknowledged"));
            case "GET notifications": return notificationPage(r, uid);
            case "GET settings/alerts": return alertList(r, uid);
            case "POST settings/alerts": return saveAlert(r, uid);
            case "POST command": return command(r, uid);
            case "GET geocode/reverse": return fineAddress(r);
            case "GET user/token": return jwt(r, uid);
            default: break;
        }
        String[] seg = a.split("/");
        boolean delete = r.verb.equals("DELETE");
        if (seg.length == 2 && seg[0].equals("devices") && !r.verb.equals("GET")) {
            return updateDevice(r, uid, num(seg[1]));
        }
        if (seg.length == 2 && seg[0].equals("pois")) {
            return delete ? deletePoi(uid, num(seg[1])) : savePoi(r, uid, num(seg[1]));
        }
        if (seg.length == 2 && seg[0].equals("share")) {
            return delete ? deleteShare(uid, num(seg[1])) : saveShare(r, uid, num(seg[1]));
        }
        if (seg.length == 3 && a.startsWith("device/services/")) {
            return saveService(r, uid, num(seg[2]));
        }
        if (r.verb.equals("GET") && a.startsWith("reports/")) {
            return reports.report(r, uid, a.substring(8));
        }
        return Reply.json(404, msg(0, "Not found: " + r.verb + " /" + p));
    }

    private static String bearer(Req r) {
        String h = r.headers.get("authorization");
        return h != null && h.startsWith("Bearer ") && h.length() > 7 ? h.substring(7).trim() : r.get("api_token", "");
    }

    // ---------------------------------------------------------------- helpers

    /** A JSON object from name/value pairs (text, numbers, booleans, JSON; null leaves the pair out). */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int k = 0; k + 1 < kv.length; k += 2) {
            put(o, (String) kv[k], kv[k + 1]);
        }
        return o;
    }

    static JsonObject put(JsonObject o, String k, Object v) {
        if (v instanceof JsonElement) {
            o.add(k, (JsonElement) v);
        } else if (v instanceof Number) {
            o.addProperty(k, (Number) v);
        } else if (v instanceof Boolean) {
            o.addProperty(k, (Boolean) v);
        } else if (v != null) {
            o.addProperty(k, v.toString());
        }
        return o;
    }

    static String s(JsonObject o, String k) {
        return o.get(k).getAsString();
    }

    static int i(JsonObject o, String k) {
        return o.get(k).getAsInt();
    }

    static JsonObject msg(int status, String message) {
        return obj("status", status, "message", message);
    }

    /** status 1 with the given pairs. */
    static Reply ok(Object... kv) {
        JsonObject o = obj(kv);
        JsonObject out = obj("status", 1);
        o.entrySet().forEach(e -> out.add(e.getKey(), e.getValue()));
        return json(out);
    }

    static Reply json(JsonObject o) {
        return Reply.json(200, o);
    }

    static Reply fail(String message) {
        return json(msg(0, message));
    }

    static int num(String v) {
        try {
            return Integer.parseInt(v.trim());
        } catch (RuntimeException e) {
            return -1;
        }
    }

    static double dbl(String v, double fallback) {
        try {
            return Double.parseDouble(v.trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    static double round2(double v) {
        return Math.round(v * 100) / 100.0;
    }

    private String randomText(int n) {
        String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        StringBuilder b = new StringBuilder();
        for (int k = 0; k < n; k++) {
            b.append(chars.charAt(random.nextInt(chars.length())));
        }
        return b.toString();
    }

    String fmt(long ms) {
        return LocalDateTime.ofInstant(Instant.ofEpochMilli(ms), zone).format(DT);
    }

    /** A date "yyyy-M-d" with an optional time (in the date, or given apart); without one, the start or end of the day. -1 if none. */
    long time(String date, String clock, boolean end) {
        Matcher m = DATE.matcher(date == null ? "" : date.trim());
        if (!m.lookingAt()) {
            return -1;
        }
        String[] c = m.group(4) != null ? new String[]{m.group(4), m.group(5), m.group(6)}
                : clock != null && clock.matches("\\d{1,2}:\\d{1,2}(:\\d{1,2})?") ? (clock + ":x").split(":") : null;
        int h = c != null ? Integer.parseInt(c[0]) : end ? 23 : 0, min = c != null ? Integer.parseInt(c[1]) : end ? 59 : 0;
        int sec = c != null && c[2] != null && !c[2].equals("x") ? Integer.parseInt(c[2]) : end ? 59 : 0;
        LocalDateTime t = LocalDateTime.of(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)), h, min, sec);
        return t.atZone(zone).toInstant().toEpochMilli() + (end ? 999 : 0);
    }

    static String duration(long seconds) {
        return seconds >= 3600 ? seconds / 3600 + "h " + (seconds % 3600) / 60 + "m"
                : seconds >= 60 ? seconds / 60 + "m " + seconds % 60 + "s" : seconds + "s";
    }

    /** The name of the seed place nearest to the position; km holds its distance. */
    private String nearest(double lat, double lng, double[] km) {
        String best = "";
        km[0] = Double.MAX_VALUE;
        P here = new P();
        here.lat = lat;
        here.lng = lng;
        for (JsonElement e : seed.getAsJsonArray("places")) {
            JsonArray place = e.getAsJsonArray();
            P there = new P();
            there.lat = place.get(1).getAsDouble();
            there.lng = place.get(2).getAsDouble();
            if (Track.km(here, there) < km[0]) {
                km[0] = Track.km(here, there);
                best = place.get(0).getAsString();
            }
        }
        return best;
    }

    String address(double lat, double lng) {
        return nearest(lat, lng, new double[1]);
    }

    /** The device of the asked id if it belongs to the user, else null. */
    JsonObject device(int uid, int id) {
        JsonObject d = devices.get(id);
        return d != null && i(d, "user_id") == uid ? d : null;
    }

    private long daysLeft(JsonObject d) {
        return ChronoUnit.DAYS.between(today, LocalDate.parse(s(d, "expiration_date")));
    }

    private JsonObject icon(int id) {
        for (JsonElement e : seed.getAsJsonArray("icons")) {
            if (i(e.getAsJsonObject(), "id") == id) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    JsonObject alert(int deviceId, String type) {
        for (JsonObject a : alerts) {
            if (i(a, "device_id") == deviceId && s(a, "type").equalsIgnoreCase(type)) {
                return a;
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- session

    private Reply authenticate(Req r) {
        String email = r.get("email", "").trim(), password = r.get("password", ""), tenant = r.get("tenant_id", "");
        if (email.isEmpty() || password.isEmpty()) {
            return json(put(msg(0, "Email and password are required"), "error", "validation"));
        }
        for (JsonObject u : users.values()) {
            boolean named = email.equalsIgnoreCase(s(u, "email")) || email.equalsIgnoreCase(s(u, "user_name"));
            boolean tenantOk = u.get("tenant_id").isJsonNull() || s(u, "tenant_id").equals(tenant);
            if (named && tenantOk && password.equals(s(u, "password"))) {
                String token = randomText(60);
                tokens.put(token, i(u, "id"));
                JsonObject o = put(msg(1, "Welcome " + s(u, "name")), "api_token", token);
                for (String k : new String[]{"id", "name", "user_name", "email", "mobile", "company_name", "tenant_id"}) {
                    o.add(k, u.get(k));
                }
                return json(put(o, "preferences", obj("distance_unit", "km", "unit_of_speed", "km/h", "start_screen", "main", "timezone", zone.getId())));
            }
        }
        return json(put(msg(0, "Invalid email or password"), "error", "invalid_credentials"));
    }

    private Reply forgotPassword(Req r) {
        String email = r.get("email", "").trim();
        for (JsonObject u : users.values()) {
            if (email.equalsIgnoreCase(s(u, "email"))) {
                record("forgot", s(u, "email"));
                return json(msg(1, "Password reset instructions have been sent to " + s(u, "email")));
            }
        }
        return fail(email.isEmpty() ? "Please enter your e-mail address" : "No account was found for " + email);
    }

    private Reply changePassword(Req r, int uid, JsonObject user, String token) {
        String current = r.get("current_password", ""), next = r.get("password", "");
        if (!current.equals(s(user, "password"))) {
            return fail("The current password is incorrect");
        }
        if (next.length() < 6 || !next.equals(r.get("match_password", ""))) {
            return fail(next.length() < 6 ? "The new password must have at least 6 characters" : "The new passwords do not match");
        }
        put(user, "password", next);
        // the user's other sessions end now (code 101); this one stays until it logs out
        for (String other : new ArrayList<>(tokens.keySet())) {
            if (tokens.get(other) == uid && !other.equals(token)) {
                revoked.put(other, tokens.remove(other));
            }
        }
        return json(msg(1, "Password changed successfully, please log in again"));
    }

    private Reply registerFcm(Req r, int uid) {
        record("fcm", r.get("fcm_token", ""));
        int m = r.getInt("mute", -1);
        if (m == 0 || m == 1) {
            mute.put(uid, m);
        }
        JsonObject o = put(msg(1, "Device token registered"), "mute", mute.getOrDefault(uid, 0));
        JsonObject app = seed.getAsJsonObject("app");
        if (r.getInt("version_code", 0) < i(app, "latest_version_code")) {
            put(put(put(put(o, "app_update", 1), "app_title", s(app, "title")), "app_message", s(app, "message")), "app_link", s(app, "link"));
        }
        return json(o);
    }

    /** The token for the backup geocoder and the list of geocoder providers, all served here. */
    private Reply jwt(Req r, int uid) {
        String token = randomText(24) + "." + randomText(32) + "." + randomText(24);
        jwts.put(token, uid);
        String base = "http://" + r.host + "/geocode/";
        JsonArray gs = new JsonArray();
        gs.add(obj("provider", "osm", "sort_order", "1", "params", obj("url", base + "osm/reverse", "type", "primary")));
        gs.add(obj("provider", "locationiq", "sort_order", "2", "params", obj("url", base + "locationiq/reverse.php", "key", LOCATIONIQ_KEY)));
        gs.add(obj("provider", "osm", "sort_order", "3", "params", obj("url", base + "backup/reverse", "type", "backup")));
        return ok("token", token, "expires_in", 3600, "gs", gs);
    }

    // ---------------------------------------------------------------- geocoding

    private Reply geocoder(Req r, String which) {
        double lat = dbl(r.get("lat", ""), Double.NaN), lng = dbl(r.get("lon", ""), Double.NaN), km[] = {0};
        String h = r.headers.getOrDefault("authorization", "");
        if (which.equals("backup/reverse") && !(h.startsWith("Bearer ") && jwts.containsKey(h.substring(7).trim()))) {
            return Reply.json(401, msg(0, "Invalid token"));
        }
        if (which.equals("locationiq/reverse.php") && !LOCATIONIQ_KEY.equals(r.get("key"))) {
            return Reply.json(401, obj("error", "Invalid key"));
        }
        if (!which.matches("backup/reverse|locationiq/reverse.php|osm/reverse")) {
            return Reply.json(404, msg(0, "Not found"));
        }
        String name = Double.isNaN(lat + lng) ? "" : nearest(lat, lng, km);
        // OpenStreetMap's and LocationIQ's reverse geocoders name any position their map data
        // covers. This stub knows only the seed places, so it answers "Unable to geocode" when
        // none lies within 50 km or when lat or lon is missing or unreadable.
        if (name.isEmpty() || km[0] > 50) {
            return json(obj("error", "Unable to geocode"));
        }
        // The real OpenStreetMap and LocationIQ reverse answers also hold an address breakdown, a
        // bounding box, and the found object's own position and id. This stub handles all three
        // providers the same way: it echoes the asked lat and lon, makes place_id from the hash of
        // the name, and gives only the nearest seed place as display_name.
        return json(obj("place_id", Math.abs(name.hashCode()), "lat", String.valueOf(lat), "lon", String.valueOf(lng), "display_name", name));
    }

    private Reply fineAddress(Req r) {
        double lat = dbl(r.get("latitude", ""), Double.NaN), lng = dbl(r.get("longitude", ""), Double.NaN), km[] = {0};
        if (Double.isNaN(lat + lng)) {
            return fail("latitude and longitude are required");
        }
        String name = nearest(lat, lng, km);
        return ok("address", km[0] < 0.2 ? name : String.format(Locale.US, "%.1f km from %s", km[0], name));
    }

    // ---------------------------------------------------------------- devices

    /** A device as the app's Vehicle reads it; its live state comes from the seed. */
    JsonObject vehicle(JsonObject d, boolean withAddress) {
        int id = i(d, "id");
        JsonObject live = d.getAsJsonObject("live"), ic = icon(i(d, "device_icon_id"));
        String state = s(live, "state"), lat = s(live, "lat"), lng = s(live, "lng");
        List<P> ps = tracks.get(id).points;
        P last = ps.isEmpty() ? null : ps.get(ps.size() - 1);
        boolean on = state.equals("moving") || state.equals("idle"), off = state.equals("offline"), sim = !s(d, "sim_number").isEmpty();
        long left = daysLeft(d);
        long unread = notifications.stream().filter(n -> i(n, "device_id") == id && i(n, "acknowledged") == 0).count();
        JsonObject sensors = obj("ignition", on ? "1" : "0", "ac", s(live, "ac"), "battery", s(live, "battery"), "temperature", s(live, "temperature"),
                "fuel", last != null && last.hasFuel ? String.valueOf(last.fuel) : "", "network", off ? "0" : "4", "charging", off ? "0" : "1",
                "door", "0", "parking", state.equals("stopped") ? "1" : "0");
        return obj("id", id, "name", s(d, "name"), "sim_number", s(d, "sim_number"), "state", state,
                "status", state.substring(0, 1).toUpperCase() + state.substring(1), "latitude", lat, "longitude", lng,
                "last_latitude", lat, "last_longitude", lng, "speed", s(live, "speed"), "angle", i(live, "angle"),
                "dt_tracker", fmt(startedAt - live.get("minutes_ago").getAsLong() * 60000L),
                "address", withAddress ? address(dbl(lat, 0), dbl(lng, 0)) : "", "info", s(live, "speed") + " km/h",
                "device_icon_id", i(d, "device_icon_id"), "icon_file", ic == null ? "" : s(ic, "default"),
                "icon", ic == null ? null : "images/icons/" + s(ic, "default"), "odometer", String.valueOf(Math.round(d.get("odometer").getAsDouble())),
                "connection", off ? 0 : 2, "ignition_status", on ? 1 : 0, "fine_address", 1, "fuel_cut", sim ? 1 : 0,
                "blocked", i(d, "blocked"), "defence", alert(id, "defence") != null && alert(id, "defence").get("is_active").getAsBoolean() ? 1 : 0,
                "rotate", 1, "in_yard", d.get("in_yard").getAsBoolean(), "expiration_date", s(d, "expiration_date"),
                "expiry_status", left < 0 ? "expired" : left <= 15 ? "expiring" : "active", "app_renewal_enabled", 1,
                "recharge_amount", d.get("recharge_amount").getAsDouble(), "unit_of_speed", "km/h", "unit_of_distance", "km",
                "alerts", String.valueOf(unread), "properties", obj("locateable", sim ? 1 : 0), "sensors", sensors);
    }

    private JsonArray vehicles(int uid, boolean withAddress) {
        JsonArray list = new JsonArray();
        devices.values().stream().filter(d -> i(d, "user_id") == uid).forEach(d -> list.add(vehicle(d, withAddress)));
        return list;
    }

    private Reply track(Req r, int uid) {
        JsonObject d = device(uid, r.getInt("device_id", -1));
        return d == null ? fail("Device not found") : ok("device", vehicle(d, true));
    }

    private Reply homeStats(int uid) {
        JsonObject summary = obj("moving", 0, "stopped", 0, "idle", 0, "offline", 0, "expired", 0, "inyard", 0, "total", 0);
        for (JsonObject d : devices.values()) {
            if (i(d, "user_id") == uid) {
                for (String k : new String[]{s(d.getAsJsonObject("live"), "state"), "total", daysLeft(d) < 0 ? "expired" : "",
                        d.get("in_yard").getAsBoolean() ? "inyard" : ""}) {
                    if (summary.has(k)) {
                        put(summary, k, i(summary, k) + 1);
                    }
                }
            }
        }
        return ok("summary", summary);
    }

    private Reply updateDevice(Req r, int uid, int id) {
        JsonObject d = device(uid, id);
        String name = r.get("name", "").trim();
        double odometer = dbl(r.get("odometer", ""), -1);
        int iconId = r.getInt("device_icon_id", -1);
        String error = d == null ? "Device not found" : name.isEmpty() ? "The name is required"
                : odometer < 0 ? "The odometer must be a number" : icon(iconId) == null ? "Unknown icon" : null;
        if (error != null) {
            return fail(error);
        }
        put(put(put(d, "name", name), "odometer", odometer), "device_icon_id", iconId);
        return json(put(msg(1, "Device updated successfully"), "device", vehicle(d, false)));
    }

    private Reply iconImage(String file) {
        try {
            return new Reply(200, "image/png", Files.readAllBytes(Path.of("src/main/res/drawable", file.replaceAll("[^A-Za-z0-9_.]", ""))));
        } catch (IOException e) {
            return Reply.json(404, msg(0, "No such icon"));
        }
    }

    private Reply command(Req r, int uid) {
        JsonObject d = device(uid, r.getInt("device_id", -1));
        String command = r.get("command", "");
        String error = d == null ? "Device not found" : !command.matches("locate|fuel_off|fuel_on|reset|status") ? "Unknown command " + command
                : s(d, "sim_number").isEmpty() ? "The device has no SIM number" : null;
        if (error != null) {
            return fail(error);
        }
        if (command.startsWith("fuel_")) {
            put(d, "blocked", command.equals("fuel_off") ? 1 : 0);
        }
        record("command", i(d, "id") + ":" + command);
        return json(put(put(msg(1, "Command " + command + " sent to " + s(d, "name")), "send_sms", 0), "command_id", nextId++));
    }

    // ---------------------------------------------------------------- alerts and notifications

    private Reply alertList(Req r, int uid) {
        JsonObject d = device(uid, r.getInt("device_id", -1));
        if (d == null) {
            return fail("Device not found");
        }
        JsonArray list = new JsonArray();
        alerts.stream().filter(a -> i(a, "device_id") == i(d, "id")).forEach(a -> list.add(a.deepCopy()));
        return ok("alerts", list);
    }

    private Reply saveAlert(Req r, int uid) {
        JsonObject d = device(uid, r.getInt("device_id", -1));
        String type = r.get("type", "").trim().toLowerCase();
        if (d == null || type.isEmpty()) {
            return fail(d == null ? "Device not found" : "The alert type is required");
        }
        boolean active = r.getInt("is_active", 0) == 1;
        record("alert", type + ":" + r.get("value", ""));
        Matcher m = Pattern.compile("\\d+(\\.\\d+)?").matcher(r.get("value", ""));
        JsonObject a = alert(i(d, "id"), type);
        if (a == null) {
            alerts.add(a = obj("id", nextId++, "device_id", i(d, "id"), "type", type, "value", ""));
        }
        put(put(a, "value", m.find() ? m.group() : s(a, "value")), "is_active", active);
        String label = type.equals("defence") ? "Anti-theft" : type.substring(0, 1).toUpperCase() + type.substring(1).replace('_', ' ');
        return json(msg(1, label + " alert turned " + (active ? "on" : "off")));
    }

    /** Newest first, PAGE_SIZE a page; the app's last_id cursor is not needed for that. */
    private Reply notificationPage(Req r, int uid) {
        List<JsonObject> mine = new ArrayList<>();
        for (int k = notifications.size() - 1; k >= 0; k--) {
            if (device(uid, i(notifications.get(k), "device_id")) != null) {
                mine.add(notifications.get(k));
            }
        }
        int page = Math.max(1, r.getInt("page", 1));
        JsonArray list = new JsonArray();
        for (int k = (page - 1) * PAGE_SIZE; k < Math.min(mine.size(), page * PAGE_SIZE); k++) {
            list.add(mine.get(k).deepCopy());
        }
        return ok("notifications", list, "page", page, "per_page", PAGE_SIZE, "total", mine.size(),
                "last_page", Math.max(1, (mine.size() + PAGE_SIZE - 1) / PAGE_SIZE));
    }

    private Reply ackNotification(Req r, int uid) {
        record("ack", r.get("notification_id", ""));
        for (JsonObject n : notifications) {
            if (s(n, "id").equals(r.get("notification_id")) && device(uid, i(n, "device_id")) != null) {
                put(n, "acknowledged", 1);
                return json(msg(1, "Notification acknowledged"));
            }
        }
        return fail("Notification not found");
    }

    // ---------------------------------------------------------------- points of interest

    private JsonObject poiJson(JsonObject poi, Integer deviceId) {
        JsonObject o = poi.deepCopy();
        o.remove("user_id");
        if (deviceId != null) {
            geofences.stream().filter(g -> i(g, "device_id") == deviceId && i(g, "point_of_interest_id") == i(poi, "id"))
                    .forEach(g -> o.add("geofence", g.deepCopy()));
        }
        return o;
    }

    private Reply poiList(Req r, int uid) {
        JsonObject d = r.get("device_id") == null ? null : device(uid, r.getInt("device_id", -1));
        if (r.get("device_id") != null && d == null) {
            return fail("Device not found");
        }
        JsonArray list = new JsonArray();
        pois.stream().filter(poi -> i(poi, "user_id") == uid).forEach(poi -> list.add(poiJson(poi, d == null ? null : i(d, "id"))));
        return ok("point_of_interests", list);
    }

    private JsonObject ownPoi(int uid, int id) {
        return pois.stream().filter(poi -> i(poi, "id") == id && i(poi, "user_id") == uid).findFirst().orElse(null);
    }

    private Reply savePoi(Req r, int uid, Integer id) {
        JsonObject poi = id == null ? new JsonObject() : ownPoi(uid, id);
        String name = r.get("name", "").trim(), shape = r.get("shape", "circle").trim().toLowerCase();
        double lat = dbl(r.get("latitude", ""), Double.NaN), lng = dbl(r.get("longitude", ""), Double.NaN), radius = dbl(r.get("radius", ""), -1);
        // vertices as sent: a JSON array of "lat,lng" texts, or "lat,lng;lat,lng"
        JsonArray vs = new JsonArray();
        Matcher m = Pattern.compile("(-?\\d+(?:\\.\\d+)?)\\s*,\\s*(-?\\d+(?:\\.\\d+)?)").matcher(r.get("verticies", ""));
        double sumLat = 0, sumLng = 0;
        while (m.find()) {
            vs.add(m.group(1) + "," + m.group(2));
            sumLat += Double.parseDouble(m.group(1));
            sumLng += Double.parseDouble(m.group(2));
        }
        boolean circle = shape.equals("circle");
        String error = poi == null ? "Point of interest not found" : name.isEmpty() ? "The name is required"
                : !shape.matches("circle|polygon") ? "The shape must be circle or polygon"
                : circle && (Double.isNaN(lat + lng) || radius <= 0) ? "A circle needs a centre and a radius"
                : !circle && vs.size() < 3 ? "A polygon needs at least 3 vertices" : null;
        if (error != null) {
            return fail(error);
        }
        if (!circle && Double.isNaN(lat + lng)) {
            lat = sumLat / vs.size();
            lng = sumLng / vs.size();
        }
        if (id == null) {
            pois.add(put(put(poi, "id", nextId++), "user_id", uid));
        }
        poi.remove("radius");
        poi.remove("vertices");
        put(poi, circle ? "radius" : "vertices", circle ? String.valueOf(Math.round(radius)) : vs.toString());
        put(put(put(put(poi, "name", name), "shape", shape), "type", r.get("type", "other")), "address", r.get("address", address(lat, lng)));
        put(put(poi, "latitude", String.valueOf(Math.round(lat * 1e6) / 1e6)), "longitude", String.valueOf(Math.round(lng * 1e6) / 1e6));
        return json(put(msg(1, "Point of interest " + (id == null ? "created" : "updated") + " successfully"), "point_of_interest", poiJson(poi, null)));
    }

    private Reply deletePoi(int uid, int id) {
        JsonObject poi = ownPoi(uid, id);
        if (poi == null) {
            return fail("Point of interest not found");
        }
        pois.remove(poi);
        geofences.removeIf(g -> i(g, "point_of_interest_id") == id);
        return json(msg(1, "Point of interest deleted successfully"));
    }

    private Reply saveGeofence(Req r, int uid) {
        JsonObject d = device(uid, r.getInt("device_id", -1)), poi = ownPoi(uid, r.getInt("point_of_interest_id", -1));
        if (d == null || poi == null) {
            return fail(d == null ? "Device not found" : "Point of interest not found");
        }
        int in = r.getInt("in", 0) == 1 ? 1 : 0, out = r.getInt("out", 0) == 1 ? 1 : 0;
        JsonObject fence = geofences.stream().filter(g -> i(g, "device_id") == i(d, "id") && i(g, "point_of_interest_id") == i(poi, "id"))
                .findFirst().orElse(null);
        if (fence == null) {
            geofences.add(fence = obj("device_id", i(d, "id"), "point_of_interest_id", i(poi, "id")));
        }
        put(put(fence, "in", in), "out", out);
        return json(msg(1, "Geofence alerts for " + s(poi, "name") + " on " + s(d, "name") + ": in " + (in == 1 ? "on" : "off")
                + ", out " + (out == 1 ? "on" : "off")));
    }

    // ---------------------------------------------------------------- share links

    private JsonObject shareJson(JsonObject sh) {
        return obj("id", sh.get("id"), "device_id", sh.get("device_id"), "device_name", s(devices.get(i(sh, "device_id")), "name"),
                "name", sh.get("name"), "start_at", sh.get("start_at"), "expiry_at", sh.get("expiry_at"), "token", sh.get("token"));
    }

    private JsonObject ownShare(int uid, int id) {
        return shares.stream().filter(sh -> i(sh, "id") == id && device(uid, i(sh, "device_id")) != null).findFirst().orElse(null);
    }

    private Reply shareList(Req r, int uid) {
        JsonArray list = new JsonArray();
        shares.stream().filter(sh -> device(uid, i(sh, "device_id")) != null).forEach(sh -> list.add(shareJson(sh)));
        return ok("sharedDevices", list, "base_url", "http://" + r.host + "/");
    }

    private Reply saveShare(Req r, int uid, Integer id) {
        JsonObject sh = id == null ? new JsonObject() : ownShare(uid, id), d = device(uid, r.getInt("device_id", -1));
        String name = r.get("name", "").trim();
        long start = time(r.get("start_at"), null, false), expiry = time(r.get("expiry_at"), null, false);
        String error = sh == null ? "Share link not found" : d == null ? "Device not found" : name.isEmpty() ? "The name is required"
                : start < 0 || expiry < 0 ? "Start and expiry must be dates as yyyy-MM-dd HH:mm:ss"
                : expiry <= start ? "The expiry must be after the start" : null;
        if (error != null) {
            return fail(error);
        }
        if (id == null) {
            shares.add(put(put(sh, "id", nextId++), "token", randomText(16)));
        }
        put(put(put(put(sh, "device_id", i(d, "id")), "name", name), "start_at", fmt(start)), "expiry_at", fmt(expiry));
        return json(put(msg(1, "Share link " + (id == null ? "created" : "updated") + " successfully"), "share", shareJson(sh)));
    }

    private Reply deleteShare(int uid, int id) {
        JsonObject sh = ownShare(uid, id);
        if (sh == null) {
            return fail("Share link not found");
        }
        shares.remove(sh);
        return json(msg(1, "Share link deleted successfully"));
    }

    /** The page a share link opens: the vehicle's position while the link is valid. */
    private Reply sharePage(String token) {
        long now = System.currentTimeMillis();
        for (JsonObject sh : shares) {
            if (s(sh, "token").equals(token)) {
                JsonObject v = vehicle(devices.get(i(sh, "device_id")), true);
                if (now < time(s(sh, "start_at"), null, false) || now > time(s(sh, "expiry_at"), null, false)) {
                    return Reply.html(410, "Link not active", "<p>Valid from " + s(sh, "start_at") + " to " + s(sh, "expiry_at") + ".</p>");
                }
                return Reply.html(200, s(v, "name"), "<p>" + s(v, "status") + " at " + s(v, "address") + " (" + s(v, "latitude") + ", "
                        + s(v, "longitude") + "), " + s(v, "dt_tracker") + "</p>");
            }
        }
        return Reply.html(404, "Link not found", "<p>No such share link.</p>");
    }

    // ---------------------------------------------------------------- services

    /** A service with its next date or reading, what is left and whether it is due, from today and the odometer. */
    private JsonObject serviceJson(JsonObject sv) {
        JsonObject d = devices.get(i(sv, "device_id")), o = sv.deepCopy();
        int interval = i(sv, "interval"), margin = i(sv, "trigger_margin");
        long left;
        if (s(sv, "interval_type").equals("odometer")) {
            long next = Math.round(dbl(s(sv, "last_service_at"), 0)) + interval;
            left = next - Math.round(d.get("odometer").getAsDouble());
            put(put(o, "next_service_at", String.valueOf(next)), "time_left", left >= 0 ? left + " km" : "Overdue by " + -left + " km");
        } else {
            LocalDate last = LocalDate.parse(s(sv, "last_service_at"));
            String unit = s(sv, "interval_unit");
            LocalDate next = unit.equals("years") ? last.plusYears(interval) : unit.equals("months") ? last.plusMonths(interval) : last.plusDays(interval);
            left = ChronoUnit.DAYS.between(today, next);
            put(put(o, "next_service_at", next.toString()), "time_left", left >= 0 ? left + " days" : "Overdue by " + -left + " days");
        }
        return put(put(put(o, "device_name", s(d, "name")), "repeat", 1), "is_due", left <= margin && i(sv, "is_active") == 1 ? 1 : 0);
    }

    private Reply serviceList(Req r, int uid) {
        JsonObject d = device(uid, r.getInt("device_id", -1));
        if (d == null) {
            return fail("Device not found");
        }
        JsonArray list = new JsonArray();
        services.stream().filter(sv -> i(sv, "device_id") == i(d, "id")).forEach(sv -> list.add(serviceJson(sv)));
        return ok("device_services", list);
    }

    private Reply saveService(Req r, int uid, Integer id) {
        JsonObject sv = id == null ? new JsonObject()
                : services.stream().filter(x -> i(x, "id") == id && device(uid, i(x, "device_id")) != null).findFirst().orElse(null);
        JsonObject d = device(uid, r.getInt("device_id", -1));
        String name = r.get("name", "").trim(), type = r.get("interval_type", "time").toLowerCase(), last = r.get("last_service_at", "").trim();
        String unit = type.equals("odometer") ? "odo" : r.get("interval_unit", "");
        int interval = r.getInt("interval", -1), margin = r.getInt("trigger_margin", -1);
        boolean timed = type.equals("time");
        String error = sv == null ? "Service not found" : d == null ? "Device not found"
                : name.isEmpty() || interval <= 0 || margin < 0 ? "Name, interval and reminder are required"
                : !type.matches("time|odometer") || timed && !unit.matches("days|months|years") ? "Unknown interval type or unit"
                : timed && time(last, null, false) < 0 ? "The last service must be a date"
                : !timed && dbl(last, -1) < 0 ? "The last service must be an odometer reading" : null;
        if (error != null) {
            return fail(error);
        }
        // a due service sent back with is_due 0 is marked done: it happened today, at today's reading
        boolean done = id != null && i(serviceJson(sv), "is_due") == 1 && r.getInt("is_due", 1) == 0;
        if (id == null) {
            services.add(put(sv, "id", nextId++));
        }
        if (done) {
            last = timed ? today.toString() : String.valueOf(Math.round(d.get("odometer").getAsDouble()));
        } else if (timed) {
            last = LocalDate.ofInstant(Instant.ofEpochMilli(time(last, null, false)), zone).toString();
        }
        put(put(put(put(sv, "device_id", i(d, "id")), "name", name), "interval_type", type), "interval_unit", unit);
        put(put(put(put(sv, "interval", interval), "trigger_margin", margin), "is_active", r.getInt("is_active", 1) == 1 ? 1 : 0), "last_service_at", last);
        String message = done ? "Service marked as done" : "Service " + (id == null ? "added" : "updated") + " successfully";
        return json(put(msg(1, message), "device_service", serviceJson(sv)));
    }

    // ---------------------------------------------------------------- renewal

    private Reply plans(JsonObject user) {
        JsonObject o = put(seed.getAsJsonObject("plan").deepCopy(), "status", 1);
        return json(user.get("gateways").getAsBoolean() ? o : put(o, "gateways", new JsonArray()));
    }

    /** Makes an order for the listed devices (device_ids[n]) in InitPayment's shape; it stays unpaid until markPaid. */
    private Reply initiate(Req r, int uid, JsonObject user) {
        JsonObject plan = seed.getAsJsonObject("plan"), sub = plan.getAsJsonObject("subscription_plan");
        int pg = r.getInt("pg_id", -1);
        boolean gateway = user.get("gateways").getAsBoolean() && plan.getAsJsonArray("gateways").asList().stream().anyMatch(g -> i(g.getAsJsonObject(), "id") == pg);
        JsonArray ids = new JsonArray();
        for (Map.Entry<String, String> e : r.params.entrySet()) {
            if (e.getKey().startsWith("device_ids")) {
                JsonObject d = device(uid, num(e.getValue()));
                if (d == null) {
                    return fail("Device " + e.getValue() + " not found");
                }
                ids.add(i(d, "id"));
            }
        }
        double amount = sub.get("amount").getAsDouble() * ids.size();
        String error = !gateway ? "Unknown payment gateway" : r.getInt("subscription_plan_id", -1) != i(sub, "id") ? "Unknown subscription plan"
                : ids.size() == 0 ? "Please select at least one vehicle" : Math.abs(amount - dbl(r.get("amount", ""), -1)) > 0.01
                ? String.format(Locale.US, "The amount must be %.2f for %d vehicle(s)", amount, ids.size()) : null;
        if (error != null) {
            return fail(error);
        }
        String ref = "order_" + randomText(14), code = r.get("currency_code", s(plan, "currency_code"));
        JsonObject order = obj("id", nextId++, "company_id", 1, "customer_id", uid, "provider_id", 1, "payment_gateway_id", pg,
                "currency", r.get("currency", s(plan, "currency_symbol")), "currency_code", code, "no_of_devices", String.valueOf(ids.size()),
                "notes", "Renewal of " + ids.size() + " vehicle(s)", "order_at", fmt(System.currentTimeMillis()), "order_reference_no", ref,
                "pg_reference_no", ref, "pg_txn_token", "", "status", "created", "total_amount", amount);
        orders.put(ref, put(put(put(order.deepCopy(), "device_ids", ids), "paid", false), "applied", false));
        JsonObject rp = obj("id", ref, "entity", "order", "amount", Math.round(amount * 100), "amount_due", Math.round(amount * 100),
                "amount_paid", 0, "attempts", 0, "created_at", System.currentTimeMillis() / 1000, "currency", code,
                "receipt", "rcpt_" + i(order, "id"), "status", "created", "notes", obj("user", uid));
        return json(put(put(msg(1, "Order created"), "order", order), "rp_response", rp));
    }

    /** Unpaid: status 0 and a message. Paid: renews the order's devices once and answers in SuccessPayment's shape. */
    private Reply confirm(Req r, int uid) {
        JsonObject held = orders.get(r.get("order_reference_no", ""));
        if (held == null || i(held, "customer_id") != uid || !held.get("paid").getAsBoolean()) {
            return fail(held == null || i(held, "customer_id") != uid ? "Order not found"
                    : "Payment has not been received for order " + s(held, "order_reference_no"));
        }
        int days = i(seed.getAsJsonObject("plan").getAsJsonObject("subscription_plan"), "validity_days");
        List<String> renewed = new ArrayList<>();
        for (JsonElement id : held.getAsJsonArray("device_ids")) {
            JsonObject d = devices.get(id.getAsInt());
            if (!held.get("applied").getAsBoolean()) {
                LocalDate from = LocalDate.parse(s(d, "expiration_date"));
                put(d, "expiration_date", (from.isBefore(today) ? today : from).plusDays(days).toString());
            }
            renewed.add(s(d, "name") + " till " + s(d, "expiration_date"));
        }
        put(put(held, "applied", true), "status", "paid");
        JsonObject order = held.deepCopy(), user = users.get(uid);
        order.remove("device_ids");
        order.remove("paid");
        order.remove("applied");
        String ref = s(held, "order_reference_no");
        JsonObject rp = obj("id", "pay_" + ref.substring(6), "entity", "payment", "amount", Math.round(held.get("total_amount").getAsDouble() * 100),
                "currency", s(held, "currency_code"), "status", "captured", "order_id", ref, "method", "card", "captured", true,
                "amount_refunded", 0, "international", false, "fee", 0, "tax", 0, "email", s(user, "email"), "contact", s(user, "mobile"),
                "created_at", (int) (System.currentTimeMillis() / 1000));
        return json(put(put(msg(1, "Recharge successful: " + String.join(", ", renewed)), "order", order), "rp_response", rp));
    }
}
