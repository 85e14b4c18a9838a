/*
 * Shows a paged list of reward bills inside a pull-to-refresh layout that is wrapped by a
 * SmartRecyclerView, and fetches each page from the remuneration API. loadData builds the views
 * and then starts loading. SmartRecyclerView calls onLoad with a page index. The response handler
 * updates the income total, fills the list shared with the adapter, and tells the list the page
 * has finished. Both pull-to-refresh and startRefresh restart loading through retryLoad. Tapping
 * an item opens a detail screen for the tapped bean.
 */
package iot.chinamobile.iotchannel.remunerationModule.fragment

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import pritania.kotlin.netlibrary.RetrofitManager
import pritania.kotlin.netlibrary.base.BaseFragment
import pritania.kotlin.netlibrary.observer.ResponseObserver
import pritania.kotlin.netlibrary.scheduler.IoMainScheduler
import iot.chinamobile.iotchannel.MyApplication
import iot.chinamobile.iotchannel.R
import iot.chinamobile.iotchannel.remunerationModule.activity.RewardListDetailActivity
import iot.chinamobile.iotchannel.remunerationModule.activity.RewardPayActivity
import iot.chinamobile.iotchannel.remunerationModule.adapter.RewardListAdapter
import iot.chinamobile.iotchannel.remunerationModule.api.RemunerationManager
import iot.chinamobile.iotchannel.remunerationModule.model.RewardListBean
import iot.chinamobile.iotchannel.remunerationModule.model.RewardListResponse
import iot.chinamobile.iotchannel.widget.EmptyListView
import iot.chinamobile.iotchannel.widget.SmartRecyclerView
import reward.MoneyFormatter

class RewardListFragment : BaseFragment(), RewardListAdapter.RewardListItemListener, SmartRecyclerView.OnLoadListener {
    private var refreshLayout : SwipeRefreshLayout ?= null
    private var adapter: RewardListAdapter? = null
    private var activity: RewardPayActivity?= null

    /**
     * The adapter is given this same list instance, so clearing or appending here changes what the
     * adapter shows.
     */
    private val rewardList = ArrayList<RewardListBean>()

    override fun layoutId(): Int {
        return R.layout.fragment_order
    }

    private fun setupViews() {
        val mSmartRecyclerView = requireView().findViewById<SmartRecyclerView>(R.id.mSmartRecyclerView)
        // The layout is inflated with no parent and is then handed to SmartRecyclerView through
        // setContentView, which places the refresh layout and its RecyclerView as the list
        // content.
        val contentView = LayoutInflater.from(mSmartRecyclerView.context).inflate(R.layout.view_swiperefresh, null)
        refreshLayout = contentView.findViewById(R.id.mSwipeRefreshLayout)
        refreshLayout!!.setColorSchemeResources(R.color.colorPrimary)
        refreshLayout!!.setOnRefreshListener {
            reloadFirstPage()
        }
        val mRecyclerView = contentView.findViewById<RecyclerView>(R.id.mRecyclerView)
        // The adapter stays null if the fragment has no context, and in that case startRefresh
        // does nothing.
        adapter = context?.let {
                RewardListAdapter(it, rewardList, R.layout.item_reward_list,
                    this, true)
            }
        mRecyclerView.adapter = adapter

        // The chain sets the empty, loading, error, content and bottom views and registers this
        // fragment for page requests; setupRecyclerView comes last, after every part is set.
        requireView().findViewById<SmartRecyclerView>(R.id.mSmartRecyclerView)
            .setEmptyView(EmptyListView.EmptyView(requireView().findViewById<SmartRecyclerView>(R.id.mSmartRecyclerView).context,R.mipmap.icon_no_reward, "暂无订单明细数据"))
            .setLoadingViewRes(R.layout.view_list_loading)
            .setErrorViewRes(R.layout.view_list_error, R.id.tv_refresh)
            .setContentView(contentView, mRecyclerView)
            .setBottomView(R.layout.view_list_bottom_loading, R.layout.view_list_bottom_error, R.layout.view_list_bottom_no_more)
            .setOnLoadListener(this)
            .setupRecyclerView()
    }

