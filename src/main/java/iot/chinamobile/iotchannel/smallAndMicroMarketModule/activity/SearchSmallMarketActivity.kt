/*
 * Runs a search screen for small-micro markets: it keeps a keyword history in SpUtils under one
 * key, shows it as a list, and pages server results into a SmartRecyclerView. initView wires the
 * views, loads the stored history and must assign swipeRefresh before refreshHistory runs, since
 * refreshHistory and the load callbacks dereference it with !!. A search, started by the search
 * button or a history row, stores the trimmed keyword, hides the history panel and asks the pager
 * to reload. The pager reports page numbers to onLoad, which fetches ten markets for the keyword
 * and the user's department code and replaces or appends adapter items.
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

import iot.chinamobile.iotchannel.MyApplication
import iot.chinamobile.iotchannel.R
import iot.chinamobile.iotchannel.commonBean.ResBasePageBean
import iot.chinamobile.iotchannel.homeModule.activity.MainSearchSnActivity
import iot.chinamobile.iotchannel.smallAndMicroMarketModule.adapter.SmallMarketAdapter
import iot.chinamobile.iotchannel.smallAndMicroMarketModule.api.SmallMarketManager
import iot.chinamobile.iotchannel.smallAndMicroMarketModule.model.SmallMarketListBean
import iot.chinamobile.iotchannel.utils.SpUtils
import iot.chinamobile.iotchannel.widget.ConfirmDialog
import iot.chinamobile.iotchannel.widget.SmartRecyclerView

import iot.chinamobile.iotchannel.widget.ListDividerDecoration

/**
 * 小微市场搜索
 */
class SearchSmallMarketActivity : BaseActivity(), View.OnClickListener, SmartRecyclerView.OnLoadListener {

    /**
     * Keywords in the order they were first searched; the history list shows it reversed so the
     * newest sits on top. Null only until initView assigns it.
     */
    private var searchHistory: MutableList<String>? = null
    private var historyAdapter: SearchHistoryAdapter? = null
    private var swipeRefresh: SwipeRefreshLayout? = null
    /**
     * Backing list given to itemAdapter when the lazy delegate first builds it; later pages reach
     * the adapter through setItems and appendItems.
     */
    private var searchResults = ArrayList<SmallMarketListBean>()
    private val itemAdapter: SmallMarketAdapter by lazy {
        SmallMarketAdapter(this, searchResults, R.layout.item_area_info)
    }
    /**
     * Trimmed search-box text from the last performSearch; onLoad sends it with every page
     * request, so refreshes and later pages reuse the same keyword.
     */
    private var keyword: String = ""

    override fun layoutId(): Int {
        return R.layout.activity_area_search_info
    }

