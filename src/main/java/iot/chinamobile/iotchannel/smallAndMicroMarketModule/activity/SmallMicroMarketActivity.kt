/*
 * Shows a paged list of small micro markets for one department code and opens the info screen to
 * edit an existing market or add a new one. The department code comes from the logged-in user and
 * can be changed with the organisation dialog. SmartRecyclerView calls onLoad with a page number.
 * onLoad fetches ten markets for that page and department, then either replaces or extends the
 * adapter's list. deptCode is the state shared between setup, the dialog and onLoad.
 * swipeRefreshLayout is set only when setup finishes, so start and onRestart check it before
 * reloading.
 */
package iot.chinamobile.iotchannel.smallAndMicroMarketModule.activity

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import pritania.kotlin.netlibrary.base.BaseActivity
import pritania.kotlin.netlibrary.observer.ResponseObserver
import pritania.kotlin.netlibrary.view.recyclerview.adapter.OnItemClickListener
import iot.chinamobile.iotchannel.MyApplication
import iot.chinamobile.iotchannel.R
import iot.chinamobile.iotchannel.smallAndMicroMarketModule.activity.SmallMicroMarketViewIds as ViewIds
import iot.chinamobile.iotchannel.areaInfoModule.bean.OrgSelectModel
import iot.chinamobile.iotchannel.commonBean.ResBasePageBean
import iot.chinamobile.iotchannel.smallAndMicroMarketModule.adapter.SmallMarketAdapter
import iot.chinamobile.iotchannel.smallAndMicroMarketModule.api.SmallMarketManager
import iot.chinamobile.iotchannel.smallAndMicroMarketModule.model.SmallMarketListBean
import iot.chinamobile.iotchannel.widget.OrgSelectDialog
import iot.chinamobile.iotchannel.widget.SmartRecyclerView
import pritania.kotlin.netlibrary.scheduler.IoMainScheduler

