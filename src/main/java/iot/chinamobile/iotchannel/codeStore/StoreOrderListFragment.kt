/*
 * Shows a paged, pull-to-refresh list of store orders, filtered by the "status" fragment argument.
 * initView creates the StoreOrderViewModel before initRecyclerView, because the adapter is built
 * with it, then observes the orders LiveData and calls retryLoad. SmartRecyclerView calls back
 * through onLoad with a page number, which is kept in currentPage. onLoad asks the view model for
 * that page. The result comes back through onOrdersLoaded, which reads currentPage to decide
 * whether to replace or append rows and which page to finish.
 */
package iot.chinamobile.iotchannel.codeStore

import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import pritania.kotlin.netlibrary.base.BaseFragment
import iot.chinamobile.iotchannel.R
import iot.chinamobile.iotchannel.codeStore.adapter.MainOrderAdapter
import iot.chinamobile.iotchannel.storeManager.model.StoreData
import iot.chinamobile.iotchannel.storeManager.model.StoreOrderBean
import iot.chinamobile.iotchannel.storeManager.model.SubOrderInfoVo
import iot.chinamobile.iotchannel.widget.CardSpaceDecoration
import iot.chinamobile.iotchannel.widget.EmptyListView
import iot.chinamobile.iotchannel.widget.SmartRecyclerView
import typesupport.ViewTypeResolver
import android.view.View
import androidx.lifecycle.Observer

class StoreOrderListFragment : BaseFragment(), SmartRecyclerView.OnLoadListener {
    private var refreshLayout: SwipeRefreshLayout?=null
    private var adapter: MainOrderAdapter? = null
    private lateinit var viewModel:StoreOrderViewModel
    /**
     * Page last requested through onLoad; it must still match the page a result belongs to when
     * that result arrives.
     */
    private var currentPage=1

    override fun layoutId(): Int {
        return R.layout.fragment_list
    }

    /**
     * A null bean is the view model's failure signal, so the load is ended without touching the
     * rows.
     */
    private fun onOrdersLoaded(bean:StoreOrderBean?){
       if(bean==null){
           view?.findViewById<SmartRecyclerView>(R.id.smartRecyclerView)?.finishLoad(currentPage)
           refreshLayout?.isRefreshing=false
       }else{
           // Page 1 is a fresh load or refresh and replaces the old rows; for example page 3 only
           // appends.
           if(currentPage==1){
               adapter?.data?.clear()
           }
           adapter?.data?.addAll(bean.data)
           // The pull-to-refresh spinner is stopped on both paths so a refresh never stays
           // spinning after a result.
           view?.findViewById<SmartRecyclerView>(R.id.smartRecyclerView)?.finishPaging(currentPage)
           refreshLayout?.isRefreshing=false
       }
    }
    private fun initRecyclerView(){
        val emptyView =
            EmptyListView.EmptyView(
                view!!.findViewById<SmartRecyclerView>(R.id.smartRecyclerView).context,
                R.mipmap.icon_no_reward,
                "暂时没有订单记录"
            )

        // The inflated layout holds the refresh layout and the real RecyclerView, and is passed to
        // SmartRecyclerView as its content.
        val listView = View.inflate(requireView().findViewById<SmartRecyclerView>(R.id.smartRecyclerView).context, R.layout.view_swiperefresh, null)
        refreshLayout = listView.findViewById<SwipeRefreshLayout>(R.id.mSwipeRefreshLayout)
        refreshLayout?.let {
            it.setColorSchemeResources(R.color.colorPrimary)
            it.setOnRefreshListener { onRefresh() }
        }
        val recyclerView=listView.findViewById<RecyclerView>(R.id.mRecyclerView)
        recyclerView.addItemDecoration(CardSpaceDecoration(view!!.findViewById<SmartRecyclerView>(R.id.smartRecyclerView).context))
        // If the fragment has no context the adapter stays null and the RecyclerView gets no
        // adapter.
        adapter = context?.let {
            MainOrderAdapter(
                requireActivity(),
                ArrayList<StoreData>(),
                StoreOrderLayoutSelector(),viewModel
            )
        }
        recyclerView.adapter=adapter
        // Sets the empty, loading, error and bottom paging views and registers this fragment as
        // the load listener; setupRecyclerView ends the chain.
        view?.findViewById<SmartRecyclerView>(R.id.smartRecyclerView)!!
            .setEmptyViewWithClick(emptyView, R.id.tv_refresh).setLoadingViewRes(R.layout.view_list_loading)
            .setErrorViewRes(R.layout.view_list_error,R.id.tv_refresh)
            .setContentView(listView,recyclerView)
            .setBottomView(R.layout.view_list_bottom_loading,R.layout.view_list_bottom_error,R.layout.view_list_bottom_no_more)
            .setOnLoadListener(this)
            .setupRecyclerView()
    }
    override fun initView() {
        viewModel=ViewModelProvider(this).get(StoreOrderViewModel::class.java)
        initRecyclerView()
        observeOrders()
        view?.findViewById<SmartRecyclerView>(R.id.smartRecyclerView)?.retryLoad()
    }
    private fun observeOrders(){
        // Observed with the view lifecycle as owner, so the observer lives as long as this
        // fragment's view.
        viewModel.orders.observe(viewLifecycleOwner, Observer { bean ->
            onOrdersLoaded(bean)
        })
    }
    override fun loadData() {
    }

    /**
     * Pull-to-refresh reuses retryLoad instead of calling the view model directly, so paging state
     * passes through SmartRecyclerView.
     */
    private fun onRefresh() {
        view?.findViewById<SmartRecyclerView>(R.id.smartRecyclerView)!!.retryLoad()
    }
    override fun onLoad(page: Int) {
        currentPage=page
        // With no "status" argument the list shows every state the view model groups under "all".
        val tag=arguments?.getString("status")?:"all"
        var list=viewModel.expandStatus(tag)
        viewModel.loadOrders(page,list)
    }



    /**
     * The view type returned is a layout resource id itself, so the adapter can use it to pick
     * which layout to inflate.
     */
    class StoreOrderLayoutSelector : ViewTypeResolver<StoreData> {
        // orders whose first sub order is "01" or "09" use the code shop layout
        override fun getItemViewType(bean: StoreData, position: Int): Int {
            // Only the first sub order decides the layout for the whole row.
            var firstItem: SubOrderInfoVo = bean.subOrderInfoVos[0]
            var tag = firstItem.subOrderStatus
            return if(tag=="01"||tag=="09"){
                R.layout.item_code_shop_order_manage
            }else{
                R.layout.item_suborder_list
            }
        }
    }
}
