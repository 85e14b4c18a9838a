/*
 * Builds one StockPreOutApi proxy on first access, under a lock so concurrent callers share it.
 */
package iot.chinamobile.iotchannel.stockPreOutModule.api

import pritania.kotlin.netlibrary.RetrofitManager
import kotlin.LazyThreadSafetyMode.SYNCHRONIZED

object StockPreOutApiManager {

    val stockPreoutApi: StockPreOutApi by lazy(SYNCHRONIZED) {
        RetrofitManager.createRetrofit().create(StockPreOutApi::class.java)
    }
}
