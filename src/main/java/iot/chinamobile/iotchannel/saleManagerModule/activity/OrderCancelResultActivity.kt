/*
 * Shows a fixed confirmation screen after an order is cancelled; the finish button and the back
 * arrow both just call onBackPressed.
 */
package iot.chinamobile.iotchannel.saleManagerModule.activity

import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import pritania.kotlin.netlibrary.base.BaseActivity
import iot.chinamobile.iotchannel.R

class OrderCancelResultActivity : BaseActivity(), View.OnClickListener {
    override fun initView() {
        findViewById<Button>(R.id.btn_finish).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_action_back).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_title).text = "取消成功"
    }

    override fun start() {
    }

    override fun layoutId() = R.layout.activity_cancel_succeed

    /**
     * The parameter is non-null here, so no safe call is needed on v.id.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn_finish -> onBackPressed()
            R.id.iv_action_back -> onBackPressed()
        }
    }

    override fun initData() {
    }

}
