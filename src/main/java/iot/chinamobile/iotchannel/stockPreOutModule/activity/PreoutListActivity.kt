/*
 * Lists the pre-out orders of one store, passed in as the "intent_data" extra, page by page
 * through SmartRecyclerView. initRecycler wraps a RecyclerView in a swipe-refresh layout and hands
 * it, together with empty, loading, error and bottom views, to SmartRecyclerView.
 * SmartRecyclerView calls onLoad with a page number, and onLoad posts that page with the store id
 * and fills itemList, which the lazily built adapter shares. Pulling down and every onResume ask
 * for a reload. Starting a new order first asks for the goods type, records it on the store as
 * mangerStyle, and opens PreoutOrganListActivity with that store.
 */
package iot.chinamobile.iotchannel.stockPreOutModule.activity

import android.content.Intent
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import pritania.kotlin.netlibrary.RetrofitManager
import pritania.kotlin.netlibrary.base.BaseActivity
import pritania.kotlin.netlibrary.observer.ListResponseObserver
import pritania.kotlin.netlibrary.scheduler.IoMainScheduler
import pritania.kotlin.netlibrary.utils.ViewUtils
import iot.chinamobile.iotchannel.R
import iot.chinamobile.iotchannel.R.id
import iot.chinamobile.iotchannel.constants.Constact
import iot.chinamobile.iotchannel.homeModule.model.StoreBean
import iot.chinamobile.iotchannel.stockPreOutModule.adpter.PreoutListAdapter
import iot.chinamobile.iotchannel.stockPreOutModule.api.StockPreOutApiManager
import iot.chinamobile.iotchannel.stockPreOutModule.model.PreoutItemBean
import iot.chinamobile.iotchannel.widget.ConfirmDialog
import iot.chinamobile.iotchannel.widget.SmartRecyclerView
import iot.chinamobile.iotchannel.widget.DividerItemDecoration

class PreoutListActivity : BaseActivity(), View.OnClickListener, SmartRecyclerView.OnLoadListener, ConfirmDialog.OnCompleteListener{
    /**
     * Set in initData. onLoad and the navigation intents read it, and onClickComplete changes its
     * mangerStyle before passing it on.
     */
    private var store: StoreBean? = null
    /**
     * Taken from the inflated swipe-refresh view in initRecycler. onLoad's callbacks and onResume
     * dereference it with !!, so they must not run before initRecycler.
     */
    private var refreshLayout: SwipeRefreshLayout? = null
    private var itemList: ArrayList<PreoutItemBean> = arrayListOf()
    /**
     * Created on first access over itemList; onLoad edits that list in place and never reassigns
     * it, so the adapter keeps seeing its contents.
     */
    private val itemAdapter: PreoutListAdapter by lazy {
        PreoutListAdapter(this, itemList, R.layout.item_layout_stock_preout)
    }

    override fun layoutId(): Int = R.layout.activity_stock_preout_list

    override fun start() {
    }

    /*
     * 初始化列表
     */
    private fun initRecycler(){
        val smartRecyclerView: SmartRecyclerView = findViewById(id.iv_list)
        // Inflated without a parent because it is handed to SmartRecyclerView below as the content
        // view instead of being added to the layout here.
        val swipeRefresh: View = LayoutInflater.from(smartRecyclerView.context).inflate(R.layout.view_swiperefresh, null)
        refreshLayout = swipeRefresh.findViewById(R.id.mSwipeRefreshLayout)
        refreshLayout?.setColorSchemeResources(R.color.colorPrimary)
        refreshLayout?.setOnRefreshListener {
            refreshList()
        }
        val recyclerView = swipeRefresh.findViewById<RecyclerView>(R.id.mRecyclerView)
        // The divider is 1dp converted to pixels for this screen.
        recyclerView.addItemDecoration(DividerItemDecoration(this, ViewUtils.dipToPxContext(this, 1f), Color.parseColor("#f2f2f2"), 1))
        recyclerView.adapter = itemAdapter

        // 配置状态页面
        val recyclerView1 = findViewById<SmartRecyclerView>(id.iv_list)
        val emptyView = LayoutInflater.from(recyclerView1.context).inflate(R.layout.layout_empty_view_preout, null)
        // The empty view has its own add button wired to onClick, so the user can still start an
        // order when the list is empty.
        emptyView.findViewById<Button>(R.id.btnAddApply).setOnClickListener(this)
        (findViewById<SmartRecyclerView>(id.iv_list))
                .setEmptyView(emptyView)
                .setLoadingViewRes(R.layout.view_list_loading)
                .setErrorViewRes(R.layout.view_list_error, R.id.tv_refresh)
                .setContentView(swipeRefresh, recyclerView)
                .setBottomView(R.layout.view_list_bottom_loading, R.layout.view_list_bottom_error, R.layout.view_list_bottom_no_more)
                .setOnLoadListener(this)
                .setupRecyclerView()
    }

