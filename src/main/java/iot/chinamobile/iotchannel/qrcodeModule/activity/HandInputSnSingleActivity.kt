/*
 * Entry screen that uses the same layout as the multi-code form but hands back only one code. The
 * tip text says so, and onClick keeps just the first value after the input is split on separators.
 * Empty input shows a toast and returns without finishing. Otherwise the single code goes back
 * under "result_qrcode" with RESULT_OK and the screen finishes.
 */
package iot.chinamobile.iotchannel.qrcodeModule.activity

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import pritania.kotlin.netlibrary.base.BaseActivity
import iot.chinamobile.iotchannel.R

/**
 * 单条录入串码或条码界面（仅接收第一个串码）
 */
class HandInputSnSingleActivity : BaseActivity(), View.OnClickListener {
    override fun layoutId(): Int = R.layout.activity_sn__hand_write

    override fun initView() {
        findViewById<ImageView>(iot.chinamobile.iotchannel.R.id.iv_action_back).setOnClickListener(this)
        findViewById<TextView>(iot.chinamobile.iotchannel.R.id.btn_ok).setOnClickListener(this)
        findViewById<TextView>(iot.chinamobile.iotchannel.R.id.tvTitle).text = "录入串码或条码"
        findViewById<TextView>(iot.chinamobile.iotchannel.R.id.tvTip).text = "仅支持单条串码录入"
    }

    override fun initData() {
    }

    override fun start() {
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_action_back -> onBackPressed()
            R.id.btn_ok -> {
                val etInput = findViewById<EditText>(iot.chinamobile.iotchannel.R.id.inputSn)
                val rawInput = etInput.editableText.toString().trim()
                if (rawInput.isEmpty()) {
                    shortShow("请录入串码或条码")
                    return
                }
                // 按分隔符拆分（单条模式仅取第一个值）
                val snList = rawInput.trim { it <= ' ' }.replace(Regex(""",|，|;|；|\r\n?|\n"""), ",")
                // split always returns at least one element, so index 0 exists, and distinct never
                // changes which element comes first; for "x1，x2" the result is "x1".
                val resultSn = snList.split(",").distinct()[0]

                // 直接返回单条结果
                val intent = intent ?: Intent()
                intent.putExtra("result_qrcode", resultSn)
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        }
    }
}
