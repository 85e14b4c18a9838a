/*
 * Lets the user look up reward bills by the order number typed in the search box and shows the
 * results in a paged list. initView builds the list: a swipe-refresh layout with pull-to-refresh
 * turned off, wrapped by mSmartRecyclerView, which reports page requests back through onLoad.
 * Pressing search on the keyboard, or the search button, checks that the box is not empty, then
 * asks mSmartRecyclerView to load again and shows the spinner. onLoad posts the query with a page
 * size of 10, then fills or extends rewardList and ends the load. Tapping a row opens
 * RewardListDetailActivity with that bean.
 */
package iot.chinamobile.iotchannel.remunerationModule.activity

import android.content.Intent
import android.graphics.Color
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import pritania.kotlin.netlibrary.base.BaseActivity
import pritania.kotlin.netlibrary.scheduler.IoMainScheduler
import pritania.kotlin.netlibrary.observer.ResponseObserver
import pritania.kotlin.netlibrary.RequestBodyUtils
import pritania.kotlin.netlibrary.utils.ViewUtils

import com.nanchen.compresshelper.StringUtil

import iot.chinamobile.iotchannel.MyApplication
import iot.chinamobile.iotchannel.R
import iot.chinamobile.iotchannel.remunerationModule.adapter.RewardListAdapter
import iot.chinamobile.iotchannel.remunerationModule.api.RemunerationManager
import iot.chinamobile.iotchannel.remunerationModule.model.RewardListBean
import iot.chinamobile.iotchannel.remunerationModule.model.RewardListResponse
import iot.chinamobile.iotchannel.widget.EmptyListView
import iot.chinamobile.iotchannel.widget.SmartRecyclerView

import kotlinx.android.synthetic.main.activity_search.*

import iot.chinamobile.iotchannel.widget.DividerItemDecoration

//奖励搜索列表
class RewardSearchActivity : BaseActivity(),View.OnClickListener, RewardListAdapter.RewardListItemListener, SmartRecyclerView.OnLoadListener {

    /**
     * Holds rewardList as its backing data, so the adapter shows whatever onLoad puts into that
     * list.
     */
    private var adapter : RewardListAdapter? = null
    private val rewardList = ArrayList<RewardListBean>()
    /**
     * Stays null until initList inflates it, and it is dereferenced with !! in the search, load
     * and start paths, so initList must run before any of them.
     */
    private var refreshLayout: SwipeRefreshLayout? = null

