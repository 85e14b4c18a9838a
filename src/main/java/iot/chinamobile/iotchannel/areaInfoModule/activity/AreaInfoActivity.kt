/*
 * Shows a paged list of areas for an organisation code and opens the area editor to add or edit an
 * entry. initView starts orgCode from the logged-in user's department, wraps the RecyclerView in a
 * swipe-refresh layout inside a SmartRecyclerView, and registers this activity as its load
 * listener. onLoad requests one page of 10 for the current orgCode and either replaces or appends
 * the adapter's items. Swipe refresh, picking an organisation, start and onRestart all call
 * retryLoad on the SmartRecyclerView, and orgCode and swipeRefresh are the state they share with
 * onLoad.
 */
package iot.chinamobile.iotchannel.areaInfoModule.activity

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import pritania.kotlin.netlibrary.base.BaseActivity
import pritania.kotlin.netlibrary.observer.ResponseObserver
import pritania.kotlin.netlibrary.scheduler.IoMainScheduler
import pritania.kotlin.netlibrary.view.recyclerview.adapter.OnItemClickListener
import iot.chinamobile.iotchannel.MyApplication
import iot.chinamobile.iotchannel.R
import iot.chinamobile.iotchannel.areaInfoModule.activity.AreaInfoViewIds as ViewIds
import iot.chinamobile.iotchannel.areaInfoModule.adapter.AreaDataAdapter
import iot.chinamobile.iotchannel.areaInfoModule.api.AreaManager
import iot.chinamobile.iotchannel.areaInfoModule.bean.OrgSelectModel
import iot.chinamobile.iotchannel.areaInfoModule.model.AreaData
import iot.chinamobile.iotchannel.areaInfoModule.model.AreaListBody
import iot.chinamobile.iotchannel.widget.OrgSelectDialog
import iot.chinamobile.iotchannel.widget.SmartRecyclerView

