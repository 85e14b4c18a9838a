package com.obnofen.api.location;

import com.obnofen.api.fence.DPoint;
import com.obnofen.api.util.CoordinateConverter2;

/**
 * Converts a point the SDK holds in GCJ-02 (the system of ALIYUN/AMap) into the coordinate system
 * the client asked for (the option's coord type, set here as the source type).
 */
public class CoordinateConverter {

    public enum CoordType {
        /** GCJ-02, as the SDK's locations already are. */
        ALIYUN,
        /** WGS-84, as GPS reports. */
        GPS,
        /** BD-09, Baidu's system. */
        BAIDU
    }

    private CoordType sourceType = CoordType.ALIYUN;
    private DPoint point;

    public CoordinateConverter setSourceType(CoordType type) {
        this.sourceType = type;
        return this;
    }

    public CoordinateConverter setPoint(DPoint point) {
        this.point = point;
        return this;
    }

    /**
     * @throws Exception when no point (or a point without coordinates) was given
     */
    public DPoint convert() throws Exception {
        // The coordinates are boxed, so each of them may be null.
        if (point == null || point.getLatitude() == null || point.getLongitude() == null) {
            throw new IllegalArgumentException("point is null");
        }
        double lat = point.getLatitude();
        double lng = point.getLongitude();
        // A null type is treated as ALIYUN. It returns a new point with the same coordinates,
        // never the given instance.
        if (sourceType == null || sourceType == CoordType.ALIYUN) {
            return new DPoint(lat, lng);
        }
        if (sourceType == CoordType.GPS) {
            return CoordinateConverter2.gcj02ToWgs84(lat, lng);
        }
        // Any other type, which is only BAIDU, converts to BD-09.
        return CoordinateConverter2.gcj02ToBd09(lat, lng);
    }
}
