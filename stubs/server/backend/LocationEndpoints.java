// Part of the backend stand-in (see BackendServer): the location SDK's server (com.obnofen.api,
// ProviderState.SERVER_URL), reached through the JVM property "obnofen.server_url" set to url().
// POST v2/location (RequestFactory.createLocationRequest) answers a position worked out from what the
// request carries: a GPS fix sent along (gps.fromGps with a latitude other than -1) is kept and given
// the address of the nearest known place; otherwise the signal-weighted mean of the cells (by
// mcc/mnc/lac/cid, table locationCells) and access points (by bssid, table locationWifis) it knows,
// answered in the SDK's shape {"code":1000,"result":{provider, latitude, longitude, accuracy, address …}}
// (LocationJsonParser). None known: code 1001 with no result, which the SDK reads as error 6.
// POST v2/fence/poi answers a POI search for geofences (GeoFenceTask, LocationJsonParser.parsePoiFences)
// from table locationPois. Each request is kept in table locationRequests. Coordinates are WGS-84.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.List;

public final class LocationEndpoints {
    private LocationEndpoints() {
    }

    /** The answer code of a found position (LocationJsonParser takes only this one). */
    static final int FOUND = 1000;
    /** The answer code when nothing sent is known. */
    static final int NO_RESULT = 1001;

    static void register(BackendServer b) {
        b.plain("POST", "v2/location", r -> locate(b.store, r.body));
        b.plain("POST", "v2/fence/poi", r -> searchPois(b.store, r.body));
    }

    static JsonObject locate(Store s, JsonObject req) {
        s.table("locationRequests").add(req.deepCopy());
        boolean needAddress = req.has("needAddress") && req.get("needAddress").getAsBoolean();
        JsonObject gps = req.has("gps") && req.get("gps").isJsonObject() ? req.getAsJsonObject("gps") : null;
        JsonObject result = new JsonObject();
        JsonObject place;
        if (gps != null && num(gps, "latitude", -1) != -1 && num(gps, "longitude", -1) != -1
                && gps.has("fromGps") && gps.get("fromGps").getAsBoolean()) {
            double lat = num(gps, "latitude", 0);
            double lng = num(gps, "longitude", 0);
            place = nearest(s, lat, lng);
            result.addProperty("provider", "");
            result.addProperty("latitude", lat);
            result.addProperty("longitude", lng);
            result.addProperty("accuracy", num(gps, "accuracy", 0));
        } else {
            double sumW = 0, sumLat = 0, sumLng = 0, best = 0;
            boolean wifi = false;
            place = null;
            for (JsonElement e : array(req, "cells")) {
                JsonObject c = e.getAsJsonObject();
                JsonObject known = null;
                for (JsonObject row : s.table("locationCells")) {
                    if (same(row, c, "mcc") && same(row, c, "mnc") && same(row, c, "lac") && same(row, c, "cid")) known = row;
                }
                if (known == null) continue;
                double w = weight(num(c, "signal", -113));
                sumW += w;
                sumLat += w * num(known, "latitude", 0);
                sumLng += w * num(known, "longitude", 0);
                if (w > best) {
                    best = w;
                    place = known;
                }
            }
            for (JsonElement e : array(req, "wifis")) {
                JsonObject a = e.getAsJsonObject();
                String bssid = Store.str(a, "bssid");
                JsonObject known = null;
                for (JsonObject row : s.table("locationWifis")) {
                    if (bssid != null && bssid.equalsIgnoreCase(Store.str(row, "bssid"))) known = row;
                }
                if (known == null) continue;
                // An access point reaches tens of metres, a cell a few hundred: the same signal counts more.
                double w = 4 * weight(num(a, "rssi", -100));
                sumW += w;
                sumLat += w * num(known, "latitude", 0);
                sumLng += w * num(known, "longitude", 0);
                wifi = true;
                if (w > best) {
                    best = w;
                    place = known;
                }
            }
            if (sumW == 0) {
                JsonObject none = new JsonObject();
                none.addProperty("code", NO_RESULT);
                none.addProperty("message", "无定位结果");
                return none;
            }
            result.addProperty("provider", wifi ? "4" : "1");
            result.addProperty("latitude", sumLat / sumW);
            result.addProperty("longitude", sumLng / sumW);
            result.addProperty("accuracy", wifi ? 40.0 : 300.0);
        }
        String[] fields = {"province", "city", "district", "street", "streetNum", "cityCode", "adCode", "poiName"};
        if (needAddress && place != null) {
            result.addProperty("country", "中国");
            for (String f : fields) result.addProperty(f, Store.str(place, f));
            result.addProperty("address", Store.str(place, "province") + Store.str(place, "city") + Store.str(place, "district")
                    + Store.str(place, "street") + Store.str(place, "streetNum"));
        } else {
            result.addProperty("address", "");
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("code", FOUND);
        answer.add("result", result);
        return answer;
    }

    /**
     * POIs for geofences: those whose name holds the keywords, of the type and city when given, and
     * within radius metres of (latitude, longitude) when a centre is given; at most size of them,
     * nearest first. Keywords missing: info INVALID_PARAMS.
     */
    static JsonObject searchPois(Store s, JsonObject req) {
        s.table("locationRequests").add(req.deepCopy());
        JsonObject answer = new JsonObject();
        String keywords = Store.str(req, "keywords");
        if (keywords == null || keywords.trim().isEmpty()) {
            answer.addProperty("info", "INVALID_PARAMS");
            answer.addProperty("infocode", "20000");
            return answer;
        }
        String type = Store.str(req, "poiType");
        String city = Store.str(req, "city");
        boolean around = req.has("latitude") && req.has("longitude");
        double lat = num(req, "latitude", 0), lng = num(req, "longitude", 0);
        double radius = num(req, "radius", 3000);
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject poi : s.table("locationPois")) {
            String name = Store.str(poi, "NAME");
            if (name == null || !name.contains(keywords.trim())) continue;
            if (type != null && !type.isEmpty() && !type.equals(Store.str(poi, "TYPE"))) continue;
            if (city != null && !city.isEmpty() && !city.equals(Store.str(poi, "CITY_NAME")) && !city.equals(Store.str(poi, "citycode"))) continue;
            if (around && distance(lat, lng, num(poi, "Y", 0), num(poi, "X", 0)) > radius) continue;
            found.add(poi);
        }
        if (around) found.sort((a, c) -> Double.compare(distance(lat, lng, num(a, "Y", 0), num(a, "X", 0)),
                distance(lat, lng, num(c, "Y", 0), num(c, "X", 0))));
        int size = (int) num(req, "size", 10);
        JsonArray poi = new JsonArray();
        for (int i = 0; i < found.size() && i < size; i++) poi.add(found.get(i).deepCopy());
        answer.addProperty("info", "OK");
        answer.addProperty("infocode", "10000");
        answer.addProperty("count", poi.size());
        answer.add("poi", poi);
        return answer;
    }

