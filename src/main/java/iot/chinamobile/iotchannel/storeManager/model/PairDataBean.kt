package iot.chinamobile.iotchannel.storeManager.model

import java.io.Serializable

/**
 *@description:成对数据model
 */
data class PairDataBean(
        /*--键--*/
        val key: String = "",
        /*--值--*/
        val value: String = ""
) : Serializable
