package com.obnofen.api.scan;

import java.util.ArrayList;
import java.util.List;

/**
 * One scan of the radio surroundings: the network type, the Wi-Fi access points and the cells
 * seen, sent to the location server.
 */
public class AppInfo {

    /**
     * Starts non-null; setNetworkType accepts null as given.
     */
    private String networkType = "";
    private final List<CellEntry> cells = new ArrayList<>();
    private final List<WifiEntry> wifis = new ArrayList<>();

    public String getNetworkType() {
        return networkType;
    }

    public void setNetworkType(String networkType) {
        this.networkType = networkType;
    }

    /** A null cell (an unknown legacy cell location) is skipped. */
    public void addCell(CellEntry cell) {
        if (cell != null) {
            cells.add(cell);
        }
    }

    /**
     * Null access points are skipped, as cells are.
     */
    public void addWifi(WifiEntry wifi) {
        if (wifi != null) {
            wifis.add(wifi);
        }
    }

    /**
     * The live list, not a copy: adding a cell while RequestFactory walks it would break that
     * iteration.
     */
    public List<CellEntry> getCells() {
        return cells;
    }

    public List<WifiEntry> getWifis() {
        return wifis;
    }

    /** One cell: ids as the platform reports them, -1 where unknown. */
    public static class CellEntry {
        /**
         * sid, mcc, mnc and the signal default to 0, not -1, so a 0 there can also mean never set.
         */
        private int sid;
        private int cid = -1;
        private int lac = -1;
        private int mcc;
        private int mnc;
        private int signalStrength;

        public void setSid(int sid) {
            this.sid = sid;
        }

        public void setCid(int cid) {
            this.cid = cid;
        }

        public void setLac(int lac) {
            this.lac = lac;
        }

        public void setMcc(int mcc) {
            this.mcc = mcc;
        }

        public void setMnc(int mnc) {
            this.mnc = mnc;
        }

        public void setSignalStrength(int signalStrength) {
            this.signalStrength = signalStrength;
        }

        public int getSid() {
            return sid;
        }

        public int getCellId() {
            return cid;
        }

        /** Location (or LTE tracking) area code. */
        public int getAreaCode() {
            return lac;
        }

        public int getMcc() {
            return mcc;
        }

        /** Mobile network code. */
        public int getNetworkCode() {
            return mnc;
        }

        public int getSignalStrength() {
            return signalStrength;
        }
    }

    /** One Wi-Fi access point. */
    public static class WifiEntry {
        private final String ssid;
        private final String bssid;
        private final int rssi;

        /**
         * No checks. A null ssid or bssid is kept; JSONObject.put with a null value then leaves
         * that key out of the request.
         */
        public WifiEntry(String ssid, String bssid, int rssi) {
            this.ssid = ssid;
            this.bssid = bssid;
            this.rssi = rssi;
        }

        public String getSsid() {
            return ssid;
        }

        public String getBssid() {
            return bssid;
        }

        public int getRssi() {
            return rssi;
        }
    }
}
