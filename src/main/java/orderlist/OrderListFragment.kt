/*
 * Shows a paged list of sub-orders filtered by a status taken from the fragment arguments.
 * OrderListViewModel does the loading, and a SmartRecyclerView handles the paging, empty, loading
 * and error states. The SmartRecyclerView asks for a page through onLoad, which records the page
 * number and tells the view model to load it. The view model's orders LiveData then passes the
 * result to handleOrderList. The result carries no page number, so the stored page field links
 * each result to its request, and onLoad must run before that result is handled.
 */
package orderlist

import android.view.LayoutInflater
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import pritania.kotlin.netlibrary.base.BaseFragment
import iot.chinamobile.iotchannel.R
import iot.chinamobile.iotchannel.saleManagerModule.adapter.SubOrderAdapter
import iot.chinamobile.iotchannel.saleManagerModule.model.AppSubOrderInfo
import iot.chinamobile.iotchannel.saleManagerModule.model.OrderListBean
import iot.chinamobile.iotchannel.saleManagerModule.viewModel.OrderListViewModel
import iot.chinamobile.iotchannel.widget.CardSpaceDecoration
import iot.chinamobile.iotchannel.widget.EmptyListView
import iot.chinamobile.iotchannel.widget.SmartRecyclerView

class OrderListFragment : BaseFragment(), SmartRecyclerView.OnLoadListener {
    private var adapter: SubOrderAdapter? = null
    /**
     * Last page requested by onLoad and read back in handleOrderList; it is 0 until the first
     * load.
     */
    private var page = 0

    private var refreshLayout: SwipeRefreshLayout? = null
    private lateinit var viewModel: OrderListViewModel

    override fun layoutId(): Int {
        return R.layout.fragment_list
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun initView() {
        // Scoped to this fragment, so the view model and its LiveData survive view recreation
        // while the fragment itself remains.
        viewModel = ViewModelProvider(this).get(OrderListViewModel::class.java)
        observeViewModel()
        initRecyclerView()
    }

    private fun observeViewModel() {
        // The observer is tied to the fragment view's lifecycle, so it stops delivering and is
        // removed once this fragment's view is gone.
        viewModel.orders.observe(viewLifecycleOwner, { orderListBean ->
            handleOrderList(orderListBean)
        })
    }

    private fun handleOrderList(orderListBean: OrderListBean?) {
        // A null result counts as a failed load: the page is closed with finishLoad instead of
        // finishPaging, and the list is left as it was.
        if (null == orderListBean) {
            view?.findViewById<SmartRecyclerView>(R.id.smartRecyclerView)?.finishLoad(page)
            refreshLayout?.isRefreshing = false
            return
        }
        // the first page replaces what is shown, later pages are appended
        if (page == 1) adapter?.data?.clear()
        // Items come from the nested data.data list, and the adapter's data list is changed in
        // place; for example, page 1 clears the list first, while page 2 appends to it.
        adapter?.data?.addAll(orderListBean.data.data)
        view?.findViewById<SmartRecyclerView>(R.id.smartRecyclerView)?.finishPaging(page)
        refreshLayout?.isRefreshing = false
    }

    private fun initRecyclerView() {
        val smartRecyclerView = requireView().findViewById<SmartRecyclerView>(R.id.smartRecyclerView)
        val inflater = LayoutInflater.from(smartRecyclerView.context)
        val contentView = inflater.inflate(R.layout.view_swiperefresh, null)
        refreshLayout = contentView.findViewById(R.id.mSwipeRefreshLayout)
        refreshLayout?.apply {
            setColorSchemeResources(R.color.colorPrimary)
            setOnRefreshListener { onRefresh() }
        }
        val rvContent = contentView.findViewById<RecyclerView>(R.id.mRecyclerView)
        requireView().findViewById<SmartRecyclerView>(R.id.smartRecyclerView)!!.also {
            rvContent.addItemDecoration(CardSpaceDecoration(it.context))
            // The adapter is created only when the fragment has a context; otherwise rvContent is
            // given a null adapter.
            adapter = context?.let { it1 ->
                SubOrderAdapter(
                    it1, arrayListOf<AppSubOrderInfo>(), R.layout.item_order_manage
                )
            }
            rvContent.adapter = adapter
        }

        // Empty state with an icon and the "暂时没有订单记录" text; its tv_refresh view is wired as the
        // click target through setEmptyViewWithClick.
        val emptyView = EmptyListView.EmptyView(
            requireView().findViewById<SmartRecyclerView>(R.id.smartRecyclerView).context,
            R.mipmap.icon_no_reward, "暂时没有订单记录"
        )
        requireView().findViewById<SmartRecyclerView>(R.id.smartRecyclerView)!!
            .setEmptyViewWithClick(emptyView, R.id.tv_refresh).setLoadingViewRes(R.layout.view_list_loading)
            .setErrorViewRes(R.layout.view_list_error, R.id.tv_refresh).setContentView(contentView, rvContent)
            .setBottomView(
                R.layout.view_list_bottom_loading,
                R.layout.view_list_bottom_error,
                R.layout.view_list_bottom_no_more
            ).setOnLoadListener(this).setupRecyclerView()
    }

    override fun loadData() {
    }

    override fun onStart() {
        super.onStart()
        // Starts a load each time the fragment starts, so the list is fetched again whenever the
        // user returns to it.
        requireView().findViewById<SmartRecyclerView>(R.id.smartRecyclerView).retryLoad()
    }

    private fun onRefresh() {
        requireView().findViewById<SmartRecyclerView>(R.id.smartRecyclerView)!!.retryLoad()
    }

    override fun onLoad(page: Int) {
        this.page = page
        // Without a "status" argument the list uses "all", and expandStatuses turns that single
        // string into the value loadOrders takes.
        val status = arguments?.getString("status") ?: "all"
        viewModel.loadOrders(page, viewModel.expandStatuses(status))
    }
}
