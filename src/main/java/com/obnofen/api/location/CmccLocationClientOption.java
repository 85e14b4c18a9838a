/*
 * Collects the settings for a positioning request as a mutable builder: most setters store one
 * field and return this so calls can be chained. setLocationPurpose instead writes a preset over
 * several fields at once, so setters called after it override the preset and those called before
 * it are overwritten. clone copies all fifteen fields, while the Parcel form carries only the two
 * long timings and nine booleans, so the protocol, mode, purpose and coordinate type come back as
 * constructor defaults. enableLog acts on the static LogUtil switches rather than on this object.
 */
package com.obnofen.api.location;

import android.os.Parcel;
import android.os.Parcelable;

import com.obnofen.api.util.LogUtil;

/**
 * 定位参数控制，使用者可以通过此类完成对定位的控制，如：定位间隔、定位模式、是否需要地址信息等。
 * 参数可单独使用，可批量设置使用。
 */
public class CmccLocationClientOption implements Cloneable, Parcelable {

    /**
     * 定位模式枚举值
     */
    public enum CmccLocationMode {
        //低功耗模式
        Battery_Saving,
        //传感器模式
        Device_Sensors,
        //高精度模式
        Hight_Accuracy
    }

    /**
     * 定位协议枚举值
     */
    public enum CmccLocationProtocol {
        /**
         * 定位使用http协议
         */
        HTTP,
        /**
         * 定位使用https协议
         */
        HTTPS
    }

    /**
     * 定位场景枚举值
     */
    public enum CmccLocationPurpose {
        //签到场景
        SignIn,
        //运动
        Sport,
        //出行
        Transport
    }

    /**
     * Android finds this field by the name CREATOR when unparcelling; it must stay public and
     * static.
     */
    public static final Creator<CmccLocationClientOption> CREATOR = new Creator<CmccLocationClientOption>() {
        @Override
        public CmccLocationClientOption createFromParcel(Parcel in) {
            return new CmccLocationClientOption(in);
        }

        @Override
        public CmccLocationClientOption[] newArray(int size) {
            return new CmccLocationClientOption[size];
        }
    };

    // 定位协议
    private CmccLocationProtocol mLocationProtocol;
    // 定位模式
    private CmccLocationMode mLocationMode;
    // 是否允许模拟定位
    private boolean mMockEnable;
    //定位场景
    private CmccLocationPurpose mLocationPurpose;
    // 超时时间
    private long mHttpTimeOut;
    // 定位时间间隔
    private long mInterval;
    // 是否单次定位
    private boolean mOnceLocation;
    // 是否返回地址
    private boolean mNeedAddress;
    // 是否开启wifi扫描
    private boolean mWifiScan;
    // 扫描结束后是否杀死service
    private boolean mKillProcess;
    // 是否优先使用gps
    private boolean mGpsFirst;
    // 缓存
    private boolean mLocationCacheEnable;
    // 是否只获取最新定位结果
    private boolean mOnceLocationLatest;
    // 是否允许返回传感器信息，方向，海拔等
    private boolean mSensorEnable;
    // 坐标系类型
    private CoordinateConverter.CoordType coordType;

    /**
     * 设置构造函数
     */
    public CmccLocationClientOption() {
        // Defaults: HTTP, high-accuracy mode, mock locations allowed, no purpose, continuous
        // fixes, WiFi scan and cache on, the other flags off, ALIYUN coordinates.
        this.mLocationProtocol = CmccLocationProtocol.HTTP;
        this.mLocationMode = CmccLocationMode.Hight_Accuracy;
        this.mMockEnable = true;
        this.mLocationPurpose = null;
        // 30 * 1000 = 30000, in milliseconds as getHttpTimeOut documents.
        this.mHttpTimeOut = 30 * 1000;
        // 2000 ms between fixes when mOnceLocation is false.
        this.mInterval = 2000;
        this.mOnceLocation = false;
        this.mNeedAddress = false;
        this.mWifiScan = true;
        this.mKillProcess = false;
        this.mGpsFirst = false;
        this.mLocationCacheEnable = true;
        this.mOnceLocationLatest = false;
        this.mSensorEnable = false;
        this.coordType = CoordinateConverter.CoordType.ALIYUN;
    }

