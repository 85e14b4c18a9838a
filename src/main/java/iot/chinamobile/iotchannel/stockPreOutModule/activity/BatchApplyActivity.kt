/*
 * Confirms and submits one employee's selected SKUs as a claim, a return or a transfer, chosen by
 * the employee's mangerStyle. initData reads the employee and the SKU list from intent extras, and
 * initView, start, onClick and the submit methods all read these two fields, so initData must run
 * first. The OK button dispatches to one submit method, which maps each SKU to a parameter object,
 * adds employee fields, converts the map with RetrofitManager.mapToRequestBody and subscribes
 * through IoMainScheduler. In all three, code 0 shows the server message, code 1 shows a success
 * dialog whose confirm posts MessageEvent(2) and finishes, and errors show an ErrorMessages toast.
 */
package iot.chinamobile.iotchannel.stockPreOutModule.activity

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import pritania.kotlin.netlibrary.RetrofitManager
import pritania.kotlin.netlibrary.base.BaseActivity
import pritania.kotlin.netlibrary.scheduler.IoMainScheduler

import error.handling.ErrorMessages

import app.state.MessageEvent

import iot.chinamobile.iotchannel.R
import iot.chinamobile.iotchannel.stationBarterModule.api.StationManager
import iot.chinamobile.iotchannel.stationBarterModule.model.BarterParam
import iot.chinamobile.iotchannel.stockPreOutModule.adpter.SkuDeleteAdapter
import iot.chinamobile.iotchannel.stockPreOutModule.api.StockPreOutApiManager
import iot.chinamobile.iotchannel.stockPreOutModule.model.BatchParam
import iot.chinamobile.iotchannel.stockPreOutModule.model.EmployeeBean
import iot.chinamobile.iotchannel.stockPreOutModule.model.SkuBean
import iot.chinamobile.iotchannel.widget.ConfirmDialog

import org.greenrobot.eventbus.EventBus

class BatchApplyActivity : BaseActivity(), View.OnClickListener {
    /**
     * Set in initData from the "intent_data" extra; its mangerStyle selects the title, the name
     * format and the submit endpoint.
     */
    private var employee: EmployeeBean? = null
    /**
     * The SKUs to submit, from the "Goods" extra; a null or empty list blocks submission and lets
     * back leave without confirmation.
     */
    private var goods: ArrayList<SkuBean>? = null

    override fun layoutId(): Int {
        return R.layout.activity_confirm_batch
    }

    override fun initData() {
        // Both casts are non-null, so opening this screen without either extra throws here; the
        // list cast is unchecked, so element types are not verified at this point.
        employee = intent.getSerializableExtra("intent_data") as EmployeeBean
        goods = intent.getSerializableExtra("Goods") as ArrayList<SkuBean>
    }

    override fun initView() {
        // Claim and return show the name with the employee number in parentheses, e.g. name A and
        // number 7 give "A(7)"; transfer shows realName instead; any other style leaves the
        // layout's title and name text unchanged.
        val type = employee?.mangerStyle
        when (type) {
            iot.chinamobile.iotchannel.stockPreOutModule.activity.BatchGoodsActivity.styleClaim -> {
                findViewById<TextView>(R.id.tvTitle).text = "发起领用"
                findViewById<TextView>(R.id.tvName).text = "${employee?.employeeName}(${employee?.employeeNo})"
            }
            iot.chinamobile.iotchannel.stockPreOutModule.activity.BatchGoodsActivity.styleReturn -> {
                findViewById<TextView>(R.id.tvTitle).text = "发起返还"
                findViewById<TextView>(R.id.tvName).text = "${employee?.employeeName}(${employee?.employeeNo})"
            }
            iot.chinamobile.iotchannel.stockPreOutModule.activity.BatchGoodsActivity.styleTransfer -> {
                findViewById<TextView>(R.id.tvTitle).text = "发起调货"
                findViewById<TextView>(R.id.tvName).text = employee?.realName
            }
        }
        findViewById<ImageView>(R.id.iv_action_back).setOnClickListener(this)
        findViewById<TextView>(R.id.btnOk).setOnClickListener(this)
    }

