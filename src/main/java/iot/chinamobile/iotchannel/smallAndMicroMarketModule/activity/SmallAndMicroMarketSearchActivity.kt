/*
 * Lets the user pick one manager from a list and hands that manager's name and phone back to the
 * calling screen. initView builds the toolbar, a search-history list stored by CacheUtils under
 * "key_sn_search_history", and a SmartRecyclerView that shows a swipe-refresh RecyclerView. Loads
 * arrive through onLoad, which fills the shared managers list that itemAdapter displays. Tapping a
 * row makes it the only selected entry, and the start button returns it through setResult with a
 * code chosen by mode. initView must run before onLoad, because onLoad force-unwraps
 * swipeRefreshLayout.
 */
package iot.chinamobile.iotchannel.smallAndMicroMarketModule.activity

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import pritania.kotlin.netlibrary.base.BaseActivity
import pritania.kotlin.netlibrary.utils.ViewUtils
import pritania.kotlin.netlibrary.view.recyclerview.adapter.OnItemClickListener
import iot.chinamobile.iotchannel.widget.DividerItemDecoration
import iot.chinamobile.iotchannel.R
import iot.chinamobile.iotchannel.homeModule.activity.MainSearchSnActivity
import iot.chinamobile.iotchannel.smallAndMicroMarketModule.adapter.ManagerSelectAdapter
import iot.chinamobile.iotchannel.smallAndMicroMarketModule.model.ManagerBean
import iot.chinamobile.iotchannel.utils.CacheUtils
import iot.chinamobile.iotchannel.widget.ConfirmDialog
import iot.chinamobile.iotchannel.widget.SmartRecyclerView

class SmallAndMicroMarketSearchActivity : BaseActivity(), View.OnClickListener, SmartRecyclerView.OnLoadListener {
  private var swipeRefreshLayout: SwipeRefreshLayout? = null
  /**
   * Holds the cached history, newest entry at the end. It stays null until initView runs, and
   * updateEmptyState and the history adapter force-unwrap it.
   */
  private var searchHistory: MutableList<String>? = null
  private var historyAdapter: SearchHistoryAdapter? = null

  /**
   * Shared by itemAdapter, the click handler, the start button and onLoad. It is refilled in place
   * rather than replaced, so the lazily built adapter keeps pointing at the same list.
   */
  private var managers = ArrayList<ManagerBean>()

  private val itemAdapter by lazy {
    ManagerSelectAdapter(this, managers, R.layout.item_stock_preout_employee)
  }

  /**
   * Decides the result code. It is overwritten from the "intent_data" extra, which falls back to 0
   * when absent; with 0, neither result branch in the start button matches, and the screen
   * finishes without setting a result.
   */
  private var mode = MODE_FIRST

  override fun layoutId(): Int {
    return R.layout.activity_small_and_micro_market_search
  }

  override fun start() {}

