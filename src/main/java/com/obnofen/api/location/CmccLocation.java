/*
 * Holds one positioning result as a plain mutable record: coordinates, motion, accuracy and source
 * codes, an error code with its text, address parts, a quality report and a Bundle of extras. The
 * int constants are the values expected in the error-code, location-type and GPS-accuracy fields,
 * though the setters store any int. A result crosses processes through writeToParcel and the
 * Parcel constructor, which must keep the same field order. clone builds a field-by-field copy
 * that shares the report and extras objects with the original. Every String field starts as "" and
 * every getter returns the stored value directly.
 */
package com.obnofen.api.location;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * 地理位置信息类，封装了定位SDK的定位结果，定位错误码根据类中提供的错误码类参考。
 */
public class CmccLocation implements Cloneable, Parcelable {
    /**
     * 定位成功
     */
    public static final int LOCATION_SUCCESS = 0;
    /**
     * 参数不正确
     */
    public static final int ERROR_CODE_INVALID_PARAMETER = 1;
    /**
     * 获取WIFI信息失败
     */
    public static final int ERROR_CODE_FAILURE_WIFI_INFO = 2;
    /**
     * 定位参数错误
     */
    public static final int ERROR_CODE_FAILURE_LOCATION_PARAMETER = 3;
    /**
     * 网络连接失败
     */
    public static final int ERROR_CODE_FAILURE_CONNECTION = 4;
    /**
     * 解析结果失败
     */
    public static final int ERROR_CODE_FAILURE_PARSER = 5;
    /**
     * 定位结果错误
     */
    public static final int ERROR_CODE_FAILURE_LOCATION = 6;
    /**
     * 鉴权失败
     */
    public static final int ERROR_CODE_FAILURE_AUTH = 7;
    /**
     * 未知异常
     */
    public static final int ERROR_CODE_UNKNOWN = 8;
    /**
     * 定位服务未初始化
     */
    public static final int ERROR_CODE_FAILURE_INIT = 9;
    /**
     * 定位服务错误
     */
    public static final int ERROR_CODE_SERVICE_FAIL = 10;
    /**
     * 获取基站数据失败
     */
    public static final int ERROR_CODE_FAILURE_CELL = 11;
    /**
     * 定位权限检验未通过
     */
    public static final int ERROR_CODE_FAILURE_LOCATION_PERMISSION = 12;
    /**
     * 没有可用的wifi和基站信息
     */
    public static final int ERROR_CODE_FAILURE_NOWIFIANDAP = 13;
    /**
     * 卫星个数不足
     */
    public static final int ERROR_CODE_FAILURE_NOENOUGHSATELLITES = 14;
    /**
     * 定位结果为模拟定位，且不允许模拟定位
     */
    public static final int ERROR_CODE_FAILURE_SIMULATION_LOCATION = 15;
    /**
     * 飞行模式下关闭了WIFI开关
     */
    public static final int ERROR_CODE_AIRPLANEMODE_WIFIOFF = 16;
    /**
     * 无基站信息，并且WIFI开关已关闭
     */
    public static final int ERROR_CODE_NOCGI_WIFIOFF = 17;
    /**
     * 位置转换错误
     */
    public static final int ERROR_LOCATION_CONVERT = 18;

    /**
     * 定位结果来源----基站定位结果
     */
    public static final int LOCATION_TYPE_CELL = 1;
    /**
     * 定位结果来源----相同请求的结果
     */
    public static final int LOCATION_TYPE_SAME_REQ = 2;
    /**
     * 定位结果来源----缓存定位
     */
    public static final int LOCATION_TYPE_FIX_CACHE = 3;
    /**
     * 定位结果来源----Wifi结果
     */
    public static final int LOCATION_TYPE_WIFI = 4;
    /**
     * 定位结果来源----gps结果
     */
    public static final int LOCATION_TYPE_GPS = 5;
    /**
     * 定位结果来源----快速定位
     */
    public static final int LOCATION_TYPE_FAST = 6;
    /**
     * 定位结果来源----离线定位
     */
    public static final int LOCATION_TYPE_OFFLINE = 7;
    /**
     * 定位结果来源----最后一次定位缓存
     */
    public static final int LOCATION_TYPE_LAST_LOCATION_CACHE = 8;
    /**
     * 定位精度状态----未知
     */
    public static final int GPS_ACCURACY_UNKNOWN = -1;
    /**
     * 定位精度状态----gps定位结果，bad
     */
    public static final int GPS_ACCURACY_BAD = 0;
    /**
     * 定位精度状态----gps定位结果，good
     */
    public static final int GPS_ACCURACY_GOOD = 1;


