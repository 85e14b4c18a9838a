/*
 * Holds one shared RemunerationApi instance, created from RetrofitManager's Retrofit on first
 * access under a lock.
 */
package iot.chinamobile.iotchannel.remunerationModule.api

import pritania.kotlin.netlibrary.RetrofitManager
import kotlin.LazyThreadSafetyMode

object RemunerationManager {

    val remunerationApi: RemunerationApi by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
        RetrofitManager.createRetrofit().create(RemunerationApi::class.java)
    }
}
