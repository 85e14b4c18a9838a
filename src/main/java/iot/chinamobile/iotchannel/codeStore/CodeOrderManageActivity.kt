/*
 * Shows code-shop orders on tabs, one tab per order status. initView sets up the title bar and
 * builds six StoreOrderListFragment pages, each told its status code through its arguments. It
 * passes them, with titles from a string-array resource, to TabLayoutView. The back icon calls
 * onBackPressed and the option icon opens CodeOrderSearchActivity.
 */
package iot.chinamobile.iotchannel.codeStore

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment

import pritania.kotlin.netlibrary.base.BaseActivity

import iot.chinamobile.iotchannel.R
import iot.chinamobile.iotchannel.widget.TabLayoutView

class CodeOrderManageActivity : BaseActivity(), View.OnClickListener {
    override fun layoutId(): Int {
        return R.layout.activity_order_manage
    }
    /**
     * Each page gets a fresh StoreOrderListFragment whose only argument is the status code under
     * the "status" key, so the pages differ only in that value.
     */
    private fun createFragment(status: String): Fragment {
        return StoreOrderListFragment().apply {
            val bundle = Bundle()
            bundle.putString("status", status)
            arguments = bundle

        }
    }
    override fun start() {

    }
    override fun initData() {

    }
    override fun initView() {
        findViewById<ImageView>(R.id.iv_action_option).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_action_title).text = "码店订单管理"
        findViewById<ImageView>(R.id.iv_action_back).setOnClickListener(this)
        // The option icon is the entry to the order search screen started in onClick, so it is
        // switched on here.
        findViewById<ImageView>(R.id.iv_action_option).visibility = View.VISIBLE
        // one page per order status filter, in the same order as the tab titles
        val fragments:ArrayList<Fragment> = ArrayList<Fragment>().apply {
            add(createFragment("all"))
            add(createFragment("01"))
            add(createFragment("02"))
            add(createFragment("03"))
            add(createFragment("08"))
            add(createFragment("09"))
        }
        // Titles come from a string-array resource and go, together with the fragment list and
        // this activity, to TabLayoutView.setupTabs.
        val tabTitles:List<String> = resources.getStringArray(R.array.tab_code_shop_order_manager).toList()
        val view = findViewById<TabLayoutView>(R.id.tabLayout)
        view.setupTabs(fragments,tabTitles,this@CodeOrderManageActivity)
    }
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_action_back -> {
                onBackPressed()
            }
            R.id.iv_action_option -> {
                startActivity(Intent(this@CodeOrderManageActivity, CodeOrderSearchActivity::class.java))
            }
        }
    }

}
