/*
 * Binds one card per sub-order inside a main-order row, using the layout id passed in by
 * MainOrderAdapter. Each bind fills in the count, paid price and sub-order id, and shows name and
 * spec only for single-product sub-orders. It then rebuilds the horizontal image strip and maps
 * the status code to a label, a colour and whether the action row and logistics button are
 * visible. Tapping the card opens CodeOrderDetailActivity with both ids, long-pressing the id
 * copies it, and the logistics button opens a dialog that copies the express number.
 */
package iot.chinamobile.iotchannel.codeStore.adapter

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
import iot.chinamobile.iotchannel.R
import iot.chinamobile.iotchannel.codeStore.CodeOrderDetailActivity
import iot.chinamobile.iotchannel.codeStore.StoreOrderViewModel
import iot.chinamobile.iotchannel.storeManager.adapter.GoodsImageAdapter
import iot.chinamobile.iotchannel.storeManager.model.SubOrderInfoVo
import iot.chinamobile.iotchannel.utils.copyToClipboard
import iot.chinamobile.iotchannel.widget.DialogHelper
import typesupport.ViewHolder
import iot.chinamobile.iotchannel.storeManager.model.payPrice
import iot.chinamobile.iotchannel.storeManager.model.singleGoodsSpc
import iot.chinamobile.iotchannel.storeManager.model.singleSpuName
import iot.chinamobile.iotchannel.storeManager.model.subBuyProductCount
import iot.chinamobile.iotchannel.storeManager.model.subImageList
import iot.chinamobile.iotchannel.storeManager.model.subProductCount

