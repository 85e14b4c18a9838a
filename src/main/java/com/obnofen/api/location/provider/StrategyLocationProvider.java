/*
 * Chooses between the GPS and network providers according to the configured mode. High-accuracy
 * mode starts the GPS provider, then starts the network provider with a fresh stored GPS fix as a
 * hint, or without one. In GPS-first mode it first polls through run for up to 30 s for a fresh
 * fix. Device-sensor mode runs only GPS, and battery-saving mode runs only the network provider.
 */
package com.obnofen.api.location.provider;

import android.content.ContentResolver;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.obnofen.api.location.CmccLocation;
import com.obnofen.api.location.CmccLocationClientOption;
import com.obnofen.api.location.LocationResultListener;
import com.obnofen.api.util.ClientOptionMapper;
import com.obnofen.api.util.ErrorMessages;

import com.obnofen.api.config.ClientOption;
import com.obnofen.api.config.GpsOption;
import com.obnofen.api.config.UploadConfig;
import com.obnofen.api.util.CoordinateConverter2;
import com.obnofen.api.util.GeoUtils;
import storage.LocationCache;
import storage.LocationStore;

public class StrategyLocationProvider extends BaseLocationProvider implements Runnable {
	private final ClientOption defaultOption = new ClientOption();
	private ClientOption option = defaultOption;
	PeriodicLocationProvider gpsProvider = null;
	LbsLocationProvider lbsProvider = null;
	CmccLocation gpsLocation = null;
	CmccLocation lbsLocation = null;
	Handler handler = null;
	LocationCache cache = null;
	private long lastGpsTime = 0;

	public StrategyLocationProvider(Context context) {
		super(context);
		gpsProvider = new PeriodicLocationProvider(context);
		lbsProvider = new LbsLocationProvider(context);
		// Both listeners go into the one static list in BaseLocationProvider, so each receives
		// every location that any provider dispatches. gpsLocation and lbsLocation therefore hold
		// the latest of them.
		lbsProvider.addListener(lbsListener);
		gpsProvider.addListener(gpsListener);
		handler = new Handler(Looper.getMainLooper());
	}

	private void requestHighAccuracy() {
		gpsProvider.start();
		LocationStore locationStore = LocationStore.getInstance(context);
		CmccLocation localCmccLocation = locationStore.getGpsLocation();

		if (option.isGpsFirst()) {
			boolean isfreshForGpsMode = GeoUtils.isLocationFresh(localCmccLocation);
			if (isfreshForGpsMode) {
				deliverLocation(localCmccLocation);
			} else {
				// Marks the start of the GPS wait, against which run measures its 30000 ms limit.
				lastGpsTime = System.currentTimeMillis();
				handler.postDelayed(this, 1000L);
			}
			return;
		}
		if (GeoUtils.isLocationFresh(localCmccLocation))
		{
			deliverLocation(localCmccLocation);
			return;
		}
		// With no fresh fix, the network request is sent without a GPS hint.
		deliverLocation(null);
	}

	private boolean isAccuracyAcceptable(CmccLocation localCmccLocation) {
		if (localCmccLocation == null)
			return false;
		float f = localCmccLocation.getAccuracy();
		long l = System.currentTimeMillis() - localCmccLocation.getTime();
		return f + (float) (l / 1000) * 33 < 400;
	}

	/**
	 * 经过判断配置的信息 发布定位
	 */
	private void deliverLocation(CmccLocation localCmccLocation) {
		UploadConfig uploadConfig = lbsProvider.getOption();
		// The -1 values signal that there is no GPS hint, which LocationRequestTask turns into
		// accuracy 400. They are set in place on the network provider's current option object.
		uploadConfig.setAltitude(-1);
		uploadConfig.setLongitude(-1);
		uploadConfig.setLatitude(-1);
		uploadConfig.setAccuracy(-1);
		// When the upload option disallows mock locations and the system allows them, error 15
		// goes only to lbsListener, which stores it, and the network provider is not started.
		if (!uploadConfig.isMockEnable() && isMockLocationEnabled(context)) {
			CmccLocation locationError = new CmccLocation();
			locationError.setErrorCode(15);
			locationError.setErrorInfo(ErrorMessages.getMessage(15));
			lbsListener.onLocationResult(locationError);
		} else {
			if (localCmccLocation != null) {
				// The stored fix is converted to WGS84 before it is sent as the hint.
				com.obnofen.api.fence.DPoint localDPoint = CoordinateConverter2
						.gcj02ToWgs84(localCmccLocation.getLatitude(),
								localCmccLocation.getLongitude());
				uploadConfig.setLatitude(localDPoint.getLatitude());
				uploadConfig.setLongitude(localDPoint.getLongitude());
				uploadConfig.setAltitude(localCmccLocation.getAltitude());
				uploadConfig.setAccuracy(localCmccLocation.getAccuracy());
			}
			lbsProvider.setOption(uploadConfig);
			lbsProvider.start();
		}
	}

