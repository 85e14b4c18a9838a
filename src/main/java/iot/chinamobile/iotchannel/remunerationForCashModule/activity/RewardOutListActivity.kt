/*
 * Shows a paged list of balance log entries with pull-to-refresh and a drop-down type filter.
 * start builds the views through init and then asks the SmartRecyclerView to load, and that view
 * calls back onLoad with a page number. onLoad posts page, size 10 and an optional operateType to
 * getAccountBalanceLog, then appends the results to remunerations, the list the adapter was built
 * over. Picking a different filter entry stores its code in operateType, updates the header label
 * and triggers a reload. The list is emptied only when onLoad receives page 1.
 */
package iot.chinamobile.iotchannel.remunerationForCashModule.activity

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
import com.obnofen.api.util.StringUtils
import iot.chinamobile.iotchannel.R
import iot.chinamobile.iotchannel.remunerationForCashModule.adapter.RemunerationAdapter
import iot.chinamobile.iotchannel.remunerationForCashModule.api.RewardManager
import iot.chinamobile.iotchannel.remunerationForCashModule.model.Remuneration
import iot.chinamobile.iotchannel.remunerationForCashModule.model.RemunerationResponse
import iot.chinamobile.iotchannel.returnsModule.model.SysCode
import iot.chinamobile.iotchannel.widget.EmptyListView
import iot.chinamobile.iotchannel.widget.SmartRecyclerView
import iot.chinamobile.iotchannel.widget.SpinnerPopupHelper

/**
 * 提现列表
 */
