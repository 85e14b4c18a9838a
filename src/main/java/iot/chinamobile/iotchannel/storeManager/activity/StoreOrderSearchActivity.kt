/*
 * Searches store orders by a typed or picked keyword, keeps a search history in CacheUtils under
 * "order_search_history", and shows paged results in a SmartRecyclerView. initData sets up
 * StoreOrderListViewModel with the sale type and department and subscribes to its order LiveData,
 * then builds the history list and the result list. search() records the keyword, hides the
 * history and asks the list to reload. Pages are requested through onLoad, which is registered as
 * the list's load listener, and onLoad stores the page in the shared field that the LiveData
 * observer reads to decide whether to replace or append.
 */
package iot.chinamobile.iotchannel.storeManager.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import pritania.kotlin.netlibrary.base.BaseActivity
import pritania.kotlin.netlibrary.view.recyclerview.adapter.OnItemClickListener
import iot.chinamobile.iotchannel.R
import iot.chinamobile.iotchannel.homeModule.adapter.StringAdapter
import iot.chinamobile.iotchannel.qrcodeModule.activity.QRCodeScanActivity
import iot.chinamobile.iotchannel.storeManager.adapter.StoreOrderAdapter
import iot.chinamobile.iotchannel.storeManager.model.StoreData
import iot.chinamobile.iotchannel.storeManager.viewModel.StoreOrderListViewModel
import iot.chinamobile.iotchannel.utils.CacheUtils
import iot.chinamobile.iotchannel.widget.CardSpaceDecoration
import iot.chinamobile.iotchannel.widget.ConfirmDialog
import iot.chinamobile.iotchannel.widget.EmptyListView
import iot.chinamobile.iotchannel.widget.SmartRecyclerView
import typesupport.ViewTypeResolver

class StoreOrderSearchActivity : BaseActivity(), SmartRecyclerView.OnLoadListener, View.OnClickListener {
    /**
     * This must be assigned before initSearchView runs, because the StoreOrderAdapter built there
     * takes it as a constructor argument.
     */
    private lateinit var viewModel: StoreOrderListViewModel
    /**
     * After initSearchView, this is the same list object handed to searchAdapter, so clearing or
     * adding to it changes what the history adapter shows.
     */
    private var history = arrayListOf<String>()
    private var refreshLayout: SwipeRefreshLayout? = null
    private var adapter: StoreOrderAdapter? = null
    private lateinit var searchAdapter: StringAdapter

    /**
     * This is the last page requested through onLoad. The observer uses it to clear on page 1 and
     * to report which page finished.
     */
    private var page = 1


