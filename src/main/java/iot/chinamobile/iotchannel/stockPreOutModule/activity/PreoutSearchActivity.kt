/*
 * Searches a store's pre-out list entries by an order code or serial that is typed or scanned, and
 * shows them page by page. initView builds a RecyclerView inside a SwipeRefreshLayout and hands
 * both to the SmartRecyclerView, with this activity as its load listener. Every search trigger
 * runs the same check: a blank box shows a prompt, otherwise it calls retryLoad and starts the
 * spinner. These triggers are the IME search action, the search button, a scan result and
 * onResume. onLoad posts the store id and trimmed text, and its observer writes into the items
 * list that the adapter shares. initData must set store before any load, because onLoad
 * dereferences it with !!.
 */
package iot.chinamobile.iotchannel.stockPreOutModule.activity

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
import pritania.kotlin.netlibrary.observer.ListResponseObserver
import pritania.kotlin.netlibrary.scheduler.IoMainScheduler
import pritania.kotlin.netlibrary.utils.ViewUtils

import com.nanchen.compresshelper.StringUtil

import iot.chinamobile.iotchannel.R
import iot.chinamobile.iotchannel.constants.Constact
import iot.chinamobile.iotchannel.homeModule.model.StoreBean
import iot.chinamobile.iotchannel.qrcodeModule.activity.QRCodeScanActivity
import iot.chinamobile.iotchannel.stockPreOutModule.adpter.PreoutListAdapter
import iot.chinamobile.iotchannel.stockPreOutModule.api.StockPreOutApiManager
import iot.chinamobile.iotchannel.stockPreOutModule.model.PreoutItemBean
import iot.chinamobile.iotchannel.widget.EmptyListView
import iot.chinamobile.iotchannel.widget.SmartRecyclerView

import iot.chinamobile.iotchannel.widget.DividerItemDecoration

import kotlinx.android.synthetic.main.activity_search.*
import kotlinx.android.synthetic.main.activity_search.mSmartRecyclerView as mi_rv_contacts

class PreoutSearchActivity : BaseActivity(), View.OnClickListener, SmartRecyclerView.OnLoadListener {

    /**
     * The adapter is built with this same list object, and handleData changes it in place rather
     * than replacing it.
     */
    private val items = ArrayList<PreoutItemBean>()
    /**
     * This is null until initData reads it from the launching Intent.
     */
    private var store: StoreBean? = null
    /**
     * Lazy, so the adapter is first created when setupRecyclerView assigns it.
     */
    private val itemAdapter: PreoutListAdapter by lazy {
        PreoutListAdapter(this@PreoutSearchActivity, items, R.layout.item_layout_stock_preout)
    }
    /**
     * Assigned in setupRecyclerView; showError, handleData and start use !!, so they depend on
     * initView having run first.
     */
    private var refreshLayout: SwipeRefreshLayout? = null

    private fun setupRecyclerView() {
        //Content View
        val recyclerContentView: RecyclerView

        //Refresh
        val refreshView = LayoutInflater.from(mi_rv_contacts.context).inflate(R.layout.view_swiperefresh, null)
        refreshLayout = refreshView.findViewById(R.id.mSwipeRefreshLayout)
        // Pull-to-refresh is turned off, so the spinner only appears when the code sets
        // isRefreshing as a loading sign.
        refreshLayout?.isEnabled = false
        recyclerContentView = refreshView.findViewById(R.id.mRecyclerView)
        // Draws a one-dip divider in a light grey, converted to pixels for this screen.
        recyclerContentView.addItemDecoration(DividerItemDecoration(this, ViewUtils.dipToPxContext(this, 1f), Color.parseColor("#f2f2f2"), 1))
        recyclerContentView.adapter = itemAdapter

        // The inflated refresh wrapper becomes the content view, and the RecyclerView inside it is
        // the list that gets paged.
        mi_rv_contacts.setEmptyView(EmptyListView.EmptyView(mi_rv_contacts.context, R.mipmap.icon_apply_placeholder, "暂无领用商品信息"))
                .setLoadingViewRes(R.layout.view_list_loading)
                .setErrorViewRes(R.layout.view_list_error, R.id.tv_refresh)
                .setContentView(refreshView, recyclerContentView)
                .setBottomView(R.layout.view_list_bottom_loading, R.layout.view_list_bottom_error, R.layout.view_list_bottom_no_more)
                .setOnLoadListener(this)
                .setupRecyclerView()
    }