class RewardOutListActivity : BaseActivity(), View.OnClickListener, SmartRecyclerView.OnLoadListener,
    SpinnerPopupHelper.SysCodeClickListener {
    private var refreshLayout: SwipeRefreshLayout? = null
    private var adapter: RemunerationAdapter? = null
    /**
     * Filter options shown by the spinner popup; filled once in initView.
     */
    private var sysCodes = arrayListOf<SysCode>()
    private var filterPopup = SpinnerPopupHelper(this)
    /**
     * Passed to the adapter in init and changed in place by onLoad, so the adapter sees new rows
     * without being rebuilt.
     */
    private var remunerations = arrayListOf<Remuneration>()
    /**
     * Empty means no filter, so the request leaves out operateType; otherwise it holds the code of
     * the chosen SysCode.
     */
    private var operateType = ""

    /**
     * The swipe-refresh layout is inflated on its own and handed to the SmartRecyclerView as its
     * content view. That way a pull gesture goes back through the SmartRecyclerView's load cycle
     * instead of calling the API directly.
     */
    private fun init() {
        val recyclerView = findViewById<SmartRecyclerView>(iot.chinamobile.iotchannel.R.id.list)
        val view =
            LayoutInflater.from(recyclerView.context)
                .inflate(iot.chinamobile.iotchannel.R.layout.view_swiperefresh, null)
        refreshLayout = view.findViewById(iot.chinamobile.iotchannel.R.id.mSwipeRefreshLayout)
        //设置刷新时动画的颜色，可以设置4个
        refreshLayout!!.setColorSchemeResources(iot.chinamobile.iotchannel.R.color.colorPrimary)
        // Pulling to refresh delegates to retryLoad, so paging state and the page-1 clear in
        // onLoad stay in step.
        refreshLayout!!.setOnRefreshListener { findViewById<SmartRecyclerView>(iot.chinamobile.iotchannel.R.id.list).retryLoad() }
        val recycler = view.findViewById<RecyclerView>(iot.chinamobile.iotchannel.R.id.mRecyclerView)
        adapter = RemunerationAdapter(this, remunerations, iot.chinamobile.iotchannel.R.layout.item_reward_out)
        recycler.adapter = adapter

        val smartRecyclerView = findViewById<SmartRecyclerView>(iot.chinamobile.iotchannel.R.id.list)
        smartRecyclerView.setEmptyView(
            EmptyListView.EmptyView(
                smartRecyclerView.context,
                iot.chinamobile.iotchannel.R.mipmap.icon_no_reward,
                "暂无提现订单"
            )
        ) //数据为空页面
            .setLoadingViewRes(iot.chinamobile.iotchannel.R.layout.view_list_loading) //正在加载页面
            .setErrorViewRes(iot.chinamobile.iotchannel.R.layout.view_list_error, iot.chinamobile.iotchannel.R.id.tv_refresh) //加载失败页面
            .setContentView(view, recycler) //数据加载出来展示的页面，必填
            .setBottomView(
                iot.chinamobile.iotchannel.R.layout.view_list_bottom_loading,
                iot.chinamobile.iotchannel.R.layout.view_list_bottom_error,
                iot.chinamobile.iotchannel.R.layout.view_list_bottom_no_more
            ) //加载更多页面
            .setOnLoadListener(this)
            .setupRecyclerView()

    }

    override fun layoutId(): Int {
        return iot.chinamobile.iotchannel.R.layout.activity_remuneration_list
    }

    override fun initData() {
        findViewById<ImageView>(iot.chinamobile.iotchannel.R.id.iv_action_back).setOnClickListener(this)
        findViewById<TextView>(iot.chinamobile.iotchannel.R.id.tv_apply_all).setOnClickListener(this)
    }

    override fun initView() {
        // The empty code for 全部 (all) is what makes onLoad omit operateType; the other three
        // entries send 1, 3 or 2.
        sysCodes.add(SysCode("", "全部"))
        sysCodes.add(SysCode("1", "收入"))
        sysCodes.add(SysCode("3", "提现"))
        sysCodes.add(SysCode("2", "核减"))
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            iot.chinamobile.iotchannel.R.id.iv_action_back -> {
                onBackPressed()
            }
            iot.chinamobile.iotchannel.R.id.tv_apply_all -> {
                filterPopup.showRewardSpinner(this, sysCodes).showAsDropDown(findViewById<TextView>(iot.chinamobile.iotchannel.R.id.tv_apply_all))
            }

        }
    }

    /**
     * Called by SpinnerPopupHelper with the chosen option. It compares the label text with the
     * option's value, so choosing the entry already shown does nothing. Any other choice stores
     * its code, reloads the list and shows the refresh spinner until a callback clears it.
     */
    override fun onClickComplete(sysCode: SysCode) {
        if (findViewById<TextView>(iot.chinamobile.iotchannel.R.id.tv_apply_all).text.toString() != sysCode.value) {
            findViewById<TextView>(iot.chinamobile.iotchannel.R.id.tv_apply_all).text = sysCode.value
            operateType = sysCode.code
            findViewById<SmartRecyclerView>(iot.chinamobile.iotchannel.R.id.list).retryLoad()
            refreshLayout?.isRefreshing = true
        }

    }

    /**
     * Builds the request body from page and the current filter. For example, page 2 with filter 提现
     * sends {page: 2, size: 10, operateType: "3"}, while page 2 with 全部 sends only {page: 2, size:
     * 10}.
     */
    override fun onLoad(page: Int) {
        if (page == 1)
            // Clearing only on page 1 lets later pages append to the rows already shown.
            remunerations.clear()
        val map = mutableMapOf<String, Any?>("page" to page, "size" to 10)
        if (!StringUtils.isEmpty(operateType))
            map["operateType"] = operateType
        else
            map.remove("operateType")

        RewardManager.rewardApi.getAccountBalanceLog(
            RetrofitManager.mapToRequestBody(map)
        ).compose(IoMainScheduler())
            .subscribe(object : ResponseObserver<RemunerationResponse>() {
                // Appends the new rows and then reports success for this page through
                // finishPaging.
                override fun handleData(data: RemunerationResponse) {
                    refreshLayout?.isRefreshing = false
                    remunerations.addAll(data.data)
                    findViewById<SmartRecyclerView>(iot.chinamobile.iotchannel.R.id.list).finishPaging(page)
                }

                // On failure nothing is appended; the message is shown and finishLoad is told
                // which page failed.
                override fun showError(errorMsg: String) {
                    refreshLayout?.isRefreshing = false
                    shortLongShow(errorMsg)
                    findViewById<SmartRecyclerView>(iot.chinamobile.iotchannel.R.id.list).finishLoad(page)
                }
            })
    }

    override fun start() {
        // init must run first, because it sets the adapter and the load listener that retryLoad
        // relies on.
        init()
        findViewById<SmartRecyclerView>(iot.chinamobile.iotchannel.R.id.list).retryLoad()
    }
}