	LocationResultListener gpsListener = new LocationResultListener() {
		@Override
		public void onLocationResult(CmccLocation loc) {
			gpsLocation = loc;
		}
	};
	LocationResultListener lbsListener = new LocationResultListener() {
		@Override
		public void onLocationResult(CmccLocation loc) {
			lbsLocation = loc;
		}
	};

	@Override
	public void destroy() {
		stop();
		gpsProvider = null;
		lbsProvider = null;
		handler = null;
	}

	@Override
	public void start() {
		// With mock checking on, an enabled mock setting dispatches error 15 instead of starting.
		// Otherwise, and whenever the check is off, the mode chooses the request; a mode other
		// than these three does nothing.
		if (option.isCheckMock()) {
			if (isMockLocationEnabled(context)) {
				CmccLocation localCmccLocation = new CmccLocation();
				localCmccLocation.setErrorCode(15);
				localCmccLocation.setErrorInfo(ErrorMessages.getMessage(15));
				dispatchLocation(localCmccLocation);
			} else {
				com.obnofen.api.location.CmccLocationClientOption.CmccLocationMode mode = option
						.getLocationMode();
				if (CmccLocationClientOption.CmccLocationMode.Hight_Accuracy
						.equals(mode)) {
					requestHighAccuracy();
				} else if (CmccLocationClientOption.CmccLocationMode.Device_Sensors
						.equals(mode)) {
					requestDeviceSensors();
				} else if (CmccLocationClientOption.CmccLocationMode.Battery_Saving
						.equals(mode)) {
					requestBatterySaving();
				}
			}
		} else {
			com.obnofen.api.location.CmccLocationClientOption.CmccLocationMode mode = option
					.getLocationMode();
			if (CmccLocationClientOption.CmccLocationMode.Hight_Accuracy
					.equals(mode)) {
				requestHighAccuracy();
			} else if (CmccLocationClientOption.CmccLocationMode.Device_Sensors
					.equals(mode)) {
				requestDeviceSensors();
			} else if (CmccLocationClientOption.CmccLocationMode.Battery_Saving
					.equals(mode)) {
				requestBatterySaving();
			}
		}
	}

	/**
	 * 停止动作
	 */
	@Override
	public void stop() {
		// Fails after destroy, since the providers and handler are then null.
		gpsProvider.stop();
		lbsProvider.stop();
		handler.removeCallbacksAndMessages(null);
	}

	public CmccLocation getLastLocation() {
		if (cache == null) {
			cache = LocationCache.getInstance(context);
		}
		// Returns whatever PeriodicLocationProvider last saved into LocationCache.
		return cache.getLocation();
	}

	public void setOption(ClientOption paramOption) {
		if (paramOption != null) {
			option = paramOption;
			// Each sub-provider gets a fresh option copied from this one; null resets all three to
			// their defaults.
			gpsProvider.setOption(ClientOptionMapper.copyToRequest(option,
					new GpsOption()));
			lbsProvider.setOption(ClientOptionMapper.copyToSettings(option,
					new UploadConfig()));
		} else {
			option = defaultOption;
			gpsProvider.setOption(null);
			lbsProvider.setOption(null);
		}

	}

	@Override
	public void run() {
		boolean isGpsDataFresh = GeoUtils.isLocationFresh(gpsLocation);
		if (isGpsDataFresh) {
			// With lastGpsTime at t, a poll at t + 12 s with no fresh fix posts again after 1 s.
			// From t + 30 s on, the network request goes out without a hint.
			deliverLocation(gpsLocation);
		} else if (System.currentTimeMillis() - lastGpsTime < 30000) {
			handler.postDelayed(this, 1000L);
		} else {
			deliverLocation(null);
		}
	}

	private void requestBatterySaving() {
		lbsProvider.start();
	}

	private void requestDeviceSensors() {
		gpsProvider.start();
	}

	public static boolean isMockLocationEnabled(Context context) {
		ContentResolver contentResolver = context.getContentResolver();
		boolean mockSetting;
		// A missing setting reads as 0, meaning not enabled; any non-zero value means enabled.
		if (Settings.Secure.getInt(contentResolver,
				Settings.Secure.ALLOW_MOCK_LOCATION, 0) != 0) {
			mockSetting = true;
		} else {
			mockSetting = false;
		}
		return mockSetting;
	}
}
