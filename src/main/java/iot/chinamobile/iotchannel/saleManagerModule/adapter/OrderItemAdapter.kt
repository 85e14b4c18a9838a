/*
 * Binds one product line of an order into a recycled row: its name, a quantity string, spec text,
 * a line price and a thumbnail. The product's managerStyle picks an icon for the name and what the
 * serial-code link shows. For serial-managed products only, the order status given to the
 * constructor decides whether the link asks for code entry, is hidden, or opens SnLookActivity
 * with the product's serial list.
 */
package iot.chinamobile.iotchannel.saleManagerModule.adapter

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.view.View
import android.widget.TextView

import androidx.appcompat.content.res.AppCompatResources

import pritania.kotlin.netlibrary.view.recyclerview.adapter.BaseRecyclerAdapter

import iot.chinamobile.iotchannel.R
import iot.chinamobile.iotchannel.constants.Constact
import iot.chinamobile.iotchannel.homeModule.activity.SnLookActivity
import iot.chinamobile.iotchannel.pickOutAndBuy.model.OrderItem
import iot.chinamobile.iotchannel.utils.JsonApkUtils

import java.math.BigDecimal
import java.math.RoundingMode
import java.util.ArrayList

import typesupport.ViewHolder

/**
 * orderStatus is set once per adapter, so every row in one list is bound against the same order
 * status.
 */
class OrderItemAdapter(
    mContext: Context,
    listBean: ArrayList<OrderItem>,
    layoutId: Int,
    private var orderStatus: String
) : BaseRecyclerAdapter<OrderItem>(mContext, listBean, layoutId) {

    override fun bindItem(holder: ViewHolder, data: OrderItem, position: Int) {
        holder.setText2(R.id.tv_name, data.spuName)
        val tvName = holder.getView(R.id.tv_name) as TextView
        // The quantity reads as proportion per set times the number of sets, so proportion 2 and
        // suitNumber 3 give "2件/套X3".
        holder.setText2(R.id.tv_product_count, "${data.proportion}件/套X${data.suitNumber}")
        holder.setText2(R.id.tv_spec_name, JsonApkUtils.joinSpecificValues(data.skuModeDesc))
        // The price is priceBigNum times proportion, rounded half-up to two places; priceBigNum
        // 1.005 and proportion 3 give 3.015, shown as ¥3.02.
        holder.setText2(R.id.tv_price, "\u00a5" + data.priceBigNum
                .multiply(BigDecimal(data.proportion)).setScale(2, RoundingMode.HALF_UP))
        (holder.getView(R.id.tv_look_sn_list) as TextView).setOnClickListener(null)
        // Values other than 0, 1 and 3 match no branch, so the name icon and the link text stay as
        // the holder last had them.
        when (data.managerStyle.toInt()) {
            0 -> { // 串码管理商品
                tvName.setCompoundDrawablesWithIntrinsicBounds(AppCompatResources.getDrawable(context,
                    R.mipmap.icon_lable_sn), null, null, null)
                // Status "12" sets only the link text, and "09" hides the link and greys it; in
                // both cases the click listener stays null.
                if (orderStatus == "12") {
                    (holder.getView(R.id.tv_look_sn_list) as TextView).text = "等待录入串码"
                } else if (orderStatus == "09") {
                    (holder.getView(R.id.tv_look_sn_list) as TextView).visibility = View.GONE
                    (holder.getView(R.id.tv_look_sn_list) as TextView).setTextColor(Color.GRAY)
                } else {
                    // A holder reused from a batch or virtual row gets the layout's link back.
                    (holder.getView(R.id.tv_look_sn_list) as TextView).text = "查看串码"
                    (holder.getView(R.id.tv_look_sn_list) as TextView).setTextColor(Color.parseColor("#1E88E5"))
                    (holder.getView(R.id.tv_look_sn_list) as TextView).setOnClickListener {
                        context.startActivity(
                            Intent(context, SnLookActivity::class.java).putStringArrayListExtra(
                                "intent_data", data.listSn
                            )
                        )
                    }
                }
            }
            1 -> { // 批次商品
                (holder.getView(R.id.tv_look_sn_list) as TextView).setTextColor(Color.GRAY)
                tvName.setCompoundDrawablesWithIntrinsicBounds(
                    AppCompatResources.getDrawable(context,
                        R.mipmap.icon_lable_batch), null, null, null)
                (holder.getView(R.id.tv_look_sn_list) as TextView).text = "非串码管理"
            }
            3 -> { // 虚拟商品
                (holder.getView(R.id.tv_look_sn_list) as TextView).setTextColor(Color.GRAY)
                tvName.setCompoundDrawablesWithIntrinsicBounds(
                    AppCompatResources.getDrawable(context,
                        R.mipmap.icon_lable_virtual),
                    null,
                    null,
                    null
                )
                (holder.getView(R.id.tv_look_sn_list) as TextView).text = "非串码管理"
            }
        }
        // No separator is added after "image", so any slash before skuModePrarms has to come from
        // the field value.
        holder.loadImage(R.id.iv_thumbnail, Constact.getBaseUrl() + "image" + data.skuModePrarms, context)
    }

}
