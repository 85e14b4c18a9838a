/*
 * Holds a task's content text with its ids, serializable inside TaskBean.
 */
package iot.chinamobile.iotchannel.taskModule.model

import java.io.Serializable

data class TaskContent(
    var contentId: String,
    var taskContent: String,
    var taskId: String
) : Serializable
