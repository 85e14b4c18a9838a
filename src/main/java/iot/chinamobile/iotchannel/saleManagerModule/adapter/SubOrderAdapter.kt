/*
 * Binds one sub-order card per row, filling the id, product count, paid price, single-product name
 * and a horizontal image strip, then switching on subOrderStatus. That switch sets the status
 * label and its color, shows or hides the progress steps, and decides which action buttons are
 * visible and what they do. Each handled branch ends by calling styleStatusHeader, which colors
 * the card header for an open order or a finished one. The actions start other screens: the card
 * opens the order detail, cancelling asks for confirmation before opening the cancel-reason
 * screen, paying builds an OrderPayInfoBean for OrderPayActivity, and serial entry opens
 * GoodsSnInputActivity.
 */
package iot.chinamobile.iotchannel.saleManagerModule.adapter

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import pritania.kotlin.netlibrary.view.recyclerview.adapter.BaseRecyclerAdapter

import iot.chinamobile.iotchannel.R
import iot.chinamobile.iotchannel.homeModule.helper.PayChannelExtractor
import iot.chinamobile.iotchannel.pickOutAndBuy.activity.GoodsSnInputActivity
import iot.chinamobile.iotchannel.saleManagerModule.activity.CancelOrderReasonActivity
import iot.chinamobile.iotchannel.saleManagerModule.activity.OrderDetailActivity
import iot.chinamobile.iotchannel.saleManagerModule.activity.OrderPayActivity
import iot.chinamobile.iotchannel.saleManagerModule.model.AppSubOrderInfo
import iot.chinamobile.iotchannel.saleManagerModule.model.OrderPayInfoBean
import iot.chinamobile.iotchannel.storeManager.adapter.GoodsImageAdapter
import iot.chinamobile.iotchannel.utils.copyToClipboard
import iot.chinamobile.iotchannel.widget.ConfirmDialog
import iot.chinamobile.iotchannel.widget.StepViewHorizontal

import typesupport.ViewHolder

import iot.chinamobile.iotchannel.utils.StringArrayUtils

import java.util.ArrayList

/**
 * 二级订单适配器
 */
