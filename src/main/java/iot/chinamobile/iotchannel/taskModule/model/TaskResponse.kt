package iot.chinamobile.iotchannel.taskModule.model

import java.io.Serializable

/**
 * One page of the employee's task list: count is the total number of tasks matching the query,
 * data the tasks of the requested page.
 */
data class TaskResponse(
    val count: Int,
    val data: ArrayList<TaskBean>,
    val pageIndex: Int,
    val pageSize: Int,
    val totalPage: Int
) : Serializable
