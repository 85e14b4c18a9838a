/*
 * Shows one code-shop order: on every onStart the activity requests the order detail for
 * mainOrderId and the optional subOrderId, and showOrderDetail fills the consignee, price,
 * delivery, time and status views and builds the product list adapter. When the first sub-order is
 * in status "01" and has a create time, a second request fetches the shop's order config, and
 * closeTimeCount starts a one-second countdown to create time plus the configured hours. When that
 * countdown finishes it calls loadOrderDetail again, so the screen reloads with the server's
 * current state. The running timer is kept in countDownTimer and cancelled in onStop. Whether
 * subOrderId is empty decides between main-order and sub-order pricing throughout.
 */
package iot.chinamobile.iotchannel.codeStore

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.os.CountDownTimer
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.content.res.AppCompatResources
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import pritania.kotlin.netlibrary.RetrofitManager
import pritania.kotlin.netlibrary.base.BaseActivity
import pritania.kotlin.netlibrary.observer.ResponseObserver
import pritania.kotlin.netlibrary.scheduler.IoMainScheduler
import pritania.kotlin.netlibrary.view.recyclerview.adapter.BaseRecyclerAdapter

import iot.chinamobile.iotchannel.R
import iot.chinamobile.iotchannel.codeStore.api.CodeShopOrderManager
import iot.chinamobile.iotchannel.constants.Constact
import iot.chinamobile.iotchannel.homeModule.activity.SnLookActivity
import iot.chinamobile.iotchannel.saleManagerModule.adapter.OrderItemAdapter
import iot.chinamobile.iotchannel.storeManager.model.OrderConfigQuery
import iot.chinamobile.iotchannel.storeManager.model.OrderDetailItem
import iot.chinamobile.iotchannel.storeManager.model.StoreOrderDetailBean
import iot.chinamobile.iotchannel.utils.DateUtils
import iot.chinamobile.iotchannel.utils.JsonApkUtils
import iot.chinamobile.iotchannel.utils.MoneyUtils
import iot.chinamobile.iotchannel.utils.copyToClipboard
import iot.chinamobile.iotchannel.widget.MyRecyclerView

import java.math.RoundingMode
import java.util.Calendar
import java.util.Date

import typesupport.ViewHolder
import typesupport.ViewTypeResolver
import iot.chinamobile.iotchannel.storeManager.model.address
import iot.chinamobile.iotchannel.storeManager.model.deliveryCatString
import iot.chinamobile.iotchannel.storeManager.model.goodsDiscountSum
import iot.chinamobile.iotchannel.storeManager.model.listSn
import iot.chinamobile.iotchannel.storeManager.model.orderChannelStr
import iot.chinamobile.iotchannel.storeManager.model.priceBigNum
import iot.chinamobile.iotchannel.storeManager.model.promiseTime

/**
 * Implements View.OnClickListener so that initView can register the activity itself on the back
 * icon; onClick reacts only to that id.
 */
class CodeOrderDetailActivity : BaseActivity(), View.OnClickListener {

    /**
     * Holds the running close countdown so that onStop can cancel it; it is null when no countdown
     * is active.
     */
    private var countDownTimer: CountDownTimer? = null

    /**
     * Filled from the intent in initView and sent as "orderId"; a missing extra becomes an empty
     * string.
     */
    private var mainOrderId = ""

    /**
     * An empty value selects the main-order view; a non-empty value makes showOrderDetail use the
     * first sub-order's prices and shows the sub-order number row.
     */
    private var subOrderId = ""

    /**
     * Public because CloseCountdownTimer.onFinish calls it to refresh. It shows a loading dialog
     * that cannot be cancelled, and both the error and the success callbacks hide it again.
     */
    fun loadOrderDetail() {
        val params = mapOf("orderId" to mainOrderId, "subOrderId" to subOrderId)
        showLoadingDialog("加载中", false)
        CodeShopOrderManager.getCodeOrderApi().getCodeShopOrderDetail(RetrofitManager.mapToRequestBody(params)).compose(IoMainScheduler()).subscribe(object :
                ResponseObserver<StoreOrderDetailBean>() {
            override fun showError(errorMsg: String) {
                shortShow(errorMsg)
                hideLoadingDialog()
            }

            override fun handleData(data: StoreOrderDetailBean) {
                showOrderDetail(data)
                // The close deadline is looked up only for status "01" (待收款) with a non-empty
                // create time. Index 0 is read, so the response must contain at least one
                // sub-order.
                if (data.data.orderSubInfos[0].subOrderStatus == "01" && data.data.createTime.isNotEmpty()) {
                    loadCloseLimit(data.data.createTime, data.data.orderSubInfos[0].shopId)
                }
                hideLoadingDialog()
            }
        })
    }