class SubOrderAdapter(
    mContext: Context,
    subOrderList: ArrayList<AppSubOrderInfo>,
    layoutId: Int
) : BaseRecyclerAdapter<AppSubOrderInfo>(mContext, subOrderList, layoutId) {

    /**
     * Fields are read and listeners set before the status switch, so they apply to every row
     * whatever its status.
     */
    @SuppressLint("SetTextI18n")
    override fun bindItem(holder: ViewHolder, data: AppSubOrderInfo, position: Int) {
        val tvOrderId = holder.getView(R.id.tv_order_id) as TextView//订单id
        val tvOrderCount = holder.getView(R.id.tv_order_count) as TextView//共几个商品
        val tvOrderPrice = holder.getView(R.id.tv_order_price) as TextView//实付款
        val tvOrderStatus = holder.getView(R.id.tv_order_status) as TextView//订单状态
        val tvOrderToPay = holder.getView(R.id.tv_order_to_pay) as TextView//去支付button
        val tvOrderCancel = holder.getView(R.id.tv_order_cancel) as TextView//取消订单button
        val tvOrderAfterSail = holder.getView(R.id.tv_order_after_sail) as TextView//售后button
        val cvItem = holder.getView(R.id.cv_item) as CardView
        val rlvImg = holder.getView(R.id.rl_rlv_img) as RecyclerView
        val llLine = holder.getView(R.id.ll_line) as LinearLayout
        val tvName = holder.getView(R.id.tv_name) as TextView
        val stepNew = holder.getView(R.id.step_new) as StepViewHorizontal
        // Every row first gets steps from pb_order with 0 as the second argument; statuses "01"
        // and "12" replace them with pb_order_sn and 2 or 1, and the other handled statuses hide
        // the step view.
        stepNew.setSteps(StringArrayUtils.toStepList(this.context.resources.getStringArray(R.array.pb_order), 0))
        tvOrderCount.text = "共${data.subBuyProductCount}个商品"
        // payPrice is printed as it converts to a string, with no rounding or fixed scale applied.
        tvOrderPrice.text = "实付款\u00a5 ${data.payPrice}"
        tvOrderId.text = data.orderId
        // Long-pressing the id copies the text shown, which is data.orderId; returning true
        // consumes the long click.
        tvOrderId.setOnLongClickListener {
            tvOrderId.text.toString().copyToClipboard()
            true
        }
        // Tapping anywhere on the card opens the order detail, passing the order id under
        // "intent_data".
        cvItem.setOnClickListener {
            context.startActivity(
                Intent(
                    context,
                    OrderDetailActivity::class.java
                ).putExtra("intent_data", data.orderId)
            )
        }
        // The name appears only when subProductCount is exactly 1; a count of 0 or 2 or more hides
        // it. This count is a different field from subBuyProductCount, which feeds the "共…个商品"
        // text.
        if (data.subProductCount == 1) {
            tvName.visibility = View.VISIBLE
            tvName.text = data.singleGoodsName
        } else {
            tvName.visibility = View.GONE
        }
        // A fresh horizontal layout manager and image adapter are attached on every bind, so a
        // reused holder always shows this row's subImageList.
        rlvImg.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        rlvImg.adapter = GoodsImageAdapter(context, data.subImageList, R.layout.item_goods_image)
        tvOrderId.setOnLongClickListener {
            tvOrderId.text.toString().copyToClipboard()
            true
        }

        // Status codes outside the listed ones match no branch, so the labels, button visibility,
        // listeners and header style stay as a reused holder last had them.
        when (data.subOrderStatus) {
            "15", "17", "98", "11", "05", "06", "07", "08" -> {
                stepNew.visibility = View.GONE
                when (data.subOrderStatus) {
                    "15" -> {
                        tvOrderStatus.text = "拒收"
                        tvOrderCancel.visibility = View.GONE
                        tvOrderAfterSail.visibility = View.GONE
                        tvOrderStatus.setTextColor(Color.parseColor("#999999"))
                        llLine.visibility = View.GONE
                        tvOrderToPay.visibility = View.GONE
                    }
                    "05" -> {
                        tvOrderStatus.text = "已完成"
                        // styleStatusHeader runs after this inner switch and gives the status view
                        // its drawable background, which replaces the white set here.
                        tvOrderStatus.setBackgroundColor(Color.WHITE)
                        tvOrderStatus.setTextColor(Color.parseColor("#2C68FF"))
                        llLine.visibility = View.GONE
                        tvOrderAfterSail.visibility = View.GONE
                        tvOrderCancel.visibility = View.GONE
                        tvOrderToPay.visibility = View.GONE
                        tvOrderAfterSail.visibility = View.GONE
                    }
                    "08" -> {
                        tvOrderStatus.text = "已关闭"
                        tvOrderCancel.visibility = View.GONE
                        tvOrderAfterSail.visibility = View.GONE
                        tvOrderStatus.setTextColor(Color.parseColor("#999999"))
                        llLine.visibility = View.GONE
                        tvOrderToPay.visibility = View.GONE
                    }
                    "17" -> {
                        tvOrderStatus.text = "已退货"
                        tvOrderCancel.visibility = View.GONE
                        tvOrderAfterSail.visibility = View.GONE
                        tvOrderStatus.setTextColor(Color.parseColor("#999999"))
                        llLine.visibility = View.GONE
                        tvOrderToPay.visibility = View.GONE
                    }
                    "11" -> {
                        tvOrderStatus.text = "已退款"
                        tvOrderCancel.visibility = View.GONE
                        tvOrderAfterSail.visibility = View.GONE
                        tvOrderStatus.setTextColor(Color.parseColor("#999999"))
                        llLine.visibility = View.GONE
                        tvOrderToPay.visibility = View.GONE
                    }
                    "98" -> {
                        tvOrderStatus.text = "已结单"
                        tvOrderCancel.visibility = View.GONE
                        tvOrderAfterSail.visibility = View.GONE
                        tvOrderStatus.setTextColor(Color.parseColor("#999999"))
                        llLine.visibility = View.GONE
                        tvOrderToPay.visibility = View.GONE
                    }
                    "06", "07" -> {
                        tvOrderStatus.text = "售后中"
                        // This grey has a full alpha byte, so it is the same color as "#9A9A9A".
                        tvOrderStatus.setTextColor(Color.parseColor("#FF9A9A9A"))
                        tvOrderStatus.setBackgroundColor(Color.WHITE)
                        tvOrderAfterSail.visibility = View.VISIBLE
                        tvOrderCancel.visibility = View.GONE
                        tvOrderToPay.visibility = View.GONE
                        tvOrderAfterSail.visibility = View.GONE
                        llLine.visibility = View.GONE
                    }
                }
                // With false, styleStatusHeader does not touch the status text color, so the color
                // chosen in each branch above is the one shown.
                styleStatusHeader(holder, false)
            }
            "09" -> {
                tvOrderAfterSail.visibility = View.GONE
                stepNew.visibility = View.GONE
                tvOrderStatus.text = "已取消"
                tvOrderStatus.setTextColor(Color.parseColor("#FF9A9A9A"))
                styleStatusHeader(holder, false)
                tvOrderCancel.visibility = View.GONE
                tvOrderToPay.visibility = View.GONE
                llLine.visibility = View.GONE
            }
            "01" -> {
                tvOrderStatus.text = "待收款"
                tvOrderToPay.text = "立即收款"
                stepNew.visibility = View.VISIBLE
                stepNew.setSteps(StringArrayUtils.toStepList(this.context.resources.getStringArray(R.array.pb_order_sn), 2))
                tvOrderAfterSail.visibility = View.GONE
                tvOrderStatus.setTextColor(Color.parseColor("#FFFC4B3B"))
                tvOrderToPay.visibility = View.VISIBLE
                llLine.visibility = View.VISIBLE
                tvOrderCancel.visibility = View.VISIBLE
                // Cancelling needs confirmation: only the dialog's complete callback opens
                // CancelOrderReasonActivity with the order id. The cast requires the adapter's
                // context to be an Activity, and it throws otherwise.
                tvOrderCancel.setOnClickListener {
                    ConfirmDialog()
                        .showDoubleDialog((context as Activity), object : ConfirmDialog.OnCompleteListener {
                            override fun onClickComplete(content: String?, btn: String?) {
                                context.startActivity(
                                    Intent(
                                        context,
                                        CancelOrderReasonActivity::class.java
                                    ).putExtra("intent_data", data.orderId)
                                )
                            }
                        }, "取消", "确认", "确认取消订单?")
                        .show() //取消订单
                }
                // The payment screen receives one OrderPayInfoBean built from this sub-order when
                // the button is tapped. The employee shows as name then number in brackets, so "A"
                // and "1002" give "A(1002)". totalPrice comes from subOrderTotalPrice and
                // orderTotalPrice from payPrice, both as strings. The pay channels are taken from
                // the whole AppSubOrderInfo.
                tvOrderToPay.setOnClickListener { //收款
                    val orderPayInfoBean = OrderPayInfoBean()
                    tvOrderAfterSail.visibility = View.GONE
                    orderPayInfoBean.cusName = data.orderAuditbizInfo.consigneeRealname
                    orderPayInfoBean.cusPhone = data.orderAuditbizInfo.consigneeTelphone
                    orderPayInfoBean.cusAddress = data.orderAuditbizInfo.address
                    orderPayInfoBean.employeeName = data.employeeName + "(" + data.employeeNo + ")"
                    orderPayInfoBean.orderId = data.orderId
                    orderPayInfoBean.totalPrice = data.subOrderTotalPrice.toString()
                    orderPayInfoBean.orderTotalPrice = data.payPrice.toString()
                    orderPayInfoBean.paymentDeptCode = data.paymentDeptCode
                    orderPayInfoBean.payChannelList = PayChannelExtractor.getPayChannelsFromAppSubOrder(data)
                    context.startActivity(Intent(context, OrderPayActivity::class.java).putExtra("serializableValue", orderPayInfoBean))
                }
                // This listener opens OrderPayActivity with no extras.
                tvOrderAfterSail.setOnClickListener { context.startActivity(Intent(context, OrderPayActivity::class.java)) }
                // true gives the header the card drawable with white id and status text, which
                // marks orders still in progress.
                styleStatusHeader(holder, true)
            }
            "12" -> {
                tvOrderStatus.text = "服务中"
                tvOrderToPay.text = "串码录入"
                tvOrderAfterSail.visibility = View.GONE
                tvOrderStatus.setTextColor(Color.parseColor("#FFFC4B3B"))
                stepNew.visibility = View.VISIBLE
                stepNew.setSteps(StringArrayUtils.toStepList(this.context.resources.getStringArray(R.array.pb_order_sn), 1))
                tvOrderToPay.visibility = View.VISIBLE
                llLine.visibility = View.VISIBLE
                tvOrderCancel.visibility = View.VISIBLE
                tvOrderCancel.setOnClickListener {
                    ConfirmDialog().showDoubleDialog((context as Activity),
                        object: ConfirmDialog.OnCompleteListener{
                            override fun onClickComplete(content: String?, btn: String?) {
                                context.startActivity(
                                    Intent(
                                        context,
                                        CancelOrderReasonActivity::class.java
                                    ).putExtra("intent_data", data.orderId)
                                )
                            }
                        } ,"取消", "确认", "确认取消订单?").show() //取消订单
                }
                // Serial entry opens GoodsSnInputActivity with the order id under "intent_data",
                // the same key that the detail and cancel screens receive.
                tvOrderToPay.setOnClickListener {
                    context.startActivity(
                        Intent(
                            context,
                            GoodsSnInputActivity::class.java
                        ).putExtra("intent_data", data.orderId)
                    ) //串码录入
                }
                tvOrderAfterSail.setOnClickListener { context.startActivity(Intent(context, OrderPayActivity::class.java)) }
                styleStatusHeader(holder, true)
            }
        }
    }

    /**
     * Both modes put the same drawable behind the status text. With inProgress true, the header
     * takes the card drawable and both the id and the status turn white. With false, the header is
     * plain white and the id black, while the status text color is left to the caller.
     */
    private fun styleStatusHeader(holder: ViewHolder, inProgress: Boolean) {
        val tvOrderId = holder.getView(R.id.tv_order_id) as TextView
        val tvOrderStatus = holder.getView(R.id.tv_order_status) as TextView
        val rlHeader = holder.getView(R.id.rl_header) as RelativeLayout
        if (inProgress) {
            tvOrderId.setTextColor(Color.WHITE)
            tvOrderStatus.setBackgroundResource(R.drawable.icon_order_state_bg)
            rlHeader.setBackgroundResource(R.drawable.background_card)
            tvOrderStatus.setTextColor(Color.WHITE)
        } else {
            rlHeader.setBackgroundColor(Color.WHITE)
            tvOrderId.setTextColor(Color.BLACK)
            tvOrderStatus.setBackgroundResource(R.drawable.icon_order_state_bg)
        }
    }
}
