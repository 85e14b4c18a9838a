/*
 * Shows one store order in detail. Every onStart posts the main and sub order ids, read from the
 * launching intent in initView, to the detail query. It keeps the response and fills the summary
 * views, the goods list and the status-specific buttons from it. When the first sub-order is in
 * status "01" (待支付), it fetches the province's order time limit and runs a one-second countdown;
 * the countdown reloads the detail when it ends, and onStop cancels it. Clicks go through onClick
 * to back navigation, cancel-reason editing, after-sales and cancel confirmation, while
 * tv_go_order builds an OrderPayInfoBean and opens StoreOrderPayActivity.
 */
package iot.chinamobile.iotchannel.storeManager.activity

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

import iot.chinamobile.iotchannel.MyApplication
import iot.chinamobile.iotchannel.R
import iot.chinamobile.iotchannel.constants.Constact
import iot.chinamobile.iotchannel.homeModule.activity.SnLookActivity
import iot.chinamobile.iotchannel.homeModule.helper.PayChannelExtractor
import iot.chinamobile.iotchannel.pickOutAndBuy.model.OrderItem
import iot.chinamobile.iotchannel.saleManagerModule.activity.CancelOrderReasonActivity
import iot.chinamobile.iotchannel.saleManagerModule.adapter.OrderItemAdapter
import iot.chinamobile.iotchannel.saleManagerModule.model.OrderPayInfoBean
import iot.chinamobile.iotchannel.storeManager.AfterSalesHelper
import iot.chinamobile.iotchannel.storeManager.api.StoreManager
import iot.chinamobile.iotchannel.storeManager.model.DetailData
import iot.chinamobile.iotchannel.storeManager.model.OrderConfigQuery
import iot.chinamobile.iotchannel.storeManager.model.OrderDetailAuditbizInfo
import iot.chinamobile.iotchannel.storeManager.model.OrderDetailItem
import iot.chinamobile.iotchannel.storeManager.model.StoreOrderDetailBean
import iot.chinamobile.iotchannel.utils.ActivityLauncher
import iot.chinamobile.iotchannel.utils.DateUtils
import iot.chinamobile.iotchannel.utils.JsonApkUtils
import iot.chinamobile.iotchannel.utils.copyToClipboard
import iot.chinamobile.iotchannel.widget.ConfirmDialog
import iot.chinamobile.iotchannel.widget.MyRecyclerView

import typesupport.ViewHolder
import typesupport.ViewTypeResolver

import java.math.RoundingMode
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import iot.chinamobile.iotchannel.storeManager.model.address
import iot.chinamobile.iotchannel.storeManager.model.discountPrice_2
import iot.chinamobile.iotchannel.storeManager.model.listSn
import iot.chinamobile.iotchannel.storeManager.model.orderChannelStr
import iot.chinamobile.iotchannel.storeManager.model.originalPrice
import iot.chinamobile.iotchannel.storeManager.model.payPrice
import iot.chinamobile.iotchannel.storeManager.model.priceBigNum
import iot.chinamobile.iotchannel.storeManager.model.userInfo

/**
 * 订单详情
 */
class StoreOrderDetailActivity : BaseActivity(), View.OnClickListener {

    /**
     * Rebuilt on every bindOrderDetail, so each reload replaces the list's adapter with one bound
     * to the new response's items.
     */
    private var orderItemAdapter: BaseRecyclerAdapter<OrderDetailItem>? = null
    /**
     * Set only by closeTimeCount and cleared in onStop, so at most the latest started timer is
     * reachable for cancelling.
     */
    private var countDownTimer: CountDownTimer? = null
    /**
     * Last detail response, stored before binding; openPayPage reads the pay channels from here.
     */
    private var detailBean: StoreOrderDetailBean? = null
    /**
     * Copy of the first sub-order's status after each load; CountdownTimer writes its text only
     * while this equals "01".
     */
    private var subOrderStatus = "00"
    /**
     * Main and sub order ids from the intent extras, "" when absent; a non-empty sub switches
     * bindOrderDetail to the sub-order layout.
     */
    private var main: String = ""
    private var sub: String = ""
    /**
     * Current cancel reason, set when a "09" order binds; the edit dialog opens prefilled with it.
     */
    private var cancelReason = ""

    override fun start() {}

