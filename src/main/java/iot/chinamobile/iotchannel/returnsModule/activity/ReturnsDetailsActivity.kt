/*
 * Shows one after-sales service order, either a return or an exchange, and routes the user to its
 * follow-up screens. initData reads a ReturnBean from the launching intent. Every onResume then
 * calls loadDetail, which posts that bean's ids to the returns API and hands the ReturnDetail to
 * bindDetail. bindDetail fills the layout and copies the fetched handleWay back into returnBean,
 * so later screens opened from onClick receive that value in the same bean instance.
 */
package iot.chinamobile.iotchannel.returnsModule.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import pritania.kotlin.netlibrary.RetrofitManager
import pritania.kotlin.netlibrary.base.BaseActivity
import pritania.kotlin.netlibrary.observer.ResponseObserver
import pritania.kotlin.netlibrary.scheduler.IoMainScheduler
import com.nanchen.compresshelper.StringUtil
import iot.chinamobile.iotchannel.R
import iot.chinamobile.iotchannel.returnsModule.adapter.detail.BundleListAdapter
import iot.chinamobile.iotchannel.returnsModule.adapter.detail.GoodsListAdapter
import iot.chinamobile.iotchannel.returnsModule.api.ReturnManager
import iot.chinamobile.iotchannel.returnsModule.model.GoodBean
import iot.chinamobile.iotchannel.returnsModule.model.OrderReturnsBundleItems
import iot.chinamobile.iotchannel.returnsModule.model.ReturnBean
import iot.chinamobile.iotchannel.returnsModule.model.ReturnDetail
import iot.chinamobile.iotchannel.returnsModule.model.param.ReturnDetailParam
import iot.chinamobile.iotchannel.saleManagerModule.activity.OrderDetailActivity
import iot.chinamobile.iotchannel.widget.DialogHelper
import kotlinx.android.synthetic.main.activity_returns_details.*
import iot.chinamobile.iotchannel.utils.StringArrayUtils
import java.math.BigDecimal

class ReturnsDetailsActivity : BaseActivity(), View.OnClickListener {

    /**
     * Set only by initData; every request and every onward intent reads it, and while it is null
     * loadDetail sends nothing and the order and cancel buttons do nothing.
     */
    private var returnBean: ReturnBean? = null

    private var goodsAdapter: GoodsListAdapter? = null

    /**
     * Joins the parts with no separator, skipping any part that StringUtil.isEmpty rejects; for
     * example province "A", an empty city, area "C" and address "D" give "ACD".
     */
    private fun buildAddress(data: ReturnDetail): String {
        val buffer = StringBuffer()
        if (!StringUtil.isEmpty(data.customerPrivince)) buffer.append(data.customerPrivince)
        if (!StringUtil.isEmpty(data.customerCity)) buffer.append(data.customerCity)
        if (!StringUtil.isEmpty(data.customerArea)) buffer.append(data.customerArea)
        if (!StringUtil.isEmpty(data.consigneeAddress)) buffer.append(data.consigneeAddress)
        return buffer.toString()
    }

    /**
     * Because onResume calls this, the detail is fetched again each time the screen returns to the
     * foreground, such as after a pushed step screen closes.
     */
    private fun loadDetail() {
        returnBean?.let {
            showLoadingDialog("查询中", true)
            // The body is a one-key map wrapping the order id, sub-order id and returns number,
            // turned into a request body by RetrofitManager.mapToRequestBody.
            val mapParam: Map<String, ReturnDetailParam> =
                mapOf("orderReturns" to ReturnDetailParam(it.orderId, it.subOrderId, it.returnsNo, ""))
            ReturnManager.getReturnManagerApi().getReturnDetail(RetrofitManager.mapToRequestBody(mapParam))
                .compose(IoMainScheduler())
                .subscribe(object : ResponseObserver<ReturnDetail>() {
                    // The error and success callbacks both hide the loading dialog shown above, so
                    // it never stays open after the request ends.
                    override fun showError(errorMsg: String) {
                        hideLoadingDialog()
                        shortLongShow(errorMsg)
                    }

                    override fun handleData(data: ReturnDetail) {
                        hideLoadingDialog()
                        bindDetail(data)
                    }
                })
        }
    }

    /**
     * Builds a fresh layout manager and adapter on each call, so a reload replaces the previous
     * goods list rather than appending to it.
     */
    private fun showGoodsList(dataList: ArrayList<GoodBean>, orderState: String) {
        goods_recycler.layoutManager = LinearLayoutManager(this)
        goodsAdapter = GoodsListAdapter(this, dataList, R.layout.return_goods_details, orderState)
        goods_recycler.adapter = goodsAdapter
    }