    /**
     * setupViews must run first, because startRefresh checks the adapter it creates and uses
     * refreshLayout.
     */
    override fun loadData() {
        setupViews()
        startRefresh()
    }

    /**
     * Besides restarting the load, this shows the refresh spinner; the onLoad callbacks turn it
     * off again.
     */
    fun startRefresh() {
        if (adapter != null) {
            val mSmartRecyclerView = requireView().findViewById<SmartRecyclerView>(R.id.mSmartRecyclerView)
            mSmartRecyclerView.retryLoad()
            if (refreshLayout != null) {
                refreshLayout?.isRefreshing = true
            }
        }
    }

    private fun reloadFirstPage() {
        val mSmartRecyclerView = requireView().findViewById<SmartRecyclerView>(R.id.mSmartRecyclerView)
        mSmartRecyclerView.retryLoad()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // This reference supplies the channel code for requests and serves as the Intent context
        // for item taps.
        activity = getActivity() as RewardPayActivity
    }

    override fun onItemClick(bean: RewardListBean) {
        //跳转至领取详情
        val intent = Intent(activity, RewardListDetailActivity::class.java)
        // The tapped bean travels under the key intent_data.
        intent.putExtra("intent_data", bean)
        startActivity(intent)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onLoad(pageIndex: Int) {
        val user = MyApplication.getInstance().userBean
        // With no user, the method returns before any request, so neither finishPaging nor
        // finishLoad is called for this page.
        if (user == null) {
            showToast("用户信息有误，请稍后重试")
            return
        }
        val params = mutableMapOf<String, Any?>()
        // orderChannel is null when the activity or its currentCode is null.
        params["orderChannel"] = activity?.currentCode?.code
        params["subOrderId"] = ""
        params["userId"] = user.id
        params["billOwnerMonth"] = ""
        params["orderSettlementStatus"] = "02"
        // Each request asks for 10 rows of the page index passed in by SmartRecyclerView.
        params["pageSize"] = 10
        params["pageIndex"] = pageIndex
        // The map is turned into a request body, and the observer below updates the views when the
        // result or an error comes back.
        RemunerationManager.remunerationApi.fetchBillPage(RetrofitManager.mapToRequestBody(params))
            .compose(IoMainScheduler())
            .subscribe(object : ResponseObserver<RewardListResponse>(){
                override fun handleData(data: RewardListResponse) {
                    // the view may already be destroyed when the response arrives
                    if (view?.findViewById<TextView>(R.id.tvIncome) == null) {
                        return
                    }
                    // Page 1 replaces the old rows, while later pages append; for example, 10 rows
                    // plus page 2 gives 20.
                    if (pageIndex == 1) {
                        rewardList.clear()
                    }
                    // On API N and later, the sign comes from fromHtml with the mode flag; older
                    // versions use a literal sign. Both put it in front of the formatted sum.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        requireView().findViewById<TextView>(R.id.tvIncome).text = Html.fromHtml("&yen;", Html.FROM_HTML_MODE_LEGACY).toString() + MoneyFormatter.format(data.remunationSum)
                    } else {
                        requireView().findViewById<TextView>(R.id.tvIncome).text = "￥" + MoneyFormatter.format(data.remunationSum)
                    }
                    // A null page or empty data adds nothing, but the page is still finished
                    // below.
                    if (data.subOrderBillAppInfoPage != null && !data.subOrderBillAppInfoPage.data.isEmpty()) {
                        //有数据
                        rewardList.addAll(data.subOrderBillAppInfoPage.data)
                    }
                    // A success finishes the page with finishPaging, whereas showError uses
                    // finishLoad with the same index.
                    requireView().findViewById<SmartRecyclerView>(R.id.mSmartRecyclerView).finishPaging(pageIndex)
                    // refreshLayout is set in setupViews, which loadData runs before any load.
                    refreshLayout!!.isRefreshing = false
                }

                override fun showError(errorMsg: String) {
                    if (view?.findViewById<TextView>(R.id.tvIncome) == null) {
                        return
                    }
                    showToast(errorMsg)
                    requireView().findViewById<SmartRecyclerView>(R.id.mSmartRecyclerView).finishLoad(pageIndex)
                    refreshLayout!!.isRefreshing = false
                }
            })
    }

    override fun initView() {
    }
}