    /**
     * Reads one byte, two longs, then eight bytes, the same order writeToParcel writes them; any
     * change must be mirrored there.
     */
    protected CmccLocationClientOption(Parcel in) {
        // 未写入Parcel的字段使用默认值
        mLocationProtocol = CmccLocationProtocol.HTTP;
        mLocationMode = CmccLocationMode.Hight_Accuracy;
        mLocationPurpose = null;
        coordType = CoordinateConverter.CoordType.ALIYUN;
        // Any nonzero byte reads as true, while writeToParcel writes only 1 or 0.
        mMockEnable = in.readByte() != 0;
        mHttpTimeOut = in.readLong();
        mInterval = in.readLong();
        mOnceLocation = in.readByte() != 0;
        mNeedAddress = in.readByte() != 0;
        mWifiScan = in.readByte() != 0;
        mKillProcess = in.readByte() != 0;
        mGpsFirst = in.readByte() != 0;
        mLocationCacheEnable = in.readByte() != 0;
        mOnceLocationLatest = in.readByte() != 0;
        mSensorEnable = in.readByte() != 0;
    }

    /**
     * 开启或关闭日志功能
     *
     * @param enable true：开启，false：关闭
     */
    public void enableLog(boolean enable) {
        // The message is logged before the switch changes, so it goes through the logging state
        // that held before this call.
        LogUtil.i("enableLog called: " + enable);

        // The choice is not stored in any field, so clone and the Parcel form do not carry it.
        if (enable) {
            LogUtil.enableLog();
        } else {
            LogUtil.disableLog();
        }
    }

    /**
     * 设置定位场景
     *
     * @param locationPurpose 定位场景
     */
    public CmccLocationClientOption setLocationPurpose(CmccLocationPurpose locationPurpose) {
        this.mLocationPurpose = locationPurpose;
        // The null check is needed because a switch on a null enum throws NullPointerException;
        // with null, only mLocationPurpose changes and the other fields keep their values.
        if (mLocationPurpose != null) {
            switch (mLocationPurpose) {
                // SignIn preset: a single, latest-only fix in high-accuracy mode with WiFi scan,
                // without GPS priority and with mock locations refused.
                case SignIn: {
                    this.mOnceLocation = true;
                    this.mLocationMode = CmccLocationMode.Hight_Accuracy;
                    this.mWifiScan = true;
                    this.mOnceLocationLatest = true;
                    this.mGpsFirst = false;
                    //防止用户设置模拟定位
                    this.mMockEnable = false;
                    break;
                }
                // Sport and Transport share one preset: continuous fixes with GPS priority, WiFi
                // scan, high accuracy and mock locations refused; the interval keeps its current
                // value, 2000 ms by default.
                case Sport:
                case Transport: {
                    this.mOnceLocation = false;
                    this.mLocationMode = CmccLocationMode.Hight_Accuracy;
                    this.mWifiScan = true;
                    this.mOnceLocationLatest = false;
                    this.mGpsFirst = true;
                    //防止用户设置模拟定位
                    this.mMockEnable = false;
                    break;
                }
                default:
                    break;
            }
        }
        // Returns this so the preset can be adjusted by later setters, e.g.
        // setLocationPurpose(Sport).setInterval(5000) keeps the Sport flags with a 5000 ms
        // interval.
        return this;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Booleans go out as single bytes. The protocol, mode, purpose and coordinate type are not
        // written, so a receiver gets HTTP, Hight_Accuracy, null and ALIYUN.
        dest.writeByte((byte) (mMockEnable ? 1 : 0));
        dest.writeLong(mHttpTimeOut);
        dest.writeLong(mInterval);
        dest.writeByte((byte) (mOnceLocation ? 1 : 0));
        dest.writeByte((byte) (mNeedAddress ? 1 : 0));
        dest.writeByte((byte) (mWifiScan ? 1 : 0));
        dest.writeByte((byte) (mKillProcess ? 1 : 0));
        dest.writeByte((byte) (mGpsFirst ? 1 : 0));
        dest.writeByte((byte) (mLocationCacheEnable ? 1 : 0));
        dest.writeByte((byte) (mOnceLocationLatest ? 1 : 0));
        dest.writeByte((byte) (mSensorEnable ? 1 : 0));
    }

