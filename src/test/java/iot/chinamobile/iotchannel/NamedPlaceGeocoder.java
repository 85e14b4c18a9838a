package iot.chinamobile.iotchannel;

import android.location.Address;
import android.location.Geocoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * A Geocoder shadow for the location tests (applied with @Config(shadows = ...)): every Geocoder,
 * including the one the Baidu location stand-in makes for each fix, names the place the test set
 * with {@link #nameThePlace}. Robolectric's own ShadowGeocoder answers per instance only.
 */
@Implements(Geocoder.class)
public class NamedPlaceGeocoder {
    /**
     * Static, so every Geocoder instance, including ones made inside code under test, answers the
     * same place; every access holds this list's lock.
     */
    private static final List<Address> places = new ArrayList<>();

    /** From now on every reverse lookup answers this street address. */
    public static void nameThePlace(String province, String city, String district, String street, String number) {
        Address a = new Address(Locale.CHINA);
        a.setCountryName("中国");
        a.setAdminArea(province);
        a.setLocality(city);
        a.setSubLocality(district);
        a.setThoroughfare(street);
        a.setSubThoroughfare(number);
        a.setAddressLine(0, province + city + district + street + number);
        // Replace rather than add, so only the most recently named place answers.
        synchronized (places) {
            places.clear();
            places.add(a);
        }
    }

    @Implementation
    protected static boolean isPresent() {
        // Reporting a geocoder as present lets code that checks isPresent go on to the lookup.
        return true;
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        synchronized (places) {
            // A copy, so a later nameThePlace cannot change a list already handed out. Before any
            // nameThePlace, or with maxResults 0, the answer is empty.
            return new ArrayList<>(places.subList(0, Math.min(maxResults, places.size())));
        }
    }
}
