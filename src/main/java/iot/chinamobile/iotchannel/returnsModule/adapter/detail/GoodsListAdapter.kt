/*
 * Binds one returned goods row much as GoodsDetailAdapter does, with a type badge, an action
 * label, a thumbnail, a count, the name and specs from JSON. It differs in two ways: the count
 * shows only the number, and serial-managed items accept both state "0" and state "4" as enabled.
 * The order state is fixed per adapter. An enabled label opens SeeSnCodeActivity with the item's
 * old code and its list of new codes, while disabled labels swallow the tap.
 */
package iot.chinamobile.iotchannel.returnsModule.adapter.detail

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import pritania.kotlin.netlibrary.view.recyclerview.adapter.BaseRecyclerAdapter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import iot.chinamobile.iotchannel.utils.ImageLoader
import iot.chinamobile.iotchannel.R
import iot.chinamobile.iotchannel.constants.Constact
import iot.chinamobile.iotchannel.returnsModule.activity.SeeSnCodeActivity
import iot.chinamobile.iotchannel.returnsModule.model.GoodBean
import iot.chinamobile.iotchannel.saleManagerModule.model.GoodSpecificBean
import typesupport.ViewHolder

class GoodsListAdapter(
    mContext: Context,
    dataList: ArrayList<GoodBean>,
    layoutId: Int,
    private val orderState: String
) :
    BaseRecyclerAdapter<GoodBean>(mContext, dataList, layoutId) {

    /**
     * Uses the same extra keys as GoodsDetailAdapter, including their differing case, so either
     * adapter leads to the same screen input.
     */
    private fun onSnCodeClick(data: GoodBean, v: View) {
        val intent = Intent(context, SeeSnCodeActivity::class.java)
        intent.putExtra("old_code", data.orderExchangeSerial)
        intent.putStringArrayListExtra("NEW_code", data.listNewSn)
        context.startActivity( intent)
    }

    override fun bindItem(holder: ViewHolder, data: GoodBean, position: Int) {
        // Reset on every bind because recycled rows may carry a hidden count.
        holder.getView<TextView>(R.id.tv_count).visibility = View.VISIBLE
        // A managerStyle other than "0", "1" or "3" skips all badge and label updates, so the
        // recycled view keeps its earlier look and enabled state.
        when (data.managerStyle) {
            "0" -> {
                holder.getView<TextView>(R.id.tv_goods_type).text = "串码"
                holder.getView<TextView>(R.id.tv_goods_type).background =
                    ContextCompat.getDrawable(context, R.drawable.shape_shiwu_bg)
                // States "0" and "4" enable the label in blue and "5" shows it grey and disabled.
                // "1" shows a waiting text in the smaller size. Any other state leaves the label
                // untouched.
                when (orderState) {
                    "0" -> {
                        //查看串码
                        holder.setText2(R.id.tv_no_code,  "查看串码")
                        // Same look as state "4", so both states read as tappable.
                        holder.getView<TextView>(R.id.tv_no_code).setTextColor(Color.parseColor("#FF2C68FF"))
                        holder.getView<TextView>(R.id.tv_no_code).setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
                        holder.getView<TextView>(R.id.tv_no_code).setEnabled(true)
                    }

                    "1" -> {
                        //等待录入串码
                        holder.setText2(R.id.tv_no_code,  "等待录入串码")
                        holder.getView<TextView>(R.id.tv_no_code).setTextColor(Color.parseColor("#333333"))
                        holder.getView<TextView>(R.id.tv_no_code).setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
                        holder.getView<TextView>(R.id.tv_no_code).setEnabled(false)
                    }

                    "4" -> {
                        //查看串码
                        holder.setText2(R.id.tv_no_code,  "查看串码")
                        holder.getView<TextView>(R.id.tv_no_code).setTextColor(Color.parseColor("#FF2C68FF"))
                        holder.getView<TextView>(R.id.tv_no_code).setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
                        holder.getView<TextView>(R.id.tv_no_code).setEnabled(true)
                    }

                    "5" -> {
                        //查看串码
                        holder.setText2(R.id.tv_no_code,  "查看串码")
                        // Shows the same text as the tappable states, but disabled, so the tap
                        // does nothing.
                        holder.getView<TextView>(R.id.tv_no_code).setTextColor(Color.parseColor("#999999"))
                        holder.getView<TextView>(R.id.tv_no_code).setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
                        holder.getView<TextView>(R.id.tv_no_code).setEnabled(false)
                    }
                }
            }

            "1" -> {
                holder.getView<TextView>(R.id.tv_goods_type).text = "批次"
                holder.getView<TextView>(R.id.tv_goods_type).background =
                    ContextCompat.getDrawable(context, R.drawable.shape_shiwu_bg)
                // Batch items ignore the order state and always show a disabled label.
                holder.setText2(R.id.tv_no_code,  "非串码管理")
                holder.getView<TextView>(R.id.tv_no_code).setTextColor(Color.parseColor("#333333"))
                holder.getView<TextView>(R.id.tv_no_code).setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
                holder.getView<TextView>(R.id.tv_no_code).setEnabled(false)
            }

            "3" -> {
                holder.getView<TextView>(R.id.tv_goods_type).text = "非实物"
                holder.getView<TextView>(R.id.tv_goods_type).background =
                    ContextCompat.getDrawable(context, R.drawable.shape_invented_bg)
                // Items handled as non-physical use their own badge drawable but the same disabled
                // label as batch items.
                holder.setText2(R.id.tv_no_code,  "非串码管理")
                holder.getView<TextView>(R.id.tv_no_code).setTextColor(Color.parseColor("#333333"))
                holder.getView<TextView>(R.id.tv_no_code).setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
                holder.getView<TextView>(R.id.tv_no_code).setEnabled(false)
            }
        }
        // The path is the base URL plus "image" plus skuModePrarms with nothing in between; the
        // error drawable covers load failures.
        ImageLoader.load(context, Constact.getBaseUrl()+"image"+data.skuModePrarms,
            holder.getView<ImageView>(R.id.iv_thumbnail), R.mipmap.ic_image_error)

        // Only the item count is shown: number 3 gives "x3". Unlike GoodsDetailAdapter, proportion
        // is not displayed.
        holder.setText2(R.id.tv_count, "x"+data.number.toString())
        holder.setText2(R.id.tv_name, data.skuName)
        val jsonArray =  data.skuModeDesc
        val gson = Gson()
        // A null or empty skuModeDesc gives null from Gson, which becomes an empty spec line.
        // Invalid JSON makes fromJson throw during bind.
        val specList2: List<GoodSpecificBean>? = gson.fromJson(jsonArray, object : TypeToken<List<GoodSpecificBean?>?>() {}.getType())
        var specName: String = ""
        // Values are joined with one trailing space each, so two specs "red" and "64G" show as
        // "red 64G ".
        for (specBean in specList2.orEmpty()) {
            specName += specBean.v + " "
        }
        holder.setText2(R.id.tv_spec_name, specName)
        // Set for all rows, but only rows enabled above (serial-managed in state "0" or "4")
        // deliver the click.
        holder.getView<TextView>(R.id.tv_no_code).setOnClickListener{ v: View ->
            onSnCodeClick(data, v)
        }
    }

}
