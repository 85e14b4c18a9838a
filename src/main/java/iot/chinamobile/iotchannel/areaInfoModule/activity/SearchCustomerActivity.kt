/*
 * Runs a customer search screen: typed keywords are kept in a persisted history list, and matching
 * customers are loaded page by page into a refreshable list. performSearch records the keyword and
 * restarts loading in mSmartRV, whose load listener is this activity, so results arrive through
 * onLoad. refreshHistory chooses whether the history panel or the results list is shown, and both
 * it and onLoad stop the swipe spinner. initView must run first, because it fills searchHistory
 * and swipeRefreshLayout, which later methods dereference with !!.
 */
package iot.chinamobile.iotchannel.areaInfoModule.activity

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import pritania.kotlin.netlibrary.base.BaseActivity
import pritania.kotlin.netlibrary.scheduler.IoMainScheduler
import pritania.kotlin.netlibrary.observer.ResponseObserver
import pritania.kotlin.netlibrary.utils.ViewUtils
import pritania.kotlin.netlibrary.view.recyclerview.adapter.OnItemClickListener

import iot.chinamobile.iotchannel.R
import iot.chinamobile.iotchannel.areaInfoModule.adapter.CustomerUserAdapter
import iot.chinamobile.iotchannel.areaInfoModule.api.AreaManager
import iot.chinamobile.iotchannel.areaInfoModule.bean.CustomerUserBean
import iot.chinamobile.iotchannel.areaInfoModule.bean.ResBasePageBean
import iot.chinamobile.iotchannel.homeModule.activity.MainSearchSnActivity
import iot.chinamobile.iotchannel.utils.SpUtils
import iot.chinamobile.iotchannel.widget.SmartRecyclerView
import iot.chinamobile.iotchannel.widget.ConfirmDialog

import kotlinx.android.synthetic.main.activity_area_search_info.*

import iot.chinamobile.iotchannel.widget.LineItemDecoration

class SearchCustomerActivity : BaseActivity(), View.OnClickListener, SmartRecyclerView.OnLoadListener {

    private var swipeRefreshLayout: SwipeRefreshLayout? = null
    /**
     * Stays null only until initView runs; it then holds the stored keywords in insertion order,
     * oldest first.
     */
    private var searchHistory: MutableList<String>? = null

    private var historyAdapter: SearchHistoryAdapter? = null
    private var customers = ArrayList<CustomerUserBean>()

    /**
     * Lazy, so the adapter is built on first use and wraps the customers list.
     */
    private val itemAdapter: CustomerUserAdapter by lazy {
        CustomerUserAdapter(this, customers, R.layout.item_area_info)
    }

    override fun layoutId(): Int {
        return R.layout.activity_area_search_info
    }

    override fun start() {

    }

