/*
 * Binds to and unbinds from a ServiceHost; its nested Callback receives start and stop events.
 */
package app.service;

import androidx.annotation.NonNull;

public interface ServiceListener {

    void bindHost(@NonNull ServiceHost host);

    void unbindHost();

    interface Callback {
        void onStart();
        void onStop();
    }
}