    /**
     * 克隆方法
     *
     * @return 实例对象的副本
     */
    @Override
    public CmccLocationClientOption clone() {
        try {
            super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }

        // The copy starts from the default constructor, and every field is assigned below.
        CmccLocationClientOption option = new CmccLocationClientOption();
        // Unlike the Parcel form, the copy keeps the protocol, mode, purpose and coordinate type
        // too; all fields are booleans, longs or enum constants, so later setters on either object
        // do not affect the other.
        option.mMockEnable = this.mMockEnable;
        option.mHttpTimeOut = this.mHttpTimeOut;
        option.mInterval = this.mInterval;
        option.mOnceLocation = this.mOnceLocation;
        option.mNeedAddress = this.mNeedAddress;
        option.mWifiScan = this.mWifiScan;
        option.mKillProcess = this.mKillProcess;
        option.mGpsFirst = this.mGpsFirst;
        option.mLocationCacheEnable = this.mLocationCacheEnable;
        option.mOnceLocationLatest = this.mOnceLocationLatest;
        option.mSensorEnable = this.mSensorEnable;
        option.mLocationProtocol = this.mLocationProtocol;
        option.mLocationMode = this.mLocationMode;
        option.mLocationPurpose = this.mLocationPurpose;
        option.coordType = this.coordType;

        return option;
    }

