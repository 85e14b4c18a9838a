/*
 * Shows a static share-QR page with a transparent status bar and an action bar titled from string
 * resources, whose back arrow acts as Back.
 */
package iot.chinamobile.iotchannel.homeModule.activity

import android.widget.ImageView
import android.widget.TextView
import pritania.kotlin.netlibrary.base.BaseActivity
import pritania.kotlin.netlibrary.utils.StatusBarUtils
import iot.chinamobile.iotchannel.R

class ShareQRActivity : BaseActivity() {
    override fun layoutId(): Int {
        return R.layout.activity_share_q_r
    }

    override fun start() {

    }

    override fun initData() {
        // Passes the layout's R.id.view to the status bar helper before the bar is made
        // transparent.
        StatusBarUtils.setStatusBarView(this, findViewById(R.id.view))
        StatusBarUtils.transparentStatusBar(this)
    }

    override fun initView() {
        findViewById<TextView>(R.id.tv_action_bar_title).text = getString(R.string.string_share_qr)

        findViewById<ImageView>(R.id.iv_action_back).setOnClickListener {
            onBackPressed()
        }
    }
}
