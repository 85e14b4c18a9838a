/*
 * Lets the user search small markets by name, page through the results in a pull-to-refresh list
 * and pick one, which goes back to the calling screen. initView wires the views and ends with
 * search, which stores the trimmed keyword and asks the SmartRecyclerView to reload. The list then
 * calls onLoad with a page number, and onLoad fetches ten markets for the stored keyword into the
 * shared markets list. Item clicks set the selected flag on entries of that list, and the confirm
 * button reads the flag back to build the result.
 */
package iot.chinamobile.iotchannel.smallAndMicroMarketModule.activity

import android.content.Intent
import android.graphics.Color
import android.view.KeyEvent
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
import iot.chinamobile.iotchannel.commonBean.ResBasePageBean
import iot.chinamobile.iotchannel.smallAndMicroMarketModule.adapter.SmallMarketSelectAdapter
import iot.chinamobile.iotchannel.smallAndMicroMarketModule.api.SmallMarketManager
import iot.chinamobile.iotchannel.smallAndMicroMarketModule.model.SmallMarketListBean
import iot.chinamobile.iotchannel.widget.SmartRecyclerView
import iot.chinamobile.iotchannel.widget.DividerItemDecoration

class SearchMarketSelectActivity : BaseActivity(), View.OnClickListener, SmartRecyclerView.OnLoadListener {
    companion object {
        const val SELECT_SALE_PERSON = 1
    }
    private var swipeRefresh : SwipeRefreshLayout? = null

    var confirm : AlertDialog? = null
    /**
     * Backing data for the adapter and the list the confirm button scans. onLoad fills it, and
     * item clicks change its selected flags.
     */
    private var markets = ArrayList<SmallMarketListBean>()

    private val itemAdapter: SmallMarketSelectAdapter by lazy {
        SmallMarketSelectAdapter(this, markets, R.layout.item_stock_preout_employee)
    }

    /**
     * Sent with every page request, but only updated when search runs, so editing the field alone
     * does not change the query for later pages or a pull-to-refresh.
     */
    private var keyword = ""

    override fun layoutId(): Int = R.layout.activity_empty_search_info

    override fun initView() {
        findViewById<EditText>(R.id.et_search).hint = "请输市场名称"
        findViewById<ImageView>(R.id.iv_clear).visibility = View.GONE
        findViewById<TextView>(R.id.tv_search).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_action_back).setOnClickListener(this)
        findViewById<Button>(R.id.btnStart).setOnClickListener(this)

        // The keyboard's search or done key only hides the keyboard and does not start a query; a
        // query needs the search text button.
        findViewById<EditText>(R.id.et_search).setOnEditorActionListener { textView, i, keyEvent ->
            return@setOnEditorActionListener onEditorAction(textView, i, keyEvent)
        }

        val smartRecyclerView = findViewById<SmartRecyclerView>(R.id.mRecyclerView)
        // The swipe layout and its inner RecyclerView are inflated separately and handed to
        // SmartRecyclerView as its content view, so the divider and adapter are set on this inner
        // list.
        val contentView =
            LayoutInflater.from(smartRecyclerView.context).inflate(R.layout.view_swiperefresh, null)
        swipeRefresh = contentView.findViewById(R.id.mSwipeRefreshLayout)
        swipeRefresh?.setColorSchemeResources(R.color.colorPrimary)
        swipeRefresh?.setOnRefreshListener { onRefresh() }
        val recyclerView = contentView.findViewById<RecyclerView>(R.id.mRecyclerView)
        recyclerView.addItemDecoration(DividerItemDecoration(this, ViewUtils.dipToPxContext(this, 1f), Color.parseColor("#f2f2f2"), 1))
        recyclerView.adapter = itemAdapter

