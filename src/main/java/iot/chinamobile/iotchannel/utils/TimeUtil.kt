/*
 * Formats the current moment with a new SimpleDateFormat on each call. The pattern constants below
 * are meant to be passed to it.
 */
package iot.chinamobile.iotchannel.utils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 当前时间的格式化
 */
object TimeUtil {

    const val dateFormatHMS = "HH:mm:ss"
    const val dateFormatYM = "yyyy-MM"
    const val dateFormatYMDHMS = "yyyy-MM-dd HH:mm:ss"

    /** The current time in [pattern]. */
    @JvmStatic
    fun getNowTime(pattern: String): String = SimpleDateFormat(pattern, Locale.CHINA).format(Date())
}
