/*
 * Screen that sets its title text and uses activity_visit_sign_detail as its layout. onClick
 * closes the screen when it receives the view with id btn_submit. The initData and start hooks are
 * empty.
 */
package iot.chinamobile.iotchannel.visitSign.activity

import android.view.View
import android.widget.TextView
import pritania.kotlin.netlibrary.base.BaseActivity
import iot.chinamobile.iotchannel.R
import iot.chinamobile.iotchannel.R.id as ViewIds

class VisitSignDetails : BaseActivity(), View.OnClickListener {

    override fun initData() {
    }

    override fun initView() {
        findViewById<TextView>(ViewIds.titleText).text = "拜访签到详情"
    }

    override fun layoutId(): Int {
        return R.layout.activity_visit_sign_detail
    }

    override fun onClick(v: View) {
        // Any view id other than btn_submit falls through the when and is ignored.
        when (v.id) {
            R.id.btn_submit -> {
                onBackPressed()
            }
        }
    }


    override fun start() {

    }

}
