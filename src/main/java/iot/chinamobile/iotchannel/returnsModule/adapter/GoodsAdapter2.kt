/*
 * Binds one returned good inside a nested list. The row gets a type tag, views that suit
 * serial-tracked or batch goods, a thumbnail, the name, a spec line parsed from JSON and a
 * scanned-out-of-total serial count. Only the serial-list text is made clickable here. It reports
 * the good and its index in this inner list to OnInputClickListener, which BundleAdapter combines
 * with the bundle's position.
 */
package iot.chinamobile.iotchannel.returnsModule.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import pritania.kotlin.netlibrary.view.recyclerview.adapter.BaseRecyclerAdapter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import iot.chinamobile.iotchannel.utils.ImageLoader
import iot.chinamobile.iotchannel.R
import iot.chinamobile.iotchannel.constants.Constact
import iot.chinamobile.iotchannel.returnsModule.model.GoodBean
import iot.chinamobile.iotchannel.saleManagerModule.model.GoodSpecificBean
import typesupport.ViewHolder

/**
 * 商品 adapter ，服务于 RecyclerView 中的 2 级列表
 */
class GoodsAdapter2(
    mContext: Context, var dataList: ArrayList<GoodBean>, var layoutId5: Int,
    val listener: OnInputClickListener
) : BaseRecyclerAdapter<GoodBean>(mContext, dataList, layoutId5) {

    override fun bindItem(holder: ViewHolder, t: GoodBean, position: Int) {
        holder.getView<View>(R.id.v_divider).visibility = View.INVISIBLE
        // For "0" the serial-code block shows and the count and no-code text hide; "1" and "3" do
        // the reverse, and "3" uses its own tag background. Any other value matches no branch, so
        // these views keep whatever state they already had.
        when (t.managerStyle) {
            //0-串码；1-批次；3-非实物
            "0" -> {
                holder.getView<TextView>(R.id.tv_goods_type).text = "串码"
                holder.getView<TextView>(R.id.tv_goods_type)
                    .setBackground(ContextCompat.getDrawable(context, R.drawable.shape_shiwu_bg))
                holder.getView<TextView>(R.id.tv_no_code).visibility = View.GONE
                holder.getView<RelativeLayout>(R.id.ll_sn_code).visibility = View.VISIBLE

                holder.getView<TextView>(R.id.tv_product_count).visibility = View.GONE
            }
            "1" -> {
                holder.getView<TextView>(R.id.tv_goods_type).text = "批次"
                holder.getView<TextView>(R.id.tv_goods_type)
                    .setBackground(ContextCompat.getDrawable(context, R.drawable.shape_shiwu_bg))
                holder.getView<TextView>(R.id.tv_no_code).visibility = View.VISIBLE
                holder.getView<RelativeLayout>(R.id.ll_sn_code).visibility = View.GONE
                holder.getView<TextView>(R.id.tv_product_count).visibility = View.VISIBLE
            }

            "3" -> {
                holder.getView<TextView>(R.id.tv_goods_type).text = "非实物"
                holder.getView<TextView>(R.id.tv_goods_type).setBackground(ContextCompat.getDrawable(context, R.drawable.shape_invented_bg))
                holder.getView<TextView>(R.id.tv_no_code).visibility = View.VISIBLE
                holder.getView<RelativeLayout>(R.id.ll_sn_code).visibility = View.GONE
                holder.getView<TextView>(R.id.tv_product_count).visibility = View.VISIBLE
            }
        }
        // The URL is the base URL, then "image", then skuModePrarms, joined with no separator
        // added, so any slash must come from those values.
        ImageLoader.loadImage(
            context,
            Constact.getBaseUrl() + "image" + t.skuModePrarms,
            holder.getView<ImageView>(R.id.iv_thumbnail),
            R.mipmap.ic_image_error
        )
        holder.setText2(R.id.tv_product_count, "x${t.number}")
        holder.setText2(R.id.tv_name, t.skuName)
        val listType = object : TypeToken<List<GoodSpecificBean>>() {}.type
        val specificBeanList: List<GoodSpecificBean?>? =
            Gson().fromJson(t.skuModeDesc, listType)
        var specText = ""
        // Appends each spec's v value and a space, so values Red and 64G give "Red 64G " with a
        // trailing space.
        for (smd in specificBeanList.orEmpty()) {
            specText += smd!!.v + " "
        }
        holder.setText2(R.id.tv_spec_name, specText)
        holder.setText2(R.id.tv_product_count, "x${t.number}")
        holder.setText2(R.id.tv_sn_total, "/${t.number}")
        val orderExchangeSerialList = t.orderExchangeSerial
        // Shows how many serials are recorded against the quantity. Two entries in
        // orderExchangeSerial with number 3 read 2 and /3, and a null or empty list reads 0.
        holder.setText2(
            R.id.tv_sn_scaned,
            if (orderExchangeSerialList.isNullOrEmpty()) "0" else "${orderExchangeSerialList.size}"
        )
        holder.getView<TextView>(R.id.tv_look_sn_list).setOnClickListener {
            listener.onInputClick(
                t,
                position
            )
        }
    }

    interface OnInputClickListener {
        fun onInputClick(data: GoodBean, position:Int)
    }
}
