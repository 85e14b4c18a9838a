/*
 * Runs a search screen for small and micro market customers: a persisted list of past keywords is
 * shown until a search runs, and then a paged result list takes its place. initView loads the
 * history from CacheUtils, wires the buttons and builds the SmartRecyclerView with its
 * pull-to-refresh layout. Tapping search or a history entry calls performSearch, which stores the
 * keyword, saves new keywords to the cache and asks the list to reload through retryLoad. onLoad
 * then fetches ten users per page for the stored keyword. The history list, the current keyword
 * and the refresh layout are shared state that these steps read and write.
 */
package iot.chinamobile.iotchannel.smallAndMicroMarketModule.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import pritania.kotlin.netlibrary.base.BaseActivity
import pritania.kotlin.netlibrary.observer.ResponseObserver
import pritania.kotlin.netlibrary.scheduler.IoMainScheduler
import pritania.kotlin.netlibrary.utils.ViewUtils
import pritania.kotlin.netlibrary.view.recyclerview.adapter.OnItemClickListener

import iot.chinamobile.iotchannel.R
import iot.chinamobile.iotchannel.commonBean.ResBasePageBean
import iot.chinamobile.iotchannel.homeModule.activity.MainSearchSnActivity
import iot.chinamobile.iotchannel.smallAndMicroMarketModule.adapter.SmallMarketUserAdapter
import iot.chinamobile.iotchannel.smallAndMicroMarketModule.api.SmallMarketManager
import iot.chinamobile.iotchannel.smallAndMicroMarketModule.model.SmallMarketUserBean
import iot.chinamobile.iotchannel.utils.CacheUtils
import iot.chinamobile.iotchannel.widget.DialogHelper
import iot.chinamobile.iotchannel.widget.SmartRecyclerView
import iot.chinamobile.iotchannel.widget.DividerItemDecoration

class SearchXwCustomerActivity : BaseActivity(), View.OnClickListener, SmartRecyclerView.OnLoadListener {

    /**
     * Loaded in initView and replaced by an empty list when nothing is cached, so later code reads
     * it with !!; new keywords are appended at the end and shown in reverse.
     */
    private var searchHistory: MutableList<String>? = null
    /**
     * Assigned inside initView; the onLoad callbacks dereference it with !!, so they must not run
     * before initView.
     */
    private var refreshLayout: SwipeRefreshLayout? = null
    private var historyAdapter: HistoryAdapter? = null
    private var itemAdapter: SmallMarketUserAdapter? = null
    /**
     * Handed to the adapter when getItemAdapter first creates it.
     */
    private var userList: ArrayList<SmallMarketUserBean> = ArrayList()
    /**
     * Written only by performSearch and read by onLoad, so any load that runs before the first
     * search sends an empty keyword.
     */
    private var keyword = ""

    override fun layoutId(): Int {
        return R.layout.activity_area_search_info
    }

