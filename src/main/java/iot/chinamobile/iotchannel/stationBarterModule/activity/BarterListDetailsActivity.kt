/*
 * Shows one in-station transfer order, lets the user revoke, reject or confirm it, and sends that
 * choice to the server. initData reads the order from the intent, and initView and start both read
 * that order, so initData has to run before them. initView picks which buttons to show from the
 * order's status and type. start then fetches the full record from the endpoint chosen by
 * manageStyle. fillDetails rebuilds the two lists the adapters share and refreshes them. Each
 * action button opens a confirm dialog, then posts dhid with a "type" flag that is 1 when
 * manageStyle is "1" and 0 otherwise.
 */
package iot.chinamobile.iotchannel.stationBarterModule.activity

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import pritania.kotlin.netlibrary.RetrofitManager
import pritania.kotlin.netlibrary.base.BaseActivity
import pritania.kotlin.netlibrary.observer.ResponseObserver
import pritania.kotlin.netlibrary.scheduler.IoMainScheduler
import pritania.kotlin.netlibrary.view.recyclerview.adapter.BaseRecyclerAdapter
import error.handling.ErrorMessages
import iot.chinamobile.iotchannel.R
import iot.chinamobile.iotchannel.stationBarterModule.api.StationManager
import iot.chinamobile.iotchannel.stationBarterModule.model.DataDetails
import iot.chinamobile.iotchannel.stationBarterModule.model.DiaohuoNoCode
import iot.chinamobile.iotchannel.stockPreOutModule.adpter.InfoAdapter
import iot.chinamobile.iotchannel.stockPreOutModule.model.InfoBean
import iot.chinamobile.iotchannel.widget.DialogHelper
import java.text.SimpleDateFormat
import java.util.Locale
import kotlinx.android.synthetic.main.activity_barter_list_details.*
import typesupport.ViewHolder

class BarterListDetailsActivity : BaseActivity(), View.OnClickListener {

    /**
     * Stays null until initData runs; while it is null, every click handler and start do nothing.
     */
    private var details: DataDetails? = null

    /**
     * Rows for the info list. fillDetails appends seven of them in a fixed order and then fills
     * positions 3, 4 and 6 by index.
     */
    private val infoList = arrayListOf<InfoBean>()
    /**
     * This list is shared by fillDetails, which fills it, and the anonymous barcode adapter, which
     * reads it.
     */
    private val barcodeList = arrayListOf<DiaohuoNoCode>()
    private val infoAdapter by lazy {
        InfoAdapter(this, infoList, R.layout.item_info)
    }

    override fun initData() {
        // The extra must be present, because the cast to the non-null DataDetails throws if it is
        // missing.
        details = intent.getSerializableExtra("intent_data") as DataDetails
    }

    override fun initView() {
        titleMiddle.text = "站内调货详情"
        details?.let {
            // The column header reads "数量" (quantity) when manageStyle is "1", and "串码" (serial
            // code) for any other value.
            tvNum.text = if(it.manageStyle == "1") "数量" else "串码"
            // Only status 1 shows the button bar. Within it, type 2 gets confirm and reject, and
            // any other type gets revoke alone, so status 1 with type 3 shows only the revoke
            // button.
            if (it.status == 1) {
                rl_btn_view.visibility = View.VISIBLE
                if (it.type == 2) {
                    tv_btn_ok.visibility = View.VISIBLE
                    tv_btn_jj.visibility = View.VISIBLE
                    tv_btn_chexiao.visibility = View.GONE
                } else {
                    tv_btn_ok.visibility = View.GONE
                    tv_btn_jj.visibility = View.GONE
                    tv_btn_chexiao.visibility = View.VISIBLE
                }

            } else {
                rl_btn_view.visibility = View.GONE
            }
        }

        iv_action_back.setOnClickListener(this)
        tv_btn_chexiao.setOnClickListener(this)
        tv_btn_jj.setOnClickListener(this)
        tv_btn_ok.setOnClickListener(this)
        rvInfo.layoutManager = LinearLayoutManager(this)
        rvInfo.adapter = infoAdapter

        rvBarcode.layoutManager = LinearLayoutManager(this)
        rvBarcode.adapter = object :
            BaseRecyclerAdapter<DiaohuoNoCode>(this, barcodeList, R.layout.item_stock_barcode) {
            override fun bindItem(holder: ViewHolder, data: DiaohuoNoCode, position: Int) {
                holder.setText2(R.id.tvSpec, data.skuNameApp)
                // When manageStyle is "1" this column shows the quantity; otherwise it shows the
                // device serial.
                holder.setText2(R.id.tvBarcode, if(details?.manageStyle == "1") "${data.num}" else data.devsno)
                // Rows are numbered in reverse: with 5 items, position 0 shows 5 and position 4
                // shows 1.
                holder.setText2(R.id.tvIndex, "${barcodeList.size - position}")
            }
        }
    }