    /**
     * 设置坐标系类型
     *
     * @param coordType 坐标系类型
     */
    public CmccLocationClientOption convert(CoordinateConverter.CoordType coordType) {
        // Only records the target type; no coordinate is converted here, and the value is not
        // parcelled.
        this.coordType = coordType;
        return this;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * 获取坐标系类型
     *
     * @return 当前设置的坐标系类型
     */
    public CoordinateConverter.CoordType getCoordType() {
        // ALIYUN unless convert was called; null if convert was given null.
        return coordType;
    }

    /**
     * 获取定位协议参数
     *
     * @return 定位的协议类型
     */
    public CmccLocationProtocol getLocationProtocol() {
        return mLocationProtocol;
    }

    /**
     * 获取httptime值
     *
     * @return 当前设置的访问网络超时时间，单位毫秒
     */
    public long getHttpTimeOut() {
        return mHttpTimeOut;
    }

    /**
     * 获取设置的定位间隔
     *
     * @return 当前设置的定位间隔，单位毫秒
     */
    public long getInterval() {
        return mInterval;
    }

    /**
     * 获取定位场景
     *
     * @return 当前设置的定位场景
     */
    public CmccLocationPurpose getLocationPurpose() {
        // null unless setLocationPurpose stored a value.
        return mLocationPurpose;
    }

    /**
     * 获取定位模式
     *
     * @return 当前设置的定位模式
     */
    public CmccLocationMode getLocationMode() {
        return mLocationMode;
    }

    /**
     * 获取是否优先使用gps
     *
     * @return 是否优先使用gps，默认false
     */
    public boolean isGpsFirst() {
        return mGpsFirst;
    }

    /**
     * 是否停止服务后，杀死定位sdk的service
     *
     * @return 是否杀死定位sdk的service
     */
    public boolean isKillProcess() {
        return mKillProcess;
    }

    /**
     * 是否返回地址信息
     *
     * @return 是否返回地址信息，默认值false
     */
    public boolean isNeedAddress() {
        return mNeedAddress;
    }

    /**
     * 设置是否返回地址信息
     *
     * @param needAddress 是否返回地址信息
     */
    public CmccLocationClientOption setNeedAddress(boolean needAddress) {
        this.mNeedAddress = needAddress;
        return this;
    }

    /**
     * 是否获取一次定位
     *
     * @return 是否获取一次定位
     */
    public boolean isOnceLocation() {
        return mOnceLocation;
    }

    /**
     * 设置定位间隔,单位毫秒,默认为2000ms
     *
     * @param interval 定位间隔
     */
    public CmccLocationClientOption setInterval(long interval) {
        // Stored without checks; zero or negative values are kept as given.
        this.mInterval = interval;
        return this;
    }

    /**
     * 是否仅定位一次,默认为false
     *
     * @param isOnceLocation true表示单次定位
     *                       false表示按照{@link #setInterval(long)}定义的时间间隔连续定位
     */
    public CmccLocationClientOption setOnceLocation(boolean isOnceLocation) {
        // setLocationPurpose also sets this: true for SignIn, false for Sport and Transport.
        this.mOnceLocation = isOnceLocation;
        return this;
    }

    /**
     * 设置定位模式,默认为高精度模式
     *
     * @param locationMode {@link CmccLocationMode#Hight_Accuracy}/
     *                     {@link CmccLocationMode#Battery_Saving}/
     *                     {@link CmccLocationMode#Device_Sensors}
     */
    public CmccLocationClientOption setLocationMode(CmccLocationMode locationMode) {
        // Every purpose preset sets Hight_Accuracy, and the mode is not carried through a Parcel.
        this.mLocationMode = locationMode;
        return this;
    }

    /**
     * 设置是否优先使用GPS,默认不使用
     *
     * @param isGpsFirst true：优先使用GPS；false：不优先使用GPS
     */
    public CmccLocationClientOption setGpsFirst(boolean isGpsFirst) {

        // setLocationPurpose overwrites this: false for SignIn, true for Sport and Transport.
        this.mGpsFirst = isGpsFirst;
        return this;
    }

    /**
     * 设置定位缓存机制，默认开启。
     *
     * @param isLocationCacheEnable true：开启定位缓存机制。 false：关闭定位缓存机制。
     */
    public CmccLocationClientOption setLocationCacheEnable(boolean isLocationCacheEnable) {
        this.mLocationCacheEnable = isLocationCacheEnable;
        return this;
    }

    /**
     * 设置网络请求超时时间。默认为30秒。
     *
     * @param httpTimeOut 访问网络的超时时间，单位：毫秒
     */
    public CmccLocationClientOption setHttpTimeOut(long httpTimeOut) {
        // Stored without checks, in milliseconds.
        this.mHttpTimeOut = httpTimeOut;
        return this;
    }

    /**
     * 是否允许模拟位置,默认为true，允许模拟位置
     *
     * @param mockEnable true 允许
     *                   false 不允许
     */
    public CmccLocationClientOption setMockEnable(boolean mockEnable) {
        // Any non-null purpose passed to setLocationPurpose sets this to false; call setMockEnable
        // afterwards to change it again.
        this.mMockEnable = mockEnable;
        return this;
    }

    /**
     * 获取是否允许模拟位置
     *
     * @return {@link #setMockEnable(boolean)}
     */
    public boolean isMockEnable() {
        return mMockEnable;
    }

    /**
     * 设置退出时是否强制杀死定位SDK service，默认值为：false
     *
     * @param killProcess 是否杀死定位SDK service
     */
    public CmccLocationClientOption setKillProcess(boolean killProcess) {
        this.mKillProcess = killProcess;
        return this;
    }

    /**
     * 设置是否开启wifi扫描，默认开启
     *
     * @param isWifiActiveScan true：开启；false：关闭
     */
    public CmccLocationClientOption setWifiScan(boolean isWifiActiveScan) {
        // Every purpose preset sets this back to true.
        this.mWifiScan = isWifiActiveScan;
        return this;
    }

    /**
     * 是否开启wifi扫描
     *
     * @return 是否开启wifi扫描，默认true
     */
    public boolean isWifiScan() {
        return mWifiScan;
    }

    /**
     * <strong>设置是否允许返回传感器信息，方向，海拔等,默认值：false。</strong>
     * 无特殊需求，不要设置true。
     *
     * @param sensorEnable 是否允许返回传感器信息
     */
    public CmccLocationClientOption setSensorEnable(boolean sensorEnable) {
        this.mSensorEnable = sensorEnable;
        return this;
    }

    /**
     * 设置是否只获取最新定位结果
     *
     * @param latest 是否只获取最新定位结果
     */
    public CmccLocationClientOption setOnceLocationLatest(boolean latest) {
        // SignIn sets this to true, and Sport or Transport set it to false.
        this.mOnceLocationLatest = latest;
        return this;
    }

    /**
     * <strong>设置定位协议，默认：CmccLocationProtocol.HTTP。</strong>
     *
     * @param type {@link CmccLocationProtocol#HTTP}/
     *             {@link CmccLocationProtocol#HTTPS}
     */
    public CmccLocationClientOption setLocationProtocol(CmccLocationProtocol type) {
        // Not carried through a Parcel; a receiver reads HTTP.
        this.mLocationProtocol = type;
        return this;
    }

    /**
     * 是否允许返回传感器信息，默认为false
     *
     * @return 是否允许返回传感器信息
     */
    public boolean isSensorEnable() {
        return this.mSensorEnable;
    }

    /**
     * 是否允许位置缓存，默认为开启
     *
     * @return 是否允许位置缓存
     */
    public boolean isLocationCacheEnable() {
        return mLocationCacheEnable;
    }

    /**
     * 是否只获取最新定位结果
     *
     * @return 是否只获取最新定位结果
     */
    public boolean isOnceLocationLatest() {
        return mOnceLocationLatest;
    }

}
