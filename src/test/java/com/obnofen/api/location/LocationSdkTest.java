/*
 * Drives the location SDK end to end under Robolectric against the test backend, whose recorded
 * requests the tests read back from its "locationRequests" table. Each test fakes what the device
 * senses (a registered LTE cell, Wi-Fi scans, a GPS fix or mock-location setting) through Android
 * shadows, starts a client, service, strategy provider or task, and pumps the main looper until a
 * result reaches the shared results list. Assertions then cover the delivered location, what was
 * sent to the server, and what landed in SQLite, the location store or the upload queue. setUp
 * must run first, because the SDK keeps its stores, listeners and provider flags in statics that
 * would otherwise leak between tests.
 */
package com.obnofen.api.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Parcel;
import android.provider.Settings;
import android.telephony.CellInfo;
import android.telephony.TelephonyManager;
import app.location.KeyProvider;
import app.location.model.AppInfo;
import app.location.model.LocationRecord;
import backend.BackendServer;
import com.google.gson.JsonObject;
import com.obnofen.api.config.ClientOption;
import com.obnofen.api.fence.GeoFence;
import com.obnofen.api.location.provider.BaseLocationProvider;
import com.obnofen.api.location.provider.GeoFenceTask;
import com.obnofen.api.location.provider.StrategyLocationProvider;
import com.obnofen.api.requester.request.JsonRequest;
import com.obnofen.api.service.CmccService;
import com.obnofen.api.util.ClientOptionMapper;
import com.obnofen.api.util.CoordinateConverter2;
import com.obnofen.api.util.NetInfoUtil;
import iot.chinamobile.iotchannel.TestBackend;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.CellIdentityLteBuilder;
import org.robolectric.shadows.CellInfoLteBuilder;
import org.robolectric.shadows.CellSignalStrengthLteBuilder;
import org.robolectric.shadows.ShadowScanResult;
import storage.GpsDbHelper;
import storage.LocationCache;
import storage.LocationStore;

