/*
 * Lets the user search return and exchange records by a typed or scanned service-order or serial
 * number, and shows the results as a paged list. setupRecyclerView places a RecyclerView inside a
 * SwipeRefreshLayout and hands both to mSmartRecyclerView, with this activity as its load
 * listener. onLoad receives the page number and posts the employee id and the query text for a
 * page of 10 records. The search button, the keyboard search action, a scan result and onResume
 * each check that the query is non-empty, show the spinner and call retryLoad. Results go into
 * returnBeans, the list the adapter reads; a cancel tap asks for confirmation and then opens
 * CancelSaleReasonActivity.
 */
package iot.chinamobile.iotchannel.returnsModule.activity

import android.content.Intent
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import pritania.kotlin.netlibrary.RetrofitManager
import pritania.kotlin.netlibrary.base.BaseActivity
import pritania.kotlin.netlibrary.observer.ResponseObserver
import pritania.kotlin.netlibrary.scheduler.IoMainScheduler
import pritania.kotlin.netlibrary.utils.ViewUtils
import com.nanchen.compresshelper.StringUtil
import iot.chinamobile.iotchannel.MyApplication
import iot.chinamobile.iotchannel.R
import iot.chinamobile.iotchannel.constants.Constact
import iot.chinamobile.iotchannel.qrcodeModule.activity.QRCodeScanActivity
import iot.chinamobile.iotchannel.returnsModule.adapter.ReturnsAdapter
import iot.chinamobile.iotchannel.returnsModule.api.ReturnManager
import iot.chinamobile.iotchannel.returnsModule.model.ReturnBean
import iot.chinamobile.iotchannel.returnsModule.model.ReturnListResponse
import iot.chinamobile.iotchannel.widget.ConfirmDialog
import iot.chinamobile.iotchannel.widget.EmptyListView
import iot.chinamobile.iotchannel.widget.SmartRecyclerView
import iot.chinamobile.iotchannel.widget.DividerItemDecoration
import kotlinx.android.synthetic.main.activity_search.*

