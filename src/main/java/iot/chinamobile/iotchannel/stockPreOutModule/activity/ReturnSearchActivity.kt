/*
 * Searches a store's return orders by order number or item serial code and lists the paged
 * matches. A query can come from the keyboard's search action, the search button or a QR scan
 * result. Each of these paths rejects empty text; otherwise it asks iv_list to reload and shows
 * the spinner. iv_list calls onLoad with a page number, which sends the trimmed text as "orderid"
 * with the storeId from the "intent_data" StoreBean, and the response replaces or extends the
 * items list behind the adapter. Pull-to-refresh is disabled, so the swipe layout serves only as a
 * loading indicator, and onResume repeats a non-empty search.
 */
package iot.chinamobile.iotchannel.stockPreOutModule.activity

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
import pritania.kotlin.netlibrary.observer.ListResponseObserver
import pritania.kotlin.netlibrary.scheduler.IoMainScheduler
import pritania.kotlin.netlibrary.utils.ViewUtils
import com.nanchen.compresshelper.StringUtil
import iot.chinamobile.iotchannel.constants.Constact
import iot.chinamobile.iotchannel.widget.DividerItemDecoration
import iot.chinamobile.iotchannel.R
import iot.chinamobile.iotchannel.homeModule.model.StoreBean
import iot.chinamobile.iotchannel.qrcodeModule.activity.QRCodeScanActivity
import iot.chinamobile.iotchannel.stockPreOutModule.adpter.ReturnListAdapter
import iot.chinamobile.iotchannel.stockPreOutModule.api.StockPreOutApiManager
import iot.chinamobile.iotchannel.stockPreOutModule.model.PreoutItemBean
import iot.chinamobile.iotchannel.widget.EmptyListView
import iot.chinamobile.iotchannel.widget.SmartRecyclerView
import kotlinx.android.synthetic.main.activity_search.*
import kotlinx.android.synthetic.main.activity_search.mSmartRecyclerView as iv_list

/**
 *
 * @description 退还单搜索
 *
 */
class ReturnSearchActivity : BaseActivity(), View.OnClickListener, SmartRecyclerView.OnLoadListener {
    /**
     * Read from the launching intent in initData; onLoad uses it with !!.
     */
    private var store: StoreBean?=null
    /**
     * Assigned in getHeadView; start and both load callbacks use it with !!, so they need it to be
     * set first.
     */
    private var refreshLayout: SwipeRefreshLayout?=null
    /**
     * Holds the current results: a page-1 response replaces them, and later pages append.
     */
    private val items = ArrayList<PreoutItemBean>()

    /**
     * Built lazily when getHeadView attaches it, over the items list that onLoad fills.
     */
    private val adapter: ReturnListAdapter by lazy {
        ReturnListAdapter(this, items, R.layout.item_layout_stock_preout)
    }

    override fun layoutId(): Int = R.layout.activity_search

