/*
 * Runs a search for transfer orders by a code that is typed in or scanned, and shows the results
 * in a paged list. The keyboard search key, the search button, the scanner result and onResume all
 * do the same thing: empty text shows a prompt, and any other text asks mSmartRecyclerView to
 * reload and turns the spinner on. mSmartRecyclerView calls onLoad with a page number, and onLoad
 * posts the trimmed text. Results build up in dataList, which the adapter shares, and page 1
 * clears it first. setupRecyclerView creates both the adapter and swipeRefreshLayout.
 */
package iot.chinamobile.iotchannel.stationBarterModule.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import pritania.kotlin.netlibrary.RetrofitManager
import pritania.kotlin.netlibrary.base.BaseActivity
import pritania.kotlin.netlibrary.observer.ResponseObserver
import pritania.kotlin.netlibrary.scheduler.IoMainScheduler
import pritania.kotlin.netlibrary.utils.DensityUtil
import com.nanchen.compresshelper.StringUtil
import iot.chinamobile.iotchannel.constants.Constact
import iot.chinamobile.iotchannel.widget.ListDividerDecoration
import iot.chinamobile.iotchannel.R
import iot.chinamobile.iotchannel.qrcodeModule.activity.QRCodeScanActivity
import iot.chinamobile.iotchannel.stationBarterModule.adapter.BarterListAdapter
import iot.chinamobile.iotchannel.stationBarterModule.api.StationManager
import iot.chinamobile.iotchannel.stationBarterModule.model.DataDetails
import iot.chinamobile.iotchannel.stationBarterModule.model.StationListBean
import iot.chinamobile.iotchannel.widget.EmptyListView
import iot.chinamobile.iotchannel.widget.SmartRecyclerView
import kotlinx.android.synthetic.main.activity_search.*

