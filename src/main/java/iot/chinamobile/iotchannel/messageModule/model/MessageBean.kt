/*
 * Serializable holder of a MessageInfo list plus a totalCount stored separately from the list's
 * size.
 */
package iot.chinamobile.iotchannel.messageModule.model

import java.io.Serializable

data class MessageBean (
    val list:List<MessageInfo>,
    val totalCount:Int
):Serializable
