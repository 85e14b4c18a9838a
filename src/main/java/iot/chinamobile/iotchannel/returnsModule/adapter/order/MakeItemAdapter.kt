/*
 * Binds one part of a bundle inside the nested list that ExchangeGoodAdapter builds for non-single
 * lines. Each row shows the part's type label, image, name, spec values and its per-set quantity.
 * It reads only the GoodBean it is given and keeps no selection state.
 */
package iot.chinamobile.iotchannel.returnsModule.adapter.order

import android.content.Context
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import pritania.kotlin.netlibrary.view.recyclerview.adapter.BaseRecyclerAdapter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import iot.chinamobile.iotchannel.R
import iot.chinamobile.iotchannel.constants.Constact
import iot.chinamobile.iotchannel.returnsModule.model.GoodBean
import iot.chinamobile.iotchannel.saleManagerModule.model.GoodSpecificBean
import iot.chinamobile.iotchannel.utils.ImageLoader
import typesupport.ViewHolder

class MakeItemAdapter
(
        mContext: Context,
        exchangeGoodList: ArrayList<GoodBean>,
        layoutId: Int
) : BaseRecyclerAdapter<GoodBean>(mContext, exchangeGoodList, layoutId) {

    override fun bindItem(holder: ViewHolder, data: GoodBean, position: Int) {
        // The mapping matches ExchangeGoodAdapter: "0" and "1" use the physical-goods background,
        // and "3" uses the other one. Other values leave tv_make_type unchanged.
        when (data.managerStyle) {
            "0" -> {
                holder.getView<TextView>(R.id.tv_make_type).text = "串码"
                holder.getView<TextView>(R.id.tv_make_type).background = ContextCompat.getDrawable(context, R.drawable.shape_shiwu_bg)
            }
            "1" -> {
                holder.getView<TextView>(R.id.tv_make_type).text = "批次"
                holder.getView<TextView>(R.id.tv_make_type).background = ContextCompat.getDrawable(context, R.drawable.shape_shiwu_bg)
            }
            "3" -> {
                holder.getView<TextView>(R.id.tv_make_type).text = "非实物"
                holder.getView<TextView>(R.id.tv_make_type).background = ContextCompat.getDrawable(context, R.drawable.shape_invented_bg)
            }
        }
        // Builds the same URL pattern as the single-item image, the base URL plus "image" plus
        // skuModePrarms.
        ImageLoader.loadImage(
                context, Constact.getBaseUrl() + "image" + data.skuModePrarms,
                holder.getView<ImageView>(R.id.iv_make_image), R.mipmap.ic_image_error
        )

        holder.setText2(R.id.tv_make_name, data.skuName)

        //商品颜色
        val skuModeDesc = data.skuModeDesc

        val gson = Gson()
        // Throws on malformed JSON; a null or empty skuModeDesc yields null and the loop below
        // then treats it as no specs.
        val userList = gson.fromJson<List<GoodSpecificBean>>(skuModeDesc,
                object : TypeToken<List<GoodSpecificBean>>() {

                }.type)

        // Spec values are joined with a trailing space after each, as in ExchangeGoodAdapter.
        var skuModeDescText = ""
        for (goodSpecificBean in userList.orEmpty()) {
            skuModeDescText += goodSpecificBean.v + " "
        }
        holder.setText2(R.id.tv_make_color, skuModeDescText)
        // Shows units per set and the set count. For example, proportion 2 and suitNumber 3 give
        // "2件/套x3".
        holder.setText2(R.id.tv_good_num, data.proportion.toString() + "件" + "/" + "套x" + data.suitNumber)
    }
}
