/*
 * Holds one district's administrative code, city code, name and boundary polyline, with setters
 * that return this so calls can be chained. As a Parcelable it writes and reads the three strings
 * in a fixed order.
 */
package com.obnofen.api.fence;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class DistrictItem implements Parcelable {
    public static final Creator<DistrictItem> CREATOR = new Creator<DistrictItem>() {
        @Override
        public DistrictItem createFromParcel(Parcel in) {
            return new DistrictItem(in);
        }

        @Override
        public DistrictItem[] newArray(int size) {
            return new DistrictItem[size];
        }
    };
    private String mAdCode;
    private String mCityCode;
    private String mDistrictName;
    /**
     * setPolyline keeps the list object it receives, and getPolyline returns that same list. Later
     * changes the caller makes to that list therefore show here.
     */
    private List<DPoint> mPolyline;

    public DistrictItem() {
    }

    public String getAdCode() {
        return mAdCode;
    }

    public DistrictItem setAdCode(String code) {
        this.mAdCode = code;
        return this;
    }

    public String getCityCode() {
        return mCityCode;
    }

    public DistrictItem setCityCode(String cityCode) {
        this.mCityCode = cityCode;
        return this;
    }

    public String getDistrictName() {
        return mDistrictName;
    }

    public DistrictItem setDistrictName(String districtName) {
        this.mDistrictName = districtName;
        return this;
    }

    public List<DPoint> getPolyline() {
        return mPolyline;
    }

    public DistrictItem setPolyline(List<DPoint> polyline) {
        this.mPolyline = polyline;
        return this;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order adCode, cityCode, districtName must match the reads in the Parcel constructor,
        // or the values land in the wrong fields.
        dest.writeString(mAdCode);
        dest.writeString(mCityCode);
        dest.writeString(mDistrictName);
    }

    /**
     * The polyline stays null in an instance built here, because writeToParcel does not store it.
     */
    protected DistrictItem(Parcel in) {
        mAdCode = in.readString();
        mCityCode = in.readString();
        mDistrictName = in.readString();
    }
}
