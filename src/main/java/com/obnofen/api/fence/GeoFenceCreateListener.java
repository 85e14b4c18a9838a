/*
 * Callback receiving created fences with an error code and message.
 */
package com.obnofen.api.fence;

import java.util.List;

public interface GeoFenceCreateListener {
    void onGeoFenceCreateFinished(List<GeoFence> geoFenceList, int errorCode,
                                  String message);
}
