/*
 * Renders store orders in a RecyclerView, either as a parent order card or as a nested list of the
 * order's sub-orders, chosen by view type. For card rows, bindItem fills text from StoreData and
 * its first sub-order, builds a horizontal GoodsImageAdapter strip, and sets the status label and
 * button visibility from that sub-order's status. Tapping the card opens StoreOrderDetailActivity,
 * and a long press copies the order id. The cancel button opens a confirmation dialog, and the
 * collect button opens the payment page. Other rows delegate to SubOrderAdapter and pass the same
 * view model along.
 */
package iot.chinamobile.iotchannel.storeManager.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import pritania.kotlin.netlibrary.base.BaseActivity
import pritania.kotlin.netlibrary.view.recyclerview.adapter.BaseRecyclerAdapter
import iot.chinamobile.iotchannel.R
import iot.chinamobile.iotchannel.homeModule.helper.PayChannelExtractor
import iot.chinamobile.iotchannel.saleManagerModule.activity.CancelOrderReasonActivity
import iot.chinamobile.iotchannel.saleManagerModule.model.OrderPayInfoBean
import iot.chinamobile.iotchannel.storeManager.activity.StoreOrderDetailActivity
import iot.chinamobile.iotchannel.storeManager.activity.StoreOrderPayActivity
import iot.chinamobile.iotchannel.storeManager.model.StoreData
import iot.chinamobile.iotchannel.storeManager.viewModel.StoreOrderListViewModel
import iot.chinamobile.iotchannel.utils.MoneyUtils
import iot.chinamobile.iotchannel.utils.copyToClipboard
import iot.chinamobile.iotchannel.widget.DialogHelper
import timber.log.Timber
import typesupport.ViewHolder
import typesupport.ViewTypeResolver
import iot.chinamobile.iotchannel.storeManager.model.buyProductCount
import iot.chinamobile.iotchannel.storeManager.model.payPrice
import iot.chinamobile.iotchannel.storeManager.model.productCount
import iot.chinamobile.iotchannel.storeManager.model.singleGoodsName

/**
 * viewModel is kept so openPayPage can read storeType and so nested sub-order lists receive it.
 */
@SuppressLint("SetTextI18n")
class StoreOrderAdapter(mContext: Context, mainOrderList: ArrayList<StoreData>, typeSupport: ViewTypeResolver<StoreData>, private val viewModel: StoreOrderListViewModel) : BaseRecyclerAdapter<StoreData>(mContext, mainOrderList, typeSupport) {

    /**
     * Copies the shown order id and returns true, which marks the long press as consumed so no
     * click follows it.
     */
    private fun copyOrderIdOnLongClick(tvOrderId: TextView, view: View?): Boolean {
        tvOrderId.text.toString().copyToClipboard()
        return true
    }

    /**
     * Only the main order id is passed, so the detail screen gets no sub-order id from this row.
     */
    private fun openOrderDetail(adapter: StoreOrderAdapter, data: StoreData, view: View) {
            val intent = Intent(adapter.context, StoreOrderDetailActivity::class.java)
            intent.putExtra("intent_data_main_order", data.orderId)
            adapter.context.startActivity(intent)
    }

    /**
     * adapter.context is cast to BaseActivity for the dialog, so it must be one. The listener
     * ignores both callback arguments and opens CancelOrderReasonActivity with the order id and
     * cancel type cancel_type_store.
     */
    private fun showCancelOrderDialog(adapter: StoreOrderAdapter, data: StoreData, view: View) {
        val dialogHelper = DialogHelper()
        dialogHelper.createDialog(adapter.context as BaseActivity, object : DialogHelper.OnCompleteListener {
            override fun onClickComplete(content: String?, btn: String?) {
                val intent = Intent(adapter.context, CancelOrderReasonActivity::class.java)
                        .putExtra("intent_data", data.orderId)
                intent.putExtra("cancel_type", "cancel_type_store")
                adapter.context.startActivity(intent)
            }
        }, "取消", "确认", "确认取消订单?").show()
    }

