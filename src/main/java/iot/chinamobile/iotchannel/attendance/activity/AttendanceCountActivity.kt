/*
 * Shows a monthly attendance statistics screen. initView fills a RecyclerView with generated
 * sample groups through AttendanceGroupAdapter, and a month picker updates both the header text
 * and selectedMonth. The detail link opens AttendanceDetailActivity and the back button closes the
 * screen, while initData and start do nothing.
 */
package iot.chinamobile.iotchannel.attendance.activity

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import attendance.AttendanceCountListBean
import pritania.kotlin.netlibrary.base.BaseActivity
import iot.chinamobile.iotchannel.R
import iot.chinamobile.iotchannel.attendance.adapter.AttendanceGroupAdapter
import iot.chinamobile.iotchannel.attendance.moudle.ExpandableItemBean
import iot.chinamobile.iotchannel.utils.TimeUtil
import iot.chinamobile.iotchannel.widget.YearMonthPickerDialogs

class AttendanceCountActivity : BaseActivity(), View.OnClickListener {
    override fun layoutId(): Int {
        return R.layout.activity_attendance_count
    }

    override fun initView() {
        findViewById<TextView>(R.id.tv_action_title).text = "考勤统计"
        findViewById<TextView>(R.id.tv_removeAll).setText("明细")
        findViewById<TextView>(R.id.tv_removeAll).setVisibility(View.VISIBLE)
        findViewById<TextView>(R.id.tv_removeAll).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_action_back).setOnClickListener(this)
        findViewById<TextView>(R.id.time_select).setOnClickListener(this)
        findViewById<TextView>(R.id.time_select).setText(TimeUtil.getNowTime("yyyy年MM月"))
        // Six identical entries are built, and this one list is shared by all eleven groups below,
        // so a change to it shows in every group.
        var dataList = ArrayList<ExpandableItemBean>()
        var i = 0
        while (i < 6) {
            dataList.add(ExpandableItemBean("2020-12-22 18:50", "成都市腾讯大厦B"))
            i++
        }
        var j = 0
        while (j < 11) {
            // Each group gets TYPE_ATTENDANCE_LATE, a count equal to dataList.size (6), the same
            // text and the shared list, giving 11 rows.
            items!!.add(
                AttendanceCountListBean(
                    TYPE_ATTENDANCE_LATE,
                    dataList.size, "迟到2小时", dataList
                )
            )
            j++
        }
        adapter = AttendanceGroupAdapter(
            this!!,
            items,
            R.layout.item_attendance_details
        )
        findViewById<RecyclerView>(R.id.rv_list).layoutManager =
            LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rv_list).setAdapter(adapter)
    }

    override fun initData() {
    }

    override fun start() {

    }

    private var adapter: AttendanceGroupAdapter? = null
    /**
     * Initial value handed to the month picker; onDateSelected overwrites it with a
     * year-dash-month string.
     */
    private var selectedMonth = TimeUtil.getNowTime(TimeUtil.dateFormatYM)
    /**
     * Created when the activity object is built, before any lifecycle callback, so initView can
     * fill it and the !! there cannot throw.
     */
    private var items: ArrayList<AttendanceCountListBean> = ArrayList()

    override fun onClick(v: View) {
        when (v.id) {
            R.id.iv_action_back -> onBackPressed()
            R.id.time_select -> {
                val select = selectedMonth
                // select is passed as the pattern to String.format with no arguments, and the year
                // and month the picker reports go to onDateSelected.
                YearMonthPickerDialogs.YearMonthPickerBuilder(this, String.format(select))
                    .setListener { year, month ->
                        onDateSelected(
                            year,
                            month
                        )
                    }
                    .create()
                    .show()
            }
            R.id.tv_removeAll -> startActivity(AttendanceDetailActivity::class.java)
        }
    }

    /**
     * Pads the year to four digits and the month to two for both the label and selectedMonth; year
     * 123 and month 4 give the label 0123年04月 and the value 0123-04.
     */
    private fun onDateSelected(year: Int, month: Int) {
        findViewById<TextView>(R.id.time_select).setText(
            String.format("%04d", year)
                .toString() + "年" + String.format("%02d", month).toString() + "月"
        )
        selectedMonth =
            String.format("%04d", year).toString() + "-" + String.format("%02d", month)
    }

    companion object {
        /**
         * Category codes passed as the first AttendanceCountListBean argument; this file uses only
         * TYPE_ATTENDANCE_LATE.
         */
        const val TYPE_ATTENDANCE_LATE = 1
        const val TYPE_ATTENDANCE_LEAVE_EARLY = 2
        const val TYPE_ATTENDANCE_NOT_CLOCK = 3
        const val TYPE_ATTENDANCE_ABSENTEEISM = 4
        const val TYPE_ATTENDANCE_OUTWORK = 5
    }
}
