/*
 * Shows a store's paged list of return orders and lets the user start a new return. The StoreBean
 * from the launching intent's "intent_data" extra supplies the storeId for each page request and
 * is passed on to the search and follow-up screens. initView builds a swipe-refresh header around
 * a RecyclerView and hands both to the SmartRecyclerView iv_list, which calls back onLoad with a
 * page number. The response fills the items list behind the adapter, and onResume reloads the list
 * each time the screen comes back. Tapping the add button or the title-bar action opens a
 * two-choice dialog, and its answer picks the next screen in onClickComplete.
 */
package iot.chinamobile.iotchannel.stockPreOutModule.activity

import android.content.Intent
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import pritania.kotlin.netlibrary.RetrofitManager
import pritania.kotlin.netlibrary.base.BaseActivity
import pritania.kotlin.netlibrary.observer.ListResponseObserver
import pritania.kotlin.netlibrary.scheduler.IoMainScheduler
import pritania.kotlin.netlibrary.utils.ViewUtils
import iot.chinamobile.iotchannel.constants.Constact
import iot.chinamobile.iotchannel.widget.DividerItemDecoration
import iot.chinamobile.iotchannel.R
import iot.chinamobile.iotchannel.homeModule.model.StoreBean
import iot.chinamobile.iotchannel.stockPreOutModule.adpter.ReturnListAdapter
import iot.chinamobile.iotchannel.stockPreOutModule.api.StockPreOutApiManager
import iot.chinamobile.iotchannel.stockPreOutModule.model.PreoutItemBean
import iot.chinamobile.iotchannel.widget.ConfirmDialog
import iot.chinamobile.iotchannel.widget.SmartRecyclerView
import kotlinx.android.synthetic.main.activity_stock_preout_list.*

/**
 *
 * @description 退货列表
 *
 */
class ReturnListActivity : BaseActivity(), View.OnClickListener, SmartRecyclerView.OnLoadListener, ConfirmDialog.OnCompleteListener {
    // Set once in initData; onLoad dereferences it with !!, so it must be present before any page
    // is requested.
    private var store: StoreBean?=null
    // Assigned in getHeadView from the inflated header; onResume and both load callbacks use !!,
    // so they need getHeadView to have run first.
    private var refreshLayout: SwipeRefreshLayout?=null
    // Backing rows for the adapter: a page-1 response replaces its contents, and later pages
    // append to it.
    private val items = ArrayList<PreoutItemBean>()


    // Lazy, so it is first built when getHeadView attaches it, over the same items list that
    // onLoad fills.
    private val adapter: ReturnListAdapter by lazy {
        ReturnListAdapter(this, items, R.layout.item_layout_stock_preout)
    }
    override fun initData() {
        // The cast to the non-null StoreBean type throws if the launcher did not put a StoreBean
        // under "intent_data".
        store =  intent.getSerializableExtra("intent_data") as StoreBean
    }

    override fun initView() {
        tv_title.text="返还单列表"
        tv_complete.text="发起返还"
        tv_complete.visibility=View.VISIBLE
        etSearch.text="请输入返还单编码、商品串码"
        iv_action_back.setOnClickListener(this)
        tv_complete.setOnClickListener(this)
        // The search field acts as a button here: a tap opens ReturnSearchActivity instead of
        // taking input.
        etSearch.setOnClickListener(this)
        btnAddApply.setOnClickListener(this)
        btnAddApply.setBackgroundResource(R.mipmap.icon_return_apply)
        initList()
    }


    override fun layoutId(): Int = R.layout.activity_stock_preout_list

    override fun onClick(v: View?) {
        when(v?.id){
            R.id.iv_action_back ->{onBackPressed()}
            // The same store is passed on, so the search screen queries the same storeId.
            R.id.etSearch ->{ val intent=Intent(this,ReturnSearchActivity::class.java)
                intent.putExtra("intent_data",store)
                startActivity(intent)}
            R.id.tv_complete,R.id.btnAddApply ->{
                // 申请退换货
                ConfirmDialog().showBarterDialog(this,this,"返还商品类型","串码管理商品","批次管理商品")
                    .show()
            }
        }
    }

