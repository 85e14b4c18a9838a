/*
 * Copies location settings field by field between three option objects. copyOptions fills a
 * ClientOption from a CmccLocationClientOption, and that ClientOption is then the source for
 * copyToRequest, which fills a GpsOption, and for copyToSettings, which fills an UploadConfig.
 * Each method writes into the target passed in and returns that same object, so no state is kept
 * and nothing is allocated. Fields a method does not copy keep whatever value the target already
 * held.
 */
package com.obnofen.api.util;

import com.obnofen.api.location.CmccLocationClientOption;

import com.obnofen.api.config.ClientOption;
import com.obnofen.api.config.GpsOption;
import com.obnofen.api.config.UploadConfig;

public class ClientOptionMapper {
    /**
     * Copies fifteen settings. The target's once-location and once-mode are both taken from the
     * source's isOnceLocation, so the two always agree after this call.
     */
    public static final ClientOption copyOptions(CmccLocationClientOption cmccLocationClientOption, ClientOption locationOptions) {
        locationOptions.setHttpTimeOut(cmccLocationClientOption.getHttpTimeOut());
        locationOptions.setLocationProtocol(cmccLocationClientOption.getLocationProtocol());
        locationOptions.setNeedAddress(cmccLocationClientOption.isNeedAddress());
        locationOptions.setMockEnable(cmccLocationClientOption.isMockEnable());
        locationOptions.setWifiScan(cmccLocationClientOption.isWifiScan());
        locationOptions.setInterval(cmccLocationClientOption.getInterval());
        locationOptions.setLocationPurpose(cmccLocationClientOption.getLocationPurpose());
        locationOptions.setLocationMode(cmccLocationClientOption.getLocationMode());
        locationOptions.setGpsFirst(cmccLocationClientOption.isGpsFirst());
        locationOptions.setOnceLocation(cmccLocationClientOption.isOnceLocation());
        locationOptions.setLocationCacheEnable(cmccLocationClientOption.isLocationCacheEnable());
        locationOptions.setSensorEnable(cmccLocationClientOption.isSensorEnable());
        locationOptions.setOnceLocationLatest(cmccLocationClientOption.isOnceLocationLatest());
        locationOptions.setCoordType(cmccLocationClientOption.getCoordType());
        locationOptions.setOnceMode(cmccLocationClientOption.isOnceLocation());
        return locationOptions;
    }

    /**
     * Copies only the six settings a GPS request uses. The location mode is reduced to a boolean
     * that is true only for Device_Sensors; any other mode gives setDeviceSensors(false).
     */
    public static final GpsOption copyToRequest(ClientOption locationOptions, GpsOption locationRequest) {
        locationRequest.setInterval(locationOptions.getInterval());
        locationRequest.setMockEnable(locationOptions.isMockEnable());
        locationRequest.setDeviceSensors(locationOptions.getLocationMode() == CmccLocationClientOption.CmccLocationMode.Device_Sensors);
        locationRequest.setCoordType(locationOptions.getCoordType());
        locationRequest.setHttpTimeOut(locationOptions.getHttpTimeOut());
        locationRequest.setNeedAddress(locationOptions.isNeedAddress());
        return locationRequest;
    }

    /**
     * Purpose, sensor flag and once-mode from ClientOption are not carried over, so the
     * UploadConfig keeps its own values for those.
     */
    public static final UploadConfig copyToSettings(ClientOption locationOptions, UploadConfig uploadConfig) {
        uploadConfig.setHttpTimeOut(locationOptions.getHttpTimeOut());
        uploadConfig.setLocationProtocol(locationOptions.getLocationProtocol());
        uploadConfig.setMockEnable(locationOptions.isMockEnable());
        uploadConfig.setWifiScan(locationOptions.isWifiScan());
        uploadConfig.setLocationCacheEnable(locationOptions.isLocationCacheEnable());
        uploadConfig.setLocationMode(locationOptions.getLocationMode());
        uploadConfig.setGpsFirst(locationOptions.isGpsFirst());
        uploadConfig.setOnceLocationLatest(locationOptions.isOnceLocationLatest());
        uploadConfig.setOnceLocation(locationOptions.isOnceLocation());
        uploadConfig.setInterval(locationOptions.getInterval());
        uploadConfig.setCoordType(locationOptions.getCoordType());
        uploadConfig.setHttpTimeOut(locationOptions.getHttpTimeOut());
        uploadConfig.setNeedAddress(locationOptions.isNeedAddress());
        return uploadConfig;
    }
}
