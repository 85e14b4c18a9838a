/*
 * Contract for something attached to an Android Service, with an optional Lifecycle, that can be
 * started, stopped and released.
 */
package app.service;

import android.app.Service;

import androidx.lifecycle.Lifecycle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public interface ServiceController {

    void start();

    void stop();

    void attachService(@NonNull Service service, @Nullable Lifecycle lifecycle, boolean needCreate);

    void release();
}
