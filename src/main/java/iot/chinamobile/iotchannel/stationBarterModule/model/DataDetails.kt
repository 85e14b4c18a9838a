/*
 * Describes one dhid record: two DiaohuoNoCode lists, initiator and receiver ids and times, plus
 * num and status.
 */
package iot.chinamobile.iotchannel.stationBarterModule.model

import java.io.Serializable
import java.util.ArrayList

/**
 * Only manageStyle and type can be reassigned after construction.
 */
data class DataDetails(
    val devsnmingxi: ArrayList<DiaohuoNoCode>,
    val maDiaohuoNoCode: ArrayList<DiaohuoNoCode>,
    val dhid: String,
    val initiator: String,
    val initiatorid: String,
    val inittime: String,
    val receiver: String,
    val receiverid: String,
    val receivetime: String,
    val num: Int,
    val status: Int,
    var manageStyle: String,
    var type: Int
):  Serializable
