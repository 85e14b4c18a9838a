package iot.chinamobile.iotchannel.taskModule.model

import java.io.Serializable
import java.util.ArrayList

/**
 * The remarks of a task written on one day: remarkDate is "yyyy-MM-dd", remarkList the remarks
 * whose createTime falls on it.
 */
data class TaskRemarksBean(
    var remarkDate: String,
    var remarkList: ArrayList<Remarks>
) : Serializable
