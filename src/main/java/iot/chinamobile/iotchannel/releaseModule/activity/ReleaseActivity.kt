/*
 * Shows a screen of three tabbed release-notice lists. Each tab is a ReleaseListFragment, and an
 * integer "type" argument tells it which list to show. initView builds the fragments in the order
 * -1, 1, 0 and passes them to TabLayoutView.initTabs along with the tab_message string array as
 * titles. The back arrow finishes the activity.
 */
package iot.chinamobile.iotchannel.releaseModule.activity

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import pritania.kotlin.netlibrary.base.BaseActivity
import iot.chinamobile.iotchannel.R
import iot.chinamobile.iotchannel.releaseModule.fragment.ReleaseListFragment
import iot.chinamobile.iotchannel.widget.TabLayoutView

class ReleaseActivity : BaseActivity(), View.OnClickListener {
    override fun layoutId(): Int {
        return R.layout.activity_message
    }

    override fun initView() {
        findViewById<TextView>(R.id.tv_action_title).text = "发版通知"

        findViewById<ImageView>(R.id.iv_action_back).setOnClickListener(this)
        // fragment列表
        val titles: List<String>
        // Fragments and titles go to initTabs as two parallel lists, so the order of the adds
        // below must stay in step with the order of the tab_message entries.
        val fragmentList = mutableListOf<Fragment>()
        var fragment: Fragment
        var bundle: Bundle
        fragment = ReleaseListFragment()
        bundle = Bundle()
        // The fragment reads this value back from its arguments; -1 is used for the first tab.
        bundle.putInt("type", -1)
        fragment.arguments = bundle
        fragmentList.add(fragment)
        fragment = ReleaseListFragment()
        bundle = Bundle()
        bundle.putInt("type", 1)
        fragment.arguments = bundle
        fragmentList.add(fragment)
        fragment = ReleaseListFragment()
        bundle = Bundle()
        bundle.putInt("type", 0)
        fragment.arguments = bundle
        fragmentList.add(fragment)
        titles = resources.getStringArray(R.array.tab_message)
            .toList()
        val tabLayout = findViewById<TabLayoutView>(R.id.tab_layout_view)
        tabLayout.initTabs(fragmentList, titles, this)

    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_action_back -> finish()

        }
    }

    override fun initData() {

    }

    override fun start() {

    }
}
