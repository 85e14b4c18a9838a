/*
 * Serializable named group whose mutable childList holds FuncBean items, not ChildBean.
 */
package iot.chinamobile.iotchannel.commonBean

import java.io.Serializable

data class ParentBean(
    var parentName: String,
    var childList: ArrayList<FuncBean>
) : Serializable