    override fun initData() {
        findViewById<ImageView>(R.id.iv_qr).visibility = View.GONE
        findViewById<TextView>(R.id.tv_search).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_action_back).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_qr).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_clear).setOnClickListener(this)
        findViewById<EditText>(R.id.et_search).hint = "输入订单编号、产品串码开始搜索"

        viewModel = ViewModelProvider(this).get(StoreOrderListViewModel::class.java)
        // Missing extras become empty strings, not null, before they reach the view model.
        viewModel.storeType = intent.getStringExtra("sale_type") ?: ""
        viewModel.deptCode = intent.getStringExtra("store_dept") ?: ""
        observeViewModel()
        initSearchView()
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.iv_action_back -> onBackPressed()
            R.id.iv_qr -> {
                startActivityForResult(
                    Intent(this, QRCodeScanActivity::class.java)
                        .putExtra(
                            "intent_data",
                            QRCodeScanActivity.MODE_AUTO
                        ), 100
                )

            }
            R.id.tv_clear -> {
                // Confirming clears the in-memory list and also overwrites the cached list with an
                // empty one, so the history stays empty after a restart.
                ConfirmDialog().showDoubleDialog(this, object : ConfirmDialog.OnCompleteListener {
                    override fun onClickComplete(content: String?, btn: String?) {
                        history.clear()
                        CacheUtils.putList("order_search_history", ArrayList<String>())
                        refreshHistoryView()
                    }
                }, "取消", "确认", "确认清空历史记录?").show()
            }
            R.id.tv_search -> search(findViewById<EditText>(R.id.et_search).text.toString())
        }
    }

    /**
     * The page is stored before the request so the observer can match the response to it. The
     * keyword is read from the box on every load, so editing the text after a search changes the
     * query for the following pages.
     */
    override fun onLoad(page: Int) {
        this.page = page
        val conditions=viewModel.resolveStatusCodes("all")
        viewModel.loadOrders(page, conditions,findViewById<EditText>(R.id.et_search).editableText.toString())
    }

    private fun observeViewModel() {
        // A null result only ends the loading state with finishLoad and leaves the shown data
        // alone.
        viewModel.orderListLiveData.observe(this) { result ->
            if (result == null) {
                findViewById<SmartRecyclerView>(R.id.mSmartRecyclerView)?.finishLoad(page)
                refreshLayout?.isRefreshing = false
            } else {
                // A page 1 result replaces the list, while later pages append to it. For example,
                // page 1 with 10 orders followed by page 2 with 10 orders shows 20.
                if (page == 1) {
                    adapter?.data?.clear()
                }
                adapter?.data?.addAll(result.data)
                findViewById<SmartRecyclerView>(R.id.mSmartRecyclerView)?.finishPaging(page)
                refreshLayout?.isRefreshing = false
            }
        }
    }

    override fun initView() {
    }

    /**
     * Picks the row layout from the status of the first sub-order only: "01" or "09" uses
     * item_store_order_manage, and any other status uses item_suborder_list. Every item must carry
     * at least one sub-order.
     */
    class ItemLayoutProvider : ViewTypeResolver<StoreData> {
        override fun getItemViewType(item: StoreData, position: Int): Int {
            return when {

                item.subOrderInfoVos.get(0).subOrderStatus == "01" || item.subOrderInfoVos.get(0).subOrderStatus == "09" -> {
                    R.layout.item_store_order_manage
                }

                else -> {
                    R.layout.item_suborder_list
                }
            }
        }
    }
    /**
     * Loads the cached history, falling back to an empty list. It then builds the pull-to-refresh
     * RecyclerView inside the SmartRecyclerView and shows the history view.
     */
    private fun initSearchView() {
        history =
            CacheUtils.getArrayList("order_search_history") ?: arrayListOf()
        searchAdapter = StringAdapter(this, history, R.layout.item_main_search_history)

        // The keyboard search or done action only hides the soft keyboard and does not start a
        // search. Returning true for those two actions consumes them.
        findViewById<EditText>(R.id.et_search).setOnEditorActionListener { _, actionId, _ ->
            var isEnter = false
            if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE) {
                //点击搜索键后的操作，隐藏键盘
                (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(
                    findViewById<EditText>(R.id.et_search).windowToken,
                    0
                )
                isEnter = true
            }
            isEnter
        }
        val referenceView: SmartRecyclerView = findViewById(R.id.mSmartRecyclerView)
        //refresh
        val inflater = LayoutInflater.from(referenceView.context)
        // The layout is inflated without a parent and then handed to the SmartRecyclerView as its
        // content view.
        val refreshView = inflater.inflate(R.layout.view_swiperefresh, null)
        refreshLayout = refreshView.findViewById(R.id.mSwipeRefreshLayout)
        refreshLayout?.apply {
            setColorSchemeResources(R.color.colorPrimary)
            // Pull-to-refresh goes through the same retryLoad path as search, without touching the
            // history.
            setOnRefreshListener { this@StoreOrderSearchActivity.onRefreshRequested() }
        }
        val mRecyclerView: RecyclerView = refreshView.findViewById(R.id.mRecyclerView)
        mRecyclerView.addItemDecoration(CardSpaceDecoration(referenceView.context))
        val dataList = mutableListOf<StoreData>()
        val itemLayoutProvider: ViewTypeResolver<StoreData> = ItemLayoutProvider()
        // The adapter keeps dataList, which in Kotlin on the JVM is an ArrayList. The observer
        // clears and appends to this list through adapter.data.
        adapter = StoreOrderAdapter(this,
            dataList as ArrayList<StoreData>,
            itemLayoutProvider,viewModel)
        mRecyclerView.adapter = adapter
        val emptyView =
            EmptyListView.EmptyView(
                findViewById<SmartRecyclerView>(R.id.mSmartRecyclerView).context,
                R.mipmap.icon_no_reward, "暂无搜索结果"
            )
        val loadingView = R.layout.view_list_loading
        val retryView = R.layout.view_list_error
        val retryId = R.id.tv_refresh
        val bottomLoadingView = R.layout.view_list_bottom_loading
        val bottomErrorView = R.layout.view_list_bottom_error
        val bottomNoMoreView = R.layout.view_list_bottom_no_more
        // setOnLoadListener(this) connects the list's load requests to onLoad.
        referenceView.setEmptyView(emptyView)
            .setLoadingViewRes(loadingView)
            .setErrorViewRes(retryView, retryId)
            .setContentView(refreshView, mRecyclerView)
            .setBottomView(bottomLoadingView, bottomErrorView, bottomNoMoreView)
            .setOnLoadListener(this)
            .setupRecyclerView()
        // Tapping a history entry puts it into the search box first, because onLoad reads the
        // keyword from that box.
        searchAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(obj: Any?, position: Int) {
                val key = obj as String
                findViewById<EditText>(R.id.et_search).setText(key)
                search(key)
            }
        })
        refreshHistoryView()
    }

    /**
     * Blank input is ignored. A new keyword is appended and the whole list is cached again, while
     * a repeated keyword is not re-added. For example, with history [a], searching "b" gives [a,
     * b], and searching "a" again leaves it unchanged.
     */
    private fun search(key: String) {
        if (TextUtils.isEmpty(key)) {
            return
        }
        if (!history.contains(key)) {
            history.add(key)
            CacheUtils.putList("order_search_history",
                history as ArrayList<String>?
            )
        }
        //开始搜索之后历史记录隐藏
        findViewById<LinearLayout>(R.id.search_history_parent).visibility = View.GONE
        findViewById<SmartRecyclerView>(R.id.mSmartRecyclerView).visibility = View.VISIBLE
        //autoRefresh
        refreshLayout?.apply {
            isRefreshing = true
        }
        findViewById<SmartRecyclerView>(R.id.mSmartRecyclerView).retryLoad()
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun refreshHistoryView() {
        if (history.isEmpty()) {
            //没有历史记录
            findViewById<TextView>(R.id.tv_clear).visibility = View.GONE
            findViewById<TextView>(R.id.divider_text).visibility = View.GONE
            // This is the same history list the adapter was given, now reassigned after any clear.
            searchAdapter.data = history
            searchAdapter.notifyDataSetChanged()
            findViewById<SmartRecyclerView>(R.id.mSmartRecyclerView).visibility = View.VISIBLE
        } else {
            findViewById<TextView>(R.id.tv_clear).visibility = View.VISIBLE
            findViewById<TextView>(R.id.divider_text).visibility = View.VISIBLE
            //历史记录显示
            findViewById<LinearLayout>(R.id.search_history_parent).visibility = View.VISIBLE
            //搜索结果不显示
            findViewById<SmartRecyclerView>(R.id.mSmartRecyclerView).visibility = View.GONE

            findViewById<RecyclerView>(R.id.rv_history).apply {
                this.adapter = searchAdapter
                // Inside apply, findViewById resolves to this RecyclerView's own
                // View.findViewById, which matches the view itself, so the layout manager is set
                // on rv_history.
                findViewById<RecyclerView>(R.id.rv_history).layoutManager = LinearLayoutManager(this@StoreOrderSearchActivity)
            }
            searchAdapter.notifyDataSetChanged()
        }
        refreshLayout?.isRefreshing = false
        findViewById<SmartRecyclerView>(R.id.mSmartRecyclerView).finishPaging(1)
    }


    private fun onRefreshRequested() {
        findViewById<SmartRecyclerView>(R.id.mSmartRecyclerView).retryLoad()
    }

    override fun layoutId(): Int {
        return R.layout.activity_search_order
    }

    override fun start() {
    }
}
