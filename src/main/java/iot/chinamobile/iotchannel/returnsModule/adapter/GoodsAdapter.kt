/*
 * Binds one goods row per GoodBean, with managerStyle choosing the type label, its background and
 * which of the serial-code area or the count and no-code views are shown. Each row also loads a
 * thumbnail from the base URL, joins the spec values parsed from skuModeDesc JSON, and shows
 * scanned serials against the ordered number. A tap on the view-list link is handed, with the item
 * and its position, to the listener given at construction.
 */
package iot.chinamobile.iotchannel.returnsModule.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import pritania.kotlin.netlibrary.view.recyclerview.adapter.BaseRecyclerAdapter
import typesupport.ViewHolder

import iot.chinamobile.iotchannel.R
import iot.chinamobile.iotchannel.constants.Constact
import iot.chinamobile.iotchannel.returnsModule.model.GoodBean
import iot.chinamobile.iotchannel.saleManagerModule.model.GoodSpecificBean

import iot.chinamobile.iotchannel.utils.ImageLoader

class GoodsAdapter(
    mContext: Context,
    dataList: ArrayList<GoodBean>,
    layoutId: Int,
    val listener: OnInputClickListener
) : BaseRecyclerAdapter<GoodBean>(mContext, dataList, layoutId) {

    /**
     * Implemented by the screen that owns the adapter; it receives the bound item and the position
     * captured when the row was bound.
     */
    interface OnInputClickListener {
        fun onInputClick(data: GoodBean, position: Int)
    }

    /**
     * Refers to the same list object passed to the base adapter, so changes through it reach the
     * rows shown.
     */
    var goodsList: ArrayList<GoodBean> = dataList
    var layoutRes: Int = layoutId

    override fun bindItem(holder: ViewHolder, data: GoodBean, position: Int) {
        // A style outside "0", "1" and "3" matches no branch, so the label and visibility stay as
        // a recycled holder last had them.
        when (data.managerStyle) {
            "0" -> {
                //串码
                holder.getView<TextView>(R.id.tv_goods_type).text = "串码"
                holder.getView<TextView>(R.id.tv_goods_type).background =
                    ContextCompat.getDrawable(context, R.drawable.shape_shiwu_bg)
                holder.getView<TextView>(R.id.tv_no_code).visibility = View.GONE
                holder.getView<RelativeLayout>(R.id.ll_sn_code).visibility = View.VISIBLE
                holder.getView<TextView>(R.id.tv_product_count).visibility = View.GONE
            }
            "1" -> {
                //批次号
                holder.getView<TextView>(R.id.tv_goods_type).text = "批次"
                holder.getView<TextView>(R.id.tv_goods_type).background =
                    ContextCompat.getDrawable(context, R.drawable.shape_shiwu_bg)
                holder.getView<TextView>(R.id.tv_no_code).visibility = View.VISIBLE
                holder.getView<RelativeLayout>(R.id.ll_sn_code).visibility = View.GONE
                holder.getView<TextView>(R.id.tv_product_count).visibility = View.VISIBLE
            }
            "3" -> {
                //非实物
                holder.getView<TextView>(R.id.tv_goods_type).text = "非实物"
                holder.getView<TextView>(R.id.tv_goods_type).background =
                    ContextCompat.getDrawable(context, R.drawable.shape_invented_bg)
                holder.getView<TextView>(R.id.tv_no_code).visibility = View.VISIBLE
                holder.getView<RelativeLayout>(R.id.ll_sn_code).visibility = View.GONE
                holder.getView<TextView>(R.id.tv_product_count).visibility = View.VISIBLE
            }
        }
        // No separator is added between "image" and skuModePrarms; the error mipmap is shown if
        // loading fails.
        ImageLoader.load(
            context,
            Constact.getBaseUrl() + "image" + data.skuModePrarms,
            holder.getView<ImageView>(R.id.iv_thumbnail),
            R.mipmap.ic_image_error
        )
        holder.setText2(R.id.tv_product_count, "x" + data.number.toString())
        holder.setText2(R.id.tv_name, data.skuName)
        val json = data.skuModeDesc
        // skuModeDesc must hold a JSON array of GoodSpecificBean. Null or empty JSON makes
        // fromJson return null, and the loop below then treats it as no specs.
        val goodSpecificBeans =
            Gson().fromJson<List<GoodSpecificBean>>(json, object : TypeToken<List<GoodSpecificBean>>() {}.type)
        // Each value is followed by a space, so specs "Red" and "64G" give "Red 64G " with a
        // trailing space.
        var specName = ""
        for (goodsSpec: GoodSpecificBean in goodSpecificBeans.orEmpty()) {
            specName += goodsSpec.v + " "
        }
        holder.setText2(R.id.tv_spec_name, specName)
        // Sets the same count text again, so the earlier assignment has no visible effect.
        holder.setText2(R.id.tv_product_count, "x" + data.number)
        // With the scanned count beside it the row reads, for example, "2" then "/5" for two of
        // five serials.
        holder.setText2(R.id.tv_sn_total, "/" + data.number)
        val orderExchangeSerial = data.orderExchangeSerial
        // A null or empty serial list shows "0"; otherwise the list size is shown.
        holder.setText2(
            R.id.tv_sn_scaned,
            if (orderExchangeSerial.isNullOrEmpty()) "0" else orderExchangeSerial.size.toString()
        )

        // The position is the one at bind time; it changes only when the row is bound again.
        holder.getView<TextView>(R.id.tv_look_sn_list).setOnClickListener {
            listener.onInputClick(data, position)
        }
    }
}