    override fun initData() {
        if(intent.getSerializableExtra("intent_data") == null){
            shortShow("数据异常，请稍后重试")
            finish()
            return
        }
        store = intent.getSerializableExtra("intent_data") as StoreBean
    }

    override fun initView() {
        findViewById<TextView>(id.tv_title).text = "领用单列表"
        findViewById<TextView>(id.tv_complete).text = "发起领用"
        findViewById<TextView>(id.etSearch).text = "请输入领用单编码、商品串码"
        findViewById<ImageView>(id.iv_action_back).setOnClickListener(this)
        findViewById<TextView>(id.tv_complete).setOnClickListener(this)
        findViewById<TextView>(id.tv_complete).visibility = View.VISIBLE
        findViewById<Button>(id.btnAddApply).setOnClickListener(this)
        findViewById<TextView>(id.etSearch).setOnClickListener(this)
        initRecycler()
    }

    /*
     * @param page Int 页码
     */
    override fun onLoad(page: Int) {
        // The store id comes from initData's extra, and each request asks for Constact.PAGE_SIZE
        // rows of the given page.
        val params = mapOf(
                "currentPage" to page,
                "pageSize" to Constact.PAGE_SIZE,
                "storeId" to store!!.storeId,
                "checkIdentity" to 0
        )
        StockPreOutApiManager.stockPreoutApi.getTerminalPreoutList(RetrofitManager.mapToRequestBody(params)).compose(IoMainScheduler())
                .subscribe(object : ListResponseObserver<PreoutItemBean>(){
                    override fun showError(errorMsg: String) {
                        shortShow(errorMsg)
                        // Failure ends the page with finishLoad and success with finishPaging;
                        // both stop the pull-down spinner.
                        findViewById<SmartRecyclerView>(id.iv_list).finishLoad(page)
                        refreshLayout!!.isRefreshing = false
                    }

                    override fun handleData(data: ArrayList<PreoutItemBean>) {
                        // Page 1 replaces the list and later pages append. If each page returns 10
                        // items, pages 1 and 2 leave 20 rows, and a new page-1 load brings it back
                        // to 10.
                        if (page == 1){
                            itemList.clear()
                        }
                        itemList.addAll(data)
                        findViewById<SmartRecyclerView>(id.iv_list).finishPaging(page)
                        refreshLayout!!.isRefreshing = false
                    }
                })
    }

    override fun onResume() {
        // A reload runs on every resume, so coming back from the search or new-order screens shows
        // current data.
        super.onResume()
        refreshLayout!!.isRefreshing = true
        findViewById<SmartRecyclerView>(id.iv_list)!!.retryLoad()
        refreshLayout!!.isRefreshing = false
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_action_back -> {
                onBackPressed()
            }
            R.id.etSearch -> {
                val intent = Intent(this, PreoutSearchActivity::class.java)
                intent.putExtra("intent_data", store)
                startActivity(intent)
            }
            R.id.tv_complete, R.id.btnAddApply -> {
                // This activity is the dialog's listener, so the chosen button label arrives in
                // onClickComplete.
                val confirmDialog = ConfirmDialog()
                confirmDialog.showBarterDialog(this, this, "分发商品类型", "串码管理商品", "批次管理商品").show()
            }
        }
    }

    /**
     * btn is matched against the same labels passed to showBarterDialog, so changing one means
     * changing the other, and any other value does nothing. Both branches open the same screen and
     * differ only in mangerStyle.
     */
    override fun onClickComplete(content: String?, btn: String?) {
        if (btn == "串码管理商品"){
            val intent = Intent(this, PreoutOrganListActivity::class.java)
            store?.let {
                // The style is written onto this activity's own store object, so it stays set
                // after the user returns.
                it.mangerStyle = BatchGoodsActivity.serialStyle()
            }
            intent.putExtra("intent_data", store)
            startActivity(intent)
        } else if (btn == "批次管理商品"){
            val intent = Intent(this, PreoutOrganListActivity::class.java)
            store?.let {
                it.mangerStyle = BatchGoodsActivity.batchStyle()
            }
            intent.putExtra("intent_data", store)
            startActivity(intent)
        }
    }

    /*
     * 列表刷新
     */
    private fun refreshList(){
        // Used by the pull-down listener.
        findViewById<SmartRecyclerView>(id.iv_list)!!.retryLoad()
    }
}
