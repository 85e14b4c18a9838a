/*
 * Turns JSON replies into location and geofence objects. parseLocation and parseRegeocode fill a
 * caller-supplied CmccLocation in place and return it. parsePoiFences appends one GeoFence per
 * element of a "poi" array; each fence is built by parsePoiFence, which calls parsePolyline to
 * turn a boundary string into a DPoint list. parseLocation reports failure through error codes on
 * the CmccLocation, whereas the reverse-geocode and POI parsers print JSON errors and return
 * whatever was filled so far.
 */
package com.obnofen.api.util;

import android.text.TextUtils;

import com.obnofen.api.fence.DPoint;
import com.obnofen.api.fence.DistrictItem;
import com.obnofen.api.fence.GeoFence;
import com.obnofen.api.fence.PoiItem;
import com.obnofen.api.location.CmccLocation;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationJsonParser {
    /**
     * Only code 1000 is parsed. Any other code sets error 6, including a missing code, because
     * optInt gives 0. A missing or non-object "result" makes getJSONObject throw, which sets error
     * 5. Missing numeric keys come back from optDouble as NaN, and missing strings come back as
     * "".
     */
    public static final CmccLocation parseLocation(JSONObject jSONObject, CmccLocation cmccLocation) {
        try {
            if (jSONObject.optInt("code") == 1000) {
                JSONObject jSONObject2 = jSONObject.getJSONObject("result");
                // The raw provider written here is always replaced below by "gps" or "lbs".
                cmccLocation.setProvider(jSONObject2.optString("provider"));
                String optString = jSONObject2.optString("provider");
                // An empty or absent provider gives type 5 with "gps", "1" gives type 1 with
                // "lbs", and any other value such as "2" gives type 4 with "lbs".
                if (TextUtils.isEmpty(optString)) {
                    cmccLocation.setLocationType(5);
                    cmccLocation.setProvider("gps");
                } else if (optString.equals("1")) {
                    cmccLocation.setLocationType(1);
                    cmccLocation.setProvider("lbs");
                } else {
                    cmccLocation.setLocationType(4);
                    cmccLocation.setProvider("lbs");
                }
                cmccLocation.setLatitude(jSONObject2.optDouble("latitude"));
                cmccLocation.setLongitude(jSONObject2.optDouble("longitude"));
                cmccLocation.setAltitude(jSONObject2.optDouble("altitude"));
                cmccLocation.setAccuracy((float) jSONObject2.optDouble("accuracy"));
                cmccLocation.setAddress(jSONObject2.optString("address"));
                cmccLocation.setCountry(jSONObject2.optString("country"));
                cmccLocation.setProvince(jSONObject2.optString("province"));
                cmccLocation.setCity(jSONObject2.optString("city"));
                cmccLocation.setDistrict(jSONObject2.optString("district"));
                cmccLocation.setStreet(jSONObject2.optString("street"));
                cmccLocation.setStreetNum(jSONObject2.optString("streetNum"));
                cmccLocation.setCityCode(jSONObject2.optString("cityCode"));
                cmccLocation.setAdCode(jSONObject2.optString("adCode"));
                cmccLocation.setPoiName(jSONObject2.optString("poiName"));
                cmccLocation.setAoiName(jSONObject2.optString("aoiName"));
                cmccLocation.setDescription(jSONObject2.optString("description"));
            } else {
                cmccLocation.setErrorCode(6);
                cmccLocation.setErrorInfo(ErrorMessages.getMessage(6));
            }
        } catch (JSONException e) {
            cmccLocation.setErrorCode(5);
            cmccLocation.setErrorInfo(ErrorMessages.getMessage(5));
        }
        return cmccLocation;
    }

    /**
     * Builds a fence holding one PoiItem and a one-element district list from an upper-case POI
     * record. Each key is copied only when present, so absent keys leave their setters uncalled.
     * Null input returns null.
     */
    private static GeoFence parsePoiFence(JSONObject jSONObject) throws Exception {
        if (jSONObject == null) {
            return null;
        }
        GeoFence geoFence = new GeoFence();
        PoiItem poiItem = new PoiItem();
        DistrictItem districtItem = new DistrictItem();
        if (jSONObject.has("NAME")) {
            poiItem.setPoiName(jSONObject.optString("NAME"));
        }
        if (jSONObject.has("CITY_NAME")) {
            poiItem.setCity(jSONObject.optString("CITY_NAME"));
        }
        if (jSONObject.has("ADDRESS")) {
            poiItem.setAddress(jSONObject.optString("ADDRESS"));
        }
        if (jSONObject.has("TELEPHONE")) {
            poiItem.setTel(jSONObject.optString("TELEPHONE"));
        }
        // Empty coordinate strings are skipped so longitude (X) and latitude (Y) stay unset rather
        // than taking optDouble's NaN fallback.
        if (jSONObject.has("X") && !jSONObject.optString("X").equals("")) {
            poiItem.setLon(jSONObject.optDouble("X"));
        }
        if (jSONObject.has("Y") && !jSONObject.optString("Y").equals("")) {
            poiItem.setLat(jSONObject.optDouble("Y"));
        }
        if (jSONObject.has("POIID")) {
            poiItem.setPoiId(jSONObject.optString("POIID"));
        }
        if (jSONObject.has("ADMIN_NAME")) {
            poiItem.setAdname(jSONObject.optString("ADMIN_NAME"));
        }
        if (jSONObject.has("PROVINCE_NAME")) {
            poiItem.setProvince(jSONObject.optString("PROVINCE_NAME"));
        }
        geoFence.setPoiItem(poiItem);
        if (jSONObject.has("citycode")) {
            districtItem.setCityCode(jSONObject.optString("citycode"));
        }
        if (jSONObject.has("adcode")) {
            districtItem.setAdCode(jSONObject.optString("adcode"));
        }
        // ADMIN_NAME feeds both the POI's admin name and the district name.
        if (jSONObject.has("ADMIN_NAME")) {
            districtItem.setDistrictName(jSONObject.optString("ADMIN_NAME"));
        }
        // Points are separated by ';' and the two values inside a point by '|'. A malformed number
        // throws out of this method and on out of parsePoiFences.
        if (jSONObject.has("EX033") && !TextUtils.isEmpty(jSONObject.getString("EX033"))) {
            districtItem.setPolyline(parsePolyline(jSONObject.optString("EX033"), "\\|", ";"));
        }
        List<DistrictItem> arrayList = new ArrayList<>();
        arrayList.add(districtItem);
        geoFence.setDistrictItems(arrayList);
        return geoFence;
    }

    /**
     * Appends to the caller's list and returns it. Fences are added only when "info" equals "OK".
     * A missing "info" or "infocode", or a bad array element, raises a JSONException that is
     * printed and swallowed, leaving the fences added before it. Other exceptions from polyline
     * parsing propagate.
     */
    public static List<GeoFence> parsePoiFences(JSONObject jSONObject, List<GeoFence> list) throws Exception {
        try {
            String string = jSONObject.getString("info");
            if (string != null && string.equals("OK")) {
                // The value is discarded; the call only makes a missing "infocode" abort the parse
                // through JSONException.
                jSONObject.getString("infocode");
                if (jSONObject.has("poi")) {
                    JSONArray jSONArray = jSONObject.getJSONArray("poi");
                    if (jSONArray != null) {
                        int length = jSONArray.length();
                        for (int i = 0; i < length; i++) {
                            list.add(parsePoiFence(jSONArray.getJSONObject(i)));
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * A status of "0" returns the location untouched, and any other status is treated as success.
     * Only keys that are present are copied, so address parts already on the location survive when
     * the reply lacks them. A missing "status" throws a JSONException, which is printed, and the
     * location is returned as is.
     */
    public static CmccLocation parseRegeocode(JSONObject jSONObject, CmccLocation cmccLocation) {
        try {
            if (jSONObject.getString("status").equals("0")) {
                return cmccLocation;
            }
            if (jSONObject.has("regeocode") && jSONObject.getJSONObject("regeocode") != null) {
                JSONObject jSONObject2 = jSONObject.getJSONObject("regeocode");
                cmccLocation.setAddress(jSONObject2.optString("formatted_address"));
                if (jSONObject2.has("addressComponent")) {
                    // The component is read as text and reparsed. A JSON null comes back from
                    // optString as the string "null", and that case is skipped.
                    String optString = jSONObject2.optString("addressComponent");
                    if (!"null".equals(optString)) {
                        JSONObject jSONObject3 = new JSONObject(optString);
                        if (jSONObject3.has("adcode")) {
                            cmccLocation.setAdCode(jSONObject3.optString("adcode"));
                        }
                        if (jSONObject3.has("city")) {
                            cmccLocation.setCity(jSONObject3.optString("city"));
                        }
                        if (jSONObject3.has("citycode")) {
                            cmccLocation.setCityCode(jSONObject3.optString("citycode"));
                        }
                        if (jSONObject3.has("district")) {
                            cmccLocation.setDistrict(jSONObject3.optString("district"));
                        }
                        if (jSONObject3.has("province")) {
                            cmccLocation.setProvince(jSONObject3.optString("province"));
                        }
                        // The country is set to a fixed value whenever a component object is
                        // parsed, whatever it contains.
                        cmccLocation.setCountry("中国");
                        // The area-of-interest name is stored as the POI name.
                        if (jSONObject3.has("aoiName")) {
                            cmccLocation.setPoiName(jSONObject3.optString("aoiName"));
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return cmccLocation;
    }

    /**
     * str2 separates the values within a point and str3 separates points; both are regular
     * expressions passed to String.split. Each point is built with its second value first. For
     * example, "116.3|39.9;116.4|39.8" with "\\|" and ";" gives DPoint(39.9, 116.3) and
     * DPoint(39.8, 116.4). Empty separators or empty input throw.
     */
    public static ArrayList<DPoint> parsePolyline(String str, String str2, String str3) throws Exception {
        if ("".equals(str2)) {
            throw new Exception("empty single split string");
        } else if ("".equals(str3)) {
            throw new Exception("empty double split string");
        } else if (!"".equals(str)) {
            ArrayList<DPoint> arrayList = new ArrayList<>();
            if (str2.equals(str3)) {
                // Same separator for both levels: values alternate between longitude and latitude
                String[] split = str.split(str3);
                // Each odd-indexed value closes a pair with the value before it. For example,
                // "1;2;3;4;5" gives DPoint(2,1) and DPoint(4,3); the trailing 5 has no partner and
                // is dropped.
                double d = 0.0d;
                for (int i = 0; i < split.length; i++) {
                    if (i % 2 == 0) {
                        d = Double.parseDouble(split[i]);
                    } else {
                        arrayList.add(new DPoint(Double.parseDouble(split[i]), d));
                    }
                }
            } else {
                for (String str4 : str.split(str3)) {
                    String[] split2 = str4.split(str2);
                    // Segments with fewer than two parts are skipped, and parts beyond the second
                    // are ignored. Non-numeric values throw NumberFormatException.
                    if (split2.length >= 2) {
                        arrayList.add(new DPoint(Double.parseDouble(split2[1]), Double.parseDouble(split2[0])));
                    }
                }
            }
            return arrayList;
        } else {
            throw new Exception("empty input str");
        }
    }
}