    /**
     * Hides the after-sales view, builds an OrderPayInfoBean from the order and its first
     * sub-order, then starts StoreOrderPayActivity with it.
     */
    private fun openPayPage(tvOrderAfterSail: TextView, data: StoreData, adapter: StoreOrderAdapter, view: View) {
        tvOrderAfterSail.visibility = View.GONE
        // Employee and customer data come from the first sub-order only, so subOrderInfoVos must
        // not be empty.
        val subOrderInfoVo = data.subOrderInfoVos[0]
        val orderPayInfoBean = OrderPayInfoBean()
        // Joins the name and number, for example name A and number 7 give A(7).
        orderPayInfoBean.employeeName = subOrderInfoVo.employeeName + "(" + subOrderInfoVo.employeeNo + ")"
        orderPayInfoBean.orderId = data.orderId
        // The total comes from the original price, while realMoney below comes from the total pay
        // price, so the two can differ.
        orderPayInfoBean.orderTotalPrice = data.orderOriginalPrice.toString()
        orderPayInfoBean.cusName = subOrderInfoVo.orderAuditbizInfo.consigneeRealname
        orderPayInfoBean.cusPhone = subOrderInfoVo.orderAuditbizInfo.consigneeTelphone
        if (subOrderInfoVo.orderAuditbizInfo.customerType == "02") { //customerType 02 企业
            orderPayInfoBean.isCompanyBuy = true
            orderPayInfoBean.companyName = subOrderInfoVo.orderAuditbizInfo.enterpriseName
        } else {
            // Only non-company customers get an address: country, province, city, area and street
            // address concatenated with no separator between them.
            orderPayInfoBean.cusAddress = subOrderInfoVo.orderAuditbizInfo.customerCountry + subOrderInfoVo.orderAuditbizInfo.customerPrivince +
                    subOrderInfoVo.orderAuditbizInfo.customerCity + subOrderInfoVo.orderAuditbizInfo.customerArea +
                    subOrderInfoVo.orderAuditbizInfo.consigneeAdress
        }
        orderPayInfoBean.saleType = adapter.viewModel.storeType
        orderPayInfoBean.paymentDeptCode = data.paymentDeptCode
        orderPayInfoBean.realMoney = data.orderTotalPayPrice.toString()
        // Pay channels are extracted from the whole StoreData, not only from the first sub-order.
        orderPayInfoBean.payChannelList = PayChannelExtractor.getPayChannelsFromStore(data)
        val intent = Intent(adapter.context, StoreOrderPayActivity::class.java)
        intent.putExtra("serializableValue", orderPayInfoBean)
        adapter.context.startActivity(intent)

    }


