/*
 * Carries a geofence across Parcel boundaries: it writes its POI and then its district list, and
 * the Parcel constructor reads them back in that same order. Both setters return this so they can
 * be chained.
 */
package com.obnofen.api.fence;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * A geofence built from a POI answer of the server: the POI and the districts (with their
 * boundary polylines) it lies in.
 */
public class GeoFence implements Parcelable {

    /**
     * Rebuilds instances through the protected Parcel constructor and makes arrays for typed
     * reads.
     */
    public static final Creator<GeoFence> CREATOR = new Creator<GeoFence>() {
        @Override
        public GeoFence createFromParcel(Parcel in) {
            return new GeoFence(in);
        }

        @Override
        public GeoFence[] newArray(int size) {
            return new GeoFence[size];
        }
    };

    private PoiItem poiItem;
    private List<DistrictItem> districtItems = new ArrayList<>();

    public GeoFence() {
    }

    /**
     * The read order has to follow writeToParcel exactly; if the two are swapped, the district
     * list is read from the POI's bytes.
     */
    protected GeoFence(Parcel in) {
        poiItem = in.readParcelable(PoiItem.class.getClassLoader());
        // If a null list was written, this reads back null and replaces the empty default.
        districtItems = in.createTypedArrayList(DistrictItem.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(poiItem, flags);
        dest.writeTypedList(districtItems);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public PoiItem getPoiItem() {
        return poiItem;
    }

    public GeoFence setPoiItem(PoiItem poiItem) {
        this.poiItem = poiItem;
        return this;
    }

    public List<DistrictItem> getDistrictItems() {
        return districtItems;
    }

    /**
     * Keeps the caller's list itself, and null is allowed, so later edits to that list show
     * through getDistrictItems.
     */
    public GeoFence setDistrictItems(List<DistrictItem> districtItems) {
        this.districtItems = districtItems;
        return this;
    }
}