    /**
     * Called from onStart and CountdownTimer.onFinish, so returning to the screen or reaching the
     * close time re-queries and rebinds everything.
     */
    private fun loadOrderDetail() {
        val params = mapOf(
            "orderId" to main,
            "subOrderId" to sub
        )
        // The dialog cannot be dismissed by the user; both callbacks hide it.
        showLoadingDialog("加载中", false)

        StoreManager.storeApi.queryOrderDetail(RetrofitManager.mapToRequestBody(params))
            .compose(IoMainScheduler())
            .subscribe(object : ResponseObserver<StoreOrderDetailBean>() {
                override fun showError(errorMsg: String) {
                    shortShow(errorMsg)
                    hideLoadingDialog()
                }

                override fun handleData(data: StoreOrderDetailBean) {
                    // Stored before binding so that a later pay click in openPayPage sees this
                    // same response.
                    detailBean = data
                    bindOrderDetail(data)
                    // Reads index 0 of orderSubInfos, as bindOrderDetail does throughout, so the
                    // response must carry at least one sub-order.
                    subOrderStatus = data.data.orderSubInfos[0].subOrderStatus
                    // 倒计时
                    if (data.data.orderSubInfos[0].subOrderStatus == "01") {
                        // closeTimeCount parses createTime, so an empty creation time means no
                        // countdown is started.
                        if (data.data.createTime.isNotEmpty()) {
                            startCloseCountdown(data.data.createTime)
                        }
                    } else {
                        // For any other status the countdown text is hidden; a timer left from an
                        // earlier load keeps ticking but no longer writes, since subOrderStatus is
                        // no longer "01".
                        findViewById<TextView>(R.id.tv_order_count_down).visibility = View.GONE
                    }
                    hideLoadingDialog()
                }
            })
    }

    /**
     * Runs a second request (configType "01" with the user's province) whose first result gives
     * orderNormalLimit, passed on as the number of hours an unpaid order stays open after
     * creation.
     */
    private fun startCloseCountdown(createTime: String) {
        // userBean may be null; the province value is then taken through a safe call.
        val user = MyApplication.getInstance().userBean

        val params = mapOf(
            "province" to user?.provinceInfo,
            "configType" to "01"
        )
        StoreManager.storeApi.queryOrderConfig(RetrofitManager.mapToRequestBody(params))
            .compose(IoMainScheduler())
            .subscribe(object : ResponseObserver<OrderConfigQuery>() {
                override fun handleData(data: OrderConfigQuery) {
                    if (data.data.isNotEmpty()) {
                        val over = data.data[0].orderNormalLimit
                        // The limit is converted with toInt and passed as hours, e.g. "24" gives a
                        // close time one day after createTime.
                        closeTimeCount(over.toInt(), createTime)
                    }
                }

                // A failed config query is ignored: no message and no countdown.
                override fun showError(errorMsg: String) {
                }

            })
    }

