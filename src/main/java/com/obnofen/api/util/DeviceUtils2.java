/*
 * Both readers fetch the app's own ApplicationInfo with GET_META_DATA and return one named
 * meta-data entry as text, failing with an exception when it is absent or empty.
 */
package com.obnofen.api.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import app.location.constants.ProviderState;

/**
 * Reads the app's location-service credentials from the manifest's application meta-data
 * (ProviderState.API_KEY_NAME and SECRET_KEY_NAME).
 */
public class DeviceUtils2 {

    public static String readAppId(Context context) throws PackageManager.NameNotFoundException {
        return readMetaData(context, ProviderState.API_KEY_NAME);
    }

    public static String readAppKey(Context context) throws PackageManager.NameNotFoundException {
        return readMetaData(context, ProviderState.SECRET_KEY_NAME);
    }

    /**
     * @throws IllegalStateException when the manifest does not declare the value
     */
    private static String readMetaData(Context context, String name) throws PackageManager.NameNotFoundException {
        // A NameNotFoundException from this lookup is passed on to the caller unchanged.
        ApplicationInfo info = context.getPackageManager()
                .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        Bundle metaData = info.metaData;
        Object value = metaData == null ? null : metaData.get(name);
        // An absent bundle, a missing key and an empty value all throw; a non-string entry, such
        // as a number, is returned through toString.
        if (value == null || value.toString().length() == 0) {
            throw new IllegalStateException("missing meta-data " + name);
        }
        return value.toString();
    }
}