    override fun start() {
        // manageStyle "1" loads through barterDetailsAll (loadSnDetails), and every other value
        // loads through barterDetails (loadDetails).
        details?.let { bean ->
            if(bean.manageStyle == "1"){
                loadSnDetails(bean.dhid)
            }else{
                loadDetails(bean.dhid)
            }
        }
    }

    override fun layoutId(): Int {
        return R.layout.activity_barter_list_details
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_action_back -> onBackPressed()
            R.id.tv_btn_chexiao -> { //撤销
                DialogHelper().showConfirmDialog(this, object : DialogHelper.OnCompleteListener {
                    override fun onClickComplete(content: String?, btn: String?) {
                        details?.let {
                            // The revoke call sends type as an Int, while reject and confirm send
                            // it as the string "1" or "0".
                            cancelBarter(it.dhid, if(it.manageStyle == "1") 1 else 0)
                        }
                    }
                }, "取消", "确定", "确定撤销调货申请?").show()
            }
            R.id.tv_btn_jj -> {//拒绝
                DialogHelper().showConfirmDialog(this, object : DialogHelper.OnCompleteListener {
                    override fun onClickComplete(content: String?, btn: String?) {
                        details?.let {
                            rejectApply(it.dhid)
                        }
                    }
                }, "取消", "确定", "确定要拒绝此次申请?").show()
            }
            R.id.tv_btn_ok -> {//确认
                DialogHelper().showConfirmDialog(this, object : DialogHelper.OnCompleteListener {
                    override fun onClickComplete(content: String?, btn: String?) {
                        details?.let {
                            confirmOut(it.dhid)
                        }
                    }
                }, "取消", "确定", "确定要调货出库?").show()
            }
        }
    }

    /**
     * Turns a "yyyy-MM-dd HH:mm:ss" string into "yyyy-MM-dd HH:mm", dropping the seconds. Any
     * input that fails to parse returns an empty string, because the catch covers every Exception,
     * including the one from !!.
     */
    private fun formatDate(date: String): String {
        val simpledf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA)
        val newDF = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA)
        return try {
            val date = simpledf.parse(date)!!
            newDF.format(date)
        } catch (e: Exception) {
            ""
        }
    }

    private fun loadDetails(dhid: String) {
        val paramsMap = mapOf("dhid" to dhid)
        // The loading dialog is closed on both the success path and the error path.
        showLoadingDialog("查询中", true)
        StationManager.getApi().barterDetails(RetrofitManager.mapToRequestBody(paramsMap))
                .compose(IoMainScheduler())
                .subscribe(object : ResponseObserver<DataDetails>() {
                    override fun showError(errorMsg: String) {
                        shortShow(errorMsg)
                        hideLoadingDialog()
                    }

                    override fun handleData(data: DataDetails) {
                        hideLoadingDialog()
                        fillDetails(data)
                    }
                })
    }

    private fun loadSnDetails(dhid: String) {
        val paramsMap = mapOf("dhid" to dhid)
        showLoadingDialog("查询中", true)
        StationManager.getApi().barterDetailsAll(RetrofitManager.mapToRequestBody(paramsMap))
                .compose(IoMainScheduler())
                .subscribe(object : ResponseObserver<DataDetails>() {
                    override fun showError(errorMsg: String) {
                        shortShow(errorMsg)
                        hideLoadingDialog()
                    }

                    override fun handleData(data: DataDetails) {
                        hideLoadingDialog()
                        fillDetails(data)
                    }
                })
    }

    /**
     * Builds the info rows first with empty placeholders at positions 3 (start time), 4 (finish
     * time) and 6 (status). The when block below then overwrites those positions.
     */
    private fun fillDetails(data: DataDetails) {
        infoList.add(InfoBean("站内调货单号", data.dhid))
        infoList.add(InfoBean("需求方", data.initiator))
        infoList.add(InfoBean("出库方", data.receiver))
        infoList.add(InfoBean("站内调货发起时间", ""))
        infoList.add(InfoBean("站内调货完成时间", ""))
        infoList.add(InfoBean("调货数量", "${data.num}"))
        infoList.add(InfoBean("站内调货状态", ""))

        // Status codes map as 1 pending, 2 rejected, 3 confirmed and 4 revoked, and any other code
        // is shown as pending. For status 3, both times are formatted and the status reads "已确认";
        // for status 1, the finish time shows "——".
        when (data.status) {
            1 -> {
                infoList[3].key = formatDate(data.inittime)
                infoList[4].key = "——"
                infoList[6].key = "待确认"
            }
            2 -> {//已拒绝
                infoList[3].key = formatDate(data.inittime)
                infoList[4].key = formatDate(data.receivetime)
                infoList[6].key = "已拒绝"
            }
            3 -> {
                infoList[3].key = formatDate(data.inittime)
                infoList[4].key = formatDate(data.receivetime)
                infoList[6].key = "已确认"
            }
            4 -> {
                infoList[3].key = formatDate(data.inittime)
                infoList[4].key = formatDate(data.receivetime)
                infoList[6].key = "已撤销"
            }
            else -> {
                infoList[3].key = formatDate(data.inittime)
                infoList[4].key = "——"
                infoList[6].key = "待确认"
            }
        }

        // The list is cleared before it is refilled. manageStyle "1" takes the maDiaohuoNoCode
        // rows, and any other value takes devsnmingxi.
        barcodeList.clear()
        if(data.manageStyle == "1"){
            if (!data.maDiaohuoNoCode.isEmpty())
                barcodeList.addAll(data.maDiaohuoNoCode)
        }else{
            if (!data.devsnmingxi.isEmpty())
                barcodeList.addAll(data.devsnmingxi)
        }


        // Both adapters are refreshed only after their backing lists have been rebuilt.
        val recycler = rvInfo.adapter
        recycler?.notifyDataSetChanged()
        rvBarcode.adapter?.notifyDataSetChanged()
    }


    /**
     * 撤销调货
     */
    private fun cancelBarter(dhid: String, type: Int) {
        // The dialog is hidden in both callbacks below.
        showLoadingDialog("撤销中", true)
        // dhid names the order, and type carries the 1/0 flag computed by the caller in onClick.
        val params = mapOf("dhid" to dhid, "type" to type)
        StationManager.getApi().revokeBarter(RetrofitManager.mapToRequestBody(params))
                .compose(IoMainScheduler())
                .subscribe(object : ResponseObserver<String>() {
                    // A success result shows a single-button dialog, and its button returns to the
                    // previous screen.
                    override fun handleData(data: String) {
                        hideLoadingDialog()
                        DialogHelper().showSingleDialog(this@BarterListDetailsActivity,
                                object : DialogHelper.OnCompleteListener {
                                    override fun onClickComplete(content: String?, btn: String?) {
                                        onBackPressed()
                                    }
                                }, "确定", "撤销成功!").show()
                    }

                    override fun showError(errorMsg: String) {
                        shortShow(errorMsg)
                        hideLoadingDialog()
                    }
                })
    }

    /**
     * 拒绝调货申请
     */
    private fun rejectApply(dhid: String) {
        // Both branches put the same two keys, so the order of the puts has no effect on the
        // request body.
        val paramaMap = mutableMapOf<String, String>()
        if(this.details?.manageStyle == "1"){
            paramaMap["type"] = "1"
            paramaMap.put("dhid", dhid)
        }else{
            paramaMap.put("dhid", dhid)
            paramaMap["type"] = "0"
        }
        // This subscribes with plain lambdas instead of ResponseObserver, so it branches on
        // bean.code itself. Code 1 shows a dialog that finishes the activity, 402 or 0 shows the
        // server message if there is one, and any other code does nothing.
        StationManager.getApi().judgeBarter(RetrofitManager.mapToRequestBody(paramaMap))
                .compose(IoMainScheduler())
                .subscribe({ bean ->
                    when (bean.code) {
                        1 -> {
                            DialogHelper().showSingleDialog(this@BarterListDetailsActivity,
                                    object : DialogHelper.OnCompleteListener {
                                        override fun onClickComplete(content: String?, btn: String?) {
                                            finish()
                                        }
                                    }, "确定", "已拒绝本次申请").show()
                        }
                        402, 0 -> {
                            bean.message?.let { shortShow(it) }
                        }
                    }
                }, { e ->
                    e?.let {
                        // ErrorMessages turns the throwable into text for the toast. No loading
                        // dialog was opened in this method, so hideLoadingDialog here only closes
                        // one that some other code left open.
                        shortShow(ErrorMessages.toErrorMessage(e))
                        hideLoadingDialog()
                    }
                })
    }

    /**
     * 调货出库
     */
    private fun confirmOut(dhid: String) {
        // The map is built the same way as in rejectApply: dhid plus type "1" or "0" from
        // manageStyle.
        val paramaMap = mutableMapOf<String, String>()
        if(this.details?.manageStyle == "1"){
            paramaMap["type"] = "1"
            paramaMap.put("dhid", dhid)
        }else{
            paramaMap["type"] = "0"
            paramaMap.put("dhid", dhid)
        }
        // The response branches on bean.code. Code 1 confirms and finishes the activity, and code
        // 0 shows the server message. 402 has no branch here, unlike in rejectApply, so that code
        // and any other unhandled code produce no feedback.
        StationManager.getApi().approveBarter(RetrofitManager.mapToRequestBody(paramaMap))
                .compose(IoMainScheduler())
                .subscribe({ bean ->
                    when (bean.code) {
                        1 -> {
                            DialogHelper().showSingleDialog(this@BarterListDetailsActivity,
                                    object : DialogHelper.OnCompleteListener {
                                        override fun onClickComplete(content: String?, btn: String?) {
                                            finish()
                                        }
                                    }, "确定", "已确认出库").show()
                        }
                        0 -> {
                            bean.message?.let { shortShow(it) }
                        }
                    }
                }, { e ->
                    e?.let {
                        // Shows the mapped error text. As in rejectApply, nothing in this method
                        // opened a loading dialog, so hiding one here is only for a dialog left
                        // open elsewhere.
                        shortShow(ErrorMessages.toErrorMessage(e))
                        hideLoadingDialog()
                    }
                })
    }

}
