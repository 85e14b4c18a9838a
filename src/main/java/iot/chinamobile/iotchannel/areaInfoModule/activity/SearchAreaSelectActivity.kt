/*
 * Lets the user search residential areas by keyword, page through the results, pick one entry and
 * hand it back to the calling screen. initView sets up the search box, the buttons and a
 * SmartRecyclerView wrapped in pull-to-refresh, then runs search(). search() stores the trimmed
 * keyword and calls retryLoad on the list, which has this activity registered as its load
 * listener. onLoad queries queryCityAreas ten rows per page and fills the shared areas list that
 * the adapter displays. Item clicks mark the clicked entry as the selected one, and the start
 * button returns it with result code 102.
 */
package iot.chinamobile.iotchannel.areaInfoModule.activity

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import pritania.kotlin.netlibrary.base.BaseActivity
import pritania.kotlin.netlibrary.observer.ResponseObserver
import pritania.kotlin.netlibrary.scheduler.IoMainScheduler
import pritania.kotlin.netlibrary.utils.ViewUtils
import pritania.kotlin.netlibrary.view.recyclerview.adapter.OnItemClickListener
import iot.chinamobile.iotchannel.R
import iot.chinamobile.iotchannel.areaInfoModule.adapter.SelectAreaAdapter
import iot.chinamobile.iotchannel.areaInfoModule.api.AreaManager
import iot.chinamobile.iotchannel.areaInfoModule.bean.SelectAreaData
import iot.chinamobile.iotchannel.areaInfoModule.bean.SelectAreaListBean
import iot.chinamobile.iotchannel.widget.SmartRecyclerView
import iot.chinamobile.iotchannel.widget.DividerItemDecoration

