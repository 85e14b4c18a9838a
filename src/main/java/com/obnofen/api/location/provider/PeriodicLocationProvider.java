/*
 * Supplies GPS locations from the fix that LocationStore holds. start handles a young enough fix
 * at once, or posts run on the main looper to try once after the interval. handleLocation then
 * delivers the fix, or sends it through ServerLocationTask when an address is needed and the fix
 * moved more than 20 m from the cached location or lacks an address; that result comes back to
 * onResult. Every delivered location replaces the LocationCache content, and every dispatch is
 * first converted to the option's coordinate type.
 */
package com.obnofen.api.location.provider;

import android.content.Context;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.obnofen.api.fence.DPoint;
import com.obnofen.api.location.CmccLocation;
import com.obnofen.api.location.CmccLocationQualityReport;
import com.obnofen.api.location.CoordinateConverter;
import com.obnofen.api.requester.request.JsonRequest;
import com.obnofen.api.service.RequestFactory;
import com.obnofen.api.util.DeviceUtils;
import com.obnofen.api.util.ErrorMessages;
import com.obnofen.api.util.LocationConverter;
import com.obnofen.api.util.LogUtil;
import com.obnofen.api.util.NetInfoUtil;
import com.loc.fence.FenceKeys;

import com.obnofen.api.config.GpsOption;
import com.obnofen.api.config.UploadConfig;
import com.obnofen.api.util.CoordinateConverter2;
import com.obnofen.api.scan.AppInfo;
import storage.LocationCache;
import storage.LocationStore;

public class PeriodicLocationProvider extends BaseLocationProvider implements Runnable, ServerLocationTask.ServerResultCallback {
	private static final GpsOption DEFAULT_OPTION = new GpsOption();
	GpsOption option = DEFAULT_OPTION;
	/**
	 * 地球半径（米）
	 */
	private final static double EARTH_RADIUS = 6378137;
	/**
	 * Posts to the main looper. destroy sets it to null, so start and stop may not follow destroy.
	 */
	Handler handler = new Handler(Looper.getMainLooper());
	LocationCache cacheStore = null;
	LocationStore locationStore = null;
	CmccLocation pendingLocation = null;

	public PeriodicLocationProvider(Context paramContext) {
		super(paramContext);
	}

	/**
	 * 获取最近的GPS位置，10秒内有效
	 */
	private CmccLocation getLastKnownLocation() {
		LocationManager localLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// Nothing is returned when the GPS provider is disabled, no fix is stored, or the fix is
		// more than 10000 ms old.
		if (localLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			CmccLocation localLocation = LocationStore.getInstance(context).getGpsLocation();
			// 有缓存时执行
			if (localLocation != null) {
				// 10秒内有效
				if (System.currentTimeMillis() - localLocation.getTime() > 10000)
					return null;
				CmccLocationQualityReport localAMapLocationQualityReport = new CmccLocationQualityReport();
				boolean able = LocationConverter.isWifiAble(context);
				localAMapLocationQualityReport.setWifiAble(able);
				localAMapLocationQualityReport.setGPSSatellites(FenceKeys.gpsSatellites);
				// Modifies the stored fix object itself, setting type 5 and a fresh quality
				// report.
				localLocation.setLocationType(5);
				localLocation.setLocationQualityReport(localAMapLocationQualityReport);
				return localLocation;
			}
		}
		return null;
	}

	@Override
	public void destroy() {
		stop();
		handler = null;
	}

	/**
	 * 接口回调---GPS定位结果
	 */
	@Override
	public void onResult(CmccLocation paramCmccLocation) {
		if (paramCmccLocation != null)
			try {
				// Server results are offset before delivery; deliverLocation drops any result with
				// a non-zero error code.
				deliverLocation(paramCmccLocation, true);
			} catch (Exception e) {
				CmccLocation localCmccLocation = new CmccLocation();
				localCmccLocation.setProvider(LocationManager.GPS_PROVIDER);
				localCmccLocation.setErrorCode(18);
				localCmccLocation.setErrorInfo(ErrorMessages.getMessage(18));
				dispatchLocation(localCmccLocation);
			}
	}

	/**
	 * 分发GPS 位置信息
	 */
	@Override
	protected void dispatchLocation(CmccLocation paramCmccLocation) {
		try {
			// Error locations pass through this conversion too; a failure is dispatched as a GPS
			// error with code 18 and its message.
			CoordinateConverter localCoordinateConverter = new CoordinateConverter();
			localCoordinateConverter.setSourceType(option.getCoordType());
			DPoint localDPoint = new DPoint();
			localDPoint.setLatitude(paramCmccLocation.getLatitude());
			localDPoint.setLongitude(paramCmccLocation.getLongitude());
			localCoordinateConverter.setPoint(localDPoint);
			localDPoint = localCoordinateConverter.convert();
			paramCmccLocation.setLongitude(localDPoint.getLongitude());
			paramCmccLocation.setLatitude(localDPoint.getLatitude());
			super.dispatchLocation(paramCmccLocation);
		} catch (Exception localException) {
			CmccLocation localCmccLocation = new CmccLocation();
			localCmccLocation.setProvider(LocationManager.GPS_PROVIDER);
			localCmccLocation.setErrorCode(18);
			localCmccLocation.setErrorInfo(ErrorMessages.getMessage(18));
			super.dispatchLocation(localCmccLocation);
		}
	}

