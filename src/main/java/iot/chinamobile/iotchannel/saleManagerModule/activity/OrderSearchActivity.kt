/*
 * Searches orders by a typed query or a scanned QR code and keeps a history of past queries,
 * cached under "order_search_history" and listed newest first. Submitting a query records it,
 * swaps the history panel for the SmartRecyclerView and calls retryLoad on it. This activity is
 * that view's load listener, so paging arrives in onLoad, which stores the page in currentPage and
 * asks OrderListViewModel for orders matching the search field text. Results return through the
 * orders LiveData to handleOrderResult, which reads currentPage to choose between replacing and
 * appending rows. The activity and the inner SearchHistoryAdapter share historyList, and each
 * history change ends in refreshHistoryList.
 */
package iot.chinamobile.iotchannel.saleManagerModule.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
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

import iot.chinamobile.iotchannel.R
import iot.chinamobile.iotchannel.constants.Constact
import iot.chinamobile.iotchannel.homeModule.activity.MainSearchSnActivity
import iot.chinamobile.iotchannel.qrcodeModule.activity.QRCodeScanActivity
import iot.chinamobile.iotchannel.saleManagerModule.adapter.SubOrderAdapter
import iot.chinamobile.iotchannel.saleManagerModule.model.AppSubOrderInfo
import iot.chinamobile.iotchannel.saleManagerModule.model.OrderListBean
import iot.chinamobile.iotchannel.saleManagerModule.viewModel.OrderListViewModel
import iot.chinamobile.iotchannel.utils.CacheUtils
import iot.chinamobile.iotchannel.widget.CardSpaceDecoration
import iot.chinamobile.iotchannel.widget.ConfirmDialog
import iot.chinamobile.iotchannel.widget.SmartRecyclerView

