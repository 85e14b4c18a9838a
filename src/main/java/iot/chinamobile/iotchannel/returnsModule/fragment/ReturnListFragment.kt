/*
 * Shows the signed-in user's return and exchange orders for one status tab, with pull-to-refresh
 * and page-by-page loading at the bottom. onActivityCreated turns the tab's status argument into
 * statusFilter and wires a SwipeRefreshLayout and RecyclerView into the SmartRecyclerView, which
 * calls back onLoad with a page number. onLoad posts the employee id and the filter, clears or
 * extends returnList (the list the adapter shows), and reports the page back to the widget. Every
 * onResume restarts loading, and a cancel click asks for confirmation before opening
 * CancelSaleReasonActivity.
 */
package iot.chinamobile.iotchannel.returnsModule.fragment

import android.content.Intent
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

import iot.chinamobile.iotchannel.MyApplication
import iot.chinamobile.iotchannel.R
import iot.chinamobile.iotchannel.returnsModule.activity.CancelSaleReasonActivity
import iot.chinamobile.iotchannel.returnsModule.adapter.ReturnsAdapter
import iot.chinamobile.iotchannel.returnsModule.api.ReturnManager
import iot.chinamobile.iotchannel.returnsModule.model.ReturnBean
import iot.chinamobile.iotchannel.returnsModule.model.ReturnListResponse
import iot.chinamobile.iotchannel.widget.ConfirmDialog
import iot.chinamobile.iotchannel.widget.EmptyListView
import iot.chinamobile.iotchannel.widget.SmartRecyclerView

import iot.chinamobile.iotchannel.widget.DividerItemDecoration

class ReturnListFragment : BaseFragment(), SmartRecyclerView.OnLoadListener, ReturnsAdapter.OnCancelClickListener {

    /**
     * Only the confirm callback acts: it passes the order under "intent_data" together with the
     * after-sale cancel type. onResume reloads the list when the user comes back.
     */
    override fun onCancelClick(bean: ReturnBean) {
        val cancelDialog = ConfirmDialog().showDoubleDialog(requireActivity(), object : ConfirmDialog.OnCompleteListener {
            override fun onClickComplete(content: String?, btn: String?) {
                val intent = Intent(context, CancelSaleReasonActivity::class.java)
                intent.putExtra("intent_data", bean)
                intent.putExtra(CancelSaleReasonActivity.cancelTypeKey, CancelSaleReasonActivity.typeAfterSale)
                startActivity(intent)
            }
        },"取消","确定","确定取消售后？")
        cancelDialog.show()
    }

    /**
     * The same list instance is handed to ReturnsAdapter, so onLoad changes it in place and then
     * notifies the adapter.
     */
    private var returnList = arrayListOf<ReturnBean>()
    private var refreshLayout: SwipeRefreshLayout? = null
    private var adapter: ReturnsAdapter? = null
    // 查询条件：默认空串，按传入的状态换成状态数组
    private var statusFilter: Any = ""

