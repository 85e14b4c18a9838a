/*
 * Shows a clock-in screen that runs a repeating location client while the activity lives. onClick
 * sends clock-in taps to doClockIn, which compares curTime with the companion's earliest open time
 * before it may show a success dialog. start creates and starts the client through initLocation,
 * and onDestroy tears down whatever client start created. The companion holds the time strings and
 * the integer codes that currentType and updateClockInButton share.
 */
package iot.chinamobile.iotchannel.attendance.activity

import android.annotation.SuppressLint
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import pritania.kotlin.netlibrary.base.BaseActivity
import com.obnofen.api.location.CmccLocationClientOption
import com.obnofen.api.location.CoordinateConverter
import com.obnofen.api.location.CmccLocationClient
import com.obnofen.api.location.CmccLocationListener
import iot.chinamobile.iotchannel.R
import iot.chinamobile.iotchannel.utils.TimeUtil
import iot.chinamobile.iotchannel.widget.MessageDialog

class AttendanceActivity : BaseActivity(), View.OnClickListener {
    /**
     * Gates both the type choice in initData and the success dialog in doClockIn; while it is
     * false, neither happens.
     */
    private var enabled = false
    override fun layoutId(): Int {
        return R.layout.activity_checking_in
    }

    override fun initData() {
        // Picks typeOutside when the workStartTime check returns true, otherwise typeLateOutside;
        // with enabled false, currentType keeps typeWorkIn.
        if (enabled) {
            currentType =
                if (isBeforeTime(AttendanceActivity.workStartTime, curTime)) typeOutside else typeLateOutside
        }
    }

    override fun initView() {
                findViewById<ImageView>(R.id.iv_action_back).setOnClickListener(this)
                findViewById<LinearLayout>(R.id.ll_clock_in).setOnClickListener(this)
                findViewById<ImageView>(R.id.iv_action_option).setOnClickListener(this)
         findViewById<TextView>(R.id.tv_action_title).text="考勤打卡"
         findViewById<ImageView>(R.id.iv_action_option).visibility=View.VISIBLE
         findViewById<ImageView>(R.id.iv_action_option).setImageResource(R.mipmap.icon_count)
    }

    private var locationClient: CmccLocationClient? = null
    override fun start() {
        initLocation()
    }

    /**
     * 时间比较，目前固定返回 true
     */
    @SuppressLint("SimpleDateFormat")
    private fun isBeforeTime(startTimeStr: String, endTimeStr: String): Boolean {
        return true
    }

    private var currentType: Int = typeWorkIn
    /**
     * Read once when the activity object is built, so every later comparison uses that moment, not
     * the time of the tap.
     */
    private var curTime = TimeUtil.getNowTime(TimeUtil.dateFormatHMS)
    private var clockInDialog: MessageDialog? = null
    override fun onClick(v: View) {
        when (v.id) {
            R.id.iv_action_back -> onBackPressed()
            R.id.iv_action_option -> startActivity(AttendanceCountActivity::class.java)
            R.id.ll_clock_in -> doClockIn()
        }
    }

    private fun doClockIn() {
        val earliestTimeValid: Boolean =
            isBeforeTime(AttendanceActivity.earliestOpenTime, curTime)
        // A true result shows a toast naming earliestOpenTime and returns, so no dialog is built
        // on that path.
        if (earliestTimeValid) {
            shortShow(
                "未到最早打开时间，请在" + AttendanceActivity.earliestOpenTime + "后打卡"
            )
            return
        }
        if (enabled) {
            // A new dialog is built on each qualifying tap and replaces the one held in
            // clockInDialog.
            clockInDialog = MessageDialog.MessageDialogBuilder(this)
                .setMessageAndImage("打卡成功", 0)
                .setCancelOutside(true)
                .setCancelable(true)
                .build()
            clockInDialog?.show()
        }
    }