class SmallMicroMarketActivity : BaseActivity(), View.OnClickListener,
    SmartRecyclerView.OnLoadListener {

    /**
     * onLoad's callbacks assert this is non-null. That holds because the load listener is
     * registered only after this field has been assigned.
     */
    private var swipeRefreshLayout: SwipeRefreshLayout? = null
    /**
     * Only the adapter's first list. Once a first-page response arrives, the adapter holds the
     * response list instead.
     */
    private val marketList: ArrayList<SmallMarketListBean> = arrayListOf()
    private val itemAdapter: SmallMarketAdapter by lazy {
        SmallMarketAdapter(this, marketList, R.layout.item_area_info)
    }

    /**
     * Department filter sent with every page request. It is set from the user in initView and
     * replaced by the organisation dialog.
     */
    private var deptCode: String = ""

    override fun initView() {
        findViewById<TextView>(ViewIds.tvTitle).text = "小微市场信息"
        findViewById<ImageView>(ViewIds.ivActionOption).setOnClickListener(this)
        findViewById<ImageView>(ViewIds.ivActionBack).setOnClickListener(this)
        findViewById<ImageView>(ViewIds.ivActionOption).setOnClickListener(this)
        findViewById<TextView>(ViewIds.tvSelectOrg).setOnClickListener(this)
        findViewById<ImageView>(ViewIds.ivApplyFor).setOnClickListener(this)

        // Without a logged-in user the rest of setup is skipped, so the list, swipe layout and
        // load listener are never wired, and start and onRestart return before touching them.
        val user = MyApplication.getInstance().getUserBean()?:return
        deptCode = user.deptCode
        findViewById<TextView>(ViewIds.tvSelectOrg).text = user.deptName

        // The swipe layout wraps the RecyclerView and becomes the widget's content view, so a pull
        // gesture reloads the list through refreshList.
        val message = findViewById<SmartRecyclerView>(ViewIds.smartRecyclerView)!!
        val swipeView = LayoutInflater.from(message.context).inflate(
            R.layout.view_swiperefresh, null
        )
        swipeRefreshLayout = swipeView.findViewById(R.id.mSwipeRefreshLayout)
        swipeRefreshLayout?.setColorSchemeResources(R.color.colorPrimary)
        swipeRefreshLayout?.setOnRefreshListener { refreshList(this) }
        val itemView = swipeView.findViewById<RecyclerView>(R.id.mRecyclerView)
        itemView.setAdapter(itemAdapter)

        val message1 = findViewById<SmartRecyclerView>(ViewIds.smartRecyclerView)!!
        val emptyView = LayoutInflater.from(message1.context).inflate(
            R.layout.activity_small_market_emty_list,
            null
        )
        // The empty-state image shares the apply button's click branch, so an empty list still
        // lets the user add a market.
        emptyView.findViewById<ImageView>(R.id.iamge_add).setOnClickListener(this)

        val message3 = findViewById<SmartRecyclerView>(ViewIds.smartRecyclerView)!!
        // Registering this activity as load listener routes all page requests to onLoad. The error
        // view's refresh button id lets the widget offer a retry.
        message3.setEmptyView(emptyView)
            .setLoadingViewRes(R.layout.view_list_loading)
            .setErrorViewRes(R.layout.view_list_error, R.id.tv_refresh)
            .setContentView(swipeView, itemView)
            .setBottomView(R.layout.view_list_bottom_loading,
                R.layout.view_list_bottom_error,
                R.layout.view_list_bottom_no_more)
            .setBottomLoadEnabled(true)
            .setOnLoadListener(this)
            .setupRecyclerView()

        // The cast assumes the adapter hands back the row's SmallMarketListBean. The info screen
        // gets the market id plus an intent_data value that differs from the one the add buttons
        // send.
        itemAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(obj: Any?, position: Int) {
                val bean = obj as SmallMarketListBean
                val intent = Intent(this@SmallMicroMarketActivity, SmallMicroMarketInfoActivity::class.java)
                intent.putExtra("intent_data","修改")
                intent.putExtra("intent_marketId", bean.xwMarketId)
                startActivity(intent)
            }
        })
    }

    override fun initData() {

    }

    override fun layoutId(): Int {
        return R.layout.activity_area_info
    }

    override fun onClick(v: View?) {
        // A null view maps to -1, which matches no branch, so the click is ignored.
        val id = v?.id?:-1
        when (id) {
            R.id.iv_action_back -> onBackPressed()
            // Both add entry points open the info screen with an empty market id, which separates
            // a new market from an edit.
            R.id.iamge_add, R.id.iv_apply_for -> {
                startActivity(Intent(this, SmallMicroMarketInfoActivity::class.java)
                    .putExtra("intent_marketId", "")
                    .putExtra("intent_data", "保存"))
            }
            R.id.tv_select_org -> {
                OrgSelectDialog.OrgSelectDialogBuilder(this).setClickListener(object :
                    OrgSelectDialog.OrgSelectDialogBuilder.OrgSelectListener {
                    override fun onOrgSelected(bean: OrgSelectModel) {
                        // The selected code becomes the filter, and retryLoad reloads the list
                        // under the new department.
                        deptCode = bean.codenew
                        findViewById<TextView>(ViewIds.tvSelectOrg).text = bean.name
                        findViewById<SmartRecyclerView>(ViewIds.smartRecyclerView)!!.retryLoad()
                    }

                }).buildDialog().show()
            }
            R.id.iv_action_option -> {
                startActivity(SearchSmallMarketActivity::class.java)
            }
        }
    }

    override fun onLoad(page: Int) {
        // Page size is fixed at 10. The current deptCode is read when the request is built, so a
        // department change takes effect on the next load.
        SmallMarketManager.smallMarketApi.pageMarkets(page, 10, "", deptCode)
            .compose(IoMainScheduler())
            .subscribe(object : ResponseObserver<ResBasePageBean<SmallMarketListBean>>() {
                override fun handleData(data: ResBasePageBean<SmallMarketListBean>) {
                    // Page 1 replaces the list and later pages append to it. For example, loading
                    // pages 1 then 2 leaves 20 rows when each returns 10.
                    if (page == 1) {
                        itemAdapter.setItems(data.data)
                    } else {
                        itemAdapter.appendItems(data.data)
                    }
                    // A success reports the page as finished, so the widget can move its paging
                    // on. A failure instead calls finishLoad with the same page.
                    findViewById<SmartRecyclerView>(ViewIds.smartRecyclerView).finishPaging(page)
                    // The spinner is cleared on success and on failure, so a pull-to-refresh never
                    // stays stuck spinning.
                    swipeRefreshLayout!!.isRefreshing = false
                }

                override fun showError(errorMsg: String) {
                    shortShow(errorMsg)
                    findViewById<SmartRecyclerView>(ViewIds.smartRecyclerView).finishLoad(page)
                    swipeRefreshLayout!!.isRefreshing = false
                }
            })
    }

    /**
     * Reloads when the activity comes back to the foreground, for example after the info screen
     * closes, so edits and additions show up.
     */
    override fun onRestart() {
        super.onRestart()
        swipeRefreshLayout ?: return
        swipeRefreshLayout!!.isRefreshing = true
        findViewById<SmartRecyclerView>(ViewIds.smartRecyclerView)!!.retryLoad()
        swipeRefreshLayout!!.isRefreshing = false
    }

    override fun start() {
        super.onStart()
        swipeRefreshLayout ?: return
        swipeRefreshLayout!!.isRefreshing = true
        findViewById<SmartRecyclerView>(ViewIds.smartRecyclerView)!!.retryLoad()
        swipeRefreshLayout!!.isRefreshing = false
    }

    /**
     * Takes the activity explicitly because it is called from the refresh lambda created in
     * initView.
     */
    private fun refreshList(activity: SmallMicroMarketActivity) {
        activity.findViewById<SmartRecyclerView>(ViewIds.smartRecyclerView)!!.retryLoad()
    }
}