    override fun initData() {
        // Throws if the extra is missing or is not a StoreBean, because the cast target is
        // non-null.
        store =  intent.getSerializableExtra("intent_data") as StoreBean
        iv_action_back.setOnClickListener(this)
        iv_qr.setOnClickListener(this)
        tv_search.setOnClickListener(this)
        // The listeners are wired here in initData rather than in initView.
        et_worker_search.setOnEditorActionListener (object : TextView.OnEditorActionListener{
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // The keyboard is closed for any editor action, before the action id is checked.
                closeKeyBord(et_worker_search,this@ReturnSearchActivity)
                // Only the search action is consumed by returning true; other actions return
                // false, so their default handling continues.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (StringUtil.isEmpty(et_worker_search.text.toString())){
                        shortLongShow("请输入返还单号、商品串码")
                    }else {
                        iv_list.retryLoad()
                        // The spinner is turned on after retryLoad; both load callbacks turn it
                        // off again.
                        refreshLayout?.isRefreshing = true
                    }
                    return true
                }
                return false

            }
        })
    }

    override fun initView() {
        et_worker_search.hint="请输入返还单号、商品串码"
        initList()
    }

    /**
     * 二维码扫描
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK) {
            // REQUEST_QRCODE is the request code used when launching QRCodeScanActivity below.
            if (requestCode == Constact.REQUEST_QRCODE) {
                // data may be null, and then barcode is null too; the field ends up empty and the
                // check below rejects the search.
                val barcode = data?.getStringExtra("result_qrcode")
                et_worker_search.setText(barcode)
                // This is the same empty check and reload as the search button, so a scanned code
                // runs the search at once without a tap.
                if (StringUtil.isEmpty(et_worker_search.text.toString())){
                    shortLongShow("请输入返还单号、商品串码")
                }else {
                    iv_list.retryLoad()
                    refreshLayout?.isRefreshing = true
                }
            }
        }

    }

    override fun onClick(v: View?) {
        when(v?.id){
            R.id.iv_action_back ->{onBackPressed()}
            R.id.tv_search ->{
                if (StringUtil.isEmpty(et_worker_search.text.toString())){
                    shortLongShow("请输入返还单号、商品串码")
                }else {
                    iv_list.retryLoad()
                    refreshLayout?.isRefreshing = true
                }
            }
            R.id.iv_qr ->{//二维码扫描
                val intent = Intent(this, QRCodeScanActivity::class.java)
                // MODE_AUTO is passed to the scanner as its "intent_data" extra.
                intent.putExtra("intent_data", QRCodeScanActivity.MODE_AUTO)
                // The result comes back to onActivityResult with request code REQUEST_QRCODE.
                startActivityForResult(intent, Constact.REQUEST_QRCODE)
            }
        }
    }

    private fun initList() {
        val (mHeader, recyclerView) = getHeadView()
        // Unlike the list screen, the empty state here is a placeholder image and message with no
        // action button.
        iv_list.setEmptyView(EmptyListView.EmptyView(iv_list.context,R.mipmap.icon_apply_placeholder, "暂无返还商品信息"))
            .setLoadingViewRes(R.layout.view_list_loading)
            .setErrorViewRes(R.layout.view_list_error, R.id.tv_refresh)
            .setContentView(mHeader, recyclerView)
            .setBottomView(R.layout.view_list_bottom_loading, R.layout.view_list_bottom_error, R.layout.view_list_bottom_no_more)
            .setOnLoadListener(this)
            .setupRecyclerView()
    }

    private fun getHeadView(): Pair<View, RecyclerView> {
        val mHeader = LayoutInflater.from(iv_list.context).inflate(R.layout.view_swiperefresh, null)
        refreshLayout= mHeader.findViewById(R.id.mSwipeRefreshLayout)
        // Disabling the swipe layout turns off pull-to-refresh, but isRefreshing is still set from
        // code to show the spinner during searches.
        refreshLayout?.isEnabled=false
        val recyclerView = mHeader.findViewById<RecyclerView>(R.id.mRecyclerView)
        recyclerView.addItemDecoration(DividerItemDecoration(this,
            ViewUtils.dipToPxContext(this, 1f), Color.parseColor("#f2f2f2"), 1))
        setAdapterListener(recyclerView)
        return Pair(mHeader, recyclerView)
    }

    private fun setAdapterListener(recyclerView: RecyclerView) {
        recyclerView.adapter = adapter
    }

    override fun start() {
        // Reports page 1 as finished and clears the spinner without sending a request, so the list
        // starts with no results until a query is entered.
        iv_list.finishPaging(1)
        refreshLayout!!.isRefreshing = false
    }


    override fun onResume() {
        super.onResume()
        // Runs the current query again whenever the screen returns to the foreground, e.g. after
        // coming back from another activity; an empty field sends nothing.
        if (!StringUtil.isEmpty(et_worker_search.text.toString())){
            iv_list.retryLoad()
            refreshLayout?.isRefreshing = true
        }
    }

    override fun onLoad(page: Int) {
        // Same fields as the list screen's request plus "orderid", but here "checkIdentity" is the
        // number 0; e.g. a typed " R123 " is sent as "R123".
        val map = mapOf("currentPage" to page, "pageSize" to Constact.PAGE_SIZE,
        "storeId" to store!!.storeId,
            "checkIdentity" to 0,
        "orderid" to et_worker_search.text.toString().trim())
        StockPreOutApiManager.stockPreoutApi.getReleaseList(RetrofitManager.mapToRequestBody(map))
            .compose(IoMainScheduler())
            .subscribe(object : ListResponseObserver<PreoutItemBean>() {
                override fun showError(errorMsg: String) {
                    shortShow(errorMsg)
                    // finishLoad on failure and finishPaging on success report how this page
                    // ended; both callbacks clear the spinner.
                    iv_list.finishLoad(page)
                    refreshLayout!!.isRefreshing = false
                }

                override fun handleData(data: ArrayList<PreoutItemBean>) {
                    // Page 1 starts a new result set; e.g. page 1 with 10 rows and then page 2
                    // with 5 leaves 15 items.
                    if (page == 1) {
                        items.clear()
                    }
                    items.addAll(data)
                    iv_list.finishPaging(page)
                    refreshLayout!!.isRefreshing = false
                }
            })
    }



}
