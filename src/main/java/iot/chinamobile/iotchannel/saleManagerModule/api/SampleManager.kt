/*
 * Builds one UserApi lazily through RetrofitManager under a synchronized lock and returns that
 * same instance to every caller.
 */
package iot.chinamobile.iotchannel.saleManagerModule.api

import pritania.kotlin.netlibrary.RetrofitManager

object SampleManager {
    private val userApi: Lazy<UserApi> = lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        RetrofitManager.createRetrofit().create(UserApi::class.java)
    }

    fun getUserApi():UserApi{
        return userApi.value
    }
}
