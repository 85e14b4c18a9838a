/*
 * Builds the order-management screen with five OrderListFragment tabs, and each tab receives a
 * "status" argument that selects which orders it lists. initView creates the fragments in a fixed
 * order and passes them, with titles from R.array.tab_order_manager, to TabLayoutView. The option
 * icon opens OrderSearchActivity. Back navigation is overridden, so the back arrow and the system
 * back key both leave this screen through returnToHome.
 */
package iot.chinamobile.iotchannel.saleManagerModule.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import pritania.kotlin.netlibrary.base.BaseActivity
import iot.chinamobile.iotchannel.R
import iot.chinamobile.iotchannel.homeModule.activity.MainActivity
import iot.chinamobile.iotchannel.widget.TabLayoutView
import orderlist.OrderListFragment

class OrderManageActivity : BaseActivity(), View.OnClickListener {
    override fun initView() {
        findViewById<ImageView>(R.id.iv_action_option).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_action_title).text = "随销订单管理"
        findViewById<ImageView>(R.id.iv_action_back).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_action_option).visibility = View.VISIBLE
        // The fragments list and the title array are passed to setupTabs side by side, so adding
        // or reordering a tab means changing both of them.
        val fragments = arrayListOf<Fragment>()
        val allFragment = OrderListFragment().apply {
            arguments = Bundle().apply {
                // The status strings are passed to the fragment as they stand; "all" is the only
                // non-numeric value.
                putString("status", "all")
            }
        }
        fragments.add(allFragment)
        val unPayFragment = OrderListFragment().apply {
            arguments = Bundle().apply {
                putString("status", "12")
            }
        }
        fragments.add(unPayFragment)
        val deliveryFragment = OrderListFragment().apply {
            arguments = Bundle().apply {
                putString("status", "01")
            }
        }
        fragments.add(deliveryFragment)
        val confirmFragment = OrderListFragment().apply {
            arguments = Bundle().apply {
                putString("status", "08")
            }
        }
        fragments.add(confirmFragment)
        val completeFragment = OrderListFragment().apply {
            arguments = Bundle().apply {
                putString("status", "09")
            }
        }
        fragments.add(completeFragment)
        val tabTitles = resources.getStringArray(R.array.tab_order_manager).toList()
        // The !! throws if the layout has no tabLayout view.
        findViewById<TabLayoutView>(R.id.tabLayout)!!.setupTabs(fragments, tabTitles, this)

    }

    override fun start() {
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_action_back -> {
                onBackPressed()
            }
            R.id.iv_action_option -> {
                startActivity(Intent(this, OrderSearchActivity::class.java))
            }
        }
    }

    override fun layoutId() = R.layout.activity_order_manage
    override fun initData() {
    }

    override fun onBackPressed() {
        // The previous screen is never resumed; leaving this screen always starts MainActivity.
        returnToHome()
    }

    // Starts the home screen in a fresh task, dropping this activity stack
    private fun returnToHome() {
        val intent = Intent(this, MainActivity::class.java)
        // CLEAR_TASK only has effect together with NEW_TASK, and it empties the task before
        // MainActivity starts.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(intent)
        finish()
        // Called after finish() so that this exit uses no enter animation and R.anim.activity_out
        // as the exit animation.
        overridePendingTransition(0, R.anim.activity_out)
    }
}