    override fun initView() {
        findViewById<EditText>(R.id.mEtSearchKey).hint = "输入小微市场客户或小微市场名称"
        findViewById<ImageView>(R.id.mIvSearchClearText).setVisibility(View.GONE)
        findViewById<TextView>(R.id.tv_search).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_clear).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_action_back).setOnClickListener(this)
        // The same cache key is written by performSearch and by the clear-history confirmation.
        searchHistory = CacheUtils.getArrayList("key_xw_customer_search_history")
        if (searchHistory == null) {
            searchHistory = ArrayList()
        }

        // Search and Done only hide the keyboard and consume the event; no search runs here, and
        // other actions return false so their default handling goes on.
        findViewById<EditText>(R.id.mEtSearchKey).setOnEditorActionListener { view: TextView?, actionId: Int, event: KeyEvent? ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE) {
                (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
                    .hideSoftInputFromWindow(findViewById<EditText>(R.id.mEtSearchKey).windowToken, 0)
                return@setOnEditorActionListener true
            }
            false
        }

        //初始化
        findViewById<SmartRecyclerView>(R.id.mSmartRV).apply {
            //渲染下拉刷新布局
            val refreshLayout2 = LayoutInflater.from(context).inflate(R.layout.view_swiperefresh, null)
            // The inflated view that holds this layout is later passed to setContentView as the
            // list content.
            refreshLayout = refreshLayout2.findViewById(R.id.mSwipeRefreshLayout)
            refreshLayout?.setColorSchemeResources(R.color.colorPrimary)
            //渲染RecyclerView布局
            val rv = refreshLayout2.findViewById<View>(R.id.mRecyclerView) as RecyclerView
            //分割线
            val divider = DividerItemDecoration(
                this@SearchXwCustomerActivity,
                ViewUtils.dipToPxContext(this@SearchXwCustomerActivity, 1f),
                Color.parseColor("#f2f2f2"),
                1
            )
            rv.addItemDecoration(divider)
            // getItemAdapter caches the adapter, so this list, the click listener and onLoad all
            // share one instance.
            rv.setAdapter(getItemAdapter())

            //重置数据
            refreshLayout?.setOnRefreshListener {
                // Pull-to-refresh reloads through the same retryLoad call that a new search uses.
                searchOnRefresh()
            }

            setEmptyView(LayoutInflater.from(context).inflate(R.layout.view_search_empty, null))
                .setLoadingViewRes(R.layout.view_list_loading)
                .setErrorViewRes(R.layout.view_list_error, R.id.tv_refresh)
                .setContentView(refreshLayout2, rv)
                .setBottomView(
                    R.layout.view_list_bottom_loading,
                    R.layout.view_list_bottom_error,
                    R.layout.view_list_bottom_no_more
                )
                .setOnLoadListener(this@SearchXwCustomerActivity)
                .setupRecyclerView()
        }

        getItemAdapter().setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(any: Any?, position: Int) {
                // The item is cast without a check, so the adapter must pass SmallMarketUserBean
                // instances.
                val item = any as SmallMarketUserBean
                val intent = Intent(this@SearchXwCustomerActivity, SmallAndMicroMarketCustomerInfoActivity::class.java)
                intent.putExtra("intent_data", "修改")
                intent.putExtra("intent_marketUserId", item.xwUserId)
                startActivity(intent)
            }
        })

        // With an empty history, this call hides the history views and shows the result list.
        showSearchHistory()
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_search -> performSearch()
            // On confirm, the in-memory list is cleared and an empty list is written to the cache
            // before the screen is redrawn.
            R.id.tv_clear -> DialogHelper(
            )
                .showConfirmDialog(this, object : DialogHelper.OnClickCompleteListener {
                    override fun onClickComplete(content: String?, btn: String?) {
                        searchHistory?.clear()
                        CacheUtils.putList("key_xw_customer_search_history", ArrayList<String>())
                        showSearchHistory()
                    }
                }, "取消", "确认", "确认清空历史记录?")
                .show()
            R.id.iv_action_back -> onBackPressed()
        }
    }


    override fun initData() {}

    override fun start() {}



    @SuppressLint("NotifyDataSetChanged")
    private fun showSearchHistory() {
        // A fresh adapter is created on every call. When history is empty it is never attached, so
        // the adapter already attached to the history list is notified instead.
        historyAdapter = HistoryAdapter()
        // The result list is shown here, but mLlSearchHistoryRoot is left as it is.
        if (searchHistory!!.size == 0) {
            findViewById<TextView>(R.id.tv_clear).setVisibility(View.GONE)
            findViewById<TextView>(R.id.mTvHistory).setVisibility(View.GONE)
            findViewById<View>(R.id.mSmartRV).setVisibility(View.VISIBLE)
            findViewById<RecyclerView>(R.id.mRvSearchHistory).adapter?.notifyDataSetChanged()
        } else {
            findViewById<TextView>(R.id.tv_clear).setVisibility(View.VISIBLE)
            findViewById<TextView>(R.id.mTvHistory).setVisibility(View.VISIBLE)
            findViewById<LinearLayout>(R.id.mLlSearchHistoryRoot).setVisibility(View.VISIBLE)
            findViewById<View>(R.id.mSmartRV).setVisibility(View.GONE)

            // Each non-empty call attaches a new adapter and a new layout manager.
            findViewById<RecyclerView>(R.id.mRvSearchHistory).setAdapter(historyAdapter)
            findViewById<RecyclerView>(R.id.mRvSearchHistory).layoutManager = LinearLayoutManager(this)

            historyAdapter?.notifyDataSetChanged()
        }
        // Runs in both branches after the history views are updated.
        findViewById<SmartRecyclerView>(R.id.mSmartRV).finishPaging(1)
    }

    private fun searchOnRefresh() {
        findViewById<SmartRecyclerView>(R.id.mSmartRV).retryLoad()
    }

    private fun performSearch() {
        findViewById<LinearLayout>(R.id.mLlSearchHistoryRoot).setVisibility(View.GONE)
        findViewById<View>(R.id.mSmartRV).setVisibility(View.VISIBLE)
        // The text is trimmed, so input made only of spaces becomes an empty keyword.
        keyword = findViewById<EditText>(R.id.mEtSearchKey).editableText.toString().trim()
        // Only keywords that are non-empty and not yet stored are added, and the whole list is
        // saved each time. For example, with [a, b], searching "a" changes nothing, so "a" does
        // not move to the top; searching "c" gives [a, b, c], which is shown as c, b, a.
        if (!searchHistory?.contains(keyword)!! && keyword.isNotEmpty()) {
            searchHistory?.add(this.keyword)
            CacheUtils.putList("key_xw_customer_search_history", searchHistory)
        }
        // The history list is not redrawn here; a new keyword appears the next time
        // showSearchHistory runs.
        findViewById<SmartRecyclerView>(R.id.mSmartRV).retryLoad()
    }

    /**
     * Reads the activity's searchHistory directly instead of holding its own copy.
     */
    inner class HistoryAdapter : RecyclerView.Adapter<MainSearchSnActivity.SearchHistoryHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MainSearchSnActivity.SearchHistoryHolder {
            return MainSearchSnActivity.SearchHistoryHolder(LayoutInflater.from(this@SearchXwCustomerActivity).inflate(R.layout.item_main_search_history, parent, false))
        }

        override fun onBindViewHolder(holder: MainSearchSnActivity.SearchHistoryHolder, position: Int) {
            // Positions index the reversed list, so the newest keyword comes first; with three
            // entries, position 0 is the last one added.
            holder.getNameView()!!.text = searchHistory!!.reversed()[position]
            // Tapping an entry puts it in the search box and runs the same path as the search
            // button.
            holder.itemView.setOnClickListener { v: View ->
                findViewById<EditText>(R.id.mEtSearchKey).setText(
                    searchHistory!!.reversed()[position]
                )
                performSearch()
            }
        }

        override fun getItemCount(): Int {
            // Caps the display at 20 rows. With 25 stored keywords, only the newest 20 appear,
            // because rows come from the reversed list; the stored list itself is never trimmed.
            return if (searchHistory == null) 0 else if (searchHistory!!.size <= 20) searchHistory!!.size else 20
        }
    }

    //获取适配器
    private fun getItemAdapter(): SmallMarketUserAdapter {
        // Creates the adapter on first use and returns the same one afterwards.
        return if (itemAdapter == null) {
            itemAdapter = SmallMarketUserAdapter(this, userList, R.layout.item_area_info)
            itemAdapter as SmallMarketUserAdapter
        } else {
            itemAdapter as SmallMarketUserAdapter
        }
    }

    override fun onLoad(page: Int) {
        // Asks for ten users per page and uses the keyword as it stands when the call is made.
        SmallMarketManager.smallMarketApi.pageUsers(page,10, keyword)
            .compose(IoMainScheduler())
            .subscribe(object : ResponseObserver<ResBasePageBean<SmallMarketUserBean>>() {
                // On failure, the message is shown, the list is told the requested page finished,
                // and the refresh spinner stops.
                override fun showError(errorMsg: String) {
                    shortShow(errorMsg)
                    findViewById<SmartRecyclerView>(R.id.mSmartRV).finishLoad(page)
                    refreshLayout!!.isRefreshing = false
                }

                override fun handleData(data: ResBasePageBean<SmallMarketUserBean>) {
                    // Whether to replace or append depends on the pageIndex in the response, not
                    // on the requested page: 1 replaces the users, and any other value appends
                    // them.
                    if (data.pageIndex == 1) {
                        getItemAdapter().setUsers(data.data)
                    } else {
                        getItemAdapter().appendUsers(data.data)
                    }
                    // Both success and failure stop the refresh spinner, so a pull-to-refresh
                    // always ends.
                    findViewById<SmartRecyclerView>(R.id.mSmartRV).finishPaging(page)
                    refreshLayout!!.isRefreshing = false
                }
            })
    }

}