	/**
	 * 传送卫星位置
	 */
	private void deliverLocation(CmccLocation paramCmccLocation, boolean paramBoolean) {
		if ((paramCmccLocation != null) && (paramCmccLocation.getErrorCode() == 0)) {
			// Only the server path asks for the offset; fixes delivered straight from the store
			// skip it.
			if (paramBoolean)
				paramCmccLocation = CoordinateConverter2.offsetLocation(paramCmccLocation);
			if (cacheStore == null)
				cacheStore = LocationCache.getInstance(context);
			// Clearing before saving leaves the cache holding just this location. handleLocation
			// measures the next distance from it, and StrategyLocationProvider returns it as the
			// last location.
			cacheStore.clear();
			cacheStore.save(paramCmccLocation);
			dispatchLocation(paramCmccLocation);
		}
	}

	/**
	 * run由handler执行返回gps地址中数据
	 */
	@Override
	public void run() {
		// run does not post itself again, so each start makes at most one delayed attempt.
		CmccLocation localObject = getLastKnownLocation();
		handleLocation(localObject);
	}

	public static final void executeTask(AsyncTask<Void, ? extends Object, ? extends Object> param) {
		param.execute(new Void[] { null });
	}

	private static double toRadians(double degrees) {
		return (degrees * Math.PI) / (180);
	}

	/**
	 * 计算两个位置间的距离
	 * 
	 * @param lon1
	 * @param lat1
	 * @param lon2
	 * @param lat2
	 * @return double
	 */
	public static double distanceMeters(double lon1, double lat1, double lon2, double lat2) {
		double radLat1 = toRadians(lat1);
		double radLat2 = toRadians(lat2);
		double a = radLat1 - radLat2;
		double b = toRadians(lon1) - toRadians(lon2);
		// Haversine formula on a sphere of radius 6378137 m, rounded to four decimals; a latitude
		// change of 0.001 degree with equal longitude gives 111.3195 m.
		double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2) + Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(b / 2), 2)));
		s = s * EARTH_RADIUS;
		s = Math.round(s * 10000) / 10000.0;
		return s;
	}

	/**
	 * 根据配置及与缓存位置的距离决定是否请求服务端
	 * 
	 * @param paramCmccLocation
	 */
	private void handleLocation(CmccLocation paramCmccLocation) {
		if (paramCmccLocation != null) {
			if (option.isNeedAddress()) {
				if (cacheStore == null)
					cacheStore = LocationCache.getInstance(context);
				double d1 = cacheStore.getLocation().getLatitude();
				double d2 = cacheStore.getLocation().getLongitude();
				LogUtil.debug("testLocation", "request:" + paramCmccLocation.toString());
				// Arguments go longitude first. A fix 25 m from the cached location, or one with
				// an empty address, goes to the server; a fix 15 m away is delivered as it is.
				if (distanceMeters(d2, d1, paramCmccLocation.getLongitude(), paramCmccLocation.getLatitude()) > 20.0D
				// 或者位置为空
						|| paramCmccLocation.getAddress().equals(""))
				{
					AppInfo cellInfo = NetInfoUtil.scanWifiSync(context, true);
					// The server request carries the fix in WGS84, marked as coming from GPS and
					// needing an address.
					com.obnofen.api.fence.DPoint dPoint = CoordinateConverter2.gcj02ToWgs84(paramCmccLocation.getLatitude(), paramCmccLocation.getLongitude());
					UploadConfig uploadConfig = new UploadConfig();
					uploadConfig.setFromGps(true);
					uploadConfig.setNeedAddress(true);
					uploadConfig.setLatitude(dPoint.getLatitude());
					uploadConfig.setLongitude(dPoint.getLongitude());
					uploadConfig.setAccuracy(paramCmccLocation.getAccuracy());
					uploadConfig.setAltitude(paramCmccLocation.getAltitude());
					JsonRequest request = RequestFactory.createLocationRequest(cellInfo, DeviceUtils.getDeviceId(context), uploadConfig, NetInfoUtil.getMacAddress());
					// Without the HTTP timeout option, the polling interval is used as the connect
					// timeout.
					if (option.isUseHttpTimeOut()) {
						request.setConnectTimeout((int) option.getHttpTimeOut());
					} else {
						request.setConnectTimeout((int) option.getInterval());
					}
					ServerLocationTask locationTask = new ServerLocationTask(request, this, paramCmccLocation);
					executeTask(locationTask);
				} else {
					deliverLocation(paramCmccLocation, false);
				}
			} else {
				deliverLocation(paramCmccLocation, false);
			}
		} else {
			// A missing fix reports error code 14 only when error reporting is enabled; otherwise
			// nothing is dispatched.
			if (option.isReportError()) {
				CmccLocation locationError = new CmccLocation();
				locationError.setProvider(LocationManager.GPS_PROVIDER);
				locationError.setErrorCode(14);
				locationError.setErrorInfo(ErrorMessages.getMessage(14));
				dispatchLocation(locationError);
			}
		}
	}

	/**
	 * 开启
	 */
	@Override
	public void start() {
		CmccLocation localCmccLocation = null;
		localCmccLocation = getLastKnownLocation();
		long l = System.currentTimeMillis();
		// A fix up to twice the interval old is used at once; with a 2000 ms interval, a fix 3500
		// ms old is handled now. Older or missing fixes wait one interval for run.
		if ((localCmccLocation != null) && (l - localCmccLocation.getTime() <= option.getInterval() * 2)) {
			handleLocation(localCmccLocation);
		} else {
			handler.postDelayed(this, option.getInterval());
		}
	}

	/**
	 * 清除响应callback
	 */
	@Override
	public void stop() {
		// Removes every callback and message queued on this provider's own handler, including a
		// pending run.
		handler.removeCallbacksAndMessages(null);
	}

	/**
	 * 设置配置项
	 */
	public void setOption(GpsOption paramOption) {
		// Null restores the shared default option.
		if (paramOption != null) {
			option = paramOption;
		} else {
			option = DEFAULT_OPTION;
		}
	}

}
