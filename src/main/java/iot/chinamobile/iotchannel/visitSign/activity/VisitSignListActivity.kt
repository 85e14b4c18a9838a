/*
 * Shows a paged list of visit sign-in records for one selected month. The SmartRecyclerView calls
 * onLoad(pageIndex) through the load listener registered in initView. onLoad posts the month, the
 * page index and a page size of 10 to getVisitListByMonth. On success it writes the results into
 * visitList, which the adapter shares, and then reports the page as finished. The month picker,
 * pull-to-refresh, the start and onRestart hooks, and a successful delete all call retryLoad to
 * load the list again. Deleting a record asks for confirmation first, and tapping a record opens
 * VisitSignActivity.
 */
package iot.chinamobile.iotchannel.visitSign.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import pritania.kotlin.netlibrary.RetrofitManager
import pritania.kotlin.netlibrary.base.BaseActivity
import pritania.kotlin.netlibrary.observer.ResponseObserver
import pritania.kotlin.netlibrary.scheduler.IoMainScheduler
import pritania.kotlin.netlibrary.utils.ViewUtils
import pritania.kotlin.netlibrary.view.recyclerview.adapter.OnItemClickListener
import iot.chinamobile.iotchannel.MyApplication
import iot.chinamobile.iotchannel.R
import iot.chinamobile.iotchannel.R.id as ViewIds
import iot.chinamobile.iotchannel.commonBean.ResBasePageBean
import iot.chinamobile.iotchannel.utils.DateUtils
import iot.chinamobile.iotchannel.visitSign.adapter.VisitAddAdapter
import iot.chinamobile.iotchannel.visitSign.api.VisitApiManager
import iot.chinamobile.iotchannel.visitSign.bean.VisitAddBean
import iot.chinamobile.iotchannel.widget.ConfirmDialog
import iot.chinamobile.iotchannel.widget.EmptyListView
import iot.chinamobile.iotchannel.widget.SmartRecyclerView
import iot.chinamobile.iotchannel.widget.YearMonthPickerDialogs
import iot.chinamobile.iotchannel.widget.DividerItemDecoration

/**
 * SmartRecyclerView.OnLoadListener is implemented so that the list view can request each page
 * through onLoad.
 */
class VisitSignListActivity : BaseActivity(), View.OnClickListener, SmartRecyclerView.OnLoadListener {

    /**
     * Created in initView. Every later use goes through !!, so it must not be used before initView
     * runs.
     */
    private var adapter: VisitAddAdapter? = null
    /**
     * The same list instance is handed to the adapter, so clearing or adding here changes what the
     * adapter displays. showDeleteConfirm also reads a record's visitId from this list by
     * position.
     */
    private var visitList:ArrayList<VisitAddBean>  = ArrayList()

    /**
     * Found inside the inflated view_swiperefresh layout, not the activity layout. start and
     * onRestart use it with !!, so they depend on initView having run first.
     */
    private var swipeRefreshLayout: SwipeRefreshLayout? = null
    /**
     * Month in DateUtils.YEAR_MONTH_FORMAT. onLoad appends "-01 00:00:00" to it to build
     * queryMonth.
     */
    private var selectTime = DateUtils.getCurrentDate(DateUtils.YEAR_MONTH_FORMAT);

    override fun layoutId(): Int {
        return R.layout.activity_visit_record
    }

    @SuppressLint("SimpleDateFormat")
    override fun initView() {
        findViewById<TextView>(ViewIds.titleText).text = "拜访签到记录"
        findViewById<ImageView>(R.id.iv_action_back).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_select_time).setOnClickListener(this)