    override fun start() {
        setupRecyclerView()
    }

    /**
     * With SKUs selected, leaving asks for confirmation because it discards the selection; with
     * none, the screen closes at once.
     */
    override fun onBackPressed() {
        val size = goods
        if (size.isNullOrEmpty()) {
            super.onBackPressed()
        } else {
            ConfirmDialog().showDoubleDialog(this, object : ConfirmDialog.OnCompleteListener {
                override fun onClickComplete(content: String?, btn: String?) {
                    // Calls the superclass directly, since calling this override again would only
                    // show the dialog again; the labeled super is needed inside the anonymous
                    // listener object.
                    super@BatchApplyActivity.onBackPressed()
                }
            }, "取消", "确定", "返回将清空所有已选择商品")
                    .show()
        }
    }

    /**
     * Without a list there is nothing to show, so the RecyclerView is left with no adapter.
     */
    private fun setupRecyclerView() {
        if (goods == null) return
        findViewById<RecyclerView>(R.id.rvBarcodeList).layoutManager = LinearLayoutManager(this)
        // goods is a mutable property, so it cannot be smart-cast after the null check and needs
        // !!; the adapter is handed the same list object that onBackPressed and onClick check.
        val bigGoodsAdapter = SkuDeleteAdapter(this, goods!!, R.layout.item_stock_barcode_preout)
        findViewById<RecyclerView>(R.id.rvBarcodeList).adapter = bigGoodsAdapter
        findViewById<RecyclerView>(R.id.rvBarcodeList).addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // Routes the toolbar back icon through onBackPressed so it gets the same discard
            // confirmation as the system back key.
            R.id.iv_action_back -> onBackPressed()
            R.id.btnOk -> {
                // No request is made for an empty selection.
                if (goods.isNullOrEmpty()) {
                    shortShow("请先选择商品")
                    return
                }
                // A style matching none of the three constants makes the button do nothing.
                when (employee?.mangerStyle) {
                    iot.chinamobile.iotchannel.stockPreOutModule.activity.BatchGoodsActivity.styleClaim -> submitClaim()
                    iot.chinamobile.iotchannel.stockPreOutModule.activity.BatchGoodsActivity.styleReturn -> submitReturn()
                    iot.chinamobile.iotchannel.stockPreOutModule.activity.BatchGoodsActivity.styleTransfer -> submitTransfer()
                }
            }
        }
    }

    private fun submitReturn() {
        showLoadingDialog("请求中...", false)
        // Each SKU becomes one BatchParam with its count as a string, e.g. sku "S1" with count 3
        // gives skuid "S1" and number "3".
        val goodsApplyList = ArrayList<BatchParam>()
        this.goods?.forEach {
            goodsApplyList.add(
                    BatchParam(
                            skuid = it.sku,
                            number = it.count.toString()
                    )
            )
        }
        // Same map as submitClaim, including mangerStyle "1"; only the endpoint and success text
        // differ. The !! reads throw if employee is null, which a successful initData rules out.
        val params = mapOf(
                "storeId" to employee!!.storedId,
                "mangerStyle" to "1",
                "receiver" to employee!!.employeeName,
                "receiverid" to employee!!.userId,
                "appTerminalDetailBeanList" to goodsApplyList
        )
        val mapToRequestBody = RetrofitManager.mapToRequestBody(params)
        StockPreOutApiManager.stockPreoutApi.applyRelease(mapToRequestBody)
                .compose(IoMainScheduler())
                .subscribe({
                    hideLoadingDialog()
                    // Code 0 shows the server message and keeps the screen open; code 1 is
                    // success; any other code, or a null response, only hides the loading dialog.
                    if (it?.code == 0) {
                        it.message?.let { it1 -> shortShow(it1) }
                    } else if (it?.code == 1) {
                        ConfirmDialog().showSingleDialog(
                                this,
                                object : ConfirmDialog.OnCompleteListener {
                                    override fun onClickComplete(content: String?, btn: String?) {
                                        // Posted before finish so any EventBus subscriber to
                                        // MessageEvent can react to the completed batch.
                                        EventBus.getDefault().post(MessageEvent(2))
                                        this@BatchApplyActivity.finish()
                                    }
                                }, "确定", "领用返还成功")
                                .show()
                    }
                }, { onReturnError(this, it) })


    }

    /**
     * Builds the same parameters as submitReturn but sends them to applyTerminal, with its own
     * success text.
     */
    private fun submitClaim() {
        showLoadingDialog("请求中...", false)
        val goodsApplyList = ArrayList<BatchParam>()
        this.goods?.forEach {
            goodsApplyList.add(BatchParam(
                    skuid = it.sku,
                    number = it.count.toString()
            ))
        }
        val params = mapOf(
                "storeId" to employee!!.storedId,
                "mangerStyle" to "1",
                "receiver" to employee!!.employeeName,
                "receiverid" to employee!!.userId,
                "appTerminalDetailBeanList" to goodsApplyList
        )
        val mapToRequestBody = RetrofitManager.mapToRequestBody(params)
        StockPreOutApiManager.stockPreoutApi.applyTerminal(mapToRequestBody)
                .compose(IoMainScheduler())
                .subscribe({
                    hideLoadingDialog()
                    if (it?.code == 0) {
                        it.message?.let { it1 -> shortShow(it1) }
                    } else if (it?.code == 1) {
                        ConfirmDialog().showSingleDialog(
                                this,
                                object : ConfirmDialog.OnCompleteListener {
                                    override fun onClickComplete(content: String?, btn: String?) {
                                        EventBus.getDefault().post(MessageEvent(2))
                                        this@BatchApplyActivity.finish()
                                    }
                                }, "确定", "领用分发成功")
                                .show()
                    }
                }, { onClaimError(this, it) })


    }

    private fun submitTransfer() {
        showLoadingDialog("请求中...", false)
        // Transfers use BarterParam with sku and num fields instead, e.g. count 2 gives num "2".
        val skuReturnList = ArrayList<BarterParam>()
        this.goods?.forEach {
            skuReturnList.add(BarterParam(
                    sku = it.sku,
                    num = it.count.toString()
            ))
        }
        // Unlike claim and return, the receiver is employee.id rather than userId, no receiver
        // name or mangerStyle is sent, and the list goes under its own key to the station API's
        // addAllBarter.
        val params = mapOf(
                "storeId" to employee!!.storedId, "receiverid" to employee!!.id,
                "maDiaohuoNoCode" to skuReturnList
        )
        val mapToRequestBody = RetrofitManager.mapToRequestBody(params)
        val api = StationManager.getApi()
        api.addAllBarter(mapToRequestBody)
                .compose(IoMainScheduler())
                .subscribe({
                    hideLoadingDialog()
                    if (it?.code == 0) {
                        it.message?.let { it1 -> shortShow(it1) }
                    } else if (it?.code == 1) {
                        ConfirmDialog().showSingleDialog(
                                this,
                                object : ConfirmDialog.OnCompleteListener {
                                    override fun onClickComplete(content: String?, btn: String?) {
                                        EventBus.getDefault().post(MessageEvent(2))
                                        this@BatchApplyActivity.finish()
                                    }
                                }, "确定", "站内调货成功")
                                .show()
                    }
                }, { onTransferError(this, it) })
    }

    /**
     * All three error handlers share this body: a null throwable returns before anything happens;
     * otherwise the error becomes a user message and the loading dialog opened by the submit
     * method is hidden.
     */
    private fun onClaimError(activity: BatchApplyActivity, it: Throwable?) {
        if (it == null) return
        activity.shortShow(ErrorMessages.toErrorMessage(it))
        activity.hideLoadingDialog()
    }

    /**
     * Error path for submitTransfer.
     */
    private fun onTransferError(activity: BatchApplyActivity, it: Throwable?) {
        if (it == null) return
        activity.shortShow(ErrorMessages.toErrorMessage(it))
        activity.hideLoadingDialog()
    }

    /**
     * Error path for submitReturn.
     */
    private fun onReturnError(activity: BatchApplyActivity, it: Throwable?) {
        if (it == null) return
        activity.shortShow(ErrorMessages.toErrorMessage(it))
        activity.hideLoadingDialog()
    }
}
