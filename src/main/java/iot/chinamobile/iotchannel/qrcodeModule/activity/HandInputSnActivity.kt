/*
 * Lets the user type one or more serial or bar codes and returns them to the caller. initView
 * wires the back and confirm buttons and sets the title, and onClick does the work when confirm is
 * pressed. On confirm it normalises the separators, drops duplicates and puts the comma-joined
 * string under "result_qrcode" with RESULT_OK, then finishes. Blank input only shows a toast and
 * keeps the screen open.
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
 * 手动输入多条二维码界面
 */
class HandInputSnActivity : BaseActivity(), View.OnClickListener {

    override fun layoutId(): Int = R.layout.activity_sn__hand_write

    override fun initView() {
        findViewById<ImageView>(iot.chinamobile.iotchannel.R.id.iv_action_back).setOnClickListener(this)
        findViewById<TextView>(iot.chinamobile.iotchannel.R.id.btn_ok).setOnClickListener(this)
        findViewById<TextView>(iot.chinamobile.iotchannel.R.id.tvTitle).text = "录入串码或条码"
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
                val inputSn = etInput.editableText.toString().trim()
                if (inputSn.isBlank()) {
                    shortShow("请录入串码或条码")
                    return
                }
                // 拆分输入内容（支持逗号、分号、换行等分隔符）
                val snList = inputSn.trim { it <= ' ' }.replace(Regex(""",|，|;|；|\r\n?|\n"""), ",")
                // 去重并拼接
                val resultSnList = snList.split(",").distinct().joinToString(",")
                // The launching intent is reused when present, so any extras it carried go back to
                // the caller along with the result.
                val intent = intent ?: Intent()
                intent.putExtra("result_qrcode", resultSnList)
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        }
    }
}
