/*
 * Serializable record of a resource id, a name, a mutable usable flag and a msgDotNum count that
 * defaults to zero.
 */
package iot.chinamobile.iotchannel.commonBean

import java.io.Serializable

data class ChildBean(
    val resId: Int,
    val funcName: String,
    var usable: Boolean,
    var msgDotNum: Int = 0
) : Serializable
