/*
 * A mutable bean of the settings the strategy provider reads, one getter and setter per field plus
 * isCheckMock, which is derived from mockEnable. CmccLocationClient passes a new ClientOption
 * through ClientOptionMapper.copyOptions on every startLocation and every setLocationOption while
 * a provider exists, so the provider is handed a fresh object each time rather than edits to an
 * old one. Until a setter runs, each field keeps the default written at its declaration; booleans
 * without one start false.
 */
package com.obnofen.api.config;

import com.obnofen.api.location.CmccLocationClientOption;
import com.obnofen.api.location.CoordinateConverter;

/**
 * The options of the strategy provider, copied from the client's CmccLocationClientOption by
 * ClientOptionMapper.copyOptions.
 */
public class ClientOption {

    /**
     * Written as 30 * 1000, so the default is 30,000.
     */
    private long httpTimeOut = 30 * 1000;
    /**
     * Setters in this class store whatever they are given, null included; none checks its
     * argument.
     */
    private CmccLocationClientOption.CmccLocationProtocol locationProtocol = CmccLocationClientOption.CmccLocationProtocol.HTTP;
    private boolean needAddress;
    /**
     * Starts true, which makes isCheckMock start false.
     */
    private boolean mockEnable = true;
    private boolean wifiScan = true;
    /**
     * Default 2000. The repeat delay of CmccLocationClient is read from the client option, not
     * from this copy.
     */
    private long interval = 2000;
    /**
     * Has no default, so the getter returns null until a purpose is set.
     */
    private CmccLocationClientOption.CmccLocationPurpose locationPurpose;
    private CmccLocationClientOption.CmccLocationMode locationMode = CmccLocationClientOption.CmccLocationMode.Hight_Accuracy;
    private boolean gpsFirst;
    private boolean onceLocation;
    /**
     * On by default, like wifiScan and mockEnable.
     */
    private boolean locationCacheEnable = true;
    private boolean sensorEnable;
    private boolean onceLocationLatest;
    /**
     * ALIYUN is GCJ-02, the system the SDK's points are already in, so CoordinateConverter returns
     * them unchanged; a null set here is also treated like ALIYUN by CoordinateConverter.convert.
     */
    private CoordinateConverter.CoordType coordType = CoordinateConverter.CoordType.ALIYUN;
    private boolean onceMode;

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

    public boolean isNeedAddress() {
        return needAddress;
    }

    public void setNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
    }

    public boolean isMockEnable() {
        return mockEnable;
    }

    public void setMockEnable(boolean mockEnable) {
        this.mockEnable = mockEnable;
    }

    /** Mock locations are checked for whenever they are not allowed. */
    public boolean isCheckMock() {
        // Has no field of its own: setMockEnable(false) turns this to true and the default true
        // leaves it false, so the two values can never disagree.
        return !mockEnable;
    }

    public boolean isWifiScan() {
        return wifiScan;
    }

    public void setWifiScan(boolean wifiScan) {
        this.wifiScan = wifiScan;
    }

    public long getInterval() {
        return interval;
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    public CmccLocationClientOption.CmccLocationPurpose getLocationPurpose() {
        return locationPurpose;
    }

    public void setLocationPurpose(CmccLocationClientOption.CmccLocationPurpose locationPurpose) {
        this.locationPurpose = locationPurpose;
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

    public boolean isOnceLocation() {
        return onceLocation;
    }

    public void setOnceLocation(boolean onceLocation) {
        this.onceLocation = onceLocation;
    }

    public boolean isLocationCacheEnable() {
        return locationCacheEnable;
    }

    public void setLocationCacheEnable(boolean locationCacheEnable) {
        this.locationCacheEnable = locationCacheEnable;
    }

    public boolean isSensorEnable() {
        return sensorEnable;
    }

    public void setSensorEnable(boolean sensorEnable) {
        this.sensorEnable = sensorEnable;
    }

    public boolean isOnceLocationLatest() {
        return onceLocationLatest;
    }

    public void setOnceLocationLatest(boolean onceLocationLatest) {
        this.onceLocationLatest = onceLocationLatest;
    }

    /**
     * May be null if setCoordType was given null.
     */
    public CoordinateConverter.CoordType getCoordType() {
        return coordType;
    }

    public void setCoordType(CoordinateConverter.CoordType coordType) {
        this.coordType = coordType;
    }

    public boolean isOnceMode() {
        return onceMode;
    }

    public void setOnceMode(boolean onceMode) {
        this.onceMode = onceMode;
    }
}
