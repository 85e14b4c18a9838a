/*
 * Keeps a GPS subscription alive as an Android service. onStartCommand registers gpsListener once,
 * when fine-location permission is granted and a GPS provider exists, and onDestroy removes it;
 * the locationManager field links the two. Each fix is stored twice in LocationStore: the raw
 * platform Location, then a CmccLocation copy moved to GCJ-02.
 */
package com.obnofen.api.service;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;

import androidx.core.content.ContextCompat;

import com.obnofen.api.location.CmccLocation;
import com.obnofen.api.util.CoordinateConverter2;
import com.obnofen.api.util.LocationConverter;

import storage.LocationStore;

/**
 * The SDK's location service: KeyProvider starts it when the first location request registers and
 * stops it when the last one leaves with a kill-process option. While it runs it follows the GPS
 * (when the permission is granted) and keeps each fix in LocationStore, in GCJ-02, where the GPS
 * provider reads it. It offers no binding.
 */
public class CmccService extends Service {

    private static final long GPS_INTERVAL_MS = 1000;

    /**
     * Set only after a successful registration and cleared on removal, so it also serves as the
     * registered flag.
     */
    private LocationManager locationManager;

    private final LocationListener gpsListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            LocationStore store = LocationStore.getInstance(CmccService.this);
            // Saved before any conversion, so the store keeps the platform's own coordinates next
            // to the converted fix.
            store.saveLocation(location);
            CmccLocation fix = new CmccLocation();
            fix.setProvider(LocationManager.GPS_PROVIDER);
            fix.setLocationType(CmccLocation.LOCATION_TYPE_GPS);
            fix.setLatitude(location.getLatitude());
            fix.setLongitude(location.getLongitude());
            fix.setAltitude(location.getAltitude());
            fix.setAccuracy(location.getAccuracy());
            fix.setBearing(location.getBearing());
            fix.setSpeed(location.getSpeed());
            fix.setTime(location.getTime());
            Bundle extras = location.getExtras();
            // Without a satellites extra, the count left by an earlier fix is reused, since the
            // static field keeps it.
            if (extras != null && extras.containsKey("satellites")) {
                LocationConverter.satelliteCount = extras.getInt("satellites");
            }
            fix.setSatellites(LocationConverter.satelliteCount);
            // offsetLocation edits fix in place; a point outside the China rectangle keeps its
            // coordinates.
            store.setLastLocation(CoordinateConverter2.offsetLocation(fix));
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @SuppressLint("MissingPermission")
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each startService call lands here; the null check keeps a second call from registering
        // the listener again, and without the permission nothing is registered.
        if (locationManager == null
                && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            LocationManager manager = (LocationManager) getSystemService(LOCATION_SERVICE);
            if (manager != null && manager.getAllProviders().contains(LocationManager.GPS_PROVIDER)) {
                // Callbacks are delivered on the main looper, so onLocationChanged and its store
                // writes run on the main thread.
                manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, GPS_INTERVAL_MS, 0f, gpsListener, Looper.getMainLooper());
                locationManager = manager;
            }
        }
        // If the process is killed, the system does not restart the service until it is started
        // again.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        if (locationManager != null) {
            locationManager.removeUpdates(gpsListener);
            locationManager = null;
        }
        super.onDestroy();
    }
}