    @SuppressLint("SetTextI18n")
    private fun bindOrderDetail(data: StoreOrderDetailBean) {
        val mainOrder = data.data
        val subOrder = data.data.orderSubInfos

        // True only when a sub-order id arrived in the intent; chooses which id, order row and
        // state text are shown.
        var subOrderId = sub.length > 0
        findViewById<TextView>(R.id.tv_pay).visibility = View.GONE
        findViewById<TextView>(R.id.tv_go_order).visibility = View.GONE
        findViewById<LinearLayout>(R.id.ll_cancel_reason).visibility = View.GONE

        // 客户信息
        val customerInfo = subOrder[0].orderAuditbizInfo
        // Customer type "02" shows the enterprise name plus consignee name and phone; any other
        // type shows the userInfo and address extension values.
        if (customerInfo.customerType == "02") {
            findViewById<TextView>(R.id.tv_customer_name).text = customerInfo.enterpriseName ?: ""
            findViewById<TextView>(R.id.tv_customer_phone).text =
                "${customerInfo.consigneeRealname}    ${customerInfo.consigneeTelphone}"
        } else {
            findViewById<TextView>(R.id.tv_customer_name).text = customerInfo.userInfo
            findViewById<TextView>(R.id.tv_customer_phone).text = customerInfo.address
        }

        // 金额信息
        findViewById<TextView>(R.id.tv_pay_money_order).text = "¥${mainOrder.discountPrice_2}"
        // Both branches fill goods total and paid amount the same way; they differ in which id
        // goes into tv_order_id, whether ll_sub_order_id is shown, and the main-state text
        // (subOrderDeleveryCat or "--").
        if (subOrderId) {
            findViewById<TextView>(R.id.tv_goods_total).text = "¥${mainOrder.originalPrice}"
            findViewById<TextView>(R.id.tv_pay_money_info).text = "¥${mainOrder.payPrice}"

            findViewById<TextView>(R.id.tv_order_id).text = subOrder[0].subOrderId
            findViewById<LinearLayout>(R.id.ll_sub_order_id).visibility = View.VISIBLE

            findViewById<TextView>(R.id.tv_main_orderId).text = mainOrder.orderId
            findViewById<TextView>(R.id.tv_main_order_money).text = "¥${mainOrder.payPrice}"
            findViewById<TextView>(R.id.tv_main_order_state).text = subOrder[0].subOrderDeleveryCat

        } else {
            findViewById<TextView>(R.id.tv_goods_total).text = "¥${mainOrder.originalPrice}"
            findViewById<TextView>(R.id.tv_pay_money_info).text = "¥${mainOrder.payPrice}"

            findViewById<TextView>(R.id.tv_order_id).text = mainOrder.orderId
            // Hidden here for the main-order view; the logistics block below only sets text or
            // hides, so this row stays hidden even when a logistics name exists.
            findViewById<LinearLayout>(R.id.ll_express_way).visibility = View.GONE

            findViewById<TextView>(R.id.tv_main_order_money).text = "¥${mainOrder.payPrice}"
            findViewById<TextView>(R.id.tv_main_order_state).text = "--"
        }

        // 快递信息
        if (!customerInfo.logisticsName.isNullOrEmpty() == true) {
            findViewById<TextView>(R.id.tv_express_way).text = customerInfo.logisticsName
        } else {
            findViewById<LinearLayout>(R.id.ll_express_way).visibility = View.GONE
        }

        // 支付流水号
        if (!mainOrder.payTime.isNullOrEmpty()) {
            // The pay row appears only once payTime is set, and it shows orderAuditbizId as the
            // number.
            findViewById<LinearLayout>(R.id.ll_pay_number).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_pay_number).text = customerInfo.orderAuditbizId
        } else {
            findViewById<LinearLayout>(R.id.ll_pay_number).visibility = View.GONE
        }

