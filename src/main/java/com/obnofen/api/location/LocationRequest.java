package com.obnofen.api.location;

/**
 * One client's registration with KeyProvider: the option it locates with and its listener.
 */
public class LocationRequest {

    private final CmccLocationClientOption option;
    private final CmccLocationListener listener;

    /**
     * Neither argument is checked; a null option or listener is stored as given.
     */
    public LocationRequest(CmccLocationClientOption option, CmccLocationListener listener) {
        this.option = option;
        this.listener = listener;
    }

    public CmccLocationClientOption getOption() {
        return option;
    }

    public CmccLocationListener getListener() {
        return listener;
    }
}