class BarterSearchActivity:
    BaseActivity(),
    View.OnClickListener,
    SmartRecyclerView.OnLoadListener {
    // Stays null until setupRecyclerView runs, which is why handleData checks it before notifying.
    private var adapter: BarterListAdapter? = null // 仓内调货Adapter
    // Comes from the inflated view_swiperefresh layout, not the activity layout. Its pull gesture
    // is disabled, so only code turns the spinner on or off.
    private var swipeRefreshLayout: SwipeRefreshLayout? = null // 下拉刷新控件
    // This same instance is handed to the adapter, and onLoad changes it in place. Assigning a new
    // list here would leave the adapter showing the old one.
    private var dataList: ArrayList<DataDetails> = ArrayList() // 仓内调货列表数据

    override fun initData() {
        iv_action_back.visibility = View.GONE
        et_worker_search.hint = "请输入调货单编号或商品串码"
        iv_qr.setOnClickListener(this) // 二维码点击
        tv_search.setOnClickListener(this) // 搜索点击
        iv_action_back.setOnClickListener(this) // 返回按钮
        //  搜索键盘监听事件
        et_worker_search.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            // The keyboard is closed for every editor action, before the action is checked. Only
            // the search action is consumed by returning true, so other actions keep their default
            // handling.
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                closeKeyBord(et_worker_search, this@BarterSearchActivity)
                // 判断是否是“搜索”键
                if (actionId === EditorInfo.IME_ACTION_SEARCH) {
                    if (StringUtil.isEmpty(et_worker_search.text.toString())) {
                        shortLongShow("请输入调货单编号或商品串码")
                    } else {
                        // Uses the same empty check and reload as tv_search, the scan result and
                        // onResume.
                        mSmartRecyclerView!!.retryLoad()
                        swipeRefreshLayout?.isRefreshing = true
                    }
                    return true
                }
                // 否则我们不处理
                return false
            }
        })
    }

    // Only a successful result for the scanner request code is handled, so a cancelled scan leaves
    // the field as it was.
    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            // REQUEST_QRCODE matches the request code used when opening the scanner in onClick.
            if (requestCode == Constact.REQUEST_QRCODE) {
                val result = data?.getStringExtra("result_qrcode")
                // The scanned text replaces whatever was typed, and then the same empty check as a
                // manual search applies.
                et_worker_search.setText(result)
                if (StringUtil.isEmpty(et_worker_search.text.toString())) {
                    shortLongShow("请输入调货单编号或商品串码")
                } else {
                    mSmartRecyclerView!!.retryLoad()
                    swipeRefreshLayout?.isRefreshing = true
                }
            }
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_action_back -> { // 返回按钮
                onBackPressed()
            }
            R.id.iv_qr -> { // 调起扫描界面
                val intent = Intent(this, QRCodeScanActivity::class.java)
                // The scanner opens with MODE_AUTO under "intent_data". Its answer comes back
                // through onActivityResult under the same request code.
                intent.putExtra("intent_data", QRCodeScanActivity.MODE_AUTO)
                startActivityForResult(intent, Constact.REQUEST_QRCODE)
            }
            R.id.tv_search -> { // 搜索点击
                if (StringUtil.isEmpty(et_worker_search.text.toString())) {
                    shortLongShow("请输入调货单编号或商品串码")
                } else {
                    mSmartRecyclerView!!.retryLoad()
                    swipeRefreshLayout?.isRefreshing = true
                }
            }
        }
    }

    // The query is fixed at type 1 and isSearch 1, with ten items per page and dhid set to the
    // trimmed field text. For example, page 3 asks for the third block of ten.
    override fun onLoad(page: Int) {
        val params: Map<String?, Any?> = mapOf(
            "type" to 1,
            "currentPage" to page,
            "pageSize" to 10,
            "isSearch" to 1,
            "dhid" to et_worker_search.text.toString().trim()
        )
        // The map becomes the request body, and the call is composed with IoMainScheduler before
        // it is subscribed.
        StationManager.getApi()
            .barterList(RetrofitManager.mapToRequestBody(params))
            .compose(IoMainScheduler())
            .subscribe(object : ResponseObserver<StationListBean>() {
                override fun handleData(data: StationListBean) {
                    // Page 1 means a new search, so old rows are cleared and later pages append.
                    // For example, after pages 1 and 2 the list holds 20 rows, and a new search
                    // replaces them with its own page 1.
                    if (page == 1) {
                        dataList.clear() // 防止数据重复
                    }
                    dataList.addAll(data.list)
                    if (adapter != null) adapter!!.notifyDataSetChanged()

                    // Both the success path and the error path turn the spinner off, so it does
                    // not stay spinning.
                    mSmartRecyclerView?.finishPaging(page)
                    swipeRefreshLayout?.isRefreshing = false
                }

                override fun showError(errorMsg: String) {
                    shortShow(errorMsg)
                    // Rows that were already loaded stay in dataList. The error reports through
                    // finishLoad instead of finishPaging.
                    mSmartRecyclerView?.finishLoad(page)
                    swipeRefreshLayout?.isRefreshing = false
                }
            })
    }

    override fun onResume() {
        super.onResume() // 调取onResume() 刷新列表
        // Reruns the current search each time the activity comes back to the foreground, as long
        // as the field has text.
        if (!StringUtil.isEmpty(et_worker_search.text.toString())) {
            mSmartRecyclerView!!.retryLoad()
            swipeRefreshLayout?.isRefreshing = true
        }
    }

    override fun start() {
        // Reports page 1 as finished without sending any request, so nothing loads until a search
        // is started.
        mSmartRecyclerView.finishPaging(1)
        swipeRefreshLayout!!.isRefreshing = false
    }

    override fun initView() {
        setupRecyclerView()
    }

    /**
     * 初始化RecyclerView
     */
    @SuppressLint("InflateParams")
    private fun setupRecyclerView() {
        // The view is inflated without a parent, which is why the lint warning is suppressed, and
        // it is passed to mSmartRecyclerView through setContentView.
        val view = LayoutInflater.from(mSmartRecyclerView!!.context).inflate(R.layout.view_swiperefresh, null)
        swipeRefreshLayout = view.findViewById(R.id.mSwipeRefreshLayout)
        swipeRefreshLayout?.isEnabled = false //滑动锁定
        val mRecyclerView: RecyclerView = view.findViewById(R.id.mRecyclerView)
        // Draws a 1dp divider in #f2f2f2 between rows.
        val divider = ListDividerDecoration(
            this,
            DensityUtil.dp2px(this, 1f),
            Color.parseColor("#f2f2f2"),
            1
        )
        mRecyclerView.addItemDecoration(divider)
        adapter = BarterListAdapter(
            this,
            dataList,
            R.layout.item_layout_stock_preout
        )
        mRecyclerView.setAdapter(adapter)

        //一个内嵌布局，要实现下拉框嵌套刷新必备
        mSmartRecyclerView!!.setEmptyView(
            EmptyListView.EmptyView(
                mSmartRecyclerView!!.context,
                R.mipmap.ic_list_empty,
                "没有找到你想要的内容"
            )
        )
            .setLoadingViewRes(R.layout.view_list_loading)
            .setErrorViewRes(R.layout.view_list_error, R.id.tv_refresh)
            .setContentView(view, mRecyclerView)
            .setBottomView(
                R.layout.view_list_bottom_loading,
                R.layout.view_list_bottom_error,
                R.layout.view_list_bottom_no_more
            )
            .setOnLoadListener(this)
            .setupRecyclerView()
    }

    override fun layoutId(): Int {
        return R.layout.activity_search
    }
}
