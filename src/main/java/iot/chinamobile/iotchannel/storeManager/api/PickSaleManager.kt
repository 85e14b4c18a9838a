/*
 * Holds one PickSaleApi, created through RetrofitManager on first access and then reused.
 */
package iot.chinamobile.iotchannel.storeManager.api

import pritania.kotlin.netlibrary.RetrofitManager

object PickSaleManager {
    val pickApi: PickSaleApi by lazy {
        RetrofitManager.createRetrofit().create(PickSaleApi::class.java)
    }
}
