/*
 * Shows a store's orders in tabs, one StoreOrderListFragment per status, and titles the screen as
 * wholesale or retail from the "sale_type" extra. Each fragment gets the same "sale_type" and
 * "store_dept" extras as its arguments, and only "status" differs between tabs. The option icon
 * opens StoreOrderSearchActivity and passes those two extras on, so the search covers the same
 * scope.
 */
package iot.chinamobile.iotchannel.storeManager.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import pritania.kotlin.netlibrary.base.BaseActivity
import iot.chinamobile.iotchannel.R
import iot.chinamobile.iotchannel.homeModule.activity.MainActivity
import iot.chinamobile.iotchannel.storeManager.fragment.StoreOrderListFragment
import iot.chinamobile.iotchannel.widget.TabLayoutView

class StoreOrderManageActivity : BaseActivity(), View.OnClickListener {
    override fun initData() {}

    override fun layoutId(): Int {
        return R.layout.activity_order_manage
    }

    override fun start() {
    }

    override fun initView() {
        findViewById<ImageView>(R.id.iv_action_option).setOnClickListener(this)
        // The check is an exact match on "批发" (wholesale). Any other value, including a missing
        // extra (null), gets the retail title.
        if (intent.getStringExtra("sale_type") == "批发") {
            findViewById<TextView>(R.id.tv_action_title).text = "门店批发订单管理"
        } else {
            findViewById<TextView>(R.id.tv_action_title).text = "门店零售订单管理"
        }
        findViewById<ImageView>(R.id.iv_action_back).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_action_option).visibility = View.VISIBLE
        // The first tab passes the literal "status" instead of a code, and the other four pass
        // fixed status codes. This list is handed to initTabs in the same call as titleList.
        val fragmentList = arrayListOf<Fragment>(
            createFragment("status"),
            createFragment("01"),
            createFragment("02"),
            createFragment("08"),
            createFragment("09")
        )
        val titleList =
            resources.getStringArray(R.array.tab_store_order_manager).toList()
        findViewById<TabLayoutView>(R.id.tabLayout).initTabs(
            fragmentList as List<Fragment>,
            titleList, this
        )
    }

    override fun onClick(v: View?) {
        v?.let {
            when (it.id) {
                R.id.iv_action_back -> {
                    onBackPressed()
                }
                R.id.iv_action_option -> {
                    val intent = Intent(
                        this@StoreOrderManageActivity,
                        StoreOrderSearchActivity::class.java
                    )
                    // Both extras are copied from this activity's own intent.
                    // StoreOrderSearchActivity reads them into its view model, and a missing extra
                    // arrives there as null.
                    intent.putExtra("sale_type", this.intent.getStringExtra("sale_type"))
                    intent.putExtra("store_dept", this.intent.getStringExtra("store_dept"))
                    startActivity(intent)
                }
            }
        }
    }

    /**
     * The extras are read from the activity intent each time this is called, so an absent extra is
     * stored in the fragment's bundle as a null string.
     */
    private fun createFragment(status: String): Fragment {
        return StoreOrderListFragment().apply {
            arguments = Bundle().apply {
                putString("status", status)
                putString("sale_type", this@StoreOrderManageActivity.intent.getStringExtra("sale_type"))
                putString("store_dept", this@StoreOrderManageActivity.intent.getStringExtra("store_dept"))
            }
        }
    }

    // 返回主页
    private fun returnToMain() {
        val intent = Intent(this, MainActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        }
        startActivity(intent)
        finish()
        overridePendingTransition(0, R.anim.activity_out)
    }
}
