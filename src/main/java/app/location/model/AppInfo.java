/*
 * Collects the results of one scan: cell tower entries and WLAN access-point entries in two lists,
 * plus a scan tag. Callers add entries through the add methods, which drop nulls, and read them
 * back through getters that return the live lists, so changes made through a returned list change
 * this object. The nested WlanInfo and CellInfo types are plain value holders; the CellInfo
 * setters return the instance so calls can be chained.
 */
package app.location.model;

import java.util.ArrayList;
import java.util.List;

public class AppInfo {

    private List<CellInfo> cellInfos;//基站数组信息
    private List<WlanInfo> wlanInfos;//wlan数组信息
    private String scanTag;

    /**
     * Starts with empty lists and an empty tag, so the getters do not return null unless
     * setScanTag is later given null.
     */
    public AppInfo() {
        super();
        this.cellInfos = new ArrayList<>();
        this.wlanInfos = new ArrayList<>();
        this.scanTag = "";
    }

    /**
     * A null cell entry is ignored without error; duplicates are kept, since the list does no
     * checking.
     */
    public void addCellInfo(CellInfo cellinfo) {
        if (cellinfo != null) {
            cellInfos.add(cellinfo);
        }
    }

    public void addWlanInfo(WlanInfo wlaninfo) {
        if (wlaninfo != null) {
            wlanInfos.add(wlaninfo);
        }
    }

    public List<CellInfo> getCellInfos() {
        return cellInfos;
    }

    public String getScanTag() {
        return scanTag;
    }

    public List<WlanInfo> getWlanInfos() {
        return wlanInfos;
    }

    public void setScanTag(String scanTag) {
        this.scanTag = scanTag;
    }



    public static class WlanInfo {

        private String ssid;
        private String mac;
        private int rssi;

        {
            ssid = "";
            mac = "";
            rssi = 0;
        }

        public WlanInfo() {
            super();
        }

        public WlanInfo(String ssid, String mac, int rssi) {
            this.ssid = ssid;
            this.mac = mac;
            this.rssi = rssi;
        }

        public String getMac() {
            return mac;
        }

        public String getSsid() {
            return ssid;
        }

        public int getRssi() {
            return rssi;
        }

        public void setMac(String mac) {
            this.mac = mac;
        }

        public void setSsid(String ssid) {
            this.ssid = ssid;
        }

        public void setRssi(int rssi) {
            this.rssi = rssi;
        }
    }

    public static class CellInfo {

        /**
         * Starts at -1 rather than the int default of 0 that the other five fields get.
         */
        private int signal = -1;
        private int cid;
        private int lac;
        private int mcc;
        private int asu;
        private int psc;

        public int getSignal() {
            return signal;
        }

        public int getCid() {
            return cid;
        }

        public int getLac() {
            return lac;
        }

        public int getMcc() {
            return mcc;
        }

        public int getAsu() {
            return asu;
        }

        public int getPsc() {
            return psc;
        }

        public CellInfo setSignal(int signal) {
            this.signal = signal;
            return this;
        }

        public CellInfo setCid(int cid) {
            this.cid = cid;
            return this;
        }

        public CellInfo setLac(int lac) {
            this.lac = lac;
            return this;
        }

        public CellInfo setMcc(int mcc) {
            this.mcc = mcc;
            return this;
        }

        public CellInfo setAsu(int asu) {
            this.asu = asu;
            return this;
        }

        public CellInfo setPsc(int psc) {
            this.psc = psc;
            return this;
        }
    }
}
