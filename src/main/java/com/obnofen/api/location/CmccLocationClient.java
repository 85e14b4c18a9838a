/*
 * Drives one location session for the app. The first startLocation registers with KeyProvider,
 * creates a StrategyLocationProvider, hands it a copy of the option and starts it. Unless the
 * option asks for one location only, a main-thread Handler re-runs provider.start every interval
 * until stopLocation. Results come back through onLocationResult, which passes each one to every
 * listener and stops a once-only session after its first result. onDestroy releases the provider
 * and the registration, so a later start builds both again.
 */
package com.obnofen.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.obnofen.api.config.ClientOption;
import com.obnofen.api.location.provider.StrategyLocationProvider;
import com.obnofen.api.util.ClientOptionMapper;
import com.obnofen.api.util.ErrorMessages;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.location.KeyProvider;

/**
 * The app's entry to the location SDK. startLocation registers with KeyProvider and runs the
 * strategy provider with the client's option, once or every interval; each location (or error)
 * goes to the listeners set on this client.
 */
public class CmccLocationClient implements LocationResultListener {

    private final Context context;
    /**
     * Copy-on-write lets a listener remove itself inside onLocationChanged without breaking the
     * loop in onLocationResult.
     */
    private final List<CmccLocationListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Bound to the main looper, so repeat and the provider.start calls it makes run on the main
     * thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private CmccLocationClientOption option = new CmccLocationClientOption();
    private StrategyLocationProvider provider;
    private boolean registered;
    private boolean started;

    /**
     * Posts itself again after each run. Once started is false or provider is null, it stops
     * posting, so no further run follows.
     */
    private final Runnable repeat = new Runnable() {
        @Override
        public void run() {
            if (started && provider != null) {
                provider.start();
                handler.postDelayed(this, option.getInterval());
            }
        }
    };

    public CmccLocationClient(Context context) {
        // Falls back to the given context when it has no application context.
        this.context = context.getApplicationContext() == null ? context : context.getApplicationContext();
    }

    public void setLocationListener(CmccLocationListener listener) {
        // Null and duplicate listeners are ignored, so no listener is told twice of a single
        // result.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterLocationListener(CmccLocationListener listener) {
        listeners.remove(listener);
    }

    /** Takes effect at once when locating already runs. */
    public void setLocationOption(CmccLocationClientOption option) {
        // Null gives a fresh default option, so option is never null afterwards.
        this.option = option == null ? new CmccLocationClientOption() : option;
        if (provider != null) {
            provider.setOption(ClientOptionMapper.copyOptions(this.option, new ClientOption()));
        }
    }

    public void startLocation() {
        if (started) {
            return;
        }
        if (!registered) {
            // Only the first listener goes into the registration, or null if none was set yet;
            // registration happens once, until onDestroy.
            int code = KeyProvider.register(context, new LocationRequest(option, listeners.isEmpty() ? null : listeners.get(0)));
            // On a nonzero code the error goes to the listeners and started stays false, so a
            // later call tries registering again.
            if (code != 0) {
                // KeyProvider's codes 1, 9 and 10 are CmccLocation's invalid parameter, init and
                // service failures.
                CmccLocation error = new CmccLocation();
                error.setErrorCode(code);
                error.setErrorInfo(ErrorMessages.getMessage(code));
                onLocationResult(error);
                return;
            }
            registered = true;
        }
        if (provider == null) {
            provider = new StrategyLocationProvider(context);
            provider.addListener(this);
        }
        provider.setOption(ClientOptionMapper.copyOptions(option, new ClientOption()));
        // Set before provider.start, so a result delivered during that call in once mode finds
        // started true and stops the session.
        started = true;
        provider.start();
        if (!option.isOnceLocation()) {
            // The first start runs now and the next after one interval: with 2000, starts happen
            // at 0, 2000, 4000 ms and so on.
            handler.postDelayed(repeat, option.getInterval());
        }
    }

    public void stopLocation() {
        started = false;
        // Drops a pending repeat, so no start follows a stop.
        handler.removeCallbacks(repeat);
        if (provider != null) {
            provider.stop();
        }
    }

    public boolean isStarted() {
        return started;
    }

    public void onDestroy() {
        stopLocation();
        if (provider != null) {
            provider.removeListener(this);
            provider.destroy();
            provider = null;
        }
        if (registered) {
            registered = false;
            KeyProvider.unregister();
        }
        listeners.clear();
    }

    @Override
    public void onLocationResult(CmccLocation location) {
        for (CmccLocationListener listener : listeners) {
            listener.onLocationChanged(location);
        }
        // Error results count too: in once mode any result ends the session.
        if (option.isOnceLocation() && started) {
            stopLocation();
        }
    }
}
