/*
 * Searches code-shop orders by order number or serial code and keeps a persisted search history.
 * Submitting a query or tapping a history entry runs performSearch, which saves the key, swaps the
 * history panel for the result list and asks SmartRecyclerView to load. SmartRecyclerView calls
 * onLoad with a page number, and onLoad queries StoreOrderViewModel with the current text. The
 * orders LiveData then feeds updateUI. mPage is set in onLoad and read in updateUI, and it decides
 * whether results replace or extend the list. initView must run before start, because start
 * observes the view model that initView creates.
 */
package iot.chinamobile.iotchannel.codeStore

import android.annotation.SuppressLint
import android.content.Intent
import android.view.KeyEvent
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
import iot.chinamobile.iotchannel.codeStore.adapter.MainOrderAdapter
import iot.chinamobile.iotchannel.homeModule.adapter.StringAdapter
import iot.chinamobile.iotchannel.qrcodeModule.activity.QRCodeScanActivity
import iot.chinamobile.iotchannel.storeManager.model.StoreData
import iot.chinamobile.iotchannel.storeManager.model.StoreOrderBean
import iot.chinamobile.iotchannel.utils.SpUtils
import iot.chinamobile.iotchannel.widget.CardSpaceDecoration
import iot.chinamobile.iotchannel.widget.ConfirmDialog
import iot.chinamobile.iotchannel.widget.EmptyListView
import iot.chinamobile.iotchannel.widget.SmartRecyclerView

import typesupport.ViewTypeResolver

//码店订单搜索页面
class CodeOrderSearchActivity : BaseActivity(), SmartRecyclerView.OnLoadListener, View.OnClickListener {

    /**
     * Assigned in initView; any use before that throws because the property is lateinit.
     */
    private lateinit var viewModel: StoreOrderViewModel
    /**
     * Page last requested through onLoad; page 1 means a fresh result set, so updateUI drops the
     * old rows.
     */
    private var mPage = 1
    private lateinit var searchAdapter: StringAdapter
    /**
     * The same list instance is handed to searchAdapter, so adding to or clearing it changes what
     * the history list shows once the adapter is notified.
     */
    private var mSearchHistory: ArrayList<String> = ArrayList()
    private var mRefreshLayout: SwipeRefreshLayout? = null
    private var mAdapter: MainOrderAdapter? = null
    override fun layoutId(): Int {
        return R.layout.activity_search_order
    }

    override fun start() {
        observeViewModel()
    }

    override fun initData() {

    }

    private fun observeViewModel() {
        viewModel.orders.observe(this) {
            updateUI(it)
        }
    }

    /**
     * Pull-to-refresh goes through SmartRecyclerView's retryLoad, the same entry performSearch
     * uses, instead of calling the view model directly.
     */
    private fun onRefresh() {
        findViewById<SmartRecyclerView>(R.id.mSmartRecyclerView).retryLoad()
    }