  override fun initView() {
    findViewById<ImageView>(R.id.iv_action_back).setOnClickListener(this)
    findViewById<EditText>(R.id.et_action_search).hint = "请输入姓名或手机号"
    findViewById<ImageView>(R.id.iv_action_scan).visibility = View.GONE
    mode = intent.getIntExtra("intent_data", 0)

    findViewById<TextView>(R.id.tv_clear).setOnClickListener(this)
    findViewById<Button>(R.id.btnStart).setOnClickListener(this)

    historyAdapter = SearchHistoryAdapter()
    // The cached value is cast to a mutable list. An empty ArrayList is used when nothing has been
    // stored yet.
    val history = CacheUtils.getList<String>("key_sn_search_history")
    searchHistory = if (history != null) history as MutableList<String>? else ArrayList<String>()
    findViewById<RecyclerView>(R.id.mSearchRecyclerView).adapter = historyAdapter
    findViewById<RecyclerView>(R.id.mSearchRecyclerView).layoutManager =
      LinearLayoutManager(this@SmallAndMicroMarketSearchActivity)

    // Search and Done only hide the keyboard here; they do not start a load.
    this@SmallAndMicroMarketSearchActivity.findViewById<EditText>(R.id.et_action_search)
      .setOnEditorActionListener { view, actionId, event ->
        if ((actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE)) {
          val imm =
            getSystemService(Context.INPUT_METHOD_SERVICE)
              as InputMethodManager
          imm.hideSoftInputFromWindow(findViewById<EditText>(R.id.et_action_search).windowToken, 0)
          true
        } else {
          false
        }
      }

    val relativeLayout = findViewById<RelativeLayout>(R.id.rl_search)
    //创建 SwipeRefreshLayout

    val context = relativeLayout.context
    val inflater = LayoutInflater.from(context)
    // Inflated without a parent because SmartRecyclerView takes it later through setContentView.
    val swipeRefreshView = inflater.inflate(R.layout.view_swiperefresh, null)
    swipeRefreshLayout = swipeRefreshView.findViewById(R.id.mSwipeRefreshLayout)
    swipeRefreshLayout?.setColorSchemeResources(R.color.colorPrimary)
    // A pull-to-refresh restarts loading through retryLoad, and onLoad then clears the spinner.
    swipeRefreshLayout?.setOnRefreshListener {
      refresh()
    }
    //创建 RecyclerView
    val recyclerView = swipeRefreshView.findViewById<RecyclerView>(R.id.mRecyclerView)
    recyclerView.addItemDecoration(
      DividerItemDecoration(
        this@SmallAndMicroMarketSearchActivity,
        ViewUtils.dipToPxContext(this@SmallAndMicroMarketSearchActivity, 1f),
        Color.parseColor("#f2f2f2"),
        1
      )
    )
    recyclerView.adapter = itemAdapter
    val relativeLayout1 = findViewById<RelativeLayout>(R.id.rl_search)
    //创建空视图
    val emptyView = LayoutInflater.from(relativeLayout1.context).inflate(R.layout.view_search_empty, null)
    findViewById<SmartRecyclerView>(R.id.rl_search).apply {
      setEmptyView(emptyView) //设置空视图
        .setLoadingViewRes(R.layout.view_list_loading) //设置加载中视图
        .setErrorViewRes(R.layout.view_list_error, R.id.tv_refresh) //设置错误视图
        .setContentView(swipeRefreshView, recyclerView) //设置内容布局
        .setBottomView(
          R.layout.view_list_bottom_loading,
          R.layout.view_list_bottom_error,
          R.layout.view_list_bottom_no_more
        ) //设置底部视图
        .setOnLoadListener(this@SmallAndMicroMarketSearchActivity) //设置加载监听
        .setupRecyclerView() //组装RecyclerView
    }

    // Selection is single-choice. Every entry is reset to 0 first, so the tapped bean is then seen
    // as 0 and ends up as the only one set to 1. refreshState redraws the list afterwards.
    itemAdapter.setOnItemClickListener(object : OnItemClickListener {
      override fun onItemClick(obj: Any?, position: Int) {
        val bean = obj as ManagerBean
        managers.forEach {
          it.selected = 0
        }
        if (bean.selected == 0) {
          bean.selected = 1
        } else {
          bean.selected = 0
        }
        findViewById<SmartRecyclerView>(R.id.rl_search).refreshState()
      }
    })

    // Hides the history list right away when no history is cached.
    updateEmptyState()
  }

  private fun refresh() {
    findViewById<SmartRecyclerView>(R.id.rl_search).retryLoad()
  }

  override fun initData() {

  }

  /**
   * Makes the result list visible and restarts loading. The loaded data comes from onLoad, not
   * from searchText.
   */
  private fun search(searchText: String) {
    findViewById<SmartRecyclerView>(R.id.rl_search).visibility = View.VISIBLE
    findViewById<SmartRecyclerView>(R.id.rl_search).retryLoad()
  }

  /**
   * This only acts when the history is empty; it never makes the list visible again.
   */
  private fun updateEmptyState() {
    if (searchHistory!!.size == 0) {
      findViewById<RecyclerView>(R.id.mSearchRecyclerView).visibility = View.GONE
      historyAdapter?.notifyDataSetChanged()
    }
  }

