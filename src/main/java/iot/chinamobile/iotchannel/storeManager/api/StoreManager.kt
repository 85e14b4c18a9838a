/*
 * Holds one StoreApi, built through RetrofitManager on first access and then reused.
 */
package iot.chinamobile.iotchannel.storeManager.api

import pritania.kotlin.netlibrary.RetrofitManager

object StoreManager {
    val storeApi:StoreApi by lazy {
        RetrofitManager.createRetrofit().create(StoreApi::class.java)
    }
}