class OrderSearchActivity : BaseActivity(), SmartRecyclerView.OnLoadListener,
    View.OnClickListener {

    private lateinit var adapter: SubOrderAdapter
    private var refreshLayout: SwipeRefreshLayout? = null
    private lateinit var viewModel: OrderListViewModel
    private var currentPage = 0

    private var historyAdapter: SearchHistoryAdapter? = null
    private var historyList: MutableList<String>? = null
    override fun layoutId(): Int {
        return R.layout.activity_search_order
    }

    override fun initView() {
        findViewById<ImageView>(R.id.iv_qr).visibility = View.GONE
        findViewById<TextView>(R.id.tv_search).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_action_back).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_qr).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_clear).setOnClickListener(this)

        val editText = findViewById<EditText>(R.id.et_search)
        editText.hint = "输入订单编号、产品串码开始搜索"

        // The orders observer is attached once here, and every later load reports back through it.
        viewModel = ViewModelProvider(this).get(OrderListViewModel::class.java)
        observeOrders()

        // A null cache read means nothing was saved yet, so an empty list is used instead.
        // historyList is never set to null after this, which the !! uses below rely on.
        historyList = CacheUtils.get("order_search_history")
        if (historyList == null) {
            historyList = mutableListOf<String>()
        }
        historyAdapter = SearchHistoryAdapter()

        // The keyboard DONE and SEARCH actions only hide the soft keyboard and are reported as
        // handled; the search itself starts from the tv_search click.
        editText.setOnEditorActionListener { v, actionId, event ->
            val handleOK =
                actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_SEARCH
            if (handleOK) {
                val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(editText.windowToken, 0)
            }
            handleOK
        }

        val smartRecyclerView = findViewById<SmartRecyclerView>(R.id.mSmartRecyclerView)

        // Inflated with no parent, so this view is handed to the SmartRecyclerView through
        // setContentView below rather than attached here.
        val contentView =
            LayoutInflater.from(smartRecyclerView.context).inflate(R.layout.view_swiperefresh, null)

        refreshLayout = contentView.findViewById(R.id.mSwipeRefreshLayout)
        refreshLayout!!.setColorSchemeResources(R.color.colorPrimary)
        // Pull-to-refresh is turned off, so the spinner is shown and hidden only from code: in
        // submitSearch, handleOrderResult and refreshHistoryList.
        refreshLayout?.isEnabled = false

        val recyclerView = contentView.findViewById<RecyclerView>(R.id.mRecyclerView)
        recyclerView.addItemDecoration(CardSpaceDecoration(smartRecyclerView.context))
        adapter = SubOrderAdapter(
            this,
            arrayListOf<AppSubOrderInfo>(),
            R.layout.item_order_manage
        )
        recyclerView.adapter = adapter

        val emptyView =
            LayoutInflater.from(smartRecyclerView.context).inflate(R.layout.view_search_empty, null)

        // Registers the empty, loading, error, content and bottom-of-list views and sets this
        // activity as the load listener, so page requests arrive in onLoad.
        findViewById<SmartRecyclerView>(R.id.mSmartRecyclerView)
            .setEmptyView(emptyView)
            .setLoadingViewRes(R.layout.view_list_loading)
            .setErrorViewRes(R.layout.view_list_error, R.id.tv_refresh)
            .setContentView(contentView, recyclerView)
            .setBottomView(
                R.layout.view_list_bottom_loading,
                R.layout.view_list_bottom_error,
                R.layout.view_list_bottom_no_more
            )
            .setOnLoadListener(this)
            .setupRecyclerView()

        // Chooses the first screen: the history panel if any queries are cached, otherwise the
        // results list is made visible.
        refreshHistoryList()
    }

    override fun initData() {
    }

    override fun start() {
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // REQUEST_QRCODE matches the request code used to launch the scanner in the iv_qr branch.
        if (resultCode == Activity.RESULT_OK && requestCode == Constact.REQUEST_QRCODE) {
            val code = data?.getStringExtra("result_qrcode")
            if (code != null) {
                submitSearch(code)
            }
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.iv_action_back -> onBackPressed()

            R.id.iv_qr -> {
                startActivityForResult(
                    Intent(this, QRCodeScanActivity::class.java)
                        .putExtra("intent_data", QRCodeScanActivity.MODE_AUTO), Constact.REQUEST_QRCODE
                )
            }

            R.id.tv_clear -> {
                ConfirmDialog().showDoubleDialog(this,
                    object : ConfirmDialog.OnCompleteListener {
                        // Clears the shared list in place and caches a new empty list, so both the
                        // adapter and the next launch see no history.
                        override fun onClickComplete(content: String?, btn: String?) {
                            historyList?.clear()
                            CacheUtils.put(
                                "order_search_history",
                                mutableListOf<String>()
                            )
                            refreshHistoryList()
                        }
                    }, "取消", "确认", "确认清空历史记录?"
                ).show()
            }

            R.id.tv_search -> {
                submitSearch(findViewById<EditText>(R.id.et_search).text.toString())
            }

        }
    }

    /**
     * The page is saved before the request so that handleOrderResult can tell a first page from a
     * later one. The query is read again from the search field for every page, and
     * expandStatuses("all") supplies the status filter.
     */
    override fun onLoad(page: Int) {
        currentPage = page
        viewModel.loadOrders(
            page,
            viewModel.expandStatuses("all"),
            findViewById<EditText>(R.id.et_search).editableText.toString()
        )

    }

    private fun observeOrders() {
        viewModel.orders.observe(this) { result ->
            handleOrderResult(result)
        }
    }

    /**
     * A null result ends the load through finishLoad and stops the spinner. Otherwise page 1
     * replaces the list and later pages append: a first page of 10 orders followed by a second of
     * 10 leaves 20 rows.
     */
    private fun handleOrderResult(result: OrderListBean?) {
        if (result == null) {
            (findViewById<SmartRecyclerView>(R.id.mSmartRecyclerView))?.finishLoad(currentPage)
            refreshLayout?.isRefreshing = false
        } else {
            if (currentPage == 1) {
                adapter.data.clear()
            }
            adapter.data.addAll(result.data.data)
            (findViewById<SmartRecyclerView>(R.id.mSmartRecyclerView))?.finishPaging(currentPage)
            refreshLayout?.isRefreshing = false
        }
    }


    private fun submitSearch(s: String) {
        // Empty queries are ignored, so they never enter the history and never trigger a load.
        if (TextUtils.isEmpty(s)) {
            return
        }
        // Duplicates are not re-added, so a repeated query keeps its old place. With history [a,
        // b], searching a again still lists b before a.
        if (!historyList!!.contains(s)) {
            historyList!!.add(s)
            CacheUtils.put("order_search_history", historyList)
        }
        findViewById<LinearLayout>(R.id.search_history_parent).visibility = View.GONE
        findViewById<SmartRecyclerView>(R.id.mSmartRecyclerView).visibility = View.VISIBLE

        refreshLayout?.isRefreshing = true
        // Loading is started through the SmartRecyclerView rather than the view model. This
        // activity reaches the view model only in onLoad, the listener registered in initView.
        findViewById<SmartRecyclerView>(R.id.mSmartRecyclerView).retryLoad()
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun refreshHistoryList() {
        // A new adapter is built on every refresh and set on rv_history in both branches.
        historyAdapter = SearchHistoryAdapter()

        // With no history, the divider and the clear button are hidden and the results list is
        // shown. The history container's own visibility is left as it was.
        if (historyList!!.size == 0) {
            findViewById<TextView>(R.id.divider_text).visibility = View.GONE
            findViewById<TextView>(R.id.tv_clear).visibility = View.GONE
            findViewById<RecyclerView>(R.id.rv_history).adapter = historyAdapter
            historyAdapter!!.notifyDataSetChanged()
            findViewById<SmartRecyclerView>(R.id.mSmartRecyclerView).visibility = View.VISIBLE
        } else {

            findViewById<TextView>(R.id.divider_text).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_clear).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.search_history_parent).visibility = View.VISIBLE
            findViewById<SmartRecyclerView>(R.id.mSmartRecyclerView).visibility = View.GONE

            findViewById<RecyclerView>(R.id.rv_history).adapter = historyAdapter
            findViewById<RecyclerView>(R.id.rv_history).layoutManager =
                LinearLayoutManager(this)
            historyAdapter!!.notifyDataSetChanged()
        }
        refreshLayout?.isRefreshing = false
        // Stops the spinner and marks page 1 as finished on the results list in both branches.
        findViewById<SmartRecyclerView>(R.id.mSmartRecyclerView).finishPaging(1)
    }

    /**
     * Binds history rows from the outer historyList, reusing the row holder type declared in
     * MainSearchSnActivity.
     */
    inner class SearchHistoryAdapter :
        RecyclerView.Adapter<MainSearchSnActivity.SearchHistoryHolder>() {
        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): MainSearchSnActivity.SearchHistoryHolder {
            val view: View = LayoutInflater.from(this@OrderSearchActivity)
                .inflate(R.layout.item_main_search_history, parent, false)
            return MainSearchSnActivity.SearchHistoryHolder(view)
        }

        override fun onBindViewHolder(
            holder: MainSearchSnActivity.SearchHistoryHolder,
            position: Int
        ) {
            // Each bind reverses a copy of the list, so position 0 is the newest query: for [a, b,
            // c], position 0 shows c.
            holder.getNameView()!!.text = historyList!!.reversed().get(position)

            val parent = this@OrderSearchActivity

            holder.itemView.setOnClickListener {
                // The click handler keeps the position captured at bind time.
                onHistoryItemClicked(parent, position, it)
            }
        }

        private fun onHistoryItemClicked(parent: OrderSearchActivity, position: Int, it: View) {
            // Puts the chosen query into the search field before submitting, because onLoad reads
            // its query from that field for every page.
            parent.findViewById<EditText>(R.id.et_search)
                .setText((historyList!!.reversed())[position])
            parent.submitSearch(parent.findViewById<EditText>(R.id.et_search).text.toString())
        }

        // Newest entries first, at most 20 shown
        override fun getItemCount(): Int {
            // With 25 saved queries this returns 20. Positions 0 to 19 of the reversed list then
            // show the 20 newest, and the 5 oldest stay cached but hidden.
            return if (historyList == null) 0 else if (historyList!!.size <= 20) historyList!!.size else 20
        }
    }
}
