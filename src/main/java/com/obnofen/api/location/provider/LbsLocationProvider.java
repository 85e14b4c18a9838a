/*
 * Produces network-based locations from cell and Wi-Fi scans. start scans synchronously or
 * asynchronously, and each scan reaches useCachedOrRequest either directly or through onResult.
 * That step either redispatches the cached location or calls requestLocation, which runs
 * LocationRequestTask. The task's result returns to onLocationResult, where the coordinates are
 * converted, the result may be cached, and it is dispatched. The cached location, the last scan
 * and the running task are shared across these steps, and stop clears the cache so the next start
 * asks the server again.
 */
package com.obnofen.api.location.provider;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import com.obnofen.api.fence.DPoint;
import com.obnofen.api.location.CmccLocation;
import com.obnofen.api.location.CmccLocationClientOption;
import com.obnofen.api.location.CmccLocationQualityReport;
import com.obnofen.api.location.CoordinateConverter;
import com.obnofen.api.location.LocationResultListener;
import com.obnofen.api.requester.request.JsonRequest;
import com.obnofen.api.service.RequestFactory;
import com.obnofen.api.util.DeviceUtils;
import com.obnofen.api.util.ErrorMessages;
import com.obnofen.api.util.LocationConverter;
import com.obnofen.api.util.LocationJsonParser;
import com.obnofen.api.util.LogUtil;
import com.obnofen.api.util.NetInfoUtil;
import com.obnofen.api.util.SensorTracker;
import com.loc.fence.FenceKeys;

import org.json.JSONObject;

import com.obnofen.api.config.UploadConfig;
import com.obnofen.api.util.CoordinateConverter2;
import com.obnofen.api.util.GeoUtils;
import com.obnofen.api.http.ParsedResponse;
import com.obnofen.api.scan.AppInfo;
import storage.LocationCache;
import storage.LocationStore;

