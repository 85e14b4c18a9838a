/*
 * Mutable record holding an integer type and count, a time string, an ExpandableItemBean list and
 * an unfold flag.
 */
package attendance

import iot.chinamobile.iotchannel.attendance.moudle.ExpandableItemBean
import java.util.ArrayList

/**
 * Every field has a default, so it can be built with no arguments, starting with an empty list.
 */
data class AttendanceCountListBean (
    var type :Int=0,
    var count :Int =0,
    var time :String = "",
    var dataList: ArrayList<ExpandableItemBean> = ArrayList<ExpandableItemBean>(),
    var unfold :Boolean = false
)
