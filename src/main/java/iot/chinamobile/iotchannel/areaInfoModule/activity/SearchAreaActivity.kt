/*
 * Searches areas by community name and keeps a persisted history of search terms. initView loads
 * the history through CacheUtils and wires the input, buttons and a swipe-refresh list into the
 * SmartRecyclerView, which takes this activity as its load listener. performSearch records the
 * trimmed term in communityName and the history, swaps the history panel for the results, and
 * calls retryLoad. onLoad then pages through AreaManager.areaApi with that name, replacing or
 * appending adapter items. refreshLayout and searchHistory are only set inside initView, so every
 * later method depends on it having run first.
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
import iot.chinamobile.iotchannel.areaInfoModule.activity.SearchAreaViewIds as ViewIds
import iot.chinamobile.iotchannel.areaInfoModule.adapter.AreaDataAdapter
import iot.chinamobile.iotchannel.areaInfoModule.api.AreaManager
import iot.chinamobile.iotchannel.areaInfoModule.model.AreaData
import iot.chinamobile.iotchannel.areaInfoModule.model.AreaListBody
import iot.chinamobile.iotchannel.homeModule.activity.MainSearchSnActivity
import iot.chinamobile.iotchannel.utils.CacheUtils
import iot.chinamobile.iotchannel.widget.ConfirmDialog
import iot.chinamobile.iotchannel.widget.SmartRecyclerView

import iot.chinamobile.iotchannel.widget.DividerItemDecoration

class SearchAreaActivity : BaseActivity(), View.OnClickListener,
    SmartRecyclerView.OnLoadListener {


    /**
     * Found inside the inflated view_swiperefresh layout during initView, then dereferenced with
     * !! in onLoad and refreshHistoryView.
     */
    private var refreshLayout: SwipeRefreshLayout? = null
    /**
     * Held oldest first, because new terms are appended; the history adapter reverses it for
     * display.
     */
    private var searchHistory: MutableList<String>? = null
    private var historyAdapter: SearchHistoryAdapter? = null
    private var areaList: ArrayList<AreaData> = ArrayList()
    /**
     * Lazy, so the adapter is built when initView first attaches it, sharing areaList as its
     * backing list.
     */
    private val itemAdapter: AreaDataAdapter by lazy {
        AreaDataAdapter(this, areaList, R.layout.item_area_info)
    }
    /**
     * Trimmed query that every page request sends; only performSearch sets it, so it is empty
     * until the first search.
     */
    var communityName: String=""
    companion object {
        private const val SEARCH_HISTORY_KEY = "key_sale_emp_search_history"
        /**
         * Caps the number of history rows shown; the stored list itself is not trimmed here.
         */
        private const val SEARCH_HISTORY_SIZE = 20
    }

    override fun layoutId() = R.layout.activity_area_search_info

    override fun initView() {
        findViewById<EditText>(ViewIds.searchInput).hint = "请输入小区名称"
        findViewById<ImageView>(ViewIds.searchBarIcon).visibility = View.GONE
        findViewById<TextView>(ViewIds.searchButton).setOnClickListener(this)
        findViewById<TextView>(ViewIds.clearHistoryButton).setOnClickListener(this)
        findViewById<ImageView>(ViewIds.backButton).setOnClickListener(this)


        // A missing cache entry becomes an empty list, so the later !! accesses on searchHistory
        // do not throw.
        searchHistory = CacheUtils.getList<String>(SEARCH_HISTORY_KEY) ?: mutableListOf()
        // The IME search or done action only hides the keyboard and consumes the event; searching
        // runs only from the search button or a history row.
        findViewById<EditText>(ViewIds.searchInput).setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE) {
                val inputMethodManager =
                    getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                inputMethodManager.hideSoftInputFromWindow(
                    findViewById<EditText>(ViewIds.searchInput).windowToken, 0
                )
                true
            } else {
                false
            }
        }
        // Inflated with no parent because SmartRecyclerView receives it later through
        // setContentView.
        val layoutInflater = LayoutInflater.from(findViewById<SmartRecyclerView>(ViewIds.resultRecyclerView).context)
        val swipeRefreshLayout =
            layoutInflater.inflate(R.layout.view_swiperefresh, null)
        refreshLayout = swipeRefreshLayout.findViewById(R.id.mSwipeRefreshLayout)
        refreshLayout?.setColorSchemeResources(R.color.colorPrimary)
        val mRecyclerView: RecyclerView = swipeRefreshLayout.findViewById(R.id.mRecyclerView)
        mRecyclerView.addItemDecoration(
            DividerItemDecoration(
                this, ViewUtils.dipToPxContext(this, 1f), Color.parseColor("#f2f2f2"),
                1
            )
        )
        mRecyclerView.adapter =itemAdapter
        // Pull-to-refresh reloads results through retryLoad, reusing the current communityName.
        refreshLayout?.setOnRefreshListener {
            refreshSearchResults(this)
        }

        val emptyView =
            LayoutInflater.from(findViewById<SmartRecyclerView>(ViewIds.resultRecyclerView).context)
                .inflate(R.layout.view_search_empty, null)
        // The inflated search-empty layout is the view shown when a search finds nothing.
        findViewById<SmartRecyclerView>(ViewIds.resultRecyclerView).setEmptyView(emptyView)
            .setLoadingViewRes(R.layout.view_list_loading)
            .setErrorViewRes(R.layout.view_list_error, R.id.tv_refresh)
            .setContentView(swipeRefreshLayout, mRecyclerView)
            .setBottomView(
                R.layout.view_list_bottom_loading,
                R.layout.view_list_bottom_error,
                R.layout.view_list_bottom_no_more
            )
            .setOnLoadListener(this@SearchAreaActivity)
            .setupRecyclerView()
        // Items are cast to AreaData, and the tapped item's communityId is passed to
        // AreaInfoEditActivity.
        itemAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(o: Any?, position: Int) {
                val areaData = o as AreaData
                val intent = Intent(this@SearchAreaActivity, AreaInfoEditActivity::class.java)
                intent.putExtra("intent_data", "修改")
                intent.putExtra("communityId", areaData.communityId)
                startActivity(intent)
            }
        })

        // Runs last because it calls finishPaging and dereferences refreshLayout, both of which
        // are set up above.
        refreshHistoryView()


    }

    override fun initData() {
    }

    override fun start() {
    }

    /**
     * Dispatches on raw R.id values, while the listeners were registered through the ViewIds
     * aliases.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.iv_action_back -> onBackPressed()
            R.id.tv_clear -> {
                // On confirmation, the in-memory list is cleared and an empty list is written to
                // the cache, so the history stays empty after a restart.
                ConfirmDialog().showDoubleDialog(this
                        ,
                        object : ConfirmDialog.OnCompleteListener {
                            override fun onClickComplete(content: String?, btn: String?) {
                                searchHistory?.clear()
                                CacheUtils.putList(SEARCH_HISTORY_KEY, ArrayList<String>())
                                refreshHistoryView()
                            }
                        },
                        "取消",
                        "确定", "确认清空历史记录?"
                ).show()
            }
            R.id.tv_search -> performSearch()
            else -> {
            }
        }
    }

    /**
     * Does nothing when no user bean is present. Otherwise it requests pages of 10 for
     * communityName.
     */
    override fun onLoad(page: Int) {
        if (MyApplication.getInstance().userBean == null) {
            return
        }

        AreaManager.areaApi
            .queryAreasByName(page, 10,communityName).compose(IoMainScheduler())
            .subscribe(object : ResponseObserver<AreaListBody>() {
                override fun handleData(data: AreaListBody) {
                    // Uses the pageIndex from the response rather than the page argument:
                    // pageIndex 1 replaces the list, and pageIndex 2 or higher appends to it.
                    if (data.pageIndex == 1) {
                        itemAdapter.setAreas(data.data)
                    } else {
                        itemAdapter.addAreas(data.data)
                    }
                    findViewById<SmartRecyclerView>(ViewIds.resultRecyclerView).finishPaging(page)
                    refreshLayout!!.isRefreshing = false
                }

                // On failure the message is shown and finishLoad is called instead of
                // finishPaging, and the refresh spinner is stopped.
                override fun showError(errorMsg: String) {
                    shortShow(errorMsg)
                    findViewById<SmartRecyclerView>(ViewIds.resultRecyclerView).finishLoad(page)
                    refreshLayout!!.isRefreshing = false
                }
            })

    }

    private fun refreshHistoryView() {
        // A new adapter is made on every call and both branches attach it to the history list.
        historyAdapter = SearchHistoryAdapter()
        // With an empty history, the clear button and title are hidden and the results list is
        // shown. With entries present, the history layout is shown over the results and gets a
        // LinearLayoutManager.
        if (searchHistory!!.size == 0) {
            findViewById<TextView>(ViewIds.clearHistoryButton).visibility = View.GONE
            findViewById<TextView>(ViewIds.historyTitle).visibility = View.GONE
            findViewById<SmartRecyclerView>(ViewIds.resultRecyclerView).visibility = View.VISIBLE
            findViewById<RecyclerView>(ViewIds.historyRecyclerView).adapter = historyAdapter
            historyAdapter?.notifyDataSetChanged()
        } else {
            findViewById<LinearLayout>(ViewIds.historyLayout).visibility = View.VISIBLE
            findViewById<SmartRecyclerView>(ViewIds.resultRecyclerView).visibility = View.GONE
            findViewById<TextView>(ViewIds.clearHistoryButton).visibility = View.VISIBLE
            findViewById<TextView>(ViewIds.historyTitle).visibility = View.VISIBLE
            findViewById<RecyclerView>(ViewIds.historyRecyclerView).adapter = historyAdapter
            findViewById<RecyclerView>(ViewIds.historyRecyclerView).layoutManager = LinearLayoutManager(this)
            historyAdapter?.notifyDataSetChanged()
        }
        // Called after both branches, so the results list is reset to page 1 and the spinner stops
        // on every redraw.
        findViewById<SmartRecyclerView>(ViewIds.resultRecyclerView).finishPaging(1)
        refreshLayout!!.isRefreshing = false
    }


    /**
     * Reaches the SmartRecyclerView through the given activity and asks it to load again.
     */
    private fun refreshSearchResults(activity: SearchAreaActivity) {
        activity.findViewById<SmartRecyclerView>(ViewIds.resultRecyclerView).retryLoad()
    }


    /**
     * Shows the results and hides the history panel before reading the input, so a search always
     * ends on the results view.
     */
    private fun performSearch() {
        findViewById<LinearLayout>(ViewIds.historyLayout).visibility = View.GONE
        findViewById<SmartRecyclerView>(ViewIds.resultRecyclerView).visibility = View.VISIBLE
        communityName = findViewById<EditText>(ViewIds.searchInput).editableText.toString().trim()
        // Blank terms and duplicates are skipped. Searching "A" twice stores it once and leaves it
        // at its original position, so the repeat does not move to the top.
        if (!searchHistory!!.contains(communityName) && communityName.length > 0) {
            searchHistory?.add(communityName)
            // The whole list is written back on each new term.
            CacheUtils.putList(SEARCH_HISTORY_KEY, searchHistory)
        }
        findViewById<SmartRecyclerView>(ViewIds.resultRecyclerView).retryLoad()
    }


    // Lists the saved search terms, newest first
    inner class SearchHistoryAdapter : RecyclerView.Adapter<MainSearchSnActivity.SearchHistoryHolder>() {

        /**
         * Reuses the holder class from MainSearchSnActivity along with the
         * item_main_search_history layout.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MainSearchSnActivity.SearchHistoryHolder {
            val holder = LayoutInflater.from(this@SearchAreaActivity)
                    .inflate(R.layout.item_main_search_history, parent, false)
            return MainSearchSnActivity.SearchHistoryHolder(holder)
        }

        override fun onBindViewHolder(holder: MainSearchSnActivity.SearchHistoryHolder, position: Int) {
            // The list is reversed on every bind, so for [a, b, c] position 0 shows "c".
            holder.getNameView()!!.text = searchHistory!!.reversed()[position]
            holder.itemView
                    .setOnClickListener {
                        val search = findViewById<EditText>(ViewIds.searchInput)
                        // Writes the term into the input first, because performSearch reads the
                        // query from that field.
                        search.setText(searchHistory!!.reversed()[position])
                        performSearch()
                    }

        }

        /**
         * Shows min(size, 20) rows; with 25 stored terms, the 20 newest appear because of the
         * reversal.
         */
        override fun getItemCount(): Int = searchHistory
                ?.let { if (it.size <= SEARCH_HISTORY_SIZE) it.size else SEARCH_HISTORY_SIZE }
                ?: 0
    }


}
