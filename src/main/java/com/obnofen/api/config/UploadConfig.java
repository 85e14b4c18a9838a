/*
 * A mutable bean for the network provider that holds two kinds of state: settings, and the GPS fix
 * that is sent along with a scan. Every field keeps the default written at its declaration until
 * its setter runs, and the setters store their argument without any check. The location cache
 * option is stored under the name scanCacheEnable, so it is written with setLocationCacheEnable
 * and read back with isScanCacheEnable. The four fix fields start at -1, and fromGps starts false;
 * nothing here ties them together, so each one has to be set by its caller.
 */
package com.obnofen.api.config;

import com.obnofen.api.location.CmccLocationClientOption;
import com.obnofen.api.location.CoordinateConverter;

/**
 * The options of the network (cell and Wi-Fi) provider and what it uploads: besides the settings
 * copied by ClientOptionMapper.copyToSettings, the GPS fix sent along with the scan (-1 where
 * there is none).
 */
public class UploadConfig {

    private long httpTimeOut = 30 * 1000;
    private CmccLocationClientOption.CmccLocationProtocol locationProtocol = CmccLocationClientOption.CmccLocationProtocol.HTTP;
    private boolean mockEnable = true;
    private boolean wifiScan = true;
    /**
     * Has no setter of its own name; only setLocationCacheEnable writes it. The default is true.
     */
    private boolean scanCacheEnable = true;
    /**
     * Starts false, so scans are not asynchronous unless setAsyncScan(true) is called.
     */
    private boolean asyncScan;
    private CmccLocationClientOption.CmccLocationMode locationMode = CmccLocationClientOption.CmccLocationMode.Hight_Accuracy;
    private boolean gpsFirst;
    private boolean onceLocationLatest;
    private boolean onceLocation;
    private long interval = 2000;
    private CoordinateConverter.CoordType coordType = CoordinateConverter.CoordType.ALIYUN;
    private boolean needAddress;
    private boolean sensorEnable;
    /**
     * Written as 10 * 1000, i.e. 10,000 ms, or 10 s.
     */
    private long gpsValidTime = 10 * 1000;
    /**
     * Set only by setFromGps; storing coordinates leaves it as it was.
     */
    private boolean fromGps;
    /**
     * The -1 values mark a missing fix. A reader should see -1 in all four before treating the
     * upload as having no GPS position.
     */
    private double latitude = -1;
    private double longitude = -1;
    private double altitude = -1;
    /**
     * A float, unlike the three double coordinates, with the same -1 meaning no fix.
     */
    private float accuracy = -1;

    public long getHttpTimeOut() {
        return httpTimeOut;
    }

    public void setHttpTimeOut(long httpTimeOut) {
        this.httpTimeOut = httpTimeOut;
    }

    public CmccLocationClientOption.CmccLocationProtocol getLocationProtocol() {
        return locationProtocol;
    }

    public void setLocationProtocol(CmccLocationClientOption.CmccLocationProtocol locationProtocol) {
        this.locationProtocol = locationProtocol;
    }

    public boolean isMockEnable() {
        return mockEnable;
    }

    public void setMockEnable(boolean mockEnable) {
        this.mockEnable = mockEnable;
    }

    public boolean isWifiScan() {
        return wifiScan;
    }

    public void setWifiScan(boolean wifiScan) {
        this.wifiScan = wifiScan;
    }

    /** The location cache option turns on reuse of the last scan. */
    public void setLocationCacheEnable(boolean locationCacheEnable) {
        // No field named locationCacheEnable exists and there is no matching getter; the value can
        // be read back only through isScanCacheEnable.
        this.scanCacheEnable = locationCacheEnable;
    }

    public boolean isScanCacheEnable() {
        return scanCacheEnable;
    }

    public boolean isAsyncScan() {
        return asyncScan;
    }

    public void setAsyncScan(boolean asyncScan) {
        this.asyncScan = asyncScan;
    }

    public CmccLocationClientOption.CmccLocationMode getLocationMode() {
        return locationMode;
    }

    public void setLocationMode(CmccLocationClientOption.CmccLocationMode locationMode) {
        this.locationMode = locationMode;
    }

    public boolean isGpsFirst() {
        return gpsFirst;
    }

    public void setGpsFirst(boolean gpsFirst) {
        this.gpsFirst = gpsFirst;
    }

    public boolean isOnceLocationLatest() {
        return onceLocationLatest;
    }

    public void setOnceLocationLatest(boolean onceLocationLatest) {
        this.onceLocationLatest = onceLocationLatest;
    }

    public boolean isOnceLocation() {
        return onceLocation;
    }

    public void setOnceLocation(boolean onceLocation) {
        this.onceLocation = onceLocation;
    }

    public long getInterval() {
        return interval;
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    public CoordinateConverter.CoordType getCoordType() {
        return coordType;
    }

    public void setCoordType(CoordinateConverter.CoordType coordType) {
        this.coordType = coordType;
    }

    public boolean isNeedAddress() {
        return needAddress;
    }

    public void setNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
    }

    public boolean isSensorEnable() {
        return sensorEnable;
    }

    public void setSensorEnable(boolean sensorEnable) {
        this.sensorEnable = sensorEnable;
    }

    /** How long (ms) a GPS fix keeps network results from replacing it. */
    public long getGpsValidTime() {
        return gpsValidTime;
    }

    public void setGpsValidTime(long gpsValidTime) {
        // Any long is stored, zero and negative included.
        this.gpsValidTime = gpsValidTime;
    }

    public boolean isFromGps() {
        return fromGps;
    }

    public void setFromGps(boolean fromGps) {
        // Independent of the coordinate setters: setting a latitude does not turn this on, and
        // turning it on does not replace a -1.
        this.fromGps = fromGps;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        // No range check: any double is kept, -1 included, and -1 still reads as no fix.
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getAltitude() {
        return altitude;
    }

    public void setAltitude(double altitude) {
        this.altitude = altitude;
    }

    public float getAccuracy() {
        return accuracy;
    }

    public void setAccuracy(float accuracy) {
        // Stored as given; pass -1 to mark a missing accuracy again.
        this.accuracy = accuracy;
    }
}
