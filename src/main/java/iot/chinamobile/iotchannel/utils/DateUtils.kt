package iot.chinamobile.iotchannel.utils

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * 日期格式化与解析 (local time zone).
 */
object DateUtils {

    /**
     * Each call builds its own SimpleDateFormat from these patterns, since one instance must not
     * be shared between threads; all use the local time zone.
     */
    const val DEFAULT_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss"
    const val DATE_PATTERN = "yyyy-MM-dd"
    const val TIME_PATTERN = "HH:mm"
    const val YEAR_MONTH_FORMAT = "yyyy-MM"

    /**
     * The array is indexed by DAY_OF_WEEK - 1, and Sunday is 1, so 星期日 comes first.
     */
    private val WEEKDAYS = arrayOf("星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六")

    /** The current time in [pattern]. */
    @JvmStatic
    fun formatCurrentTime(pattern: String): String = SimpleDateFormat(pattern, Locale.CHINA).format(Date())

    /** The current time in [pattern]. */
    @JvmStatic
    fun format(pattern: String): String = formatCurrentTime(pattern)

    /** The current date in [pattern], e.g. "2024-03" for [YEAR_MONTH_FORMAT]. */
    @JvmStatic
    fun getCurrentDate(pattern: String): String = formatCurrentTime(pattern)

    @JvmStatic
    fun getCurrentYear(): Int = Calendar.getInstance().get(Calendar.YEAR)

    /** 1 to 12. */
    @JvmStatic
    fun getCurrentMonth(): Int = Calendar.getInstance().get(Calendar.MONTH) + 1

    /**
     * Parses a "yyyy-MM-dd HH:mm:ss" time; throws ParseException for any other text.
     */
    @JvmStatic
    fun parseDate(time: String): Date = SimpleDateFormat(DEFAULT_TIME_PATTERN, Locale.CHINA).parse(time)!!

    /**
     * The weekday ("星期一" …) of a "yyyy-MM-dd" date, or "" when the text is no such date.
     */
    @JvmStatic
    fun getWeekday(date: String): String {
        val day = parseDay(date) ?: return ""
        return WEEKDAYS[day.get(Calendar.DAY_OF_WEEK) - 1]
    }

    /**
     * "今天", "昨天" or the weekday of a "yyyy-MM-dd" date; "" when the text is no such date.
     */
    @JvmStatic
    fun getDateLabel(date: String): String {
        val day = parseDay(date) ?: return ""
        // Today is taken at the moment of the call, so the same date can move from 今天 to 昨天 after
        // midnight.
        val today = Calendar.getInstance()
        if (sameDay(day, today)) {
            return "今天"
        }
        // This steps back one day across month and year ends: the first of a month becomes the
        // last day of the previous month.
        today.add(Calendar.DAY_OF_MONTH, -1)
        if (sameDay(day, today)) {
            return "昨天"
        }
        return WEEKDAYS[day.get(Calendar.DAY_OF_WEEK) - 1]
    }

    private fun parseDay(date: String): Calendar? {
        return try {
            val format = SimpleDateFormat(DATE_PATTERN, Locale.CHINA)
            // Strict parsing rejects a 30 February or a month 13 instead of rolling it over.
            format.isLenient = false
            Calendar.getInstance().apply { time = format.parse(date.trim())!! }
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Year and day of year are compared together; the day alone would match the same day in
     * another year.
     */
    private fun sameDay(a: Calendar, b: Calendar): Boolean =
        a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR)
}