    /**
     * Works like showGoodsList but for bundle items, and keeps no reference to the adapter.
     */
    private fun showBundleList(dataList: ArrayList<OrderReturnsBundleItems>, orderState: String) {
        bundle_recycler.layoutManager = LinearLayoutManager(this)
        val bundleAdapter = BundleListAdapter(this, dataList, R.layout.layout_make_out_item, orderState)
        bundle_recycler.adapter = bundleAdapter
    }


    /**
     * Hides the four status-dependent sections first, then shows the ones the current
     * orderReturnsStatus needs. With any status other than 0, 1, 4 or 5 all four stay hidden and
     * the time label keeps its previous text.
     */
    @SuppressLint("SetTextI18n")
    private fun bindDetail(data: ReturnDetail?) {
        if (data == null) return
        // Runs before the status switch, so the returnBean?.handleWay checks under statuses 0 and
        // 4 see the fetched value; if returnBean is null, those checks fall to their else branch.
        returnBean?.handleWay = data.handleWay
        return_layout.visibility = View.GONE
        status_text.visibility = View.GONE
        step_view.visibility = View.GONE
        cancel_layout.visibility = View.GONE
        when (data.orderReturnsStatus) {
            "0" -> {
                if (returnBean?.handleWay == "1") {
                    time_label.text = "退款时间："
                } else {
                    time_label.text = "换货完成："
                }
                status_text.visibility = View.VISIBLE
                status_text.text = "已退货，请联系管理员退款"
                step_view.visibility = View.GONE
                time_value.text = data.handleTime
                handle_note_layout.visibility = if (StringUtil.isEmpty(data.handleNote)) View.GONE else View.VISIBLE
            }
            "1" -> {
                // Status 1 shows the return layout and step view with a placeholder time. Handle
                // ways 2 and 3 use the exchange step labels, and any other way uses the refund
                // labels, each trimmed with StringArrayUtils.subArray at offset 1.
                return_layout.visibility = View.VISIBLE
                handle_note_layout.visibility = View.GONE
                step_view.visibility = View.VISIBLE
                time_value.text =  "——"
                if (data.handleWay == "2" || data.handleWay == "3") {
                    time_label.text = "换货完成："
                    step_view.setSteps(StringArrayUtils.subArray(resources.getStringArray(R.array.exchange_progressbar_status), 1))
                } else {
                    step_view.setSteps(StringArrayUtils.subArray(resources.getStringArray(R.array.return_progressbar_status), 1))
                    time_label.text = "退款时间："
                }
            }
            "4" -> {
                // Status 4 chooses between the same two step arrays as status 1, but trims them at
                // offset 3 and shows the handle time and, when it is non-empty, the handle note.
                if (returnBean?.handleWay == "1") {
                    step_view.setSteps(StringArrayUtils.subArray(resources.getStringArray(R.array.return_progressbar_status), 3))
                    time_label.text = "退款时间："
                } else {
                    step_view.setSteps(StringArrayUtils.subArray(resources.getStringArray(R.array.exchange_progressbar_status), 3))
                    time_label.text = "换货完成："
                }
                step_view.visibility = View.VISIBLE
                time_value.text = data.handleTime
                handle_note_layout.visibility = if (StringUtil.isEmpty(data.handleNote)) View.GONE else View.VISIBLE
            }
            "5" -> {
                // Status 5 is the cancelled state: it shows the cancel section and uses the close
                // time instead of the handle time.
                status_text.visibility = View.VISIBLE
                step_view.visibility = View.GONE
                handle_note_layout.visibility = View.GONE
                status_text.text = "已取消"
                cancel_layout.visibility = View.VISIBLE
                time_label.text = "取消时间："
                time_value.text = data.closeTime
            }
        }

        // Handle ways 2 and 3 mean exchange and hide the refund section; any other value is
        // treated as return plus refund. The inspect label set here is what onClick later matches
        // on.
        if (data.handleWay == "2" || data.handleWay == "3") {
            handle_type_text.text = "换货"
            inspect_text.text = "换货检查"
            refund_layout.visibility = View.GONE
            reason_label.text = "换货原因："
            condition_label.text = "换货情况"
        } else {
            reason_label.text = "退货原因："
            condition_label.text = "退货情况"
            handle_type_text.text = "退货退款"
            inspect_text.text = "退货检查"
            refund_layout.visibility = View.VISIBLE
        }
        // The name is trimmed, but the phone number is inserted as received.
        consignee_text.text = "姓名：" + data.consigneeRealname.trim() + "(" + data.consigneeTelphone + ")"
        address_text.text = "地址：" + buildAddress(data)
        return_no_text.text = data.returnsNo
        submit_time_text.text = data.returnSubmitTime
        count_text.text = data.itemReturnCount.toString()
        order_id_text.text = "原订单编号:  " + data.orderId
        cancel_reason_text.text = data.cancelReason
        desc_text.text = data.returnsDesc
        // ROUND_UP rounds away from zero at two decimals, so 12.341 is shown as 12.35 and 12.30
        // stays 12.30.
        amount_text.text = String.format(getString(R.string.string_rmb), data.returnsAmount.setScale(2, BigDecimal.ROUND_UP))
        reason_text.text = if (!StringUtil.isEmpty(data.returnReason)) data.returnReason else  "——"
        note_text.text = data.handleNote
        // The lists are rebuilt only when non-empty, so an empty or null list on a reload leaves
        // the previous adapter in place.
        if (data.orderReturnsItems != null && data.orderReturnsItems.isNotEmpty()) {
            showGoodsList(data.orderReturnsItems, data.orderReturnsStatus)
        }
        if (data.orderReturnsBundleItems != null && data.orderReturnsBundleItems.isNotEmpty()) {
            showBundleList(data.orderReturnsBundleItems, data.orderReturnsStatus)
        }
    }