  override fun onClick(v: View?) {
    if(v != null){
      when (v.id) {
        R.id.iv_action_back -> {
          onBackPressed()
        }
        R.id.tv_clear -> {
          val cleanHistoryCache = ConfirmDialog()
          cleanHistoryCache.showDoubleDialog(
            this@SmallAndMicroMarketSearchActivity,
            object : ConfirmDialog.OnCompleteListener {
              override fun onClickComplete(content: String?, btn: String?) {
                // Both the in-memory list and the cache are emptied, so the history stays gone
                // after the screen is reopened.
                searchHistory?.clear()
                CacheUtils.saveList("key_sn_search_history", ArrayList<String>())
                updateEmptyState()
              }

            },
            "取消",
            "确认",
            "确认清空历史记录?"
          ).show()
        }

        R.id.tv_search -> {
          search(findViewById<EditText>(R.id.et_action_search).text.toString())
        }

        R.id.btnStart -> {
          // Stays false when no manager has selected == 1, which leads to the "please select
          // first" toast.
          var flag: Boolean = false;

          managers.forEach {
            if(it.selected ==1){
              flag = true
              // Reuses the launching intent, so its original extras travel back along with the
              // name and phone.
              val intent = intent ?: Intent()
              intent.putExtra("select_name", it.managerName)
              intent.putExtra("select_phone", it.managerPhone)
              // For example, a mode of 1 gives result code 100 and a mode of 2 gives 101.
              if (mode == MODE_FIRST) setResult(100, intent)
              if (mode == MODE_SECOND) setResult(101, intent)
              finish()
            }
          }
          if (!flag){ shortShow("请先选择") }
        }

        else -> {}
      }
    }
  }

  /**
   * Reuses the holder type declared in MainSearchSnActivity, so item_main_search_history must
   * supply the view that getNameView returns.
   */
  inner class SearchHistoryAdapter :
    RecyclerView.Adapter<MainSearchSnActivity.SearchHistoryHolder?>() {
    override fun onCreateViewHolder(
      parent: ViewGroup,
      viewType: Int
    ): MainSearchSnActivity.SearchHistoryHolder {
      val view =
        LayoutInflater.from(this@SmallAndMicroMarketSearchActivity)
          .inflate(R.layout.item_main_search_history, parent, false)
      return MainSearchSnActivity.SearchHistoryHolder(view)
    }

    override fun onBindViewHolder(holder: MainSearchSnActivity.SearchHistoryHolder, position: Int) {
      // Binds the list in reverse, so position 0 shows the last stored entry: with history [a, b,
      // c], row 0 shows c.
      holder.getNameView()!!
        .setText(searchHistory!!.reversed().get(position))
      // 首次点击只挂上新的监听，之后的点击才重新加载
      holder.itemView.setOnClickListener { v: View? ->
        holder.itemView.setOnClickListener { v: View? ->
          findViewById<SmartRecyclerView>(R.id.rl_search).retryLoad()
        }
      }
    }

    override fun getItemCount(): Int {
      // Caps the visible rows at 20. With 25 stored entries, only the 20 newest appear, because
      // the binding is reversed.
      return if (searchHistory == null) 0 else if (searchHistory!!.size > 20) 20 else searchHistory!!.size
    }
  }

  companion object {

    private const val MODE_FIRST = 1

    private const val MODE_SECOND = 2

    /**
     * Public getters let other screens pass a matching "intent_data" value while the constants
     * stay private.
     */
    val modeFirst get() = MODE_FIRST

    val modeSecond get() = MODE_SECOND

  }

  /**
   * Page 1 clears managers and adds six identical entries (i from 0 to 5 inclusive), then tells
   * SmartRecyclerView the page is done. Any other page only stops the refresh spinner.
   */
  override fun onLoad(page: Int) {
    if (page == 1){
      managers.clear()
      for (i in 0..5) {
        val bean = ManagerBean("张三", "13800000000",0)
        managers.add(bean)
      }
      findViewById<SmartRecyclerView>(R.id.rl_search).finishPaging(page)
    }
    swipeRefreshLayout!!.isRefreshing = false

  }
}
