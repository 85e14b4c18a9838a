/*
 * Hosts the task list as two swipeable tabs, each a new TaskListFragment from TabPagerAdapter,
 * with the tab titles bound to the ViewPager. tabTitles and tabTypes are paired by index, so page
 * 0 "进行中" gets statusAll and page 1 "已完成" gets statusOngoing. The selected tab's title is drawn
 * larger and bold, and setProgressTitle lets a caller show a count in the first title.
 */
package iot.chinamobile.iotchannel.taskModule.activity

import android.graphics.Typeface
import android.util.TypedValue
import android.view.View
import androidx.fragment.app.FragmentManager
import androidx.viewpager.widget.ViewPager
import pritania.kotlin.netlibrary.base.BaseActivity
import iot.chinamobile.iotchannel.R
import iot.chinamobile.iotchannel.taskModule.adapter.TabFragmentAdapter
import iot.chinamobile.iotchannel.taskModule.fragment.TaskListFragment
import kotlinx.android.synthetic.main.activity_task_list.*

class TaskListActivity : BaseActivity(), View.OnClickListener {
    private var tabTitles = arrayOf("进行中", "已完成")
    // Must keep the same length and order as tabTitles, because pages are matched to titles by
    // index.
    private var tabTypes =
        arrayOf<String>(TaskListFragment.statusAll, TaskListFragment.statusOngoing)
    private var pagerAdapter: TabFragmentAdapter<TaskListFragment>? = null

    override fun initData() {
        iv_action_back.setOnClickListener(this)
    }

    override  fun initView() {
        tv_other_title.text = "任务列表"
        setupViewPager()
    }

    override fun layoutId(): Int {
        return R.layout.activity_task_list
    }

    override fun start() {
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.iv_action_back -> this.onBackPressed()
        }
    }

    private fun setupViewPager() {
        pagerAdapter = TabPagerAdapter(supportFragmentManager, tabTypes)
        tl_task_tab.setIndicatorMargin(2f, 5f, 2f, 10f)
        vp_list.setAdapter(pagerAdapter)
        vp_list.setOffscreenPageLimit(0)
        tl_task_tab.setViewPager(vp_list, tabTitles)
        vp_list.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageSelected(position: Int) {
                updateTabStyle(position)
            }

            override fun onPageScrollStateChanged(state: Int) {}
        })
        // The listener only fires on a change, so the first page's style is applied here by hand.
        updateTabStyle(0)
    }

    // Resets every title to 14sp normal, then makes the one at position 15sp bold, so only one tab
    // looks selected.
    private fun updateTabStyle(position: Int) {
        for (i in tabTitles.indices) {
            tl_task_tab.getTitleView(i).setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
            tl_task_tab.getTitleView(i).setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL))
        }
        tl_task_tab.getTitleView(position).setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
        tl_task_tab.getTitleView(position).setTypeface(Typeface.defaultFromStyle(Typeface.BOLD))
    }

    fun setProgressTitle(count: Int) {
        // A count of 0 shows the bare title; 3 gives "进行中 (3)".
        tl_task_tab.getTitleView(0).text = if (count == 0) "进行中" else "进行中 ($count)"
    }

    private class TabPagerAdapter(manager: FragmentManager, titles: Array<String>) :
        TabFragmentAdapter<TaskListFragment>(manager, titles) {
        /**
         * Returns a new fragment each time the adapter asks for one.
         */
        override fun createFragment(): TaskListFragment {
            return TaskListFragment()
        }
    }
}
