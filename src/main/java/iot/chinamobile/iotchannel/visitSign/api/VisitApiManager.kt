/*
 * Holds one lazily built VisitApi proxy that all callers share.
 */
package iot.chinamobile.iotchannel.visitSign.api

import pritania.kotlin.netlibrary.RetrofitManager

/**
 * 拜访登记的api
 */
object VisitApiManager {
    /**
     * Synchronized lazy initialization creates the proxy only once, even across threads.
     */
    val visitApi:VisitApi by lazy (LazyThreadSafetyMode.SYNCHRONIZED){
        RetrofitManager.createRetrofit().create(
            VisitApi::class.java)
    }
}
