package backend;

import static backend.Api.dbl;
import static backend.Api.duration;
import static backend.Api.fail;
import static backend.Api.i;
import static backend.Api.obj;
import static backend.Api.ok;
import static backend.Api.put;
import static backend.Api.round2;
import static backend.Api.s;

import backend.BackendServer.Reply;
import backend.BackendServer.Req;
import backend.Track.P;
import backend.Track.Run;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the tracking backend API server (not the real one): history, today's stats, daily
 * analytics and the reports, computed from the asked device's stored positions in the asked range.
 */
final class Reports {
    private final Api api;

    Reports(Api api) {
        this.api = api;
    }

    /** The device's positions in [from, to], or null after putting the error reply in out[0]. */
    private List<P> points(Req r, int uid, long from, long to, Reply[] out) {
        JsonObject d = api.device(uid, r.getInt("device_id", -1));
        out[0] = d == null ? fail("Device not found") : from < 0 || to < from ? fail("Please choose a valid date range") : null;
        return out[0] != null ? null : api.tracks.get(i(d, "id")).range(from, to);
    }

    private JsonObject deviceRef(Req r) {
        JsonObject d = api.devices.get(r.getInt("device_id", -1));
        return obj("id", i(d, "id"), "name", s(d, "name"));
    }

    /** Length, speeds and moving/stopped/idle time of the points. */
    private static JsonObject totals(JsonObject o, List<P> ps) {
        int last = ps.size() - 1;
        double km = ps.isEmpty() ? 0 : round2(Track.length(ps, 0, last));
        return put(put(put(put(put(put(put(put(o, "route_length", km), "distance_travelled", km),
                "top_speed", ps.isEmpty() ? 0 : Track.topSpeed(ps, 0, last)), "avg_speed", ps.isEmpty() ? 0 : round2(Track.avgSpeed(ps, 0, last))),
                "drives_duration", duration(Track.seconds(ps, p -> p.speed > 0))), "stops_duration", duration(Track.seconds(ps, p -> p.speed == 0))),
                "idle_duration", duration(Track.seconds(ps, p -> p.speed == 0 && p.ign))), "unit_of_speed", "km/h");
    }

    Reply deviceStats(Req r, int uid) {
        Reply[] err = {null};
        List<P> ps = points(r, uid, api.time(r.get("from_date"), null, false), api.time(r.get("to_date"), null, true), err);
        if (ps == null) {
            return err[0];
        }
        JsonObject o = totals(obj("status", 1), ps);
        o.remove("route_length");
        return Api.json(o);
    }

    private JsonObject stopEvent(List<P> ps, Run st) {
        P p = ps.get(st.a);
        return obj("event", "stop", "latitude", String.valueOf(p.lat), "longitude", String.valueOf(p.lng), "stop_start", api.fmt(st.start),
                "stop_end", api.fmt(st.end), "stop_duration", duration(st.seconds()), "address", api.address(p.lat, p.lng));
    }

    private JsonObject routePoint(P p) {
        String params = "{\"acc\":\"" + (p.ign ? 1 : 0) + "\",\"ac\":\"" + (p.ac ? 1 : 0) + "\"" + (p.hasFuel ? ",\"fuel\":\"" + p.fuel + "\"" : "") + "}";
        return obj("id", p.id, "latitude", p.lat, "longitude", p.lng, "speed", p.speed, "angle", p.angle, "altitude", 900,
                "dt_tracker", api.fmt(p.t), "dt_server", api.fmt(p.t + 2000), "params", params);
    }

    /** The route with a stop event on each stop's first point and a move event on each drive's first point. */
    Reply history(Req r, int uid) {
        Reply[] err = {null};
        List<P> ps = points(r, uid, api.time(r.get("from_date"), null, false), api.time(r.get("to_date"), null, true), err);
        if (ps == null || ps.isEmpty()) {
            return ps == null ? err[0] : fail("No history found for the selected range");
        }
        List<Run> stops = Track.stops(ps, Math.max(0, r.getInt("min_stop_duration", 0)) * 60L);
        Map<Integer, JsonObject> events = new HashMap<>();
        stops.forEach(st -> events.put(st.a, stopEvent(ps, st)));
        for (Run dr : Track.drives(ps, stops)) {
            events.putIfAbsent(dr.a, obj("event", "move", "latitude", String.valueOf(ps.get(dr.a).lat), "longitude", String.valueOf(ps.get(dr.a).lng),
                    "move_start", api.fmt(dr.start), "move_end", api.fmt(dr.end), "moving_duration", duration(dr.seconds()),
                    "route_length", round2(Track.length(ps, dr.a, dr.b))));
        }
        String iconFile = s(api.vehicle(api.devices.get(r.getInt("device_id", -1)), false), "icon_file");
        JsonArray route = new JsonArray();
        for (int k = 0; k < ps.size(); k++) {
            route.add(put(put(routePoint(ps.get(k)), "icon_file", iconFile), "event", events.get(k)));
        }
        return Api.json(put(totals(obj("status", 1, "device", deviceRef(r)), ps), "route", route));
    }

