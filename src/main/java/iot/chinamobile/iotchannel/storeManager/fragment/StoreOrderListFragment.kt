/*
 * Shows a paged list of store orders. SmartRecyclerView calls onLoad with a page number, which is
 * kept in page and sent with status codes to the view model. The view model's orderListLiveData
 * then hands each result to onOrdersLoaded. Page 1 replaces the list and later pages append to it.
 * Pull-to-refresh and every onStart restart loading through retryLoad.
 */
package iot.chinamobile.iotchannel.storeManager.fragment

import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import pritania.kotlin.netlibrary.base.BaseFragment
import iot.chinamobile.iotchannel.R
import iot.chinamobile.iotchannel.storeManager.adapter.StoreOrderAdapter
import iot.chinamobile.iotchannel.storeManager.model.StoreData
import iot.chinamobile.iotchannel.storeManager.model.StoreOrderBean
import iot.chinamobile.iotchannel.storeManager.model.SubOrderInfoVo
import iot.chinamobile.iotchannel.storeManager.viewModel.StoreManagerViewModel
import iot.chinamobile.iotchannel.widget.CardSpaceDecoration
import iot.chinamobile.iotchannel.widget.EmptyListView
import iot.chinamobile.iotchannel.widget.SmartRecyclerView
import typesupport.ViewTypeResolver

class StoreOrderListFragment : BaseFragment(), SmartRecyclerView.OnLoadListener {
    private lateinit var viewModel: StoreManagerViewModel
    private var adapter: StoreOrderAdapter? = null
    private var swipeRefreshLayout: SwipeRefreshLayout? = null

    /**
     * Holds the page of the latest onLoad. onOrdersLoaded clears the list only when it is 1 and
     * passes it back to the recycler view.
     */
    private var page = 1 // 确保 page 从 1 开始


    override fun layoutId(): Int {
        return R.layout.fragment_list
    }

    override fun initView() {
        viewModel =
            ViewModelProvider(this)[StoreManagerViewModel::class.java]
        observeOrders()
        // The store type and department code come from the fragment arguments and are empty when
        // absent.
        viewModel.storeType = arguments?.getString("sale_type") ?: ""
        viewModel.deptCode = arguments?.getString("store_dept") ?: ""
        initViews();

    }

    override fun loadData() {
    }

    private fun observeOrders() {
        // The observer is bound to this fragment's view lifecycle; the view lookups below are
        // null-safe.
        viewModel.orderListLiveData.observe(viewLifecycleOwner) { bean ->
            onOrdersLoaded(bean)
        }
    }


    /**
     * A non-null bean is a loaded page. With page 1 the adapter data is cleared first, so a
     * refresh replaces the old rows, and later pages append bean.data. A null bean ends the load
     * with finishLoad instead of finishPaging. Both branches stop the refresh spinner.
     */
    private fun onOrdersLoaded(bean: StoreOrderBean?) {
        if (bean != null) {

            if (page == 1) {
                adapter?.data?.clear()  // ✅ 清空现有数据
            }
            adapter?.data?.addAll(bean.data)
            view?.findViewById<SmartRecyclerView>(R.id.smartRecyclerView)
                ?.finishPaging(page)
            swipeRefreshLayout?.isRefreshing = false
        } else {
            view?.findViewById<SmartRecyclerView>(R.id.smartRecyclerView)
                ?.finishLoad(page)
            swipeRefreshLayout?.isRefreshing = false
        }
    }

    private fun initViews() {
        // 配置 SmartRecyclerView
        val layoutView = requireView().findViewById<SmartRecyclerView>(R.id.smartRecyclerView)
        // The SwipeRefreshLayout and RecyclerView come from a separately inflated layout, which is
        // handed to SmartRecyclerView as its content view further down.
        val inflate = View.inflate(layoutView.context, R.layout.view_swiperefresh, null)
        swipeRefreshLayout = inflate.findViewById<SwipeRefreshLayout>(R.id.mSwipeRefreshLayout)?.apply {
            setColorSchemeResources(R.color.colorPrimary) // 设置刷新时的颜色
            setOnRefreshListener {
                refreshOrders()         // 下拉时重新加载
            }
        }
        val mRecyclerView = inflate.findViewById<RecyclerView>(R.id.mRecyclerView)
        mRecyclerView.addItemDecoration(
            CardSpaceDecoration(requireView().findViewById<SmartRecyclerView>(R.id.smartRecyclerView).context))

        // The adapter is left null when there is no context. Its later uses are null-safe, so
        // loaded rows are then dropped.
        adapter = if (context != null)
            StoreOrderAdapter(
                requireActivity(),
                arrayListOf<StoreData>(),
                LayoutSelector(),
                viewModel
            )
        else
            null
        mRecyclerView.adapter = adapter

        // Sets up the empty, loading, error and bottom paging views, then registers this fragment
        // as the load listener so that SmartRecyclerView calls onLoad with page numbers.
        requireView().findViewById<SmartRecyclerView>(R.id.smartRecyclerView)!!.setEmptyViewWithClick(
            EmptyListView.EmptyView(requireView().findViewById<SmartRecyclerView>(R.id.smartRecyclerView).context,
                R.mipmap.icon_no_reward,"暂时没有订单记录"), R.id.tv_refresh
        )
            ?.setLoadingViewRes(R.layout.view_list_loading)
            ?.setErrorViewRes(R.layout.view_list_error, R.id.tv_refresh)
            ?.setContentView(inflate, mRecyclerView)
            ?.setBottomView(
                R.layout.view_list_bottom_loading,
                R.layout.view_list_bottom_error,
                R.layout.view_list_bottom_no_more
            )
            ?.setOnLoadListener(this)
            ?.setupRecyclerView()
    }

    /**
     * Pull-to-refresh delegates to SmartRecyclerView.retryLoad rather than calling the view model
     * itself.
     */
    private fun refreshOrders() {

        val layoutView = requireView().findViewById<SmartRecyclerView>(R.id.smartRecyclerView)
        layoutView!!.retryLoad()
    }




    /**
     * Stores the page before requesting, so onOrdersLoaded knows whether to clear the list. The
     * status argument defaults to "all" and is turned into status codes by the view model.
     */
    override fun onLoad(page: Int) {

        this.page = page  // ✅ 记录当前加载的页码
        val status = arguments?.getString("status") ?: "all"
        val statusList =   viewModel.resolveStatusCodes(status)
        viewModel.loadOrders(page,statusList)
    }

    /**
     * Loading restarts on every start, so returning to the fragment reloads the orders while the
     * spinner shows.
     */
    override fun onStart() {
        super.onStart()

        swipeRefreshLayout?.isRefreshing = true

        // 触发数据加载
        view?.findViewById<SmartRecyclerView>(R.id.smartRecyclerView)?.retryLoad()
    }

    override fun onDestroyView() {
        super.onDestroyView()


    }

    /**
     * Chooses the row layout from the first sub-order's status. For example, "01" or "09" gives
     * item_store_order_manage, while "02" gives item_suborder_list. Each item needs at least one
     * entry in subOrderInfoVos, since index 0 is read.
     */
    class LayoutSelector : ViewTypeResolver<StoreData> {
        override fun getItemViewType(item: StoreData, position: Int): Int {



            return if ((item.subOrderInfoVos[0] as SubOrderInfoVo).subOrderStatus == "01"
                || (item.subOrderInfoVos[0] as SubOrderInfoVo).subOrderStatus == "09"
            ) {
                R.layout.item_store_order_manage
            } else {
                R.layout.item_suborder_list
            }
        }

    }

}
