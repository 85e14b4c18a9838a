/*
 * Lists transfer records page by page for one of two record types chosen by a fragment argument.
 * After the activity is created, it reads that argument and builds a SmartRecyclerView around a
 * swipe-to-refresh RecyclerView whose adapter was given dataList. The fragment is registered as
 * the load listener, so onLoad receives page numbers, posts a barterList request, and then either
 * fills the list or reports the error. Page 1 replaces the list and later pages append to it.
 * Every resume and every pull-to-refresh asks the SmartRecyclerView to load again.
 */
package iot.chinamobile.iotchannel.stationBarterModule.fragment

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import pritania.kotlin.netlibrary.RetrofitManager
import pritania.kotlin.netlibrary.base.BaseFragment
import pritania.kotlin.netlibrary.observer.ResponseObserver
import pritania.kotlin.netlibrary.scheduler.IoMainScheduler
import pritania.kotlin.netlibrary.utils.ViewUtils
import iot.chinamobile.iotchannel.R
import iot.chinamobile.iotchannel.stationBarterModule.adapter.BarterDetailAdapter
import iot.chinamobile.iotchannel.stationBarterModule.api.StationManager
import iot.chinamobile.iotchannel.stationBarterModule.model.DataDetails
import iot.chinamobile.iotchannel.stationBarterModule.model.StationListBean
import iot.chinamobile.iotchannel.widget.EmptyListView
import iot.chinamobile.iotchannel.widget.SmartRecyclerView
import iot.chinamobile.iotchannel.widget.DividerItemDecoration

/**
 * 调货记录
 */
class BarterListFragment : BaseFragment(), SmartRecyclerView.OnLoadListener {
    companion object {
        /**
         * The argument values are strings, while the type field and the request send the Int 1 or
         * 2.
         */
        const val TYPE_1 = "1"
        const val TYPE_2 = "2"
    }

    /**
     * Stays 1 when arguments are missing or hold any other value. It is also written into each
     * loaded record.
     */
    private var type = 1
    private var refreshLayout: SwipeRefreshLayout? = null
    private var adapter: BarterDetailAdapter? = null
    /**
     * This instance is handed to the adapter; handleData changes it in place and then notifies the
     * adapter.
     */
    private var dataList = arrayListOf<DataDetails>()
    private fun initRecyclerView() {
        // Needs the fragment view to exist, which is the case by the time onActivityCreated calls
        // this.
        val smartRecyclerView = view?.findViewById<SmartRecyclerView>(R.id.smartRecyclerView)!!
        // Inflated without a parent and later handed to setContentView as the content page
        // together with its inner RecyclerView.
        val view = View.inflate(
            smartRecyclerView.context, R.layout.view_swiperefresh, null
        )
        refreshLayout = view.findViewById(R.id.mSwipeRefreshLayout)
        refreshLayout!!.setColorSchemeResources(R.color.colorPrimary) // 进度条颜色
        refreshLayout!!.setOnRefreshListener { this.reloadData() }
        val recyclerView = view.findViewById<RecyclerView>(R.id.mRecyclerView)
        recyclerView.addItemDecoration(
            DividerItemDecoration(
                activity,
                ViewUtils.dipToPxContext(requireContext(), 1f),
                Color.parseColor("#f2f2f2"),
                1
            )
        )
        // If activity is null, the adapter stays null and the RecyclerView receives no adapter.
        activity?.let { adapter = BarterDetailAdapter(it, dataList, R.layout.item_layout_stock_preout) }
        recyclerView.setAdapter(adapter)
        // The trailing comments describe the role each layout plays.
        smartRecyclerView.setEmptyView(
            EmptyListView.EmptyView(
                smartRecyclerView.context,
                R.mipmap.icon_code_transfer,
                "暂时没有调货记录"
            )
        ) // 首页空数据页面
            .setLoadingViewRes(R.layout.view_list_loading) // 首页加载页面
            .setErrorViewRes(R.layout.view_list_error, R.id.tv_refresh) // 首页加载失败页面
            .setContentView(view, recyclerView) // 内容页
            .setBottomView(
                R.layout.view_list_bottom_loading,
                R.layout.view_list_bottom_error,
                R.layout.view_list_bottom_no_more
            ) // 底部加载中，加载失败，加载完成页面
            .setBottomLoadEnabled(true) // 是否允许自动加载
            .setOnLoadListener(this).setupRecyclerView()
    }

    override fun layoutId(): Int {
        return R.layout.fragment_list
    }

    /**
     * Left empty, because loading is driven by the SmartRecyclerView callbacks instead.
     */
    override fun loadData() {
    }

    override fun initView() {
    }

    /**
     * Arguments are read before initRecyclerView, so type is settled before any load can be
     * requested.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        arguments?.let {
            when (it.getString("iot.chinamobile.iotchannel.constants.TYPE")) {
                TYPE_1 -> {
                    type = 1
                }
                TYPE_2 -> {
                    type = 2
                }
            }
        }
        initRecyclerView()
    }

    override fun onLoad(page: Int) {
        // Page size is fixed at 10, and type follows the fragment argument.
        val params = mapOf(
            "type" to type, "currentPage" to page, "pageSize" to 10, "isSearch" to 0
        )
        StationManager.getApi().barterList(RetrofitManager.mapToRequestBody(params)).compose(IoMainScheduler()).subscribe(object : ResponseObserver<StationListBean>() {
            // The error path and the success path both end by reporting the page to the
            // SmartRecyclerView and stopping the refresh spinner, so neither is left waiting.
            override fun showError(errorMsg: String) {
                showToast(errorMsg)
                // The view may be gone if the response arrives after the fragment's view is
                // destroyed, hence the null check.
                val recyclerView = this@BarterListFragment.view?.findViewById<SmartRecyclerView>(R.id.smartRecyclerView)
                if (recyclerView != null) {
                    recyclerView.finishLoad(page)
                }
                refreshLayout?.isRefreshing = false
            }

            @SuppressLint("NotifyDataSetChanged")
            override fun handleData(data: StationListBean) {
                // Page 1 is a fresh load, so earlier rows are dropped first.
                if (page == 1) {
                    dataList.clear()
                }
                for (dataDetails in data.list) {
                    // Tags each record with the list type before it reaches the adapter, and so
                    // before it can be passed on to the details screen.
                    dataDetails.type = type
                }
                dataList.addAll(data.list)
                adapter?.notifyDataSetChanged()
                val recyclerView = this@BarterListFragment.view?.findViewById<SmartRecyclerView>(R.id.smartRecyclerView)
                if (recyclerView != null) {
                    recyclerView.finishPaging(page)
                }
                refreshLayout?.isRefreshing = false
            }
        })
    }

    /**
     * Pull-to-refresh goes through the SmartRecyclerView instead of calling onLoad directly.
     */
    private fun reloadData() {
        val recyclerView = view?.findViewById<SmartRecyclerView>(R.id.smartRecyclerView)!!
        recyclerView.retryLoad()
    }

    override fun onResume() {
        super.onResume()
        // refreshLayout was set in initRecyclerView, which has already run because
        // onActivityCreated comes before onResume. The spinner is cleared on the next lines right
        // after the load is requested, and the observer clears it again when the response arrives.
        refreshLayout!!.isRefreshing = true
        view?.findViewById<SmartRecyclerView>(R.id.smartRecyclerView)!!.retryLoad()
        refreshLayout!!.isRefreshing = false

    }
}
