/*
 * Hosts the return and exchange screen as four tabs of ReturnListFragment, each told which list to
 * show by a different value under strKey. The tab titles come from a string array, and the option
 * icon opens ReturnSearchActivity.
 */
package iot.chinamobile.iotchannel.returnsModule.activity

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import pritania.kotlin.netlibrary.base.BaseActivity
import iot.chinamobile.iotchannel.R
import iot.chinamobile.iotchannel.returnsModule.fragment.ReturnListFragment
import iot.chinamobile.iotchannel.widget.TabLayoutView
import kotlinx.android.synthetic.main.activity_returns.*

/**
 * <p>功能描述：退换货处理页面</p>
 */
class ReturnsActivity : BaseActivity(), View.OnClickListener {

    override fun layoutId(): Int {
        return R.layout.activity_returns
    }

    override fun initView() {
        tv_title.text = "退换货处理"
        iv_action_option.visibility = View.VISIBLE
        iv_action_back.setOnClickListener(this)
        iv_action_option.setOnClickListener(this)

        // Each fragment gets a fresh Bundle; one shared Bundle rewritten for every tab would leave
        // all four fragments holding the last value.
        var fragments = ArrayList<Fragment>()
        var fragment1 = ReturnListFragment()
        var bundle = Bundle()
        bundle.putString(ReturnListFragment.strKey,
            ReturnListFragment.getStrToSend)
        fragment1.arguments = bundle
        fragments.add(fragment1)

        val fragment2 = ReturnListFragment()
        bundle = Bundle()
        bundle.putString(ReturnListFragment.strKey,
            ReturnListFragment.getStrToCheck)
        fragment2.arguments = bundle
        fragments.add(fragment2)

        val fragment3 = ReturnListFragment()
        bundle = Bundle()
        bundle.putString(ReturnListFragment.strKey,
            ReturnListFragment.getStrToReceive)
        fragment3.arguments = bundle
        fragments.add(fragment3)

        val fragment4 = ReturnListFragment()
        bundle = Bundle()
        bundle.putString(ReturnListFragment.strKey,
            ReturnListFragment.getStrRejected)
        fragment4.arguments = bundle
        fragments.add(fragment4)

        // The fragment order (to send, to check, to receive, rejected) is the order handed to
        // initTabs along with these titles.
        val tabList = resources.getStringArray(R.array.tab_refund_change_goods).toList()
        tabLayout.initTabs(fragments, tabList, this)
    }

    // All setup happens in initView, so the remaining lifecycle hooks are empty.
    override fun initData() {

    }

    override fun start() {
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_action_back -> {
                onBackPressed()
            }

            R.id.iv_action_option -> {
                // The search screen runs its own queries and does not report back to this
                // activity.
                startActivity(ReturnSearchActivity::class.java)
            }
        }
    }
}
