package app.user;

import pritania.kotlin.netlibrary.RetrofitManager;

/**
 * Hands out the one {@link UserApi} proxy, built on first use from RetrofitManager's Retrofit.
 * Any number of holders may be created; they all share that proxy.
 */
public class UserApiHolder {

    private static volatile UserApi userApi;

    public UserApi getUserApi() {
        // Double-checked locking: volatile lets the outer check see a fully built proxy, and the
        // lock keeps two threads from each creating one.
        if (userApi == null) {
            synchronized (UserApiHolder.class) {
                if (userApi == null) {
                    userApi = RetrofitManager.createRetrofit().create(UserApi.class);
                }
            }
        }
        return userApi;
    }
}
