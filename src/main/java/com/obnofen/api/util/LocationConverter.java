package com.obnofen.api.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.wifi.WifiManager;

import androidx.core.content.ContextCompat;

import com.obnofen.api.location.CmccLocationQualityReport;

/**
 * Device state read into the quality report of a location.
 */
public class LocationConverter {

    /** Satellites used in the last GPS fix; 0 until one is known. */
    public static int satelliteCount = 0;

    public static boolean isWifiAble(Context context) {
        // The application context is used because a WifiManager fetched through an activity
        // context can keep that activity alive on older Android versions.
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wifiManager != null && wifiManager.isWifiEnabled();
    }

    /**
     * One of CmccLocationQualityReport's GPS_STATUS_* values. batterySaving reports a usable GPS as
     * GPS_STATUS_MODE_SAVING, since that mode does not use it.
     */
    public static int getGpsStatus(Context context, boolean batterySaving) {
        // The checks run in this order, so the report names the first cause: no provider, then no
        // permission, then GPS off, then battery saving.
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null || !manager.getAllProviders().contains(LocationManager.GPS_PROVIDER)) {
            return CmccLocationQualityReport.GPS_STATUS_NOGPSPROVIDER;
        }
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            return CmccLocationQualityReport.GPS_STATUS_NOGPSPERMISSION;
        }
        if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            return CmccLocationQualityReport.GPS_STATUS_OFF;
        }
        if (batterySaving) {
            return CmccLocationQualityReport.GPS_STATUS_MODE_SAVING;
        }
        return CmccLocationQualityReport.GPS_STATUS_OK;
    }
}