    /**
     * Requests configuration type "02" for the shop and passes the first entry's orderNormalLimit
     * to closeTimeCount as a number of hours. Errors are ignored, so a failed request shows no
     * countdown and no message.
     */
    private fun loadCloseLimit(createTime: String, shopId: String) {
        val params = mapOf("shopId" to shopId, "configType" to "02")
        CodeShopOrderManager.getCodeOrderApi().queryOrderConfigByShopId(RetrofitManager.mapToRequestBody(params)).compose(IoMainScheduler()).subscribe(object :
                ResponseObserver<OrderConfigQuery>() {
            override fun handleData(data: OrderConfigQuery) {
                if (data.data.isNotEmpty()) {
                    // An empty config list also leaves the countdown view hidden.
                    closeTimeCount(data.data[0].orderNormalLimit.toInt(), createTime)
                }
            }

            override fun showError(errorMsg: String) {
            }
        })
    }

    @SuppressLint("SetTextI18n")
    private fun showOrderDetail(data: StoreOrderDetailBean) {
        val orderData = data.data
        val suborderData = orderData.orderSubInfos
        val isSubOrder = subOrderId.isNotEmpty()
        // Reset on each load so that a cancel panel from an earlier response does not remain; only
        // status "09" below shows it again.
        findViewById<LinearLayout>(R.id.ll_over_remind).visibility = View.GONE
        val orderAuditbizInfo = suborderData[0].orderAuditbizInfo
        // Customer type "02" puts the enterprise name on the name line and the contact name and
        // phone on the address line; any other type shows the personal name with the phone, and
        // the address.
        if (orderAuditbizInfo.customerType == "02") {
            findViewById<TextView>(R.id.tv_consignee_name).text = "${orderAuditbizInfo.enterpriseName ?: ""}"
            findViewById<TextView>(R.id.tv_consignee_address).text =
                    "${orderAuditbizInfo.consigneeRealname}    ${orderAuditbizInfo.consigneeTelphone}"
        } else {
            findViewById<TextView>(R.id.tv_consignee_name).text =
                    "姓名：${orderAuditbizInfo.consigneeRealname} (${orderAuditbizInfo.consigneeTelphone})"
            findViewById<TextView>(R.id.tv_consignee_address).text = "地址：${orderAuditbizInfo.address}"
        }
        // A null or empty delivery time is shown as "--".
        if (!suborderData[0].deliveryTime.isNullOrEmpty()) {
            findViewById<TextView>(R.id.tv_promise_time).text = "${suborderData[0].deliveryTime}"
        } else {
            findViewById<TextView>(R.id.tv_promise_time).text = "--"
        }
        // The goods discount comes from the first sub-order in the sub-order view and from the
        // main order otherwise.
        val goodsDiscount = if (isSubOrder) suborderData[0].goodsDiscountSum.toDouble() else orderData.goodsDiscountSum.toDouble()
        // A discount of 0 shows "--"; a discount of 12.5 shows "-¥" followed by
        // MoneyUtils.formatYuan(12.5).
        if (goodsDiscount > 0) {
            findViewById<TextView>(R.id.tv_product_discount_price).text =
                    "-¥${MoneyUtils.formatYuan(goodsDiscount)}"
        } else {
            findViewById<TextView>(R.id.tv_product_discount_price).text = "--"
        }
        findViewById<TextView>(R.id.tv_goods_freight).text =
                "¥${MoneyUtils.formatYuan(suborderData[0].subOrderLogisticsFee)}"
        // In the sub-order view the original price, paid amount and coupon deduction come from the
        // first sub-order. The main-order view uses order-level values formatted with
        // formatBigDecimal and hides the express company and sub-order number rows.
        if (isSubOrder) {
            findViewById<TextView>(R.id.order_sub_price).text =
                    "¥${MoneyUtils.formatYuan(suborderData[0].subOrderOriginalPrice)}"
            //实付款
            findViewById<TextView>(R.id.order_pay_price).text =
                    "¥${MoneyUtils.formatYuan(suborderData[0].orderTotalPayPrice)}"
            findViewById<TextView>(R.id.tv_order_number).text = "${orderData.orderId}"
            findViewById<TextView>(R.id.tv_order_number_sub).text = "${suborderData[0].subOrderId}"
            if (suborderData[0].deduction.toDouble() > 0.0) {
                findViewById<TextView>(R.id.tv_discount_coupon_price).text =
                        "-¥${MoneyUtils.formatYuan(suborderData[0].deduction)}"
            } else {
                findViewById<TextView>(R.id.tv_discount_coupon_price).text = "--"
            }
        } else {
            findViewById<TextView>(R.id.order_sub_price).text = "¥${MoneyUtils.formatBigDecimal(orderData.orderOriginalPrice)}"
            findViewById<TextView>(R.id.order_pay_price).text = "¥${MoneyUtils.formatBigDecimal(orderData.orderTotalPayPrice)}"
            findViewById<TextView>(R.id.tv_order_number).text = "${orderData.orderId}"
            findViewById<LinearLayout>(R.id.ll_express_delivery).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_sub_order_number).visibility = View.GONE

            if (orderData.discountPrice.toDouble() > 0.0) {
                findViewById<TextView>(R.id.tv_discount_coupon_price).text =
                        "-¥${MoneyUtils.formatYuan(orderData.discountPrice)}"
            } else {
                findViewById<TextView>(R.id.tv_discount_coupon_price).text = "--"
            }
        }
        findViewById<TextView>(R.id.tv_delivery_way).text = orderData.deliveryCatString
        // Setting the text does not make the row visible, so in the main-order view the express
        // company row hidden above stays hidden.
        if (!orderAuditbizInfo.logisticsName.isNullOrEmpty()) {
            findViewById<TextView>(R.id.tv_express_delivery).text = "${orderAuditbizInfo.logisticsName}"
        } else {
            findViewById<LinearLayout>(R.id.ll_express_delivery).visibility = View.GONE
        }