    private fun initList() {
        val (mHeader, recyclerView) = getHeadView()
        // 初始化默认空列表
        val emptyView = LayoutInflater.from(iv_list.context).inflate(R.layout.layout_empty_view_return, null)
        // The empty view has its own add button wired to onClick, so a return can still be started
        // when the list has no rows.
        emptyView.findViewById<Button>(R.id.btnAddApply).setOnClickListener(this)
        iv_list.setEmptyView(emptyView)
            .setLoadingViewRes(R.layout.view_list_loading)
            .setErrorViewRes(R.layout.view_list_error, R.id.tv_refresh)
            .setContentView(mHeader, recyclerView)
            .setBottomView(R.layout.view_list_bottom_loading, R.layout.view_list_bottom_error, R.layout.view_list_bottom_no_more)
            .setOnLoadListener(this)
            .setupRecyclerView()
    }

    // Returns the swipe-refresh header and its RecyclerView as a pair, which initList passes to
    // setContentView; a pull-to-refresh goes through refreshList.
    private fun getHeadView(): Pair<View, RecyclerView> {
        val mHeader = LayoutInflater.from(iv_list.context).inflate(R.layout.view_swiperefresh, null)
        refreshLayout= mHeader.findViewById(R.id.mSwipeRefreshLayout)
        // 设置下拉刷新的按钮的颜色
        refreshLayout?.setColorSchemeResources(R.color.colorPrimary)
        refreshLayout?.setOnRefreshListener {
            refreshList()
        }

        val recyclerView = mHeader.findViewById<RecyclerView>(R.id.mRecyclerView)
        recyclerView.addItemDecoration(DividerItemDecoration(this,
            ViewUtils.dipToPxContext(this, 1f), Color.parseColor("#f2f2f2"), 1))
        setAdapterListener(recyclerView)
        return Pair(mHeader, recyclerView)
    }

    private fun setAdapterListener(recyclerView: RecyclerView) {
        recyclerView.adapter= adapter
    }

    override fun start() {
    }

    override fun onResume() {
        super.onResume()
        // The spinner is shown only around the retryLoad call; both load callbacks also clear
        // isRefreshing when the response arrives.
        refreshLayout!!.isRefreshing = true
        iv_list.retryLoad()
        refreshLayout!!.isRefreshing = false
    }

    override fun onLoad(page: Int) {
        // Request body for one page, e.g. page 2 with Constact.PAGE_SIZE rows for store.storeId;
        // "checkIdentity" is sent as the string "0".
        val map = mapOf("currentPage" to page, "pageSize" to Constact.PAGE_SIZE,"storeId" to store!!.storeId,"checkIdentity" to "0")
        StockPreOutApiManager.stockPreoutApi.getReleaseList(RetrofitManager.mapToRequestBody(map))
            .compose(IoMainScheduler())
            .subscribe(object : ListResponseObserver<PreoutItemBean>() {
                override fun showError(errorMsg: String) {
                    shortShow(errorMsg)
                    // finishLoad on failure and finishPaging on success tell iv_list how this page
                    // ended, so it can show its error or paging state.
                    iv_list.finishLoad(page)
                    refreshLayout!!.isRefreshing = false
                }

                override fun handleData(data: ArrayList<PreoutItemBean>) {
                    // Page 1 is a fresh load, so old rows are dropped; e.g. page 1 returning 10
                    // rows and then page 2 returning 10 leaves 20 items.
                    if (page == 1) {
                        items.clear()
                    }
                    items.addAll(data)
                    iv_list.finishPaging(page)
                    refreshLayout!!.isRefreshing = false
                }
            })
    }

    private fun refreshList() {
        iv_list.retryLoad()
    }


    // btn is matched against the exact labels passed to showBarterDialog in onClick, so a label
    // changed there must be changed here too.
    override fun onClickComplete(content: String?, btn: String?) {
        // 串码管理商品：跳转到返还申请页面
        if (btn.equals("串码管理商品")) {
            // Reuses this activity's incoming intent, so its extras, including the "intent_data"
            // store, travel with it to ReturnApplyActivity.
            intent.setClass(this,ReturnApplyActivity::class.java)
            startActivity(intent)
        }else if (btn.equals("批次管理商品")) {
            // 批次管理商品：跳转到机构列表
            val intent=Intent(this,PreoutOrganListActivity::class.java)
            // Changes the store held by this activity before passing it on, tagging it with
            // BatchGoodsActivity.styleReturn for the organization list.
            store?.mangerStyle = BatchGoodsActivity.styleReturn
            intent.putExtra("intent_data",store)
            startActivity(intent)
        }
    }

}
