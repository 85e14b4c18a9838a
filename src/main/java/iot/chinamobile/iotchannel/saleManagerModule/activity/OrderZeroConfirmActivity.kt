/*
 * Shows a confirmation screen titled "订单收款". Its back icon and finish button both call
 * onBackPressed, and each is bound through the activity's throttled click binding instead of a
 * plain click listener.
 */
package iot.chinamobile.iotchannel.saleManagerModule.activity

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import pritania.kotlin.netlibrary.base.BaseActivity

import iot.chinamobile.iotchannel.R

class OrderZeroConfirmActivity : BaseActivity(), View.OnClickListener {

    override fun layoutId(): Int {
        return R.layout.activity_zero_order
    }

    override fun initView() {
        findViewById<ImageView>(R.id.iv_action_back).bindThrottledClick(this)
        findViewById<TextView>(R.id.btn_finish).bindThrottledClick(this)
        findViewById<TextView>(R.id.my_action_bar_title).text = "订单收款"
    }

    // Binds a throttled click on this view through the activity's own throttled binding.
    @JvmName("bindThrottledClickOf")
    private fun View.bindThrottledClick(listener: View.OnClickListener) {
        bindThrottledClick(this, listener)
    }

    override fun initData() {
    }

    override fun start() {

    }

    /**
     * Both bound controls lead to onBackPressed; any other view id is ignored.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_action_back -> {
                onBackPressed()
            }

            R.id.btn_finish -> {
                onBackPressed()
            }
        }
    }
}