    override fun initView() {
        findViewById<EditText>(R.id.mEtSearchKey).hint = "请输入小微市场名称"
        findViewById<ImageView>(R.id.mIvSearchClearText).visibility = View.GONE //隐藏图标
        findViewById<TextView>(R.id.tv_search).setOnClickListener(this) //搜索
        findViewById<TextView>(R.id.tv_clear).setOnClickListener(this) //清空
        findViewById<ImageView>(R.id.iv_action_back).setOnClickListener(this) //返回


        //读取sp缓存的历史搜索
        val localHistory = SpUtils.getList("key_xw_market_search_history")
        // Falls back to an empty mutable list so the later add, clear and !! uses always have a
        // list to work on.
        searchHistory = localHistory ?: mutableListOf()
        //输入框输入回车事件的回调监听器
        findViewById<EditText>(R.id.mEtSearchKey).setOnEditorActionListener { v, actionId, event ->
            return@setOnEditorActionListener onEditorAction(v, actionId, event)
        }

        //创建并配置下拉刷新和分页加载控件
        val searchResult = findViewById<SmartRecyclerView>(R.id.mSmartRV)
        // Inflated without a parent because setContentView below hands it to the
        // SmartRecyclerView, which hosts it together with the inner RecyclerView.
        val refreshContentView = LayoutInflater.from(searchResult.context).inflate(R.layout.view_swiperefresh, null)
        swipeRefresh = refreshContentView.findViewById(R.id.mSwipeRefreshLayout) //获取下拉刷新控件
        swipeRefresh?.setColorSchemeResources(R.color.colorPrimary)
        val rv = refreshContentView.findViewById<RecyclerView>(R.id.mRecyclerView)
        // Draws a divider of 1dp, converted to pixels, between result rows.
        rv.addItemDecoration(ListDividerDecoration(this, ViewUtils.dipToPxContext(this@SearchSmallMarketActivity, 1f), Color.parseColor("#f2f2f2"), 1))
        //下拉刷新监听回调
        swipeRefresh?.setOnRefreshListener {
            reloadResults()
        }
        rv.adapter = itemAdapter
        val emptyView = LayoutInflater.from((findViewById<SmartRecyclerView>(R.id.mSmartRV)).context).inflate(R.layout.view_search_empty, null)
        //给SmartRecyclerView设置界面配置
        findViewById<SmartRecyclerView>(R.id.mSmartRV).setEmptyView(emptyView)
                .setLoadingViewRes(R.layout.view_list_loading)
                .setErrorViewRes(R.layout.view_list_error, R.id.tv_refresh)
                .setContentView(refreshContentView, rv)
                .setBottomView(R.layout.view_list_bottom_loading,
                        R.layout.view_list_bottom_error,
                        R.layout.view_list_bottom_no_more)
                .setOnLoadListener(this)
                .setupRecyclerView()

        // Opens the market detail screen in edit mode ("修改") for the tapped row, passing its
        // xwMarketId.
        itemAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(obj: Any?, position: Int) {
                val listItem = obj as SmallMarketListBean
                val intent = Intent(this@SearchSmallMarketActivity, SmallMicroMarketInfoActivity::class.java)
                intent.putExtra("intent_data","修改")
                intent.putExtra("intent_marketId",listItem.xwMarketId)
                startActivity(intent)
            }

        })

        //更新历史记录
        refreshHistory()
    }

    /**
     * Only hides the soft keyboard for the search or done keys and consumes them; any other action
     * returns false so the EditText handles it as usual.
     */
    private fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
        if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE) {
            val manager: InputMethodManager = this.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            manager.hideSoftInputFromWindow(findViewById<EditText>(R.id.mEtSearchKey).windowToken, 0)
            return true
        }
        return false
    }

    override fun initData() {}

    override fun onClick(v: View) {
        when (v.id) {
            R.id.iv_action_back -> {
                onBackPressed()
            }
            R.id.tv_clear -> {
                val dialog = ConfirmDialog()
                dialog.showDoubleDialog(this, object : ConfirmDialog.OnCompleteListener {
                    override fun onClickComplete(content: String?, btn: String?) {
                        searchHistory?.clear()
                        // Saves an empty list so the cleared history does not come back the next
                        // time the screen opens.
                        SpUtils.putList("key_xw_market_search_history", mutableListOf())
                        refreshHistory()
                    }
                }, "取消", "确认", "确认清空历史记录?").show()

            }
            R.id.tv_search -> {
                performSearch()
            }

        }

    }

    override fun start() {

    }

    inner class SearchHistoryAdapter : RecyclerView.Adapter<MainSearchSnActivity.SearchHistoryHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MainSearchSnActivity.SearchHistoryHolder {
            val view = LayoutInflater.from(this@SearchSmallMarketActivity)
                    .inflate(R.layout.item_main_search_history, parent, false)
            return MainSearchSnActivity.SearchHistoryHolder(view)
        }

        override fun onBindViewHolder(holder: MainSearchSnActivity.SearchHistoryHolder, position: Int) {
            // The list is reversed on each bind, so position 0 is the most recently added keyword.
            holder.getNameView()!!.text = searchHistory!!.reversed()[position]
            holder.itemView.setOnClickListener { bindItemClick(holder, position, it) }
        }

        private fun bindItemClick(holder: MainSearchSnActivity.SearchHistoryHolder, position: Int, view: View) {
            // Runs on each tap of a row, filling the search box and starting the search.
            //搜索框输入历史记录位置对应的数据
            findViewById<EditText>(R.id.mEtSearchKey).setText(searchHistory!!.reversed()[position])
            //搜索
            performSearch()
        }

        override fun getItemCount(): Int {
            // Caps the list at 20 rows. With 25 stored keywords, 20 rows show, and since rows
            // index the reversed list they are the 20 newest.
            return if (null == searchHistory) 0 else if (searchHistory!!.size > 20) 20 else searchHistory!!.size
        }
    }

    /**
     * 给搜索历史界面设置数据
     */
    @SuppressLint("NotifyDataSetChanged")
    private fun refreshHistory() {
        // A new adapter is built and attached on every refresh, so the list always shows the
        // current history.
        historyAdapter = SearchHistoryAdapter()

        // With no history, the title and clear button are hidden and the results pager is shown
        // instead.
        if (searchHistory!!.size == 0) {
            findViewById<TextView>(R.id.mTvHistory).visibility = View.GONE //搜索历史标题
            findViewById<TextView>(R.id.tv_clear).visibility = View.GONE //清空
            findViewById<RecyclerView>(R.id.mRvSearchHistory).adapter = historyAdapter
            historyAdapter?.notifyDataSetChanged()
            findViewById<SmartRecyclerView>(R.id.mSmartRV).visibility = View.VISIBLE
        } else {
            findViewById<TextView>(R.id.mTvHistory).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_clear).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.mLlSearchHistoryRoot).visibility = View.VISIBLE //搜索历史
            findViewById<SmartRecyclerView>(R.id.mSmartRV).visibility = View.GONE //smartRecyclerView组件，显示搜索的内容
            findViewById<RecyclerView>(R.id.mRvSearchHistory).adapter = historyAdapter //用于显示搜索的历史记录
            findViewById<RecyclerView>(R.id.mRvSearchHistory).layoutManager = LinearLayoutManager(this)
            historyAdapter?.notifyDataSetChanged()
        }

        // Resets the pager to page 1 and stops any running pull-to-refresh spinner after the
        // history view changes.
        findViewById<SmartRecyclerView>(R.id.mSmartRV).finishPaging(1)//通知分页完成
        swipeRefresh!!.isRefreshing = false //刷新停止
    }

    private fun performSearch() {

        //隐藏搜索历史
        findViewById<LinearLayout>(R.id.mLlSearchHistoryRoot).visibility = View.GONE
        val pagerView = findViewById<SmartRecyclerView>(R.id.mSmartRV) //SmartRecyclerView组件，显示搜索的内容
        //切换成可见状态
        pagerView.visibility = View.VISIBLE
        // 获取输入框搜索关键字
        keyword = findViewById<EditText>(R.id.mEtSearchKey).editableText.toString().trim()

        //添加到搜索历史记录
        if (!searchHistory!!.contains(keyword) && !keyword.isEmpty()) { //搜索关键词不在历史记录并且不为空
            searchHistory?.add(keyword)
            SpUtils.putList("key_xw_market_search_history", searchHistory)
        }
        //重新加载
        findViewById<SmartRecyclerView>(R.id.mSmartRV).retryLoad()
    }

    /**
     * Called by the SmartRecyclerView registered with setOnLoadListener(this); requests pages of
     * 10. Without a logged-in userBean it returns before any request.
     */
    override fun onLoad(page: Int) {
        val userBean = MyApplication.getInstance().userBean
        if (userBean == null) {
            return
        }

        SmallMarketManager.smallMarketApi
                .pageMarkets(page, 10, keyword, userBean.deptCode)
                .compose(IoMainScheduler())
                .subscribe(object : ResponseObserver<ResBasePageBean<SmallMarketListBean>>() {
                    // Shows the message, reports the failed page to the pager so it can show its
                    // error view, and stops the refresh spinner.
                    override fun showError(errorMsg: String) {
                        shortShow(errorMsg)
                        findViewById<SmartRecyclerView>(R.id.mSmartRV).finishLoad(page)
                        swipeRefresh!!.isRefreshing = false
                    }

                    override fun handleData(data: ResBasePageBean<SmallMarketListBean>) {
                        // Branches on the pageIndex returned by the server, not the requested
                        // page: page 1 replaces all rows, so a new keyword clears old results,
                        // while page 2 and later append.
                        if (data.pageIndex == 1) {
                            itemAdapter.setItems(data.data)
                        } else {
                            itemAdapter.appendItems(data.data)
                        }
                        // Tells the pager the page finished so it can update its bottom loading
                        // view, then stops the refresh spinner.
                        findViewById<SmartRecyclerView>(R.id.mSmartRV).finishPaging(page)
                        swipeRefresh!!.isRefreshing = false
                    }
                })
    }


    /**
     * 重新加载
     */
    private fun reloadResults() {
        // Pull-to-refresh reloads the current keyword through the pager, the same way
        // performSearch does, but without touching the history.
        findViewById<SmartRecyclerView>(R.id.mSmartRV).retryLoad()
    }
}
