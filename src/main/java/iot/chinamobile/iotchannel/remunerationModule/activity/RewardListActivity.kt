/*
 * Shows a paged list of bill lines for one settlement status and one sales channel, with a channel
 * filter popup and pull-to-refresh. The status comes from the summary row passed in, and the
 * channel from the caller's selection. init wraps a RecyclerView in a SwipeRefreshLayout and
 * configures the SmartRecyclerView sr_rv, registering this activity as its load listener. sr_rv
 * calls onLoad with a page index. Page 1 replaces the list, later pages append, and each response
 * rewrites the total amount. Leaving through back returns the selected channel to the caller with
 * RESULT_OK.
 */
package iot.chinamobile.iotchannel.remunerationModule.activity

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.text.Html
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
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
import iot.chinamobile.iotchannel.remunerationModule.model.RewardCountBean
import iot.chinamobile.iotchannel.remunerationModule.model.RewardListBean
import iot.chinamobile.iotchannel.remunerationModule.model.RewardListResponse
import iot.chinamobile.iotchannel.returnsModule.model.SysCode
import iot.chinamobile.iotchannel.widget.EmptyListView
import iot.chinamobile.iotchannel.widget.SmartRecyclerView
import iot.chinamobile.iotchannel.widget.SpinnerPopupHelper
import kotlinx.android.synthetic.main.activity_reward_list.*
import reward.MoneyFormatter