    override fun initData() {
        // A cast to the non-null type throws if the "intent_data" extra is missing, so this screen
        // needs a StoreBean to start.
        store = intent.getSerializableExtra("intent_data") as StoreBean

        iv_qr.setOnClickListener(this@PreoutSearchActivity)
        tv_search.setOnClickListener(this@PreoutSearchActivity)
        iv_action_back.setOnClickListener(this@PreoutSearchActivity)

        et_worker_search.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {

                // The keyboard is closed for every editor action, before the action id is checked.
                closeKeyBord(et_worker_search, this@PreoutSearchActivity)
                when (actionId) {
                    EditorInfo.IME_ACTION_SEARCH -> {
                        if (StringUtil.isEmpty(et_worker_search.text.toString())) {
                            shortLongShow("请输入领用单编码、商品串码")
                        } else {
                            mi_rv_contacts.retryLoad()
                            refreshLayout?.isRefreshing = true
                        }
                        // True consumes only the search action; any other action returns false so
                        // default handling continues.
                        return true
                    }
                }
                return false
            }
        })
    }

    override fun initView() {
        et_worker_search.hint = "请输入领用单编码、商品串码"
        setupRecyclerView()
    }

    override fun layoutId(): Int {
        return R.layout.activity_search
    }

    // Only a successful scan started with request code REQUEST_QRCODE fills the search box. A
    // missing Intent or extra leaves the box empty and shows the prompt instead of loading.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (resultCode) {
            Activity.RESULT_OK -> {
                when (requestCode) {
                    Constact.REQUEST_QRCODE -> {
                        val qrCodeStr: String? = if (null != data) {
                            data.getStringExtra("result_qrcode")
                        } else {
                            null
                        }
                        // Replaces whatever the user typed with the scanned text.
                        et_worker_search.setText(qrCodeStr)

                        if (StringUtil.isEmpty(et_worker_search.text.toString())) {
                            shortLongShow("请输入领用单号、商品串码")
                        } else {
                            mi_rv_contacts.retryLoad()
                            refreshLayout?.isRefreshing = true
                        }
                    }
                }
            }
        }
    }

    override fun onClick(v: View?) {
        // A null view gives a null id, which matches no branch.
        val id = v?.id
        when (id) {
            R.id.iv_action_back -> {
                onBackPressed()
            }
            R.id.iv_qr -> {
                //扫码
                startActivityForResult(Intent(this, QRCodeScanActivity::class.java)
                        .putExtra("intent_data", QRCodeScanActivity.MODE_AUTO), Constact.REQUEST_QRCODE)
            }
            R.id.tv_search -> {
                if (StringUtil.isEmpty(et_worker_search.text.toString())) {
                    shortLongShow("请输入领用单号、商品串码")
                } else {
                    mi_rv_contacts.retryLoad()
                    refreshLayout?.isRefreshing = true
                }
            }
        }
    }


    /**
     * For example, page 2 with the text " A1 " sends currentPage 2, pageSize PAGE_SIZE, the store
     * id, checkIdentity 0 and orderid "A1".
     */
    override fun onLoad(currentPage: Int) {
        val params = mapOf(
                "currentPage" to currentPage,
                "pageSize" to Constact.PAGE_SIZE,
                "storeId" to store!!.storeId,
                "checkIdentity" to 0,
                "orderid" to et_worker_search.text.toString().trim()
        )

        StockPreOutApiManager.stockPreoutApi
                .getTerminalPreoutList(RetrofitManager.mapToRequestBody(params))
                .compose(IoMainScheduler())
                .subscribe(object : ListResponseObserver<PreoutItemBean>() {
                    override fun showError(errorMsg: String) {
                        shortShow(errorMsg)
                        // A failure reports the page through finishLoad, while success goes
                        // through finishPaging.
                        mi_rv_contacts.finishLoad(currentPage)
                        refreshLayout!!.isRefreshing = false
                    }

                    override fun handleData(data: java.util.ArrayList<PreoutItemBean>) {
                        // Page 1 clears the list so a new search replaces the old results, and
                        // later pages append: 10 items on page 1 plus 5 on page 2 gives 15.
                        if (currentPage == 1)
                            items.clear()
                        items.addAll(data)
                        mi_rv_contacts.finishPaging(currentPage)
                        refreshLayout!!.isRefreshing = false
                    }
                })
    }


    override fun onResume() {
        super.onResume()
        // Android calls onActivityResult before onResume, so after a scan with a non-empty result
        // both start a load.
        if (!StringUtil.isEmpty(et_worker_search.text.toString())) {
            mi_rv_contacts.retryLoad()
            refreshLayout?.isRefreshing = true
        }
    }

    override fun start() {
        // Marks page 1 as finished and hides the spinner; the !! needs setupRecyclerView to have
        // assigned refreshLayout.
        mi_rv_contacts.finishPaging(1)
        refreshLayout!!.isRefreshing = false
    }
}
