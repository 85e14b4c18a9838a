package iot.chinamobile.iotchannel.saleManagerModule.api

import pritania.kotlin.netlibrary.RetrofitManager

object OrderManager {
    /**
     * Created once on first call. SYNCHRONIZED makes concurrent first calls share one Retrofit
     * proxy.
     */
    private val orderMangerApi: Lazy<OrderApi> = lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        RetrofitManager.createRetrofit().create(OrderApi::class.java)
    }

    fun getOrderMangerApi():OrderApi{
        return orderMangerApi.value
    }

    // The same shared instance under the name the order screens call.
    fun getOrderApi(): OrderApi {
        return orderMangerApi.value
    }

    // The same shared instance read as a property; the JVM name keeps it apart from getOrderApi().
    @get:JvmName("orderApiProperty")
    val orderApi: OrderApi
        get() = orderMangerApi.value
}