    private fun initList() {

        val status = arguments?.getString(STATUS_KEY)
        // A missing argument or an unknown value leaves statusFilter as the empty string. Known
        // values become arrays: "4" gives ["0", "4"], and "" gives an empty array.
        if (status == EMPTY_STATUS) {
            statusFilter = Array(0){""}
        }else if (status == STATUS_ONE){
            statusFilter = Array(1){"1"}
        }else if (status==STATUS_FOUR){
            statusFilter = arrayOf("0", "4")
        }else if (status== STATUS_FIVE){
            statusFilter = Array(1){"5"}
        }

        val loadView = requireView().findViewById<SmartRecyclerView>(R.id.smartRecyclerView)
        val contentView = View.inflate(loadView.context, R.layout.view_swiperefresh, null)
        refreshLayout = contentView.findViewById(R.id.mSwipeRefreshLayout)

        refreshLayout!!.setColorSchemeResources(R.color.colorPrimary)
        // Pull-to-refresh goes through the same retryLoad path as onResume instead of calling
        // onLoad directly.
        refreshLayout!!.setOnRefreshListener { reloadData() }

        val recyclerView = contentView.findViewById<RecyclerView>(R.id.mRecyclerView)

        val divider1 = DividerItemDecoration(activity, ViewUtils.dipToPxContext(requireContext(), 1F), Color.parseColor("#f2f2f2"), 1)
        recyclerView.addItemDecoration(divider1)
        // Without a context the adapter stays null, and the RecyclerView is given no adapter.
        adapter = context?.let { ReturnsAdapter(it, returnList, R.layout.item_exchange_goods, this) }
        recyclerView.setAdapter(adapter)

        // The empty, loading, error and bottom views, the content and the load listener are all
        // set before setupRecyclerView is called. tv_refresh is passed as the retry control inside
        // the error layout.
        requireView().findViewById<SmartRecyclerView>(R.id.smartRecyclerView).context?.let {
            requireView().findViewById<SmartRecyclerView>(R.id.smartRecyclerView)
                .setEmptyView(EmptyListView.EmptyView(it, R.mipmap.icon_return_tip, "暂时没有退换货记录"))
                .setLoadingViewRes(R.layout.view_list_loading)
                .setErrorViewRes(R.layout.view_list_error, R.id.tv_refresh)
                .setContentView(contentView, recyclerView)
                .setBottomView(R.layout.view_list_bottom_loading, R.layout.view_list_bottom_error, R.layout.view_list_bottom_no_more)
                .setBottomLoadEnabled(true)
                .setOnLoadListener(this)
                .setupRecyclerView()
        }

    }

    override fun initView() {

    }

    override fun loadData() {
    }

    override fun layoutId(): Int {
        return R.layout.returns_manager_fragment
    }


    /**
     * initList needs the fragment's view and arguments, both available here. It must run before
     * onResume dereferences refreshLayout.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initList()
    }



    override fun onLoad(page: Int) {
        // Without a signed-in user, no request is sent.
        val user = MyApplication.getInstance().userBean ?: return
        val params = mapOf(
            Pair("employeeId", user.id),
            Pair("orderReturnsStatusList", statusFilter)
        )
        ReturnManager.getReturnManagerApi().getReturnPage(page, 10, RetrofitManager.mapToRequestBody(params)).compose(
            IoMainScheduler()
        ).subscribe(object : ResponseObserver<ReturnListResponse>() {

            // The context check skips UI updates if the fragment is detached by the time the
            // response arrives. Otherwise the page is marked finished and the spinner stops.
            override fun showError(errorMsg: String) {
                if (context != null) {
                    showToast(errorMsg)

                    view?.findViewById<SmartRecyclerView>(R.id.smartRecyclerView)?.finishLoad(page)
                    refreshLayout?.setRefreshing(false)
                }
            }

            override fun handleData(data: ReturnListResponse) {
                if (context != null) {
                    // Page 1 replaces the list and later pages append. For example, page 2's items
                    // go after the up-to-10 items from page 1.
                    if (page == 1) {
                        returnList.clear()
                    }
                    returnList.addAll(data.data)
                    adapter?.notifyDataSetChanged()
                    view?.findViewById<SmartRecyclerView>(R.id.smartRecyclerView)?.finishPaging(page)
                    refreshLayout?.setRefreshing(false)
                }
            }
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

    override fun onResume() {
        super.onResume()
        // Every resume shows the spinner and reloads, so the list also refreshes after returning
        // from CancelSaleReasonActivity.
        refreshLayout!!.setRefreshing(true)
        requireView().findViewById<SmartRecyclerView>(R.id.smartRecyclerView)!!.retryLoad()
    }

    private fun reloadData() {
        requireView().findViewById<SmartRecyclerView>(R.id.smartRecyclerView)!!.retryLoad()
    }

    companion object {
        /**
         * STATUS_KEY names the argument read in initList, and the status values below select its
         * filter.
         */
        val STATUS_KEY = "status"
        val EMPTY_STATUS = ""
        val STATUS_ONE = "1"
        val STATUS_FOUR = "4"
        val STATUS_FIVE = "5"

        // Names ReturnsActivity uses for the same key and its tabs (all, in progress, done, cancelled).
        val strKey = STATUS_KEY
        val getStrToSend = EMPTY_STATUS
        val getStrToCheck = STATUS_ONE
        val getStrToReceive = STATUS_FOUR
        val getStrRejected = STATUS_FIVE
    }
}
