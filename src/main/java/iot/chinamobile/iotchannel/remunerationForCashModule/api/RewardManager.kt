/*
 * Shares a single RewardApi proxy.
 */
package iot.chinamobile.iotchannel.remunerationForCashModule.api

import pritania.kotlin.netlibrary.RetrofitManager

/**
 *
 * FileName: RewardManager
 */
object RewardManager {
    /**
     * Synchronized lazy creates the proxy once, even on concurrent first use.
     */
    val rewardApi: RewardApi by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        val retrofit = RetrofitManager.createRetrofit()
        retrofit.create(RewardApi::class.java)
    }
}
