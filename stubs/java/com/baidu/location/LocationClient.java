// Stand-in for Baidu location SDK's LocationClient (not served): a plain device service. On
// start()/requestLocation() it hands each registered listener the last fix Android's
// LocationManager knows (GPS, then network, then passive provider), with address parts from
// android.location.Geocoder when one is present; without a permission or a known fix it hands a
// BDLocation of type TypeCriteriaException (62), as the SDK does when it has no basis for a fix.
package com.baidu.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Gives one fix for each start() or requestLocation() call, taken from Android's last known
 * location, where the SDK's client locates afresh and repeats at the option's scan span. The
 * coordinates stay as Android reports them (WGS84) and are not converted to the option's
 * coordinate type.
 */
public class LocationClient {

    private final Context context;
    private final List<BDAbstractLocationListener> listeners = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    public LocationClient(Context context) {
        this.context = context == null ? null : context.getApplicationContext();
    }

    public void setLocOption(LocationClientOption option) {
        if (option != null) {
            this.option = option;
        }
    }

    public LocationClientOption getLocOption() {
        return option;
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        synchronized (listeners) {
            if (listener != null && !listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    public void unRegisterLocationListener(BDAbstractLocationListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    public boolean isStarted() {
        return started;
    }

    public void start() {
        started = true;
        requestLocation();
    }

    public void stop() {
        started = false;
    }

    /** Hands the last known fix to the listeners (on the main thread); does nothing when stopped. */
    public int requestLocation() {
        if (!started) {
            return 6;
        }
        new Thread(() -> {
            final BDLocation location = locate();
            mainHandler.post(() -> dispatch(location));
        }, "LocationClient").start();
        return 0;
    }

    public boolean requestHotSpotState() {
        return false;
    }

    /**
     * The body is empty, so the WebView gets no assisted location as it would from the SDK.
     */
    public void enableAssistantLocation(WebView webView) {
    }

    public void disableAssistantLocation() {
    }

    /**
     * A fixed string, not an SDK version number.
     */
    public String getVersion() {
        return "stand-in";
    }

    private void dispatch(BDLocation location) {
        List<BDAbstractLocationListener> copy;
        synchronized (listeners) {
            copy = new ArrayList<>(listeners);
        }
        for (BDAbstractLocationListener listener : copy) {
            listener.onReceiveLocation(location);
        }
    }

    private BDLocation locate() {
        BDLocation result = new BDLocation();
        Location fix = lastKnownFix();
        if (fix == null) {
            result.setLocType(BDLocation.TypeCriteriaException);
            return result;
        }
        result.setLatitude(fix.getLatitude());
        result.setLongitude(fix.getLongitude());
        result.setLocType(LocationManager.GPS_PROVIDER.equals(fix.getProvider())
                ? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation);
        if (option.isNeedAddress && Geocoder.isPresent()) {
            try {
                List<android.location.Address> found = new Geocoder(context)
                        .getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
                if (found != null && !found.isEmpty()) {
                    android.location.Address a = found.get(0);
                    BDLocation.Address address = new BDLocation.Address();
                    address.address = a.getMaxAddressLineIndex() >= 0 ? a.getAddressLine(0) : null;
                    address.country = a.getCountryName();
                    address.province = a.getAdminArea();
                    address.city = a.getLocality();
                    address.district = a.getSubLocality();
                    address.street = a.getThoroughfare();
                    address.streetNumber = a.getSubThoroughfare();
                    result.setAddress(address);
                }
            } catch (Exception ignored) {
                // No geocoder answer: the fix keeps its coordinates and no address parts.
            }
        }
        return result;
    }

    private Location lastKnownFix() {
        if (context == null) {
            return null;
        }
        boolean fine = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
        boolean coarse = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
        if (!fine && !coarse) {
            return null;
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return null;
        }
        String[] providers = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER,
                LocationManager.PASSIVE_PROVIDER};
        for (String provider : providers) {
            if (!option.openGps && LocationManager.GPS_PROVIDER.equals(provider)) {
                continue;
            }
            try {
                Location fix = manager.getLastKnownLocation(provider);
                if (fix != null) {
                    return fix;
                }
            } catch (SecurityException | IllegalArgumentException ignored) {
                // Provider missing or not allowed: try the next one.
            }
        }
        return null;
    }
}
