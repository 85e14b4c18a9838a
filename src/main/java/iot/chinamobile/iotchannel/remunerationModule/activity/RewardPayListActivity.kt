/*
 * Lists one month's sub-order reward bills, filtered by order channel, in a paged list with
 * pull-to-refresh and a running reward total. initData takes the month and the current filter from
 * the caller's intent. start wires the SmartRecyclerView and triggers the first load, and onLoad
 * posts a query for each page index it is given, filling rewardList in place for the adapter.
 * Picking a different filter from the popup reloads the list. Leaving through the back icon or the
 * back key hands the chosen filter back as a result, and tapping a row opens
 * RewardPayDetailActivity.
 */
package iot.chinamobile.iotchannel.remunerationModule.activity

import android.content.Intent
import android.os.Build
import android.text.Html
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import pritania.kotlin.netlibrary.RetrofitManager
import pritania.kotlin.netlibrary.base.BaseActivity
import pritania.kotlin.netlibrary.observer.ResponseObserver
import pritania.kotlin.netlibrary.scheduler.IoMainScheduler
import iot.chinamobile.iotchannel.MyApplication
import iot.chinamobile.iotchannel.R
import iot.chinamobile.iotchannel.remunerationModule.adapter.RewardListAdapter
import iot.chinamobile.iotchannel.remunerationModule.api.RemunerationManager
import iot.chinamobile.iotchannel.remunerationModule.model.MonthListBean
import iot.chinamobile.iotchannel.remunerationModule.model.RewardListBean
import iot.chinamobile.iotchannel.remunerationModule.model.RewardListResponse
import iot.chinamobile.iotchannel.returnsModule.model.SysCode
import iot.chinamobile.iotchannel.widget.EmptyListView
import iot.chinamobile.iotchannel.widget.SmartRecyclerView
import iot.chinamobile.iotchannel.widget.SpinnerPopupHelper
import reward.MoneyFormatter

class RewardPayListActivity : BaseActivity(), View.OnClickListener, SpinnerPopupHelper.SysCodeClickListener, RewardListAdapter.RewardListItemListener, SmartRecyclerView.OnLoadListener {

    private val filterPopup = SpinnerPopupHelper(this)//筛选弹窗
    private var monthBean: MonthListBean? = null//月份信息
    /**
     * Placeholder until initData replaces it with the caller's "sysCode" extra. Its code is sent
     * as orderChannel and its value is shown on the filter button.
     */
    private var sysCode = SysCode("", "全部")
    private val sysCodes = ArrayList<SysCode>()
    /**
     * Owned by this activity and shared with the adapter; onLoad clears it for page 1 and appends
     * later pages.
     */
    private val rewardList = ArrayList<RewardListBean>()
    private var adapter: RewardListAdapter? = null
    private var refreshLayout: SwipeRefreshLayout? = null

    companion object {
        /**
         * Used by pull-to-refresh. It looks the view up on the given activity, and the !! throws
         * if the view is absent.
         */
        private fun refreshList(activity: RewardPayListActivity) {
            val smartRecyclerView = activity.findViewById<SmartRecyclerView>(R.id.smartRecyclerView)
            smartRecyclerView!!.retryLoad()
        }
    }

