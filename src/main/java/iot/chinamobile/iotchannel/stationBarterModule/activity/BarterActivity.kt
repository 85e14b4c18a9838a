/*
 * Shows the in-station goods transfer list as two swipeable tabs, each page a BarterListFragment,
 * with title-bar actions to go back, search, or start a new transfer application. initView wires
 * the clicks and calls initTabs, which builds the adapter, binds the pager to the SlidingTabLayout
 * and styles the selected title. Every onResume calls refreshBadge, which asks the server for a
 * count and shows or hides a dot on the second tab. Starting an application opens a ConfirmDialog
 * with two goods types, and onClickComplete uses the tapped button's text to open either
 * EnterCodeActivity or BarterEmployeeListActivity.
 */
package iot.chinamobile.iotchannel.stationBarterModule.activity

import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.util.TypedValue
import android.view.View
import androidx.fragment.app.FragmentManager
import androidx.viewpager.widget.ViewPager
import pritania.kotlin.netlibrary.base.BaseActivity
import pritania.kotlin.netlibrary.RetrofitManager
import pritania.kotlin.netlibrary.observer.ResponseObserver
import pritania.kotlin.netlibrary.scheduler.IoMainScheduler
import com.flyco.tablayout.SlidingTabLayout
import iot.chinamobile.iotchannel.MyApplication
import iot.chinamobile.iotchannel.R
import iot.chinamobile.iotchannel.stationBarterModule.api.StationManager
import iot.chinamobile.iotchannel.stationBarterModule.fragment.BarterListFragment
import iot.chinamobile.iotchannel.stationBarterModule.model.CountBean
import iot.chinamobile.iotchannel.taskModule.adapter.TabFragmentAdapter
import iot.chinamobile.iotchannel.widget.ConfirmDialog
import kotlinx.android.synthetic.main.station_barter_list.*