    /** The known place (cell or access point) nearest to a position. */
    private static JsonObject nearest(Store s, double lat, double lng) {
        JsonObject best = null;
        double bestD = Double.MAX_VALUE;
        List<JsonObject> all = new ArrayList<>(s.table("locationWifis"));
        all.addAll(s.table("locationCells"));
        for (JsonObject row : all) {
            double d = distance(lat, lng, num(row, "latitude", 0), num(row, "longitude", 0));
            if (d < bestD) {
                bestD = d;
                best = row;
            }
        }
        return best;
    }

    /** A signal in dBm as a weight: -40 dBm (very strong) gives 80, -113 (the floor) gives 7. */
    private static double weight(double dbm) {
        return Math.max(1, 120 + Math.max(-119, Math.min(-20, dbm)));
    }

    private static double distance(double lat1, double lng1, double lat2, double lng2) {
        double r1 = Math.toRadians(lat1), r2 = Math.toRadians(lat2);
        double a = Math.pow(Math.sin((r1 - r2) / 2), 2)
                + Math.cos(r1) * Math.cos(r2) * Math.pow(Math.sin(Math.toRadians(lng1 - lng2) / 2), 2);
        return 2 * 6378137 * Math.asin(Math.sqrt(a));
    }

    private static boolean same(JsonObject a, JsonObject b, String f) {
        return a.has(f) && b.has(f) && a.get(f).getAsLong() == b.get(f).getAsLong();
    }

    private static double num(JsonObject o, String f, double dflt) {
        JsonElement e = o.get(f);
        return e == null || e.isJsonNull() ? dflt : e.getAsDouble();
    }

    private static JsonArray array(JsonObject o, String f) {
        JsonElement e = o.get(f);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }
}
