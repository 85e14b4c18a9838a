package com.obnofen.api.location;

/**
 * Told by a location provider of each location it produces (successful or carrying an error code).
 */
public interface LocationResultListener {
    /**
     * Also called for failures, so read the error code before the coordinates.
     */
    void onLocationResult(CmccLocation location);
}
