package com.obnofen.api.config;

import com.obnofen.api.location.CoordinateConverter;

/**
 * The options of the periodic GPS provider, copied from a ClientOption by
 * ClientOptionMapper.copyToRequest.
 */
public class GpsOption {

    private long interval = 2000;
    private boolean mockEnable = true;
    /**
     * Also backs isReportError, so turning device sensors on also turns error reporting on.
     */
    private boolean deviceSensors;
    private CoordinateConverter.CoordType coordType = CoordinateConverter.CoordType.ALIYUN;
    private long httpTimeOut = 30 * 1000;
    /**
     * False until setHttpTimeOut runs, so the 30 s default is unused until then.
     */
    private boolean useHttpTimeOut;
    private boolean needAddress;

    public long getInterval() {
        return interval;
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    public boolean isMockEnable() {
        return mockEnable;
    }

    public void setMockEnable(boolean mockEnable) {
        this.mockEnable = mockEnable;
    }

    public boolean isDeviceSensors() {
        return deviceSensors;
    }

    public void setDeviceSensors(boolean deviceSensors) {
        this.deviceSensors = deviceSensors;
    }

    /** A missing GPS fix is reported as an error only when GPS is the sole source. */
    public boolean isReportError() {
        return deviceSensors;
    }

    public CoordinateConverter.CoordType getCoordType() {
        return coordType;
    }

    public void setCoordType(CoordinateConverter.CoordType coordType) {
        this.coordType = coordType;
    }

    public long getHttpTimeOut() {
        return httpTimeOut;
    }

    /** Setting a timeout makes the address request use it instead of the interval. */
    public void setHttpTimeOut(long httpTimeOut) {
        this.httpTimeOut = httpTimeOut;
        // The flag stays set, since nothing here clears it. Even re-setting the 30 s default
        // switches the address request from the interval to the timeout.
        this.useHttpTimeOut = true;
    }

    public boolean isUseHttpTimeOut() {
        return useHttpTimeOut;
    }

    public boolean isNeedAddress() {
        return needAddress;
    }

    public void setNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
    }
}
