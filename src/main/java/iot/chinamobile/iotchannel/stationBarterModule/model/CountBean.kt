/*
 * Holds three integer counts, lyNum, fhNum and zlNum, as one serializable object.
 */
package iot.chinamobile.iotchannel.stationBarterModule.model

import java.io.Serializable

data class CountBean(
    val lyNum: Int,
    val fhNum: Int,
    val zlNum: Int
) : Serializable
