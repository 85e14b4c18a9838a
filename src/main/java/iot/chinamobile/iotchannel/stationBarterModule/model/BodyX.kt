/*
 * Wraps a count together with an ArrayList of CodeInfoData entries.
 */
package iot.chinamobile.iotchannel.stationBarterModule.model

import java.io.Serializable
import java.util.ArrayList

data class BodyX(
    val count: Int,
    val list: ArrayList<CodeInfoData>
) : Serializable