    override fun bindItem(holder: ViewHolder, data: StoreData, position: Int) {
        // The view type is compared with a layout id. Rows of that type are drawn as an order
        // card, and every other type becomes a nested sub-order list.
        if (getItemViewType(position) == R.layout.item_store_order_manage) {
            val tvOrderId: TextView = holder.getView(R.id.tv_order_id)
            val tvOrderCount: TextView = holder.getView(R.id.tv_order_count)
            val tvOrderPrice: TextView = holder.getView(R.id.tv_order_price)
            val tvOrderStatus: TextView = holder.getView(R.id.tv_order_status)
            val tvOrderToPay: TextView = holder.getView(R.id.tv_order_to_pay)
            val tvOrderCancel: TextView = holder.getView(R.id.tv_order_cancel)
            val tvOrderAfterSail: TextView = holder.getView(R.id.tv_order_after_sail)
            val cvItem: CardView = holder.getView(R.id.cv_item)
            val rlvImg: RecyclerView = holder.getView(R.id.rl_rlv_img)
            var llLine: LinearLayout = holder.getView(R.id.ll_line)
            val tvName: TextView= holder.getView(R.id.tv_name)

            tvOrderId.text = data.orderId
            // The total is payPrice formatted by MoneyUtils with the yuan sign. The count shows
            // productCount, while the name line below depends on buyProductCount instead.
            tvOrderPrice.text = "¥" + MoneyUtils.formatBigDecimal(data.payPrice)
            tvOrderCount.text = ("共" + data.productCount + "个商品")
            // Listeners are rebound on every bind so that a recycled card captures the current
            // row's data.
            tvOrderId.setOnLongClickListener { view -> copyOrderIdOnLongClick(tvOrderId, view) }
            cvItem.setOnClickListener { view -> openOrderDetail(this, data, view) }

            // 单个商品的时候显示名称
            if (data.buyProductCount == 1) {
                // Both branches set visibility so a recycled card never keeps a name from an
                // earlier order. The name is taken from the first sub-order only.
                tvName.visibility = View.VISIBLE
                tvName.text = data.subOrderInfoVos[0].singleGoodsName
            }else{
                tvName.visibility = View.GONE
            }

            // A new layout manager and image adapter are created on every bind, replacing whatever
            // the recycled row held.
            rlvImg.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
            rlvImg.adapter = GoodsImageAdapter(context, data.getImageList(), R.layout.item_goods_image)

            // Status is read from the first sub-order only. Code 09 shows the cancelled label and
            // 98 the closed label; both hide every action button and the divider. Any other code
            // gets the awaiting-payment setup.
            when {
                data.subOrderInfoVos[0].subOrderStatus == "09" -> {
                    tvOrderAfterSail.visibility = View.GONE
                    tvOrderStatus.text = "已取消"
                    tvOrderStatus.setBackgroundColor(Color.WHITE)
                    tvOrderStatus.setTextColor(Color.parseColor("#999999"))
                    tvOrderCancel.visibility = View.GONE
                    tvOrderToPay.visibility = View.GONE
                    llLine.visibility = View.GONE
                }
                data.subOrderInfoVos[0].subOrderStatus == "98" -> {
                    Timber.tag("tttt").d("------------------->")
                    tvOrderAfterSail.visibility = View.GONE
                    tvOrderStatus.text = "已结单"
                    tvOrderStatus.setBackgroundColor(Color.WHITE)
                    tvOrderStatus.setTextColor(Color.parseColor("#999999"))
                    tvOrderCancel.visibility = View.GONE
                    tvOrderToPay.visibility = View.GONE
                    llLine.visibility = View.GONE
                }
                else -> {
                    // This when holds only an else branch, so every product count reaches the same
                    // awaiting-payment setup.
                    when (data.productCount) {

                        else -> {
                            tvOrderStatus.text = "待收款"
                            tvOrderToPay.text = "立即收款"
                            // The drawable background and white text replace the white background
                            // and grey text that the cancelled or closed branch may have left on a
                            // recycled card.
                            tvOrderStatus.setBackgroundResource(R.drawable.shape_btn_label_bg)
                            tvOrderStatus.setTextColor(Color.WHITE)
                            tvOrderToPay.visibility = View.VISIBLE
                            tvOrderAfterSail.visibility = View.GONE
                            llLine.visibility = View.VISIBLE
                            tvOrderCancel.visibility = View.VISIBLE
                            // Click listeners are attached only here. In the cancelled and closed
                            // branches the buttons are GONE, so they cannot be clicked.
                            tvOrderCancel.setOnClickListener { view -> showCancelOrderDialog(this, data, view) }
                            tvOrderToPay.setOnClickListener { view -> openPayPage(tvOrderAfterSail, data, this, view) }
                        }
                    }
                }
            }
        } else {
            // Non-card rows list the order's sub-orders vertically with the same card layout, one
            // card per sub-order.
            val subOrderList: RecyclerView = holder.getView(R.id.mRec_sub_order_list)
            subOrderList.layoutManager = LinearLayoutManager(context)
            subOrderList.adapter = SubOrderAdapter(context, data.subOrderInfoVos, R.layout.item_store_order_manage, viewModel)
        }
    }


}
