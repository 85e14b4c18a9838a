/*
 * Mutable holder for one location answer: a code and result string, an int provider, coordinates
 * with altitude and float accuracy, and address and place fields from building and floor down to
 * street number and region codes. Each field has a plain getter and a void setter; nothing is
 * validated or derived, so a field reads null, 0 or 0.0 until its setter runs. toString prints
 * every field under a different label.
 */
package app.location.model;

public class LocationResult {
    /**
     * Kept as a String, so comparison with expected values must use equals rather than ==.
     */
    private String code;
    private String result;
    /**
     * An int here, while LocationProviders names providers with strings; nothing in this class
     * maps one to the other.
     */
    private int provider;
    private double latitude;
    /**
     * Altitude is 0.0 until set, the same value as a real reading at sea level.
     */
    private double longitude;
    private double altitude;
    /**
     * A float while the coordinates are doubles; it is set through setAccuracy near the end of the
     * class.
     */
    private float accuracy;
    private String buildingId;
    private String floor;
    private String address;
    private String country;
    private String province;
    private String city;
    private String district;
    private String street;
    private String streetNum;
    /**
     * cityCode and adCode are strings, so leading zeros survive, e.g. 010 stays 010 rather than
     * becoming 10.
     */
    private String cityCode;
    private String adCode;
    private String poiName;
    private String aoiName;
    private String description;

    /**
     * This block sets most but not all fields; accuracy, adCode, address, altitude and aoiName are
     * set in the block after toString.
     */
    public void setBuildingId(String buildingId) {
        this.buildingId = buildingId;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public void setFloor(String floor) {
        this.floor = floor;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setPoiName(String poiName) {
        this.poiName = poiName;
    }

    public void setProvider(int provider) {
        this.provider = provider;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public void setStreetNum(String streetNum) {
        this.streetNum = streetNum;
    }

    public float getAccuracy() {
        return accuracy;
    }

    public String getAdCode() {
        return adCode;
    }

    public String getAddress() {
        return address;
    }

    public double getAltitude() {
        return altitude;
    }

    public String getAoiName() {
        return aoiName;
    }

    public String getBuildingId() {
        return buildingId;
    }

    public String getCity() {
        return city;
    }

    public String getCityCode() {
        return cityCode;
    }

    public String getCode() {
        return code;
    }

    public String getCountry() {
        return country;
    }

    public String getDescription() {
        return description;
    }

    public String getDistrict() {
        return district;
    }

    public String getFloor() {
        return floor;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getPoiName() {
        return poiName;
    }

    public int getProvider() {
        return provider;
    }

    public String getProvince() {
        return province;
    }

    public String getResult() {
        return result;
    }

    public String getStreet() {
        return street;
    }

    public String getStreetNum() {
        return streetNum;
    }

    @Override
    public String toString() {
        return "LocationResultBean{" +
                "code='" + code + '\'' +
                ", result='" + result + '\'' +
                ", provider=" + provider +
                ", latitude=" + latitude +
                ", longitude=" + longitude +
                ", altitude=" + altitude +
                ", accuracy=" + accuracy +
                ", buildingId='" + buildingId + '\'' +
                ", floor='" + floor + '\'' +
                ", address='" + address + '\'' +
                ", country='" + country + '\'' +
                ", province='" + province + '\'' +
                ", city='" + city + '\'' +
                ", district='" + district + '\'' +
                ", street='" + street + '\'' +
                ", streetNum='" + streetNum + '\'' +
                ", cityCode='" + cityCode + '\'' +
                ", adCode='" + adCode + '\'' +
                ", poiName='" + poiName + '\'' +
                ", aoiName='" + aoiName + '\'' +
                ", description='" + description + '\'' +
                '}';
    }

    /**
     * Stores the float exactly as given, with no rounding or range check, so negative values are
     * kept.
     */
    public void setAccuracy(float accuracy) {
        this.accuracy = accuracy;
    }

    public void setAdCode(String adCode) {
        this.adCode = adCode;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setAltitude(double altitude) {
        this.altitude = altitude;
    }

    public void setAoiName(String aoiName) {
        this.aoiName = aoiName;
    }
}
