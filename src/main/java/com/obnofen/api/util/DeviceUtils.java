package com.obnofen.api.util;

import android.content.Context;
import android.provider.Settings;

/**
 * Identifies the device to the location server.
 */
public class DeviceUtils {

    /** The device's ANDROID_ID, or "" when the system has none. */
    public static String getDeviceId(Context context) {
        // getString returns null when the setting is absent; callers always get a non-null string.
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }
}