        val emptyView =
            LayoutInflater.from(findViewById<SmartRecyclerView>(R.id.mRecyclerView).context)
                .inflate(R.layout.view_search_empty, null)
        // Besides the content, the SmartRecyclerView gets empty, loading, error and bottom-of-list
        // layouts and this activity as load listener, so page requests arrive through onLoad.
        findViewById<SmartRecyclerView>(R.id.mRecyclerView).setEmptyView(emptyView)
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

        itemAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(data: Any?, pos: Int) {
                val market = data as SmallMarketListBean
                // Clearing every entry first keeps at most one market flagged at a time.
                markets.forEach {
                    it.selected = 0
                }
                if (market.selected == 0) {
                    market.selected = 1
                } else {
                    market.selected = 0
                }
                findViewById<SmartRecyclerView>(R.id.mRecyclerView).refreshState()
            }

        })
        // Runs the first load with whatever the search field holds at start, normally an empty
        // keyword.
        search()
    }

    private fun onEditorAction(textView: TextView, actionId: Int, event: KeyEvent?): Boolean {
        if (actionId == EditorInfo.IME_ACTION_SEARCH
            || actionId == EditorInfo.IME_ACTION_DONE) {
            // 关闭软键盘
            val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(findViewById<EditText>(R.id.et_search).windowToken, 0)
            return true
        }
        return false
    }

    private fun search() {
        // Trimming means a query of only spaces is sent as an empty keyword.
        keyword = findViewById<EditText>(R.id.et_search).editableText.toString().trim()
        // Loading is delegated to the SmartRecyclerView, which calls back into onLoad with the
        // page to fetch.
        findViewById<SmartRecyclerView>(R.id.mRecyclerView)!!.retryLoad()
    }

    override fun initData() {

    }

    override fun start() {

    }

    override fun onClick(v: View) {
        when(v.id) {
            R.id.tv_search -> {
                search()
            }
            R.id.iv_action_back -> {
                onBackPressed()
            }
            R.id.btnStart -> {
                // Item clicks keep at most one market flagged, so normally a single selectMarket
                // extra is written before finish. The flag stays false only when none is flagged.
                var isConfirm = false
                markets.forEach {
                    if(it.selected == 1) {
                        isConfirm = true
                        // The launching intent is reused when present, so its own extras travel
                        // back with selectMarket under result code 102.
                        val intent = if(getIntent() == null) {
                            Intent()
                        } else {
                            getIntent()
                        }
                        intent.putExtra("selectMarket", it)
                        setResult(102, intent)
                        finish()
                    }
                }
                if(!isConfirm) {
                    shortShow("请选择营销人员")
                }
            }
        }
    }

    override fun onLoad(page: Int) {
        SmallMarketManager.smallMarketApi.selectMarkets(page, 10, keyword)
            .compose(IoMainScheduler())
            .subscribe(object : ResponseObserver<ResBasePageBean<SmallMarketListBean>>() {
                override fun handleData(data: ResBasePageBean<SmallMarketListBean>) {
                    // Page 1 replaces the list, so a new keyword or a refresh does not keep old
                    // rows; any later page appends to what is already loaded.
                    if(page == 1) {
                        markets.clear()
                        markets.addAll(data.data)
                    } else {
                        markets.addAll(data.data)
                    }
                    // finishPaging is given the page just loaded; a failed page goes to finishLoad
                    // in showError, and both clear the spinner.
                    findViewById<SmartRecyclerView>(R.id.mRecyclerView)?.finishPaging(page)
                    swipeRefresh?.isRefreshing = false
                }
                // On error markets is left untouched, so rows from earlier pages stay visible.
                override fun showError(errorMsg: String) {
                    shortShow(errorMsg)
                    findViewById<SmartRecyclerView>(R.id.mRecyclerView)?.finishLoad(page)
                    swipeRefresh?.isRefreshing = false
                }
            })
    }

    /**
     * Pull-to-refresh reloads with the keyword stored by the last search, not the field's current
     * text.
     */
    private fun onRefresh() {
        findViewById<SmartRecyclerView>(R.id.mRecyclerView)!!.retryLoad()
    }

}
