/*
 * Serializable pair of a DataDetails list and an Int total.
 */
package iot.chinamobile.iotchannel.stationBarterModule.model

import java.io.Serializable
import java.util.ArrayList

data class StationListBean(
    val list: ArrayList<DataDetails>,
    val total: Int
) : Serializable