        // This row is only ever made visible here; when there is no express number, its visibility
        // is left as the layout defines it.
        if (!orderAuditbizInfo.expressNo.isNullOrEmpty()) {
            findViewById<LinearLayout>(R.id.ll_express_number).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_express_number).text = "${orderAuditbizInfo.expressNo}"
        }
        var deliveryWayStr = findViewById<TextView>(R.id.tv_express_number).text
        findViewById<TextView>(R.id.tv_create_time).text = orderData.createTime
        findViewById<TextView>(R.id.tv_pay_time).text = orderData.payTime
        findViewById<TextView>(R.id.tv_order_from).text = orderData.orderChannelStr
        findViewById<TextView>(R.id.tv_if_invoice).text = orderData.isInvoices
        // Captured once and used both by the item binding below and by the status switch at the
        // end.
        val subOrderStatus = suborderData[0].subOrderStatus
        // A long press copies the displayed order number to the clipboard.
        findViewById<TextView>(R.id.tv_order_number).setOnLongClickListener {
            findViewById<TextView>(R.id.tv_order_number).text.toString().copyToClipboard()
            true
        }
        // A null payment type is shown as "--".
        findViewById<TextView>(R.id.tv_payment_method).text = data.data.paymentType ?: "--"
        findViewById<TextView>(R.id.tv_delivery_date).text = data.data.promiseTime
        findViewById<MyRecyclerView>(R.id.rlv_product_list).layoutManager =
                LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        val list = orderData.allOrderItem
        // The layout resource id doubles as the view type: items with at least one groupChildGoods
        // entry use the combo-package layout, and all others, including those with a null list,
        // use the single goods layout.
        val typeResolver = object : ViewTypeResolver<OrderDetailItem> {
            override fun getItemViewType(model: OrderDetailItem, position: Int): Int {
                return if ((model.groupChildGoods?.size ?: 0) > 0) {
                    R.layout.layout_order_detail_group_item
                } else {
                    R.layout.layout_order_goods_detail
                }
            }
        }
        // Kept in the adapter field and attached to the product list after this block.
        adapter = object : BaseRecyclerAdapter<OrderDetailItem>(this, list, typeResolver) {

            override fun bindItem(holder: ViewHolder, model: OrderDetailItem, position: Int) {
                val tvName = holder.getView(R.id.tv_name) as TextView
                // Combo rows prefix the name with 【组合套餐】, show the unformatted subtotal, and list
                // their child goods in a nested RecyclerView that receives the order status.
                if (getItemViewType(position) == R.layout.layout_order_detail_group_item) {
                    holder.setText2(R.id.tv_name, "【组合套餐】${model.spuName}")
                    val groupChildRlv = holder.getView(R.id.rlv_group) as RecyclerView
                    groupChildRlv.layoutManager = LinearLayoutManager(context)
                    holder.setText2(R.id.tv_price, "¥${model.subtotal}")
                    groupChildRlv.adapter =
                            OrderItemAdapter(context, model.groupChildGoods ?: arrayListOf(), R.layout.layout_order_goods_group_child_detail,
                                    subOrderStatus)
                    findViewById<TextView>(R.id.order_sub_price).setCompoundDrawablesWithIntrinsicBounds(
                            null,
                            null,
                            null, null
                    )
                } else {
                    holder.setText2(R.id.tv_name, model.spuName)
                    holder.setText2(R.id.tv_spec_name, JsonApkUtils.joinSpecificValues(model.skuModeDesc))
                    holder.loadImage(R.id.iv_thumbnail, Constact.getBaseUrl() + "image" + model.skuModePrarms, context)
                    // managerStyle is converted to an Int: 1 and 3 mark non-serial goods with the
                    // batch or virtual icon, and 0 marks serial-managed goods. Any other value
                    // leaves the icon and the link text as they are.
                    when (model.managerStyle.toInt()) {
                        1 -> // 批量管理
                        {
                            val viewById = holder.getView(R.id.tv_look_sn_list) as TextView
                            viewById.text = "非串码管理"
                            tvName.setCompoundDrawablesWithIntrinsicBounds(
                                    AppCompatResources.getDrawable(
                                            context,
                                            R.mipmap.icon_lable_batch
                                    ),
                                    null,
                                    null,
                                    null
                            )
                        }

                        3 -> // 虚拟物品
                        {
                            val viewById = holder.getView(R.id.tv_look_sn_list) as TextView
                            viewById.text = "非串码管理"
                            tvName.setCompoundDrawablesWithIntrinsicBounds(
                                    AppCompatResources.getDrawable(
                                            context,
                                            R.mipmap.icon_lable_virtual
                                    ),
                                    null,
                                    null,
                                    null
                            )
                        }

                        0 -> // 串码管理
                        {
                            tvName.setCompoundDrawablesWithIntrinsicBounds(
                                    AppCompatResources.getDrawable(
                                            context,
                                            R.mipmap.icon_lable_sn
                                    ),
                                    null,
                                    null,
                                    null
                            )
                            // For serial-managed goods, statuses 01, 02, 09 and 11 hide the
                            // serial-number link. Every other status makes a click open the serial
                            // list through openSnList.
                            when (subOrderStatus) {
                                "01", "02", "09", "11" ->//待收款、待发货、已取消、已退款
                                {
                                    val viewById = holder.getView(R.id.tv_look_sn_list) as TextView
                                    viewById.visibility = View.GONE
                                    viewById.setTextColor(Color.GRAY)
                                }

                                else ->
                                {
                                    val viewById = holder.getView(R.id.tv_look_sn_list) as TextView
                                    viewById.setOnClickListener {
                                        openSnList(subOrderStatus, this@CodeOrderDetailActivity, this, model, it)
                                    }
                                }
                            }
                        }
                    }
                    // Rounded to two decimals, half up; for example 9.995 is shown as ¥10.00 and
                    // 12.3 as ¥12.30.
                    holder.setText2(R.id.tv_price, "¥${model.priceBigNum.setScale(2, RoundingMode.HALF_UP)}")
                }
                // Set for both row types.
                holder.setText2(R.id.tv_product_count, "X${model.number}")
            }
        }
        findViewById<MyRecyclerView>(R.id.rlv_product_list).adapter = adapter
        // Sets the status banner background and label. Statuses 01, 02 and 03 also hide the bottom
        // sheet; 05 to 08 are all shown as 已完成. Any unlisted status leaves the banner as the
        // layout defines it.
        when (subOrderStatus) {
            "01" -> {//待收款
                findViewById<TextView>(R.id.tv_order_status).text = "待收款"
                findViewById<LinearLayout>(R.id.bottom_sheet).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.rl_order_status).setBackgroundResource(R.mipmap.icon_order_status)
            }
            "02" -> {//待发货
                findViewById<RelativeLayout>(R.id.rl_order_status).setBackgroundResource(R.mipmap.img_bg_deliver)
                findViewById<LinearLayout>(R.id.bottom_sheet).visibility = View.GONE
                findViewById<TextView>(R.id.tv_order_status).text = "待发货"
            }
            "03" -> {//已发货
                findViewById<RelativeLayout>(R.id.rl_order_status).setBackgroundResource(R.mipmap.img_bg_deliver)
                findViewById<LinearLayout>(R.id.bottom_sheet).visibility = View.GONE
                findViewById<TextView>(R.id.tv_order_status).text = "已发货"
            }
            "09" -> {//已取消
                findViewById<RelativeLayout>(R.id.rl_order_status).setBackgroundResource(R.mipmap.img_bg_cancel)
                findViewById<TextView>(R.id.tv_order_status).text = "已取消"
                findViewById<LinearLayout>(R.id.ll_over_remind).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_order_status).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.ll_close_order).visibility = View.VISIBLE
                // For a cancelled order the close-reason panel shows the first sub-order's close
                // time, and the pickup remark and receiver rows are hidden.
                findViewById<TextView>(R.id.tv_close_time).text = suborderData[0].closeTime
                findViewById<LinearLayout>(R.id.bottom_sheet).visibility = View.GONE
                findViewById<LinearLayout>(R.id.ll_pickup_remark).visibility = View.GONE
                findViewById<LinearLayout>(R.id.ll_receive_name).visibility = View.GONE
                // An empty or null cancel reason is shown as " - ".
                if (!suborderData[0].cancelReason.isNullOrEmpty()) {
                    findViewById<TextView>(R.id.tv_close_reason).text =
                            data.data.orderSubInfos[0].cancelReason
                } else {
                    findViewById<TextView>(R.id.tv_close_reason).text = " - "
                }
            }
            "05", "06", "07", "08" -> {
                findViewById<RelativeLayout>(R.id.rl_order_status).setBackgroundResource(R.mipmap.img_bg_finish)
                findViewById<TextView>(R.id.tv_order_status).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_order_status).text = "已完成"
            }
            "11" -> {//已退款
                findViewById<RelativeLayout>(R.id.rl_order_status).setBackgroundResource(R.mipmap.img_bg_finish)
                findViewById<TextView>(R.id.tv_order_status).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_order_status).text = "已退款"
            }
            "17" -> {//已退货
                findViewById<RelativeLayout>(R.id.rl_order_status).setBackgroundResource(R.mipmap.img_bg_finish)
                findViewById<TextView>(R.id.tv_order_status).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_order_status).text = "已退货"
            }
            "15" -> {//已拒收
                findViewById<RelativeLayout>(R.id.rl_order_status).setBackgroundResource(R.mipmap.img_bg_finish)
                findViewById<TextView>(R.id.tv_order_status).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_order_status).text = "拒收"
            }
            else -> {

            }
        }
    }

    /**
     * The deadline is the parsed create time plus countDownHours hours, and period is that
     * deadline minus now in milliseconds. For example, an order created at 10:00 with a 24-hour
     * limit, viewed at 09:30 the next day, gives 1,800,000 ms. Zero or negative hours, or a
     * deadline that has already passed, start no timer and leave the countdown text hidden.
     */
    fun closeTimeCount(countDownHours: Int, orderCrateTime: String) {
        if (countDownHours > 0) {
            val startDate = DateUtils.parseDate(orderCrateTime)
            val calendar = Calendar.getInstance()
            calendar.time = startDate
            val curDate = Calendar.getInstance()
            calendar.add(Calendar.HOUR, countDownHours)
            val expireDate = calendar.time
            val curTime = curDate.time
            val period = timestampDifference(expireDate, curTime) //时间差计算
            if (period > 0) {
                findViewById<TextView>(R.id.tv_close_order_time).visibility = View.VISIBLE
                // Stored so that onStop can cancel it; the countdown view is made visible just
                // before the timer starts.
                countDownTimer = CloseCountdownTimer(period, this@CodeOrderDetailActivity).apply {
                    start()
                }
            }
        }
    }

    /**
     * A nested, not inner, class that holds the activity explicitly; it ticks every 1000 ms until
     * millisInFuture has elapsed.
     */
    class CloseCountdownTimer(millisInFuture: Long, private val activity: CodeOrderDetailActivity) :
            CountDownTimer(millisInFuture, 1000) {

        @SuppressLint("SetTextI18n")
        override fun onTick(millisUntilFinished: Long) {
            // Skips updates once the activity is finishing, so no views are touched during
            // teardown.
            if (activity.isFinishing) return
            // Splits the remaining time into whole days, hours, minutes and seconds. For example,
            // 90,061,000 ms gives 1 day with 3,661,000 ms left, which is 1 hour, 1 minute and 1
            // second: "1天1小时1分钟1秒后关闭".
            val days = millisUntilFinished / (24 * 60 * 60 * 1000) // 总天数
            val remainder = millisUntilFinished - days * (24 * 60 * 60 * 1000) // 总毫秒 减 总天数毫秒
            val hours = remainder / (60 * 60 * 1000) // 一天剩余的小时数
            val minutes = (remainder - hours * (60 * 60 * 1000)) / (60 * 1000) // 总毫秒 减 总天数毫秒 减 总小时毫秒数 得到总分钟数
            val second = (remainder - hours * (60 * 60 * 1000) - minutes * (60 * 1000)) / 1000
            activity.findViewById<TextView>(R.id.tv_close_order_time)
                ?.text = "$days" + "天" + "$hours" + "小时" + "$minutes" + "分钟" +"$second"+"秒后关闭"
        }

        /**
         * At the deadline the detail is reloaded so the status shown comes from the server.
         * Another countdown starts only if the order is still "01" and its deadline is still in
         * the future.
         */
        override fun onFinish() {
            if (activity.isFinishing) return
            activity.loadOrderDetail()
        }
    }

    override fun layoutId(): Int {
        return R.layout.activity_code_order_detail
    }

    /**
     * Reads both order ids before onStart runs, so loadOrderDetail sends them with the first
     * request.
     */
    override fun initView() {
        findViewById<TextView>(R.id.tv_title_mid).text = "码店订单详情"
        findViewById<ImageView>(R.id.iv_action_back).setOnClickListener(this)
        findViewById<MyRecyclerView>(R.id.rlv_product_list).layoutManager = LinearLayoutManager(this)
        mainOrderId = intent.getStringExtra("intent_data_main_order") ?: ""
        subOrderId = intent.getStringExtra("intent_data_sub_order") ?: ""
    }

    override fun initData() {
    }

    override fun start() {
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.iv_action_back -> {
                onBackPressed()//返回
            }
        }
    }

    /**
     * Reloads on every return to the foreground; together with the cancel in onStop, at most one
     * countdown from a visible session keeps running.
     */
    override fun onStart() {
        super.onStart()
        loadOrderDetail()
    }

    /**
     * Stops the countdown while the screen is not visible; onStart recreates it through the
     * reload.
     */
    override fun onStop() {
        super.onStop()
        countDownTimer?.cancel()
        countDownTimer = null
    }

    // Milliseconds from d2 to d1; 0 if it cannot be computed
    private fun timestampDifference(d1: Date, d2: Date): Long {
        // A negative result means the deadline has already passed, and closeTimeCount then starts
        // no countdown.
        var diff = 0L
        try {
            diff = d1.time - d2.time
        } catch (e: Exception) {
        }
        return diff
    }

    /**
     * Assigned in showOrderDetail on each load and then set on the product list.
     */
    private var adapter: BaseRecyclerAdapter<OrderDetailItem>? = null


    companion object {
        /**
         * Status "02" (待发货) only shows the toast "未发货". Any other status opens SnLookActivity with
         * the item's serial numbers as a string array list under "intent_data", started from the
         * adapter's context.
         */
        fun openSnList(
            curStatus: String,
            activity: CodeOrderDetailActivity,
            adapter: BaseRecyclerAdapter<OrderDetailItem>,
            model: OrderDetailItem,
            v: View
        ) {
            if (curStatus == "02") {
                activity.shortShow("未发货")
            } else {
                adapter.context.startActivity(
                    Intent(adapter.context, SnLookActivity::class.java)
                        .putStringArrayListExtra("intent_data", model.listSn)
                )
            }
        }
    }

}