/**
 * The location SDK against the location server stand-in (backend.LocationEndpoints): the client, then
 * the providers, tasks and stores as the client would drive them.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationSdkTest {
    /**
     * Set once per test in setUp; the Robolectric application every SDK object here is built on.
     */
    private Application app;
    /**
     * The shared backend from TestBackend.start, already reset to its seed data, so each table
     * read sees only this test's requests.
     */
    private BackendServer server;
    /**
     * Every location any listener in a test delivers is appended here; tests that start several
     * providers clear it between phases so index 0 is always the newest answer.
     */
    private final List<CmccLocation> results = new ArrayList<>();

    /**
     * Runs before each test, so the server URL system property that
     * networkRequestErrorsReachTheListener changes is set back by TestBackend.start before the
     * next test.
     */
    @Before
    public void setUp() throws Exception {
        server = TestBackend.start();
        app = RuntimeEnvironment.getApplication();
        // The SDK keeps its stores and listeners in statics; each test starts from none.
        setStatic(LocationStore.class, "instance", null);
        setStatic(LocationCache.class, "instance", null);
        setStatic(NetInfoUtil.class, "listener", null);
        setStatic(KeyProvider.class, "started", false);
        BaseLocationProvider.listeners = null;
        // The three provider flags are reset to false by name through reflection; a renamed field
        // makes setUp throw NoSuchFieldException instead of silently keeping old state.
        for (String flag : new String[] {"oneShot", "dispatchStopped", "gpsActive"}) setStatic(BaseLocationProvider.class, flag, false);
        // Both location permissions are granted so the client and providers reach the radio and
        // server paths rather than stopping on a permission check.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @Test
    public void clientRegistersStartsTheServiceAndDeliversTheServersLocation() throws Exception {
        // AttendanceActivity's path: the manifest's key entries are read, CmccService is started, and the
        // strategy provider asks the server about the cells and access points heard.
        radio(-75, "3c:46:d8:10:20:01", -65, "3c:46:d8:10:20:02", -50);
        CmccLocationClient client = new CmccLocationClient(app);
        client.setLocationListener(results::add);
        client.setLocationOption(new CmccLocationClientOption().setNeedAddress(true));
        client.startLocation();
        assertTrue(client.isStarted());
        // Robolectric records started services instead of running them, so the next started intent
        // shows that startLocation asked for CmccService.
        assertEquals(CmccService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // idleUntil pumps the main looper every 10 ms for up to 10 s and throws an AssertionError
        // if no location arrives, because the server's answer lands on an IO thread first.
        TestBackend.idleUntil(() -> !results.isEmpty());
        assertEquals(0, results.get(0).getErrorCode());
        assertEquals("广东省广州市天河区天河路218号", results.get(0).getAddress());
        JsonObject sent = server.store.table("locationRequests").get(0);
        // The request the client sent carries the key string as its appId.
        assertEquals("YOUR_OBNOFEN_API_KEY", sent.get("appId").getAsString());
        client.onDestroy();
    }

    @Test
    public void gpsFixIsStoredThenRefinedWithTheAddressAndQueued() throws Exception {
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        radio(-75, "3c:46:d8:10:20:01", -65, "3c:46:d8:10:20:02", -50);
        // Creates the service and calls onStartCommand with flags 0 and start id 1, so it
        // registers for GPS updates before the fix below is simulated.
        Robolectric.buildService(CmccService.class).create().startCommand(0, 1);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(23.13690);
        fix.setLongitude(113.32500);
        fix.setAccuracy(8f);
        fix.setTime(System.currentTimeMillis());
        shadowOf(manager).simulateLocation(fix);
        // The simulated fix is queued to listeners on the main looper; without this idle the
        // database and the store would still be empty when read.
        shadowOf(android.os.Looper.getMainLooper()).idle();

        // CmccService keeps the raw fix in SQLite and the GCJ-02 one as the last GPS location.
        try (SQLiteDatabase db = new GpsDbHelper(app).getReadableDatabase();
             Cursor c = db.query(GpsDbHelper.TABLE_GPS, new String[] {"LATITUDE", "LONGITUDE"}, null, null, null, null, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals(23.13690, c.getDouble(0), 1e-9);
        }
        CmccLocation stored = LocationStore.getInstance(app).getGpsLocation();
        // The stored GPS location must equal offsetLocation applied to the raw WGS-84 fix, i.e.
        // the store keeps the converted point, while SQLite keeps the raw 23.13690.
        assertEquals(CoordinateConverter2.offsetLocation(wgs(23.13690, 113.32500)).getLatitude(), stored.getLatitude(), 1e-9);

        // GPS only, with the address: PeriodicLocationProvider asks the server (ServerLocationTask).
        StrategyLocationProvider provider = provider(CmccLocationClientOption.CmccLocationMode.Device_Sensors);
        provider.start();
        TestBackend.idleUntil(() -> !results.isEmpty());
        CmccLocation got = results.get(0);
        assertEquals(0, got.getErrorCode());
        assertEquals("gps", got.getProvider());
        assertEquals("广东省广州市天河区天河路218号", got.getAddress());
        // The server is sent the stored fix moved back to WGS-84 and answers it; the SDK moves it to GCJ-02 again.
        com.obnofen.api.fence.DPoint back = CoordinateConverter2.gcj02ToWgs84(stored.getLatitude(), stored.getLongitude());
        JsonObject sent = server.store.table("locationRequests").get(0).getAsJsonObject("gps");
        assertTrue(sent.get("fromGps").getAsBoolean());
        assertEquals(back.getLatitude(), sent.get("latitude").getAsDouble(), 1e-9);
        // Only a 1e-4 tolerance is required here: the back-converted point has to land near the
        // raw fix, not reproduce it exactly.
        assertEquals(23.13690, back.getLatitude(), 1e-4);
        CmccLocation expected = CoordinateConverter2.offsetLocation(wgs(back.getLatitude(), back.getLongitude()));
        assertEquals(expected.getLatitude(), got.getLatitude(), 1e-9);
        assertEquals(expected.getLongitude(), got.getLongitude(), 1e-9);
        // The delivered location is the one queued for upload.
        assertEquals(1, LocationCache.getInstance(app).count());
        assertEquals(got.getLatitude(), provider.getLastLocation().getLatitude(), 1e-9);
    }

    @Test
    public void cellsAndAccessPointsAreLocatedByTheServer() throws Exception {
        radio(-75, "3c:46:d8:10:20:01", -65, "3c:46:d8:10:20:02", -50);
        // Battery_Saving gives a network-only answer, so the provider is expected to be "lbs" and
        // the type Wi-Fi.
        StrategyLocationProvider provider = provider(CmccLocationClientOption.CmccLocationMode.Battery_Saving);
        provider.start();
        TestBackend.idleUntil(() -> !results.isEmpty());
        CmccLocation got = results.get(0);
        assertEquals(0, got.getErrorCode());
        assertEquals("lbs", got.getProvider());
        assertEquals(CmccLocation.LOCATION_TYPE_WIFI, got.getLocationType());
        assertEquals("广东省广州市天河区天河路218号", got.getAddress());
        // The server's reported accuracy, compared with zero tolerance.
        assertEquals(400f, got.getAccuracy(), 0f);
        // The signal-weighted mean of the known cell (weight 45) and access points (220, 280), moved to GCJ-02.
        CmccLocation mean = CoordinateConverter2.offsetLocation(wgs(
                (45 * 23.13752 + 220 * 23.13721 + 280 * 23.13683) / 545, (45 * 113.32451 + 220 * 113.32402 + 280 * 113.32520) / 545));
        assertEquals(mean.getLatitude(), got.getLatitude(), 1e-9);
        assertEquals(mean.getLongitude(), got.getLongitude(), 1e-9);
        JsonObject sent = server.store.table("locationRequests").get(0);
        // cid is the LTE ci 41021 and mcc the "460" string from radio, both sent as integers; both
        // scanned access points go into "wifis".
        assertEquals(41021, sent.getAsJsonArray("cells").get(0).getAsJsonObject().get("cid").getAsInt());
        assertEquals(460, sent.getAsJsonArray("cells").get(0).getAsJsonObject().get("mcc").getAsInt());
        assertEquals(2, sent.getAsJsonArray("wifis").size());
    }

    @Test
    public void networkRequestErrorsReachTheListener() throws Exception {
        // No network: nothing answers at the server's address.
        radio(-75, "3c:46:d8:10:20:01", -65, "3c:46:d8:10:20:02", -50);
        // Port 1 on loopback has no listener, so the request fails to connect and the listener
        // gets code -1 with the generic error text.
        System.setProperty("obnofen.server_url", "http://127.0.0.1:1");
        provider(CmccLocationClientOption.CmccLocationMode.Battery_Saving).start();
        TestBackend.idleUntil(() -> !results.isEmpty());
        assertEquals(-1, results.get(0).getErrorCode());
        assertEquals("其他错误", results.get(0).getErrorInfo());

        // A server error: the HTTP status becomes the error code.
        results.clear();
        // Appending "missing" to the base URL sends the request to a path the server does not
        // serve, and its 404 status is passed on as the error code.
        System.setProperty("obnofen.server_url", server.url() + "missing");
        provider(CmccLocationClientOption.CmccLocationMode.Battery_Saving).start();
        TestBackend.idleUntil(() -> !results.isEmpty());
        assertEquals(404, results.get(0).getErrorCode());

        // An empty result: nothing sent is known to the server.
        results.clear();
        radio(-80, "00:11:22:33:44:55", -60, "00:11:22:33:44:56", -70);
        // Restores the URL the way TestBackend.start sets it, with the trailing slash removed.
        System.setProperty("obnofen.server_url", server.url().replaceAll("/$", ""));
        // Replaces the known cell with tac 9999 and ci 1; together with the two unseeded access
        // points from radio, nothing in the request matches server data.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setAllCellInfo(Collections.singletonList(lte(9999, 1, -80)));
        provider(CmccLocationClientOption.CmccLocationMode.Battery_Saving).start();
        TestBackend.idleUntil(() -> !results.isEmpty());
        assertEquals(CmccLocation.ERROR_CODE_FAILURE_LOCATION, results.get(0).getErrorCode());
        assertEquals("定位结果错误", results.get(0).getErrorInfo());

        // Mock locations allowed on the device, refused by the option: error 15 and no request.
        results.clear();
        // Request count before the refusing provider starts, so the final check proves it sent
        // nothing.
        int sent = server.store.table("locationRequests").size();
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION, 1);
        StrategyLocationProvider refusing = new StrategyLocationProvider(app);
        refusing.addListener(results::add);
        // copyOptions turns the client option into the provider's ClientOption, the same mapping
        // provider() uses, here with mock locations disallowed.
        refusing.setOption(ClientOptionMapper.copyOptions(new CmccLocationClientOption().setMockEnable(false), new ClientOption()));
        refusing.start();
        TestBackend.idleUntil(() -> !results.isEmpty());
        // Allowing mock locations in secure settings while the option refuses them yields error 15
        // without a server call.
        assertEquals(15, results.get(0).getErrorCode());
        assertEquals(sent, server.store.table("locationRequests").size());
    }

    @Test
    public void aLocationKeepsItsExtrasThroughAParcel() {
        CmccLocation fix = new CmccLocation();
        fix.setCity("广州市");
        Bundle extras = new Bundle();
        extras.putString("visitId", "v1");
        fix.setExtras(extras);
        Parcel parcel = Parcel.obtain();
        fix.writeToParcel(parcel, 0);
        // Rewinds the parcel; reading from the write position would start past the data just
        // written.
        parcel.setDataPosition(0);
        CmccLocation copy = CmccLocation.CREATOR.createFromParcel(parcel);
        assertEquals("广州市", copy.getCity());
        // The extras bundle survives the round trip along with plain fields such as the city.
        assertEquals("v1", copy.getExtras().getString("visitId"));
    }

    @Test
    public void uploadQueueKeepsRecordsWithTheirScansUntilDrained() {
        LocationCache queue = LocationCache.getInstance(app);
        // Two records at times 1000 and 2000 ms, each with one cell and one access point.
        queue.save(record(1000L, 23.1375, "3c:46:d8:10:20:01", 41021));
        queue.save(record(2000L, 23.1320, "3c:46:d8:10:20:02", 41022));
        assertEquals(2, queue.count());
        List<LocationRecord> all = queue.loadAll();
        // loadAll keeps save order, so index 1 is the second record, with its nested cell and
        // Wi-Fi fields intact.
        assertEquals(41022, all.get(1).getCellInfos().get(0).getCid());
        assertEquals(460, all.get(1).getCellInfos().get(0).getMcc());
        assertEquals(9513, all.get(1).getCellInfos().get(0).getLac());
        assertEquals("3c:46:d8:10:20:02", all.get(1).getWlanInfos().get(0).getMac());
        // getLocation reports the latest saved record, latitude 23.1320.
        assertEquals(23.1320, queue.getLocation().getLatitude(), 1e-9);
        queue.clear();
        assertEquals(0, queue.count());
        // Once cleared, getLocation still returns a location, with time 0.
        assertEquals(0L, queue.getLocation().getTime());
    }

    @Test
    public void geofenceTaskGetsThePoisAroundAPoint() throws Exception {
        List<List<GeoFence>> answers = new ArrayList<>();
        JSONObject around = new JSONObject().put("keywords", "营业厅").put("latitude", 23.13690).put("longitude", 113.32500)
                .put("radius", 2000).put("size", 5);
        // execute runs the request off the main thread; idleUntil below waits for the callback to
        // add the fence list.
        new GeoFenceTask(new JsonRequest(server.url() + "v2/fence/poi", around), answers::add).execute();
        TestBackend.idleUntil(() -> !answers.isEmpty());
        List<GeoFence> fences = answers.get(0);
        assertEquals(2, fences.size());
        assertEquals("中国移动天河营业厅", fences.get(0).getPoiItem().getPoiName());
        assertEquals(113.32520, fences.get(0).getPoiItem().getLon(), 1e-9);
        assertEquals("440106", fences.get(0).getDistrictItems().get(0).getAdCode());
        assertEquals("中国移动体育西营业厅", fences.get(1).getPoiItem().getPoiName());

        // No keywords: the server refuses and the task answers no fences.
        new GeoFenceTask(new JsonRequest(server.url() + "v2/fence/poi", new JSONObject().put("city", "广州市")), answers::add).execute();
        TestBackend.idleUntil(() -> answers.size() == 2);
        assertTrue(answers.get(1).isEmpty());
    }

    /** The strategy provider with a client option copied as CmccLocationClient copies it, results to this test. */
    private StrategyLocationProvider provider(CmccLocationClientOption.CmccLocationMode mode) {
        // Address lookup is on in every provider this helper builds, which is why the tests expect
        // an address in each answer.
        CmccLocationClientOption option = new CmccLocationClientOption().setNeedAddress(true);
        option.setLocationMode(mode);
        StrategyLocationProvider provider = new StrategyLocationProvider(app);
        provider.addListener(results::add);
        provider.setOption(ClientOptionMapper.copyOptions(option, new ClientOption()));
        return provider;
    }

    /** The device hears the LTE cell 460/0/9513/41021 at cellDbm and two access points. */
    private void radio(int cellDbm, String bssid1, int rssi1, String bssid2, int rssi2) {
        // One registered LTE cell, mcc 460, mnc 00, tac 9513, ci 41021, replacing any cells set
        // earlier in the test.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
                .setAllCellInfo(Collections.singletonList(lte(9513, 41021, cellDbm)));
        // Two WPA2 scan results at 2412 and 2437 MHz; only their BSSIDs and RSSIs vary between
        // calls.
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setScanResults(Arrays.asList(
                ShadowScanResult.newInstance("CMCC-TH", bssid1, "[WPA2]", rssi1, 2412),
                ShadowScanResult.newInstance("CMCC-TH-2", bssid2, "[WPA2]", rssi2, 2437)));
    }

    /**
     * Builds a registered LTE cell with mcc 460 and mnc 00; dbm goes in as RSRP, the signal
     * strength the SDK reads.
     */
    private static CellInfo lte(int tac, int ci, int dbm) {
        return CellInfoLteBuilder.newBuilder()
                .setCellIdentity(CellIdentityLteBuilder.newBuilder().setMcc("460").setMnc("00").setTac(tac).setCi(ci).build())
                .setCellSignalStrength(CellSignalStrengthLteBuilder.newBuilder().setRsrp(dbm).build())
                .setRegistered(true).build();
    }

    /**
     * A bare location holding only latitude and longitude, used as input to offsetLocation when
     * computing expected GCJ-02 points.
     */
    private static CmccLocation wgs(double lat, double lng) {
        CmccLocation l = new CmccLocation();
        l.setLatitude(lat);
        l.setLongitude(lng);
        return l;
    }

    /**
     * A queue record with fixed longitude 113.32 and network "4G", one cell (mcc 460, lac 9513,
     * signal -75) and one access point at RSSI -60.
     */
    private static LocationRecord record(long time, double lat, String bssid, int cid) {
        LocationRecord r = new LocationRecord();
        r.setTime(time);
        r.setLatitude(lat);
        r.setLongitude(113.32);
        r.setNetwork("4G");
        AppInfo.CellInfo cell = new AppInfo.CellInfo();
        cell.setMcc(460);
        cell.setLac(9513);
        cell.setCid(cid);
        cell.setSignal(-75);
        AppInfo.WlanInfo wlan = new AppInfo.WlanInfo();
        wlan.setSsid("CMCC-TH");
        wlan.setMac(bssid);
        wlan.setRssi(-60);
        r.setCellInfos(Collections.singletonList(cell));
        r.setWlanInfos(Collections.singletonList(wlan));
        return r;
    }

    /**
     * Writes a static field, private or not, by name; the null receiver works only because the
     * field is static.
     */
    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }
}
