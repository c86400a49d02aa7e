package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/**
 * Stand-in for the tracking backend API server (not the real one): the stored positions of one
 * device and what the reports compute from them (totals, stops, drives, runs, fuel fillings).
 */
final class Track {

    /** One stored position. */
    static final class P {
        int id, speed, angle;
        long t;
        double lat, lng, fuel;
        boolean ign, ac, hasFuel;
    }

    /** A run of consecutive points [a..b]; end is the time of the point after it (or of b). */
    static final class Run {
        final int a, b;
        final long start, end;

        Run(int a, int b, long start, long end) {
            this.a = a;
            this.b = b;
            this.start = start;
            this.end = end;
        }

        long seconds() {
            return (end - start) / 1000;
        }
    }

    /** A fuel filling: level before and after, at the point where the rise ended. */
    static final class Filling {
        P at;
        double before, after;
    }

    final List<P> points = new ArrayList<>();

    /**
     * Builds the positions from the seed's day rows [HH:MM, lat, lng, speed, ignition, ac, fuel]
     * for each of the last {@code days} days ending {@code today}: one point a minute while moving,
     * one every 15 minutes while standing.
     */
    static Track build(JsonArray rows, int days, LocalDate today, ZoneId zone, int firstId) {
        Track track = new Track();
        int id = firstId;
        for (int d = days - 1; d >= 0; d--) {
            long midnight = today.minusDays(d).atStartOfDay(zone).toInstant().toEpochMilli();
            for (int k = 0; k < rows.size(); k++) {
                JsonArray a = rows.get(k).getAsJsonArray();
                JsonArray b = k + 1 < rows.size() ? rows.get(k + 1).getAsJsonArray() : null;
                long ta = minutes(a.get(0).getAsString()) * 60L;
                long tb = b == null ? ta + 1 : minutes(b.get(0).getAsString()) * 60L;
                boolean moving = a.get(3).getAsInt() > 0 || (b != null && b.get(3).getAsInt() > 0);
                long step = moving ? 60 : 900;
                for (long s = ta; s < tb; s += step) {
                    double f = b == null ? 0 : (double) (s - ta) / (tb - ta);
                    P p = new P();
                    p.id = id++;
                    p.t = midnight + s * 1000;
                    p.lat = mix(a, b, 1, f);
                    p.lng = mix(a, b, 2, f);
                    p.speed = (int) Math.round(mix(a, b, 3, f));
                    p.ign = a.get(4).getAsInt() == 1;
                    p.ac = a.get(5).getAsInt() == 1;
                    p.hasFuel = !a.get(6).isJsonNull();
                    p.fuel = p.hasFuel ? Math.round(mix(a, b, 6, f) * 10) / 10.0 : 0;
                    track.points.add(p);
                }
            }
        }
        // heading: towards the next distinct position, otherwise the previous heading
        List<P> ps = track.points;
        for (int i = 0; i < ps.size(); i++) {
            P p = ps.get(i);
            P n = i + 1 < ps.size() ? ps.get(i + 1) : null;
            if (n != null && (n.lat != p.lat || n.lng != p.lng)) {
                p.angle = (int) Math.round(bearing(p, n));
            } else if (i > 0) {
                p.angle = ps.get(i - 1).angle;
            }
        }
        return track;
    }

    private static long minutes(String hhmm) {
        String[] parts = hhmm.split(":");
        return Integer.parseInt(parts[0]) * 60L + Integer.parseInt(parts[1]);
    }

    private static double mix(JsonArray a, JsonArray b, int i, double f) {
        JsonElement x = a.get(i);
        if (x.isJsonNull()) {
            return 0;
        }
        if (b == null || b.get(i).isJsonNull()) {
            return x.getAsDouble();
        }
        return x.getAsDouble() + (b.get(i).getAsDouble() - x.getAsDouble()) * f;
    }

    /** The positions with from <= time <= to. */
    List<P> range(long from, long to) {
        List<P> out = new ArrayList<>();
        for (P p : points) {
            if (p.t >= from && p.t <= to) {
                out.add(p);
            }
        }
        return out;
    }

    static double km(P a, P b) {
        double r = 6371.0;
        double dLat = Math.toRadians(b.lat - a.lat), dLng = Math.toRadians(b.lng - a.lng);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(a.lat)) * Math.cos(Math.toRadians(b.lat)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * r * Math.asin(Math.sqrt(h));
    }

