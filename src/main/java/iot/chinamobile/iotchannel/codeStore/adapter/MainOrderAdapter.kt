/*
 * Binds main-order rows in a RecyclerView and picks one of two layouts per item through the
 * ViewTypeResolver. The order-manage layout shows one order's id, item count, paid amount and
 * status, plus a horizontal strip of goods images fed to GoodsImageAdapter. The sub-order layout
 * nests a vertical SubOrderAdapter over the order's subOrderInfoVos and reuses the same
 * order-manage layout for each sub-order. Tapping a card opens CodeOrderDetailActivity with the
 * order id, and long-pressing the id copies it.
 */
package iot.chinamobile.iotchannel.codeStore.adapter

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
import pritania.kotlin.netlibrary.view.recyclerview.adapter.BaseRecyclerAdapter
import iot.chinamobile.iotchannel.R
import iot.chinamobile.iotchannel.codeStore.CodeOrderDetailActivity
import iot.chinamobile.iotchannel.codeStore.StoreOrderViewModel
import iot.chinamobile.iotchannel.storeManager.adapter.GoodsImageAdapter
import iot.chinamobile.iotchannel.storeManager.model.StoreData
import iot.chinamobile.iotchannel.utils.MoneyUtils
import iot.chinamobile.iotchannel.utils.copyToClipboard
import typesupport.ViewHolder
import typesupport.ViewTypeResolver
import iot.chinamobile.iotchannel.storeManager.model.buyProductCount
import iot.chinamobile.iotchannel.storeManager.model.imageList
import iot.chinamobile.iotchannel.storeManager.model.productCount
import iot.chinamobile.iotchannel.storeManager.model.singleGoodsSpc
import iot.chinamobile.iotchannel.storeManager.model.singleSpuName

/**
 * The view model is not read in this class; it is only handed on to each nested SubOrderAdapter.
 */
class MainOrderAdapter(
    mContext: Context,
    mainOrderList: ArrayList<StoreData>,
    typeSupport: ViewTypeResolver<StoreData>,
    private val viewModel: StoreOrderViewModel
) :
    BaseRecyclerAdapter<StoreData>(mContext, mainOrderList, typeSupport) {
    @SuppressLint("SetTextI18n")
    override fun bindItem(holder: ViewHolder, data: StoreData, position: Int) {
        // The view type is a layout resource id, so each branch looks up only the views of its own
        // layout; a type matching neither branch leaves the row unbound.
        when (getItemViewType(position)) {
            //===========》主订单底部展示布局item_code_shop_order_manage《====================
            R.layout.item_code_shop_order_manage -> {
                //===========订单号====================
                val tvOrderId: TextView = holder.getView(R.id.tv_order_id)
                //===========商品数量====================
                val tvOrderCount: TextView = holder.getView(R.id.tv_order_count)
                //===========实支付====================
                val tvOrderPrice: TextView = holder.getView(R.id.tv_order_price)
                //===========状态====================
                val tvOrderStatus: TextView = holder.getView(R.id.tv_order_status)
                val cvItem: CardView = holder.getView(R.id.cv_item)
                val rlRlvImg: RecyclerView = holder.getView(R.id.rl_rlv_img)
                val tvName: TextView = holder.getView(R.id.tv_name)
                val llLine: LinearLayout = holder.getView(R.id.ll_line)
                val tvSpc: TextView = holder.getView(R.id.tv_spc)
                // The long-press handler copies the text of this view rather than data.orderId, so
                // the string set here is the one that ends up on the clipboard.
                tvOrderId.text = data.orderId
                //===========实支付====================
                tvOrderPrice.text =
                    "实付款¥ " + MoneyUtils.divide(data.orderTotalPayPrice.toString())
                // Every row writes the count, for example "共3个商品" when productCount is 3.
                tvOrderCount.text = "共" + data.productCount + "个商品"

                //=============订单号长按响应=============
                tvOrderId.setOnLongClickListener(View.OnLongClickListener {
                    copyOrderIdOnLongClick(tvOrderId, it)
                })
                //=============卡片响应=============
                cvItem.setOnClickListener {
                    openOrderDetail(this, data, it)
                }

                //=============单商品时显示具体的商品信息=============
                if (data.buyProductCount == 1) {
                    // Name and spec come from the first sub-order and show only when exactly one
                    // product was bought; otherwise both are hidden, so a recycled row does not
                    // keep an earlier order's text.
                    tvName.visibility = View.VISIBLE
                    tvSpc.visibility = View.VISIBLE
                    tvName.text = data.subOrderInfoVos[0].singleSpuName
                    tvSpc.text = data.subOrderInfoVos[0].singleGoodsSpc
                } else {
                    tvName.visibility = View.GONE
                    tvSpc.visibility = View.GONE
                }

                //=========横向排列的商品图片展示ImageView=============
                rlRlvImg.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
                // A fresh image adapter is built on every bind, so the strip always shows this
                // order's imageList even in a recycled row.
                rlRlvImg.adapter =
                    GoodsImageAdapter(
                        context,
                        data.imageList,
                        R.layout.item_goods_image
                    )

                // Status is read from the first sub-order alone: "09" shows grey 已取消 on white, and
                // any other code shows 待收款 with the action row visible. Like the name lookup, this
                // indexes position 0, so every order needs at least one sub-order.
                if (data.subOrderInfoVos[0].subOrderStatus == "09") {
                    tvOrderStatus.text = "已取消"
                    tvOrderStatus.setBackgroundColor(Color.WHITE)
                    tvOrderStatus.setTextColor(Color.parseColor("#999999"))
                    // Cancelled orders hide the action row.
                    llLine.visibility = View.GONE
                } else {
                    if (data.productCount == 1) {
                    }
                    tvOrderStatus.text = "待收款"
                    llLine.visibility = View.VISIBLE
                }
            }
            //展示二级子订单布局，用的是item_suborder_list
            R.layout.item_suborder_list -> {
                // Each sub-order becomes its own card inside this one row, bound with the
                // order-manage layout and the shared view model.
                val rec: RecyclerView = holder.getView(R.id.mRec_sub_order_list)
                rec.layoutManager = LinearLayoutManager(context)
                rec.adapter =
                    SubOrderAdapter(
                        context,
                        data.subOrderInfoVos,
                        R.layout.item_code_shop_order_manage, viewModel
                    )
            }
        }
    }

    /**
     * Only the main order id is sent, under intent_data_main_order; the sub-order version adds
     * intent_data_sub_order beside it.
     */
    private fun openOrderDetail(adapter: MainOrderAdapter, data: StoreData, view: View) {
        val intent = Intent(adapter.context, CodeOrderDetailActivity::class.java)
        intent.putExtra("intent_data_main_order", data.orderId)
        adapter.context.startActivity(intent)
    }

    /**
     * Copies whatever the id view shows at that moment and returns true, so the long press counts
     * as handled.
     */
    private fun copyOrderIdOnLongClick(tvOrderId: TextView, view: View): Boolean {

        tvOrderId.text.toString().copyToClipboard()
        return true
    }
}
