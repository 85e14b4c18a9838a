package com.obnofen.api.util;

import com.obnofen.api.location.CmccLocation;

/**
 * Checks on the SDK's locations.
 */
public class GeoUtils {

    /** How long (ms) a fix counts as current. */
    public static final long FRESH_MS = 10 * 1000;

    /** True for a successful fix taken within the last FRESH_MS. */
    public static boolean isLocationFresh(CmccLocation location) {
        // A time of 0 or less means no time was set, so such a fix is never fresh.
        if (location == null || location.getErrorCode() != CmccLocation.LOCATION_SUCCESS || location.getTime() <= 0) {
            return false;
        }
        // A time ahead of the clock gives a negative age and also counts as fresh.
        return System.currentTimeMillis() - location.getTime() <= FRESH_MS;
    }
}
