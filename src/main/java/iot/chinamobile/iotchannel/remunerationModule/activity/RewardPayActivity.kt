/*
 * Hosts two remuneration fragments in a ViewPager with a tab strip and a channel filter shared by
 * both. The incoming SysCode extra sets the initial filter. Choosing a different filter, from the
 * popup or from a returned activity result, updates the label and reloads both fragments. Leaving
 * by the back icon or the back key returns the current filter as "sysCode" with RESULT_OK.
 */
package iot.chinamobile.iotchannel.remunerationModule.activity

import android.content.Intent
import android.graphics.Typeface
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import androidx.viewpager.widget.ViewPager
import pritania.kotlin.netlibrary.base.BaseActivity
import pritania.kotlin.netlibrary.base.BaseFragment
import iot.chinamobile.iotchannel.R
import iot.chinamobile.iotchannel.remunerationModule.adapter.RewardPagerAdapter
import iot.chinamobile.iotchannel.remunerationModule.fragment.RewardListFragment
import iot.chinamobile.iotchannel.remunerationModule.fragment.RewardMonthFragment
import iot.chinamobile.iotchannel.returnsModule.model.SysCode
import iot.chinamobile.iotchannel.widget.SpinnerPopupHelper
import kotlinx.android.synthetic.main.activity_reward_pay.*

class RewardPayActivity : BaseActivity(), View.OnClickListener, SpinnerPopupHelper.SysCodeClickListener {

    private var pagerAdapter: RewardPagerAdapter? = null
    private val dataList = ArrayList<SysCode>()
    // Created with this activity, which is also its SysCodeClickListener, so popup selections
    // arrive in onClickComplete.
    private val spinnerPopup = SpinnerPopupHelper(this)
    private val tabTitles = arrayOf("按月统计", "订单明细")
    private val statisticsFragment = RewardListFragment()
    private val orderFragment = RewardMonthFragment()
    // Replaced on each filter change; the "全部" entry carries an empty code.
    var currentCode = SysCode("", "全部")
    private fun setupViewPager() {
        val fragments: ArrayList<BaseFragment> = ArrayList<BaseFragment>()
        // Page order is orderFragment then statisticsFragment, paired with tabTitles by index.
        fragments.add(orderFragment)
        fragments.add(statisticsFragment)
        pagerAdapter = RewardPagerAdapter(supportFragmentManager, fragments)
        tabLayout.setIndicatorMargin(2.0f, 5.0f, 2.0f, 10.0f)
        viewPager.setAdapter(pagerAdapter)
        viewPager.setOffscreenPageLimit(0)
        tabLayout.setViewPager(viewPager, tabTitles)
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageSelected(position: Int) {
                updateTabStyles(position)
            }
        })
        // 初始化第一个 Tab 字体样式
        updateTabStyles(0)
    }

    // Resets every title to 14sp normal, then sets the selected one to 15sp bold; position must be
    // a valid index into tabTitles.
    private fun updateTabStyles(position: Int) {
        // 重置所有 Tab 为默认样式
        val iMax = tabTitles.size
        for (i in 0 until iMax) {
            tabLayout.getTitleView(i).setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
            tabLayout.getTitleView(i).typeface = (Typeface.defaultFromStyle(Typeface.NORMAL))
        }

        // 设置当前 Tab 为加粗大字体
        tabLayout.getTitleView(position).setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
        tabLayout.getTitleView(position).typeface = (Typeface.defaultFromStyle(Typeface.BOLD))
    }

    override fun initData() {
        // The extra is required, because a missing one makes the non-nullable cast throw.
        currentCode = intent.getSerializableExtra("intent_data") as SysCode
        iv_action_back.setOnClickListener(this)
        iv_apply_all.setOnClickListener(this)
    }


    override fun initView() {
        iv_apply_all.text = currentCode.value
        // Filter choices as code/label pairs, shown in the popup in this order.
        dataList.add(SysCode("", "全部"))
        dataList.add(SysCode("20", "随销"))
        dataList.add(SysCode("10", "门店"))
        dataList.add(SysCode("40", "码店"))
        dataList.add(SysCode("45", "移动代售"))

    }

    override fun layoutId(): Int {
        return R.layout.activity_reward_pay
    }

    override fun start() {
        setupViewPager()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK) {
            val _dateCode = data?.getSerializableExtra("sysCode") as SysCode
            // Compares by code, so a returned filter with the current code reloads nothing.
            if (currentCode.code != _dateCode.code) {
                currentCode = _dateCode
                iv_apply_all.text = currentCode.value
                statisticsFragment.startRefresh()
                orderFragment.loadData()
            }
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_action_back -> {
                // Hands the current filter back to the caller before finishing.
                val intent = Intent()
                intent.putExtra("sysCode", currentCode)
                this@RewardPayActivity.setResult(RESULT_OK, intent)
                this@RewardPayActivity.finish()
            }
            R.id.iv_apply_all -> {
                spinnerPopup.showLeftSpinner(this@RewardPayActivity, dataList).showAsDropDown(iv_apply_all)
            }
        }
    }

    override fun onClickComplete(sysCode: SysCode) {
        // Compares labels against the shown text, not codes, so picking the current entry again
        // reloads nothing.
        if (iv_apply_all.text.toString() != sysCode.value) {
            currentCode = sysCode
            iv_apply_all.text = currentCode.value
            statisticsFragment.startRefresh()
            orderFragment.loadData()
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Puts the filter on this activity's own launching intent and returns that intent as
            // the result, then still passes the key to the superclass.
            intent.putExtra("sysCode", currentCode)
            this@RewardPayActivity.setResult(RESULT_OK, intent)
            this@RewardPayActivity.finish()
        }
        return super.onKeyDown(keyCode, event)
    }
}
