/*
 * Binds one returned goods line inside a bundle. It shows a type badge and an action label chosen
 * from managerStyle and the order state, plus a thumbnail, a per-set count, the name and spec text
 * parsed from JSON. The order state is fixed for the whole adapter. Tapping the label opens
 * SeeSnCodeActivity with the item's old and new serial codes, but the label is enabled only for
 * serial-managed items in state "4". A disabled view does not deliver clicks, so other rows ignore
 * the tap.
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

class GoodsDetailAdapter(
    mContext: Context,
    dataList: ArrayList<GoodBean>,
    layoutId: Int,
    private val orderState: String
) :
    BaseRecyclerAdapter<GoodBean>(mContext, dataList, layoutId) {
    /**
     * The old code travels as one extra and the new codes as a string list; the two keys differ in
     * case, so a reader must use exactly these spellings.
     */
    private fun onSnCodeClick(data: GoodBean, v: View) {
        val intent = Intent(context, SeeSnCodeActivity::class.java)
        intent.putExtra("old_code", data.orderExchangeSerial)
        intent.putStringArrayListExtra("NEW_code", data.listNewSn)
        context.startActivity(intent)
    }

    override fun bindItem(holder: ViewHolder, data: GoodBean, position: Int) {
        // Forced visible on each bind because rows are recycled.
        holder.getView<TextView>(R.id.tv_count).visibility = View.VISIBLE
        holder.getView<View>(R.id.v_divider).visibility = View.INVISIBLE
        // The divider ends up GONE, so it takes no space in this layout.
        holder.getView<View>(R.id.v_divider).visibility = View.GONE
        // A managerStyle other than "0", "1" or "3" leaves the badge and label as the previous
        // binding of this view set them.
        when (data.managerStyle) {
            "0" -> {
                holder.getView<TextView>(R.id.tv_goods_type).text = "串码"
                holder.getView<TextView>(R.id.tv_goods_type).background =
                    ContextCompat.getDrawable(context, R.drawable.shape_shiwu_bg)
                // Only states "4", "1" and "5" are handled. Among them, only "4" enables the label
                // and so lets the listener below start the serial-code screen.
                when (orderState) {
                    "4" -> {
                        //查看串码
                        holder.setText2(R.id.tv_no_code,  "查看串码")
                        holder.getView<TextView>(R.id.tv_no_code).setTextColor(Color.parseColor("#6F9FE5"))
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

                    "5" -> {
                        //查看串码
                        holder.setText2(R.id.tv_no_code,  "查看串码")
                        // State "5" shows the same text as "4", but in grey and disabled, so it
                        // cannot be tapped.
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
                // Non-serial items always get a disabled label, whatever the order state.
                holder.setText2(R.id.tv_no_code,  "非串码管理")
                holder.getView<TextView>(R.id.tv_no_code).setTextColor(Color.parseColor("#333333"))
                holder.getView<TextView>(R.id.tv_no_code).setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
                holder.getView<TextView>(R.id.tv_no_code).setEnabled(false)
            }

            "3" -> {
                holder.getView<TextView>(R.id.tv_goods_type).text = "非实物"
                holder.getView<TextView>(R.id.tv_goods_type).background =
                    ContextCompat.getDrawable(context, R.drawable.shape_invented_bg)
                holder.setText2(R.id.tv_no_code,  "非串码管理")
                holder.getView<TextView>(R.id.tv_no_code).setTextColor(Color.parseColor("#333333"))
                holder.getView<TextView>(R.id.tv_no_code).setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
                holder.getView<TextView>(R.id.tv_no_code).setEnabled(false)
            }
        }
        // The URL is the base URL, then "image", then skuModePrarms, joined with no separator
        // added, so any slash must come from skuModePrarms.
        ImageLoader.load(
            context, Constact.getBaseUrl()+"image"+data.skuModePrarms,
            holder.getView<ImageView>(R.id.iv_thumbnail), R.mipmap.ic_image_error
        )

        // Shows per-set quantity and set count: proportion 2 and number 3 give "2件/套x3".
        holder.setText2(R.id.tv_count, data.proportion.toString()+"件/套x"+data.number.toString())
        holder.setText2(R.id.tv_name, data.skuName)
        val jsonArray = data.skuModeDesc
        val gson = Gson()
        // Gson returns null for a null or empty string, and orEmpty below turns that into no
        // specs. Malformed JSON makes fromJson throw.
        val specList2: List<GoodSpecificBean>? = gson.fromJson(
            jsonArray, object : TypeToken<List<GoodSpecificBean?>?>() {}.getType()
        )
        var specName = ""
        // Each spec value gets a trailing space: values "red" and "64G" give "red 64G ".
        for (specBean in specList2.orEmpty()) {
            specName += specBean.v + " "
        }
        holder.setText2(R.id.tv_spec_name, specName)
        // The listener is attached on every row, but it only fires where the label was enabled
        // above.
        holder.getView<TextView>(R.id.tv_no_code).setOnClickListener { v: View ->
            onSnCodeClick(data, v)
        }
    }
}