        adapter = VisitAddAdapter(this,visitList,R.layout.item_visit_sign)
        // The labels start as the current year and month written as plain numbers. Later picks are
        // zero-padded by updateSelectTime.
        findViewById<TextView>(ViewIds.yearText).text = DateUtils.getCurrentYear().toString()
        findViewById<TextView>(ViewIds.monthText).text = DateUtils.getCurrentMonth().toString()
        findViewById<SmartRecyclerView>(ViewIds.smartRecyclerView)!!.run {

            // Inflated with no parent. Both this view and its inner RecyclerView are passed to
            // setContentView below, so the SmartRecyclerView hosts them.
            val view = LayoutInflater.from(context).inflate(R.layout.view_swiperefresh, null)
            swipeRefreshLayout = view.findViewById(R.id.mSwipeRefreshLayout)
            swipeRefreshLayout!!.setColorSchemeResources(R.color.colorPrimary)
            // Pull-to-refresh reloads the list through refreshList.
            swipeRefreshLayout!!.setOnRefreshListener { refreshList(this@VisitSignListActivity) }
            val recyclerView = view.findViewById<RecyclerView>(R.id.mRecyclerView)
            // The divider is 1dp thick, converted to pixels for this context.
            recyclerView.addItemDecoration( DividerItemDecoration(
                this@VisitSignListActivity,ViewUtils.dipToPxContext(this@VisitSignListActivity, 1f),
                Color.parseColor("#f2f2f2"), LinearLayoutManager.VERTICAL))


            recyclerView.adapter = adapter


            // The chain sets the empty, loading, error and bottom-status views, turns on loading
            // at the bottom, and registers this activity as the load listener. setupRecyclerView
            // is called after every option has been set.
            setEmptyView(EmptyListView.EmptyView(context, R.mipmap.icon_no_sign, "暂无拜访签到信息"))
                .setLoadingViewRes(R.layout.view_list_loading)
                .setErrorViewRes(R.layout.view_list_error, R.id.tv_refresh)
                .setContentView(view, recyclerView)
                .setBottomView(
                    R.layout.view_list_bottom_loading,
                    R.layout.view_list_bottom_error,
                    R.layout.view_list_bottom_no_more
                )
                .setBottomLoadEnabled(true)
                .setOnLoadListener(this@VisitSignListActivity)
                .setupRecyclerView()
        }
        adapter!!.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(obj: Any?, p: Int) {
                (obj as VisitAddBean).run {
                    Intent(this@VisitSignListActivity, VisitSignActivity::class.java).run {
                        // The record opens in VisitSignActivity with cur_type 3 and the record's
                        // visit_id.
                        putExtra("cur_type", 3)
                        putExtra("visit_id",obj.visitId)
                        startActivity(this)
                    }
                }
            }
        })
        // The adapter's delete callback passes the item position, which is forwarded to the
        // confirmation dialog.
        adapter!!.setDeleteListener { position, view ->
            showDeleteConfirm(this,position,view)
        }
    }

    private fun showDeleteConfirm(activity: VisitSignListActivity,position:Int,view: View?) {
        ConfirmDialog().showDoubleDialog(
            activity,
            object:ConfirmDialog.OnCompleteListener{
                override fun onClickComplete(content: String?, btn: String?) {
                    // The visitId is read from visitList at position when the dialog completes,
                    // not when the dialog was opened.
                    activity.delVisit(visitList[position].visitId)
                }
            }, "取消", "确定",
            "是否确认删除？"
        ).show()
    }

    /**
     * Pads the picked values, so month 3 becomes "03", and writes them to the labels. selectTime
     * is then rebuilt from the label text, so it always matches what is displayed, and the list
     * reloads for the new month.
     */
    private fun updateSelectTime(activity: VisitSignListActivity,year:Int,month :Int) {
        activity.findViewById<TextView>(ViewIds.yearText).text = ("%04d").format(year)
        activity.findViewById<TextView>(ViewIds.monthText).text = ("%02d").format(month)

        val qt = activity.findViewById<TextView>(ViewIds.yearText).text.toString() +
                "-" + activity.findViewById<TextView>(ViewIds.monthText).text


        activity.selectTime = qt
        activity.findViewById<SmartRecyclerView>(ViewIds.smartRecyclerView)!!.run {
            retryLoad()
        }
    }

    override fun initData() {
        MyApplication.getInstance().getUserBean()
    }

    override fun onClick(v: View?) {
        v?.let {
            when (v.id) {
                R.id.iv_action_back -> {// 返回
                    onBackPressed()
                }

                R.id.ll_select_time -> {// 选择月份
                    // Passes the current selection so that the picker opens on it. String.format
                    // is called with no arguments, so a '%' in selectTime would be read as a
                    // format specifier.
                    val timeStr = String.format(selectTime);
                    // Captured so that the picker's lambda can pass this activity to
                    // updateSelectTime.
                    val activity = this;
                    YearMonthPickerDialogs.YearMonthPickerBuilder(this, timeStr)
                        .setListener { year, month -> updateSelectTime(activity,year, month) }
                        .create().
                        show()
                }
            }
        }
    }

    override fun onLoad(pageIndex: Int) {

        // queryMonth is midnight on the first day of selectTime. The page size is fixed at 10, and
        // pageIndex comes from the SmartRecyclerView.
        val hashMap = mapOf(
            "queryMonth" to "$selectTime-01 00:00:00",
            "pageIndex" to pageIndex,
            "pageSize" to 10,
        )

        VisitApiManager.visitApi
            .getVisitListByMonth(RetrofitManager.mapToRequestBody(hashMap))
            .compose(IoMainScheduler())
            .subscribe(object : ResponseObserver<ResBasePageBean<VisitAddBean>>(){
                override fun handleData(data: ResBasePageBean<VisitAddBean>) {
                    // The count label shows the response's count field, not the size of visitList.
                    findViewById<TextView>(ViewIds.countText).text =
                        "" + data.count
                    // Page 1 replaces the list; later pages are appended to it.
                    if (pageIndex == 1) {
                        visitList.clear()
                    }
                    // Each page's records are added after the records already in the list, in
                    // response order.
                    visitList.addAll(data.data)

                    // finishPaging receives the index of the page that just loaded, and the
                    // pull-to-refresh spinner is stopped.
                    findViewById<SmartRecyclerView>(ViewIds.smartRecyclerView)?.finishPaging(pageIndex)
                    swipeRefreshLayout?.isRefreshing = false

                }

                override fun showError(errorMsg: String) {
                    shortShow(errorMsg)
                    // On failure, the error text is shown and finishLoad is given the page index.
                    // The list contents are left unchanged.
                    findViewById<SmartRecyclerView>(ViewIds.smartRecyclerView)?.finishLoad(pageIndex)
                }

            })

    }

    override fun start() {
        super.onStart()
        // The refresh spinner is shown before the first load, and handleData clears it when a page
        // arrives.
        swipeRefreshLayout!!.isRefreshing = true;
        findViewById<SmartRecyclerView>(ViewIds.smartRecyclerView)!!.retryLoad()
    }

    /**
     * Coming back to this screen, for example from VisitSignActivity, reloads the list. The
     * spinner flag is set and cleared within the same call.
     */
    override fun onRestart() {
        super.onRestart()
        swipeRefreshLayout!!.isRefreshing = true;
        findViewById<SmartRecyclerView>(ViewIds.smartRecyclerView)!!.retryLoad()
        swipeRefreshLayout!!.isRefreshing = false;
    }

    /**
     * Reloads through the given activity's list view. Pull-to-refresh uses it.
     */
    private fun refreshList(activity: VisitSignListActivity) {
        activity.findViewById<SmartRecyclerView>(ViewIds.smartRecyclerView)!!.retryLoad()
    }

    /**
     * Sends the visitId to deleteVisit. On success, the server's text is shown and the list
     * reloads so the removed record disappears. On error, only the message is shown.
     */
    fun delVisit(id: String) {
         VisitApiManager.visitApi
            .deleteVisit(RetrofitManager.mapToRequestBody(mapOf("visitId" to id)))
            .compose(IoMainScheduler())
            .subscribe(object : ResponseObserver<String>() {
                override fun handleData(str: String) {
                    shortShow(str)
                    findViewById<SmartRecyclerView>(ViewIds.smartRecyclerView)!!.retryLoad()
                }

                override fun showError(errorMsg: String) {
                    shortShow(errorMsg)
                }

            })
    }

    /**
     * Finishes the activity directly instead of calling super. The back icon also routes here.
     */
    override fun onBackPressed() {
        finish()
    }
}
