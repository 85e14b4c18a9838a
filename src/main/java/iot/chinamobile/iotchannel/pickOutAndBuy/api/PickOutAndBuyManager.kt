/*
 * Builds the Retrofit PickOutAndBuyApi on the first call, with synchronized initialization, and
 * returns that one instance to every caller.
 */
package iot.chinamobile.iotchannel.pickOutAndBuy.api

import pritania.kotlin.netlibrary.RetrofitManager

object PickOutAndBuyManager {

    private val apiLazy = lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        RetrofitManager.createRetrofit().create(PickOutAndBuyApi::class.java)
    }

    fun getPickOutAndBuyApi(): PickOutAndBuyApi {
        return apiLazy.value
    }
}