public class LbsLocationProvider extends BaseLocationProvider implements
		LocationResultListener, NetInfoUtil.ScanCallback {
	private final UploadConfig defaultOption = new UploadConfig();
	private UploadConfig option = defaultOption;
	SensorTracker sensorManager;
	private double lastDistance;
	private AppInfo lastScanResult;
	/**
	 * Holds the last error-free result when GPS-first mode is off; it is reused for up to 10 s
	 * while the device is still.
	 */
	private CmccLocation cachedLocation;
	/**
	 * Kept so that stop can cancel the request in flight.
	 */
	AsyncTask requestTask = null;

	public LbsLocationProvider(Context context) {
		super(context);
		sensorManager = new SensorTracker(context);
		lastDistance = 0.0D;
		lastScanResult = null;
		cachedLocation = null;
		sensorManager.register();
	}

	// 获取单个基站对比
	private boolean isSameCell(AppInfo appInfo, AppInfo appInfo2) {
		// Compares only the first cell of each scan; an empty cell list on either side never
		// counts as the same cell.
		if ((appInfo.getCells().size() == 0) || (appInfo2.getCells().size() == 0)) {
			return false;
		}
		AppInfo.CellEntry firstCell = (AppInfo.CellEntry) appInfo.getCells().get(0);
		AppInfo.CellEntry secondCell = (AppInfo.CellEntry) appInfo2.getCells().get(0);
		// Cell id, area code and network code must all match, so the same cell id under another
		// area code counts as a different cell.
		if (firstCell.getCellId() == secondCell.getCellId() && firstCell.getAreaCode() == secondCell.getAreaCode()
				&& firstCell.getNetworkCode() == secondCell.getNetworkCode()) {
			return true;
		}
		return false;
	}

	/**
	 * 上传app信息上求服务器
	 */
	private void requestLocation(AppInfo paramAppInfo) {
		lastScanResult = paramAppInfo;
		JsonRequest localJsonRequest = RequestFactory.createLocationRequest(
				paramAppInfo, DeviceUtils.getDeviceId(context), option,
				NetInfoUtil.getMacAddress());
		CmccLocation localCmccLocation = new CmccLocation();
		CmccLocationQualityReport localCmccLocationQualityReport = new CmccLocationQualityReport();
		localCmccLocationQualityReport
				.setWifiAble(LocationConverter.isWifiAble(context));

		localCmccLocationQualityReport
				.setNetType(NetInfoUtil.getNetworkType(context));
	
		// Location mode ordinal 0 passes true to getGpsStatus; every other mode passes false.
		if (option.getLocationMode().ordinal() != 0)
		{
			localCmccLocationQualityReport.setGPSStatus(LocationConverter
					.getGpsStatus(context, false));
		} else {
			localCmccLocationQualityReport.setGPSStatus(LocationConverter.getGpsStatus(
					context, true));
		}
		
		// These carry the hint that StrategyLocationProvider puts into the option: -1 when no GPS
		// fix exists, otherwise the fix in WGS84. LocationRequestTask takes its accuracy from this
		// base location and fills zero fields from it.
		localCmccLocation.setAccuracy(option.getAccuracy());
		localCmccLocation.setAltitude(option.getAltitude());
		localCmccLocation.setLatitude(option.getLatitude());
		localCmccLocation.setLongitude(option.getLongitude());
		localCmccLocationQualityReport.setGPSSatellites(FenceKeys.gpsSatellites);
		localCmccLocation.setSatellites(LocationConverter.satelliteCount);

		localCmccLocation.setLocationQualityReport(localCmccLocationQualityReport);
		localCmccLocation.setTime(System.currentTimeMillis());
		requestTask = new LocationRequestTask(localJsonRequest, this, context,
				localCmccLocation).execute(new Void[] { null });
	}

	// 有效时间内适用缓存
	private void useCachedOrRequest(AppInfo paramAppInfo) {
		if (sensorManager == null) {
			sensorManager = new SensorTracker(context);
		}
		// Reuse needs the last dispatch not to be GPS and a sensor speed under 0.1. A cache 4000
		// ms old is reused, while one 10000 ms or older, a missing cache, or a non-positive time
		// sends a new request.
		boolean bool = ((!BaseLocationProvider.gpsActive) && (sensorManager
				.getSpeed() < 0.1D));
		if ((!bool)
				|| (cachedLocation == null)
				|| (cachedLocation.getTime() <= 0L)
				|| (System.currentTimeMillis() - cachedLocation.getTime() >= 10000L)) {
			requestLocation(paramAppInfo);
			return;
		}

		LogUtil.info(sensorManager.toString());

		if (cachedLocation != null) {
			// Marks the reused result with location type 2.
			cachedLocation.setLocationType(2);
		}
		if (cachedLocation != null) {
			if (option.isSensorEnable()) {
				cachedLocation.setSpeed((int) sensorManager.getSpeed());
				cachedLocation.setAltitude((int) sensorManager.getAltitude());
				cachedLocation.setBearing(sensorManager.getBearing());
			}

			LocationStore localLocationStore = LocationStore.getInstance(context);
			CmccLocation gpsLocation = localLocationStore.getGpsLocation();
			// A stored GPS fix within the GPS valid time suppresses the cached dispatch entirely,
			// so nothing is sent for this scan.
			if (gpsLocation != null
					&& (System.currentTimeMillis() - gpsLocation
							.getTime()) <= option.getGpsValidTime()) {
				return;
			}
			dispatchLocation(cachedLocation);
		} else {
			requestLocation(paramAppInfo);

		}
	}

	@Override
	public void onLocationResult(CmccLocation paramCmccLocation) {

		// The offset is applied only to error-free results; error results keep their coordinates.
		if (paramCmccLocation.getErrorCode() == 0) {

			paramCmccLocation = CoordinateConverter2
					.offsetLocation(paramCmccLocation);
		}
		LocationStore localLocationStore = LocationStore.getInstance(context);
		CmccLocation gpsLocation = localLocationStore.getGpsLocation();
		// The result is used only when the stored GPS fix is not fresh or the mode is
		// Battery_Saving; otherwise it is dropped without being dispatched or cached.
		if (!GeoUtils
				.isLocationFresh(gpsLocation)
				|| option.getLocationMode() == CmccLocationClientOption.CmccLocationMode.Battery_Saving) {

			try {
				CoordinateConverter localCoordinateConverter = new CoordinateConverter();
				// Converts from the option's coordinate type before caching, so the cached
				// location is already converted when it is redispatched.
				localCoordinateConverter.setSourceType(option.getCoordType());
				DPoint localDPoint = new DPoint();
				localDPoint.setLatitude(paramCmccLocation.getLatitude());
				localDPoint.setLongitude(paramCmccLocation.getLongitude());
				localCoordinateConverter.setPoint(localDPoint);
				localDPoint = localCoordinateConverter.convert();
				paramCmccLocation.setLatitude(localDPoint.getLatitude());
				paramCmccLocation.setLongitude(localDPoint.getLongitude());
				if (!listenersMuted) {

					// Only when listeners are not muted, the mode is not GPS-first and the
					// result has no error is the result kept for reuse.
					if (!this.option.isGpsFirst() && paramCmccLocation.getErrorCode() == 0)
						cachedLocation = paramCmccLocation;
				}
				dispatchLocation(paramCmccLocation);
			} catch (Exception localException) {
				// Any conversion failure is replaced by an "lbs" error location with code 18 and
				// its message.
				CmccLocation localCmccLocation = new CmccLocation();
				localCmccLocation.setProvider("lbs");
				localCmccLocation.setErrorCode(18);
				localCmccLocation.setErrorInfo(ErrorMessages.getMessage(18));
				dispatchLocation(localCmccLocation);
			}
		}
	}

	@Override
	public void start() {

		if (option.isScanCacheEnable()) {
			// With scan caching on, a synchronous scan runs only on the first start in synchronous
			// mode. Once a scan exists, or in async mode, the scan takes the async path and
			// reaches onResult.
			if (lastScanResult == null && !option.isAsyncScan()) {
				AppInfo localAppInfo = NetInfoUtil.scanWifiSync(context,
						option.isWifiScan());
				lastScanResult = localAppInfo;
				useCachedOrRequest(localAppInfo);
			} else {
				// 异步获取数据
				NetInfoUtil.scanCellAndWifi(context, option.isWifiScan(), option.isAsyncScan(),
						new Handler(), true);
				NetInfoUtil.setListener(this);
			}
		} else {
			if (option.isAsyncScan()) {
				// 异步获取数据
				NetInfoUtil.scanCellAndWifi(context, option.isWifiScan(), true,
						new Handler(), true);
				NetInfoUtil.setListener(this);

				return;
			}

			AppInfo localAppInfo = NetInfoUtil.scanWifiSync(context,
					option.isWifiScan());
			lastScanResult = localAppInfo;
			useCachedOrRequest(localAppInfo);
		}
	}

	@Override
	public void stop() {
		if (requestTask != null) {
			// Cancelling with interrupt lets the task's onCancelled abort the HTTP request and
			// keeps onPostExecute from delivering.
			requestTask.cancel(true);
		}
		// Clearing the cache makes the next scan request the server.
		cachedLocation = null;
	}

	@Override
	public void onResult(AppInfo paramAppInfo) {

		// With no previous scan there is nothing to compare, so the scan goes through the normal
		// reuse check.
		if (lastScanResult != null) {
			boolean isSameCell = cachedLocation != null && isSameCell(lastScanResult, paramAppInfo);
			if (cachedLocation == null || !isSameCell) {
				useCachedOrRequest(paramAppInfo);
			} else {
				LocationStore localLocationStore = LocationStore.getInstance(context);
				CmccLocation gpsLocation = localLocationStore.getGpsLocation();
				// For the same cell with a cache, a GPS fix within the valid time sends the scan
				// through useCachedOrRequest, which either requests anew or sends nothing.
				// Otherwise the cache is dispatched without the 10 s or speed checks.
				if (gpsLocation != null
						&& (System.currentTimeMillis() - gpsLocation
								.getTime()) <= option.getGpsValidTime()) {
					useCachedOrRequest(paramAppInfo);
				} else {
					dispatchLocation(cachedLocation);
				}
			}
		} else {
			useCachedOrRequest(paramAppInfo);
		}
	}

	@Override
	public void destroy() {
		if (sensorManager != null) {
			sensorManager.unregister();
		}
		stop();
	}

	public void setOption(UploadConfig paramOption) {
		if (paramOption == null) {
			option = defaultOption;
		} else {
			option = paramOption;
		}
	}

	public UploadConfig getOption() {
		return option;
	}

	private final static class LocationRequestTask extends
			AsyncTask<Void, Void, CmccLocation> {
		JsonRequest request;
		LocationResultListener listener;
		Context context;
		CmccLocation baseLocation;
		LocationCache cacheStore = null;

		public LocationRequestTask(JsonRequest request,
				LocationResultListener listener, Context context,
				CmccLocation baseLocation) {
			this.request = request;
			this.listener = listener;
			this.context = context;
			this.baseLocation = baseLocation;
		}

		@Override
		protected CmccLocation doInBackground(Void... arg0) {
			ParsedResponse<JSONObject> localParsedResponse1 = request.request();
			CmccLocation localCmccLocation = new CmccLocation();
			if (localParsedResponse1.getStatusCode() == 200) {
				LocationJsonParser.parseLocation(
						localParsedResponse1.getBody(), localCmccLocation);
				// A base accuracy of -1 means there is no GPS hint and becomes 400; any other base
				// accuracy replaces the parsed one.
				if(baseLocation.getAccuracy() == -1)
				{
					localCmccLocation.setAccuracy(400);
				}
				else
				{
					localCmccLocation.setAccuracy(baseLocation.getAccuracy());
				}
				
				// Zero altitude, speed or bearing from the server is filled in from the base
				// location.
				if (localCmccLocation.getAltitude() == 0.0D) {
					localCmccLocation.setAltitude(baseLocation.getAltitude());
				}
				if (localCmccLocation.getSpeed() == 0.0F) {
					localCmccLocation.setSpeed(baseLocation.getSpeed());
				}
				if (localCmccLocation.getBearing() == 0.0F) {
					localCmccLocation.setBearing(baseLocation.getBearing());
				}
				// The time is the moment the request was built, not the moment the response
				// arrived.
				localCmccLocation.setTime(baseLocation.getTime());
			} else {
				// A non-200 status becomes the error code; for example, 404 gives error code 404
				// with its message from ErrorMessages.
				localCmccLocation.setErrorCode(localParsedResponse1.getStatusCode());
				localCmccLocation.setErrorInfo(ErrorMessages
						.getMessage(localParsedResponse1.getStatusCode()));
			}
			return localCmccLocation;
		}

		@Override
		protected void onCancelled(CmccLocation result) {
			super.onCancelled(result);
			request.abort();
		}

		@Override
		protected void onPostExecute(CmccLocation result) {

			super.onPostExecute(result);
			if (!isCancelled() && listener != null) {
				listener.onLocationResult(result);
			}
		}

	}
}
