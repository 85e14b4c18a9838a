/*
 * Has the same fields as ChildBean; ParentBean groups these items in its childList.
 */
package iot.chinamobile.iotchannel.commonBean

import java.io.Serializable

data class FuncBean(
    val resId: Int,
    val funcName: String,
    var usable: Boolean,
    var msgDotNum: Int = 0
) : Serializable
