/*
 * Holds one remark on a task, and orders remarks by createTime, which it parses as "yyyy-MM-dd
 * HH:mm:ss", so sorting puts earlier remarks first.
 */
package iot.chinamobile.iotchannel.taskModule.model

import java.io.Serializable
import java.text.SimpleDateFormat
import java.util.Locale

data class Remarks (
    var createTime: String,
    var updateTime: String,
    var employeeId: String,
    var remarksContent: String,
    var remarksId: String,
    var taskEmployeeId: String,
    var taskId: String
): Serializable,Comparable<Remarks>{

    override fun compareTo(other: Remarks): Int {

        try {
            val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.CHINA)
            val date1 = format.parse(createTime)
            val date2 = format.parse(other.createTime)
            val diff = date1.compareTo(date2)
            if (diff < 0){
                return -1
            }
        }catch (e:Exception){}
        // Reached when this createTime is equal to or later than the other's, or when either time
        // fails to parse, so these comparisons never return 0.
        return 1
    }

}
