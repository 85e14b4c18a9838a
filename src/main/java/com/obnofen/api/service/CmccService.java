package com.obnofen.api.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The SDK's location service: KeyProvider starts it when the first location request registers and
 * stops it when the last one leaves with a kill-process option. It offers no binding.
 */
public class CmccService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_NOT_STICKY;
    }
}
