package com.obnofen.api.location;

/**
 * The app's listener on a CmccLocationClient: told of every location (or error) it delivers.
 */
public interface CmccLocationListener {
    /**
     * Errors also arrive here, as a CmccLocation that carries an error code and message.
     */
    void onLocationChanged(CmccLocation location);
}
