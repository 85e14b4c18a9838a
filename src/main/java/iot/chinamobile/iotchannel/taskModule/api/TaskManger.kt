/*
 * Builds one TaskApi client on first use; synchronized initialization means concurrent callers
 * share it.
 */
package iot.chinamobile.iotchannel.taskModule.api

import pritania.kotlin.netlibrary.RetrofitManager

object TaskManger {
    val taskApi by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { RetrofitManager.createRetrofit().create(TaskApi::class.java) }
}
