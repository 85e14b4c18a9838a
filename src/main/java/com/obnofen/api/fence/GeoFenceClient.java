/*
 * Declares the operations of a geofence client. It adds keyword, nearby, polygon and round fences,
 * each tagged with a customId. It can also remove, rename, activate or list fences, pause
 * monitoring, and report creation results to a GeoFenceCreateListener.
 */
package com.obnofen.api.fence;

import android.app.PendingIntent;

import java.util.List;

public interface GeoFenceClient {
    void addKeywordFence(String keywordsString, String poiType, String city, int size, String customId);

    void addAroundFence(String keywordsString, String poiType, DPoint centerPoint, float radius, int size,String customId);

    void addPolygonFence(List<DPoint> pointList, String customId);

    void addRoundFence(DPoint centerPoint, float radius, String customId);

    boolean removeFence(GeoFence geoFence);

    void removeAllFences();

    void pauseMonitoring();

    void destroy();

    boolean isStarted();

    void setActivateAction(int activatesAction);

    void setGeoFenceListener(GeoFenceCreateListener geoFenceListener);

    void renameFence(String customId, String newCustomId);

    List<GeoFence> getAllFences();

    void setFenceActivated(String customId, boolean activated);

    PendingIntent getBroadcastIntent(String action);
}
