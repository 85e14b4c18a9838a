/*
 * A latitude/longitude pair that clamps latitude to [-90, 90] and longitude to [-180, 180] on
 * every write through a setter or the two-argument constructor. It is Parcelable and writes a
 * presence byte before each coordinate, so a null coordinate survives a round trip.
 */
package com.obnofen.api.fence;

import android.os.Parcel;
import android.os.Parcelable;

public class DPoint implements Parcelable {


    public static final Creator<DPoint> CREATOR = new Creator<DPoint>() {
        @Override
        public DPoint createFromParcel(Parcel in) {
            return new DPoint(in);
        }

        @Override
        public DPoint[] newArray(int size) {
            return new DPoint[size];
        }
    };
    private Double mLat;
    private Double mLon;

    public DPoint() {
        // The default point is (0.0, 0.0), not null.
        this.mLon = this.mLat = 0.0d;
    }

    public DPoint setLatitude(Double lat) {
        // lat must be non-null because the comparison unboxes it. For example, 95.0 is stored as
        // 90.0.
        if (lat > 90) {
            lat = 90.0;
        }
        if (lat < -90) {
            lat = -90.0;
        }
        this.mLat = lat;
        return this;
    }


    public DPoint setLongitude(Double lng) {
        if (lng > 180) {
            lng = 180.0;
        }
        if (lng < -180) {
            lng = -180.0;
        }
        this.mLon = lng;
        return this;
    }

    @Override
    public int describeContents() {
        return 0;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Flag byte 0 means null; 1 is followed by the double. The Parcel constructor reads
        // latitude, then longitude, in this same order.
        if (mLat == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeDouble(mLat);
        }
        if (mLon == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeDouble(mLon);
        }
    }

    protected DPoint(Parcel in) {
        if (in.readByte() == 0) {
            mLat = null;
        } else {
            mLat = in.readDouble();
        }
        if (in.readByte() == 0) {
            mLon = null;
        } else {
            mLon = in.readDouble();
        }
    }

    /**
     * Applies the same clamping as the setters. For example, (-100, 200) becomes (-90, 180).
     */
    public DPoint(double lat, double lng){
        if (lng > 180) {
            lng = 180;
        }
        if (lng < -180) {
            lng = -180;
        }
        if (lat > 90) {
            lat = 90;
        }
        if (lat < -90) {
            lat = -90;
        }
        this.mLat = lat;
        this.mLon = lng;
    }

    public Double getLatitude() {
        return mLat;
    }

    public Double getLongitude() {
        return mLon;
    }
}