    /** A drive (or overspeed stretch) as the app's EventInfo reads it; routes only when asked. */
    private JsonObject drive(List<P> ps, Run dr, boolean withRoutes) {
        P a = ps.get(dr.a), b = ps.get(dr.b);
        JsonArray routes = new JsonArray();
        for (int k = dr.a; withRoutes && k <= dr.b; k++) {
            routes.add(routePoint(ps.get(k)));
        }
        return obj("event", "drive", "start", api.fmt(dr.start), "end", api.fmt(dr.end), "duration", duration(dr.seconds()),
                "start_latitude", String.valueOf(a.lat), "start_longitude", String.valueOf(a.lng), "end_latitude", String.valueOf(b.lat),
                "end_longitude", String.valueOf(b.lng), "latitude", String.valueOf(a.lat), "longitude", String.valueOf(a.lng),
                "start_address", api.address(a.lat, a.lng), "end_address", api.address(b.lat, b.lng),
                "route_length", String.valueOf(round2(Track.length(ps, dr.a, dr.b))), "top_speed", String.valueOf(Track.topSpeed(ps, dr.a, dr.b)),
                "avg_speed", String.valueOf(round2(Track.avgSpeed(ps, dr.a, dr.b))), "routes", routes);
    }

    /** api/reports/{stoppage|drives|overspeed|ac|idle|fuel/graph}. */
    Reply report(Req r, int uid, String type) {
        if (!type.matches("stoppage|drives|overspeed|ac|idle|fuel/graph")) {
            return Reply.json(404, Api.msg(0, "Unknown report " + type));
        }
        boolean dated = type.equals("idle") || type.equals("fuel/graph");
        long from = api.time(r.get("start_date"), dated ? null : r.get("start_time"), false);
        long to = api.time(r.get("end_date"), dated ? null : r.get("end_time"), true);
        Reply[] err = {null};
        List<P> ps = points(r, uid, from, to, err);
        if (ps == null) {
            return err[0];
        }
        JsonObject o = obj("status", 1, "device", deviceRef(r));
        JsonArray list = new JsonArray();
        long total = 0;
        switch (type) {
            case "stoppage":
                for (Run st : Track.stops(ps, Math.max(0, r.getInt("min_stop_duration", 0)) * 60L)) {
                    list.add(put(put(put(stopEvent(ps, st), "start", api.fmt(st.start)), "end", api.fmt(st.end)), "duration", duration(st.seconds())));
                }
                return Api.json(put(o, "stoppages", list));
            case "drives":
                List<Run> stops = Track.stops(ps, Math.max(0, r.getInt("min_stop_duration", 10)) * 60L);
                Track.drives(ps, stops).forEach(dr -> list.add(drive(ps, dr, "1".equals(r.get("with_routes")))));
                return Api.json(put(o, "drives", list));
            case "overspeed":
                // speed_limit 0 (as the app sends it): the device's overspeed alert value, else 80
                JsonObject alert = api.alert(r.getInt("device_id", -1), "overspeed");
                int limit = r.getInt("speed_limit", 0) > 0 ? r.getInt("speed_limit", 0)
                        : alert != null ? (int) dbl(s(alert, "value"), 80) : 80;
                for (Run st : Track.runs(ps, p -> p.speed > limit, Math.max(0, r.getInt("duration", 0)))) {
                    int top = st.a;
                    for (int k = st.a; k <= st.b; k++) {
                        top = ps.get(k).speed > ps.get(top).speed ? k : top;
                    }
                    P p = ps.get(top);
                    list.add(put(put(put(put(put(drive(ps, st, false), "event", "overspeed"), "latitude", String.valueOf(p.lat)),
                            "longitude", String.valueOf(p.lng)), "address", api.address(p.lat, p.lng)), "speed_limit", limit));
                }
                return Api.json(put(put(o, "speed_limit", limit), "overSpeeds", list));
            case "ac":
                for (Run st : Track.runs(ps, p -> p.ac, 0)) {
                    list.add(obj("start", api.fmt(st.start), "end", api.fmt(st.end), "duration_seconds", st.seconds()));
                    total += st.seconds();
                }
                return Api.json(put(put(o, "ac_hours", list), "total_duration", total));
            case "idle":
                for (Run st : Track.runs(ps, p -> p.speed == 0 && p.ign, Math.max(0, r.getInt("min_idle_duration", 0)) * 60L)) {
                    P p = ps.get(st.a);
                    list.add(obj("address", api.address(p.lat, p.lng), "latitude", p.lat, "longitude", p.lng, "start_time", api.fmt(st.start),
                            "end_time", api.fmt(st.end), "start_time_tz", api.fmt(st.start), "end_time_tz", api.fmt(st.end), "time", st.seconds(),
                            "formatted_time", duration(st.seconds()), "state", "idle", "finished", st.b + 1 < ps.size()));
                    total += st.seconds();
                }
                return Api.json(put(put(put(o, "timezone", api.zone.getId()), "total_duration", duration(total)), "idles", list));
            default:
                for (P p : ps) {
                    if (p.hasFuel) {
                        JsonArray xy = new JsonArray();
                        xy.add(p.t);
                        xy.add(p.fuel);
                        list.add(xy);
                    }
                }
                return Api.json(put(put(o, "unit", "L"), "data", list));
        }
    }

