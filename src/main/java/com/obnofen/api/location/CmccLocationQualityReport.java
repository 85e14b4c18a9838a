/*
 * A Parcelable record of a fix's conditions, with five GPS status codes. The Parcel constructor
 * reads the fields in the order writeToParcel writes them, and toString prints all four.
 */
package com.obnofen.api.location;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * How good the conditions of a fix were: Wi-Fi on or off, the network type, the GPS status and the
 * number of satellites in use.
 */
public class CmccLocationQualityReport implements Parcelable {

    /**
     * The five status codes; gpsStatus is an int, so the setter takes any value and does not check
     * it against these.
     */
    public static final int GPS_STATUS_OK = 0;
    public static final int GPS_STATUS_NOGPSPROVIDER = 1;
    public static final int GPS_STATUS_OFF = 2;
    public static final int GPS_STATUS_MODE_SAVING = 3;
    public static final int GPS_STATUS_NOGPSPERMISSION = 4;

    public static final Creator<CmccLocationQualityReport> CREATOR = new Creator<CmccLocationQualityReport>() {
        @Override
        public CmccLocationQualityReport createFromParcel(Parcel in) {
            return new CmccLocationQualityReport(in);
        }

        @Override
        public CmccLocationQualityReport[] newArray(int size) {
            return new CmccLocationQualityReport[size];
        }
    };

    private boolean wifiAble;
    /**
     * Starts empty, but setNetType or a parcel read can make it null.
     */
    private String netType = "";
    /**
     * Starts at GPS_STATUS_OK and gpsSatellites at 0, so a fresh report looks like working GPS
     * with no satellites.
     */
    private int gpsStatus = GPS_STATUS_OK;
    private int gpsSatellites;

    public CmccLocationQualityReport() {
    }

    /**
     * Order: byte, string, int, int, the same as writeToParcel; any change must be made in both
     * places.
     */
    protected CmccLocationQualityReport(Parcel in) {
        // The boolean travels as a byte, 1 or 0, and any nonzero byte reads back as true.
        wifiAble = in.readByte() != 0;
        netType = in.readString();
        gpsStatus = in.readInt();
        gpsSatellites = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (wifiAble ? 1 : 0));
        dest.writeString(netType);
        dest.writeInt(gpsStatus);
        dest.writeInt(gpsSatellites);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public boolean isWifiAble() {
        return wifiAble;
    }

    public void setWifiAble(boolean wifiAble) {
        this.wifiAble = wifiAble;
    }

    public String getNetType() {
        return netType;
    }

    public void setNetType(String netType) {
        this.netType = netType;
    }

    public int getGPSStatus() {
        return gpsStatus;
    }

    public void setGPSStatus(int gpsStatus) {
        this.gpsStatus = gpsStatus;
    }

    public int getGPSSatellites() {
        return gpsSatellites;
    }

    public void setGPSSatellites(int gpsSatellites) {
        this.gpsSatellites = gpsSatellites;
    }

    @Override
    public String toString() {
        return "CmccLocationQualityReport{wifiAble=" + wifiAble + ", netType=" + netType
                + ", gpsStatus=" + gpsStatus + ", gpsSatellites=" + gpsSatellites + "}";
    }
}