class AreaInfoActivity : BaseActivity(), View.OnClickListener, SmartRecyclerView.OnLoadListener {
    private var swipeRefresh: SwipeRefreshLayout? = null
    private val areaList = ArrayList<AreaData>()
    /**
     * Created lazily on first use in initView and built over areaList, which no code here touches
     * directly.
     */
    private val itemAdapter by lazy { AreaDataAdapter(this, areaList, R.layout.item_area_info) }
    /**
     * Empty until initView copies the user's deptCode, and later replaced by the organisation
     * dialog; it is sent as the last argument of every page query.
     */
    private var orgCode = ""
    override fun layoutId(): Int = R.layout.activity_area_info
    override fun initView() {
        findViewById<TextView>(ViewIds.title).text = "小区信息"
        findViewById<ImageView>(ViewIds.actionOption).setOnClickListener(this)
        findViewById<ImageView>(ViewIds.actionBack).setOnClickListener(this)
        findViewById<ImageView>(ViewIds.applyFor).setOnClickListener(this)
        findViewById<TextView>(ViewIds.selectOrg).setOnClickListener(this)
        // With no logged-in user this returns before the list, refresh layout and item click
        // listener are set up, so swipeRefresh stays null and start and onRestart return before
        // touching it or the list.
        val userBean = MyApplication.getInstance().userBean?:return
        orgCode = userBean.deptCode
        findViewById<TextView>(ViewIds.selectOrg).text = userBean.deptName
        // The swipe layout is inflated without a parent and passed with its inner RecyclerView to
        // setContentView, so the SmartRecyclerView hosts it.
        findViewById<SmartRecyclerView>(ViewIds.smartRecyclerView)!!.let { recyclerView ->
            val refreshLayout = LayoutInflater.from(recyclerView.context).inflate(R.layout.view_swiperefresh, null)
            swipeRefresh = refreshLayout.findViewById(R.id.mSwipeRefreshLayout)
            swipeRefresh?.setColorSchemeResources(R.color.colorPrimary)
            // A pull-to-refresh gesture goes through refreshList, the same retryLoad path used
            // elsewhere.
            swipeRefresh?.setOnRefreshListener { this.refreshList() }
            val contentView = refreshLayout.findViewById<RecyclerView>(R.id.mRecyclerView)
            contentView.adapter = itemAdapter
            // The same SmartRecyclerView is looked up again; the empty view must be inflated
            // before being handed to setEmptyView.
            findViewById<SmartRecyclerView>(ViewIds.smartRecyclerView)!!.let { rv ->
                val emptyViewCustom = LayoutInflater.from(rv.context).inflate(R.layout.layout_empty_view_area, null)
                // The empty view's add icon is handled in onClick together with the toolbar apply
                // button.
                emptyViewCustom.findViewById<ImageView>(R.id.iv_add_area).setOnClickListener(this)
                // setupRecyclerView comes last in the chain, after every view, the bottom states
                // and the load listener are set.
                findViewById<SmartRecyclerView>(ViewIds.smartRecyclerView)!!
                    .setEmptyView(emptyViewCustom)
                    .setLoadingViewRes(R.layout.view_list_loading)
                    .setErrorViewRes(R.layout.view_list_error, R.id.tv_refresh)
                    .setContentView(refreshLayout, contentView)
                    .setBottomView(
                        R.layout.view_list_bottom_loading,
                        R.layout.view_list_bottom_error,
                        R.layout.view_list_bottom_no_more
                    )
                    .setBottomLoadEnabled(true)
                    .setOnLoadListener(this@AreaInfoActivity)
                    .setupRecyclerView()
            }
        }
        // The listener casts obj to AreaData, so an item of any other type throws
        // ClassCastException. The item's communityId is passed with the edit label.
        itemAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(obj: Any?, position: Int) {
                val areaData: AreaData = obj as AreaData
                val intent = Intent(this@AreaInfoActivity, AreaInfoEditActivity::class.java)
                intent.putExtra("intent_data", "修改")
                intent.putExtra("communityId", areaData.communityId)
                startActivity(intent)
            }
        })
    }

    /**
     * Nothing loads here; the first load is started from start.
     */
    override fun initData() {

    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.iv_action_back -> onBackPressed()
            R.id.iv_action_option -> {
                startActivity(SearchAreaActivity::class.java)
            }
            // Both buttons open the editor with an empty communityId and the save label, unlike
            // the item click, which sends a real id.
            R.id.iv_apply_for, R.id.iv_add_area ->{
                startActivity(
                    Intent(
                        this@AreaInfoActivity,
                        AreaInfoEditActivity::class.java
                    ).putExtra("communityId", "")
                        .putExtra("intent_data", "保存")
                )
            }

            R.id.tv_select_org -> {
                OrgSelectDialog.OrgSelectDialogBuilder(this@AreaInfoActivity).setClickListener(object : OrgSelectDialog.OrgSelectDialogBuilder.OrgSelectListener{
                    override fun onOrgSelected(bean: OrgSelectModel) {
                        // orgCode is set before retryLoad, so the reload and every later page use
                        // the new organisation.
                        orgCode = bean.codenew
                        findViewById<TextView>(ViewIds.selectOrg).text = bean.name
                        findViewById<SmartRecyclerView>(ViewIds.smartRecyclerView)!!.retryLoad()
                    }
                }).buildDialog().show()
            }
        }
    }
    /**
     * Example: currentPage 2 gives queryAreas(2, 10, "", orgCode). swipeRefresh!! below holds for
     * loads coming from the SmartRecyclerView, because initView registers this listener only after
     * swipeRefresh has been assigned.
     */
    override fun onLoad(currentPage: Int) {
        AreaManager.areaApi.queryAreas(currentPage, 10, "", orgCode)
            .compose(IoMainScheduler())
            .subscribe(object : ResponseObserver<AreaListBody>() {
                override fun showError(errorMsg: String) {
                    shortShow(errorMsg)
                    findViewById<SmartRecyclerView>(ViewIds.smartRecyclerView).finishLoad(currentPage)
                    swipeRefresh!!.isRefreshing = false
                }

                override fun handleData(body: AreaListBody) {
                    // The choice rests on the response's pageIndex, not on currentPage: pageIndex
                    // 1 replaces the list, and any other value, such as 3, appends to it.
                    if (body.pageIndex == 1) {
                        itemAdapter.setAreas(body.data)
                    } else {
                        itemAdapter.addAreas(body.data)
                    }
                    // On success finishPaging gets the page number; the error branch calls
                    // finishLoad with it instead.
                    findViewById<SmartRecyclerView>(ViewIds.smartRecyclerView).finishPaging(currentPage)
                    swipeRefresh!!.isRefreshing = false
                }
            })
    }
    // Reload the list when coming back to this screen
    override fun onRestart() {
        super.onRestart()
        swipeRefresh ?: return
        // The spinner is turned on and then off within this same call, on either side of
        // retryLoad; the request callbacks clear it as well.
        swipeRefresh!!.isRefreshing = true
        findViewById<SmartRecyclerView>(ViewIds.smartRecyclerView)!!.retryLoad()
        swipeRefresh!!.isRefreshing = false
    }

    /**
     * Has the same null guard and reload steps as onRestart, and calls super.onStart first.
     */
    override fun start() {
        super.onStart()
        swipeRefresh ?: return
        swipeRefresh!!.isRefreshing = true
        findViewById<SmartRecyclerView>(ViewIds.smartRecyclerView)!!.retryLoad()
        swipeRefresh!!.isRefreshing = false
    }

    /**
     * An extension on this same class, used only by the swipe-refresh listener.
     */
    private fun AreaInfoActivity.refreshList() {
        findViewById<SmartRecyclerView>(ViewIds.smartRecyclerView)!!.retryLoad()
    }

}