class RewardListActivity : BaseActivity(),
    View.OnClickListener, SpinnerPopupHelper.SysCodeClickListener, RewardListAdapter.RewardListItemListener,
    SmartRecyclerView.OnLoadListener {
    /**
     * Summary row from the caller. Its rewardType picks the title, the empty-view text and image,
     * and the orderSettlementStatus sent in every page request.
     */
    private var rewardCount: RewardCountBean? = null
    private var selectedSysCode: SysCode? = null
    private var listAdapter: RewardListAdapter? = null
    private var refreshLayout: SwipeRefreshLayout? = null
    /**
     * Created when the activity is constructed, with the activity itself as the owner.
     */
    private val popup = SpinnerPopupHelper(this)
    private var rewardList: ArrayList<RewardListBean> = ArrayList()
    private var sysCodes: ArrayList<SysCode> = ArrayList()

    companion object {
        //结算类型(00:冻结(订单保护期) 01:解冻(结算中) 03.失败)
        private val PROTECTION_TYPE = "00"
        private val AUDIT_TYPE = "01"
        private val REFUSE_TYPE = "03"

        fun getProtectionType(): String {
            return PROTECTION_TYPE
        }

        fun getRefuseType(): String {
            return REFUSE_TYPE
        }
        fun getAuditType(): String {
            return AUDIT_TYPE
        }
    }

    private fun init() {
        //刷新数据
        val view = LayoutInflater.from(sr_rv!!.context).inflate(R.layout.view_swiperefresh, null)
        refreshLayout = view.findViewById(R.id.mSwipeRefreshLayout)
        (refreshLayout as SwipeRefreshLayout).setColorSchemeResources(R.color.colorPrimary)
        refreshLayout!!.setOnRefreshListener {
            // Pull-to-refresh restarts loading through sr_rv, which calls onLoad again, instead of
            // calling onLoad directly.
            refreshList(this)
        }
        val recyclerView = view.findViewById<RecyclerView>(R.id.mRecyclerView)
        listAdapter = RewardListAdapter(
            this, rewardList, R.layout.item_reward_list, this, true
        )
        recyclerView.adapter = listAdapter

        // Only the refuse status gets its own empty text and image; every other status shares the
        // generic pair.
        val textRes = if (rewardCount?.rewardType == REFUSE_TYPE) {
            "暂无拒绝发放订单"
        } else {
            "暂无订单明细数据"
        }

        val image = if (rewardCount?.rewardType == REFUSE_TYPE) {
            R.mipmap.icon_refuse_reward
        } else {
            R.mipmap.icon_no_reward
        }

        // The builder chain ends with setupRecyclerView, after the empty, loading, error, content
        // and bottom views and the load listener are set.
        sr_rv!!.setEmptyView(
            EmptyListView.EmptyView(
                sr_rv!!.context, image, textRes
            )
        ).setLoadingViewRes(R.layout.view_list_loading).setErrorViewRes(
            R.layout.view_list_error,
            R.id.tv_refresh
        ).setContentView(view, recyclerView).setBottomView(
            R.layout.view_list_bottom_loading,
            R.layout.view_list_bottom_error,
            R.layout.view_list_bottom_no_more
        ).setOnLoadListener(this).setupRecyclerView()
    }

    override fun layoutId(): Int {
        return R.layout.activity_reward_list
    }

    override fun initData() {
        //接收传递的数据
        rewardCount = intent.getSerializableExtra("intent_data") as RewardCountBean
        selectedSysCode = intent.getSerializableExtra("sysCode") as SysCode

        //销售类型（10 : 门店 20 ：随销 40 ：码店 ）
        sysCodes.add(SysCode("", "全部"))
        sysCodes.add(SysCode("20", "随销"))
        sysCodes.add(SysCode("10", "门店"))
        sysCodes.add(SysCode("40", "码店"))
        sysCodes.add(SysCode("45", "移动代售"))


        iv_action_back.setOnClickListener(this)
        tv_apply_all.setOnClickListener(this)
    }

    override fun initView() {
        // A rewardType outside the three codes leaves the title unchanged. The refuse status also
        // hides the total amount.
        if (rewardCount?.rewardType == AUDIT_TYPE) {
            tv_title.text = "结算审核中"
        } else if (rewardCount?.rewardType == PROTECTION_TYPE) {
            tv_title.text = "订单保护期"
        } else if (rewardCount?.rewardType == REFUSE_TYPE) {
            tv_remunation.visibility = View.GONE
            tv_title.text = "拒绝发放"
        }
        // This label doubles as the current-selection marker that onClickComplete compares
        // against.
        tv_apply_all.text = selectedSysCode?.value
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_action_back -> {
                val intent = Intent()
                // The caller reloads its totals only when this channel code differs from its own.
                intent.putExtra("sysCode", selectedSysCode)
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
            R.id.tv_apply_all -> popup.showLeftSpinner(this, sysCodes)
                .showAsDropDown(tv_apply_all)
        }
    }

    override fun onClickComplete(sysCode: SysCode) {
        // Compares display text, so re-picking the shown channel sends no request.
        if (tv_apply_all.text.toString() == sysCode.value) return
        selectedSysCode = sysCode
        tv_apply_all.text = selectedSysCode?.value
        //重新执行搜索任务，查看此状态下的全部数据
        sr_rv.retryLoad()
        // The spinner is turned on by hand because this reload does not come from a swipe gesture.
        refreshLayout?.isRefreshing = true
    }

    override fun onItemClick(bean: RewardListBean) {
        val intent = Intent(this, RewardListDetailActivity::class.java)
        intent.putExtra("intent_data", bean)
        startActivity(intent)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Puts the channel on the intent that started this screen and returns it as the
            // result, matching what the back button sends.
            intent.putExtra("sysCode", selectedSysCode)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
        return super.onKeyDown(keyCode, event)
    }


    override fun onLoad(pageIndex: Int) {
        val userBean = MyApplication.getInstance().userBean
        if (userBean == null) {
            shortLongShow("用户信息有误，请稍后重试")
            return
        }
        // Page size is fixed at 10. The channel code and settlement status are sent as they are,
        // even if null.
        val paramsAll = mapOf(
            "orderChannel" to selectedSysCode?.code,
            "subOrderId" to "",
            "userId" to userBean.id,
            "billOwnerMonth" to "",
            "orderSettlementStatus" to rewardCount?.rewardType,
            "pageSize" to 10,
            "pageIndex" to pageIndex
        )
        RemunerationManager.remunerationApi.fetchBillPage(RetrofitManager.mapToRequestBody(paramsAll))
            .compose(IoMainScheduler())
            .subscribe(object : ResponseObserver<RewardListResponse>() {
                override fun showError(errorMsg: String) {
                    shortShow(errorMsg)
                    // Hands the failed page index back to sr_rv so it can show its error state for
                    // that page.
                    sr_rv.finishLoad(pageIndex)
                    refreshLayout!!.isRefreshing = false
                }

                override fun handleData(data: RewardListResponse) {
                    // Page 1 means a first load, a refresh or a channel change, so old rows are
                    // dropped; for example, pages 2 and 3 each append up to 10 rows.
                    if (pageIndex == 1) {
                        rewardList.clear()
                    }
                    // On API 24 and later the yen sign comes from decoding the HTML entity with
                    // FROM_HTML_MODE_LEGACY; older versions use a literal sign. Both append the
                    // formatted remunationSum.
                    if (Build.VERSION.SDK_INT >= 24) {
                        tv_remunation.text =
                            Html.fromHtml("&yen;", Html.FROM_HTML_MODE_LEGACY).toString() + MoneyFormatter.KeepDecimal(
                                data.remunationSum
                            )
                    } else {
                        tv_remunation.text = "￥" + MoneyFormatter.KeepDecimal(data.remunationSum)
                    }
                    rewardList.addAll(data.subOrderBillAppInfoPage.data)
                    // Called after the rows are added, so sr_rv pages from the updated list.
                    sr_rv.finishPaging(pageIndex)
                    refreshLayout!!.isRefreshing = false
                }
            })
    }

    /**
     * init must run first, because retryLoad leads to onLoad, which uses listAdapter and
     * refreshLayout.
     */
    override fun start() {
        //初始化
        init()
        //刷新数据
        sr_rv!!.retryLoad()
        refreshLayout?.isRefreshing = true
    }

    /**
     * The instance is passed in from the refresh listener; the call is the same retryLoad that
     * start uses.
     */
    private fun refreshList(it: RewardListActivity) {
        it.sr_rv!!.retryLoad()
    }
}
