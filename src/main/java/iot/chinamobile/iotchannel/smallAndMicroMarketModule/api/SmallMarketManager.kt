/*
 * Lazily builds one SmallMarketApi from RetrofitManager's Retrofit on first access.
 */
package iot.chinamobile.iotchannel.smallAndMicroMarketModule.api

import pritania.kotlin.netlibrary.RetrofitManager

object SmallMarketManager {
    val smallMarketApi by lazy{
        RetrofitManager.createRetrofit().create(SmallMarketApi::class.java)
    }

}