class BarterActivity : BaseActivity(), View.OnClickListener,
    ConfirmDialog.OnCompleteListener {
    // Tab titles at index 0 and 1. Their count drives the loop in updateTabStyle, and the badge
    // and the initial style use fixed indices 1 and 0.
    private var titles = arrayOf("我的申请", "我的调货")
    // Passed to BarterTabAdapter in its titles parameter, in place of the titles array above.
    private var typeCodes = arrayOf("1", "2")
    private lateinit var pagerAdapter: TabFragmentAdapter<BarterListFragment>
    // Index of the page last reported by onPageSelected, starting at 0.
    private var currentPosition:Int=0
    private fun initTabs() {
        // The adapter must exist before it is set on vpSegmentList and before setViewPager, which
        // builds the tabs from the pager.
        pagerAdapter = BarterTabAdapter(supportFragmentManager, typeCodes)
        (pagerAdapter.getCachedFragment(0)?.view?.findViewById<SlidingTabLayout>(R.id.tabSegment))?.setIndicatorMargin(
            2f,
            5f,
            2f,
            10f
        )
        tabSegment.setDividerColor(Color.parseColor("#333333"))
        tabSegment.setTextSelectColor(Color.parseColor("#333333"))
        tabSegment.setTextUnselectColor(Color.parseColor("#333333"))
        vpSegmentList.adapter = pagerAdapter
        vpSegmentList.offscreenPageLimit = 0
        // Binds the tab strip to the pager with the two titles, so tapping a tab switches pages
        // and swiping moves the indicator.
        tabSegment.setViewPager(vpSegmentList, titles)
        // The second tab's dot starts hidden, and refreshBadge decides later whether to show it.
        tabSegment.hideMsg(1)
        vpSegmentList.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            // Re-styles the titles on every selection so that only the newly selected tab is bold.
            override fun onPageSelected(position: Int) {
                currentPosition = position
                updateTabStyle(position)

            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        })
        // 设置初始状态
        updateTabStyle(0)

    }
    // Sends the logged-in user's id as receiverId in the request body. If no user is stored, no
    // request is made and the dot keeps its last state. Because onResume calls this, the badge is
    // refreshed each time the screen comes back into view.
    private fun refreshBadge() {
        MyApplication.getInstance().getUserBean()?.let { user ->
            val params = mapOf("receiverId" to user.id)
            StationManager.getApi().countMaterialAudit(RetrofitManager.mapToRequestBody(params))
                .compose(IoMainScheduler())
                .subscribe(object : ResponseObserver<CountBean>() {
                    override fun handleData(data: CountBean) {
                        data?.let {
                            // Any positive zlNum shows a dot on tab 1 and offsets it by 70f and
                            // 2f; for example, 3 shows the dot and 0 hides it.
                            if (it.zlNum  > 0) {
                                tabSegment?.showDot(1)
                                tabSegment.setMsgMargin(1, 70f, 2f)
                            } else {
                                tabSegment?.hideMsg(1)
                            }
                        } ?: run {
                            tabSegment?.hideMsg(1)
                        }
                    }

                    // Errors are ignored, leaving the badge as it was.
                    override fun showError(errorMsg: String) {
                      
                    }
                })
        }
    }
    // Works in two passes: every title is first reset to 14sp normal, then the title at position
    // is set to 15sp bold. For position 1 this leaves tab 0 at 14sp normal and tab 1 at 15sp bold.
    // position must be a valid index into titles.
    private fun updateTabStyle(position: Int) {
        // 重置所有tab为正常字体
        for (i in titles.indices) {
            (tabSegment ).getTitleView(i)
                .setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
            (tabSegment ).getTitleView(i)
                .setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL)) // 正常字体

        }

        // 设置当前tab为加粗字体
        (tabSegment ).getTitleView(position)
            .setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
        (tabSegment ).getTitleView(position)
            .setTypeface(Typeface.defaultFromStyle(Typeface.BOLD)) // 设置加粗字体

    }
    override fun layoutId(): Int {
        return R.layout.station_barter_list
    }

    override fun start() {


    }

    // Sets up the tabs last, after the title text and click listeners are in place.
    override fun initView() {
        tv_title!!.text = "站内调货列表"
        iv_action_back.setOnClickListener(this)
        iv_apply_for!!.visibility = View.VISIBLE
        iv_apply_for.setOnClickListener(this)
        etSearch.setOnClickListener(this)
        initTabs()
    }

    override fun initData() {
    }

    override fun onClick(v: View?) {
        v?.let {
            when(it.id ){
                R.id.iv_action_back -> {
                    onBackPressed()
                }
                R.id.iv_apply_for -> {//申请调货
                    // The dialog reports the pressed option back through onClickComplete, because
                    // this activity is passed as its listener.
                    val confirmDialog = ConfirmDialog()
                    confirmDialog.showBarterDialog(
                        this@BarterActivity,
                        this,
                        "调货商品类型",
                        "串码管理商品",
                        "批次管理商品"
                    ).show()
                }
                R.id.etSearch -> {//搜索
                    startActivity(BarterSearchActivity::class.java)
                }
            }

        }
    }

    // Matches on the button text, so these strings must equal the option labels given to
    // showBarterDialog. Any other value, including null, does nothing.
    override fun onClickComplete(content: String?, btn: String?) {

        when (btn) {
            "串码管理商品" -> {
                startActivity(Intent(this,EnterCodeActivity::class.java))
            }
            "批次管理商品"->{
                startActivity(BarterEmployeeListActivity::class.java)
            }
        }


    }
    /**
     * 调货tab适配器
     */
    class BarterTabAdapter(manager: FragmentManager , titles: Array<String>) :
        TabFragmentAdapter<BarterListFragment>(manager ,titles )  {
        /**
         * Each page gets a new BarterListFragment created with no arguments.
         */
        override fun createFragment(): BarterListFragment = BarterListFragment()

    }

    override fun onResume() {
        super.onResume()
        refreshBadge()
    }
}
