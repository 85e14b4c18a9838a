/*
 * Builds one ReturnApi proxy from RetrofitManager's Retrofit on first access; the lock makes
 * concurrent callers share that single instance.
 */
package iot.chinamobile.iotchannel.returnsModule.api

import pritania.kotlin.netlibrary.RetrofitManager

object ReturnManager{
    private val returnManagerApiLazy = lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        RetrofitManager.createRetrofit().create(ReturnApi::class.java)
    }

    fun getReturnManagerApi(): ReturnApi {
        return returnManagerApiLazy.value
    }
}
