/*
 * Shows a paged list of small-market customers in a SmartRecyclerView, which switches between
 * empty, loading, error and content views and calls this activity's onLoad for each page index it
 * needs. onLoad fetches ten users per page from SmallMarketManager on the IO/main scheduler. Page
 * 1 replaces the adapter's users and later pages append to them; then the container is told the
 * page finished and the pull-to-refresh spinner is stopped. Pull-to-refresh, start and onRestart
 * all restart loading through retryLoad. Row taps and add buttons open
 * SmallAndMicroMarketCustomerInfoActivity with a mode string in intent_data. onLoad, onRestart and
 * start use refreshLayout with !!, so they expect initView to have run first.
 */
package iot.chinamobile.iotchannel.smallAndMicroMarketModule.activity

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import pritania.kotlin.netlibrary.base.BaseActivity
import pritania.kotlin.netlibrary.observer.ResponseObserver
import pritania.kotlin.netlibrary.scheduler.IoMainScheduler
import pritania.kotlin.netlibrary.view.recyclerview.adapter.OnItemClickListener

import iot.chinamobile.iotchannel.R
import iot.chinamobile.iotchannel.commonBean.ResBasePageBean
import iot.chinamobile.iotchannel.smallAndMicroMarketModule.adapter.SmallMarketUserAdapter
import iot.chinamobile.iotchannel.smallAndMicroMarketModule.api.SmallMarketManager
import iot.chinamobile.iotchannel.smallAndMicroMarketModule.model.SmallMarketUserBean
import iot.chinamobile.iotchannel.widget.SmartRecyclerView

class SmallAndMicroMarketCustomerActivity : BaseActivity(), View.OnClickListener, SmartRecyclerView.OnLoadListener {

    /**
     * Stays null until initView inflates the swipe layout; the !! uses further down throw if
     * reached before that.
     */
    private var refreshLayout: SwipeRefreshLayout? = null
    private var userList: ArrayList<SmallMarketUserBean> = ArrayList()
    /**
     * The adapter is created on first access, which happens in initView when it is attached to the
     * RecyclerView.
     */
    private val itemAdapterLazy = lazy { SmallMarketUserAdapter(this, userList, R.layout.item_area_info) }
    private val itemAdapter: SmallMarketUserAdapter by itemAdapterLazy

    override fun layoutId() = R.layout.activity_small_and_micro_market_customer

    override fun initView() {
        findViewById<TextView>(R.id.tv_card_title).text = "小微市场客户"
        findViewById<ImageView>(R.id.iv_action_back).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.iv_action_option).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.iv_add_market_customer).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_action_back).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_action_option).setOnClickListener(this)

        //空数据view
        val emptyView = LayoutInflater.from(findViewById<RelativeLayout>(R.id.rl_content_container).context).inflate(R.layout.layout_empty_view_market_customer, null)
        // The empty view's add button reuses the toolbar button's id, so one onClick branch
        // handles both.
        emptyView.findViewById<ImageView>(R.id.iv_add_market_customer).setOnClickListener(this)
        //下拉刷新view
        val contentView = LayoutInflater.from(findViewById<RelativeLayout>(R.id.rl_content_container).context).inflate(R.layout.view_swiperefresh, null)
        refreshLayout = contentView.findViewById(R.id.mSwipeRefreshLayout)
        refreshLayout?.setColorSchemeResources(R.color.colorPrimary)
        refreshLayout?.setOnRefreshListener {
            reloadList(this)
        }
        val contentRecyclerView: RecyclerView = contentView.findViewById(R.id.mRecyclerView)
        contentRecyclerView.adapter = itemAdapter
        // Registering this activity as the load listener is what routes the container's page
        // requests into onLoad.
        findViewById<SmartRecyclerView>(R.id.rl_content_container)
                .setEmptyView(emptyView)
                .setLoadingViewRes(R.layout.view_list_loading)
                .setErrorViewRes(R.layout.view_list_error, R.id.tv_refresh)
                .setContentView(contentView, contentRecyclerView)
                .setBottomView(R.layout.view_list_bottom_loading, R.layout.view_list_bottom_error, R.layout.view_list_bottom_no_more)
                .setOnLoadListener(this)
                .setupRecyclerView()
        itemAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(o: Any?, position: Int) {
                // The cast throws if the adapter reports a different item type. Unlike the add
                // button, this passes the tapped customer's xwUserId and the other mode string.
                o as SmallMarketUserBean
                var intent = Intent(this@SmallAndMicroMarketCustomerActivity,SmallAndMicroMarketCustomerInfoActivity::class.java)
                intent.putExtra("intent_data","修改")
                intent.putExtra("intent_marketUserId",o.xwUserId)
                startActivity(intent)
            }
        })
    }

    /**
     * Only called from the refresh listener, with this activity as the argument.
     */
    private fun reloadList(activity: SmallAndMicroMarketCustomerActivity) {
        activity.findViewById<SmartRecyclerView>(R.id.rl_content_container).retryLoad()

    }


    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_action_back -> {
                onBackPressed()
            }
            // Opens the info screen with only the add-mode string and no user id.
            R.id.iv_add_market_customer, R.id.iv_apply_for -> {
                startActivity(Intent(this, SmallAndMicroMarketCustomerInfoActivity::class.java).putExtra("intent_data", "保存"))
            }
            R.id.iv_action_option -> {
                startActivity(SearchXwCustomerActivity::class.java)
            }

        }

    }

    override fun initData() {
    }

    override fun onLoad(pageIndex: Int) {
        // Page size is fixed at 10, and the third argument is an empty string.
        SmallMarketManager.smallMarketApi.pageUsers(pageIndex, 10, "").compose(IoMainScheduler())
                .subscribe(object : ResponseObserver<ResBasePageBean<SmallMarketUserBean>>() {
                    // On failure the container gets finishLoad rather than finishPaging for the
                    // requested index, and the spinner is cleared.
                    override fun showError(errorMsg: String) {
                        shortShow(errorMsg)
                        findViewById<SmartRecyclerView>(R.id.rl_content_container).finishLoad(pageIndex)
                        refreshLayout!!.isRefreshing = false
                    }

                    override fun handleData(data: ResBasePageBean<SmallMarketUserBean>) {
                        // The choice uses the response's pageIndex. For example, 1 replaces the
                        // list, while 2 appends the next ten users. finishPaging below receives
                        // the requested index instead.
                        if (data.pageIndex == 1) {
                            itemAdapter.setUsers(data.data)
                        } else {
                            itemAdapter.appendUsers(data.data)
                        }
                        findViewById<SmartRecyclerView>(R.id.rl_content_container).finishPaging(pageIndex)
                        refreshLayout!!.isRefreshing = false

                    }
                })
    }


    /**
     * Reloads whenever the user returns to this screen. The spinner is set on and off in the same
     * pass, and the observer clears it again when the response arrives.
     */
    override fun onRestart() {
        super.onRestart()
        refreshLayout!!.isRefreshing = true
        findViewById<SmartRecyclerView>(R.id.rl_content_container).retryLoad()
        refreshLayout!!.isRefreshing = false
    }

    /**
     * Starts the first load and leaves the spinner off, because the container shows its own
     * loading view.
     */
    override fun start() {
        findViewById<SmartRecyclerView>(R.id.rl_content_container).retryLoad()
        refreshLayout!!.isRefreshing = false
    }
}