    /**
     * Android looks up this static field by the exact name CREATOR when it unparcels the class, so
     * renaming or removing it makes unparcelling fail.
     */
    public static final Creator<CmccLocation> CREATOR = new Creator<CmccLocation>() {
        @Override
        public CmccLocation createFromParcel(Parcel in) {
            // Delegates to the protected Parcel constructor, which reads values in the order
            // writeToParcel wrote them.
            return new CmccLocation(in);
        }

        @Override
        public CmccLocation[] newArray(int size) {
            // The new array holds only nulls until elements are assigned.
            return new CmccLocation[size];
        }
    };
    // 精度
    private float mAccuracy;
    // 高度
    private double mAltitude;
    // 方向
    private float mBearing;
    // 纬度
    private double mLatitude;
    // 经度
    private double mLongitude;
    // 速度
    private float mSpeed;
    // 时间
    private long mTime;
    // 定位错误码
    private int mErrorCode;
    // GPS精度状态
    private int mGpsAccuracyStatus;
    // 定位结果类型
    private int mLocationType;
    // 卫星个数
    private int mSatellites;

    // 位置提供者，用于区分当前定位是使用什么方式，比如基站又或者是卫星等。
    private String mProvider;
    // 定位质量报告
    private CmccLocationQualityReport mLocationQualityReport;

    //基本信息
    private String mAdCode;
    private String mAddress;
    private String mAoiName;
    private String mBuildingId;
    private String mCity;
    private String mCityCode;
    private String mCountry;
    private String mDescription;
    private String mDistrict;
    /**
     * Set separately from mErrorCode by setErrorInfo, so nothing here keeps the code and its text
     * consistent.
     */
    private String mErrorInfo;
    private String mFloor;
    private String mLocationDetail;
    private String mProvince;
    private String mPoiName;
    private String mStreet;
    private String mStreetNum;

    //自定义参数，可以用来透传数据
    private Bundle mExtras;

    /**
     * Builds an empty result: numbers zero, Strings "", a fresh quality report and no extras.
     * Because mErrorCode starts at 0, which equals LOCATION_SUCCESS, an object never given an
     * error code reads as a success.
     */
    public CmccLocation() {
        mAccuracy = 0f;
        mAltitude = 0d;
        mBearing = 0f;
        mLatitude = 0d;
        mLongitude = 0d;
        mSpeed = 0f;
        mTime = 0l;
        mErrorCode = 0;
        // Starts at GPS_ACCURACY_UNKNOWN (-1) rather than 0, since 0 would claim GPS_ACCURACY_BAD.
        mGpsAccuracyStatus = GPS_ACCURACY_UNKNOWN;
        // A fresh result reports LOCATION_TYPE_FAST (6) as its source until setLocationType
        // changes it.
        mLocationType = LOCATION_TYPE_FAST;
        mSatellites = 0;
        mProvider = "";
        // Each instance gets its own report, so getLocationQualityReport is non-null until
        // setLocationQualityReport or unparcelling stores null.
        mLocationQualityReport = new CmccLocationQualityReport();
        mAdCode = "";
        mAddress = "";
        mAoiName = "";
        mBuildingId = "";
        mCity = "";
        mCityCode = "";
        mCountry = "";
        mDescription = "";
        mDistrict = "";
        mErrorInfo = "";
        mFloor = "";
        mLocationDetail = "";
        mProvince = "";
        mPoiName = "";
        mStreet = "";
        mStreetNum = "";
        // Extras stay null by default, so callers of getExtras must handle null.
        mExtras = null;
    }

