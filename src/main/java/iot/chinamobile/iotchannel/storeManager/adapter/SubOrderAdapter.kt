/*
 * Renders each sub-order of a store order as a card showing id, item count, price, goods images, a
 * status label, and optional logistics and after-sales actions. bindItem sets all text and
 * listeners from one SubOrderInfoVo. getAfterSaleVisibility decides whether the logistics entry
 * appears, and AfterSalesHelper decides whether the after-sales entry appears. A card tap opens
 * StoreOrderDetailActivity with both order ids, a long press on the id copies it, the logistics
 * entry opens a dialog to copy the tracking number, and the after-sales entry goes through
 * ActivityLauncher. Finally, the status code picks the label, its colour and which action views
 * stay visible.
 */
package iot.chinamobile.iotchannel.storeManager.adapter

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import pritania.kotlin.netlibrary.view.ToastUtils
import pritania.kotlin.netlibrary.view.recyclerview.adapter.BaseRecyclerAdapter
import com.jakewharton.rxbinding2.view.RxView
import io.reactivex.functions.Consumer
import iot.chinamobile.iotchannel.R
import iot.chinamobile.iotchannel.storeManager.AfterSalesHelper
import iot.chinamobile.iotchannel.storeManager.activity.StoreOrderDetailActivity
import iot.chinamobile.iotchannel.storeManager.model.StoreOrderItem
import iot.chinamobile.iotchannel.storeManager.model.SubOrderInfoVo
import iot.chinamobile.iotchannel.storeManager.viewModel.StoreOrderListViewModel
import iot.chinamobile.iotchannel.utils.ActivityLauncher
import iot.chinamobile.iotchannel.utils.copyToClipboard
import iot.chinamobile.iotchannel.widget.DialogHelper
import typesupport.ViewHolder
import java.util.concurrent.TimeUnit
import iot.chinamobile.iotchannel.storeManager.model.payPrice
import iot.chinamobile.iotchannel.storeManager.model.singleGoodsName
import iot.chinamobile.iotchannel.storeManager.model.subBuyProductCount
import iot.chinamobile.iotchannel.storeManager.model.subProductCount

