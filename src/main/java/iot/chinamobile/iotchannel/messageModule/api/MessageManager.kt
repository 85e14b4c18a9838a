/*
 * Holds one lazily built MessageApi; SYNCHRONIZED makes concurrent first access still create only
 * one instance.
 */
package iot.chinamobile.iotchannel.messageModule.api

import pritania.kotlin.netlibrary.RetrofitManager

object MessageManager {

    val messageApi: MessageApi by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
        RetrofitManager.createRetrofit().create(MessageApi::class.java)
    }
}
