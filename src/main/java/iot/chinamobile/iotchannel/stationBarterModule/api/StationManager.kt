/*
 * Holds one StationApi built from RetrofitManager's Retrofit instance. It is created under
 * synchronization on the first getApi call and reused afterwards.
 */
package iot.chinamobile.iotchannel.stationBarterModule.api

import pritania.kotlin.netlibrary.RetrofitManager
import kotlin.LazyThreadSafetyMode

object StationManager {
    private val stationManagerApi: StationApi by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
        RetrofitManager.createRetrofit().create(StationApi::class.java)
    }

    fun getApi(): StationApi {
        return stationManagerApi
    }
}