class SearchAreaSelectActivity : BaseActivity(), View.OnClickListener,
    SmartRecyclerView.OnLoadListener {

    private var confirm: AlertDialog? = null

    /**
     * The adapter gets this same list at construction, and onLoad changes it in place, so
     * replacing the reference would detach the adapter from new results.
     */
    private var areas: java.util.ArrayList<SelectAreaData> = arrayListOf<SelectAreaData>()

    /**
     * Lazy so the adapter is first built inside initView, after the activity exists as a Context.
     */
    private val itemAdapter by lazy {
        SelectAreaAdapter(this, areas, R.layout.item_stock_preout_employee)
    }

    /**
     * Read by onLoad for every page, so pull-to-refresh and later pages reuse the keyword from the
     * last search.
     */
    private var keyword: String = ""
    /**
     * Held as a field so the onLoad callbacks can stop the refresh spinner.
     */
    private var swipeRefresh: SwipeRefreshLayout? = null

    override fun start() {

    }

    override fun layoutId(): Int {
        return R.layout.activity_empty_search_info
    }

    override fun initView() {
        val etSearch = findViewById<EditText>(R.id.et_search)
        etSearch.hint = "请输入小区名"
        findViewById<ImageView>(R.id.iv_clear).visibility = View.GONE
        findViewById<TextView>(R.id.tv_search).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_action_back).setOnClickListener(this)
        findViewById<Button>(R.id.btnStart).setOnClickListener(this)

        // Only the search and done keys are consumed, and they just hide the keyboard; the query
        // itself runs from the tv_search click.
        etSearch.setOnEditorActionListener { _, actionId, _ ->
            var handled = false
            if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE) {
                //隐藏软键盘
                val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(
                    findViewById<EditText>(R.id.et_search).windowToken,
                    0
                )
                handled = true
            }
            handled
        }

        findViewById<SmartRecyclerView>(R.id.mRecyclerView)!!.apply {
            //初始化SwipeRefreshLayout

            val refreshView = LayoutInflater.from(this.context).inflate(
                R.layout.view_swiperefresh,
                null
            )
            // The refresh layout comes from the separately inflated view_swiperefresh, not from
            // the activity layout.
            swipeRefresh = refreshView.findViewById(R.id.mSwipeRefreshLayout)
            swipeRefresh?.setColorSchemeResources(R.color.colorPrimary)
            // A pull reloads the list through retryLoad with the stored keyword.
            swipeRefresh?.setOnRefreshListener {
                refreshList(this@SearchAreaSelectActivity)
            }

            //获取SwipeRefreshLayout 中recyclerView  并设置数据
            val recyclerView = refreshView.findViewById<RecyclerView>(
                R.id.mRecyclerView
            )

            //添加分割线
            recyclerView.addItemDecoration(
                DividerItemDecoration(
                    this@SearchAreaSelectActivity,
                    ViewUtils.dipToPxContext(this@SearchAreaSelectActivity, 1f),
                    Color.parseColor("#f2f2f2"),
                    1
                )
            )

            recyclerView.adapter = itemAdapter

            //设置 列表为空时的 emptyView
            val emptyView = LayoutInflater.from(this.context).inflate(
                R.layout.view_search_empty,
                null
            )


            setEmptyView(emptyView)
                .setLoadingViewRes(R.layout.view_list_loading)
                //设置 网络加载错误时的 错误view 以及错误view中 改变其状态 的view的id(如下代码中tv_refresh)
                .setErrorViewRes(R.layout.view_list_error, R.id.tv_refresh)
                /** 设置加载成功时 真正的contentView 该项目中为 swipeRefreshLayout (包含了其下的recyclerView)
                 * 同时设置需要改变状态的view 分别为 reyclerView 和 swipeRefreshLayout*/
                .setContentView(
                    refreshView,
                    recyclerView
                )
                //设置加载更多时各种view
                .setBottomView(
                    R.layout.view_list_bottom_loading,
                    R.layout.view_list_bottom_error,
                    R.layout.view_list_bottom_no_more
                )
                //设置刷新、加载的回调
                .setOnLoadListener(this@SearchAreaSelectActivity)
                //初始化
                .setupRecyclerView()
        }

        itemAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(dataObj: Any?, position: Int) {
                // All entries are cleared first, so the clicked one is always 0 here and always
                // becomes 1. For example, tapping an entry that is already selected leaves it
                // selected.
                val areaData = dataObj as SelectAreaData
                for (data in areas) {
                    data.selected = 0
                }
                if (areaData.selected == 0) {
                    areaData.selected = 1
                } else {
                    areaData.selected = 0
                }
                // Redraws the list so the new selected flags show.
                findViewById<SmartRecyclerView>(R.id.mRecyclerView).refreshState()
            }
        })

        // Initial load, using whatever the search box holds when the screen opens.
        search()

    }

    override fun initData() {
    }


    private fun search() {

        // Trimmed so surrounding spaces do not change the query.
        keyword = findViewById<EditText>(R.id.et_search).editableText.toString().trim()
        findViewById<SmartRecyclerView>(R.id.mRecyclerView)!!.retryLoad()
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_search -> {
                search()
            }
            R.id.iv_action_back -> {
                onBackPressed()
            }
            // The click handler keeps at most one entry with selected == 1, so at most one result
            // is set. The launching intent is reused when present, and the entry goes back under
            // the "selectArea" extra.
            R.id.btnStart -> {
                var hasSelected = false
                for (data in areas) {
                    if (data.selected == 1) {
                        hasSelected = true
                        val intent =
                            if (getIntent() == null) Intent() else getIntent()
                        intent.putExtra("selectArea", data)
                        setResult(102, intent)
                        finish()
                    }
                }

                // Shown only when no entry is marked.
                if (!hasSelected) {
                    shortShow("请选择小区")
                }
            }

        }
    }

    /**
     * 分页加载回调
     * @param pageNum Int
     */
    override fun onLoad(pageNum: Int) {

        // Page size is fixed at 10, and the keyword comes from the last search() call.
        AreaManager.areaApi.queryCityAreas(
            pageNum, 10, keyword
        )
            .compose(IoMainScheduler())
            .subscribe(object : ResponseObserver<SelectAreaListBean>() {
                override fun handleData(data: SelectAreaListBean) {

                    // Page 1 means a new search or a refresh, so old rows are dropped. For
                    // example, page 1 with 10 rows leaves 10 items, and page 2 with 10 more makes
                    // 20.
                    if (pageNum == 1) {
                        areas.clear()
                        areas.addAll(data.data);
                    } else {
                        areas.addAll(data.data);
                    }

                    // Tells the list which page finished so it can update its paging state.
                    findViewById<SmartRecyclerView>(R.id.mRecyclerView)
                        ?.finishPaging(pageNum)
                    // The refresh spinner is cleared here and in showError.
                    swipeRefresh?.setRefreshing(false)
                }

                // On failure the current rows stay as they are. finishLoad gets the page number so
                // the list can show its error state for that page.
                override fun showError(errorMsg: String) {
                    shortShow(errorMsg)
                    findViewById<SmartRecyclerView>(R.id.mRecyclerView)?.finishLoad(pageNum)
                    swipeRefresh?.setRefreshing(false)
                }
            })
    }

    /**
     * Accessor for the confirm dialog; this class never creates one itself.
     */
    fun getConfirm(): AlertDialog? {
        return confirm
    }

    fun setConfirm(confirm: AlertDialog?) {
        this.confirm = confirm
    }

    companion object {
        const val SELECT_SALE_PERSON = 0x01
    }


    /**
     * Called from the pull-to-refresh listener with this activity passed in explicitly.
     */
    private fun refreshList(activity: SearchAreaSelectActivity) {
        activity.findViewById<SmartRecyclerView>(R.id.mRecyclerView)!!.retryLoad()
    }

}