class SubOrderAdapter(
    mContext: Context,
    subOrderList: ArrayList<SubOrderInfoVo>,
    layoutId: Int,
    private val viewModel: StoreOrderViewModel
) :
    BaseRecyclerAdapter<SubOrderInfoVo>(mContext, subOrderList, layoutId) {

    @SuppressLint("SetTextI18n")
    override fun bindItem(holder: ViewHolder, data: SubOrderInfoVo, position: Int) {
        val tvOrderId: TextView = holder.getView(R.id.tv_order_id)
        val tvOrderCount: TextView = holder.getView(R.id.tv_order_count)
        val tvOrderPrice: TextView = holder.getView(R.id.tv_order_price)
        val tvOrderStatus: TextView = holder.getView(R.id.tv_order_status)
        val tvOrderToPay: TextView = holder.getView(R.id.tv_order_to_pay)
        val cvItem: CardView = holder.getView(R.id.cv_item)
        val rlRlvImg: RecyclerView = holder.getView(R.id.rl_rlv_img)
        val llLine: LinearLayout = holder.getView(R.id.ll_line)
        val tvName: TextView = holder.getView(R.id.tv_name)
        val tvSpc: TextView = holder.getView(R.id.tv_spc)

        tvOrderCount.text = "共" + data.subProductCount + "个商品"
        // payPrice is shown as given, without the MoneyUtils.divide step the main row applies to
        // its total.
        tvOrderPrice.text = "实付款¥ " + data.payPrice
        tvOrderId.text = data.subOrderId

        //=============订单号长按响应=============
        tvOrderId.setOnLongClickListener(View.OnLongClickListener {
            copyOrderIdOnLongClick(tvOrderId, it)
        })
        //=============卡片响应=============
        cvItem.setOnClickListener {
            openSubOrderDetail(this, data, it)
        }
        // This follows the main row's single-product rule but reads this sub-order's own fields;
        // hiding both views in the other case clears text left over from a recycled card.
        if (data.subBuyProductCount == 1) {
            tvSpc.visibility = View.VISIBLE
            tvName.visibility = View.VISIBLE
            tvSpc.text = data.singleGoodsSpc
            tvName.text = data.singleSpuName
        } else {
            tvSpc.visibility = View.GONE
            tvName.visibility = View.GONE
        }

        //=========二级订单展示图片的recycler，用的item_goods_image,横向排布ImageView=============
        rlRlvImg.layoutManager =
            LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        // The image adapter is rebuilt on each bind so a recycled card never shows another
        // sub-order's subImageList.
        rlRlvImg.adapter =
            GoodsImageAdapter(
                context,
                data.subImageList,
                R.layout.item_goods_image
            )

        //===============二级订单号的长按复制=============
        tvOrderId.setOnLongClickListener(View.OnLongClickListener {
            copySubOrderIdOnLongClick(tvOrderId, it)
        })

        // The button gets its listener on every bind, but it only appears for the status codes
        // below that make it visible.
        tvOrderToPay.setOnClickListener {
            showExpressDialog(data, this, it)
        }


        //==================当商品的状态=================
        tvOrderStatus.text = ""
        // These lines and the cleared status text just above reset the card first, because the
        // holder may be recycled. Codes with no branch below, such as "01" or "04", keep this
        // blank, hidden state.
        tvOrderToPay.visibility = View.GONE
        llLine.visibility = View.GONE
        // "02" shows 待发货 with the action row and button hidden, while "03" shows 已发货 and reveals
        // both the action row and the logistics button.
        when (data.subOrderStatus) {
            "01" -> {}
            "02" -> {
                tvOrderStatus.text = "待发货"
                tvOrderToPay.visibility = View.GONE
                llLine.visibility = View.GONE
                tvOrderToPay.visibility = View.GONE
            }
            //==发货状态
            "03" -> {
                tvOrderStatus.text = "已发货"
                tvOrderToPay.visibility = View.GONE
                llLine.visibility = View.VISIBLE
                tvOrderToPay.visibility = View.VISIBLE
            }
            //==退款、拒收、退货单独显示，其余显示已完成
            "05", "06", "07", "08", "11", "15", "17" -> {
                // Closed statuses share a white background, a hidden action row and a visible
                // logistics button, and differ only in label and colour. For example, "06" falls
                // to the else branch and shows 已完成 in #2C68FF, while "15" shows 拒收 in #999999.
                tvOrderStatus.setBackgroundColor(Color.WHITE)
                when (data.subOrderStatus) {
                    "11" -> {
                        tvOrderStatus.text = "已退款"
                        tvOrderStatus.setTextColor(Color.parseColor("#999999"))
                    }
                    "15" -> {
                        tvOrderStatus.text = "拒收"
                        tvOrderStatus.setTextColor(Color.parseColor("#999999"))
                    }
                    "17" -> {
                        tvOrderStatus.text = "已退货"
                        tvOrderStatus.setTextColor(Color.parseColor("#999999"))
                    }
                    else -> {
                        tvOrderStatus.text = "已完成"
                        tvOrderStatus.setTextColor(Color.parseColor("#2C68FF"))
                    }
                }
                llLine.visibility = View.GONE
                tvOrderToPay.visibility = View.VISIBLE
            }
        }
    }

    /**
     * A null express number only raises a toast. Otherwise the dialog is built on the adapter's
     * context, which must be an Activity for the cast to succeed. run returns what
     * buildConfirmDialog builds, and show is called on that result. The strings passed are the
     * cancel text, the copy text, the logistics name joined to the number, and a label, and on
     * completion the listener copies the express number.
     */
    private fun showExpressDialog(data: SubOrderInfoVo, adapter: SubOrderAdapter, view: View) {
        if (data.orderAuditbizInfo.expressNo == null) {
            ToastUtils.showShort("物流单号为空")
        } else {
            DialogHelper().run {
                buildConfirmDialog(
                    adapter.context as Activity,
                    object : DialogHelper.OnCompleteListener {
                        override fun onClickComplete(content: String?, btn: String?) {
                            data.orderAuditbizInfo.expressNo.copyToClipboard()
                        }
                    },
                    "取消",
                    "复制",
                    "${data.orderAuditbizInfo.logisticsName} ${data.orderAuditbizInfo.expressNo}",
                    "物流单号"
                )
            }.show()
        }
    }

    /**
     * The main order id goes under the same key MainOrderAdapter uses and the sub-order id under
     * its own key, so the detail screen receives both.
     */
    private fun openSubOrderDetail(adapter: SubOrderAdapter, data: SubOrderInfoVo, view: View) {
        val intent = Intent(adapter.context, CodeOrderDetailActivity::class.java)
        intent.putExtra("intent_data_main_order", data.orderId)
        intent.putExtra("intent_data_sub_order", data.subOrderId)
        adapter.context.startActivity(intent)
    }

    /**
     * Both copy helpers read the id view's current text and return true, so the long press is
     * treated as handled.
     */
    private fun copySubOrderIdOnLongClick(tvOrderId: TextView, view: View): Boolean {
        tvOrderId.text.toString().copyToClipboard()
        return true
    }

    private fun copyOrderIdOnLongClick(tvOrderId: TextView, view: View): Boolean {
        tvOrderId.text.toString().copyToClipboard()
        return true
    }
}
