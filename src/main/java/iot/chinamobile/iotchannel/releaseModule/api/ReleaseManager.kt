/*
 * Builds the ReleaseApi proxy once, on first use, under a lock so concurrent first calls share one
 * instance.
 */
package iot.chinamobile.iotchannel.releaseModule.api

import pritania.kotlin.netlibrary.RetrofitManager

object ReleaseManager {
    val releaseApi: ReleaseApi by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        RetrofitManager.createRetrofit().create(ReleaseApi::class.java)
    }
}
