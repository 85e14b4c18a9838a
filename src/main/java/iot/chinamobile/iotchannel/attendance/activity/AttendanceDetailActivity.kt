/*
 * Shows a month calendar with colored marks on set days, and lets the user change the month
 * through a year-month picker. initData builds the marks and seeds selectedMonth. initView wires
 * the back button, the month label and the calendar's select listener. The picker opened in
 * onClick writes its choice back into the label, selectedMonth and the calendar's scroll position.
 * Selecting a day reveals the info panel and shows a toast with its month and day.
 */
package iot.chinamobile.iotchannel.attendance.activity

import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import pritania.kotlin.netlibrary.base.BaseActivity

import com.haibin.calendarview.Calendar
import com.haibin.calendarview.CalendarView

import iot.chinamobile.iotchannel.R
import iot.chinamobile.iotchannel.R.id as ViewIds
import iot.chinamobile.iotchannel.utils.DateUtils
import iot.chinamobile.iotchannel.widget.YearMonthPickerDialogs

class AttendanceDetailActivity : BaseActivity(), View.OnClickListener, CalendarView.OnCalendarSelectListener {

    /**
     * Starting value handed to the picker; it is set in initData from the calendar's current date
     * and overwritten on every pick.
     */
    private var selectedMonth: String = ""

    /**
     * Runs for any selection, clicked or not, since isClick is not read; nothing here hides the
     * panel again.
     */
    override fun onCalendarSelect(calendar: Calendar, isClick: Boolean) {
        findViewById<RelativeLayout>(ViewIds.rlAttendanceInfo).visibility = View.VISIBLE
        shortShow("考勤：${calendar.month}月${calendar.day}日")
    }

    override fun onCalendarOutOfRange(calendar: Calendar?) {

    }

    override fun start() {

    }

    override fun initData() {
        //加载自定义的日历点数
        val map: HashMap<String, Calendar> = HashMap()
        // Marks days 1 to 8 of every month from 2019 to 2022, 384 entries in all; days 1, 2, 6, 7
        // and 8 get the true color, and days 3, 4 and 5 get the false one.
        for (year in 2019..2022) {
            for (month in 1..12) {
                var calendar = createSchemeCalendar(year, month, 1, true)
                // Keyed by the Calendar's own toString, so a date built twice keeps only its last
                // entry.
                map[calendar.toString()] = calendar
                calendar = createSchemeCalendar(year, month, 2, true)
                map[calendar.toString()] = calendar
                calendar = createSchemeCalendar(year, month, 3, false)
                map[calendar.toString()] = calendar
                calendar = createSchemeCalendar(year, month, 4, false)
                map[calendar.toString()] = calendar
                calendar = createSchemeCalendar(year, month, 5, false)
                map[calendar.toString()] = calendar
                calendar = createSchemeCalendar(year, month, 6, true)
                map[calendar.toString()] = calendar
                calendar = createSchemeCalendar(year, month, 7, true)
                map[calendar.toString()] = calendar
                calendar = createSchemeCalendar(year, month, 8, true)
                map[calendar.toString()] = calendar
            }
        }
        findViewById<CalendarView>(ViewIds.calendarView).setSchemeDate(map)
        findViewById<TextView>(ViewIds.tvSelectedMonth).text = DateUtils.formatCurrentTime("yyyy年MM月")
        // The month is not padded here, so March 2021 gives "2021-3", while a pick writes
        // "2021-03".
        selectedMonth = "${findViewById<CalendarView>(ViewIds.calendarView).curYear}-${findViewById<CalendarView>(ViewIds.calendarView).curMonth}"
    }

    override fun initView() {
        findViewById<TextView>(ViewIds.tvTitle).text = "考勤明细"
        findViewById<ImageView>(ViewIds.ivBack).setOnClickListener(this)
        findViewById<CalendarView>(ViewIds.calendarView).setOnCalendarSelectListener(this)
        findViewById<TextView>(ViewIds.tvSelectedMonth).setOnClickListener(this)
    }

    /**
     * Builds one marked day; status only chooses between the two scheme colors and sets nothing
     * else.
     */
    private fun createSchemeCalendar(year: Int, month: Int, day: Int, status: Boolean): Calendar {
        val calendar = Calendar()
        calendar.year = year
        calendar.month = month
        calendar.day = day
        if (status) {
            calendar.schemeColor = Color.parseColor("#28D076")
        } else {
            calendar.schemeColor = Color.parseColor("#FF9903")
        }
        return calendar
    }

    override fun layoutId(): Int {
        return R.layout.activity_attendance_detail
    }

    override fun onClick(v: View) {
        when (v.id) {
            ViewIds.ivBack -> {
                onBackPressed()
            }
            ViewIds.tvSelectedMonth -> {
                val activity = this
                // The picker starts from selectedMonth. A pick of 2021 and 3 sets the label to
                // "2021年03月" and selectedMonth to "2021-03", and scrolls the calendar to the 1st
                // of that month.
                YearMonthPickerDialogs.YearMonthPickerBuilder(this, String.format(selectedMonth))
                        .setListener { year, month ->
                            activity.findViewById<TextView>(ViewIds.tvSelectedMonth).text = "%04d".format(year) + "年" + "%02d".format(month) + "月"
                            activity.selectedMonth = "${"%04d".format(year)}-${"%02d".format(month)}"
                            activity.findViewById<CalendarView>(ViewIds.calendarView).scrollToCalendar(year,month,1)
                        }.create().show()
            }
        }
    }
}
