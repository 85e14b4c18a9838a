/*
 * Mutable record of one location sample: identity strings, a timestamp, coordinates, and the WLAN
 * and cell lists built from AppInfo's nested types. The setters return void, so unlike DeviceInfo
 * they cannot be chained. The list setters store the given reference, so later changes to that
 * list show up here. toString renders every field for logging under a different label.
 */
package app.location.model;

import java.util.List;

public class LocationRecord {

    private String userAgent;

    private String network;

    private String version;

    private long time;

    private String imei;

    private String imsi;

    /**
     * Coordinates default to 0.0, which cannot be told apart from a real reading at that point.
     */
    private double latitude;

    private double longitude;

    private double altitude;


    /**
     * Null until setWlanInfos is called; toString then prints null rather than an empty list.
     */
    private List<AppInfo.WlanInfo> wlanInfos;

    private List<AppInfo.CellInfo> cellInfos;

    public double getAltitude() {
        return altitude;
    }

    public List<AppInfo.CellInfo> getCellInfos() {
        return cellInfos;
    }

    public String getImei() {
        return imei;
    }

    public String getImsi() {
        return imsi;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getNetwork() {
        return network;
    }

    public long getTime() {
        return time;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public String getVersion() {
        return version;
    }

    public List<AppInfo.WlanInfo> getWlanInfos() {
        return wlanInfos;
    }

    public void setAltitude(double altitude) {
        this.altitude = altitude;
    }

    public void setCellInfos(List<AppInfo.CellInfo> cellInfos) {
        this.cellInfos = cellInfos;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setImsi(String imsi) {
        this.imsi = imsi;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setNetwork(String network) {
        this.network = network;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setWlanInfos(List<AppInfo.WlanInfo> wlanInfos) {
        this.wlanInfos = wlanInfos;
    }

    @Override
    public String toString() {
        return "UploadDataBean{" +
                "userAgent='" + userAgent + '\'' +
                ", network='" + network + '\'' +
                ", version='" + version + '\'' +
                ", imei='" + imei + '\'' +
                ", imsi='" + imsi + '\'' +
                ", time=" + time +
                ", cellinfos=" + cellInfos +
                ", wlans=" + wlanInfos +
                ", latitude=" + latitude +
                ", longitude=" + longitude +
                ", altitude=" + altitude +
                '}';
    }
}