        // 快递单号
        if (!customerInfo.expressNo.isNullOrEmpty()) {
            // Express number row follows the same pattern: shown with expressNo when present,
            // otherwise hidden.
            findViewById<LinearLayout>(R.id.ll_express_number).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_express_number).text = customerInfo.expressNo
        } else {
            findViewById<LinearLayout>(R.id.ll_express_number).visibility = View.GONE
        }

        // 订单信息
        findViewById<TextView>(R.id.tv_create_time).text = mainOrder.createTime
        findViewById<TextView>(R.id.tv_pay_time).text = mainOrder.payTime
        findViewById<TextView>(R.id.tv_pay_channel).text = mainOrder.orderChannelStr
        findViewById<TextView>(R.id.tv_pay_bill).text = mainOrder.isInvoices
        // The first sub-order's status drives the goods rows' serial-number text, after-sales
        // visibility and the status block at the end.
        val stateInfo = subOrder[0].subOrderStatus
        //订单类型
        val subOrderType = subOrder[0].subOrderCatVo
        // 录单员
        if (subOrder[0].employeeName.isNullOrEmpty()) {
            findViewById<TextView>(R.id.tv_orderEmployee).text = "--"
        } else {
            findViewById<TextView>(R.id.tv_orderEmployee).text =
                subOrder[0].employeeName + "(${subOrder[0].employeeNo})"
        }
        // Compares the texts set above; ll_orderInfo is hidden only when both customer name and
        // phone read exactly "--".
        if (findViewById<TextView>(R.id.tv_customer_phone).text == "--" &&
            findViewById<TextView>(R.id.tv_customer_name).text == "--"
        ) {
            findViewById<LinearLayout>(R.id.ll_orderInfo).visibility = View.GONE
        }

        // 支付人
        if (subOrder[0].payeeName == null) {
            findViewById<TextView>(R.id.tv_payEmployee).text = "--"
        } else {
            findViewById<TextView>(R.id.tv_payEmployee).text =
                subOrder[0].payeeName + "(${subOrder[0].payeeNo})"
        }

        // 支持文本长按复制
        findViewById<TextView>(R.id.tv_order_id).setOnLongClickListener {
            // Returning true consumes the long press, so no click follows it.
            copyOrderId(it)
            true
        }


        // paymentType is displayed in the remark field, "--" when null.
        findViewById<TextView>(R.id.tv_remark).text = data.data.paymentType ?: "--"
        // 默认状态
        findViewById<TextView>(R.id.tv_main_pay_state).text = "待支付"

        // RecyclerView
        findViewById<MyRecyclerView>(R.id.main_recyclerview).setLayoutManager(
            LinearLayoutManager(
                this,
                RecyclerView.VERTICAL,
                false
            )
        )
        // The adapter is given this list as is, with no copy or filtering.
        val listItem: ArrayList<OrderDetailItem> = mainOrder.allOrderItem

        // The view type is the layout resource id itself; bindItem switches on the same value.
        orderItemAdapter = object : BaseRecyclerAdapter<OrderDetailItem>(
            this, listItem,
            object : ViewTypeResolver<OrderDetailItem> {
                override fun getItemViewType(item: OrderDetailItem, position: Int): Int {
                    // Group layout only when groupChildGoods has at least one element, e.g. a set
                    // with 2 child goods; null or empty uses the plain goods row.
                    return if (item.groupChildGoods?.size ?: 0 > 0) {
                        R.layout.layout_order_detail_group_item
                    } else {
                        R.layout.layout_order_goods_detail
                    }
                }
            }
        ) {
            override fun bindItem(holder: ViewHolder, item: OrderDetailItem, position: Int) {

               // Looked up before branching because both layouts hold tv_name; the
               // serial-management icons are drawn on it.
               val tvName  =  holder.getView<TextView>(R.id.tv_name)
                when (getItemViewType(position)) {
                    R.layout.layout_order_detail_group_item -> {
                        holder.setText2(R.id.tv_name, "【组合套餐】" + item.spuName)
                        val rv_group = holder.getView<RecyclerView>(R.id.rlv_group)
                        // Each bind gives the nested list a new layout manager and adapter,
                        // passing stateInfo so child rows follow the same order status.
                        rv_group.setLayoutManager(LinearLayoutManager(context))
                        holder.setText2(R.id.tv_price, "¥" + item.subtotal)
                        var adapter: OrderItemAdapter? = null
                        if(item.groupChildGoods==null){
                            var groupChilds = ArrayList<OrderItem>()
                             adapter = OrderItemAdapter(
                                context,
                                groupChilds,
                                R.layout.layout_order_goods_group_child_detail,
                                stateInfo
                            )

                        }else{
                             adapter = OrderItemAdapter(
                                context,
                                item.groupChildGoods!!,
                                R.layout.layout_order_goods_group_child_detail,
                                stateInfo
                            )
                        }



                        rv_group.setAdapter(adapter)
                        // Clears every compound drawable on tv_goods_total whenever a group row
                        // binds.
                        findViewById<TextView>(R.id.tv_goods_total).setCompoundDrawablesWithIntrinsicBounds(
                            null,
                            null,
                            null,
                            null
                        )
                    }
                    else -> {
                        holder.setText2(R.id.tv_name, item.spuName)
                        // Spec values from skuModeDesc are joined by JsonApkUtils into one line.
                        holder.setText2(R.id.tv_spec_name, JsonApkUtils.joinSpecificValues(item.skuModeDesc))
                        // 图片
                        holder.loadImage(
                            R.id.iv_thumbnail,
                            Constact.getBaseUrl() + "image" + item.skuModePrarms,
                            context
                        )
                        // 串码管理
                        when (item.managerStyle.toInt()) {
                            // managerStyle 0 gets the serial icon. Status "12" shows the waiting
                            // text, "02" hides the link, and any other status makes the link open
                            // SnLookActivity. Values other than 0, 1 and 3 change neither the icon
                            // nor the link text.
                            0 -> {
                                tvName.setCompoundDrawablesWithIntrinsicBounds(AppCompatResources.getDrawable(context, R.mipmap.icon_lable_sn) , null, null, null)
                                if (stateInfo == "12") {
                                    (holder.getView<TextView>(R.id.tv_look_sn_list)).text = "等待录入串码"
                                } else if (stateInfo == "02") {
                                    (holder.getView<TextView>(R.id.tv_look_sn_list)).visibility = View.GONE
                                } else {
                                    (holder.getView<TextView>(R.id.tv_look_sn_list)).setOnClickListener {
                                        // Passes the item's serial list under "intent_data"; the
                                        // list is read at click time from the bound item.
                                        context.startActivity(
                                            Intent(context, SnLookActivity::class.java)
                                                .putStringArrayListExtra(
                                                    "intent_data",
                                                    item.listSn
                                                )
                                        )
                                    }
                                }
                            }
                            // Styles 1 and 3 differ only in the icon; both show 非串码管理 in gray with
                            // no click handler set.
                            1 -> {
                                tvName.setCompoundDrawablesWithIntrinsicBounds(AppCompatResources.getDrawable(context, R.mipmap.icon_lable_batch) , null, null, null)
                                (holder.getView<TextView>(R.id.tv_look_sn_list)).setTextColor(Color.GRAY)
                                (holder.getView<TextView>(R.id.tv_look_sn_list)).text = "非串码管理"
                            }
                            3 -> {
                                tvName.setCompoundDrawablesWithIntrinsicBounds(AppCompatResources.getDrawable(context, R.mipmap.icon_lable_virtual) , null, null, null)
                                (holder.getView<TextView>(R.id.tv_look_sn_list)).setTextColor(Color.GRAY)
                                (holder.getView<TextView>(R.id.tv_look_sn_list)).text = "非串码管理"
                            }
                        }

                        // 价格
                        holder.setText2(
                            R.id.tv_price,
                            "¥" + item.priceBigNum.setScale(2, RoundingMode.HALF_UP)
                        )
                    }
                }

                // Quantity is set for both row types after the branch.
                holder.setText2(R.id.tv_product_count, "X" + item.number)
            }
        }

        // Replaces the layout manager from initView's setup with the one created above.
        findViewById<MyRecyclerView>(R.id.main_recyclerview).setAdapter(orderItemAdapter)

        // AfterSalesHelper is an object; this local is only an alias for it.
        val afterSalesHelper = AfterSalesHelper

        // Yields a View visibility constant from the sub-order type, the status and hasManagedItem
        // over the first sub-order's items, and is applied directly to tv_order_after_sail.
        val showAfterSales = afterSalesHelper.getActionVisibility(
            subOrderType, stateInfo,
            afterSalesHelper.hasManagedItem(data.data.orderSubInfos[0].orderItems)
        )
        // 退换货是否可见
        findViewById<TextView>(R.id.tv_order_after_sail).visibility = showAfterSales
        // 设置售后类型
        if (showAfterSales == View.VISIBLE) {
            // The after-sales label is computed only when the button is visible, so a hidden
            // button keeps its previous text.
            val subOrderinfo = data.data.orderSubInfos[0]
            val afterType = afterSalesHelper.getAfterSalesTypeForItems(
                subOrderinfo.subOrderCatVo,
                subOrderinfo.subOrderStatus,
                subOrderinfo.orderItems
            )
            findViewById<TextView>(R.id.tv_order_after_sail).text = afterType
        }

        // 根据订单状态显示不同UI
        when (stateInfo) {
            "01" -> {  // 待支付
                // For "01" the pay and go buttons are shown and wired, and ll_realy is hidden. A
                // status not listed in this when leaves tv_order_status and the background
                // untouched, and tv_main_pay_state stays 待支付.
                findViewById<TextView>(R.id.tv_order_status).text = "待支付"
                findViewById<LinearLayout>(R.id.ll_realy).visibility = View.GONE
                findViewById<TextView>(R.id.tv_go_order).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_pay).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_pay).setOnClickListener(this)
                findViewById<RelativeLayout>(R.id.ll_status).setBackgroundResource(R.mipmap.icon_order_status)
                findViewById<TextView>(R.id.tv_go_order).setOnClickListener {
                    // The listener captures this binding's data, mainOrder and customerInfo, and
                    // the next reload rebinds it.
                    openPayPage(data, mainOrder, customerInfo, this, it)
                }
            }
            "02" -> { // 待发货
                // "02" hides both action buttons and marks payment as 已支付.
                findViewById<RelativeLayout>(R.id.ll_status).setBackgroundResource(R.mipmap.img_bg_deliver)
                findViewById<LinearLayout>(R.id.ll_realy).visibility = View.GONE
                findViewById<TextView>(R.id.tv_go_order).visibility = View.GONE
                findViewById<TextView>(R.id.tv_pay).visibility = View.GONE
                findViewById<TextView>(R.id.tv_order_status).text = "待发货"
                findViewById<TextView>(R.id.tv_main_pay_state).text = "已支付"
            }
            "11", "12", "15", "17", "98", "03", "05", "06", "07", "08" -> {  // 已完成、已关闭等
                // Every status in this group gets the finish background and 已支付, then the text
                // defaults to 已完成 and is overridden per code, e.g. "07" gives 售后中; "05" and "06"
                // keep 已完成.
                findViewById<RelativeLayout>(R.id.ll_status).setBackgroundResource(R.mipmap.img_bg_finish)
                findViewById<TextView>(R.id.tv_order_status).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_order_status).text = "已完成"
                findViewById<TextView>(R.id.tv_main_pay_state).text = "已支付"
                if (stateInfo == "08" || stateInfo == "11") {
                    findViewById<TextView>(R.id.tv_order_status).text = "已关闭"
                } else if (stateInfo == "15") {
                    findViewById<TextView>(R.id.tv_order_status).text = "拒收"
                } else if (stateInfo == "07") {
                    findViewById<TextView>(R.id.tv_order_status).text = "售后中"
                } else if (stateInfo == "17") {
                    findViewById<TextView>(R.id.tv_order_status).text = "已退货"
                } else if (stateInfo == "98") {
                    findViewById<TextView>(R.id.tv_order_status).text = "已结单"
                } else if (stateInfo == "03") {
                    findViewById<TextView>(R.id.tv_order_status).text = "已发货"
                } else if(stateInfo == "12"){
                    findViewById<TextView>(R.id.tv_order_status).text =  "服务中"
                }

            }
            "09" -> { // 已取消
                // "09" shows the cancel reason and closeTime rows and hides the address,
                // payment-line, outbound-number and outbound-time rows.
                findViewById<RelativeLayout>(R.id.ll_status).setBackgroundResource(R.mipmap.img_bg_cancel)
                findViewById<TextView>(R.id.tv_order_status).text = "已取消"
                findViewById<LinearLayout>(R.id.ll_cancel_reason).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_order_status).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.ll_cancel_time).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_cancel_time).text = subOrder[0].closeTime
                findViewById<TextView>(R.id.tv_go_order).visibility = View.GONE
                findViewById<TextView>(R.id.tv_pay).visibility = View.GONE
                // 收货地址
                findViewById<LinearLayout>(R.id.ll_realy).visibility = View.GONE
                // 支付信息
                findViewById<LinearLayout>(R.id.ll_line_create).visibility = View.GONE
                //出库单号
                findViewById<LinearLayout>(R.id.ll_orderId).visibility = View.GONE
                //出库时间
                findViewById<LinearLayout>(R.id.ll_orderTime).visibility = View.GONE
                val reason = subOrder[0].cancelReason
                // With no reason the view shows " - " and cancelReason is cleared, so the edit
                // dialog starts empty.
                if (reason.isNullOrEmpty()) {
                    findViewById<TextView>(R.id.tv_cancel_reason).text = " - "
                    cancelReason = ""
                } else {
                    findViewById<TextView>(R.id.tv_cancel_reason).text =
                        data.data.orderSubInfos[0].cancelReason
                    // The null check above guarantees a value here; the elvis only satisfies the
                    // nullable type.
                    cancelReason = data.data.orderSubInfos[0].cancelReason ?: ""
                }
            }
        }
    }

    /**
     * Packs the order into an OrderPayInfoBean, sent as the Serializable extra "serializableValue"
     * to StoreOrderPayActivity; activity serves only as the Intent context.
     */
    private fun openPayPage(
        data: StoreOrderDetailBean,
        mainOrder: DetailData,
        customerInfo: OrderDetailAuditbizInfo,
        activity:StoreOrderDetailActivity,
        it: View
    ) {
        val payBean = OrderPayInfoBean()
        // Built with a string template, so a null employeeName or employeeNo shows as the text
        // "null".
        payBean.employeeName =
            "${data.data.orderSubInfos[0].employeeName}(${data.data.orderSubInfos[0].employeeNo})"
        payBean.orderId = mainOrder.orderId
        // Order total comes from orderOriginalPrice, while realMoney below uses payPrice.
        payBean.orderTotalPrice = data.data.orderOriginalPrice.toString() //订单总额

        // Despite its name this holds orderType: "01" maps to 零售 and anything else to 批发.
        val orderId = mainOrder.orderType
        var saleType = "批发"
        val retailSaleType = if (orderId == "01") {
            "零售"
        } else {
            "批发"
        }

        payBean.cusName =
            data.data.orderSubInfos[0].orderAuditbizInfo?.consigneeRealname ?: ""

        payBean.cusPhone =
            data.data.orderSubInfos[0].orderAuditbizInfo?.consigneeTelphone ?: ""

        // 企业购买固定为批发
        if (customerInfo.customerType == "02") {
            // An enterprise buyer keeps saleType 批发 and gets no cusAddress, so the bean's own
            // default stays.
            payBean.isCompanyBuy = true
            payBean.companyName = customerInfo.enterpriseName ?: ""

        } else {
            if (customerInfo.address == "--") {
                // An address of "--" is sent to the pay page as an empty string.
                payBean.cusAddress = ""
            } else {
                payBean.cusAddress = customerInfo.address
            }
            // Only non-enterprise customers take the order-type-based sale type.
            saleType = retailSaleType
        }
        payBean.saleType = saleType //销售类型
        payBean.paymentDeptCode = mainOrder.paymentDeptCode
        payBean.realMoney = data.data.payPrice.toString()
        // Read from the stored detailBean rather than the data parameter; null is passed when
        // nothing has been stored.
        payBean.payChannelList =
            PayChannelExtractor.getPayChannelsFromDetail(
                detailBean?.data
            )
        val intent = Intent(activity, StoreOrderPayActivity::class.java)
        intent.putExtra("serializableValue", payBean)
        startActivity(intent)
    }

    /**
     * Close time is createTime plus countDownHours, and the timer runs for close time minus now.
     * Example: created 10:00, limit 24 h, now 20:00 the same day gives 14 h, i.e. 50,400,000 ms.
     * Zero or negative hours, or a close time already past, start nothing.
     */
    fun closeTimeCount(countDownHours: Int, orderCrateTime: String) {
        if (countDownHours > 0) {
            val date = DateUtils.parseDate(orderCrateTime)

            val c = Calendar.getInstance()
            c.time = date
            // Taken as now; c is shifted by the limit, while c1 stays at the current time.
            val c1 = Calendar.getInstance()
            c.add(Calendar.HOUR, countDownHours)
            val endDate = c.time
            val startDate = c1.time
            val differenceTime = timeDifference(endDate, startDate)
            if (differenceTime > 0L) {
                // start() returns the timer itself, kept so onStop can cancel it.
                countDownTimer = CountdownTimer(differenceTime,this).start()
            }
        }
    }

    override fun layoutId(): Int = R.layout.activity_store_order_detail

    /**
     * Wires the fixed header and footer clicks once; order-dependent listeners are set later in
     * bindOrderDetail.
     */
    override fun initView() {
        findViewById<TextView>(R.id.common_title).text = "订单详情"
        findViewById<ImageView>(R.id.iv_action_back).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_edit_cancel).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_order_after_sail).setOnClickListener(this)
        findViewById<MyRecyclerView>(R.id.main_recyclerview).layoutManager =
            LinearLayoutManager(this)
        // Read here, before onStart's first load, so loadOrderDetail always has the ids.
        main = intent.getStringExtra("intent_data_main_order") ?: ""
        sub = intent.getStringExtra("intent_data_sub_order") ?: ""
    }

    override fun initData() {}
    /**
     * Posts the main order id, not the sub id, with the new reason. Inside the callbacks
     * cancelReason means this parameter, so the field keeps the old text (and prefills the next
     * dialog with it) until a reload.
     */
    fun modifyCancelReason(cancelReason: String) {
        val params = mapOf(
            "orderId" to main,
            "cancelReason" to cancelReason
        )
        showLoadingDialog("修改中", false)
        StoreManager.storeApi.editCancelReason(RetrofitManager.mapToRequestBody(params))
            .compose(IoMainScheduler())
            .subscribe(object : ResponseObserver<String>() {
                // The server's message is dropped in favour of a fixed failure text.
                override fun showError(errorMsg: String) {
                    hideLoadingDialog()
                    shortShow("修改失败")
                }

                override fun handleData(data: String) {
                    hideLoadingDialog()
                    shortShow("修改成功")
                    // Updates only the text; nothing is reloaded.
                    findViewById<TextView>(R.id.tv_cancel_reason).text = cancelReason
                }

            })
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.iv_action_back -> {
                onBackPressed()
            }
            R.id.iv_edit_cancel -> {
                // The price-input dialog serves as a text prompt prefilled with the current
                // reason; null content does nothing, while an empty string is still submitted.
                val confirmDialog = ConfirmDialog().showPriceInputDialog(this, object :
                    ConfirmDialog.OnCompleteListener {
                    override fun onClickComplete(content: String?, btn: String?) {
                        if (content != null) {
                            modifyCancelReason(content)
                        }
                    }


                }, cancelReason, "请输入取消理由", "请输入内容")

                confirmDialog.show()
            }
            R.id.tv_order_after_sail -> {
                // Passes both ids; sub may be "" when the screen opened on a main order.
                ActivityLauncher.launchAfterSales(this, main, sub)

            }
            // tv_pay is the unpaid order's 取消订单 button, bound when the status is "01".
            R.id.tv_pay -> {
                // The confirm callback does not read btn; it starts CancelOrderReasonActivity with
                // the main order id and the store cancel type.
                ConfirmDialog().showDoubleDialog(
                    this, object :
                        ConfirmDialog.OnCompleteListener {
                        override fun onClickComplete(content: String?, btn: String?) {
                            val intent = Intent(this@StoreOrderDetailActivity, CancelOrderReasonActivity::class.java)
                            intent.putExtra("intent_data", main)
                            intent.putExtra("cancel_type","cancel_type_store")
                            startActivity(intent)
                        }
                    }, "取消", "确认", "确认取消订单?"
                ).show()
            }
        }
    }

    /**
     * Loading here rather than once in initData means returning from the pay, cancel or
     * after-sales screens shows fresh state.
     */
    override fun onStart() {
        super.onStart()
        loadOrderDetail()
    }

    override fun onStop() {
        super.onStop()
        // Stops the countdown while the screen is hidden; the reload in onStart starts a new one
        // if the order is still "01".
        countDownTimer?.cancel()
        countDownTimer = null
    }
    /**
     * Ticks every 1000 ms and holds the activity strongly; both callbacks skip their work once the
     * activity is finishing.
     */
    private class CountdownTimer(millisInFuture: Long, val activity: StoreOrderDetailActivity) :
        CountDownTimer(millisInFuture, 1000) {
        @SuppressLint("SetTextI18n")
        override fun onTick(millisUntilFinished: Long) {
            if (!activity.isFinishing) {
                // Splits the remaining milliseconds: 90,061,000 gives 1 day, then 3,661,000 gives
                // 1 hour, 61,000 gives 1 minute and 1 second, shown as 1天1小时1分钟1秒后关闭.
                val day = millisUntilFinished / 86400000
                val differHour = millisUntilFinished - day * 86400000
                val hour = differHour / 3600000
                val differMinute = differHour - hour * 3600000
                val minute = differMinute / 60000
                val second = (differMinute - minute * 60000) / 1000
                // Reads the activity's current status each tick, so a reload that leaves "01"
                // stops the text from updating.
                if (activity.subOrderStatus == "01") {
                    activity.findViewById<TextView>(R.id.tv_order_count_down).visibility = View.VISIBLE
                    activity.findViewById<TextView>(R.id.tv_order_count_down)?.text =
                        day.toString() + "天" + hour + "小时" + minute + "分钟" + second + "秒后关闭"
                }
            }
        }

        /**
         * At zero the detail is re-queried so the screen shows whatever status the server now
         * reports.
         */
        override fun onFinish() {
            if (!activity.isFinishing) {
                //刷新订单
                activity.loadOrderDetail()
            }
        }

    }

    /**
     * Plain millisecond difference, negative once the close time has passed; closeTimeCount starts
     * a timer only for positive values.
     */
    private fun timeDifference(closeTime: Date, curTime: Date): Long {
        return try {
            closeTime.time - curTime.time
        } catch (ex: java.lang.Exception) {
            0
        }
    }

    private fun copyOrderId(view: View): Boolean {
        // Copies whatever tv_order_id shows: the sub-order id in sub-order mode, otherwise the
        // main order id.
        val text = findViewById<TextView>(R.id.tv_order_id).text.toString()
        text.copyToClipboard()
        return true
    }

}