    /**
     * A Parcel carries no field names. Values are matched purely by position against
     * writeToParcel, so adding, removing or reordering a field on one side only shifts every later
     * value. mExtras is read last, as writeToParcel writes it.
     */
    protected CmccLocation(Parcel in) {
        mAccuracy = in.readFloat();
        mAltitude = in.readDouble();
        mBearing = in.readFloat();
        mLatitude = in.readDouble();
        mLongitude = in.readDouble();
        mSpeed = in.readFloat();
        mTime = in.readLong();
        mErrorCode = in.readInt();
        mGpsAccuracyStatus = in.readInt();
        mLocationType = in.readInt();
        mSatellites = in.readInt();
        // readString gives null where writeString was given null, so a String field set to null
        // comes back as null, not as "".
        mProvider = in.readString();
        // The report class's loader lets the Parcel find that class's CREATOR; a report written as
        // null by writeParcelable is read back as null.
        mLocationQualityReport = in.readParcelable(CmccLocationQualityReport.class.getClassLoader());
        mAdCode = in.readString();
        mAddress = in.readString();
        mAoiName = in.readString();
        mBuildingId = in.readString();
        mCity = in.readString();
        mCityCode = in.readString();
        mCountry = in.readString();
        mDescription = in.readString();
        mDistrict = in.readString();
        mErrorInfo = in.readString();
        mFloor = in.readString();
        mLocationDetail = in.readString();
        mProvince = in.readString();
        mPoiName = in.readString();
        mStreet = in.readString();
        mStreetNum = in.readString();
        // A Bundle written as null is read back as null, which matches the constructor default.
        mExtras = in.readBundle(CmccLocation.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        // 0 declares no special contents such as file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Layout: seven float, double and long values, four int codes, the provider String, the
        // quality report, sixteen address Strings, then the extras Bundle. A new field must go in
        // at the same position here and in the Parcel constructor.
        dest.writeFloat(mAccuracy);
        dest.writeDouble(mAltitude);
        dest.writeFloat(mBearing);
        dest.writeDouble(mLatitude);
        dest.writeDouble(mLongitude);
        dest.writeFloat(mSpeed);
        dest.writeLong(mTime);
        dest.writeInt(mErrorCode);
        dest.writeInt(mGpsAccuracyStatus);
        dest.writeInt(mLocationType);
        dest.writeInt(mSatellites);
        dest.writeString(mProvider);
        // flags are passed on so the report's own writeToParcel sees the same write context as
        // this object.
        dest.writeParcelable(mLocationQualityReport, flags);
        dest.writeString(mAdCode);
        dest.writeString(mAddress);
        dest.writeString(mAoiName);
        dest.writeString(mBuildingId);
        dest.writeString(mCity);
        dest.writeString(mCityCode);
        dest.writeString(mCountry);
        dest.writeString(mDescription);
        dest.writeString(mDistrict);
        dest.writeString(mErrorInfo);
        dest.writeString(mFloor);
        dest.writeString(mLocationDetail);
        dest.writeString(mProvince);
        dest.writeString(mPoiName);
        dest.writeString(mStreet);
        dest.writeString(mStreetNum);
        dest.writeBundle(mExtras);
    }

    /**
     * 克隆当前定位结果对象
     *
     * @return 当前定位结果对象的副本
     */
    @Override
    protected CmccLocation clone() {
        try {
            super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }

        // The copy starts from the default constructor, and every field is assigned below.
        CmccLocation location = new CmccLocation();
        // Primitive fields are copied by value, so changing them on the copy leaves the original
        // unchanged.
        location.mAccuracy = this.mAccuracy;
        location.mAltitude = this.mAltitude;
        location.mBearing = this.mBearing;
        location.mLatitude = this.mLatitude;
        location.mLongitude = this.mLongitude;
        location.mSpeed = this.mSpeed;
        location.mTime = this.mTime;
        location.mErrorCode = this.mErrorCode;
        location.mGpsAccuracyStatus = this.mGpsAccuracyStatus;
        location.mLocationType = this.mLocationType;
        location.mSatellites = this.mSatellites;
        location.mProvider = this.mProvider;
        // Both objects now hold the same report instance; calling setLocationQualityReport on one
        // later replaces only that object's reference.
        location.mLocationQualityReport = this.mLocationQualityReport;

        // Strings are immutable, so sharing them means a setter on one object never changes the
        // other's value.
        location.mAdCode = this.mAdCode;
        location.mAddress = this.mAddress;
        location.mAoiName = this.mAoiName;
        location.mBuildingId = this.mBuildingId;
        location.mCity = this.mCity;
        location.mCityCode = this.mCityCode;
        location.mCountry = this.mCountry;
        location.mDescription = this.mDescription;
        location.mDistrict = this.mDistrict;
        location.mErrorInfo = this.mErrorInfo;
        location.mFloor = this.mFloor;
        location.mLocationDetail = this.mLocationDetail;
        location.mProvince = this.mProvince;
        location.mPoiName = this.mPoiName;
        location.mStreet = this.mStreet;
        location.mStreetNum = this.mStreetNum;
        // The extras Bundle is shared by reference, like the quality report.
        location.mExtras = this.mExtras;
        return location;
    }

    /**
     * 返回空字符串
     */
    public String toStr() {
        // Unlike toString, this output contains none of the fields.
        return "";
    }

    /**
     * 返回空字符串
     *
     * @param logLevel 未使用
     */
    public String toStr(int logLevel) {
        return "";
    }

    @Override
    public String toString() {
        // Lists every field except mExtras; the report is rendered by its own toString, or as null
        // when unset. Example: a new object prints mErrorCode=0, mGpsAccuracyStatus=-1,
        // mLocationType=6 and each String field as ''.
        return "CmccLocation{" +
                "mAccuracy=" + mAccuracy +
                ", mAltitude=" + mAltitude +
                ", mBearing=" + mBearing +
                ", mLatitude=" + mLatitude +
                ", mLongitude=" + mLongitude +
                ", mSpeed=" + mSpeed +
                ", mTime=" + mTime +
                ", mErrorCode=" + mErrorCode +
                ", mGpsAccuracyStatus=" + mGpsAccuracyStatus +
                ", mLocationType=" + mLocationType +
                ", mSatellites=" + mSatellites +
                ", mProvider='" + mProvider + '\'' +
                ", mLocationQualityReport=" + mLocationQualityReport +
                ", mAdCode='" + mAdCode + '\'' +
                ", mAddress='" + mAddress + '\'' +
                ", mAoiName='" + mAoiName + '\'' +
                ", mBuildingId='" + mBuildingId + '\'' +
                ", mCity='" + mCity + '\'' +
                ", mCityCode='" + mCityCode + '\'' +
                ", mCountry='" + mCountry + '\'' +
                ", mDescription='" + mDescription + '\'' +
                ", mDistrict='" + mDistrict + '\'' +
                ", mErrorInfo='" + mErrorInfo + '\'' +
                ", mFloor='" + mFloor + '\'' +
                ", mLocationDetail='" + mLocationDetail + '\'' +
                ", mProvince='" + mProvince + '\'' +
                ", mPoiName='" + mPoiName + '\'' +
                ", mStreet='" + mStreet + '\'' +
                ", mStreetNum='" + mStreetNum + '\'' +
                '}';
    }

    /**
     * 获取精度信息
     *
     * @return 精度
     */
    public float getAccuracy() {
        return mAccuracy;
    }

    /**
     * 获取行政区号
     *
     * @return 行政区号
     */
    public String getAdCode() {
        // Returns "" on a new object, or null if null was set or unparcelled.
        return mAdCode;
    }

    /**
     * 获取返回结果对应的地址
     *
     * @return 地址
     */
    public String getAddress() {
        return mAddress;
    }

    /**
     * 获取海拔高度
     *
     * @return 海拔高度
     */
    public double getAltitude() {
        return mAltitude;
    }

    /**
     * 获取AOI名称
     *
     * @return AOI名称
     */
    public String getAoiName() {
        return mAoiName;
    }

    /**
     * 获取方向信息
     */
    public float getBearing() {
        return mBearing;
    }

    /**
     * 获取建筑物ID
     *
     * @return 建筑物ID
     */
    public String getBuildingId() {
        return mBuildingId;
    }

    /**
     * 获取城市名称
     *
     * @return 城市名称
     */
    public String getCity() {
        return mCity;
    }

    /**
     * 获取城市编码
     *
     * @return 城市编码
     */
    public String getCityCode() {
        return mCityCode;
    }

    /**
     * 获取国家
     *
     * @return 国家
     */
    public String getCountry() {
        return mCountry;
    }

    /**
     * 获取位置描述信息
     *
     * @return 位置描述信息
     */
    public String getDescription() {
        return mDescription;
    }

    /**
     * 获取城区信息
     *
     * @return 城区信息
     */
    public String getDistrict() {
        return mDistrict;
    }

    /**
     * 获取错误码，定位失败后查表确定失败原因
     */
    public int getErrorCode() {
        // Holds whatever int setErrorCode stored or a Parcel carried; values outside 0..18 match
        // none of this class's constants.
        return mErrorCode;
    }

    /**
     * 获取错误信息
     */
    public String getErrorInfo() {
        return mErrorInfo;
    }

    /**
     * 获取自定义信息
     */
    public Bundle getExtras() {
        // Returns the stored Bundle itself, not a copy, so changes by the caller show through this
        // object and every clone sharing it.
        return mExtras;
    }

    /**
     * 获取所在楼层
     *
     * @return 所在楼层
     */
    public String getFloor() {
        return mFloor;
    }

    /**
     * 获取gps精度状态
     *
     * @return {@link #GPS_ACCURACY_GOOD}、{@link #GPS_ACCURACY_BAD} 或 {@link #GPS_ACCURACY_UNKNOWN}
     */
    public int getGpsAccuracyStatus() {
        // Reads -1 until set, because of the default constructor.
        return mGpsAccuracyStatus;
    }

    /**
     * 获取纬度
     */
    public double getLatitude() {
        return mLatitude;
    }

    /**
     * 获取位置语义化信息
     */
    public String getLocationDetail() {
        return mLocationDetail;
    }

    /**
     * 返回定位质量报告
     *
     * @return 定位质量报告
     */
    public CmccLocationQualityReport getLocationQualityReport() {
        // Returns the shared instance, not a copy; clones of this object return the same report.
        return mLocationQualityReport;
    }

    /**
     * 获取定位结果来源信息，用于确定定位结果是由gps，网络，离线等哪种定位方式获取得到的
     *
     * @return {@link #LOCATION_TYPE_GPS}表示结果是由gps定位得到的 <br>
     * {@link #LOCATION_TYPE_CELL}表示结果是由基站定位得到的<br>
     * {@link #LOCATION_TYPE_WIFI}表示结果是由wifi定位得到的<br>
     * {@link #LOCATION_TYPE_FAST}表示结果是由快速定位得到的<br>
     * {@link #LOCATION_TYPE_OFFLINE}表示结果是由离线定位得到的<br>
     * {@link #LOCATION_TYPE_SAME_REQ}表示结果是相同请求的结果<br>
     * {@link #LOCATION_TYPE_FIX_CACHE}表示结果是缓存结果<br>
     * {@link #LOCATION_TYPE_LAST_LOCATION_CACHE}表示结果是最后一次定位缓存
     */
    public int getLocationType() {
        // Any int may be stored here; the LOCATION_TYPE_ constants cover 1..8, and a new object
        // reports 6.
        return mLocationType;
    }

    /**
     * 获取经度
     */
    public double getLongitude() {
        return mLongitude;
    }

    /**
     * 获取位置名称
     *
     * @return 位置名称
     */
    public String getPoiName() {
        return mPoiName;
    }

    /**
     * 返回该次定位数据来源。
     *
     * @return 位置提供者
     */
    public String getProvider() {
        // "" by default; the value is free text and is not checked against any list.
        return mProvider;
    }

    /**
     * 获取省信息
     *
     * @return 省信息
     */
    public String getProvince() {
        return mProvince;
    }

    /**
     * 返回搜星状态。
     *
     * @return 搜索到卫星个数
     */
    public int getSatellites() {
        // 0 by default; the setter stores any int unchanged, negatives included.
        return mSatellites;
    }

    /**
     * 获取速度
     */
    public float getSpeed() {
        return mSpeed;
    }

    /**
     * 获取街道名称
     *
     * @return 街道名称
     */
    public String getStreet() {
        return mStreet;
    }

    /**
     * 获取门牌信息
     *
     * @return 门牌信息
     */
    public String getStreetNum() {
        return mStreetNum;
    }

    /**
     * 获取定位时间
     */
    public long getTime() {
        // Returns 0 when no time has been set. A clone carries the time over.
        return mTime;
    }

    /**
     * 设置精度信息
     */
    public void setAccuracy(float accuracy) {
        this.mAccuracy = accuracy;
    }

    /**
     * 设置行政区号
     *
     * @param adCode 行政区号
     */
    public void setAdCode(String adCode) {
        // No check is made; null is stored as is and getAdCode then returns null instead of "".
        this.mAdCode = adCode;
    }

    /**
     * 设置返回结果对应的地址
     */
    public void setAddress(String address) {
        // null is stored as is; getAddress then returns null, and writeToParcel writes a null
        // String.
        this.mAddress = address;
    }

    /**
     * 设置海拔高度
     */
    public void setAltitude(double altitude) {
        this.mAltitude = altitude;
    }

    /**
     * 设置AOI名称
     *
     * @param aoiName AOI名称
     */
    public void setAoiName(String aoiName) {
        this.mAoiName = aoiName;
    }

    /**
     * 设置方向信息
     */
    public void setBearing(float mBearing) {
        // this. is required because the parameter shares the field's name; without it the
        // assignment would write the parameter to itself and the field would keep its old value.
        this.mBearing = mBearing;
    }

    /**
     * 设置建筑物ID
     *
     * @param buildingId 建筑物ID
     */
    public void setBuildingId(String buildingId) {
        this.mBuildingId = buildingId;
    }

    /**
     * 设置城市名称
     */
    public void setCity(String city) {
        this.mCity = city;
    }

    /**
     * 设置城市编码
     *
     * @param cityCode 城市编码
     */
    public void setCityCode(String cityCode) {
        this.mCityCode = cityCode;
    }

    /**
     * 设置国家
     */
    public void setCountry(String country) {
        this.mCountry = country;
    }

    /**
     * 设置位置描述信息
     */
    public void setDescription(String description) {
        this.mDescription = description;
    }

    /**
     * 设置城区信息
     */
    public void setDistrict(String district) {
        this.mDistrict = district;
    }

    /**
     * 设置错误码
     */
    public void setErrorCode(int errorCode) {
        // No range check: any int is stored, and getErrorCode returns it as is.
        this.mErrorCode = errorCode;
    }

    /**
     * 设置错误码对应的错误信息
     */
    public void setErrorInfo(String errorInfo) {
        // Independent of setErrorCode; set both to keep a code and its text in step.
        this.mErrorInfo = errorInfo;
    }

    /**
     * 设置自定义信息
     */
    public void setExtras(Bundle extras) {
        // Stores the reference; the same Bundle is then shared by clones and written whole by
        // writeToParcel.
        this.mExtras = extras;
    }

    /**
     * 设置楼层信息
     */
    public void setFloor(String floor) {
        this.mFloor = floor;
    }

    /**
     * 设置gps精度状态
     */
    public void setGpsAccuracyStatus(int gpsAccuracyStatus) {
        // Any int is stored; only -1, 0 and 1 match the GPS_ACCURACY_ constants.
        this.mGpsAccuracyStatus = gpsAccuracyStatus;
    }

    /**
     * 设置纬度信息
     */
    public void setLatitude(double latitude) {
        this.mLatitude = latitude;
    }

    /**
     * 设置位置语义化信息
     */
    public void setLocationDetail(String locationDetail) {
        this.mLocationDetail = locationDetail;
    }

    /**
     * 设置定位质量报告
     *
     * @param qualityReport 定位质量报告
     */
    public void setLocationQualityReport(CmccLocationQualityReport qualityReport) {
        // null is accepted; getLocationQualityReport then returns null and writeParcelable writes
        // a null marker.
        this.mLocationQualityReport = qualityReport;
    }

    /**
     * 设置定位结果来源信息
     */
    public void setLocationType(int locationType) {
        // Any int is stored; getLocationType documents the LOCATION_TYPE_ constants 1..8.
        this.mLocationType = locationType;
    }

    /**
     * 设置经度信息
     */
    public void setLongitude(double longitude) {
        this.mLongitude = longitude;
    }

    /**
     * 设置POI名称信息
     *
     * @param poiName POI名称信息
     */
    public void setPoiName(String poiName) {
        this.mPoiName = poiName;
    }

    /**
     * 设置位置提供者
     */
    public void setProvider(String provider) {
        // Free text; an empty String is the default and null is stored unchanged.
        this.mProvider = provider;
    }

    /**
     * 设置省份信息
     *
     * @param province 省份信息
     */
    public void setProvince(String province) {
        this.mProvince = province;
    }

    /**
     * 设置卫星个数
     */
    public void setSatellites(int satellites) {
        // Negative counts are stored unchanged.
        this.mSatellites = satellites;
    }

    /**
     * 设置速度信息
     */
    public void setSpeed(float speed) {
        this.mSpeed = speed;
    }

    /**
     * 设置街道信息
     */
    public void setStreet(String street) {
        this.mStreet = street;
    }

    /**
     * 设置门牌信息
     *
     * @param streetNum 门牌信息
     */
    public void setStreetNum(String streetNum) {
        this.mStreetNum = streetNum;
    }

    /**
     * 设置定位时间
     */
    public void setTime(long time) {
        // Stored exactly as given and copied by clone and the Parcel form.
        this.mTime = time;
    }

}
