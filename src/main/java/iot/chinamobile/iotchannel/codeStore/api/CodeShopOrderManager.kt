/*
 * Exposes one shared CodeShopOrderApi built through RetrofitManager.
 */
package iot.chinamobile.iotchannel.codeStore.api

import pritania.kotlin.netlibrary.RetrofitManager

object CodeShopOrderManager {

    /**
     * Built on first access; SYNCHRONIZED makes concurrent first callers share one instance.
     */
    private val codeOrderMangerApi: CodeShopOrderApi by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        RetrofitManager.createRetrofit().create(CodeShopOrderApi::class.java)
    }

    fun getCodeOrderApi(): CodeShopOrderApi = codeOrderMangerApi
}
