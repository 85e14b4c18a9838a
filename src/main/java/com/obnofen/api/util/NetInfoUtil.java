/*
 * Collects what the device sees of nearby networks. Wi-Fi scan results and cell towers are
 * gathered into an AppInfo tagged with a coarse network-type label. The per-technology parse
 * methods turn Android cell objects into AppInfo.CellEntry values, and appendCellInfo adds them
 * after a permission check. Scans run either synchronously or, through wifiScanReceiver, when the
 * system's scan-results broadcast arrives; both paths hand the result to the single static
 * listener, which must be set through setListener beforehand for delivery. getLocalInetAddress and
 * getMacAddress separately report the first non-loopback IPv4 address and that interface's
 * hardware address.
 */
package com.obnofen.api.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.telephony.CellIdentityCdma;
import android.telephony.CellIdentityGsm;
import android.telephony.CellIdentityLte;
import android.telephony.CellIdentityWcdma;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.telephony.CellLocation;
import android.telephony.CellSignalStrengthCdma;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthWcdma;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.util.Log;

import com.obnofen.api.annotation.RequiresApiLevel;

import com.obnofen.api.scan.AppInfo;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NetInfoUtil {
    /**
     * One process-wide callback shared by the broadcast receiver and scanCellAndWifi. A later
     * setListener replaces it, and while it is null, results are built but not delivered.
     */
    private static ScanCallback listener;
    public static boolean enabled;

    public interface ScanCallback {
        void onResult(AppInfo appInfo);
    }

    /**
     * Legacy CDMA reading: system id becomes sid and network id becomes lac. A base station id of
     * -1 leaves cid unset.
     */
    private static final AppInfo.CellEntry parseCdmaLocation(CdmaCellLocation cdmaCellLocation) {
        AppInfo.CellEntry cellEntry = new AppInfo.CellEntry();
        cellEntry.setSid(cdmaCellLocation.getSystemId());
        if (cdmaCellLocation.getBaseStationId() != -1) {
            cellEntry.setCid(cdmaCellLocation.getBaseStationId());
        }
        cellEntry.setLac(cdmaCellLocation.getNetworkId());
        return cellEntry;
    }

    /**
     * Integer.MAX_VALUE is the platform's marker for an unavailable identity field, so cid stays
     * unset in that case. The same check is used in the GSM, LTE and WCDMA parsers below.
     */
    @RequiresApiLevel(api = 17)
    private static final AppInfo.CellEntry parseCdmaCellInfo(CellInfoCdma cellInfoCdma) {
        AppInfo.CellEntry cellEntry = new AppInfo.CellEntry();
        CellIdentityCdma cellIdentity = cellInfoCdma.getCellIdentity();
        CellSignalStrengthCdma cellSignalStrength = cellInfoCdma.getCellSignalStrength();
        if (cellIdentity.getBasestationId() != Integer.MAX_VALUE) {
            cellEntry.setCid(cellIdentity.getBasestationId());
        }
        cellEntry.setLac(cellIdentity.getNetworkId());
        cellEntry.setSid(cellIdentity.getSystemId());
        cellEntry.setSignalStrength(cellSignalStrength.getCdmaDbm());
        return cellEntry;
    }

    /**
     * Dispatches on the concrete CellInfo class. Null or any other subclass yields an empty
     * CellEntry rather than null.
     */
    @RequiresApiLevel(api = 17)
    private static final AppInfo.CellEntry parseCellInfo(CellInfo cellInfo) {
        if (cellInfo != null) {
            if (cellInfo instanceof CellInfoGsm) {
                return parseGsmCellInfo((CellInfoGsm) cellInfo);
            }
            if (cellInfo instanceof CellInfoCdma) {
                return parseCdmaCellInfo((CellInfoCdma) cellInfo);
            }
            if (cellInfo instanceof CellInfoWcdma) {
                return parseWcdmaCellInfo((CellInfoWcdma) cellInfo);
            }
            if (cellInfo instanceof CellInfoLte) {
                return parseLteCellInfo((CellInfoLte) cellInfo);
            }
        }
        return new AppInfo.CellEntry();
    }

    /**
     * Unlike parseCellInfo, this returns null for a null or unrecognised location, and
     * appendCellInfo passes that null straight to addCell.
     */
    private static final AppInfo.CellEntry parseCellLocation(CellLocation cellLocation) {
        if (cellLocation != null) {
            if (cellLocation instanceof CdmaCellLocation) {
                return parseCdmaLocation((CdmaCellLocation) cellLocation);
            }
            if (cellLocation instanceof GsmCellLocation) {
                return parseGsmLocation((GsmCellLocation) cellLocation);
            }
        }
        return null;
    }

    /**
     * GSM has no system id, so sid is fixed at 0. cid is copied only when it is not 65535.
     */
    private static final AppInfo.CellEntry parseGsmLocation(GsmCellLocation gsmCellLocation) {
        AppInfo.CellEntry cellEntry = new AppInfo.CellEntry();
        cellEntry.setSid(0);
        if (gsmCellLocation.getCid() != 65535) {
            cellEntry.setCid(gsmCellLocation.getCid());
        }
        cellEntry.setLac(gsmCellLocation.getLac());
        return cellEntry;
    }

    /**
     * GSM, LTE and WCDMA entries also carry MCC, MNC and signal strength in dBm, with sid fixed at
     * 0.
     */
    @RequiresApiLevel(api = 17)
    private static final AppInfo.CellEntry parseGsmCellInfo(CellInfoGsm cellInfoGsm) {
        AppInfo.CellEntry cellEntry = new AppInfo.CellEntry();
        CellIdentityGsm cellIdentity = cellInfoGsm.getCellIdentity();
        CellSignalStrengthGsm cellSignalStrength = cellInfoGsm.getCellSignalStrength();
        if (cellIdentity.getCid() != Integer.MAX_VALUE) {
            cellEntry.setCid(cellIdentity.getCid());
        }
        cellEntry.setLac(cellIdentity.getLac());
        cellEntry.setSid(0);
        cellEntry.setMcc(cellIdentity.getMcc());
        cellEntry.setMnc(cellIdentity.getMnc());
        cellEntry.setSignalStrength(cellSignalStrength.getDbm());
        return cellEntry;
    }

    /**
     * LTE stores the cell identity ci as cid and the tracking area code tac in the lac slot.
     */
    @RequiresApiLevel(api = 17)
    private static final AppInfo.CellEntry parseLteCellInfo(CellInfoLte cellInfoLte) {
        AppInfo.CellEntry cellEntry = new AppInfo.CellEntry();
        CellIdentityLte cellIdentity = cellInfoLte.getCellIdentity();
        CellSignalStrengthLte cellSignalStrength = cellInfoLte.getCellSignalStrength();
        if (cellIdentity.getCi() != Integer.MAX_VALUE) {
            cellEntry.setCid(cellIdentity.getCi());
        }
        cellEntry.setLac(cellIdentity.getTac());
        cellEntry.setSid(0);
        cellEntry.setMcc(cellIdentity.getMcc());
        cellEntry.setMnc(cellIdentity.getMnc());
        cellEntry.setSignalStrength(cellSignalStrength.getDbm());
        return cellEntry;
    }

    /**
     * WCDMA needs API level 18, one above the other CellInfo parsers.
     */
    @RequiresApiLevel(api = 18)
    private static final AppInfo.CellEntry parseWcdmaCellInfo(CellInfoWcdma cellInfoWcdma) {
        AppInfo.CellEntry cellEntry = new AppInfo.CellEntry();
        CellIdentityWcdma cellIdentity = cellInfoWcdma.getCellIdentity();
        CellSignalStrengthWcdma cellSignalStrength = cellInfoWcdma.getCellSignalStrength();
        if (cellIdentity.getCid() != Integer.MAX_VALUE) {
            cellEntry.setCid(cellIdentity.getCid());
        }
        cellEntry.setLac(cellIdentity.getLac());
        cellEntry.setSid(0);
        cellEntry.setMcc(cellIdentity.getMcc());
        cellEntry.setMnc(cellIdentity.getMnc());
        cellEntry.setSignalStrength(cellSignalStrength.getDbm());
        return cellEntry;
    }

    // Only with the coarse location permission; falls back to the legacy cell location when no cell info is reported
    private static AppInfo appendCellInfo(AppInfo appInfo, Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService("phone");
        // 0 is PackageManager.PERMISSION_GRANTED. Without the permission, the AppInfo comes back
        // with no cells added.
        if (androidx.core.content.ContextCompat.checkSelfPermission(context, "android.permission.ACCESS_COARSE_LOCATION") == 0) {
            // Each reported cell becomes one entry, in list order.
            List<CellInfo> allCellInfo = telephonyManager.getAllCellInfo();
            if (allCellInfo != null && allCellInfo.size() != 0) {
                for (CellInfo cellInfo : allCellInfo) {
                    appInfo.addCell(parseCellInfo(cellInfo));
                }
            } else {
                appInfo.addCell(parseCellLocation(telephonyManager.getCellLocation()));
            }
        }
        return appInfo;
    }

    /**
     * False when there is no active network; true only if that network is connected right now.
     */
    public static final boolean isNetworkConnected(Context context) {
        NetworkInfo activeNetworkInfo = ((ConnectivityManager) context.getSystemService("connectivity")).getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    public static boolean isWifiEnabled2(Context context) {
        return ((WifiManager) context.getSystemService("wifi")).isWifiEnabled();
    }

    /**
     * Fires once per registration. It builds the AppInfo from the new scan results plus cell info,
     * then unregisters itself before calling the listener, so each asynchronous scan must register
     * it again. Intents with any other action are ignored.
     */
    static BroadcastReceiver wifiScanReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction().equals("android.net.wifi.SCAN_RESULTS")) {
                Log.i("NetInfoUtil:", "已接收到wifi刷新广播");
                List<ScanResult> scanResults = ((WifiManager) context.getSystemService("wifi")).getScanResults();
                AppInfo appInfo = new AppInfo();
                appInfo.setNetworkType(NetInfoUtil.getNetworkType(context));
                for (ScanResult scanResult : scanResults) {
                    if (scanResult != null) {
                        appInfo.addWifi(new AppInfo.WifiEntry(scanResult.SSID, scanResult.BSSID, scanResult.level));
                    }
                }
                AppInfo appendCellInfo = NetInfoUtil.appendCellInfo(appInfo, context);
                context.unregisterReceiver(NetInfoUtil.wifiScanReceiver);
                if (NetInfoUtil.listener != null) {
                    NetInfoUtil.listener.onResult(appendCellInfo);
                }
            }
        }
    };

    /**
     * startScan only requests a scan, which completes asynchronously, so the results read straight
     * after it are those cached from an earlier scan. The listener is not called here. Without a
     * WifiManager, the AppInfo holds only the network type and no cells.
     */
    public static AppInfo scanWifiSync(Context context, boolean z) {
        AppInfo appInfo = new AppInfo();
        appInfo.setNetworkType(getNetworkType(context));
        long currentTimeMillis = System.currentTimeMillis();
        WifiManager wifiManager = (WifiManager) context.getSystemService("wifi");
        if (wifiManager != null) {
            if (z) {
                wifiManager.startScan();
            }
            List<ScanResult> scanResults = wifiManager.getScanResults();
            for (ScanResult scanResult : scanResults) {
                if (scanResult != null) {
                    appInfo.addWifi(new AppInfo.WifiEntry(scanResult.SSID, scanResult.BSSID, scanResult.level));
                }
            }
            // Logs the milliseconds spent reading Wi-Fi results.
            LogUtil.i("wifi finish:" + (System.currentTimeMillis() - currentTimeMillis));
            AppInfo appendCellInfo = appendCellInfo(appInfo, context);
            return appendCellInfo;
        }
        return appInfo;
    }


    /**
     * With isBackgroundAsync and Wi-Fi enabled, this only registers wifiScanReceiver and returns
     * an AppInfo holding just the network type; the full result arrives later through the
     * listener. Otherwise it builds the result at once, passes it to the listener and returns it.
     * An asynchronous request with Wi-Fi off takes this synchronous path.
     */
    public static AppInfo scanCellAndWifi(Context context, boolean startScan, boolean isBackgroundAsync, Handler handler, boolean requestCellResult) {
        AppInfo appInfo = new AppInfo();
        appInfo.setNetworkType(getNetworkType(context));
        WifiManager wifiManager = (WifiManager) context.getSystemService("wifi");
        if (wifiManager != null) {
            if (startScan) {
                wifiManager.startScan();
            }
            if (isBackgroundAsync && isWifiEnabled2(context)) {
                // Results are delivered to the listener once the scan broadcast arrives
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction("android.net.wifi.SCAN_RESULTS");
                context.registerReceiver(wifiScanReceiver, intentFilter);
            } else {
                // Wi-Fi entries are added only when requestCellResult is true, while cell info is
                // appended either way. For example, false gives an AppInfo with cells and the
                // network type but no Wi-Fi.
                if (requestCellResult) {
                    for (ScanResult scanResult : wifiManager.getScanResults()) {
                        if (scanResult != null) {
                            appInfo.addWifi(new AppInfo.WifiEntry(scanResult.SSID, scanResult.BSSID, scanResult.level));
                        }
                    }
                }
                appInfo = appendCellInfo(appInfo, context);
                // A local copy makes the null check and the call see the same listener.
                ScanCallback scanCallback = listener;
                if (scanCallback != null) {
                    scanCallback.onResult(appInfo);
                }
            }
        }
        return appInfo;
    }

    /**
     * Returns "-" when not connected and "WIFI" for type 1 (TYPE_WIFI). Any type other than 0
     * (TYPE_MOBILE) gives "?", and mobile gets a generation label from the TelephonyManager
     * subtype constants.
     */
    public static final String getNetworkType(Context context) {
        NetworkInfo activeNetworkInfo = ((ConnectivityManager) context.getSystemService("connectivity")).getActiveNetworkInfo();
        if (activeNetworkInfo == null || !activeNetworkInfo.isConnected()) {
            return "-";
        }
        if (activeNetworkInfo.getType() == 1) {
            return "WIFI";
        }
        if (activeNetworkInfo.getType() != 0) {
            return "?";
        }
        // For example, subtype 13 (LTE) gives "4G", 8 (HSDPA) gives "3G" and 2 (EDGE) gives "2G".
        // Unlisted subtypes, including 0, give "?".
        switch (activeNetworkInfo.getSubtype()) {
            case 1:
            case 2:
            case 4:
            case 7:
            case 11:
                return "2G";
            case 3:
            case 5:
            case 6:
            case 8:
            case 9:
            case 10:
            case 12:
            case 14:
            case 15:
                return "3G";
            case 13:
                return "4G";
            default:
                return "?";
        }
    }

    /**
     * Replaces the shared callback used by both scan paths; passing null stops delivery.
     */
    public static void setListener(ScanCallback scanCallback) {
        listener = scanCallback;
    }

    // First non-loopback IPv4 address of any interface
    public static InetAddress getLocalInetAddress() {
        InetAddress address = null;
        try {
            Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();
            while (networkInterfaces.hasMoreElements()) {
                Enumeration<InetAddress> inetAddresses = networkInterfaces.nextElement().getInetAddresses();
                while (inetAddresses.hasMoreElements()) {
                    address = inetAddresses.nextElement();
                    // An address is kept only if it is not loopback and its text has no ':', which
                    // excludes IPv6. Otherwise it is reset, so an interface with only loopback or
                    // IPv6 addresses leaves it null and the next interface is tried.
                    if (!address.isLoopbackAddress() && address.getHostAddress().indexOf(":") == -1) {
                        break;
                    }
                    address = null;
                }
                if (address != null) {
                    return address;
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        // Null when no interface has a qualifying address or enumeration fails.
        return address;
    }

    /**
     * Always returns a one-entry map under "mac". Any failure, such as no local IPv4 address or an
     * interface without a hardware address, stores null there.
     */
    public static Map<String, String> getMacAddress() {
        String str;
        HashMap<String, String> hashMap = new HashMap<>();
        try {
            byte[] hardwareAddress = NetworkInterface.getByInetAddress(getLocalInetAddress()).getHardwareAddress();
            StringBuffer stringBuffer = new StringBuffer();
            for (int i = 0; i < hardwareAddress.length; i++) {
                if (i != 0) {
                    stringBuffer.append(':');
                }
                // Masking with 255 turns the signed byte into 0-255, so byte -1 becomes "ff". A
                // single digit such as "a" is padded to "0a", since 0 + hexString concatenates the
                // int as text. The joined result is upper-cased, for example "00:1A:FF".
                String hexString = Integer.toHexString(hardwareAddress[i] & 255);
                if (hexString.length() == 1) {
                    hexString = 0 + hexString;
                }
                stringBuffer.append(hexString);
            }
            str = stringBuffer.toString().toUpperCase();
        } catch (Exception e) {
            str = null;
        }
        hashMap.put("mac", str);
        return hashMap;
    }
}
