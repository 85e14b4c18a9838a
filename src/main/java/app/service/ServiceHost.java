/*
 * Gives listeners the wrapped Service and a nullable lifecycle typed only as Object, and lets them
 * register or remove start and stop callbacks.
 */
package app.service;

import android.app.Service;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public interface ServiceHost {

    void addCallback(@NonNull ServiceListener.Callback callback);

    void removeCallback(@NonNull ServiceListener.Callback callback);

    @Nullable
    Object getLifecycle();

    @NonNull
    Service getService();
}