class ReturnSearchActivity : BaseActivity(), View.OnClickListener,
    SmartRecyclerView.OnLoadListener,
    ReturnsAdapter.OnCancelClickListener {

    // ReturnsAdapter holds this same list instance, so onLoad changes it in place and then
    // notifies the adapter; reassigning the field would detach the adapter from new data.
    private val returnBeans = ArrayList<ReturnBean>()
    private var adapter: ReturnsAdapter? = null
    // Only code sets isRefreshing; user pull-to-refresh is switched off at setup.
    private var refreshLayout: SwipeRefreshLayout? = null

    override fun layoutId(): Int {
        return R.layout.activity_search
    }

    override fun initView() {
        et_worker_search.hint = "请输入服务单编号或串码号"
        setupRecyclerView()
    }

    private fun setupRecyclerView() {
        // Inflated with no parent because setContentView below takes both this wrapper and its
        // inner RecyclerView.
        val refreshView = LayoutInflater.from(mSmartRecyclerView.context)
            .inflate(R.layout.view_swiperefresh, null)
        refreshLayout = refreshView.findViewById(R.id.mSwipeRefreshLayout)
        refreshLayout?.isEnabled = false
        // 获取RecyclerView
        var recyclerView: RecyclerView = refreshView.findViewById(R.id.mRecyclerView)
        //适配器
        adapter = ReturnsAdapter(
            this,
            returnBeans,
            R.layout.item_exchange_goods,
            this
        )

        // A 1dp divider, converted to pixels for this screen's density.
        val dividerWidth = ViewUtils.dipToPxContext(this, 1f)
        recyclerView.addItemDecoration(
            DividerItemDecoration(this, dividerWidth, Color.parseColor("#f2f2f2"), 1)
        )

        recyclerView.setAdapter(adapter)

        // The chain registers the empty, loading, error and bottom-of-list views and this activity
        // as page loader, and ends with setupRecyclerView().
        mSmartRecyclerView.setEmptyView(
            EmptyListView.EmptyView(
                mSmartRecyclerView.context,
                R.mipmap.ic_list_empty,
                "暂时没有退换货记录"
            )
        ).setLoadingViewRes(R.layout.view_list_loading)
            .setErrorViewRes(R.layout.view_list_error, R.id.tv_refresh)
            .setContentView(refreshView, recyclerView)
            .setBottomView(
                R.layout.view_list_bottom_loading,
                R.layout.view_list_bottom_error,
                R.layout.view_list_bottom_no_more
            )
            .setOnLoadListener(this)
            .setupRecyclerView()
    }

    override fun initData() {
        // The scan icon is hidden on this screen even though a click listener is attached below.
        iv_qr.visibility = View.GONE

        iv_action_back.setOnClickListener(this)
        tv_search.setOnClickListener(this)
        iv_qr.setOnClickListener(this)

        // The keyboard closes on any editor action; true consumes the search action, and false
        // leaves other actions to default handling.
        et_worker_search.setOnEditorActionListener { v, actionId, event ->
            closeKeyBord(et_worker_search, this)
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                //请输入您要搜索的内容
                if (StringUtil.isEmpty(et_worker_search.text.toString())) {
                    // An empty query only shows a toast, and no load is started.
                    shortLongShow("请输入服务单编号或串码号")
                    return@setOnEditorActionListener true
                }
                mSmartRecyclerView.retryLoad()
                refreshLayout?.isRefreshing = true
                return@setOnEditorActionListener true
            }
            return@setOnEditorActionListener false
        }
    }

    // No request is made on opening: finishPaging(1) ends paging and the list stays empty until a
    // search, and !! relies on setupRecyclerView having set refreshLayout.
    override fun start() {
        mSmartRecyclerView.finishPaging(1)
        refreshLayout!!.isRefreshing = false
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // REQUEST_QRCODE matches the scan started from iv_qr. The scanned text replaces the query
        // and is searched at once.
        if (resultCode == RESULT_OK && requestCode == Constact.REQUEST_QRCODE) {//扫一扫
            // A missing extra leaves the field empty, which the isEmpty check below turns into a
            // toast.
            val result: String? = data?.getStringExtra("result_qrcode")
            et_worker_search.setText(result)
            if (StringUtil.isEmpty(et_worker_search.text.toString())) {
                shortLongShow("请输入服务单编号或串码号")
                return
            }
            refreshLayout?.isRefreshing = true
            mSmartRecyclerView.retryLoad()
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_action_back -> {
                onBackPressed()
            }

            R.id.tv_search -> {
                //请输入您要搜索的内容
                if (StringUtil.isEmpty(et_worker_search.text.toString())) {
                    shortLongShow("请输入服务单编号或串码号")
                    return
                }
                refreshLayout?.isRefreshing = true
                mSmartRecyclerView.retryLoad()
            }

            R.id.iv_qr -> {
                startActivityForResult(
                    Intent(this, QRCodeScanActivity::class.java)
                        .putExtra("intent_data", QRCodeScanActivity.MODE_AUTO),
                    Constact.REQUEST_QRCODE
                )
            }
        }
    }

    // Nothing is requested when no user is stored, and the request body has an empty status list
    // alongside the trimmed query.
    override fun onLoad(page: Int) {
        val user = MyApplication.getInstance().userBean
        if (user != null) {
            val maps = mapOf<String, Any>(
                "employeeId" to user.id,
                "orderReturnsStatusList" to arrayOf<String>(),
                "returnsNoOrSerialNo" to et_worker_search.text.toString().trim()
            )

            ReturnManager.getReturnManagerApi().getReturnPage(
                page,
                10,
                RetrofitManager.mapToRequestBody(maps)
            )
                .compose(IoMainScheduler())
                .subscribe(object :
                    ResponseObserver<ReturnListResponse>() {
                    // finishLoad(page) ends the pending load for this page after an error, and the
                    // spinner is stopped.
                    override fun showError(errorMsg: String) {
                        shortShow(errorMsg)
                        mSmartRecyclerView?.finishLoad(page)
                        refreshLayout?.isRefreshing = false
                    }

                    // Page 1 replaces the list and later pages append to it, e.g. 10 rows from
                    // page 1 plus 4 from page 2 gives 14.
                    override fun handleData(data: ReturnListResponse) {
                        if (page == 1) {
                            returnBeans.clear()
                        }
                        returnBeans.addAll(data.data)
                        adapter?.notifyDataSetChanged()
                        mSmartRecyclerView?.finishPaging(page)
                        refreshLayout?.isRefreshing = false
                    }

                })
        }
    }

    // Re-runs the current search on each return to this screen, so records changed elsewhere, such
    // as after a cancellation, are reloaded.
    override fun onResume() {
        super.onResume()

        if (!StringUtil.isEmpty(et_worker_search.text.toString())) {
            refreshLayout?.isRefreshing = true
            mSmartRecyclerView.retryLoad()
        }
    }

    // The dialog's completion callback passes the tapped bean and the after-sale cancel type to
    // CancelSaleReasonActivity.
    override fun onCancelClick(b: ReturnBean) {
        ConfirmDialog().showDoubleDialog(this, object : ConfirmDialog.OnCompleteListener {
            override fun onClickComplete(content: String?, btn: String?) {
                val intent = Intent(this@ReturnSearchActivity, CancelSaleReasonActivity::class.java)
                intent.putExtra("intent_data", b)
                intent.putExtra(CancelSaleReasonActivity.cancelTypeKey,
                    CancelSaleReasonActivity.typeAfterSale)
                startActivity(intent)
            }

        }, "取消", "确定", "确定取消售后？")
            .show()
    }
}