    private fun init() {
        val smartRecyclerView = findViewById<SmartRecyclerView>(R.id.smartRecyclerView)
        // Inflated without a parent because SmartRecyclerView takes it through setContentView
        // below.
        val contentView = LayoutInflater.from(smartRecyclerView.context)
            .inflate(R.layout.view_swiperefresh, null)
        val swipeRefreshLayout = contentView.findViewById<SwipeRefreshLayout>(R.id.mSwipeRefreshLayout)
        this.refreshLayout = swipeRefreshLayout
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary)
        // The swipe only hands off to the list's retryLoad; the spinner is stopped in onLoad's
        // callbacks.
        refreshLayout!!.setOnRefreshListener {
            refreshList(this)
        }
        val recyclerView = contentView.findViewById<RecyclerView>(R.id.mRecyclerView)
        //安个适配器先
        adapter = RewardListAdapter(this, rewardList, R.layout.item_reward_list, this,false)
        recyclerView.adapter = adapter
        // Configures the empty, loading, error and footer views on the list and registers this
        // activity's onLoad as its load callback.
        findViewById<SmartRecyclerView>(R.id.smartRecyclerView)
            .setEmptyView(
                EmptyListView.EmptyView(
                    findViewById<SmartRecyclerView>(R.id.smartRecyclerView).context,
                    R.mipmap.icon_no_reward,
                    "暂无订单明细数据"
                )
            )
            .setLoadingViewRes(R.layout.view_list_loading)
            .setErrorViewRes(R.layout.view_list_error, R.id.tv_refresh)
            .setContentView(contentView, recyclerView)
            .setBottomView(
                R.layout.view_list_bottom_loading,
                R.layout.view_list_bottom_error,
                R.layout.view_list_bottom_no_more
            )
            .setOnLoadListener(this)
            .setupRecyclerView()
    }

    override fun initData() {
        monthBean = intent.getSerializableExtra("intent_data") as MonthListBean
        sysCode = intent.getSerializableExtra("sysCode") as SysCode
        // The first entry's empty code is what gets sent as orderChannel when its label is picked.
        // The other codes match the labels RewardPayDetailActivity shows.
        sysCodes.add(SysCode("", "全部"))
        sysCodes.add(SysCode("20", "随销"))
        sysCodes.add(SysCode("10", "门店"))
        sysCodes.add(SysCode("40", "码店"))
        sysCodes.add(SysCode("45", "移动代售"))
        findViewById<ImageView>(R.id.iv_action_back).setOnClickListener(this)
        findViewById<TextView>(R.id.iv_apply_all).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_action_back -> {
                // Writes the filter into this activity's own intent so the caller gets it back
                // with RESULT_OK.
                intent.putExtra("sysCode", sysCode)
                setResult(RESULT_OK, intent)
                finish()
            }
            R.id.iv_apply_all -> {//筛选
                filterPopup.showLeftSpinner(this, sysCodes).showAsDropDown(findViewById<TextView>(R.id.iv_apply_all))
            }
            else -> {

            }
        }
    }

    override fun onClickComplete(sysCode: SysCode) {
        // Compares the button's label with the chosen value, so re-picking the current filter does
        // not reload.
        if (findViewById<TextView>(R.id.iv_apply_all).text.toString() != sysCode.value) {
            this.sysCode = sysCode
            findViewById<SmartRecyclerView>(R.id.smartRecyclerView).retryLoad()
            findViewById<TextView>(R.id.iv_apply_all).text = sysCode.value
            // Shown at once; onLoad's success or error callback turns it off.
            refreshLayout?.isRefreshing = true
        }
    }

    override fun onItemClick(data: RewardListBean) {
        val intent = Intent(this, RewardPayDetailActivity::class.java)
        intent.putExtra("intent_data", data)
        // RewardPayDetailActivity reads this as its "Date" extra for the period adapter.
        intent.putExtra("Date", monthBean?.billOwnerMonth)
        startActivity(intent)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Same result hand-off as the back icon, for the hardware back key.
            intent.putExtra("sysCode", sysCode)
            setResult(RESULT_OK, intent)
            finish()
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onLoad(pageIndex: Int) {
        val user = MyApplication.getInstance().userBean
        // Without a user, no request is sent.
        if (user == null) {
            shortLongShow("用户信息有误，请稍后重试")
            return
        }
        // Only orderChannel, billOwnerMonth and pageIndex vary. subOrderId is blank,
        // orderSettlementStatus is fixed at "02" and pages hold 10 rows.
        val map = mapOf<String, Any?>(
            "orderChannel" to sysCode.code,
            "subOrderId" to "",
            "userId" to user.id,
            "billOwnerMonth" to monthBean?.billOwnerMonth,
            "orderSettlementStatus" to "02",
            "pageSize" to 10,
            "pageIndex" to pageIndex
        )
        RemunerationManager.remunerationApi.fetchBillPage(RetrofitManager.mapToRequestBody(map))
            .compose(IoMainScheduler())
            .subscribe(object : ResponseObserver<RewardListResponse>() {

                override fun showError(errorMsg: String) {
                    shortShow(errorMsg)
                    findViewById<SmartRecyclerView>(R.id.smartRecyclerView).finishLoad(pageIndex)
                    refreshLayout!!.isRefreshing = false
                }

                override fun handleData(data: RewardListResponse) {
                    // Page 1 means a fresh load, so old rows are dropped; later pages append, so
                    // two full pages give 20 rows.
                    if (pageIndex == 1) {
                        rewardList.clear()
                    }
                    // On API 24 and above, Html.fromHtml decodes "&yen;" to the yen sign. Older
                    // versions use the literal full-width "￥".
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        findViewById<TextView>(R.id.tv_remuneration_sum).text = Html.fromHtml("&yen;", Html.FROM_HTML_MODE_LEGACY).toString() + MoneyFormatter.formatAmountDecimal(data.remunationSum)
                    } else {
                        findViewById<TextView>(R.id.tv_remuneration_sum).text = "￥" + MoneyFormatter.formatAmountDecimal(data.remunationSum)
                    }
                    rewardList.addAll(data.subOrderBillAppInfoPage.data)
                    // Success reports the page through finishPaging and errors through finishLoad;
                    // both paths also stop the refresh spinner.
                    findViewById<SmartRecyclerView>(R.id.smartRecyclerView).finishPaging(pageIndex)
                    refreshLayout!!.isRefreshing = false
                }
            })
    }

    override fun start() {
        init()
        // First load, through the same retryLoad entry point that refresh and filter changes use.
        findViewById<SmartRecyclerView>(R.id.smartRecyclerView)!!.retryLoad()
        refreshLayout?.isRefreshing = true
    }

    override fun initView() {
        findViewById<TextView>(R.id.iv_apply_all).text = sysCode.value
        monthBean?.let {
            // Takes the first four characters of billOwnerMonth as the year and the rest as the
            // month, so the value needs at least four characters or substring throws.
            findViewById<TextView>(R.id.tv_month).text = "${it.billOwnerMonth.substring(0, 4)}年${it.billOwnerMonth.substring(4)}月"
        }
    }

    override fun layoutId(): Int {
        return R.layout.activity_reward_pay_list
    }
}