@SuppressLint("SetTextI18n")
class SubOrderAdapter(
    mContext: Context, subOrderList: ArrayList<SubOrderInfoVo>, layoutId: Int, viewModel: StoreOrderListViewModel
) : BaseRecyclerAdapter<SubOrderInfoVo>(mContext, subOrderList, layoutId) {


    /**
     * Copies the shown sub-order id and returns true so the long press is consumed.
     */
    private fun copyOrderIdOnLongClick(tvOrderId: TextView, view: View): Boolean {
        tvOrderId.text.toString().copyToClipboard()
        return true
    }

    private fun copyTextOnLongClick(tvOrderId: TextView, view: View): Boolean {
        tvOrderId.text.toString().copyToClipboard()
        return true
    }

    /**
     * Unlike the parent card, this passes the sub-order id along with the main order id.
     */
    private fun openSubOrderDetail(adapter: SubOrderAdapter, data: SubOrderInfoVo, view: View) {
            val intent = Intent(adapter.context, StoreOrderDetailActivity::class.java)
            intent.putExtra("intent_data_main_order", data.orderId)
            intent.putExtra("intent_data_sub_order", data.subOrderId)
            adapter.context.startActivity(intent)
    }

    private fun openAfterSale(adapter: SubOrderAdapter, data: SubOrderInfoVo, view: View) {
        ActivityLauncher.launchAfterSales(adapter.context, data.orderId, data.subOrderId)
    }

    /**
     * A null tracking number shows a toast and opens no dialog. Otherwise adapter.context is cast
     * to Activity, and the dialog shows the carrier name and number separated by a space under the
     * tracking-number title. Its listener copies the number.
     */
    private fun showExpressNoDialog(data: SubOrderInfoVo, adapter: SubOrderAdapter,o: Any?) {
            if (data.orderAuditbizInfo.expressNo == null) {
                ToastUtils.showShort("物流单号为空")
                return
            }
            var dialogHelper = DialogHelper();
            dialogHelper.createDialog(adapter.context as Activity, object : DialogHelper.OnCompleteListener {
                override fun onClickComplete(content: String?, btn: String?) {

                    data.orderAuditbizInfo.expressNo.copyToClipboard()

                }
            }, "取消", "复制", data.orderAuditbizInfo.logisticsName + " " + data.orderAuditbizInfo.expressNo, "物流单号")
                .show()



    }

    /**
     * @return VISIBLE for sub order category "67" in status 03, 04, 05, 08 or 15, otherwise GONE
     */
    private fun getAfterSaleVisibility(subOrderCatVo: String, subOrderStatus: String): Int {
        // For example, category 67 with status 05 gives VISIBLE, while category 67 with status 02,
        // or any other category with any status, gives GONE.
        if (subOrderCatVo == "67" && (subOrderStatus == "03" || subOrderStatus == "04" || subOrderStatus == "15" ||
                    subOrderStatus == "05" || subOrderStatus == "08")) {
            return View.VISIBLE
        }
        return View.GONE
    }




    override fun bindItem(holder: ViewHolder, data: SubOrderInfoVo, position: Int) {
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
        var logisticsView: TextView = holder.getView(R.id.logisticsView)



        // The count and price come from sub-order extension values. The price is concatenated as
        // is, without the MoneyUtils formatting that the parent card uses.
        tvOrderCount.text = "共" + data.subProductCount + "个商品"
        tvOrderPrice.text = "¥" + data.payPrice
        tvOrderId.text = data.subOrderId
        tvOrderId.setOnLongClickListener { view -> copyOrderIdOnLongClick(tvOrderId, view) }

        cvItem.setOnClickListener { view -> openSubOrderDetail(this, data, view) }

        // 单个商品的时候显示名称
        if (data.subBuyProductCount == 1) {
            // Both branches set visibility so a recycled card does not keep a stale name.
            tvName.visibility = View.VISIBLE
            tvName.text = data.singleGoodsName
        }else{
            tvName.visibility = View.GONE
        }

        // A new layout manager and image adapter are built on every bind, fed by getSubImageList.
        rlvImg.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        rlvImg.adapter = GoodsImageAdapter(context, data.getSubImageList(), R.layout.item_goods_image)

        tvOrderId.setOnLongClickListener { view -> copyTextOnLongClick(tvOrderId, view) }
        val subOrderCatVo = data.subOrderCatVo
        val subOrderStatus = data.subOrderStatus
        // The logistics entry is shown only for the category and status pairs accepted by
        // getAfterSaleVisibility.
        logisticsView.visibility = getAfterSaleVisibility(subOrderCatVo, subOrderStatus)
        // throttleFirst lets only the first click in each 1200 ms window through, so fast repeated
        // taps open one dialog.
        RxView.clicks(logisticsView).throttleFirst(1200, TimeUnit.MILLISECONDS).subscribe(Consumer { event ->
            showExpressNoDialog(data, this, event)
        })





        // The after-sales entry is shown only when getActionVisibility returns VISIBLE for the
        // category, the status and the hasManagedStoreItem result.
        val afterSalesHelper = AfterSalesHelper
        val action = afterSalesHelper.getActionVisibility(subOrderCatVo, subOrderStatus,
                afterSalesHelper.hasManagedStoreItem(data.orderItems))
        tvOrderAfterSail.visibility = action
        // Text is set only when the entry is visible. The cast requires orderItems to be an
        // ArrayList at runtime.
        if (action == View.VISIBLE) {
            tvOrderAfterSail.text = afterSalesHelper.getAfterSalesTypeForStoreItems(data.subOrderCatVo,
                    data.subOrderStatus, data.orderItems as ArrayList<StoreOrderItem>)
        }
        // The listener is set whether or not the view is shown, but a GONE view receives no
        // clicks.
        tvOrderAfterSail.setOnClickListener { view -> openAfterSale(this, data, view) }
        // Status 02 shows the awaiting-shipment label and hides pay, cancel and divider. The
        // grouped codes get a white background and a label and colour per code. Status 01 and any
        // unlisted code leave the status views as they were.
        when (subOrderStatus) {
            "02" -> {

                tvOrderStatus.text = "待发货"
                tvOrderToPay.visibility = View.GONE

                llLine.visibility = View.GONE
                tvOrderCancel.visibility = View.GONE

            }

            "03", "05", "06", "07", "08", "11", "12", "15", "17", "98" -> {
                tvOrderStatus.setBackgroundColor(Color.WHITE)
                // Within the group, codes 05, 06, 07, 08 and 11 hide the divider, and 05, 06 and
                // 07 also hide cancel and pay. Codes 03, 12, 15, 17 and 98 change only the label
                // and colour.
                when (subOrderStatus) {
                    "03" -> {
                        tvOrderStatus.text = "已发货"
                        tvOrderStatus.setTextColor(Color.parseColor("#FF9A9A9A"))
                    }
                    "05" -> {
                        tvOrderStatus.text = "已完成"
                        tvOrderStatus.setTextColor(Color.parseColor("#2C68FF"))

                        llLine.visibility = View.GONE
                        tvOrderCancel.visibility = View.GONE
                        tvOrderToPay.visibility = View.GONE

                    }
                    "06", "07" -> {
                        tvOrderStatus.text = "售后中"
                        tvOrderStatus.setTextColor(Color.parseColor("#FF9A9A9A"))
                        tvOrderCancel.visibility = View.GONE
                        tvOrderToPay.visibility = View.GONE

                        llLine.visibility = View.GONE
                    }
                    "08" -> {
                        tvOrderStatus.text = "已关闭"
                        tvOrderStatus.setTextColor(Color.parseColor("#999999"))
                        llLine.visibility = View.GONE
                    }
                    "11" -> {
                        tvOrderStatus.text = "已关闭"
                        tvOrderStatus.setTextColor(Color.parseColor("#999999"))
                        llLine.visibility = View.GONE
                    }
                    "12" -> {
                        tvOrderStatus.text = "服务中"
                        tvOrderStatus.setTextColor(Color.parseColor("#FF9A9A9A"))

                    }
                    "15" -> {
                        tvOrderStatus.text = "拒收"
                        tvOrderStatus.setTextColor(Color.parseColor("#FF9A9A9A"))
                    }
                    "17" -> {
                        tvOrderStatus.text = "已退货"
                        tvOrderStatus.setTextColor(Color.parseColor("#FF9A9A9A"))
                    }
                    "98" -> {
                        tvOrderStatus.text = "已结单"
                        tvOrderStatus.setTextColor(Color.parseColor("#FF9A9A9A"))
                    }
                    else -> {
                        tvOrderStatus.text = "未知状态"
                        tvOrderStatus.setTextColor(Color.parseColor("#FF9A9A9A"))
                    }
                }
            }
            "01" -> {}
        }
    }




}