    /**
     * Wires the back button, the search button and the keyboard search action.
     */
    override fun initData() {
        iv_action_back.setOnClickListener(this)
        tv_search.setOnClickListener(this)
        et_worker_search.setOnEditorActionListener(object :TextView.OnEditorActionListener{
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // Hides the keyboard on every editor action, including actions that are not
                // search.
                closeKeyBord(et_worker_search,this@RewardSearchActivity)
                if(actionId == EditorInfo.IME_ACTION_SEARCH){
                    if(StringUtil.isEmpty(et_worker_search.text.toString() ))
                        shortLongShow("请输入订单编号")
                    else{
                        // Restarts loading through mSmartRecyclerView, which calls back into
                        // onLoad, and turns the spinner on by hand because the pull gesture is
                        // disabled.
                        mSmartRecyclerView!!.retryLoad()
                        refreshLayout!!.setRefreshing(true)
                    }
                    // Returns true only for IME_ACTION_SEARCH, which marks the action as handled;
                    // other actions return false.
                    return true
                }
                return false
            }
        } )
    }

    override fun onClick(v: View?) {
        when(v?.id){
            R.id.iv_action_back ->{
                onBackPressed()
            }
            R.id.tv_search ->{
                if(StringUtil.isEmpty(et_worker_search.text.toString() ))
                    shortLongShow("请输入订单编号")
                else{
                    // Same empty check and reload as the keyboard search action in initData.
                    mSmartRecyclerView!!.retryLoad()
                    refreshLayout!!.setRefreshing(true)
                }
            }
        }
    }

    override fun onItemClick(bean: RewardListBean) {
        val intent = Intent(this,RewardListDetailActivity::class.java)
        // Uses the "intent_data" key, which SettlePeriodActivity also reads back as a
        // RewardListBean.
        intent.putExtra("intent_data",bean)
        startActivity(intent)
    }

    override fun onLoad(page: Int) {
        val userBean = MyApplication.getInstance().userBean
        // With no logged-in user no request is sent.
        if(userBean == null){
            shortLongShow("用户信息有误，请稍后重试")
            return
        }
        // userId：用户id  billOwnerMonth：账单月
        val map = mapOf("orderChannel" to "",
                "subOrderId" to et_worker_search.text.toString(),
                "userId" to userBean.id,
                "billOwnerMonth" to "",
                "orderSettlementStatus" to "",
                "pageSize" to 10,
                "pageIndex" to page
        )
        // Sends the map as a request body; subOrderId carries the search text, and the fields left
        // as empty strings stay in the body.
        RemunerationManager.remunerationApi.fetchBillPage(RequestBodyUtils.mapToRequestBody(map))
                .compose(IoMainScheduler())
                .subscribe(object : ResponseObserver<RewardListResponse>() {
                    override fun handleData(data: RewardListResponse) {
                        // Page 1 replaces the results, so a new search clears the old hits; a
                        // later page appends to them, so 10 rows plus a second page of 10 gives
                        // 20.
                        if (page == 1) {
                            rewardList.clear()
                        }

                        // A missing page object or data list leaves rewardList as it was, but
                        // paging still finishes.
                        if(data.subOrderBillAppInfoPage != null && data.subOrderBillAppInfoPage.data !=null){
                            rewardList.addAll(data.subOrderBillAppInfoPage.data)
                        }
                        mSmartRecyclerView.finishPaging(page)
                        refreshLayout!!.setRefreshing(false)
                    }

                    override fun showError(errorMsg: String) {
                        shortShow(errorMsg)
                        // Failure ends the load with finishLoad instead of finishPaging, and the
                        // spinner is turned off on both paths.
                        mSmartRecyclerView.finishLoad(page)
                        refreshLayout!!.setRefreshing(false)
                    }
                })
    }

    override fun start() {
        // Sends no request itself; it marks page 1 as finished and stops the spinner, so the list
        // only fills after a search.
        mSmartRecyclerView.finishPaging(1)
        refreshLayout!!.setRefreshing(false)
    }

    override fun initView() {
        initList()
    }

    //页面UI
    private fun initList() {
        // Inflates with no parent, and the view is then handed to mSmartRecyclerView through
        // setContentView.
        val contentView = LayoutInflater.from(mSmartRecyclerView!!.context).inflate(R.layout.view_swiperefresh,null)
        refreshLayout = contentView.findViewById(R.id.mSwipeRefreshLayout)
        if(refreshLayout != null)
            // Disables the pull gesture, so the spinner only shows when the search code sets it.
            refreshLayout!!.setEnabled(false)
        val recyclerView = contentView.findViewById<RecyclerView>(R.id.mRecyclerView)
        // Adds a vertical divider 1dp high, converted to pixels for this screen.
        val decoration = DividerItemDecoration(this, ViewUtils.dipToPxContext(this,1f),
                Color.parseColor("#f2f2f2"), LinearLayoutManager.VERTICAL)
        recyclerView.addItemDecoration(decoration)
        adapter = RewardListAdapter(this,
                rewardList, R.layout.item_reward_list,this,true)
        recyclerView.setAdapter(adapter)

        //列表为空placeHolderView
        mSmartRecyclerView!!.setEmptyView(EmptyListView.EmptyView(mSmartRecyclerView!!.context,
                        R.mipmap.ic_list_empty,"没有找到你想要的内容"))
                .setLoadingViewRes(R.layout.view_list_loading)
                .setErrorViewRes(R.layout.view_list_error,R.id.tv_refresh)
                .setContentView(contentView, recyclerView)
                .setBottomView(
                        R.layout.view_list_bottom_loading,
                        R.layout.view_list_bottom_error,
                        R.layout.view_list_bottom_no_more)
                .setOnLoadListener(this)
                .setupRecyclerView()
    }

    /**
     * Uses activity_search, the layout that supplies the back button, search box, search button
     * and mSmartRecyclerView.
     */
    override fun layoutId() = R.layout.activity_search

}
