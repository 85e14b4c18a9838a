/*
 * Keeps one listener list that every provider instance shares, and delivers each location to it,
 * gated by static flags. Subclasses pass their results to dispatchLocation. Each of the three list
 * methods creates the list on first use, so any of them may run first.
 */
package com.obnofen.api.location.provider;

import android.content.Context;
import android.location.LocationManager;

import com.obnofen.api.location.CmccLocation;
import com.obnofen.api.location.LocationResultListener;
import com.obnofen.api.util.LogUtil;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import storage.LocationCache;

public abstract class BaseLocationProvider
  implements LocationProvider{
	private CmccLocation lastLocation;

	/**
	 * When set, the first dispatch sets dispatchStopped, so later dispatches deliver nothing.
	 */
	protected static boolean oneShot = false;
	
	protected static boolean dispatchStopped = false;
	
	/**
	 * Records whether the last dispatched location came from the GPS provider; LbsLocationProvider
	 * reads it before reusing a cached result.
	 */
	protected static boolean gpsActive = false;
	
	protected boolean listenersMuted;
	
	public static List<LocationResultListener> listeners;
	//位置缓存
	LocationCache locationCache = null;

	protected Context context;

	public BaseLocationProvider(Context context) {
		this.context = context;
	}

	@Override
	public void removeListener(LocationResultListener listener) {
		if (listener != null) {
			 if (BaseLocationProvider.listeners == null) {
				 BaseLocationProvider.listeners = new CopyOnWriteArrayList<LocationResultListener>();
			  }
			 // Removes only one equal entry, so a listener added twice stays registered once. The
			 // copy-on-write list iterates a snapshot, so removing inside the loop is allowed.
			 for (LocationResultListener existing : BaseLocationProvider.listeners) {
				 if (existing.equals(listener)) {
					 BaseLocationProvider.listeners.remove(listener);
					 return;
				 }
			 }
		}
		
	}


	@Override
	public void addListener(LocationResultListener listener) {
		if (listener != null) {
			if (BaseLocationProvider.listeners == null) {
				 BaseLocationProvider.listeners = new CopyOnWriteArrayList<LocationResultListener>();
			  }
			BaseLocationProvider.listeners.add(listener);
		}
	}


	protected synchronized void dispatchLocation(CmccLocation paramCmccLocation) 
	{
		// The list may not exist yet if no listener has ever been added or removed.
		if (BaseLocationProvider.listeners == null) {
			BaseLocationProvider.listeners = new CopyOnWriteArrayList<LocationResultListener>();
		}
		LogUtil.debug("CMLocation", "Listener的数量为：" + listeners.size());
		if (paramCmccLocation.getProvider().equals(LocationManager.GPS_PROVIDER)) {
			gpsActive = true;
		}else {
			gpsActive = false;
		}
		if(!dispatchStopped)
		{
			for(LocationResultListener listener : listeners)
			{
				// Muted listeners are skipped, yet oneShot still stops later dispatches.
				if((listener != null) && (!listenersMuted))
				{
					listener.onLocationResult(paramCmccLocation);
				}
				if(oneShot) {
					dispatchStopped = true;
				}
			}
		}

	
		
	}

}