    /**
     * 按打卡类型刷新打卡按钮
     */
    private fun updateClockInButton() {
        // Every branch sets the same background and differs only in the label; typeOther, or any
        // other code, matches no branch and leaves the button unchanged.
        when (currentType) {
            typeWorkIn -> {
                findViewById<LinearLayout>(R.id.ll_clock_in).setBackgroundResource(R.drawable.circle_clock_in_shape)
                findViewById<TextView>(R.id.tv_clock_in).text = "上班打卡"
            }
            typeOutside -> {
                findViewById<LinearLayout>(R.id.ll_clock_in).setBackgroundResource(R.drawable.circle_clock_in_shape)
                findViewById<TextView>(R.id.tv_clock_in).text = "外勤打卡"
            }
            typeLate -> {
                findViewById<LinearLayout>(R.id.ll_clock_in).setBackgroundResource(R.drawable.circle_clock_in_shape)
                findViewById<TextView>(R.id.tv_clock_in).text = "迟到打卡"
            }
            typeLateOutside -> {
                findViewById<LinearLayout>(R.id.ll_clock_in).setBackgroundResource(R.drawable.circle_clock_in_shape)
                findViewById<TextView>(R.id.tv_clock_in).text = "迟到外勤"
            }
            typeWorkOut -> {
                findViewById<LinearLayout>(R.id.ll_clock_in).setBackgroundResource(R.drawable.circle_clock_in_shape)
                findViewById<TextView>(R.id.tv_clock_in).text = "下班打卡"
            }
            typeOutsideOut -> {
                findViewById<LinearLayout>(R.id.ll_clock_in).setBackgroundResource(R.drawable.circle_clock_in_shape)
                findViewById<TextView>(R.id.tv_clock_in).text = "外勤打卡"
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops updates and unregisters the listener before destroying the client; the field is
        // then cleared so a repeated call skips this block.
        locationClient?.also { client ->
            client.stopLocation()
            client.unRegisterLocationListener(locationListener)
            client.onDestroy()
        }
        locationClient = null
    }

    private val locationListener = CmccLocationListener { }
    private var clientOption: CmccLocationClientOption? = null

    /**
     * Builds the settings the client actually receives: repeated fixes rather than a single one at
     * interval 2000, HTTP timeout 30_000, address lookup, HTTPS, Wi-Fi scan and cache on, sensors
     * and mock off, logging on, and output converted to the ALIYUN coordinate type.
     */
    private fun createLocationOption(): CmccLocationClientOption {
        val option = CmccLocationClientOption()
        option.setLocationMode(CmccLocationClientOption.CmccLocationMode.Hight_Accuracy)
        option.setGpsFirst(false)
        option.setHttpTimeOut(30_000)
        option.setInterval(2000)
        option.setNeedAddress(true)
        option.setOnceLocation(false)
        option.setOnceLocationLatest(false)
        option.setLocationProtocol(CmccLocationClientOption.CmccLocationProtocol.HTTPS)
        option.setSensorEnable(false)
        option.setWifiScan(true)
        option.setLocationCacheEnable(true)
        option.setMockEnable(false)
        option.enableLog(true)
        option.convert(CoordinateConverter.CoordType.ALIYUN)
        return option
    }

    /**
     * 初始化定位
     */
    private fun initLocation() {
        // clientOption gets its own timeout, mode and address settings, but setLocationOption
        // receives a fresh option from createLocationOption; the listener is set before
        // startLocation is called.
        locationClient = CmccLocationClient(this).also {
            clientOption = CmccLocationClientOption()
            it.setLocationListener(locationListener)
            clientOption?.setHttpTimeOut(2000L)
            clientOption?.setLocationMode(CmccLocationClientOption.CmccLocationMode.Hight_Accuracy)
            clientOption?.setNeedAddress(true)
            it.setLocationOption(createLocationOption())
            it.startLocation()
        }
    }

    companion object {
        /**
         * Times are strings with a one-digit hour, such as 7:00:00, and are passed to isBeforeTime
         * together with curTime.
         */
        var workStartTime = "9:30:00"
        var workEndTime = "18:30:00"
        var earliestOpenTime = "7:00:00"

        /**
         * Type codes 1 to 7 held in currentType; they are var, not const, so any code can reassign
         * them, and updateClockInButton matches on their current values.
         */
        var typeWorkIn = 1
        var typeOutside = 2
        var typeLate = 3
        var typeLateOutside = 4
        var typeWorkOut = 5
        var typeOutsideOut = 6
        var typeOther = 7
    }
}
