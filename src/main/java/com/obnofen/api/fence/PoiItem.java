/*
 * Plain holder for a point of interest: address, names, region fields, phone, type and optional
 * coordinates. Its setters return this so calls can be chained. As a Parcelable it writes every
 * field in one fixed order and reads them back in that same order. Each coordinate is preceded by
 * a presence byte, so null latitude or longitude is kept. Unlike DPoint, coordinates are stored
 * exactly as given, with no range clamping.
 */
package com.obnofen.api.fence;

import android.os.Parcel;
import android.os.Parcelable;

public class PoiItem implements Parcelable {
    public static final Creator<PoiItem> CREATOR = new Creator<PoiItem>() {
        @Override
        public PoiItem createFromParcel(Parcel in) {
            return new PoiItem(in);
        }

        @Override
        public PoiItem[] newArray(int size) {
            return new PoiItem[size];
        }
    };
    /**
     * Any of the string fields may be null, since Parcel.writeString and readString carry null
     * through.
     */
    private String mAddress;
    private String mAdname;
    private String mCity;
    /**
     * Boxed so that an unknown coordinate (null) differs from 0.0.
     */
    private Double mLat;
    private Double mLon;
    private String mPoiId;
    private String mPoiName;
    private String mPoiType;
    private String mProvince;
    private String mTel;
    /**
     * Has no accessor here and is set only when an instance is read from a parcel.
     */
    private String mTypeCode;

    public PoiItem() {
    }

    public String getAddress() {
        return mAddress;
    }

    public PoiItem setAddress(String address) {
        this.mAddress = address;
        return this;
    }

    public String getAdname() {
        return mAdname;
    }

    public PoiItem setAdname(String adname) {
        this.mAdname = adname;
        return this;
    }

    public String getCity() {
        return mCity;
    }

    public PoiItem setCity(String city) {
        this.mCity = city;
        return this;
    }

    public Double getLat() {
        return mLat;
    }

    /**
     * Accepts null and any value, with no limit to the latitude range.
     */
    public PoiItem setLat(Double lat) {
        this.mLat = lat;
        return this;
    }

    public Double getLon() {
        return mLon;
    }

    public PoiItem setLon(Double lon) {
        this.mLon = lon;
        return this;
    }

    public String getPoiId() {
        return mPoiId;
    }

    public PoiItem setPoiId(String poiId) {
        this.mPoiId = poiId;
        return this;
    }

    public String getPoiName() {
        return mPoiName;
    }

    public PoiItem setPoiName(String poiName) {
        this.mPoiName = poiName;
        return this;
    }

    public String getPoiType() {
        return mPoiType;
    }

    public PoiItem setPoiType(String poiType) {
        this.mPoiType = poiType;
        return this;
    }

    public String getProvince() {
        return mProvince;
    }

    public PoiItem setProvince(String province) {
        this.mProvince = province;
        return this;
    }

    public String getTel() {
        return mTel;
    }

    public PoiItem setTel(String tel) {
        this.mTel = tel;
        return this;
    }
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order: address, adname, city, lat flag/value, lon flag/value, poiId, poiName,
        // poiType, province, tel, typeCode. The Parcel constructor must read in exactly this
        // order, or every later field shifts.
        dest.writeString(mAddress);
        dest.writeString(mAdname);
        dest.writeString(mCity);
        // For example, lat null and lon 116.4 are written as byte 0, then byte 1 followed by
        // 116.4.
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
        dest.writeString(mPoiId);
        dest.writeString(mPoiName);
        dest.writeString(mPoiType);
        dest.writeString(mProvince);
        dest.writeString(mTel);
        dest.writeString(mTypeCode);
    }

    protected PoiItem(Parcel in) {
        mAddress = in.readString();
        mAdname = in.readString();
        mCity = in.readString();
        // A flag of 0 restores null, mirroring writeToParcel. Otherwise the next double is the
        // value.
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
        // The remaining strings are read in the same order they were written after the
        // coordinates.
        mPoiId = in.readString();
        mPoiName = in.readString();
        mPoiType = in.readString();
        mProvince = in.readString();
        mTel = in.readString();
        mTypeCode = in.readString();
    }
}