    static double bearing(P a, P b) {
        double y = Math.sin(Math.toRadians(b.lng - a.lng)) * Math.cos(Math.toRadians(b.lat));
        double x = Math.cos(Math.toRadians(a.lat)) * Math.sin(Math.toRadians(b.lat))
                - Math.sin(Math.toRadians(a.lat)) * Math.cos(Math.toRadians(b.lat)) * Math.cos(Math.toRadians(b.lng - a.lng));
        return (Math.toDegrees(Math.atan2(y, x)) + 360) % 360;
    }

    /** Length in km of the points a..b (inclusive). */
    static double length(List<P> ps, int a, int b) {
        double sum = 0;
        for (int i = a; i < b; i++) {
            sum += km(ps.get(i), ps.get(i + 1));
        }
        return sum;
    }

    static int topSpeed(List<P> ps, int a, int b) {
        int top = 0;
        for (int i = a; i <= b; i++) {
            top = Math.max(top, ps.get(i).speed);
        }
        return top;
    }

    /** Mean of the non-zero speeds of a..b. */
    static double avgSpeed(List<P> ps, int a, int b) {
        double sum = 0;
        int n = 0;
        for (int i = a; i <= b; i++) {
            if (ps.get(i).speed > 0) {
                sum += ps.get(i).speed;
                n++;
            }
        }
        return n == 0 ? 0 : sum / n;
    }

    /** Seconds between each point and the next that the predicate counts (the first point's state holds until the next). */
    static long seconds(List<P> ps, Predicate<P> when) {
        long sum = 0;
        for (int i = 0; i + 1 < ps.size(); i++) {
            if (when.test(ps.get(i))) {
                sum += (ps.get(i + 1).t - ps.get(i).t) / 1000;
            }
        }
        return sum;
    }

    /** Maximal runs of consecutive points matching the predicate, at least minSeconds long (and longer than 0). */
    static List<Run> runs(List<P> ps, Predicate<P> when, long minSeconds) {
        List<Run> out = new ArrayList<>();
        for (int i = 0; i < ps.size(); i++) {
            if (!when.test(ps.get(i))) {
                continue;
            }
            int j = i;
            while (j + 1 < ps.size() && when.test(ps.get(j + 1))) {
                j++;
            }
            long end = j + 1 < ps.size() ? ps.get(j + 1).t : ps.get(j).t;
            Run run = new Run(i, j, ps.get(i).t, end);
            if (run.seconds() > 0 && run.seconds() >= minSeconds) {
                out.add(run);
            }
            i = j;
        }
        return out;
    }

    static List<Run> stops(List<P> ps, long minSeconds) {
        return runs(ps, p -> p.speed == 0, minSeconds);
    }

    /**
     * The drives between the given stops: from the first point after a stop to the first point of
     * the next stop (the arrival), kept when they hold a moving point.
     */
    static List<Run> drives(List<P> ps, List<Run> stops) {
        List<Run> out = new ArrayList<>();
        int from = 0;
        for (int k = 0; k <= stops.size(); k++) {
            int to = k < stops.size() ? stops.get(k).a : ps.size() - 1;
            boolean moves = false;
            for (int i = from; i <= to && i < ps.size(); i++) {
                moves |= ps.get(i).speed > 0;
            }
            if (moves && from < to) {
                out.add(new Run(from, to, ps.get(from).t, ps.get(to).t));
            }
            if (k < stops.size()) {
                from = stops.get(k).b + 1;
            }
        }
        return out;
    }

    /** Rises of the fuel level of at least minRise litres, consecutive rising steps merged. */
    static List<Filling> fillings(List<P> ps, double minRise) {
        List<Filling> out = new ArrayList<>();
        for (int i = 0; i + 1 < ps.size(); i++) {
            if (!ps.get(i).hasFuel || ps.get(i + 1).fuel - ps.get(i).fuel <= 0.5) {
                continue;
            }
            int j = i + 1;
            while (j + 1 < ps.size() && ps.get(j + 1).fuel - ps.get(j).fuel > 0.5) {
                j++;
            }
            if (ps.get(j).fuel - ps.get(i).fuel >= minRise) {
                Filling f = new Filling();
                f.at = ps.get(j);
                f.before = ps.get(i).fuel;
                f.after = ps.get(j).fuel;
                out.add(f);
            }
            i = j;
        }
        return out;
    }
}
