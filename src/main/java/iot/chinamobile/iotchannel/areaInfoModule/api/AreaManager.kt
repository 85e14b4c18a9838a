/*
 * Holds one AreaApi client, built through RetrofitManager on first access under a lock so that
 * concurrent callers share a single instance.
 */
package iot.chinamobile.iotchannel.areaInfoModule.api

import pritania.kotlin.netlibrary.RetrofitManager

object AreaManager {

  val areaApi: AreaApi by lazy (LazyThreadSafetyMode.SYNCHRONIZED) {
    RetrofitManager.createRetrofit().create(AreaApi::class.java)
  }
}
