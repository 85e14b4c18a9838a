/*
 * Shows a paged list of residential-area customers, loaded ten per page from AreaManager.areaApi.
 * The list sits in a SmartRecyclerView whose content is a swipe-to-refresh layout wrapping an
 * inner RecyclerView. The SmartRecyclerView calls onLoad with a page number, and the response
 * either replaces or extends the adapter's list and then closes that page on the
 * SmartRecyclerView. Pull-to-refresh and returning to the screen both go through retryLoad.
 * Tapping a row, the add button or the empty-state button opens AreaCustomerInfoEditActivity in
 * edit or create mode.
 */
package iot.chinamobile.iotchannel.areaInfoModule.activity

import android.content.Intent
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import pritania.kotlin.netlibrary.base.BaseActivity
import pritania.kotlin.netlibrary.observer.ResponseObserver
import pritania.kotlin.netlibrary.scheduler.IoMainScheduler
import pritania.kotlin.netlibrary.view.recyclerview.adapter.OnItemClickListener
import iot.chinamobile.iotchannel.R
import iot.chinamobile.iotchannel.areaInfoModule.adapter.CustomerUserAdapter
import iot.chinamobile.iotchannel.areaInfoModule.api.AreaManager
import iot.chinamobile.iotchannel.areaInfoModule.bean.CustomerUserBean
import iot.chinamobile.iotchannel.areaInfoModule.bean.ResBasePageBean
import iot.chinamobile.iotchannel.widget.SmartRecyclerView
import kotlinx.android.synthetic.main.activity_area_info.*

class AreaCustomerActivity : BaseActivity(), View.OnClickListener, SmartRecyclerView.OnLoadListener {
    private var adapter: CustomerUserAdapter? = null
    // Backing list handed to the adapter when it is built; the adapter's replaceCustomers and
    // addCustomers change what is shown.
    private var customers: ArrayList<CustomerUserBean> = arrayListOf()
    // Found inside the inflated content view rather than the activity layout, so it stays null
    // until initView runs; the !! uses below depend on that.
    private var refreshLayout: SwipeRefreshLayout? = null
    override fun layoutId(): Int {
        return R.layout.activity_area_info
    }

    override fun initView() {
        tv_action_title.text = "小区客户信息"
        iv_action_back.setOnClickListener(this)
        iv_action_option.setOnClickListener(this)
        iv_add_area.setOnClickListener(this)
        tv_action_delete.visibility = View.GONE
        adapter = CustomerUserAdapter(this, customers, R.layout.item_area_info)
        // The swipe layout and inner RecyclerView are built here and passed to the
        // SmartRecyclerView as its content, so the adapter goes on rvContent, not on recyclerView
        // itself.
        val contentView = View.inflate(recyclerView.context, R.layout.view_swiperefresh, null)
        refreshLayout = contentView.findViewById(R.id.mSwipeRefreshLayout)
        refreshLayout?.setColorSchemeResources(R.color.colorPrimary)
        refreshLayout?.setOnRefreshListener { refreshList() }
        val rvContent = contentView.findViewById<RecyclerView>(R.id.mRecyclerView)
        rvContent.adapter = adapter

        val emptyView = View.inflate(recyclerView.context, R.layout.layout_empty_view_customer, null)
        // The empty view's add button has the same id as the toolbar add button, so onClick opens
        // the create screen from either one.
        emptyView.findViewById<ImageView>(R.id.iv_add_area).setOnClickListener(this)
        recyclerView.setEmptyView(emptyView)
            .setLoadingViewRes(R.layout.view_list_loading)
            .setErrorViewRes(R.layout.view_list_error, R.id.tv_refresh)
            .setContentView(contentView, rvContent)
            .setBottomView(
                R.layout.view_list_bottom_loading,
                R.layout.view_list_bottom_error,
                R.layout.view_list_bottom_no_more
            )
            .setOnLoadListener(this)
            .setupRecyclerView()

        adapter!!.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(obj: Any?, position: Int) {
                val bean = obj as CustomerUserBean
                // Edit mode passes the tapped row's id with the "修改" label; the add path in
                // onClick sends "保存" and no id.
                val intent = Intent(this@AreaCustomerActivity, AreaCustomerInfoEditActivity::class.java)
                intent.putExtra("intent_data", "修改")
                intent.putExtra("intent_customerId", bean.id)
                startActivity(intent)
            }
        })
    }

    override fun initData() {
    }

    override fun onClick(v: View) {
        when(v.id) {
            R.id.iv_action_back -> onBackPressed()
            R.id.iv_action_option -> startActivity(SearchCustomerActivity::class.java)
            R.id.iv_add_area, R.id.iv_apply_for ->{
                startActivity(Intent(this, AreaCustomerInfoEditActivity::class.java).putExtra("intent_data", "保存"))
            }
        }
    }

    override fun onLoad(page: Int) {
        // Requests page `page` with a page size of 10 and an empty string as the third argument;
        // IoMainScheduler delivers the callbacks below.
        AreaManager.areaApi.queryCustomers(page, 10, "")
            .compose(IoMainScheduler())
            .subscribe(object : ResponseObserver<ResBasePageBean<CustomerUserBean>>() {
                override fun showError(errorMsg: String) {
                    shortShow(errorMsg)
                    // On failure the page is closed with finishLoad rather than finishPaging, and
                    // the refresh spinner is cleared on both paths.
                    recyclerView.finishLoad(page)
                    refreshLayout!!.isRefreshing = false
                }

                override fun handleData(data: ResBasePageBean<CustomerUserBean>) {
                    // Replacement is decided by the server's pageIndex, not the requested page: a
                    // response with pageIndex 1 replaces the list, and one with pageIndex 2 is
                    // appended after it.
                    if (data.pageIndex == 1) adapter?.replaceCustomers(data.data) else adapter?.addCustomers(data.data)
                    recyclerView.finishPaging(page)
                    refreshLayout!!.isRefreshing = false
                }

            })
    }

    override fun onRestart() {
        super.onRestart()
        // Calls retryLoad when the activity comes back to the foreground, for example after the
        // edit screen closes, so the list is requested again.
        refreshLayout!!.isRefreshing = true
        recyclerView!!.retryLoad()
        refreshLayout!!.isRefreshing = false
    }

    override fun start() {
        super.onStart()
        refreshLayout!!.isRefreshing = true
        recyclerView!!.retryLoad()
        refreshLayout!!.isRefreshing = false
    }

    private fun refreshList(){
        // Pull-to-refresh path; the spinner is cleared in onLoad's callbacks.
        recyclerView!!.retryLoad()
    }
}