    /** Seven days ending on the asked date: distance, speeds and times in minutes, each day from its positions. */
    Reply analytics(Req r, int uid) {
        long end = api.time(r.get("date", api.today.toString()), null, true);
        Reply[] err = {null};
        if (points(r, uid, end - 7 * 86400000L + 1, end, err) == null) {
            return err[0];
        }
        Track track = api.tracks.get(r.getInt("device_id", -1));
        LocalDate last = LocalDate.ofInstant(Instant.ofEpochMilli(end), api.zone);
        JsonArray list = new JsonArray();
        for (int d = 6; d >= 0; d--) {
            String day = last.minusDays(d).toString();
            List<P> ps = track.range(api.time(day, null, false), api.time(day, null, true));
            JsonObject t = totals(new JsonObject(), ps);
            list.add(obj("date", day, "distance_travelled", s(t, "distance_travelled"), "max_speed", s(t, "top_speed"), "avg_speed", s(t, "avg_speed"),
                    "moving_time", String.valueOf(Track.seconds(ps, p -> p.speed > 0) / 60),
                    "stoppage_time", String.valueOf(Track.seconds(ps, p -> p.speed == 0) / 60),
                    "idle_time", String.valueOf(Track.seconds(ps, p -> p.speed == 0 && p.ign) / 60)));
        }
        return ok("unit_of_time", "minutes", "analytics", list);
    }

    /** Rises of the fuel level of 5 litres or more, with the distance and fuel used since the previous one. */
    Reply fuelFillings(Req r, int uid) {
        Reply[] err = {null};
        List<P> ps = points(r, uid, api.time(r.get("start_date"), null, false), api.time(r.get("end_date"), null, true), err);
        if (ps == null) {
            return err[0];
        }
        JsonObject d = api.devices.get(r.getInt("device_id", -1));
        double rate = d.has("fuel_rate") ? d.get("fuel_rate").getAsDouble() : 100;
        String fuelType = d.has("fuel_type") ? s(d, "fuel_type") : "Diesel";
        long since = ps.isEmpty() ? 0 : ps.get(0).t;
        JsonArray list = new JsonArray();
        for (Track.Filling f : Track.fillings(ps, 5)) {
            List<P> leg = api.tracks.get(i(d, "id")).range(since, f.at.t);
            double km = leg.size() < 2 ? 0 : Track.length(leg, 0, leg.size() - 1);
            double used = Math.max(0, (leg.isEmpty() ? f.before : leg.get(0).fuel) - f.before), litres = round2(f.after - f.before);
            String at = api.fmt(f.at.t);
            list.add(obj("id", f.at.id, "filling_date", at.substring(0, 10), "filling_time", at.substring(11), "quantity", String.valueOf(litres),
                    "rate_per_unit", String.valueOf(rate), "cost_per_unit", String.valueOf(rate), "amount_paid", String.valueOf(round2(litres * rate)),
                    "usage", String.valueOf(round2(used)), "average_per_unit", String.valueOf(used > 0 ? round2(km / used) : 0),
                    "odometer", (int) Math.round(d.get("odometer").getAsDouble()), "fuel_type_name", fuelType,
                    "fuel_type", obj("name", fuelType, "unit", "L"), "latitude", f.at.lat, "longitude", f.at.lng, "address", api.address(f.at.lat, f.at.lng)));
            since = f.at.t;
        }
        return ok("fuel_fillings", list);
    }
}