    override fun initView() {
        mEtSearchKey.hint = "输入客户姓名、电话或小区名称"
        mIvSearchClearText.visibility = View.GONE
        tv_search.setOnClickListener(this)
        tv_clear.setOnClickListener(this)
        iv_action_back.setOnClickListener(this)

        // If nothing is stored under this key the result is replaced by an empty list below, so
        // later !! accesses do not fail.
        searchHistory = SpUtils.getStringList("key_sale_customer_search_history")
        if (searchHistory == null) {
            searchHistory = ArrayList()
        }

        // The search and done keys only hide the keyboard and consume the event; they do not start
        // a search, which needs tv_search.
        mEtSearchKey.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE) {
                val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(mEtSearchKey.windowToken, 0)
                return@setOnEditorActionListener true
            }
            return@setOnEditorActionListener false
        }

        val emptyView = LayoutInflater.from(mSmartRV.context).inflate(R.layout.view_search_empty, null)
        val refreshView = LayoutInflater.from(mSmartRV.context).inflate(R.layout.view_swiperefresh, null)
        // The refresh layout and its inner RecyclerView come from a separately inflated view that
        // mSmartRV later uses as its content.
        swipeRefreshLayout = refreshView.findViewById<SwipeRefreshLayout>(R.id.mSwipeRefreshLayout)
        swipeRefreshLayout?.apply {
            setColorSchemeResources(R.color.colorPrimary)
        }
        val recyclerView = refreshView.findViewById<RecyclerView>(R.id.mRecyclerView)
            .apply {
                addItemDecoration(
                    LineItemDecoration(
                        this@SearchCustomerActivity,
                        ViewUtils.dipToPxContext(this@SearchCustomerActivity, 1f),
                        Color.parseColor("#f2f2f2"), 1
                    )
                )
                adapter = itemAdapter
            }
        // Pull-to-refresh reloads results for the current keyword rather than showing the history
        // again.
        swipeRefreshLayout?.apply {
            setOnRefreshListener {
                reloadResults()
            }
        }

        mSmartRV.setEmptyView(emptyView)
            .setLoadingViewRes(R.layout.view_list_loading)
            .setErrorViewRes(R.layout.view_list_error, R.id.tv_refresh)
            .setContentView(refreshView, recyclerView)
            .setBottomView(
                R.layout.view_list_bottom_loading,
                R.layout.view_list_bottom_error,
                R.layout.view_list_bottom_no_more
            )
            .setOnLoadListener(this)
            .setupRecyclerView()

        // Assumes every item the adapter reports is a CustomerUserBean; the edit screen receives
        // the customer id and a mode string.
        itemAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(obj: Any?, position: Int) {
                val customer = obj as CustomerUserBean
                val intent = Intent(this@SearchCustomerActivity, AreaCustomerInfoEditActivity::class.java)
                intent.putExtra("intent_data", "修改")
                intent.putExtra("intent_customerId", customer.id)
                startActivity(intent)
            }
        })

        // Must come after swipeRefreshLayout is assigned above, because refreshHistory
        // dereferences it with !!.
        refreshHistory()
    }

    override fun initData() {

    }

    override fun onLoad(page: Int) {
        // Requests pages of 10 customers matching the current keyword; an empty keyword is sent as
        // is.
        AreaManager.areaApi
            .queryCustomers(page, 10, keyword)
            .compose(IoMainScheduler())
            .subscribe(object : ResponseObserver<ResBasePageBean<CustomerUserBean>>() {
                override fun handleData(data: ResBasePageBean<CustomerUserBean>) {
                    // Page 1 replaces the list, so a new search or a refresh drops old rows, while
                    // later pages append.
                    if (page == 1) {
                        itemAdapter.replaceCustomers(data.data)
                    } else {
                        itemAdapter.addCustomers(data.data)
                    }
                    mSmartRV.finishPaging(page)
                    swipeRefreshLayout!!.isRefreshing = false
                }

                // On failure the message is shown and finishLoad is called instead of
                // finishPaging, leaving the page state with mSmartRV.
                override fun showError(errorMsg: String) {
                    shortShow(errorMsg)
                    mSmartRV.finishLoad(page)
                    swipeRefreshLayout!!.isRefreshing = false
                }
            })
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.iv_action_back -> onBackPressed()
            R.id.tv_clear -> {
                // The history is cleared only from the confirm callback: the in-memory list is
                // emptied, an empty list is stored, and the panel is rebuilt, which hides it.
                ConfirmDialog().showDoubleDialog(this, object : ConfirmDialog.OnCompleteListener {
                    override fun onClickComplete(content: String?, btn: String?) {
                        searchHistory?.clear()
                        SpUtils.putStringList("key_sale_customer_search_history", ArrayList<String>())
                        refreshHistory()
                    }
                }, "取消", "确定", "确认清空历史记录?").show()
            }
            R.id.tv_search -> {
                // This checks the untrimmed text, so input made only of spaces gets through;
                // performSearch then trims it to an empty keyword that is searched but not
                // recorded.
                if (mEtSearchKey.text.toString().isEmpty()) {
                    shortShow("请输入关键字")
                    return
                }
                performSearch()
            }
        }
    }

    private fun performSearch() {
        mLlSearchHistoryRoot.visibility = View.GONE
        keyword = mEtSearchKey.text.toString().trim()

        // Only new, non-blank keywords are appended. Searching again for one already stored leaves
        // it in place: with history [a, b], searching a keeps [a, b], so a is not moved to the
        // front.
        if (!searchHistory!!.contains(keyword) && keyword.isNotEmpty()) {
            searchHistory?.add(keyword)
            SpUtils.putStringList("key_sale_customer_search_history", searchHistory)
        }
        mSmartRV.visibility = View.VISIBLE
        mSmartRV.retryLoad()
    }

    private fun reloadResults() {
        mSmartRV.retryLoad()
    }

    /**
     * Shared between performSearch, which sets it, and onLoad, which sends it with every page
     * request.
     */
    private var keyword = ""

    private fun refreshHistory() {
        // A fresh adapter is made on each call; it reads searchHistory directly and keeps no copy.
        historyAdapter = SearchHistoryAdapter()

        // An empty history hides its header and clear button and shows the results list; otherwise
        // the history panel replaces the results list.
        if (searchHistory!!.size == 0) {
            mTvHistory.visibility = View.GONE
            tv_clear.visibility = View.GONE
            mSmartRV.visibility = View.VISIBLE
            mRvSearchHistory.adapter = historyAdapter
            historyAdapter?.notifyDataSetChanged()
        } else {
            mTvHistory.visibility = View.VISIBLE
            tv_clear.visibility = View.VISIBLE
            mLlSearchHistoryRoot.visibility = View.VISIBLE
            mSmartRV.visibility = View.GONE
            mRvSearchHistory.adapter = historyAdapter
            mRvSearchHistory.layoutManager = LinearLayoutManager(this)
            historyAdapter?.notifyDataSetChanged()
        }

        // Resets paging to page 1 and stops any refresh spinner, whichever panel is shown.
        mSmartRV.finishPaging(1)
        swipeRefreshLayout!!.isRefreshing = false
    }

    // Shows the newest search keywords first, at most 20 of them.
    inner class SearchHistoryAdapter : RecyclerView.Adapter<MainSearchSnActivity.SearchHistoryHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MainSearchSnActivity.SearchHistoryHolder {
            val view = LayoutInflater.from(this@SearchCustomerActivity)
                .inflate(R.layout.item_main_search_history, parent, false)
            return MainSearchSnActivity.SearchHistoryHolder(view)
        }

        override fun getItemCount(): Int {
            // Caps the count at 20: with 25 stored keywords only 20 rows exist.
            return if (searchHistory == null) 0 else if (searchHistory!!.size <= 20) searchHistory!!.size else 20
        }

        override fun onBindViewHolder(holder: MainSearchSnActivity.SearchHistoryHolder, position: Int) {
            // Reverses the list on each bind so position 0 is the newest keyword: history [a, b,
            // c] shows c, b, a, and with 25 entries the 5 oldest never appear.
            holder.getNameView()!!.text = searchHistory!!.reversed()[position]
            holder.itemView.setOnClickListener { view ->
                onHistoryItemClick(this@SearchCustomerActivity, position, view)
            }
        }

        /**
         * Uses the same reversed order as onBindViewHolder, so the tapped row's keyword goes into
         * the search field and is searched at once.
         */
        private fun onHistoryItemClick(activity: SearchCustomerActivity, position: Int, view: View) {
            val editView = activity.mEtSearchKey
            val reverseHistoryRecords = activity.searchHistory!!.reversed()
            editView.setText(reverseHistoryRecords[position])
            activity.performSearch()
        }

    }
}
