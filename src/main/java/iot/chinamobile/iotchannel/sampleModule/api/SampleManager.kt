/*
 * Holds one UserApi service, built from RetrofitManager's Retrofit on first access; the
 * synchronized lazy lets concurrent first callers share one instance.
 */
package iot.chinamobile.iotchannel.sampleModule.api

import pritania.kotlin.netlibrary.RetrofitManager
import iot.chinamobile.iotchannel.saleManagerModule.api.UserApi

object SampleManager {
    val userApi by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
        val retrofit = RetrofitManager.createRetrofit()
        retrofit.create(UserApi::class.java)
    }
}