    /**
     * Registers this activity as the one click listener for all five buttons; onClick tells them
     * apart by view id.
     */
    override fun initView() {
        title_text.text = "服务单详情"
        iv_action_back.setOnClickListener(this)
        tv_update_remark.setOnClickListener(this)
        tv_look_order.setOnClickListener(this)
        inspect_text.setOnClickListener(this)
        tv_detail_cancel_exchange.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // The remark button is registered but has no action.
            R.id.tv_update_remark -> {}
            R.id.iv_action_back -> {
                onBackPressed()
            }
            R.id.tv_look_order -> {
                returnBean?.let {
                    startActivity(Intent(this, OrderDetailActivity::class.java).putExtra("intent_data", it.orderId))
                }
            }
            // Asks for confirmation first; only the confirm callback opens
            // CancelSaleReasonActivity, in after-sale mode, with the current returnBean.
            R.id.tv_detail_cancel_exchange -> {
                returnBean?.let {
                    val barterDialog = DialogHelper()
                    barterDialog.showConfirmDialog(
                        this,
                        object : DialogHelper.OnCompleteListener {
                            override fun onClickComplete(content: String?, btn: String?) {
                                val intent = Intent(this@ReturnsDetailsActivity, CancelSaleReasonActivity::class.java)
                                intent.putExtra("intent_data", it)
                                intent.putExtra(CancelSaleReasonActivity.cancelTypeKey, CancelSaleReasonActivity.typeAfterSale)
                                startActivity(intent)
                            }
                        },
                        "取消", "确定", "确定取消售后？"
                    )
                        .show()
                }
            }
            R.id.inspect_text -> {
                // The button's current label decides which step opens next
                when (inspect_text.text.toString()) {
                    "退货回收", "换货回收" -> {
                        // The recovery and scan-to-renew branches finish this screen, so going
                        // back does not return here; the inspect and refund branches leave it on
                        // the stack, where onResume refreshes it.
                        val intent = Intent(this, ExchangeRecoveryActivity::class.java)
                        intent.putExtra("intent_data", returnBean)
                        startActivity(intent)
                        finish()
                    }
                    "扫码换新" -> {
                        val intent = Intent(this, ExchangeFinishActivity::class.java)
                        intent.putExtra("intent_data", returnBean)
                        startActivity(intent)
                        finish()
                    }
                    "退货检查", "换货检查" -> {
                        // These two labels are the only ones bindDetail sets, so after a
                        // successful load this branch is the one taken.
                        val intent = Intent(this, ExchangeInspectOneActivity::class.java)
                        intent.putExtra("intent_data", returnBean!!)
                        startActivity(intent)
                    }
                    "退款详情" -> {
                        // The refund-details label reuses the cancellation screen in the other
                        // mode rather than the after-sale mode.
                        val intent = Intent(this, CancelSaleReasonActivity::class.java)
                        intent.putExtra("intent_data", returnBean)
                        intent.putExtra(CancelSaleReasonActivity.cancelTypeKey, CancelSaleReasonActivity.typeOther)
                        startActivity(intent)
                    }
                    else -> { }
                }
            }
        }
    }

    override fun layoutId(): Int {
        return R.layout.activity_returns_details
    }

    override fun initData() {
       // Runs before any loadDetail call can use returnBean; the cast expects the extra under
       // "intent_data" to be a ReturnBean.
       returnBean =  intent.getSerializableExtra("intent_data") as ReturnBean
    }

    override fun onResume() {
        super.onResume()
        loadDetail()
    }

    /**
     * Left empty; loading starts from onResume instead.
     */
    override fun start() {
    }


}