    private fun setupViews() {
        // History is stored as a string list under this key; a missing entry yields an empty list.
        mSearchHistory = SpUtils.getStringList("code_shop_order_search_history") ?: ArrayList()
        searchAdapter = StringAdapter(
            this,
            mSearchHistory,
            R.layout.item_main_search_history
        )
        findViewById<EditText>(R.id.et_search).setOnEditorActionListener {v,actionId,event ->
            onEditorAction(v,actionId,event)
        }
        // The swipe layout and its RecyclerView are inflated detached and later given to
        // SmartRecyclerView as its content view. Their children must therefore be looked up on
        // refreshLayout, not through the activity's findViewById.
        val refreshLayout = View.inflate(
            this,
            R.layout.view_swiperefresh,
            null
        )
        mRefreshLayout = refreshLayout.findViewById<SwipeRefreshLayout>(R.id.mSwipeRefreshLayout)?.apply{
                setColorSchemeResources(R.color.colorPrimary)
                setOnRefreshListener { onRefresh() }
        }
        val recyclerView: RecyclerView = refreshLayout.findViewById(R.id.mRecyclerView)
        recyclerView.addItemDecoration(CardSpaceDecoration(findViewById<SmartRecyclerView>(R.id.mSmartRecyclerView).context))
        // The adapter starts empty; updateUI fills its data list, and ItemLayoutPicker chooses
        // each row's layout.
        mAdapter = MainOrderAdapter(this, ArrayList(), ItemLayoutPicker(), viewModel)
        recyclerView.adapter = mAdapter
        findViewById<SmartRecyclerView>(R.id.mSmartRecyclerView)
            .setEmptyView(EmptyListView.EmptyView(findViewById<SmartRecyclerView>(R.id.mSmartRecyclerView).context, R.mipmap.icon_no_reward, "暂无搜索结果"))
            .setLoadingViewRes(R.layout.view_list_loading)
            .setErrorViewRes(R.layout.view_list_error, R.id.tv_refresh)
            .setContentView(refreshLayout, recyclerView)
            .setBottomView(
                R.layout.view_list_bottom_loading,
                R.layout.view_list_bottom_error,
                R.layout.view_list_bottom_no_more
            )
            .setOnLoadListener(this)
            .setupRecyclerView()
        searchAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(obj: Any?, position: Int) {
                val s = obj as String
                // The search box is filled first because onLoad reads the query from et_search,
                // not from the tapped string.
                findViewById<EditText>(R.id.et_search).setText(s)
                /**执行搜索操作**/
                performSearch(s)
            }
        })
        refreshSearchHistoryView()
    }

    /**
     * Only the search and done actions are consumed: they hide the keyboard and return true. Any
     * other action returns false, so the default editor handling still runs.
     */
    private fun onEditorAction(view: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        var retValue = false
        if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE) {
            val inputMethodManager: InputMethodManager = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
            inputMethodManager.hideSoftInputFromWindow(findViewById<EditText>(R.id.et_search).windowToken, 0) //强制隐藏键盘
            retValue = true
        }
        return retValue
    }
    private fun performSearch(searchKey: String) {
        // Blank queries are ignored. A key already in history is searched again without being
        // added or re-saved, so this path adds no duplicates.
        if (searchKey.isEmpty()) return
        if (!mSearchHistory.contains(searchKey)) {
            mSearchHistory.add(searchKey)
            SpUtils.putStringList(
                "code_shop_order_search_history",
                mSearchHistory
            )
        }
        findViewById<LinearLayout>(R.id.search_history_parent).visibility = View.GONE
        findViewById<SmartRecyclerView>(R.id.mSmartRecyclerView).visibility = View.VISIBLE
        // The spinner is shown here and turned off in updateUI once a result or null arrives.
        mRefreshLayout?.isRefreshing = true
        findViewById<SmartRecyclerView>(R.id.mSmartRecyclerView).retryLoad()
    }

    /**
     * With an empty history, the result list is shown and the clear button and divider are hidden.
     * Otherwise the history panel replaces the result list. Either way the spinner stops and
     * paging is finished at page 1.
     */
    @SuppressLint("NotifyDataSetChanged")
    private fun refreshSearchHistoryView() {
        if (mSearchHistory.size == 0) {
            findViewById<TextView>(R.id.tv_clear).visibility = View.GONE
            findViewById<TextView>(R.id.divider_text).visibility = View.GONE
            searchAdapter.data = mSearchHistory
            searchAdapter.notifyDataSetChanged()
            findViewById<SmartRecyclerView>(R.id.mSmartRecyclerView).visibility = View.VISIBLE
        } else {
            findViewById<TextView>(R.id.tv_clear).visibility = View.VISIBLE
            findViewById<TextView>(R.id.divider_text).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.search_history_parent).visibility = View.VISIBLE
            findViewById<SmartRecyclerView>(R.id.mSmartRecyclerView).visibility = View.GONE
            // The adapter and layout manager are reattached on every non-empty refresh;
            // notifyDataSetChanged then redraws from the shared mSearchHistory list.
            findViewById<RecyclerView>(R.id.rv_history).adapter = searchAdapter
            findViewById<RecyclerView>(R.id.rv_history).layoutManager = LinearLayoutManager(this)
            searchAdapter.notifyDataSetChanged()
        }
        mRefreshLayout?.isRefreshing = false
        findViewById<SmartRecyclerView>(R.id.mSmartRecyclerView)!!.finishPaging(1)
    }


    /**
     * A null bean ends the load with finishLoad and keeps the existing rows. For a non-null bean
     * on page 1, old rows are cleared first. For example, page 1 with 10 orders shows 10 rows, and
     * a following page 2 with 10 more shows 20.
     */
    private fun updateUI(bean: StoreOrderBean?) {
        if (bean==null) {
            findViewById<SmartRecyclerView>(R.id.mSmartRecyclerView)?.finishLoad(mPage)
            mRefreshLayout?.isRefreshing = false
        }else{
            if (mPage == 1) mAdapter?.data?.clear()
            
            mAdapter?.data?.addAll(bean.data)
            findViewById<SmartRecyclerView>(R.id.mSmartRecyclerView)?.finishPaging(mPage)
            mRefreshLayout?.isRefreshing = false
        }
    }

    override fun onLoad(page: Int) {
        this.mPage = page
        // The status filter is always the expansion of "all", so only the typed text narrows the
        // query.
        viewModel.loadOrders(page, viewModel.expandStatus("all"),findViewById<EditText>(R.id.et_search).editableText.toString())
    }

    override fun initView() {
        findViewById<ImageView>(R.id.iv_qr).setVisibility(View.GONE)
        findViewById<TextView>(R.id.tv_search).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_action_back).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_qr).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_clear).setOnClickListener(this)
        findViewById<EditText>(R.id.et_search).setHint("输入订单编号和串码开始搜索")
        // Created before setupViews because MainOrderAdapter receives this view model there.
        viewModel = ViewModelProvider(this).get(StoreOrderViewModel::class.java)
        setupViews()
    }

    override fun onClick(v: View) {
        when (v.getId()) {
            R.id.iv_action_back -> {
                onBackPressed()
            }
            R.id.tv_search -> {
                performSearch(findViewById<EditText>(R.id.et_search).text.toString())
            }
            R.id.iv_qr -> {
                startActivityForResult(Intent(this, QRCodeScanActivity::class.java).apply {
                    putExtra("intent_data", QRCodeScanActivity.MODE_AUTO)
                }, 100)
            }
            R.id.tv_clear -> {
                // On confirm, both the in-memory list and the stored copy are emptied.
                // refreshSearchHistoryView then hides the history controls and shows the result
                // list.
                ConfirmDialog().showDoubleDialog(this,object :ConfirmDialog.OnCompleteListener{
                    override fun onClickComplete(content: String?, btn: String?) {
                        //清空历史记录
                        mSearchHistory.clear()
                        SpUtils.putStringList(
                            "code_shop_order_search_history",
                            ArrayList()
                        )

                        //刷新历史记录
                        refreshSearchHistoryView()
                    }
                },"取消","确认","确认清空历史记录?").show()

            }
        }
    }

    /**
     * Returns a layout resource id as the view type, judged only by the first sub-order's status.
     * "01" or "09" selects item_code_shop_order_manage, and any other status selects
     * item_suborder_list. An order with no sub-orders fails on the [0] index.
     */
    private class ItemLayoutPicker : ViewTypeResolver<StoreData> {
        override fun getItemViewType(item: StoreData, position: Int): Int {
            return if ((item.subOrderInfoVos[0].subOrderStatus != "01") && (item.subOrderInfoVos[0].subOrderStatus != "09")) {
                R.layout.item_suborder_list
            } else {
                R.layout.item_code_shop_order_manage
            }
        }
    }
}
