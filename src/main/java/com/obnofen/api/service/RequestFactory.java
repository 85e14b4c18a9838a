/*
 * Turns one AppInfo scan plus the client's UploadConfig into a JsonRequest for LOCATION_PATH on
 * the server chosen by serverUrl. The body carries the credentials from KeyProvider, the device
 * and network, one object per cell and per Wi-Fi entry in scan order, and a gps object taken from
 * the option; the connect timeout also comes from the option.
 */
package com.obnofen.api.service;

import com.obnofen.api.config.UploadConfig;
import com.obnofen.api.location.CmccLocationClientOption;
import com.obnofen.api.requester.request.JsonRequest;
import com.obnofen.api.scan.AppInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

import app.location.KeyProvider;
import app.location.constants.ProviderState;

/**
 * Builds the SDK's requests to its location server (ProviderState.SERVER_URL, port PORT_A).
 * The JVM system property "obnofen.server_url", when set, replaces the server's base URL.
 */
public class RequestFactory {

    static final String LOCATION_PATH = "/v2/location";

    static String serverUrl(CmccLocationClientOption.CmccLocationProtocol protocol) {
        String url = ProviderState.SERVER_URL + ":" + ProviderState.PORT_A;
        if (protocol == CmccLocationClientOption.CmccLocationProtocol.HTTPS && url.startsWith("http://")) {
            url = "https://" + url.substring("http://".length());
        }
        // A set property wins outright: the protocol rewrite above does not apply to it, and
        // LOCATION_PATH is appended to it as given.
        return System.getProperty("obnofen.server_url", url);
    }

    /**
     * The network location request for one scan: the credentials, the device, the cells and
     * Wi-Fi access points seen, and the GPS fix sent along (latitude -1 when there is none).
     */
    public static JsonRequest createLocationRequest(AppInfo appInfo, String deviceId, UploadConfig option,
                                                    Map<String, String> macAddress) {
        JSONObject body = new JSONObject();
        try {
            body.put("appId", KeyProvider.getAppId());
            body.put("appKey", KeyProvider.getAppKey());
            body.put("deviceId", deviceId);
            // A null map sends JSON null, but a map without a "mac" entry yields a null value, and
            // org.json's put then drops the key altogether.
            body.put("mac", macAddress == null ? JSONObject.NULL : macAddress.get("mac"));
            body.put("network", appInfo.getNetworkType());
            body.put("needAddress", option.isNeedAddress());
            // The coordinate type goes out as its enum constant name.
            body.put("coordType", option.getCoordType() == null ? JSONObject.NULL : option.getCoordType().name());
            JSONArray cells = new JSONArray();
            for (AppInfo.CellEntry cell : appInfo.getCells()) {
                JSONObject c = new JSONObject();
                // Unknown ids arrive as -1 from CellEntry's defaults and are sent as such.
                c.put("cid", cell.getCellId());
                c.put("lac", cell.getAreaCode());
                c.put("sid", cell.getSid());
                c.put("mcc", cell.getMcc());
                c.put("mnc", cell.getNetworkCode());
                c.put("signal", cell.getSignalStrength());
                cells.put(c);
            }
            body.put("cells", cells);
            JSONArray wifis = new JSONArray();
            for (AppInfo.WifiEntry wifi : appInfo.getWifis()) {
                JSONObject w = new JSONObject();
                w.put("ssid", wifi.getSsid());
                w.put("bssid", wifi.getBssid());
                w.put("rssi", wifi.getRssi());
                wifis.put(w);
            }
            body.put("wifis", wifis);
            JSONObject gps = new JSONObject();
            gps.put("fromGps", option.isFromGps());
            gps.put("latitude", option.getLatitude());
            gps.put("longitude", option.getLongitude());
            gps.put("altitude", option.getAltitude());
            gps.put("accuracy", (double) option.getAccuracy());
            body.put("gps", gps);
        } catch (JSONException e) {
            // put only fails for non-finite numbers, which the fields above never hold
            throw new IllegalStateException(e);
        }
        JsonRequest request = new JsonRequest(serverUrl(option.getLocationProtocol()) + LOCATION_PATH, body);
        // The long timeout is narrowed to int; values above Integer.MAX_VALUE would wrap.
        request.setConnectTimeout((int) option.getHttpTimeOut());
        return request;
    }
}
